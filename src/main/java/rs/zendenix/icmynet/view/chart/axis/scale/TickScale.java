/*
 * Axis scale contract: call calculate first, then read its snapped bounds, spacing and tick count.
 */
package rs.zendenix.icmynet.view.chart.axis.scale;

import java.io.Serializable;

public interface TickScale extends Serializable {
	double getScaledMin();

	double getScaledMax();

	double getTickSpacing();

	int getNumberOfTicks();

	void calculate(double min, double max, int ticks);
}
