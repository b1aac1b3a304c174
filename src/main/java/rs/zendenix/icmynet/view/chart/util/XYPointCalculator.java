/*
 * Maps chart values to pixel positions within a drawing rectangle. The constructor reads the X and
 * Y axis ranges from the registry and the rectangle's bounds, and later calls map values linearly
 * from these stored numbers. X values are clamped to the axis range and the result is kept one
 * pixel inside the right edge. Y grows upward, so larger values get smaller pixel offsets.
 */
package rs.zendenix.icmynet.view.chart.util;

import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

/**
 * Converts logical series values to pixel coordinates.
 */
public class XYPointCalculator
{
	/**
	 * Keeps X results one pixel left of the right edge, so a point at the maximum stays inside the
	 * border.
	 */
	private static final double BORDER_WIDTH_PX = 1;

	private final double minXValue;
	private final double maxXValue;
	private final double xSize;
	private final double minYValue;
	private final double ySize;
	private final double left;
	private final double top;
	private final double width;
	private final double height;
	private final double rightmostX;
	private final boolean yRangeIncludesZero;

	public XYPointCalculator(ChartAxis xAxis, ChartAxis yAxis, DimensionRect drawRect, XYChart.AxisRegistry axisRegistry)
	{
		DoubleRange range = axisRegistry.get(xAxis).getRange();
		DoubleRange valueRange = axisRegistry.get(yAxis).getRange();
		minXValue = range.getLowerBound();
		maxXValue = range.getUpperBound();
		xSize = maxXValue - minXValue;
		minYValue = valueRange.getLowerBound();
		ySize = valueRange.getUpperBound() - minYValue;

		left = drawRect.getLeft();
		top = drawRect.getTop();
		width = drawRect.getWidth();
		height = drawRect.getHeight();
		rightmostX = left + width;

		// Decides whether the neutral baseline is drawn at zero or at the lower bound.
		yRangeIncludesZero = valueRange.contains(0.0);
	}

	public double calculateX(double value)
	{
		double calculatedX = fromXValueToXPixel(value);

		// With left 0 and width 100, the range maximum maps to 100 and is returned as 99.
		if (calculatedX > getRightMostDrawablePixel())
			return getRightMostDrawablePixel();
		return calculatedX;
	}

	public double calculateY(double value)
	{
		// Not clamped: with range 0..50, top 10 and height 200, value 25 gives 10 + 200 - 100 =
		// 110, and values outside the range land outside the rectangle.
		return top + height - ((value - minYValue) / ySize) * height;
	}

	/**
	 * Y pixel of zero, or of the lower bound if zero is outside the value range.
	 */
	public double calculateNeutralY()
	{
		return calculateY(yRangeIncludesZero ? 0.0 : minYValue);
	}

	/**
	 * Zero if the value range crosses zero, otherwise its lower bound.
	 */
	public double getMinimalY()
	{
		// Range -5..10 gives 0; 2..10 gives 2; 0..10 gives 0 through either branch.
		return Math.signum(minYValue) != Math.signum(minYValue + ySize) ? 0.0 : minYValue;
	}

	public boolean isLeftBoundary(double pointX)
	{
		// The cast drops the fraction, so with left 10 a point at 10.7 still counts as the
		// boundary.
		return (int) pointX <= left;
	}

	public boolean isRightBoundary(double value)
	{
		double calculatedX = fromXValueToXPixel(value);
		// Because the value is clamped first, any value at or above the axis maximum reaches
		// rightmostX and counts as the boundary.
		return calculatedX >= rightmostX;
	}

	public double getMinXValue()
	{
		return minXValue;
	}

	public double getMaxXValue()
	{
		return maxXValue;
	}

	public double getRightMostDrawablePixel()
	{
		return rightmostX - BORDER_WIDTH_PX;
	}

	private double fromXValueToXPixel(double value)
	{
		// Keeps values outside the axis range at the nearest edge instead of placing them beyond
		// the rectangle.
		if (value < minXValue)
			value = minXValue;
		else if (value > minXValue + xSize)
			value = minXValue + xSize;

		return left + ((value - minXValue) / xSize) * width;
	}
}
