/*
 * Contract for turning an axis value, given as double or long, into label text.
 */
package rs.zendenix.icmynet.chart.axis.dynamics.formatter;

public interface AxisValueFormat {
    public String format(double value);

    public String format(long value);
}
