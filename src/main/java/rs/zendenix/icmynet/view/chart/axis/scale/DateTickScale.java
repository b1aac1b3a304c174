/*
 * Picks a tick step for a time axis whose values are millisecond counts, then widens the range to
 * whole multiples of that step. calculate stores the step, bounds and count in fields that the
 * getters read, so it must run first.
 */
package rs.zendenix.icmynet.view.chart.axis.scale;

public class DateTickScale implements TickScale {

	private static final long serialVersionUID = 1L;
	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;
	/**
	 * Candidate steps in ascending order; a month is counted as 30 days and a year as 365.
	 */
	private static final long[] possibleTicks = new long[] { 1 * SECOND,
			2 * SECOND, 5 * SECOND, 10 * SECOND, 30 * SECOND, 1 * MINUTE,
			2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 30 * MINUTE, 1 * HOUR,
			2 * HOUR, 4 * HOUR, 6 * HOUR, 8 * HOUR, 12 * HOUR, 1 * DAY,
			2 * DAY, 3 * DAY, 7 * DAY, 15 * DAY, 1 * MONTH, 2 * MONTH,
			3 * MONTH, 6 * MONTH, 1 * YEAR };
	private double spacing;
	private double min;
	private double max;
	private int numberOfTicks;

	public DateTickScale() {

	}

	/**
	 * Returns the spacing between ticks.
	 * 
	 * @return (Approximate) spacing between ticks
	 */
	@Override
	public double getTickSpacing() {
		return spacing;
	}

	/**
	 * Returns the lower bound.
	 * 
	 * @return Lower bound
	 */
	@Override
	public double getScaledMin() {
		return min;
	}

	/**
	 * Returns the upper bound.
	 * 
	 * @return Upper bound
	 */
	@Override
	public double getScaledMax() {
		return max;
	}

	public void calculate(double min, double max) {
		calculate(min, max, 10);
	}

	/**
	 * Returns the number of ticks spanning the range from
	 * <code>getScaledMin()</code> to <code>getScaledMax()</code>.
	 * 
	 * @return Number of ticks
	 */
	@Override
	public int getNumberOfTicks() {
		return numberOfTicks;
	}

	@Override
	public void calculate(double min, double max, int ticks) {
		long lMin = (long) min;
		long lMax = (long) max;
        // Integer division of the span; ticks must exceed one or this divides by zero.
        long delta = (lMax - lMin) / (ticks - 1);
        spacing = 0;
        // Spans of at most ticks/2 seconds (5000 ms for 10 ticks) skip the time table and use the
        // decimal steps below.
        if (lMax - lMin > ((ticks / 2) * SECOND)) {
        	// pick the predefined time step closest to the raw delta
        	int i;
        	for (i = 0; i < possibleTicks.length - 1; ++i) {
        		// For a 0..3600000 span with 10 ticks, delta 400000 first falls under
        		// (300000+600000)/2 here, giving a 5-minute step; past every midpoint the step
        		// stays at a year.
        		if (delta < (possibleTicks[i] + possibleTicks[i + 1]) / 2) {
        			break;
        		}
        	}
        	spacing = possibleTicks[i];
        }
        if (spacing == 0) {
        	// Nice-number step: 1, 2, 5 or 10 times the power of ten at or below delta, so delta
        	// 100 gives 100; equal bounds make this zero.
        	double magnitude = Math.pow(10, Math.floor(Math.log10(delta)));
        	double normTick = delta / magnitude;
        	long factor = 0;
        	if (normTick < 1.5) {
        		factor = 1;
        	} else if (normTick < 3) {
        		factor = 2;
        	} else if (normTick < 7.5) {
        		factor = 5;
        	} else {
        		factor = 10;
        	}
        	spacing = factor * magnitude;
        } else if (spacing == YEAR) {
        	// Year-sized steps are scaled the same way in whole years, so a 10-year span over 10
        	// ticks gives about 1.11 years and a 1-year step.
        	double newDelta = delta / (double) YEAR;
        	double magnitude = Math.pow(10, Math.floor(Math.log10(newDelta)));
        	double normTick = newDelta / magnitude;
        	long factor = 0;
        	if (normTick < 1.5) {
        		factor = 1;
        	} else if (normTick < 3) {
        		factor = 2;
        	} else if (normTick < 7.5) {
        		factor = 5;
        	} else {
        		factor = 10;
        	}
        	spacing = factor * YEAR * magnitude;
        }
        
		if (spacing > 0) {
			// Rounds the lower bound down and the upper bound up to multiples of spacing.
			this.min = Math.floor(lMin / spacing) * spacing;
			this.max = this.min;

			while (this.max + spacing <= lMax) {
				this.max += spacing;
			}

			if (this.max < lMax) {
				this.max += spacing;
			}

			// Counts intervals, so the 0..3600000 example gives 12.
			numberOfTicks = (int) ((this.max - this.min) / spacing);
		} else {
			// Reached when spacing came out zero; the raw bounds are kept.
			this.min = lMin;
			this.max = lMax;
			spacing = (lMax - lMin) / ticks;
			numberOfTicks = ticks;
		}
	}
}
