/*
 * Draws a time axis whose values are epoch milliseconds held as doubles, and maps them to pixels
 * along one of four orientations. The shared range bounds feed a DateAxisTickScale, which
 * setAxisRange, reset and render rebuild, and which supplies the nice tick start, end and spacing.
 * render draws tick marks, date labels and a titled axis line, and drawGridLinesParallelTo draws
 * matching grid lines across another axis. Both place their ticks through find, and
 * findValueAtCoordinates inverts find through getPercent.
 */
package rs.zendenix.icmynet.chart.axis.dynamics;

import java.util.Date;

import org.vaadin.gwtgraphics.client.Line;
import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.AxisDateFormat;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.AxisValueFormat;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.DateAxisTickScale;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.WrappedText;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * Defined as Date type
 *
 */
public class DateAxis extends DynamicAxis {

	/**
	 * Millisecond constants; MONTH and YEAR are fixed 30-day and 365-day spans, used only as
	 * thresholds for picking a label format.
	 */
	private final static long SECOND = 1000;
	private final static long MINUTE = 60 * 1000;
	private final static long DAY = 24 * 60 * 60 * 1000;
	private final static long MONTH = 30 * DAY;
	private final static long YEAR = 365 * DAY;

	/**
	 * Rebuilt whenever the range changes; render needs it set once both bounds are non-null, and
	 * the grid draws nothing while it is null.
	 */
	private DateAxisTickScale niceScale;
	/**
	 * When null, render picks a date pattern from the tick spacing.
	 */
	private AxisValueFormat formatter;

	/**
	 * Passes null bounds and an empty unit, so the range stays unset until setAxisRange; render
	 * draws nothing while a bound is null.
	 */
	public DateAxis(IntPoint center, String name, int sizeInPixels, String unit) {
		super(center, name, sizeInPixels, null, null, "", AxisOrientation.HORIZONTAL_RIGHT);
	}

	public DateAxis(IntPoint center, String name, int sizeInPixels, String unit, AxisOrientation orientation) {
		super(center, name, sizeInPixels, null, null, "", orientation);
	}

	public DateAxis(IntPoint center, String name, int sizeInPixels, Date min, Date max, String unit) {
		this(center, name, sizeInPixels, min, max, unit, AxisOrientation.HORIZONTAL_RIGHT);
	}

	public DateAxis(IntPoint center, String name, int sizeInPixels, Date min, Date max, String unit, AxisOrientation orientation) {
		// Dates become epoch milliseconds, so both must be non-null.
		super(center, name, sizeInPixels, (double) min.getTime(), (double) max.getTime(), unit, orientation);
	}

	/**
	 * Only stores the size; find, render and the grid read it on their next call.
	 */
	public void setSizeInPixels(int size) {
		this.sizeInPixels = size;
	}

	public void setValueFormatter(AxisValueFormat formatter) {
		this.formatter = formatter;
	}

	@Override
	public void setAxisRange(Double min, Double max) {
		super.setAxisRange(min, max);
		// Bounds are truncated to whole milliseconds for the tick scale, which is built with the
		// current tickCount.
		this.niceScale = new DateAxisTickScale(rangeMin.longValue(),
					rangeMax.longValue(), tickCount);
	}

	@Override
	public Double getPercent(double percent) {
		// Linear interpolation without clamping: for the range 1000..3000, percent 0.25 gives 1500
		// and percent 1.5 gives 4000.
		return rangeMin + (rangeMax - rangeMin) * percent;
	}

	public void setLimits(Date from, Date to) {
		setLimits((double) from.getTime(), (double) to.getTime());
	}

