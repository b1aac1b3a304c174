/*
 * Formats axis values as dates by reading each number as milliseconds since the epoch. prepare
 * records the span of a bounded range, and format combines that span with the scale's tick spacing
 * to pick a pattern, from minutes and milliseconds up to the year alone. The span is read only in
 * the daily and yearly branches, so prepare must run first for those choices to reflect the range.
 * With no scale, the full predefined date format is used.
 */
package rs.zendenix.icmynet.view.chart.axis.format;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

public class DateFormat implements ValueFormat {

	/**
	 * Month and year are fixed at 30 and 365 days; they only set pattern thresholds.
	 */
	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long DAY = 24 * 60 * MINUTE;
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	private static final long serialVersionUID = 1L;

	private static DateTimeFormat defaultDateFormat = DateTimeFormat
			.getFormat(DateTimeFormat.PredefinedFormat.DATE_FULL);

	private long totalRangeSpan;

	@Override
	public void prepare(DoubleRange range) {
		// Reset first, so a null or unbounded range leaves the span at 0 and selects the shorter
		// patterns.
		totalRangeSpan = 0;
		if (range != null && range.isBound()) {
			totalRangeSpan = (range.getUpperBound().longValue() - range.getLowerBound()
					.longValue());
		}
	}

	@Override
	public String format(Number value, TickScale scale) {
		Date dateToFormat = new Date(value.longValue());
		if (scale != null) {
			// Each threshold is inclusive; hourly ticks of 3,600,000 ms fall into the DAY branch.
			long tickSpacing = (long) scale.getTickSpacing();
			DateTimeFormat dateTimeFormat;
			if (tickSpacing <= SECOND) {
				dateTimeFormat = DateTimeFormat.getFormat("mm:ss.SSS");
			} else if (tickSpacing <= MINUTE) {
				dateTimeFormat = DateTimeFormat.getFormat("HH:mm:ss");
			} else if (tickSpacing <= DAY) {
				// Hourly ticks over a 36-hour range give "HH:mm"; over three days the day and
				// month are added.
				if (totalRangeSpan < DAY * 2) {
					dateTimeFormat = DateTimeFormat.getFormat("HH:mm");
				} else {
					dateTimeFormat = DateTimeFormat.getFormat("dd/MM, HH:mm");
				}
			} else if (tickSpacing <= MONTH) {
				dateTimeFormat = DateTimeFormat.getFormat("dd/MM");
			} else if (tickSpacing <= YEAR) {
				if (totalRangeSpan < YEAR) {
					dateTimeFormat = DateTimeFormat.getFormat("MMM");
				} else {
					dateTimeFormat = DateTimeFormat.getFormat("MMM yyyy");
				}
			} else {
				dateTimeFormat = DateTimeFormat.getFormat("yyyy");
			}
			return dateTimeFormat.format(dateToFormat);
		} else {
			return defaultDateFormat.format(dateToFormat);
		}
	}

}
