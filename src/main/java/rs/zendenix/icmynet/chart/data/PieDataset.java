/*
 * Holds the datapoints of one pie chart and the vector objects that draw it. A container group
 * stacks a background rectangle, the group the renderer draws into, and a border rectangle.
 * render() sizes both rectangles to the pie's bounding square and then hands the dataset to its
 * PieRenderer. Optional text labels are kept per position, and each instance gets a numeric id
 * from a counter shared by all instances.
 */
package rs.zendenix.icmynet.chart.data;

import com.google.gwt.event.shared.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.gwtgraphics.client.shape.Rectangle;

import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.renderer.PieRenderer;
import rs.zendenix.icmynet.chart.util.IntPoint;

public class PieDataset {
	public enum PieChartLabelPosition {
		TOP,
		RIGHT,
		BOTTOM,
		LEFT
	}
	
	private static int autoID = 0;
	/**
	 * Ids start at 1 and increase by one for each PieDataset created, because the counter is
	 * static.
	 */
	private int datasetID = ++autoID;
	
	private EventBus eventBus;
	
	private MovableGroup datasetVectorGroup; // group placed between the background and border rectangles
	private MovableGroup datasetVectorGroupContainer = new MovableGroup(); // container with background and border rectangles (group with vector objects)
	
	private PieRenderer renderer; // renderer for this dataset
	
	private List<PieDatapoint> datapoints; // list of all datapoints used in this dataset
	private MovableGroup dataVectorGroup; // a group containing all datapoints: the dataset group itself
	
	private Rectangle rectBackground; // background rectangle, white by default
	private Rectangle rectBorder; // border rectangle, black by default
	
	private Map<PieChartLabelPosition, String> labels; // labels by position (null if no label was set)
	
	public PieDataset(PieRenderer renderer) {
		this.datasetVectorGroup = new MovableGroup();
		// Both fields point to the same group, so getDataVectorGroup() returns the inner drawing
		// group while getVectorGroup() returns the outer container.
		this.dataVectorGroup = datasetVectorGroup;
		this.datapoints = new ArrayList<PieDatapoint>();
		
		this.renderer = renderer;
		
		this.rectBackground = new Rectangle(0, 0, 0, 0);
		this.rectBorder = new Rectangle(0, 0, 0, 0);
		
		// The background has a fill but no outline, and the border has an outline but no fill, so
		// the border drawn over the slices never covers them.
		rectBackground.setStrokeColor(null);
		rectBackground.setFillColor("white");
		
		rectBorder.setFillColor(null);
		rectBorder.setStrokeColor("black");
		// Asks SVG renderers to draw the outline with sharp, pixel-aligned edges rather than
		// anti-aliased ones.
		rectBorder.getElement().setAttribute("shape-rendering", "crispEdges");
		
		// The order of adding sets the stacking: the background is painted first, the datapoints
		// above it, and the border on top.
		datasetVectorGroupContainer.add(rectBackground);
		datasetVectorGroupContainer.add(datasetVectorGroup);
		datasetVectorGroupContainer.add(rectBorder);
	}
	
	public int getId() {
		return datasetID;
	}
	
	public EventBus getEventBus() {
		return eventBus;
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
	
	public String getBackgroundColor() {
		return rectBackground.getFillColor();
	}
	
	public void setBackgroundColor(String backgroundColor) {
		rectBackground.setFillColor(backgroundColor);
	}
	
	public MovableGroup getVectorGroup() {
		return datasetVectorGroupContainer;
	}
	
	public MovableGroup getDataVectorGroup() {
		return dataVectorGroup;
	}
	
	public PieRenderer getRenderer() {
		return renderer;
	}
	
	public void setRenderer(PieRenderer renderer) {
		this.renderer = renderer;
	}
	
	/**
	 * Returns this so calls can be chained. The map is created on first use, sized for the four
	 * positions, and a second call with the same position replaces the earlier text.
	 */
	public PieDataset setLabel(PieChartLabelPosition position, String label) {
		if (labels == null) {
			labels = new HashMap<PieChartLabelPosition, String>(4);
		}
		labels.put(position, label);
		return this;
	}
	
	public String getLabel(PieChartLabelPosition position) {
		if (labels == null) {
			return null;
		} else {
			return labels.get(position);
		}
	}
	
	/**
	 * Storing a null label still adds an entry, so this returns true once any position has been
	 * set, even to null.
	 */
	public boolean hasLabels() {
		return labels != null && !labels.isEmpty();
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this dataset.
	 */
	public List<PieDatapoint> getDatapoints() {
		return datapoints;
	}

	public void addDatapoint(PieDatapoint datapoint) {
		if (datapoints == null) { // just another safety net
			datapoints = new ArrayList<PieDatapoint>();
		}
		datapoints.add(datapoint);
	}
	
	/**
	 * Only the drawn objects and the datapoints are removed; labels, colours, renderer and event
	 * bus are kept.
	 */
	public void clear() {
		datasetVectorGroup.clear();
		dataVectorGroup.clear();
		datapoints.clear();
	}
	
	public void render() {
		// A renderer must be set before rendering, either in the constructor or through
		// setRenderer().
		if (renderer == null) {
			throw new IllegalStateException("No renderer defined for dataset");
		}
		
		// The rectangles are resized only while the group is attached; otherwise they keep their
		// last size, which is 0 by 0 before the first attached render.
		if (datasetVectorGroup.isAttached()) {
			// The pie's bounds: the renderer's centre, the radius away on each side.
			IntPoint listenerTopLeft = renderer.getCenter().copy().add(-renderer.getRadii(), -renderer.getRadii());
			IntPoint listenerBottomRight = renderer.getCenter().copy().add(renderer.getRadii(), renderer.getRadii());
			
			// For a centre of (100, 80) and radius 50 the corners are (50, 30) and (150, 130),
			// giving a 100 by 100 square for both rectangles.
			IntPoint diff = listenerBottomRight.subtractAndCopy(listenerTopLeft);
			
			rectBackground.setX(listenerTopLeft.getX());
			rectBackground.setY(listenerTopLeft.getY());
			rectBackground.setWidth(diff.getX());
			rectBackground.setHeight(diff.getY());
			
			rectBorder.setX(listenerTopLeft.getX());
			rectBorder.setY(listenerTopLeft.getY());
			rectBorder.setWidth(diff.getX());
			rectBorder.setHeight(diff.getY());
		}
		
		// The renderer runs even when the group is detached, after any resizing of the rectangles.
		renderer.render(this);
	}
	
}
