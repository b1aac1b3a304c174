package rs.zendenix.icmynet.chart.axis.dynamics;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * By definition, a dynamic axis may not know its minimum and maximum value(s)
 * from the beginning. Its range is widened through setAxisRange and can be
 * restored with reset.
 */
public abstract class DynamicAxis extends AbstractAxis {
	protected Double lowerLimit;
	protected Double upperLimit;
	protected Double rangeMin;
	protected Double rangeMax;

	protected String unit;
	protected boolean showGrid = true;
	protected boolean includeZero = false;

	/**
	 * A <code>DynamicAxis</code> constructed with this method does not know its
	 * range. The range is set later by calling
	 * {@link DynamicAxis#setAxisRange(Double, Double)}
	 * 
	 * @param position
	 *            the origin of the axis
	 * @param title
	 *            the title for the axis that can differ from the title of its
	 *            corresponding series
	 * @param sizeInPixels
	 *            the length of the axis in pixels
	 * @param unit
	 *            the unit of measurements for the default formatter
	 */
	public DynamicAxis(IntPoint position, String title, int sizeInPixels,
			String unit) {
		this(position, title, sizeInPixels, null, null, unit);
	}

	/**
	 * A <code>DynamicAxis</code> constructed with this method will know its
	 * range from the beginning. The range can still be widened by later calls
	 * to {@link DynamicAxis#setAxisRange(Double, Double)}.
	 * 
	 * @param position
	 *            the origin of the axis
	 * @param title
	 *            the title for the axis that can differ from the title of its
	 *            corresponding series
	 * @param sizeInPixels
	 *            the length of the axis in pixels
	 * @param minValue
	 *            if minValue is null, the range is considered to be auto-sized
	 *            from the lowest possible value
	 * @param maxValue
	 *            if maxValue is null, the range is considered to be auto-sized
	 *            up to the highest possible value
	 * @param unit
	 *            the unit of measurements for the default formatter
	 */
	public DynamicAxis(IntPoint position, String title, int sizeInPixels,
			Double minValue, Double maxValue, String unit) {
		this(position, title, sizeInPixels, minValue, maxValue, unit,
				AxisOrientation.HORIZONTAL_RIGHT);
	}

	/**
	 * This constructor allows the user to specify the orientation of the axis
	 * (left-to-right, right-to-left, top-down and down-to-top), instead of using
	 * the default (left-to-right).
	 * 
	 * @param position
	 * @param title
	 * @param sizeInPixels
	 * @param minValue
	 * @param maxValue
	 * @param unit
	 * @param orientation
	 */
	public DynamicAxis(IntPoint position, String title, int sizeInPixels,
			Double minValue, Double maxValue, String unit,
			AxisOrientation orientation) {
		// The fixed 10 is passed to the parent constructor; its meaning is set there.
		super(position, title, 10, sizeInPixels, orientation);
		this.lowerLimit = minValue;
		this.upperLimit = maxValue;
		this.unit = unit;
		this.orientation = orientation;

	}

	public Double getRangeMin() {
		return rangeMin;
	}

	public Double getRangeMax() {
		return rangeMax;
	}

	@Override
	public void setAxisRange(Double minValue, Double maxValue) {

		// The range only ever widens: a new minimum is taken only if it is lower than the current
		// one, then raised to lowerLimit if needed.
		if (minValue != null && (rangeMin == null || rangeMin > minValue)) {

			if (lowerLimit != null) {
				rangeMin = minValue < lowerLimit ? lowerLimit : minValue;
			} else {
				rangeMin = minValue;
			}
		}

		// Mirror of the minimum rule: a new maximum is taken only if higher, then capped at
		// upperLimit.
		if (maxValue != null && (rangeMax == null || rangeMax < maxValue)) {
			if (upperLimit != null) {
				rangeMax = maxValue > upperLimit ? upperLimit : maxValue;
			} else {
				rangeMax = maxValue;
			}
		}

	}

	@Override
	public void setLimits(Double minValue, Double maxValue) {
		lowerLimit = minValue;
		upperLimit = maxValue;
	}

	public void clearLimits() {
		lowerLimit = null;
		upperLimit = null;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean getAutoRangeInludesZero() {
		return includeZero;
	}

	public void setIncludesZero(boolean autoRangeIncludesZero) {
		includeZero = autoRangeIncludesZero;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	@Override
	public AxisType getAxisType() {
		return AxisType.DYNAMIC;
	}

	public abstract Double getPercent(double percentage);

	/**
	 * Restricts viewport of the axis to the specified range
	 * 
	 * @param min
	 *            minimum value
	 * @param max
	 *            maximum value
	 */
	@Override
	public void clipToValues(Double min, Double max) {
		// Pushes min then max; clipToPrevious must pop in the reverse order, max first.
		clipHistory.push(rangeMin);
		clipHistory.push(rangeMax);
		clipped = true;

		rangeMin = min;
		rangeMax = max;
	}

	/**
	 * Restores the viewport of this axis to the previous level
	 */
	@Override
	public void clipToPrevious() {
		if (clipHistory.size() > 0) {
			rangeMax = clipHistory.pop();
			rangeMin = clipHistory.pop();

			// Stays clipped while older levels remain on the stack.
			clipped = clipHistory.size() > 0;
		}
	}

	/**
	 * Restores the viewport of this axis to the original range
	 */
	@Override
	public void resetClip() {
		if (clipHistory.size() > 0) {
			// Pops every level, so the range ends at the values saved by the first clip.
			while (clipHistory.size() > 0) {
				rangeMax = clipHistory.pop();
				rangeMin = clipHistory.pop();
			}
			clipped = false;
		}
	}

	public void reset() {
		// Restores the limits as the range, so with no limits the range becomes null and is
		// widened again by setAxisRange. The clip history of the old range goes with it.
		rangeMin = lowerLimit;
		rangeMax = upperLimit;
		clipHistory.clear();

		clipped = false;
	}

} // end of class DynamicAxis
