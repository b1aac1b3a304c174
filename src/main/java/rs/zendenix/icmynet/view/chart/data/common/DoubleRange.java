package rs.zendenix.icmynet.view.chart.data.common;

import java.io.Serializable;

/**
 * An instance of DoubleRange class represents an one-dimensional double-based
 * interval. It is characterized by upper and lower bounds. Bounds can be
 * unspecified (null) which effectively makes interval open (unbound). If lower
 * bound exceeds upper bound, or both bounds are unspecified, range is
 * considered empty. All non-empty ranges satisfy such condition:
 * 
 * <pre>
 *    if (lowerBound != null &amp;&amp; upperBound != null) {
 *        lowerBound &lt;= upperBound;
 *    }
 * </pre>
 */
public class DoubleRange implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Double upper;
    private final Double lower;
    private final boolean empty;

    /**
     * Constructs empty range.
     */
    public DoubleRange() {
	empty = true;
	upper = null;
	lower = null;
    }

    /**
     * Constructs range by specifying lower and upper bounds.
     * 
     * @param lower
     *            lower bound of range
     * @param upper
     *            upper bound of range
     */
    public DoubleRange(Double lower, Double upper) {
	this.lower = lower;
	this.upper = upper;
	// Emptiness is fixed at construction. Both bounds null, or lower above upper, makes the range
	// empty.
	empty = isConflictingBounds() || (lower == null && upper == null);
    }

    /**
     * Returns lower bound of range.
     * 
     * @return lower bound or null if unspecified
     */
    public Double getLowerBound() {
	return lower;
    }

    /**
     * Returns upper bound of range.
     * 
     * @return upper bound or null if unspecified
     */
    public Double getUpperBound() {
	return upper;
    }

    /**
     * Returns true if range is empty.
     * 
     * @return true if range is empty
     */
    public boolean isEmpty() {
	return empty;
    }

    /**
     * Returns true if range is bound (both upper and lower bounds are
     * specified). Empty range is always unbound.
     * 
     * @return true if range is bound
     */
    public boolean isBound() {
	return !empty && lower != null && upper != null;
    }

    /**
     * Returns true if range is degenerate (upper bound equals lower one).
     * Degenerate range is always bound.
     * 
     * @return true if range is degenerate
     */
    public boolean isDegenerate() {
	return isBound() && lower.equals(upper);
    }

    /**
     * Returns true if ranges are overlapping (their intersection is not empty).
     * 
     * @param range
     *            range to check overlapping
     * @return true if ranges are overlapping
     */
    public boolean isOverlapping(DoubleRange range) {
	return !intersection(range).isEmpty();
    }

    /**
     * Returns true if range contains value specified.
     * 
     * @param value
     *            value to be checked
     * @return true if range contains value specified
     */
    public boolean contains(Double value) {
	if (isEmpty())
	    return false;
	// A null value throws NullPointerException unless the range is empty.
	if (upper != null && value.compareTo(upper) > 0)
	    return false;
	if (lower != null && value.compareTo(lower) < 0)
	    return false;
	return true;
    }

    /**
     * Returns true if range entirely contains (contains both upper and lower
     * bounds of) range specified.
     * 
     * @param range
     *            range to be checked
     * @return true if range entirely contains range specified
     */
    public boolean contains(DoubleRange range) {
	// An empty range contains only other empty ranges. A non-empty range contains every empty
	// range.
	if (isEmpty()) {
	    return range.isEmpty();
	} else {
	    if (range.isEmpty())
		return true;
	    // A bounded side cannot contain an unbounded one. A null bound here means infinity.
	    if (lower != null) {
		if (range.getLowerBound() == null)
		    return false;
		if (range.getLowerBound().compareTo(lower) < 0)
		    return false;
	    }
	    if (upper != null) {
		if (range.getUpperBound() == null)
		    return false;
		if (range.getUpperBound().compareTo(upper) > 0)
		    return false;
	    }
	    return true;
	}
    }

    /**
     * Returns intersection of two ranges.
     * 
     * @param range
     *            range to be intersected with this range
     * @return intersection
     */
    public DoubleRange intersection(DoubleRange range) {
	if (isEmpty())
	    return this;
	if (range.isEmpty())
	    return range;
	// With false, a null bound gives way to the other side, so intersecting with an open side
	// keeps the tighter bound. Example: [1..5] with [3..] gives [3..5].
	Double lower = max(this.lower, range.getLowerBound(), false);
	Double upper = min(this.upper, range.getUpperBound(), false);
	return new DoubleRange(lower, upper);
    }

    /**
     * Returns union of two ranges.
     * 
     * @param range
     *            range to be union with
     * @return union
     */
    public DoubleRange join(DoubleRange range) {
	if (isEmpty())
	    return range;
	if (range.isEmpty())
	    return this;
	// With true, a null bound wins, so the union stays open on that side. Example: [1..5] joined
	// with [..3] gives [..5].
	Double lower = min(this.lower, range.getLowerBound(), true);
	Double upper = max(this.upper, range.getUpperBound(), true);
	return new DoubleRange(lower, upper);
    }

    /**
     * Returns new range by bloating bounds of this one with specified
     * multipliers of the range size. Bloating factors lowerPadd and upperPadd
     * may be negative or positive.
     * 
     * @param lowerPadd
     *            value of factor to be applied to lower bound
     * @param upperPadd
     *            value of factor to be applied to upper bound
     * @return bloated range, i.e. modified clone of this range
     */
    public DoubleRange paddByFactor(double lowerPadd, double upperPadd) {
	double delta;
	// Both bounds must be non-null, since unboxing a null throws NullPointerException. Across
	// zero, delta is the full width. When both bounds have the same sign, the absolute difference
	// gives the same width.
	if (Math.signum(upper) != Math.signum(lower)) {
	    delta = Math.abs(upper - lower);
	} else {
	    delta = Math.abs(Math.abs(upper) - Math.abs(lower));
	}
	// Example: [10..20] with factors 0.1 and 0.2 gives [9..22].
	return new DoubleRange(lower - delta * lowerPadd, upper + delta * upperPadd);
    }

    /**
     * Returns relative reference point of value relative to this range bounds.
     * Reference point (ordinate) depends from value specified in a following
     * way: if value equals lower bound, then ordinate = 0; if value equals
     * upper bound, then ordinate = 1. Otherwise if ordinate exceeds [0, 1]
     * interval, then reference point lies out of range. If value lies between
     * lower and upper bounds ordinate also lies between 0 and 1. Reference
     * point depends linearly on value specified. Returns -1 if range is not
     * bound or value is null.
     * 
     * @param value
     *            value for which reference point is to be returned
     * @return reference point for value specified
     */
    public double factorOf(Double value) {
	if (!isBound() || value == null)
	    return -1;
	double delta = upper - lower;
	// A degenerate range uses a divisor of 1, giving 0 at the bound and avoiding division by zero.
	if (delta == 0)
	    delta = 1;
	return (value - lower) / delta;
    }

    /**
     * Returns value for factor specified, interpolating linearly between lower
     * and upper bounds. Factor 0 returns lower bound and 1 returns upper one.
     * 
     * @param factor
     *            factor to be used for interpolation
     * @return value for factor specified
     */
    public double valueAtFactor(double factor) {
	// No bound check. A null bound throws NullPointerException when unboxed.
	return lower + (upper - lower) * factor;
    }

    @Override
    public String toString() {
	if (isEmpty())
	    return "empty";
	StringBuffer s = new StringBuffer();
	s.append("[");
	if (lower != null)
	    s.append(lower);
	s.append("..");
	if (upper != null)
	    s.append(upper);
	s.append("]");
	return s.toString();
    }

    private boolean isConflictingBounds() {
	if (lower != null && upper != null && lower.compareTo(upper) > 0)
	    return true;
	else
	    return false;
    }

    /**
     * The prohibitNullish flag decides whether a null bound is returned as the result or skipped
     * in favour of the other value.
     */
    private Double max(Double a, Double b, boolean prohibitNullish) {
	if (a == null)
	    return prohibitNullish ? a : b;
	if (b == null)
	    return prohibitNullish ? b : a;
	return a.compareTo(b) >= 0 ? a : b;
    }

    private Double min(Double a, Double b, boolean prohibitNullish) {
	if (a == null)
	    return prohibitNullish ? a : b;
	if (b == null)
	    return prohibitNullish ? b : a;
	return a.compareTo(b) <= 0 ? a : b;
    }

}
