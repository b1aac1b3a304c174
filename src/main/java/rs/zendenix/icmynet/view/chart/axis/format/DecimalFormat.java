/*
 * Formats numbers with a NumberFormat pattern and a metric suffix. prepare picks one magnitude
 * from the larger absolute bound of the range, and format divides each absolute value by that
 * magnitude's factor, prefixes "-" for negatives and appends a space and the suffix.
 */
package rs.zendenix.icmynet.view.chart.axis.format;

import com.google.gwt.i18n.client.NumberFormat;

import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

public class DecimalFormat implements ValueFormat {

	private static final long serialVersionUID = 1L;

	private NumberFormat numberFormat;
	private Magnitude magnitude;
	private double base = 1000d;
	/**
	 * When true, prepare keeps PLAIN whatever the range.
	 */
	private boolean plainMagnitude;

	public DecimalFormat() {
		this("###.##");
		this.plainMagnitude = false;
	}

	public DecimalFormat(String pattern) {
		this.numberFormat = NumberFormat.getFormat(pattern);
		this.plainMagnitude = false;
	}

	public DecimalFormat(String pattern, boolean plainMagnitude) {
		this(pattern);
		this.plainMagnitude = plainMagnitude;
	}

	/**
	 * The base sets only the stepping threshold in prepare; the divisors stay powers of 1000. It
	 * applies from the next prepare call.
	 */
	public void setBase(double base) {
		this.base = base;
	}

	@Override
	public void prepare(DoubleRange range) {
		magnitude = Magnitude.PLAIN;
		if (plainMagnitude) {
			return;
		}
		if (range != null && range.isBound()) {
			double absMax = Math.max(Math.abs(range.getLowerBound()),
					Math.abs(range.getUpperBound()));
			int i = 0;
			// For [-2,500,000, 800] with base 1000: 2,500,000 becomes 2500 (i=1), then 2.5 (i=2),
			// giving MEGA. The index stops at PETA.
			for (; absMax > base && i < Magnitude.values().length - 1; absMax /= base, i++)
				;
			magnitude = Magnitude.values()[i];
		}
	}

	@Override
	public String format(Number value, TickScale scale) {

		// Formatting before prepare falls back to PLAIN.
		if (magnitude == null) {
			magnitude = Magnitude.PLAIN;
		}

		Double dVal = value.doubleValue();
		String sign = "";
		if (dVal < 0) {
			sign = "-";
		}
		dVal = Math.abs(dVal);
		// With MEGA and pattern "###.##", -2,500,000 gives "-2.5 M"; PLAIN leaves a trailing
		// space, as in "5 ".
		dVal = dVal / magnitude.getFactor();
		return sign + numberFormat.format(dVal) + " " + magnitude.getSuffix();
	}

	private enum Magnitude {
		PLAIN(1l, ""), KILO(1000l, "k"), MEGA(1000l * 1000l, "M"), GIGA(1000l * 1000l * 1000l, "G"), TERA(
				1000l * 1000l * 1000l * 1000l, "T"), PETA(
				1000l * 1000l * 1000l * 1000l * 1000l, "P");

		private long factor;
		private String suffix;

		Magnitude(long factor, String suffix) {
			this.factor = factor;
			this.suffix = suffix;
		}

		public long getFactor() {
			return factor;
		}

		public String getSuffix() {
			return suffix;
		}

	}

}
