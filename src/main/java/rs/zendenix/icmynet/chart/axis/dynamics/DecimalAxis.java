package rs.zendenix.icmynet.chart.axis.dynamics;

import org.vaadin.gwtgraphics.client.Line;
import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.AxisDecimalFormat;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.AxisValueFormat;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.DecimalAxisTickScale;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.WrappedText;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * This dynamic axis can handle large range changes. The displayed values are
 * scaled by powers of the rounding base (1000 by default) and shown with a
 * matching unit suffix.
 */
public class DecimalAxis extends DynamicAxis {

	private static DecimalAxisTickScale niceScale;
	private AxisValueFormat formatter = new AxisDecimalFormat();

	// unit suffixes used for the scaled range
	private final static String suffix[] = { "p", "n", "u", "m", "", "k", "M",
			"G", "T", "P" };
	private double base = 1e3;
	private Double roundedMin, roundedMax;
	private String roundingSuffix;
	private DecimalAxisTickScale roundedScale;
	private AxisUnits units = AxisUnits.PLAIN;

	private boolean autoScale = true;

	private Double lowerPadding, upperPadding;

	/**
	 * A <code>DecimalAxis</code> constructed with this method does not know its
	 * range. The range is set later by calling
	 * {@link DecimalAxis#setAxisRange(Double, Double)}
	 * 
	 * @param position
	 *            the origin of the axis
	 * @param title
	 * 
	 *            the title for the axis that can differ from the title of its
	 *            corresponding series
	 * @param sizeInPixels
	 *            the length of the axis in pixels
	 * @param unit
	 *            the unit of measurements for the default formatter
	 */
	public DecimalAxis(IntPoint position, String title, int sizeInPixels,
			String unit) {
		this(position, title, sizeInPixels, null, null, unit,
				AxisOrientation.HORIZONTAL_RIGHT);
	}

	/**
	 * A <code>DecimalAxis</code> constructed with this method will know its
	 * range from the beginning. The range can still be widened by later calls
	 * to {@link DecimalAxis#setAxisRange(Double, Double)}.
	 * 
	 * @param position
	 *            the origin of the axis
	 * @param title
	 * 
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
	public DecimalAxis(IntPoint position, String title, int sizeInPixels,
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
	public DecimalAxis(IntPoint position, String title, int sizeInPixels,
			Double minValue, Double maxValue, String unit,
			AxisOrientation orientation) {
		super(position, title, sizeInPixels, minValue, maxValue, unit,
				orientation);
	}

	public void setAutoScale(boolean autoscale) {
		autoScale = autoscale;

	}

	/**
	 * changes the axis sizeInPixels
	 * 
	 * @param sizeInPixels
	 */
	public void setSizeInPixels(int sizeInPixels) {
		this.sizeInPixels = sizeInPixels;
	}

	@Override
	public Double getRangeMin() {
		Double outMin = rangeMin;

		if (rangeMin != null && lowerPadding != null
				&& !lowerPadding.equals(0.0)) {
			// Padding is a fraction of the span, e.g. min 0, max 100 and padding 0.1 give 0 -
			// 100*0.1 = -10. Requires rangeMax to be set whenever rangeMin and padding are.
			outMin = rangeMin - (rangeMax - rangeMin) * lowerPadding;
		}

		return outMin;
	}

	@Override
	public Double getRangeMax() {
		Double outMax = rangeMax;
		if (rangeMax != null && upperPadding != null
				&& !upperPadding.equals(0.0)) {
			// Same rule on the top side, e.g. max 100, span 100 and padding 0.1 give 110.
			outMax = rangeMax + (rangeMax - rangeMin) * upperPadding;
		}

		return outMax;

	}

	/**
	 * Sets the padding size for the minimum value. Padding is a percentage of
	 * range
	 * 
	 * @param padding
	 *            size of the padding expressed as a percetange of range. If it
	 *            is null, paddings are disabled
	 */
	public void setLowerPadding(Double padding) {
		lowerPadding = padding;
	}

