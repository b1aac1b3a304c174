package rs.zendenix.icmynet.chart.util;

/**
 * Mutable point in data values or fractional pixels. add changes this point and returns it;
 * addAndCopy leaves it as it is and returns a new point.
 */
public class DoublePoint {
	private double x;
	private double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Boxed, so two results compared with == are compared as objects; unbox or use equals to
	 * compare values.
	 */
	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}

	public DoublePoint add(double dx, double dy) {
		x += dx;
		y += dy;
		return this;
	}

	public DoublePoint addAndCopy(double dx, double dy) {
		return copy().add(dx, dy);
	}

	public DoublePoint copy() {
		return new DoublePoint(x, y);
	}

	/**
	 * Rounds each coordinate to the nearest pixel.
	 */
	public IntPoint intValue() {
		// Math.round takes halves up: 2.5 gives 3 and -2.5 gives -2.
		return new IntPoint((int) Math.round(x), (int) Math.round(y));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
