package rs.zendenix.icmynet.chart;

/**
 * What kind of mouse click this is
 */
public enum ClickType {
	/**
	 * Default when no click is recorded.
	 */
	NONE, //Click not registered
	POINT_ONLY,	//Not on specific data point, but area nearby
	WITH_DATAPOINT	//Data point and position of click
}