	/**
	 * Sets the padding size for the maximum value. Padding is a percentage of
	 * range
	 * 
	 * @param padding
	 *            size of the padding expressed as a percetange of range. If it
	 *            is null, paddings are disabled
	 */
	public void setUpperPadding(Double padding) {
		upperPadding = padding;
	}

	@Override
	public Double getPercent(double percent) {
		// Maps a fraction of the padded range to a value: 0 gives the padded min, 1 the padded
		// max.
		return getRangeMin()
				+ ((getRangeMax() - getRangeMin()) * percent);
	}

	/**
	 * may be called by the user to use custom value formatter. By default, the
	 * decimal axis uses {@link AxisDecimalFormat}
	 * 
	 * @param formatter
	 */
	public void setValueFormatter(AxisValueFormat formatter) {
		this.formatter = formatter;
	}

	@Override
	public void setAxisRange(final Double minValue, final Double maxValue) {
		super.setAxisRange(minValue, maxValue);
		// The range is widened first, then snapped outward to the nice tick bounds; it is never
		// narrowed here, so repeated calls only grow the range.
		niceScale = new DecimalAxisTickScale(rangeMin.doubleValue(),
				rangeMax.doubleValue(), tickCount);

		if (niceScale.getNiceMin() < rangeMin) {
			rangeMin = niceScale.getNiceMin();
		}

		if (niceScale.getNiceMax() > rangeMax) {
			rangeMax = niceScale.getNiceMax();
		}

		// Must run after rangeMin and rangeMax are final, because the scaled range and suffix are
		// derived from them.
		findScaledRange();
	}

	public void setRoundingBase(double base) {
		this.base = base;
	}

	public void setAxisUnits(AxisUnits units) {
		this.units = units;
	}

	private void findScaledRange() {
		int n = 0;
		// The exponent of 1000 comes from the padded maximum only, e.g. a max of 25000 gives
		// floor(log10)=4 and n=1, so labels are divided once by base and carry the suffix one step
		// up.
		if (autoScale && !getRangeMax().equals(0.0)) {
			n = (int) Math.floor(Math.floor(Math.log10(getRangeMax())) / 3.0);
		}
		roundedMin = getRangeMin();
		roundedMax = getRangeMax();

		// set the axis units;
		if (autoScale && units != null) {
			// Suffix index is the units ordinal shifted by n; past either end of the table the
			// suffix falls back to "-".
			if (units.ordinal() + n >= suffix.length || units.ordinal() + n < 0) {
				roundingSuffix = "-";
			} else {
				roundingSuffix = suffix[units.ordinal() + n];
			}
		} else {
			roundingSuffix = "";
		}

		// Scaling uses base even though n was derived from powers of 1000, so a custom rounding
		// base changes the divisor but not the chosen exponent or suffix.
		if (n > 0) {
			while (n > 0) {
				roundedMin = roundedMin / base;
				roundedMax = roundedMax / base;
				n--;
			}
		} else if (n < 0) {
			while (n < 0) {
				roundedMin = roundedMin * base;
				roundedMax = roundedMax * base;
				n++;
			}
		}

		// Ticks are recomputed on the scaled values so that labels fall on round numbers in the
		// displayed unit.
		roundedScale = new DecimalAxisTickScale(roundedMin.doubleValue(),
				roundedMax.doubleValue(), tickCount);
	}

	@Override
	public IntPoint find(Double value) {

		boolean horizontal = (orientation == AxisOrientation.HORIZONTAL_LEFT || orientation == AxisOrientation.HORIZONTAL_RIGHT);
		int w = horizontal ? sizeInPixels : 0;
		int h = horizontal ? 0 : sizeInPixels;
		int px = getX();
		int py = getY();

		// A zero span makes factor infinite or NaN; callers rely on render returning early in that
		// case.
		double total = (getRangeMax() - getRangeMin());
		double norm = value - getRangeMin();
		double factor = norm / total;

		if (horizontal) {
			if (orientation == AxisOrientation.HORIZONTAL_RIGHT) {
				return new IntPoint((int) (px + factor * w), py);
			} else {
				return new IntPoint((int) (px - factor * w), py);
			}
		} else {
			if (orientation == AxisOrientation.VERTICAL_DOWN) {
				return new IntPoint(px, (int) (py + factor * h));
			} else {
				return new IntPoint(px, (int) (py - factor * h));
			}
		}

	}

