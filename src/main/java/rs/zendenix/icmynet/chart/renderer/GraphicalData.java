/*
 * Mutable style settings for one indexed item: fill and stroke colour, opacity and width, font,
 * and data-point marker shape, colours and visibility. Every field starts at its public DEFAULT_
 * constant. Setters store values as given and return this, so calls can be chained. clone gives an
 * independent copy, which AbstractRenderer uses to create per-index defaults.
 */
package rs.zendenix.icmynet.chart.renderer;

public class GraphicalData
{
	/**
	 * Colours are plain strings passed unchanged to the graphics shapes' colour setters, so either
	 * names or hex codes such as "#FFF" work.
	 */
	public static final String DEFAULT_FILL_COLOR = "black";
	public static final String DEFAULT_STROKE_COLOR = "black";
	public static final int DEFAULT_STROKE_WIDTH = 1;
	public static final String DEFAULT_FONT_FAMILY = "Tahoma";
	public static final int DEFAULT_FONT_SIZE = 10;
	/**
	 * With NONE as the default, no marker is drawn until a shape type is set.
	 */
	public static final DatapointShapeType DEFAULT_DATAPOINT_SHAPE = DatapointShapeType.NONE;
	public static final String DEFAULT_DATAPOINT_SHAPE_FILL_COLOR = "#FFF";
	public static final String DEFAULT_DATAPOINT_SHAPE_STROKE_COLOR = "#000";
	/**
	 * Both hover colours are non-null by default, so markers change colour on hover unless a hover
	 * colour is set to null.
	 */
	public static final String DEFAULT_DATAPOINT_SHAPE_HOVER_FILL_COLOR = "#000";
	public static final String DEFAULT_DATAPOINT_SHAPE_HOVER_STROKE_COLOR = "#FF0000";
	public static final DatapointShapeVisibility DEFAULT_DATAPOINT_SHAPE_VISIBILITY = DatapointShapeVisibility.HOVER_ONLY;
	/**
	 * Opacities go straight to the shape's fill and stroke opacity, where 1 means fully opaque.
	 */
	public static final double DEFAULT_FILL_OPACITY = 1d;
	public static final double DEFAULT_STROKE_OPACITY = 1d;

	private String fillColor = DEFAULT_FILL_COLOR;
	private double fillOpacity = DEFAULT_FILL_OPACITY;
	private double strokeOpacity = DEFAULT_STROKE_OPACITY;
	private String strokeColor = DEFAULT_STROKE_COLOR;
	private int strokeWidth = DEFAULT_STROKE_WIDTH;
	private String fontFamily = DEFAULT_FONT_FAMILY;
	private int fontSize = DEFAULT_FONT_SIZE;
	private DatapointShapeType dataPointShape = DEFAULT_DATAPOINT_SHAPE;
	private String dataPointShapeFillColor = DEFAULT_DATAPOINT_SHAPE_FILL_COLOR;
	private String dataPointShapeHoverFillColor = DEFAULT_DATAPOINT_SHAPE_HOVER_FILL_COLOR;
	private String dataPointShapeStrokeColor = DEFAULT_DATAPOINT_SHAPE_STROKE_COLOR;
	private String dataPointShapeHoverStrokeColor = DEFAULT_DATAPOINT_SHAPE_HOVER_STROKE_COLOR;
	private DatapointShapeVisibility dataPointShapeVisibility = DEFAULT_DATAPOINT_SHAPE_VISIBILITY;

	/**
	 * Copy with the same values; enum and string fields are shared, which is harmless as both are
	 * immutable.
	 */
	public GraphicalData clone()
	{
		// A fresh instance is made and every field is overwritten, so the copy matches the source
		// field for field, not the defaults.
		GraphicalData gd = new GraphicalData();
		gd.fillColor = fillColor;
		gd.fillOpacity = fillOpacity;
		gd.strokeOpacity = strokeOpacity;
		gd.strokeColor = strokeColor;
		gd.strokeWidth = strokeWidth;
		gd.fontFamily = fontFamily;
		gd.fontSize = fontSize;
		gd.dataPointShape = dataPointShape;
		gd.dataPointShapeFillColor = dataPointShapeFillColor;
		gd.dataPointShapeHoverFillColor = dataPointShapeHoverFillColor;
		gd.dataPointShapeStrokeColor = dataPointShapeStrokeColor;
		gd.dataPointShapeHoverStrokeColor = dataPointShapeHoverStrokeColor;
		gd.dataPointShapeVisibility = dataPointShapeVisibility;
		return gd;
	}