	@Override
	public AdvancedPath drawGridLinesParallelTo(AbstractAxis axis) {
		AdvancedPath lines = new AdvancedPath(0, 0);
		lines.setRedrawingType(Path.RedrawType.MANUAL);
		// With no other axis, no tick scale or grids hidden, an empty path is still redrawn and
		// returned, so callers always get a path element.
		if (axis == null  || niceScale == null || !showGrid) {
			lines.issueRedraw(true);
			return lines;
		}

		int axis_x = axis.getX();
		int axis_y = axis.getY();
		boolean axis_horizontal = axis.getOrientation() == AxisOrientation.HORIZONTAL_LEFT ||
				axis.getOrientation() == AxisOrientation.HORIZONTAL_RIGHT; // 0 to 180
		// Lines run in the direction the other axis grows, so they are drawn negatively for
		// HORIZONTAL_LEFT and VERTICAL_UP.
		int signnum = 1;
		if (axis.getOrientation() == AxisOrientation.HORIZONTAL_LEFT || axis.getOrientation() == AxisOrientation.VERTICAL_UP) {
			signnum = -1;
		}
		// A horizontal other axis needs horizontal grid lines placed at this axis's tick y
		// positions; otherwise the lines are vertical, at the tick x positions.
		if (axis_horizontal) {
			// The loop stops at the first tick past niceMax or outside rangeMin..rangeMax, so a
			// nice start below rangeMin yields no lines.
			for (double val = niceScale.getNiceMin(); val <= niceScale.getNiceMax() &&
					val >= rangeMin && val <= rangeMax; val += niceScale.getTickSpacing()) {
				int y = find(val).getY();
				lines.moveTo(axis_x, y);
				lines.lineRelativelyTo(axis.getSizeInPixels() * signnum, 0);
			}
		} else {
			for (double val = niceScale.getNiceMin(); val <= niceScale.getNiceMax() &&
					val >= rangeMin && val <= rangeMax; val += niceScale.getTickSpacing()) {
				int x = find(val).getX();
				lines.moveTo(x, axis_y);
				lines.lineRelativelyTo(0, axis.getSizeInPixels() * signnum);
			}
		}
		lines.getElement().setAttribute("shape-rendering", "crispEdges");
		lines.getElement().setAttribute("style", gridlinesStyle);
		lines.setStrokeColor(plotColor);
		lines.setStrokeOpacity(0.3);
		// The redraw type is manual, so the path is built segment by segment and redrawn once
		// here.
		lines.issueRedraw(true);
		return lines;
	}

