package rs.zendenix.icmynet.chart.axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * Base class for chart axes.
 */
public abstract class AbstractAxis extends MovableGroup implements AxisOperations {
	/**
	 * Side of the axis where tick labels are drawn.
	 */
	public enum LabelPosition {LEFT, RIGHT};
	public enum AxisOrientation {HORIZONTAL_LEFT, HORIZONTAL_RIGHT, VERTICAL_UP, VERTICAL_DOWN};
	/**
	 * Placement choices combining the side of the chart with the axis direction.
	 */
	public enum AxisPositionPolicy {BOTTOM_HORIZONTAL_RIGHT, BOTTOM_HORIZONTAL_LEFT, TOP_HORIZONTAL_RIGHT, TOP_HORIZONTAL_LEFT,
		CENTER_HORIZONTAL_RIGHT, CENTER_HORIZONTAL_LEFT,
		LEFT_VERTICAL_UP, LEFT_VERTICAL_DOWN, RIGHT_VERTICAL_UP, RIGHT_VERTICAL_DOWN,
		CENTER_VERTICAL_UP, CENTER_VERTICAL_DOWN};
	/**
	 * 	<code>STATIC</code> axes must have their span defined in advance
	 * <code>DYNAMIC</code> axes are set after the rendering is in place (so that they fill the whole dataset)
	 */
	public enum AxisType {STATIC, DYNAMIC};
	
	
	protected String name;
	protected AxisOrientation orientation = AxisOrientation.VERTICAL_UP;
	protected AxisPositionPolicy autoPositionPolicy;
	protected LabelPosition labelPosition = LabelPosition.LEFT;
	// Number of marks displayed on axis
	protected int tickCount;
	//Should ticks text be shown on axis
	protected boolean showText = true;
	
	// Length of axis line between first and last tick in PIXELS
	protected int sizeInPixels;
	// Center coordinate for axis
	protected IntPoint center = new IntPoint(0, 0);
	// Plot line color for the marks (default: black)	
	protected String plotColor = "#000";
	// Shows whether or not axis line is visible (affects rendering)
	protected boolean axisLineVisible = true;
	// Shows whether axis is currenly clipped to part of dataset
	protected boolean clipped = false;
	// Datasets depending on this axis
	protected List<Dataset> dependentDatasets;
	// Style for gridlines
	protected String gridlinesStyle = "stroke-dasharray: 5, 10";
	
	/**
	 * Earlier clip values, kept so clipToPrevious can step back through clips.
	 */
	protected Stack<Double> clipHistory = new Stack<Double>();
	
	/**
	 * Creates a new axis object.
	 * @param center the coordinates of center
	 * @param name the name of the axis
	 * @param tickCount number of marks displayed on axis
	 * @param sizeInPixels axis span area in pixels from start to end
	 * @param orientation axis position relative to its center
	 */
	public AbstractAxis(IntPoint center, String name, int tickCount, int sizeInPixels, final AxisOrientation orientation) {
		// The group position is set from the centre here and again through setX/setY below.
		super(center.getX(), center.getY());
		this.name = name;
		this.tickCount = tickCount;
		this.sizeInPixels = sizeInPixels;
		this.orientation = orientation;
		// The caller's IntPoint is kept, not copied, so later setX/setY calls change the caller's
		// point; axes sharing one point move together.
		this.center = center;
		this.dependentDatasets = new ArrayList<Dataset>();
		this.setX(center.getX());
		this.setY(center.getY());
	}
	
	@Override
	public int getX() {
		// Position comes from centre rather than the group, so the two must be kept in step.
		return center.getX();
	}

	@Override
	public void setX(int x) {
		// Moves both the group and the centre.
		super.setX(x);
		center.setX(x);
	}
	
	@Override
	public int getY() {
		return center.getY();
	}
	
	@Override
	public void setY(int y) {
		// Only the centre changes here, not the group's own y position.
		center.setY(y);
	}
	
	public IntPoint getCenter() {
		return center;
	}
	
	public void setCenter(IntPoint center) {
		// Copies the values into the existing centre object, so anyone sharing that object sees
		// the change.
		this.center.set(center);
	}
	
	public void setCenter(int x, int y) {
		this.center.set(x, y);
	}
	
	public AxisPositionPolicy getAutoPositionPolicy() {
		return autoPositionPolicy;
	}
	
	public void setAutoPositionPolicy(AxisPositionPolicy pol) {
		this.autoPositionPolicy = pol;
	}
	
	/**
	 * @return the orientation
	 */
	public AxisOrientation getOrientation() {
		return orientation;
	}
	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(AxisOrientation orientation) {
		this.orientation = orientation;
	}
	/**
	 * @return the sizeInPixels
	 */
	public int getSizeInPixels() {
		return sizeInPixels;
	}
	
	/**
	 * @return the tickCount
	 */
	public int getTickCount() {
		return tickCount;
	}

	/**
	 * @param tickCount the tickCount to set
	 */
	public void setTickCount(int tickCount) {
		this.tickCount = tickCount;
	}
	
	/**
	 * 
	 * @return Color set for axis lines and text 
	 */
	public String getPlotColor() {
		return this.plotColor;
	}
	
	public void setPlotColor(String color) {
		this.plotColor = color;
	}
	
	/**
	 * @return the gridlines_style
	 */
	public String getGridLinesStyle() {
		return gridlinesStyle;
	}

	/**
	 * @param gridlines_style the gridlines_style to set
	 */
	public void setGridlinesStyle(String gridlines_style) {
		this.gridlinesStyle = gridlines_style;
	}

	/**
	 * 
	 * @return Shows if axis line is visible
	 */
	public boolean isAxisLineVisible() {
		return axisLineVisible;
	}

	public void setAxisLineVisible(boolean visible) {
		this.axisLineVisible = visible;
	}
	 
	/**
	 * @return the label_position
	 */
	public LabelPosition getLabelPosition() {
		return labelPosition;
	}

	/**
	 * @param labelPosition the label_position to set
	 */
	public void setLabelPosition(LabelPosition labelPosition) {
		this.labelPosition = labelPosition;
	}
	
	/**
	 * @return Shows if axis is clipped to part of whole dataset range
	 */
	public boolean isClipped() {
		return clipped;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * The live list is returned; changes by callers change the axis' dependents.
	 */
	public List<Dataset> getDependentDatasets() {
		return dependentDatasets;
	}
	
	/**
	 * @return Whether or not axis texts will be visible
	 */
	public boolean getShowText() {
		return showText;
	}
	
	/**
	 * @param showText Whether or not axis texts will be visible
	 */
	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	// Abstract methods
	/**
	 * Displays axis with all the properties set.
	 */
	public abstract void render();
	
	/**
	 * Clips chartable area (in units) to previously set value.
	 */
	public abstract void clipToPrevious();
	
	/**
	 * Resets any previous clipping
	 */
	public abstract void resetClip();
	
	/**
	 * Draws gridlines for ticks, useful when axis is on center, and ticks need to be drawn on other axes as well
	 * @param axis Axis on which gridlines should be drawn
	 * @return line parallel to axis
	 */
	public abstract AdvancedPath drawGridLinesParallelTo(AbstractAxis axis);
	
	/**
	 * 
	 * @return Returns {@link AxisType} type for axis
	 */
	public abstract AxisType getAxisType();
}
