package rs.zendenix.icmynet.view.chart.data.xy;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

public class XYSeries extends DataSeries {
	
	/** For serialization. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values of the series.
	 */
	private List<XYDatapoint> datapoints;

	/**
	 * Default constructor.
	 */
	public XYSeries() {
		datapoints = new ArrayList<XYDatapoint>();
	}
	
	/**
	 * Creates the series.
	 * 
	 * @param key
	 * 		Key of the series.
	 */
	public XYSeries(Comparable<?> key) {
		super(key);
		datapoints = new ArrayList<XYDatapoint>();
	}
	
	/**
	 * Creates a series with predefined list of datapoints.
	 * 
	 * @param key
	 * 		Key of the series.
	 * @param datapoints
	 * 		List of datapoints in the series.
	 */
	public XYSeries(Comparable<?> key, List<XYDatapoint> datapoints) {
		super(key);
		// The given list is used directly, so later changes by the caller show in this series.
		this.datapoints = datapoints;
	}
	
	/**
	 * Gets the number of values in this series.
	 * 
	 * @return
	 * 		Number of values
	 */
	public int getValueCount() {
		return datapoints.size();
	}
	
	/**
	 * Gets value at the {@code index}. 
	 * 
	 * @param index
	 * 		Index of the value
	 * @return
	 * 		Value of the series.
	 */
	public XYDatapoint getValue(int index) {
		if(index >= 0 && index < datapoints.size()) {
			return datapoints.get(index);
		}
		throw new IllegalArgumentException("Value index out of bounds, series has " + getValueCount() + " values");
	}
	
	/**
	 * Gets a list of datapoints in this series.
	 * 
	 * @return
	 * 		List of datapoints in the series.
	 */
	public List<XYDatapoint> getValues() {
		// Returns the live list; changes through it alter the series.
		return datapoints;
	}
	
	/**
	 * Inserts a value into the series at the given index.
	 * 
	 * @param index
	 * 		Position at which the datapoint is inserted.
	 * @param datapoint
	 * 		Datapoint to insert into this series.
	 */
	public void insertValue(int index, XYDatapoint datapoint) {
		datapoints.add(index, datapoint);
	}
	
	/**
	 * Adds a value to the series.
	 * 
	 * @param datapoint
	 * 		Datapoint to append to this series.
	 */
	public void addValue(XYDatapoint datapoint) {
		datapoints.add(datapoint);
	}
	
	/**
	 * Compares this DataSeries with the {@code obj}. Series can be the same only if they have the same keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof XYSeries)) {
			return false;
		}
		// Only keys need to be the same
		XYSeries that = (XYSeries) obj;
		return key.equals(that.key);
	}

	/**
	 * Returns x-axis range of values, from lowest to highest.
	 * 
	 * @return
	 * 		Range of x-axis values.
	 */
	public DoubleRange getSeriesRange() {
		double low = 0d;
		double high = 0d;
		boolean emptyValues = true;
		for(XYDatapoint dp : datapoints) {
			double sampleEnd = dp.getX();
			// The exact class is matched, so only XYSample itself extends the high bound;
			// subclasses of XYSample are measured by X alone.
			if(dp.getClass().equals(XYSample.class)) {
				sampleEnd += ((XYSample) dp).getDelta();
			}
			if(emptyValues) {
				low = dp.getX();
				high = sampleEnd;
				emptyValues = false;
				continue;
			}
			if(low > dp.getX()) {
				low = dp.getX();
			}
			if(high < sampleEnd) {
				high = sampleEnd;
			}
		}
		// An empty series yields the range 0 to 0, which would pull a joined dataset range toward
		// zero.
		return new DoubleRange(low, high);
	}
	
	/**
	 * Gets the range (min and max) of series values.
	 * 
	 * @return
	 * 		Range of series values.
	 */
	public DoubleRange getSeriesValueRange() {
		double low = 0d;
		double high = 0d;
		boolean emptyValues = true;
		for(XYDatapoint dp : datapoints) {
			if(emptyValues) {
				low = dp.getY();
				high = dp.getY();
				emptyValues = false;
				continue;
			}
			if(low > dp.getY()) {
				low = dp.getY();
			}
			if(high < dp.getY()) {
				high = dp.getY();
			}
		}
		return new DoubleRange(low, high);
	}
}
