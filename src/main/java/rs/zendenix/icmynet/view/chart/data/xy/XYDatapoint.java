package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.Date;

/**
 * One x/y value of an XYSeries; a date x is kept as its milliseconds.
 */
public class XYDatapoint implements Serializable {

	private static final long serialVersionUID = 1L;

	protected double x;

	protected double y;

	/**
	 * Package-private, so outside this package a point can only be made with its values.
	 */
	XYDatapoint() { }

	public XYDatapoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The date is kept as its milliseconds since the epoch.
	 */
	public XYDatapoint(Date x, double y) {
		this(x.getTime(), y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public String toString() {
		return "[" + x + "," + y + "]";
	}
}
