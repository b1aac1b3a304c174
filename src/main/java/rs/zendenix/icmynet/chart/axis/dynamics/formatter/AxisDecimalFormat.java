/*
 * Formats axis values as number text through one GWT NumberFormat built from a pattern; the
 * default pattern prints up to four optional fraction digits and no grouping separators.
 */
package rs.zendenix.icmynet.chart.axis.dynamics.formatter;

import com.google.gwt.i18n.client.NumberFormat;

public class AxisDecimalFormat implements AxisValueFormat {

    private NumberFormat numberFormat;

    public AxisDecimalFormat() {
        this("###.####");
    }

    public AxisDecimalFormat(String pattern) {
        this.numberFormat = NumberFormat.getFormat(pattern);
    }

    @Override
    public String format(double value) {
        return numberFormat.format(value);
    }

    @Override
    public String format(long value) {
        return numberFormat.format(value);
    }

}
