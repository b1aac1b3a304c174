package rs.zendenix.icmynet.chart.data;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * One x/y value of a series; a date x is kept as its milliseconds.
 */
public class Datapoint implements IsSerializable {
	protected double x;
	protected double y;

	/**
	 * No-argument constructor, which GWT RPC needs to rebuild the point after sending it.
	 */
	public Datapoint() {}

	public Datapoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Datapoint(Number x, Number y) {
		this(x.doubleValue(), y.doubleValue());
	}

	/**
	 * The date becomes its milliseconds since the epoch, so date series are scaled and compared as
	 * plain numbers.
	 */
	public Datapoint(Date x, Number y) {
		this(x.getTime(), y.doubleValue());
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
