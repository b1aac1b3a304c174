package rs.zendenix.icmynet.view.chart.data.xy;

import java.util.ArrayList;

import rs.zendenix.icmynet.view.chart.data.common.DataSet;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

public class XYDataset extends DataSet<XYSeries> {

	/** For serialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public XYDataset() { }
	
	/**
	 * Constructor which allows specifying dataset key.
	 * 
	 * @param key
	 * 		Key of the dataset, which uniquely identifies it.
	 */
	public XYDataset(Comparable<?> key) {
		super(key);
	}
	
	/**
	 * Creates a dataset with the key and properties of {@code clone}, holding only
	 * those series of {@code clone} whose key equals {@code key}.
	 * 
	 * @param clone
	 * 		Dataset to copy from.
	 * @param key
	 * 		Key of the series to keep.
	 */
	public XYDataset(XYDataset clone, Comparable<?> key) {
		// Key and properties map are shared with the source, not copied, so property changes on
		// either dataset show in both.
		this.key = clone.key;
		this.propertiesMap = clone.propertiesMap;
		data = new ArrayList<XYSeries>();
		for(XYSeries s : clone.data) {
			// Series whose key does not match are dropped; the series objects kept are the same
			// instances as in the source.
			if(key.equals(s.getKey())) {
				data.add(s);
			}
		}
	}
	
	/**
	 * Compares this DataSet with the {@code obj}. Datasets can be the same only if they have the same keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof XYDataset)) {
			return false;
		}
		// Only keys need to be the same
		XYDataset that = (XYDataset) obj;
		// Equality ignores series and properties, so datasets with the same key but different
		// contents compare equal.
		return key.equals(that.key);
	}
	
	/**
	 * Finds the range that encapsulates all series in it.
	 * 
	 * @return
	 * 		Range that includes all series of the dataset.
	 */
	public DoubleRange getDatasetRange() {
		// The range starts from an empty DoubleRange, so what is returned for a dataset with no
		// series depends on that default.
		DoubleRange range = new DoubleRange();
		for(XYSeries series : data) {
			range = range.join(series.getSeriesRange());
		}
		return range;
	}
	
	/**
	 * Returns the range of all contained values, disregarding 'time' component of the datasets.
	 * 
	 * @return
	 * 		Range of values in the entire dataset, along Y axis.
	 */
	public DoubleRange getDatasetValueRange() {
		DoubleRange range = new DoubleRange();
		for(XYSeries series : data) {
			range = range.join(series.getSeriesValueRange());
		}
		return range;
	}
}
