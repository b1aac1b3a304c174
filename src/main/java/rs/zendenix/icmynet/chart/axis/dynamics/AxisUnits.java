/*
 * Declares ten unit constants, ordered from PICO through PLAIN to PENTA.
 */
package rs.zendenix.icmynet.chart.axis.dynamics;

public enum AxisUnits {
	PICO, NANO, MICRO, MILI, PLAIN, KILO, MEGA, GIGA, TERA, PENTA;
}
