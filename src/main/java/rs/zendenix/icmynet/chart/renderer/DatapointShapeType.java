/*
 * Data-point marker kinds; NONE makes both shape builders return null.
 */
package rs.zendenix.icmynet.chart.renderer;

public enum DatapointShapeType
{
	NONE,
	RECTANGLE,
	CIRCLE,
	DIAMOND
}