	/**
	 * this method returns the position on the current axis that a value belongs
	 * to with rounding.
	 * 
	 * @param value
	 * @return
	 */
	public IntPoint findRounded(Double value) {

		boolean horizontal = (orientation == AxisOrientation.HORIZONTAL_LEFT || orientation == AxisOrientation.HORIZONTAL_RIGHT);
		int w = horizontal ? sizeInPixels : 0;
		int h = horizontal ? 0 : sizeInPixels;
		int px = getX();
		int py = getY();

		// Uses the scaled range, so the value must already be in scaled units, e.g. a tick value
		// from roundedScale.
		double total = (roundedMax - roundedMin);
		double norm = value - roundedMin;
		double factor = norm / total;

		if (horizontal) {
			if (orientation == AxisOrientation.HORIZONTAL_RIGHT) {
				return new IntPoint((int) (px + factor * w), py);
			} else {
				return new IntPoint((int) (px - factor * w), py);
			}
		} else {
			if (orientation == AxisOrientation.VERTICAL_DOWN) {
				return new IntPoint(px, (int) (py + factor * h));
			} else {
				return new IntPoint(px, (int) (py - factor * h));

			}
		}

	}

	/**
	 * This method finds the value displayed on the current axis in the position
	 * that corresponds to the specified coordinates.
	 * 
	 * @param point
	 * @return
	 */
	@Override
	public Double findValueAtCoordinates(IntPoint point) {
		boolean horizontal = (orientation == AxisOrientation.HORIZONTAL_LEFT || orientation == AxisOrientation.HORIZONTAL_RIGHT);

		IntPoint v = point.subtractAndCopy(center);
		double relativePosition;

		// slope on horizontal axis
		if (horizontal) {
			relativePosition = (double) v.getX();

			if (orientation == AxisOrientation.HORIZONTAL_LEFT) {
				// Left and upward axes grow against the screen direction, so the offset is negated
				// before turning it into a fraction.
				relativePosition /= -sizeInPixels;
			} else {
				relativePosition /= sizeInPixels;
			}
		} else {
			relativePosition = (double) v.getY();

			if (orientation == AxisOrientation.VERTICAL_UP) {
				relativePosition /= -sizeInPixels;
			} else {
				relativePosition /= sizeInPixels;
			}

		}

		return getPercent(relativePosition);

	}

	/**
	 * The first tick inside the scaled range, which a padded minimum can leave off a tick. A zero
	 * spacing gives NaN, so a loop starting here draws nothing.
	 */
	private double firstTick() {
		return Math.ceil(roundedMin / roundedScale.getTickSpacing()) * roundedScale.getTickSpacing();
	}

