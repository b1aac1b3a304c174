/*
 * Datapoint that spans an x interval from x to x + delta with one y value.
 * Dataset.prepareAxesRange reads the end through getX2 to widen the x range.
 */
package rs.zendenix.icmynet.chart.data;

import java.util.Date;

public class DeltaXDatapoint extends Datapoint {
    protected double delta;

    /**
     * Package-private no-argument constructor that leaves delta at 0.
     */
    DeltaXDatapoint() {}

    public DeltaXDatapoint(double x, double y, double delta) {
        super(x, y);
        this.delta = delta;
    }  // end constructor

    public DeltaXDatapoint(Number x, Number y, Number delta) {
        super(x, y);
        // Read through doubleValue, so a null delta throws NullPointerException.
        this.delta = delta.doubleValue();
    }  // end constructor

    public DeltaXDatapoint(Date x, Number y, Number delta) {
        super(x, y);
        this.delta = delta.doubleValue();
    }  // end constructor

    /**
     * End of the interval: x 10 and delta 5 give 15; a negative delta puts the end left of x.
     */
    public double getX2() {
        return x + delta;
    }  // end get X2

    public double getDelta() {
        return delta;
    }  // end getDelta

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the start, then the delta (not the end point), then y.
        sb.append("[").append(x).append("->").append(delta).append(",").append(y).append("]");

        return sb.toString();
    }  // end toString
}  // end DeltaXDatapoint
