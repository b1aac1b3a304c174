package rs.zendenix.icmynet.view.chart.data.xy;

import java.util.Date;

/**
 * A datapoint that has a duration: it starts at X and lasts for {@code delta},
 * having the value Y over that period.
 */
public class XYSample extends XYDatapoint {
	
	/** For serialization. */
	private static final long serialVersionUID = 1L;
	
	/** Time period of the sample. */
	private double delta;
	
	/**
	 * No-argument constructor.
	 */
	XYSample() { }
	
	/**
	 * Creates a single sample for a time period.
	 * 
	 * @param x
	 * 		Time in the origin, usually sample start.
	 * @param delta
	 * 		Time period of the sample.
	 * @param y
	 * 		Value of the sample during it's time frame.
	 * 		May be summary or an average.
	 */
	public XYSample(double x, double delta, double y) {
		super(x, y);
		this.delta = delta;
	}
	
	/**
	 * Creates a single sample for a time period.
	 * 
	 * @param time
	 * 		Time in the origin, usually sample start.
	 * @param delta
	 * 		Time period of the sample.
	 * @param y
	 * 		Value of the sample during it's time frame.
	 * 		May be summary or an average.
	 */
	public XYSample(Date time, double delta, double y) {
		super(time, y);
		this.delta = delta;
	}
	
	/**
	 * Gets the X of the median of the sample.
	 * 
	 * @return
	 * 		Median X value of the sample.
	 */
	public double getMedianX() {
		// Midpoint of the sample: X = 10 with delta = 4 gives 12.
		return getX() + (delta / 2.0);
	}
	
	/**
	 * Gets the time period of the sample.
	 * 
	 * @return
	 * 		The "delta" time period.
	 */
	public double getDelta() {
		return delta;
	}
	
	/**
	 * Gets the end-of-sample timestamp.
	 * 
	 * @return
	 * 		The time stamp.
	 */
	public double getSampleEnd() {
		return getX() + delta;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof XYSample)) {
			return false;
		}
		XYSample that = (XYSample) obj;
		// Exact double comparison; NaN fields make a sample unequal even to an identical copy.
		if(x != that.x) {
			return false;
		}
		if(delta != that.delta) {
			return false;
		}
		if(y != that.y) {
			return false;
		}
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		// Each field is cut to an int before mixing, so samples that differ only in fractions can
		// share a hash, which is consistent with equals.
		int hash = (int) x;
		hash = 11 * hash + (int) delta;
		hash = 11 * hash + (int) y;
		return hash;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		sb.append(x).append(",").append(delta).append(",").append(y).append("]");
		return sb.toString();
	}
}
