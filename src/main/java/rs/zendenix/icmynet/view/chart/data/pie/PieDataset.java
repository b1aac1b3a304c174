package rs.zendenix.icmynet.view.chart.data.pie;

import rs.zendenix.icmynet.view.chart.data.common.DataSet;
import rs.zendenix.icmynet.view.chart.data.common.KeyedValue;

public class PieDataset extends DataSet<KeyedValue> {
	
	/** For serialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity short-cut; two datasets are otherwise equal only when they hold equal series in
		// the same order.
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof PieDataset)) {
			return false;
		}
		PieDataset that = (PieDataset) obj;
		// Differing series counts end the comparison early, so the index loop below never reads
		// past the end of either dataset.
		if(getSeriesCount() != that.getSeriesCount()) {
			return false;
		}
		for(int i = 0; i < getSeriesCount(); i++) {
			if(!getSeriesByIndex(i).equals(that.getSeriesByIndex(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Only keys feed the hash, so two datasets whose values differ but whose keys match land
		// in the same bucket, which the equals contract allows.
		int hash = 0;
		for(KeyedValue value : data) {
			hash += value.getKey().hashCode();
		}
		return hash;
	}
	
	/**
	 * Calculates the summary of values.
	 * 
	 * @return
	 * 		Summary value.
	 */
	public double getSummaryValue() {
		double sum = 0d;
		for(KeyedValue value : data) {
			sum += value.getValue();
		}
		return sum;
	}
	
	/**
	 * Gets the angle (in radians) for value specified by the index.
	 * 
	 * @param index
	 * 		Index of the value.
	 * @return
	 * 		Angle of value being in a relation to the summary of all values.
	 */
	public double getAngle(int index) {
		double val = getSeriesByIndex(index).getValue();
		double sum = getSummaryValue();
		// A slice's share of a full circle: values 1, 1 and 2 give the last one 2/4 * 2 * PI = PI.
		// A zero sum yields NaN or infinity rather than an exception.
		return (val / sum) * Math.PI * 2;
	}
	
	/**
	 * Gets the angle (in radians) for value specified by the key.
	 * 
	 * @param key
	 * 		Key of the value.
	 * @return
	 * 		Angle of value being in a relation to the summary of all values.
	 */
	public double getAngle(Comparable<?> key) {
		double val = getSeries(key).getValue();
		double sum = getSummaryValue();
		return (val / sum) * Math.PI * 2;
	}
}