	@Override
	public void render() {
		// Clearing first keeps repeated renders from stacking old ticks and labels.
		clear();
		boolean horizontal = orientation == AxisOrientation.HORIZONTAL_LEFT ||
				orientation == AxisOrientation.HORIZONTAL_RIGHT;
		int w = horizontal ? sizeInPixels : 0;
		int h = !horizontal ? sizeInPixels : 0;
		int x = getX();
		int y = getY();
		double val;
		WrappedText wt = null;
		// Any null bound collapses the range to a single point (both null become 0..0), so the
		// zero-range check below returns with nothing drawn.
		if (rangeMin == null && rangeMax == null) {
			rangeMin = 0d;
			rangeMax = 0d;
			niceScale = new DateAxisTickScale(rangeMin.longValue(), 
						rangeMax.longValue(), tickCount);
		} else if (rangeMin == null) {
			rangeMin = rangeMax;
			niceScale = new DateAxisTickScale(rangeMin.longValue(), 
						rangeMax.longValue(), tickCount);
		} else if (rangeMax == null) {
			rangeMax = rangeMin;
			niceScale = new DateAxisTickScale(rangeMin.longValue(), 
					rangeMax.longValue(), tickCount);
		}
		
		double total_range = rangeMax - rangeMin;
		if (total_range == 0) {
			return;
		}
		// Zero spacing skips tick marks and labels, but the axis line and title are still drawn.
		boolean empty_range = niceScale.getTickSpacing() == 0;
		
		AxisValueFormat f = formatter;
		// Example: a 1-hour spacing exceeds MINUTE but not DAY, so a 36-hour range, being under
		// two days, gets HH:mm, while a five-day range gets dd/MM, HH:mm.
		if (f == null) {
			if (niceScale.getTickSpacing() <= SECOND) {
				f = new AxisDateFormat("mm:ss.SSS");
			} else if (niceScale.getTickSpacing() <= MINUTE) { 
				f = new AxisDateFormat("HH:mm:ss");
			} else if (niceScale.getTickSpacing() <= DAY) {
				if (total_range < 2 * DAY) { // 2 days
					f = new AxisDateFormat("HH:mm");
				} else {
					f = new AxisDateFormat("dd/MM, HH:mm");
				}
			} else if (niceScale.getTickSpacing() <= MONTH) {
				f = new AxisDateFormat("dd/MM");
			} else if (niceScale.getTickSpacing() <= YEAR) {
				if (total_range < YEAR) { // 1 year
					f = new AxisDateFormat("MMM");
				} else {
					f = new AxisDateFormat("MMM yyyy");
				}
			} else {
				f = new AxisDateFormat("yyyy");
			}
		}

		if (horizontal) {
			// Pixels between adjacent ticks: a width of 600 over a 10-hour range with 1-hour
			// spacing gives 60, which becomes each label's wrap width.
			double seg_width = w / (total_range / niceScale.getTickSpacing());
			int tick_label_max_height = 0;
			Line axisLine = null;
			if (!empty_range) {
				// Unlike the grid loop, this iterates every tick from niceMin to niceMax without
				// checking the axis range.
				for (val = niceScale.getNiceMin(); val <= niceScale.getNiceMax(); val += niceScale.getTickSpacing()) {
					int _x = find(val).getX();
					Line l = new Line(_x, y + 6, _x, y);
					l.getElement().setAttribute("shape-rendering", "crispEdges");
					l.setStrokeColor(plotColor);
					add(l);
					if (showText) {
						wt = new WrappedText(_x, y + 6, f.format(val));
						wt.setMaxWidthPerLine((int) seg_width);
						wt.setExplicitWrapping(true);
						wt.setTextAnchor(WrappedText.TextAnchor.MIDDLE);
						wt.setFontSize(11);
						wt.setFillColor(plotColor);
						wt.setStrokeColor(null);
						// The title below is placed 10 px under the tallest tick label.
						tick_label_max_height = Math.max(tick_label_max_height, wt.getTextHeight());
						add(wt);
					}
				}
			}
			if (orientation == AxisOrientation.HORIZONTAL_LEFT) {
				// The title is centred on the axis span, which lies left of the origin for
				// HORIZONTAL_LEFT.
				wt = new WrappedText(x - w/2, y + 10 + tick_label_max_height, name + (unit == null || unit.isEmpty() ? "" : " [" + unit + "]"));
				axisLine = new Line(x, y, x - sizeInPixels, y);
			} else {
				wt = new WrappedText(x + w/2, y + 10 + tick_label_max_height, name + (unit == null || unit.isEmpty() ? "" : " [" + unit + "]"));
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
			int tick_label_max_width = 0;
			Line axisLine = null;
			if (!empty_range) {
				for (val = niceScale.getNiceMin(); val <= niceScale.getNiceMax(); val += niceScale.getTickSpacing()) {
					int _y = find(val).getY();
					Line l;
					if (labelPosition == LabelPosition.LEFT) {
						l = new Line(x - 6, _y, x, _y);
						if (showText) {
							wt = new WrappedText(x - 6, _y - 8, f.format(val));
							wt.setTextAnchor(WrappedText.TextAnchor.END);
						}
					} else {
						l = new Line(x, _y, x + 6, _y);
						if (showText) {
							wt = new WrappedText(x + 9, _y - 8, f.format(val));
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
						tick_label_max_width = Math.max(tick_label_max_width, wt.getTextWidth());
						add(wt);
					}
				}
			}
			
			// The title clears the widest tick label on the label side, with a further 30 px on
			// the left or 20 px on the right.
			int label_xpos;
			if (labelPosition == LabelPosition.LEFT) {
				label_xpos = x - 30 - tick_label_max_width;
			} else {
				label_xpos = x + 20 + tick_label_max_width;
			}
			
			int label_ypos;
			if (orientation == AxisOrientation.VERTICAL_UP) {
				label_ypos = y - h / 2;
				axisLine = new Line(x, y, x, y - sizeInPixels);
			} else {
				label_ypos = y + h / 2;
				axisLine = new Line(x, y, x, y + sizeInPixels);
			}
			
			wt = new WrappedText(label_xpos, label_ypos, name + (unit == null || unit.isEmpty() ? "" : " [" + unit + "]"));
			wt.setTextAnchor(WrappedText.TextAnchor.MIDDLE);
			wt.setFillColor(plotColor);
			wt.setStrokeColor(null);
			wt.setFontSize(13);
			// Rotating -90 degrees around its own anchor makes the title read bottom to top beside
			// the axis.
			wt.getElement().setAttribute("transform", "rotate(-90 " + label_xpos + " " + label_ypos + ")");
			
			axisLine.getElement().setAttribute("shape-rendering", "crispEdges");
			if (axisLineVisible) {
				add(axisLine);
			}
			add(wt);
		}
	}

	@Override
	public IntPoint find(Double value) {
		boolean horizontal = orientation == AxisOrientation.HORIZONTAL_LEFT ||
				orientation == AxisOrientation.HORIZONTAL_RIGHT;
		int w = horizontal ? sizeInPixels : 0;
		int h = !horizontal ? sizeInPixels : 0;
		int x = getX();
		int y = getY();
		// Position is the value's fraction of the range scaled to pixels: for the range 0..1000,
		// size 500 and value 250, this gives x + 125 for HORIZONTAL_RIGHT and x - 125 for
		// HORIZONTAL_LEFT; the casts truncate toward zero.
		double total = rangeMax - rangeMin;
		double norm = value - rangeMin;
		double factor = (norm / total);
		if (horizontal) {
			if (orientation == AxisOrientation.HORIZONTAL_RIGHT) {
				return new IntPoint((int) (x + factor * w), y);
			} else {
				return new IntPoint((int) (x - factor * w), y);
			}
		} else {
			if (orientation == AxisOrientation.VERTICAL_DOWN) {
				return new IntPoint(x, (int) (y + factor * h));
			} else {
				return new IntPoint(x, (int) (y - factor * h));
			}
		}
	}

	@Override
	public Double findValueAtCoordinates(IntPoint coordinate) {
		boolean horizontal = orientation == AxisOrientation.HORIZONTAL_LEFT ||
				orientation == AxisOrientation.HORIZONTAL_RIGHT;
		double factor;
		// The offset from the centre is divided by the size and negated for HORIZONTAL_LEFT and
		// VERTICAL_UP: with size 400 on VERTICAL_UP, a point 100 px above the centre gives factor
		// 0.25, the value a quarter of the way along the range.
		IntPoint diff = coordinate.subtractAndCopy(center);
		if (horizontal) {
			factor = diff.getX();
			if (orientation == AxisOrientation.HORIZONTAL_LEFT) {
				factor /= -sizeInPixels;
			} else {
				factor /= sizeInPixels;
			}
		} else {
			factor = diff.getY();
			if (orientation == AxisOrientation.VERTICAL_UP) {
				factor /= -sizeInPixels;
			} else {
				factor /= sizeInPixels;
			}
		}
		return getPercent(factor);
	}
	
	@Override
	public void reset() {
		super.reset();
		// Rebuilds the tick scale from the range left after the superclass reset, but only when
		// both bounds are set.
		if (rangeMin != null && rangeMax != null) {
			niceScale = new DateAxisTickScale(rangeMin.longValue(), 
					rangeMax.longValue(), tickCount);
		}
	}
}
