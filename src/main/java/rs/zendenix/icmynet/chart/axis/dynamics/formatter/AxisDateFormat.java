/*
 * Formats axis values, read as milliseconds since the epoch, as date text through one GWT
 * DateTimeFormat built from a pattern; the default pattern shows date and time to the second.
 */
package rs.zendenix.icmynet.chart.axis.dynamics.formatter;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

public class AxisDateFormat implements AxisValueFormat {

    private DateTimeFormat dateFormat;

    public AxisDateFormat() {
        this("yyyy-MM-dd HH:mm:ss");
    }

    public AxisDateFormat(String pattern) {
        this.dateFormat = DateTimeFormat.getFormat(pattern);
    }

    @Override
    public String format(double value) {
        // The cast truncates toward zero, so fractional milliseconds are dropped before
        // formatting.
        return format((long) value);
    }

    @Override
    public String format(long value) {
        return dateFormat.format(new Date(value));
    }

}
