/*
 * Marker visibility modes; GraphicalData defaults to HOVER_ONLY.
 */
package rs.zendenix.icmynet.chart.renderer;

public enum DatapointShapeVisibility
{
	ALWAYS_VISIBLE,
	HOVER_ONLY,
	NONE
}
