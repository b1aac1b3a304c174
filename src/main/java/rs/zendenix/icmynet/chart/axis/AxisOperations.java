package rs.zendenix.icmynet.chart.axis;

import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * Maps between real values and pixel positions along an axis, and sets its range and clipping.
 */
public interface AxisOperations {

	/**
	 * @param value
	 * @return returns position of graphical object positioned at value along this axis
	 */
	public IntPoint find(Double value);
	
	/**
	 * Returns value at chosen position on given axis
	 * @param p Coordinates of desired position
	 * @return Value on position or null if position lies outside axis' bounds
	 */
	public Double findValueAtCoordinates(IntPoint p);
	
	/**
	 * Sets advanceLimit corresponding to maxReal value on axis, equal to the defined minimum on movableSize.
	 */
	public void setLimits(Double minValue, Double maxValue);
	
	
	/**
	 * Sets new range on axis and repositions it's innerEntries
	 * @param minValue Real value for start edge of axis
	 * @param maxValue Real value for end edge of axis
	 */
	public void setAxisRange(Double minValue, Double maxValue);
	
	/**
	 * Clip visible data to real values [startValue, endValue] on axis
	 * @param startValue Start value for clipping
	 * @param endValue End value for clipping
	 */
	public void clipToValues(Double startValue, Double endValue);
}
