/*
 * Computes readable axis bounds and a tick spacing for a numeric range. The span is first raised
 * to 1, 2, 5 or 10 times a power of ten. That span divided by one less than the tick count is
 * rounded to the nearest such step, and the bounds are snapped outward to multiples of that step.
 * Every constructor and setter reruns calculate, so the getters reflect the latest inputs.
 */
package rs.zendenix.icmynet.chart.axis.dynamics.formatter;

public class DecimalAxisTickScale {
    private double minValue = 0d;
    private double maxValue = 0d;
    /**
     * Counts ticks including both ends, so the spacing targets maxTicks - 1 intervals across the
     * range.
     */
    private double maxTicks = 10d;
    private double tickSpacing = 0d;

    // Private results
    private double range, minNice, maxNice;

    public DecimalAxisTickScale(double min, double max) {
        minValue = min;
        maxValue = max;
        calculate();
    }

    public DecimalAxisTickScale(double min, double max, double ticks) {
        minValue = min;
        maxValue = max;
        maxTicks = ticks;
        calculate();
    }

    public double getTickSpacing() {
        return tickSpacing;
    }

    public double getNiceMin() {
        return minNice;
    }

    public double getNiceMax() {
        return maxNice;
    }

    public void setMinMaxValues(double min, double max) {
        minValue = min;
        maxValue = max;
        calculate();
    }

    public void setMaxTicks(double ticks) {
        maxTicks = ticks;
        calculate();
    }

    private void calculate() {
        // Example: 0..87 gives range 100, spacing nice(11.1) = 10, and bounds 0 and 90. Equal min
        // and max give a spacing of 0, and bounds equal to the value.
        range = nice((maxValue - minValue), false);
        tickSpacing = nice(range / (maxTicks - 1), true);
        // Floor for the minimum and ceil for the maximum snap outward, so the bounds enclose the
        // data; e.g. -3..87 gives spacing 10, minimum -10 and maximum 90.
        minNice = tickSpacing == 0 ? minValue : Math.floor(minValue / tickSpacing) * tickSpacing;
        maxNice = tickSpacing == 0 ? maxValue : Math.ceil(maxValue / tickSpacing) * tickSpacing;
    }

    /**
     * Returns 1, 2, 5 or 10 times the power of ten at or below range. With round false the
     * fraction goes up to the next step: 250 has fraction 2.5 and gives 500. With round true it
     * goes to the nearest step using the 1.5, 3 and 7 thresholds, so the same 250 gives 200.
     */
    private double nice(double range, boolean round) {
        double niceFraction;
        double exponent = Math.floor(Math.log10(range));
        double fraction = range / Math.pow(10, exponent);

        if (round) {
            if (fraction < 1.5) {
                niceFraction = 1d;
            } else if (fraction < 3) {
                niceFraction = 2d;
            } else if (fraction < 7) {
                niceFraction = 5d;
            } else {
                niceFraction = 10d;
            }
        } else {
            if (fraction <= 1d) {
                niceFraction = 1d;
            } else if (fraction <= 2d) {
                niceFraction = 2d;
            } else if (fraction <= 5) {
                niceFraction = 5d;
            } else {
                niceFraction = 10d;
            }
        }

        return niceFraction * Math.pow(10, exponent);
    }

}  // end class DecimalAxisTickScale
