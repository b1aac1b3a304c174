package rs.zendenix.icmynet.chart;

/**
 * Defines what selection type is allowed on chart axes
 */
public enum SelectionType {
	/**
	 * Default used by the demo chart.
	 */
	X_ONLY,	//Only x axis selection allowed
	BOTH_AXES,	//Both axes allowed
	NONE;	//No selection allowed
}
