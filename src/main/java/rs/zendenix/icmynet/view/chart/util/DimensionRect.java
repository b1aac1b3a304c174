/*
 * A mutable rectangle described by its top-left corner and its size. The setters return the
 * rectangle so calls can be chained, and the right and bottom edges are derived from the stored
 * values instead of being stored.
 */
package rs.zendenix.icmynet.view.chart.util;

/**
 * A basic helper class to store the dimensions of certain screen area
 */
public class DimensionRect
{
	private double left;
	private double top;
	private double width;
	private double height;

	/**
	 * Puts the rectangle at the origin, left 0 and top 0.
	 */
	public DimensionRect(double width, double height)
	{
		this(0, 0, width, height);
	}

	public DimensionRect(double left, double top, double width, double height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public double getLeft()
	{
		return left;
	}

	public DimensionRect setLeft(double left)
	{
		this.left = left;
		return this;
	}

	public double getTop()
	{
		return top;
	}

	public DimensionRect setTop(double top)
	{
		this.top = top;
		return this;
	}

	public double getWidth()
	{
		return width;
	}

	public DimensionRect setWidth(double width)
	{
		this.width = width;
		return this;
	}

	public double getHeight()
	{
		return height;
	}

	public DimensionRect setHeight(double height)
	{
		this.height = height;
		return this;
	}

	@Override
	public String toString()
	{
		return "DimensionRect{left=" + left + ", top=" + top + ", width=" + width + ", height=" + height + '}';
	}

	/**
	 * Computed on each call, so later setter calls are taken into account; e.g. left 10 and width
	 * 100 give 110.
	 */
	public double getRight()
	{
		return left + width;
	}

	public double getBottom()
	{
		return top + height;
	}
}