	// if grid lines are hidden, an empty path is returned
	@Override
	public AdvancedPath drawGridLinesParallelTo(AbstractAxis axis) {
		AdvancedPath lines = new AdvancedPath(0, 0);

		lines.setRedrawingType(Path.RedrawType.MANUAL);

		// Without a scaled range the axis has not been rendered yet, so an empty path is returned
		// rather than lines at undefined positions.
		if (axis == null || roundedScale == null || !showGrid) {
			lines.issueRedraw(true);
			return lines;
		}

		int axis_x = axis.getX();
		int axis_y = axis.getY();
		boolean axis_horizontal = (axis.getOrientation() == AxisOrientation.HORIZONTAL_LEFT || axis
				.getOrientation() == AxisOrientation.HORIZONTAL_RIGHT);
		int signnum = (axis.getOrientation() == AxisOrientation.HORIZONTAL_LEFT || axis
				.getOrientation() == AxisOrientation.VERTICAL_UP) ? -1 : 1;

		if (axis_horizontal) {

			// Ticks stop at both the nice bounds and the scaled range so that no grid line is
			// drawn outside the axis.
			for (double val = firstTick(); val <= roundedScale
					.getNiceMax()
					&& val >= roundedMin
					&& val <= roundedMax; val += roundedScale.getTickSpacing()) {

				int y = findRounded(val).getY();
				lines.moveTo(axis_x, y);
				lines.lineRelativelyTo(axis.getSizeInPixels() * signnum, 0);
			}
		} else {

			for (double val = firstTick(); val <= roundedScale
					.getNiceMax()
					&& val >= roundedMin
					&& val <= roundedMax; val += roundedScale.getTickSpacing()) {
				int x = findRounded(val).getX();
				lines.moveTo(x, axis_y);
				lines.lineRelativelyTo(0, axis.getSizeInPixels() * signnum);
			}
		}

		lines.getElement().setAttribute("shape-rendering", "crispEdges");
		lines.getElement().setAttribute("style", gridlinesStyle);
		lines.setStrokeColor(plotColor);
		lines.setStrokeOpacity(0.3);
		lines.issueRedraw(true);
		return lines;

	}

