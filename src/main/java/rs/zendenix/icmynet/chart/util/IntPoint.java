package rs.zendenix.icmynet.chart.util;

/**
 * Mutable point in whole pixels. add and subtract change this point and return it; the
 * ...AndCopy methods leave it as it is and return a new point.
 */
public class IntPoint {
	private int x;
	private int y;

	public IntPoint() {
		this(0, 0);
	}

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Boxed like DoublePoint's getters; compare two results with equals or after unboxing, not
	 * with ==.
	 */
	public Integer getX() {
		return x;
	}

	public Integer getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(IntPoint point) {
		set(point.x, point.y);
	}

	public IntPoint add(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	/**
	 * Changes this point to this minus the given one; subtractAndCopy leaves both points as they
	 * are.
	 */
	public IntPoint subtract(IntPoint point) {
		x -= point.x;
		y -= point.y;
		return this;
	}

	public IntPoint subtractAndCopy(IntPoint point) {
		return copy().subtract(point);
	}

	public IntPoint copy() {
		return new IntPoint(x, y);
	}

	/**
	 * Only x is compared, so points at different heights match; a null point never matches.
	 */
	public boolean equalsByX(IntPoint point) {
		return point != null && point.x == x;
	}

	public DoublePoint doubleValue() {
		return new DoublePoint(x, y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