	public String getFillColor()
	{
		return fillColor;
	}

	public double getFillOpacity()
	{
		return fillOpacity;
	}

	public double getStrokeOpacity()
	{
		return strokeOpacity;
	}

	public String getStrokeColor()
	{
		return strokeColor;
	}

	public int getStrokeWidth()
	{
		return strokeWidth;
	}

	public String getFontFamily()
	{
		return fontFamily;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public DatapointShapeType getDataPointShape()
	{
		return dataPointShape;
	}

	public String getDataPointShapeFillColor()
	{
		return dataPointShapeFillColor;
	}

	public String getDataPointShapeHoverFillColor()
	{
		return dataPointShapeHoverFillColor;
	}

	public String getDataPointShapeStrokeColor()
	{
		return dataPointShapeStrokeColor;
	}

	public String getDataPointShapeHoverStrokeColor()
	{
		return dataPointShapeHoverStrokeColor;
	}

	public DatapointShapeVisibility getDataPointShapeVisibility()
	{
		return dataPointShapeVisibility;
	}

	/**
	 * Returning this allows chains such as
	 * getGraphicalData(0).setFillColor("red").setStrokeWidth(2), which changes the object stored
	 * for index 0.
	 */
	public GraphicalData setFillColor(String fillColor)
	{
		this.fillColor = fillColor;
		return this;
	}

	public GraphicalData setFillOpacity(double fillOpacity)
	{
		this.fillOpacity = fillOpacity;
		return this;
	}

	public GraphicalData setStrokeOpacity(double strokeOpacity)
	{
		this.strokeOpacity = strokeOpacity;
		return this;
	}

	public GraphicalData setStrokeColor(String strokeColor)
	{
		this.strokeColor = strokeColor;
		return this;
	}

	public GraphicalData setStrokeWidth(int strokeWidth)
	{
		this.strokeWidth = strokeWidth;
		return this;
	}

	public GraphicalData setFontFamily(String fontFamily)
	{
		this.fontFamily = fontFamily;
		return this;
	}

	public GraphicalData setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
		return this;
	}

	/**
	 * Setting NONE here makes AbstractRenderer.prepareDataPointShape and DatapointShape.getShape
	 * return null.
	 */
	public GraphicalData setDataPointShape(DatapointShapeType dataPointShape)
	{
		this.dataPointShape = dataPointShape;
		return this;
	}

	public GraphicalData setDataPointShapeFillColor(String dataPointShapeFillColor)
	{
		this.dataPointShapeFillColor = dataPointShapeFillColor;
		return this;
	}

	/**
	 * With null, AbstractRenderer.prepareDataPointShape's mouse-over handler skips the fill
	 * change.
	 */
	public GraphicalData setDataPointShapeHoverFillColor(String dataPointShapeHoverFillColor)
	{
		this.dataPointShapeHoverFillColor = dataPointShapeHoverFillColor;
		return this;
	}

	public GraphicalData setDataPointShapeStrokeColor(String dataPointShapeStrokeColor)
	{
		this.dataPointShapeStrokeColor = dataPointShapeStrokeColor;
		return this;
	}

	/**
	 * With null, AbstractRenderer.prepareDataPointShape's mouse-over handler keeps the base stroke
	 * colour; mouse-out still restores the base colours.
	 */
	public GraphicalData setDataPointShapeHoverStrokeColor(String dataPointShapeHoverStrokeColor)
	{
		this.dataPointShapeHoverStrokeColor = dataPointShapeHoverStrokeColor;
		return this;
	}

	public GraphicalData setDataPointShapeVisibility(DatapointShapeVisibility dataPointShapeVisibility)
	{
		this.dataPointShapeVisibility = dataPointShapeVisibility;
		return this;
	}
}
