package rs.zendenix.icmynet.chart.axis.dynamics.formatter;

/**
 * Picks a tick spacing in milliseconds for a time range, and nice bounds aligned to that spacing.
 */
public class DateAxisTickScale {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60000L;
    private static final long HOUR =   3600000L;
    private static final long DAY =    86400000L;
    private static final long MONTH =  2592000000L;
    private static final long YEAR =   31536000000L;

    private long minValue = 0l;
    private long maxValue = 0l;
    private int maxTicks = 10;
    private long tick = 0l;
    private long minNice = 0l;
    private long maxNice = 0l;

    /**
     * Must stay ascending, because the search stops at the first midpoint above delta. Month means
     * 30 days and year means 365 days.
     */
    private static final long[] possibleTicks = {
        1000L, 2000L, 5000L, 	// 1, 2, 5 sec
        10000L, 30000L, 60000L, // 10, 30 sec, 1 min
        120000L, 300000L, 600000L,  // 2, 5, 10 min
        1800000L, 3600000L, 7200000L,  // 30 min, 1, 2 hours
        14400000L, 21600000L,28800000L, // 4, 6, 8 hours
        43200000L, 86400000L, 172800000L, // 12 hours, 1, 2 days
        259200000L, 604800000L, 1296000000L, // 3 days, 1, 2 weeks
        2592000000L, 5184000000L, 7776000000L, // 1, 2, 3 month
        15552000000L, 31536000000L // 6 month, 1 year
    };

    public DateAxisTickScale(long min, long max) {
        this(min, max, 10);
    }  // end constructor

    public DateAxisTickScale(long min, long max, int ticks) {
        this.minValue = min;
        this.maxValue = max;
        this.maxTicks = ticks;

        // At least two ticks, so maxTicks - 1 is never zero in the division.
        if (maxTicks < 2) maxTicks = 2;

        calculate();
    }  // end constructor

    public long getTickSpacing() {
        return tick;
    }  // end getTickSpacing

    public long getNiceMin() {
        return minNice;
    }  // end getNiceMin

    public long getNiceMax() {
        return maxNice;
    }  // end getNiceMax

    public void setMinMaxValues(long min, long max) {
        this.minValue = min;
        this.maxValue = max;
        calculate();
    }  // end setMinMaxValues

    public void setMaxTicks(int ticks) {
        this.maxTicks = ticks;

        if (maxTicks < 2) maxTicks = 2;

        calculate();
    }  // end setMaxTicks

    private void calculate() {
        // Integer division; for example, a 60000 ms range with 10 ticks gives a delta of 6666.
        long delta = (maxValue - minValue) / (maxTicks -1);
        tick = 0;

        //
        // Pick a predefined time tick when the range is wide enough
        //
        if ((maxValue - minValue) > (maxTicks / 2) * SECOND) {
            // Steps up while delta reaches the midpoint to the next candidate, so the nearest tick
            // wins. Delta 6666 passes midpoint 3500 but not 7500, which gives a tick of 5000.
            int i = 0;

            while ((i < possibleTicks.length -1) && (delta >= ((possibleTicks[i] + possibleTicks[i+1]) / 2))) {
                i++;
            }  // end while

            tick = possibleTicks[i];
        }  // end if

        //
        // Otherwise calculate based on magnitude of delta; ticks of a year
        // or more are scaled by the magnitude of delta in years
        //
        if (tick == 0) {
            // For ranges too short for the table, use 1, 2, 5 or 10 times a power of ten. Delta
            // 300 gives tick 500. Delta 0 yields tick 0 and falls to the fallback below.
            double magnitude = Math.pow(10, Math.floor(Math.log10(delta)));
            double norm = delta / magnitude;
            long factor = 10;

            if (norm < 1.5) factor = 1L;
            else if (norm < 3) factor = 2L;
            else if (norm < 7.5) factor = 5L;

            tick = factor * (long) magnitude;
        }  // end if
        else if (tick == YEAR) {
            // When the year tick is chosen, it is rescaled in whole years. A 3-year delta gives 5
            // years, and 0.8 years gives 1 year.
            double yearDelta = delta / (double) YEAR;
            double magnitude = Math.pow(10, Math.floor(Math.log10(yearDelta)));
            double norm = yearDelta / magnitude;
            long factor = 10;

            if (norm < 1.5) factor = 1L;
            else if (norm < 3) factor = 2L;
            else if (norm < 7.5) factor = 5L;

            double doubleTick = factor * YEAR * magnitude;
            tick = (long) doubleTick;
        }  // end else if

        //
        // Find nice minimum and maximum values.
        //
        if (tick > 0) {
            // Rounds min up to a tick multiple, so it may lie above minValue. Min 7000 with tick
            // 5000 gives 10000.
            minNice = (long) (Math.ceil((double) minValue / tick) * tick);
            maxNice = minNice;

            // maxNice stays strictly below maxValue. If minNice already reaches it, both bounds
            // are equal.
            while ((maxNice + tick) < maxValue) {
                maxNice += tick;
            }  // end while
        }  // end if
        else {
            // With no positive tick, raw bounds are kept and the range is split evenly. This split
            // may be 0.
            minNice = minValue;
            maxNice = maxValue;
            tick = (maxValue - minValue) / maxTicks;
        }  // end else
     }  // end calculate

}  // end class DateAxisTickScale
