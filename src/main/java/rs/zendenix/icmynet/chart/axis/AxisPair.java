/*
 * Holds an x axis and a y axis together. Two pairs are equal only when both hold the very same
 * axis objects.
 */
package rs.zendenix.icmynet.chart.axis;

public class AxisPair {
	private AbstractAxis xAxis, yAxis;
	
	public AxisPair(AbstractAxis x_axis, AbstractAxis y_axis) {
		this.xAxis = x_axis;
		this.yAxis = y_axis;
	}

	public AbstractAxis getXAxis() {
		return xAxis;
	}
	
	public AbstractAxis getYAxis() {
		return yAxis;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof AxisPair))
			return false;
		AxisPair other = (AxisPair)obj;
		return this.xAxis == other.xAxis && this.yAxis == other.yAxis;
	}
}