	@Override
	public void render() {
		clear();
		final boolean horizontal = (orientation == AxisOrientation.HORIZONTAL_LEFT || orientation == AxisOrientation.HORIZONTAL_RIGHT);
		final int w = horizontal ? sizeInPixels : 0;
		final int h = horizontal ? 0 : sizeInPixels;
		final int x = getX();
		final int y = getY();

		WrappedText wt = null;

		// if range is not determined, default it to 0
		if (rangeMin == null && rangeMax == null) {
			rangeMin = rangeMax = 0d;
		} else if (rangeMin == null) {
			rangeMin = rangeMax;
		} else if (rangeMax == null) {
			rangeMax = rangeMin;
		}

		niceScale = new DecimalAxisTickScale(getRangeMin().doubleValue(),
				getRangeMax().doubleValue(), tickCount);

		findScaledRange();

		double total_range = roundedMax - roundedMin;
		// An empty span would divide by zero below, so nothing is drawn, not even the axis line or
		// title.
		if (total_range == 0) {
			return;
		}

		// A zero tick spacing would make the tick loops never end, so ticks and labels are
		// skipped.
		boolean empty_range = (roundedScale.getTickSpacing() == 0) ? true
				: false;

		if (horizontal) {
			// draw a horizontal axis line
			double seg_width = (double) w
					/ (total_range / roundedScale.getTickSpacing());

			int tick_label_max_height = 0;
			Line axisLine = null;

			if (!empty_range) {
				// draw tick labels and ticks if the range is not empty
				for (double val = firstTick(); val <= roundedScale
						.getNiceMax()
						&& val >= roundedMin
						&& val <= roundedMax; val += roundedScale
						.getTickSpacing()) {

					int _x = findRounded(val).getX();
					Line l = new Line(_x, y + 6, _x, y);

					l.getElement().setAttribute("shape-rendering", "crispEdges");
					l.setStrokeColor(plotColor);
					add(l);
					if (showText) {
						wt = new WrappedText(_x, y + 6,
								formatter.format(val) + roundingSuffix);
						wt.setMaxWidthPerLine((int) seg_width);
						wt.setExplicitWrapping(true);
						wt.setTextAnchor(WrappedText.TextAnchor.MIDDLE);
						wt.setFontSize(11);
						wt.setFillColor(plotColor);
						wt.setStrokeColor(null);
						tick_label_max_height = Math.max(tick_label_max_height,
								wt.getTextHeight());
						add(wt);
					}
				}
			}

			if (orientation == AxisOrientation.HORIZONTAL_LEFT) {
				// The title sits below the tallest tick label, so tick labels must be added before
				// this position is computed.
				wt = new WrappedText(x - w / 2, y + 10
						+ tick_label_max_height, name
						+ (unit != null && !unit.isEmpty() ? " [" + unit
								+ "]" : ""));
				axisLine = new Line(x, y, x - sizeInPixels, y);
			} else {
				wt = new WrappedText(x + w / 2, y + 10
						+ tick_label_max_height, name
						+ (unit != null && !unit.isEmpty() ? " [" + unit
								+ "]" : ""));
				// axis line line
				axisLine = new Line(x, y, x + sizeInPixels, y);
			}

			wt.setTextAnchor(WrappedText.TextAnchor.MIDDLE);
			wt.setFontSize(13);
			wt.setFillColor(plotColor);
			wt.setStrokeColor(null);

			axisLine.getElement().setAttribute("shape-rendering", "crispEdges");

			if (axisLineVisible) {
				add(axisLine);
			}
			add(wt);

		} else {
			// draw a vertical axis
			int tick_label_max_width = 0;
			Line axisLine = null;

			if (!empty_range) {
				for (double val = firstTick(); val <= roundedScale
						.getNiceMax()
						&& val >= roundedMin
						&& val <= roundedMax; val += roundedScale
						.getTickSpacing()) {
					int _y = findRounded(val).getY();
					Line l = null;

					if (labelPosition == LabelPosition.LEFT) {
						l = new Line(x - 6, _y, x, _y);
						if (showText) {
							wt = new WrappedText(x - 6, _y - 8, formatter
									.format(val)
									+ roundingSuffix);

							wt.setTextAnchor(WrappedText.TextAnchor.END);
						}
					} else {
						l = new Line(x, _y, x + 6, _y);
						if (showText) {
							wt = new WrappedText(x + 9, _y - 8, formatter
									.format(val)
									+ roundingSuffix);
							wt.setTextAnchor(WrappedText.TextAnchor.START);
						}
					}

					l.getElement().setAttribute("shape-rendering", "crispEdges");
					l.setStrokeColor(plotColor);

					add(l);

					if (showText) {
						wt.setFillColor(plotColor);
						wt.setStrokeColor(null);
						wt.setFontSize(10);
						tick_label_max_width = Math.max(tick_label_max_width,
								wt.getTextWidth());
						add(wt);
					}
				}
			}

			final int label_xpos;
			if (labelPosition == LabelPosition.LEFT) {
				// The title is offset past the widest tick label, so it depends on the tick loop
				// having run first.
				label_xpos = x - 30 - tick_label_max_width;
			} else {
				label_xpos = x + 20 + tick_label_max_width;
			}

			final int label_ypos;
			if (orientation == AxisOrientation.VERTICAL_UP) {
				label_ypos = y - h / 2;
	
				// axis line line
				axisLine = new Line(x, y, x, y - sizeInPixels);
			} else {
				label_ypos = y + h / 2;
	
				// axis line line
				axisLine = new Line(x, y, x, y + sizeInPixels);
			}

			wt = new WrappedText(label_xpos, label_ypos, name
					+ (unit != null && !unit.isEmpty() ? " [" + unit + "]" : ""));

			wt.setTextAnchor(WrappedText.TextAnchor.MIDDLE);
			wt.setFillColor(plotColor);
			wt.setStrokeColor(null);
			wt.setFontSize(13);
			// rotate the title to run along the axis
			wt.getElement().setAttribute(
					"transform",
					"rotate(-90 " + label_xpos + " " + label_ypos + ")");

			axisLine.getElement().setAttribute("shape-rendering", "crispEdges");

			if (axisLineVisible) {
				add(axisLine);
			}
			add(wt);
		}
	}

	@Override
	public void reset() {
		super.reset();
		// recalculate ticks
		if (getRangeMin() != null && getRangeMax() != null) {
			// Rebuilds ticks from the limits that super.reset restored; skipped when either limit
			// is null.
			niceScale = new DecimalAxisTickScale(getRangeMin().doubleValue(),
					getRangeMax().doubleValue(), tickCount);
		}

	}

} // end of class DecimalAxis
