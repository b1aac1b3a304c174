/*
 * Names the drawing layers, stacked bottom to top in declaration order.
 */
package rs.zendenix.icmynet.chart.graphics;

public enum DrawingAreaLayer {
	BACKGROUND, // chart background
	LISTENERS,
	DATASETS,
	AXES,
	GRID_LINES,
	TOPMOST
}
