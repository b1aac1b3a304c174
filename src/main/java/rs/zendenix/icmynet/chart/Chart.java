/*
 * A GWT chart widget that layers axes, grid lines, datasets and an overlay on a SlicedDrawingArea,
 * and handles zooming and clicks. render() rebuilds everything in a fixed order and records the
 * pixel rectangle spanned by the datasets' axes. The inner mouse handler uses that rectangle to
 * draw a drag selection, which clipToRect turns into per-axis clips. A single event bus is shared
 * with every added dataset: internal clicks come in on it and go out as DataClickEvents, and
 * ClipEvents are fired on it too. Call render() at least once before dragging, because the
 * selection is clamped to the rectangle render() computes.
 */
package rs.zendenix.icmynet.chart;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.AxisPair;
import rs.zendenix.icmynet.chart.axis.dynamics.DynamicAxis;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.event.ClipEvent;
import rs.zendenix.icmynet.chart.event.DataClickEvent;
import rs.zendenix.icmynet.chart.event.InternalClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.DrawingAreaLayer;
import rs.zendenix.icmynet.chart.graphics.SlicedDrawingArea;
import rs.zendenix.icmynet.chart.graphics.WrappedText;
import rs.zendenix.icmynet.chart.util.DoublePoint;
import rs.zendenix.icmynet.chart.util.IntPoint;

public class Chart extends Composite {
	/**
	 * Rectangle with zero fill and stroke opacity on the LISTENERS layer; render() resizes it to
	 * cover the data area, and X_ONLY selections borrow its Y and height.
	 */
	protected Rectangle listenerArea;
	protected Rectangle clipArea;
	/**
	 * Translucent rectangle on the TOPMOST layer that shows the drag selection; on mouse-up its
	 * corners become the clip corners.
	 */
	protected Rectangle selectorArea;
	private EventBus eventBus;

	private SlicedDrawingArea drawingArea;
	private List<Dataset> datasets;
	private List<AbstractAxis> axes;
	private List<AxisPair> axesPairs;
	private Group resetZoom;
	private SelectionType selectionType = SelectionType.NONE;
	/**
	 * Bounds of the data area in drawing-area pixels, recomputed by every render() and read by the
	 * mouse handler to clamp the selection.
	 */
	private IntPoint listenerTopLeft = new IntPoint();
	private IntPoint listenerBottomRight = new IntPoint();

	private MouseZoomEventsHandler selectionHandler;
	/**
	 * When true, each clip or zoom-out re-renders the chart at once; otherwise the caller must
	 * call render().
	 */
	private boolean automaticRenderAfterClipping = true;
	/**
	 * When true, the clip methods leave the axes and the zoom-out button untouched and only fire
	 * their ClipEvent, and resetClip does nothing.
	 */
	private boolean fullyManualClippingMode = false;

	/**
	 *
	 * @param width
	 *            chart width
	 * @param height
	 *            chart height
	 */
	public Chart(int width, int height) {
		drawingArea = new SlicedDrawingArea(width, height);
		datasets = new ArrayList<Dataset>();
		axes = new ArrayList<AbstractAxis>();
		axesPairs = new ArrayList<AxisPair>();
		eventBus = new SimpleEventBus();
		initWidget(drawingArea);
		drawingArea.getLayer(DrawingAreaLayer.AXES).getElement()
				.setAttribute("ose", "ose");

		listenerArea = new Rectangle(0, 0, 5, 5);
		listenerArea.setFillOpacity(0.0);
		listenerArea.setStrokeOpacity(0.0);
		listenerArea.setFillColor("black");
		drawingArea.addToLayer(DrawingAreaLayer.LISTENERS, listenerArea);

		selectorArea = new Rectangle(0, 0, 5, 5);
		selectorArea.setFillOpacity(0.2);
		selectorArea.setStrokeColor(null);
		selectorArea.setFillColor("black");
		selectorArea.setVisible(false);
		drawingArea.addToLayer(DrawingAreaLayer.TOPMOST, selectorArea);

		selectionHandler = new MouseZoomEventsHandler();
		drawingArea.addMouseDownHandler(selectionHandler);
		drawingArea.addMouseMoveHandler(selectionHandler);
		drawingArea.addMouseUpHandler(selectionHandler);

		drawingArea.getElement().getStyle().setPosition(Style.Position.RELATIVE);

		resetZoom = new Group();
		WrappedText resetZoomText = new WrappedText(0, 0, "Zoom out");
		resetZoomText.setFontSize(10);
		// Worked example: with width 400 and a 50px text, the text starts at 400 - 50 - 12 = 338.
		// The box starts 10px before it at 328 and is 70 wide, so its right edge sits 2px inside
		// the chart.
		resetZoomText.setX(width - resetZoomText.getTextWidth() - 28 + 16);
		resetZoomText.setY(5);
		Rectangle resetZoomRect = new Rectangle(0, 0,
				resetZoomText.getTextWidth() + 20,
				resetZoomText.getTextHeight() + 10);
		resetZoomRect.setStrokeColor("black");
		resetZoomRect.setFillColor("#CCC");
		resetZoomRect.setStrokeOpacity(0.5);
		resetZoomRect.setFillOpacity(0.5);
		resetZoomRect.setX(resetZoomText.getX() - 10);
		resetZoomRect.setY(2);
		resetZoomRect.getElement().setAttribute("shape-rendering", "crispEdges");
		resetZoom.add(resetZoomRect);
		resetZoom.add(resetZoomText);
		resetZoom.getElement().setAttribute("cursor", "pointer");
		drawingArea.addToLayer(DrawingAreaLayer.TOPMOST, resetZoom);
		resetZoom.setVisible(false);
		// Each click on the zoom-out button pops one clip level, not all of them.
		resetZoom.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				clipToPrevious();
			}

		});

		// Dataset clicks arrive in page coordinates, so the drawing area's absolute offsets are
		// subtracted before the dataset's own axes map the point to data values.
		eventBus.addHandler(InternalClickEvent.TYPE, new InternalClickEvent.Handler() {

			public void onClick(InternalClickEvent event) {
				IntPoint clickCoordinate = new IntPoint(
						event.getPoint().getX().intValue() - drawingArea.getAbsoluteLeft(),
						event.getPoint().getY().intValue() - drawingArea.getAbsoluteTop());
				Double xClickValue = event.getDataset().getXAxis()
						.findValueAtCoordinates(clickCoordinate);
				Double yClickValue = event.getDataset().getYAxis()
						.findValueAtCoordinates(clickCoordinate);

				DataClickEvent clickEvent = new DataClickEvent();
				clickEvent.setDatasetID(event.getDataset().getId());
				clickEvent.setDatasetIndex(datasets.indexOf(event.getDataset()));
				clickEvent.setSeriesID(event.getSeries().getId());
				clickEvent.setSeriesIndex(event.getDataset().getSeries()
						.indexOf(event.getSeries()));

				// Picks the datapoint nearest in X only, ignoring Y; on ties the earlier point
				// wins, and an empty series leaves the datapoint unset.
				if (event.getClickType() == ClickType.WITH_DATAPOINT) {
					Datapoint pick = null;
					for (Datapoint dp : event.getSeries().getDatapoints()) {
						if (pick == null) {
							pick = dp;
						} else {
							if (Math.abs(xClickValue - pick.getX()) > Math
									.abs(xClickValue - dp.getX())) {
								pick = dp;
							}
						}
					}
					if (pick != null) {
						clickEvent.setDatapoint(pick);
					}
				}

				DoublePoint clickPoint = new DoublePoint(xClickValue,
						yClickValue);
				clickEvent.setPoint(clickPoint);
				eventBus.fireEvent(clickEvent);
			}
		});
	}

	public int getWidth() {
		return drawingArea.getWidth();
	}

	public void setWidth(int width) {
		drawingArea.setWidth(width);
	}

	public boolean isAutomaticRenderAfterClipping() {
		return automaticRenderAfterClipping;
	}

	public void setAutomaticRenderAfterClipping(
			boolean automaticRenderAfterClipping) {
		this.automaticRenderAfterClipping = automaticRenderAfterClipping;
	}

	public void setFullyManualClippingMode(boolean fullyManualClippingMode) {
		this.fullyManualClippingMode = fullyManualClippingMode;
	}

	public int getHeight() {
		return drawingArea.getHeight();
	}

	public void setHeight(int height) {
		drawingArea.setHeight(height);
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(SelectionType selection_type) {
		selectionType = selection_type;
	}

	public List<Dataset> getDatasets() {
		return datasets;
	}

	/**
	 * The dataset gets the shared bus so that its clicks reach the InternalClickEvent handler. No
	 * duplicate check is made, so adding the same dataset twice renders it twice.
	 */
	public void addDataset(Dataset dataset) {
		if (datasets == null) {
			datasets = new ArrayList<Dataset>();
		}
		dataset.setEventBus(eventBus);
		drawingArea.getLayer(DrawingAreaLayer.DATASETS).add(
				dataset.getVectorGroup());
		datasets.add(dataset);
	}

	/**
	 * Dynamic axes are reset as well, so ranges grown from the removed data do not carry over.
	 */
	public void clearDatasets() {
		datasets.clear();
		drawingArea.getLayer(DrawingAreaLayer.DATASETS).clear();
		for (AbstractAxis axis : axes) {
			if (axis instanceof DynamicAxis) {
				((DynamicAxis) axis).reset();
			}
		}
	}

	public List<AbstractAxis> getAxes() {
		return axes;
	}

	/**
	 * An axis that already has a parent is skipped silently. This lets two pairs share one axis
	 * without it being added or rendered twice.
	 */
	public void addAxis(AbstractAxis axis) {
		if (axes == null) {
			axes = new ArrayList<AbstractAxis>();
		}
		if (axis.getParent() == null) {
			drawingArea.getLayer(DrawingAreaLayer.AXES).add(axis);
			axes.add(axis);
		}
	}

	public void clearAxes() {
		axes.clear();
		drawingArea.getLayer(DrawingAreaLayer.AXES).clear();
	}

	public void addAxisPair(AbstractAxis x_axis, AbstractAxis y_axis) {
		addAxisPair(new AxisPair(x_axis, y_axis));
	}

	/**
	 * A pair equal to one already registered is ignored; otherwise its non-null axes go through
	 * addAxis, which skips those already attached.
	 */
	public void addAxisPair(AxisPair ap) {
		if (axesPairs == null) {
			axesPairs = new ArrayList<AxisPair>();
		}
		for (AxisPair pair : axesPairs) {
			if (pair.equals(ap)) {
				return;
			}
		}
		if (ap.getXAxis() != null) {
			addAxis(ap.getXAxis());
		}
		if (ap.getYAxis() != null) {
			addAxis(ap.getYAxis());
		}
		axesPairs.add(ap);
	}

	public void removeAxisPair(AbstractAxis x_axis, AbstractAxis y_axis) {
		removeAxisPair(new AxisPair(x_axis, y_axis));
	}

	/**
	 * Removes every equal pair, but the axes stay on the chart and keep rendering until clearAxes.
	 */
	public void removeAxisPair(AxisPair pair) {
		if (axesPairs == null)
			return;
		for (Iterator<AxisPair> iter = axesPairs.iterator(); iter.hasNext();) {
			AxisPair curr = iter.next();
			if (curr.equals(pair)) {
				iter.remove();
			}
		}
	}

	/**
	 * Clears the axes as well, since they were added through the pairs.
	 */
	public void clearAxisPairs() {
		axesPairs.clear();
		clearAxes();
	}

	/**
	 * Corners are in drawing-area pixels. With SelectionType NONE it returns before firing any
	 * event, so no ClipEvent is sent; in manual mode the axes are left alone but the event still
	 * fires.
	 */
	public void clipToRect(IntPoint top_left, IntPoint bottom_right) {
		if (!fullyManualClippingMode) {
			if (selectionType == SelectionType.NONE)
				return;

			// X_ONLY clips only horizontal axes; vertical axes keep their current range.
			if (selectionType == SelectionType.X_ONLY) {
				for (AbstractAxis axis : axes) {
					if (axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_LEFT
							|| axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT) {
						Double d1 = axis.findValueAtCoordinates(top_left);
						Double d2 = axis.findValueAtCoordinates(bottom_right);
						if (axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT) {
							axis.clipToValues(d1, d2);
						} else {
							// The two values are passed in swapped order for HORIZONTAL_LEFT axes,
							// and further down for VERTICAL_UP axes, matching the direction in
							// which each axis runs.
							axis.clipToValues(d2, d1);
						}
					}
				}
			} else if (selectionType == SelectionType.BOTH_AXES) {
				for (AbstractAxis axis : axes) {
					if (axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_LEFT
							|| axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT) {
						Double d1 = axis.findValueAtCoordinates(top_left);
						Double d2 = axis.findValueAtCoordinates(bottom_right);
						if (axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT) {
							axis.clipToValues(d1, d2);
						} else {
							axis.clipToValues(d2, d1);
						}
					} else {
						Double d1 = axis.findValueAtCoordinates(top_left);
						Double d2 = axis.findValueAtCoordinates(bottom_right);
						if (axis.getOrientation() == AbstractAxis.AxisOrientation.VERTICAL_UP) {
							axis.clipToValues(d2, d1);
						} else {
							axis.clipToValues(d1, d2);
						}
					}
				}
			}

			resetZoom.setVisible(true);

			if (automaticRenderAfterClipping) {
				render();
			}
		}
		eventBus.fireEventFromSource(new ClipEvent(), this);
	}

	/**
	 * The zoom-out button stays visible while at least one axis remains clipped after stepping
	 * back.
	 */
	public void clipToPrevious() {
		if (!fullyManualClippingMode) {
			boolean clipped = false;
			for (AbstractAxis axis : axes) {
				axis.clipToPrevious();
				clipped |= axis.isClipped();
			}
			resetZoom.setVisible(clipped);
			if (automaticRenderAfterClipping) {
				render();
			}
		}
		eventBus.fireEventFromSource(new ClipEvent(ClipEvent.ClipType.OUT), this);
	}

	public void resetClip() {
		resetClip(automaticRenderAfterClipping);
	}

	/**
	 * Unlike the other clip methods, this fires no ClipEvent.
	 */
	public void resetClip(boolean render) {
		if (!fullyManualClippingMode) {
			for (AbstractAxis axis : axes) {
				axis.resetClip();
			}
			resetZoom.setVisible(false);
			if (render) {
				render();
			}
		}
	}

	/**
	 * The order matters: dynamic axes are reset before datasets widen their ranges, axes render
	 * before grid lines and data use their scales, and the listener bounds are built from the
	 * rendered axes.
	 */
	public void render() {
		// Sentinel extremes make the first dataset's extents replace them. The bottom-right point
		// is a new object, so a reference held before this call keeps the old bounds.
		listenerTopLeft.set(Integer.MAX_VALUE, Integer.MAX_VALUE);
		listenerBottomRight = new IntPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);

		// reset all dynamic axes
		for (AbstractAxis axis : axes) {
			// Clipped dynamic axes are not reset, so a zoom survives re-rendering with the same
			// data.
			if (axis instanceof DynamicAxis && !axis.isClipped()) {
				((DynamicAxis) axis).reset();
			}
		}

		// assign datasets to dynamic axes, find data ranges, ...
		for (Dataset dataset : datasets) {
			dataset.prepareAxesRange();
		}

		// draw axes
		for (AbstractAxis axis : axes) {
			axis.render();
		}

		// draw grid lines
		Group grid_lines_group = drawingArea
				.getLayer(DrawingAreaLayer.GRID_LINES);
		grid_lines_group.clear();
		// Each axis's grid lines are drawn parallel to the other axis of its pair, and the layer
		// is emptied first so lines do not pile up across renders.
		for (AxisPair ap : axesPairs) {
			AdvancedPath grid_lines;
			if (ap.getXAxis() != null
					&& ap.getXAxis().getGridLinesStyle() != null) {
				grid_lines = ap.getXAxis().drawGridLinesParallelTo(
						ap.getYAxis());
				grid_lines_group.add(grid_lines);
			}
			if (ap.getYAxis() != null
					&& ap.getYAxis().getGridLinesStyle() != null) {
				grid_lines = ap.getYAxis().drawGridLinesParallelTo(
						ap.getXAxis());
				grid_lines_group.add(grid_lines);
			}
		}

		// draw actual data
		for (Dataset dataset : datasets) {
			dataset.render();

			AbstractAxis x_axis = dataset.getXAxis();
			AbstractAxis y_axis = dataset.getYAxis();
			IntPoint diff = x_axis.getCenter().copy();
			// For a HORIZONTAL_RIGHT axis the center is taken as the left end, extending right by
			// its size. Example: center x 50, size 300 gives 50..350. Otherwise the center is the
			// right end, giving -250..50.
			if (x_axis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT) {
				if (diff.getX() < listenerTopLeft.getX()) {
					listenerTopLeft.setX(diff.getX());
				}
				if (diff.getX() + x_axis.getSizeInPixels() > listenerBottomRight
						.getX()) {
					listenerBottomRight.setX(diff.getX()
							+ x_axis.getSizeInPixels());
				}
			} else {
				if (diff.getX() > listenerBottomRight.getX()) {
					listenerBottomRight.setX(diff.getX());
				}
				if (diff.getX() - x_axis.getSizeInPixels() < listenerTopLeft
						.getX()) {
					listenerTopLeft.setX(diff.getX() - x_axis.getSizeInPixels());
				}
			}

			diff = y_axis.getCenter().copy();
			// For VERTICAL_UP the center is the bottom end, extending upward. Example: center y
			// 400, size 350 gives 50..400. Otherwise it extends downward from the center.
			if (y_axis.getOrientation() == AbstractAxis.AxisOrientation.VERTICAL_UP) {
				if (diff.getY() > listenerBottomRight.getY()) {
					listenerBottomRight.setY(diff.getY());
				}
				if (diff.getY() - y_axis.getSizeInPixels() < listenerTopLeft
						.getY()) {
					listenerTopLeft.setY(diff.getY() - y_axis.getSizeInPixels());
				}
			} else {
				if (diff.getY() < listenerTopLeft.getY()) {
					listenerTopLeft.setY(diff.getY());
				}
				if (diff.getY() + y_axis.getSizeInPixels() > listenerBottomRight
						.getY()) {
					listenerBottomRight.setY(diff.getY()
							+ y_axis.getSizeInPixels());
				}
			}
		}

		// setup mouse listener area
		if (datasets.size() > 0) {
			IntPoint diff = listenerBottomRight.subtractAndCopy(listenerTopLeft);
			listenerArea.setX(listenerTopLeft.getX());
			listenerArea.setY(listenerTopLeft.getY());
			listenerArea.setWidth(diff.getX());
			listenerArea.setHeight(diff.getY());
		}
	}

	public HandlerRegistration addDataClickHandler(DataClickEvent.Handler handler) {
		return eventBus.addHandler(DataClickEvent.TYPE, handler);
	}

	public HandlerRegistration addClipHandler(ClipEvent.Handler handler) {
		return eventBus.addHandler(ClipEvent.TYPE, handler);
	}

	private ClickHandler chartClickHandler;

	public void setClickHandler(ClickHandler handler) {
		chartClickHandler = handler;
	}

	/**
	 * The registered handler receives a null ClickEvent and must not read it.
	 */
	private void fireChartClickHandler() {
		if (chartClickHandler != null) {
			chartClickHandler.onClick(null);
		}
	}

	/**
	 * Tracks a simple drag cycle. Moves without the button record the start point, moves with the
	 * left button held redraw the selector, and mouse-up either clips or reports a plain click.
	 */
	class MouseZoomEventsHandler implements MouseMoveHandler, MouseUpHandler,
			MouseDownHandler {
		private IntPoint selection_start = new IntPoint();
		private IntPoint selection_end = new IntPoint();
		private IntPoint last_position = new IntPoint();
		private boolean mousePressed = false;
		private boolean mousePressedMoved = false;

		public void onMouseDown(MouseDownEvent event) {
			if (event != null) {
				event.preventDefault();
			}
			// Only the left button starts a selection; other buttons leave mousePressed false, so
			// their drags draw nothing.
			if (event.getNativeButton() == NativeEvent.BUTTON_LEFT) {
				mousePressed = true;
			}
		}

		public void onMouseUp(MouseUpEvent event) {
			if (event != null) {
				event.preventDefault();
			}
			mousePressed = false;
			if (selectionType != SelectionType.NONE) {
				selectorArea.setVisible(false);
				IntPoint ip0 = new IntPoint(selectorArea.getX(),
						selectorArea.getY());
				IntPoint ip1 = new IntPoint(
						selectorArea.getX() + selectorArea.getWidth(),
						selectorArea.getY() + selectorArea.getHeight());
				// A release without a drag, or a selection narrower than 5px (for example 3px
				// wide), counts as a chart click instead of a zoom. That early return leaves
				// mousePressedMoved set until the next unpressed move.
				if (!mousePressedMoved
						|| Math.abs(ip0.getX() - ip1.getX()) < 5) {
					fireChartClickHandler();
					return;
				}
				mousePressedMoved = false;
				clipToRect(ip0, ip1);
			} else {
				fireChartClickHandler();
			}
		}

		public void onMouseMove(MouseMoveEvent event) {
			if (event != null) {
				event.preventDefault();
			}
			if (selectionType == SelectionType.NONE)
				return;

			// Event coordinates are relative to the drawing area, the same space as the listener
			// bounds.
			last_position.set(event.getX(), event.getY());
			if (mousePressed) {
				selection_end.set(last_position);

				mousePressedMoved = true;
				boolean inverse_x, inverse_y;
				inverse_x = false;
				inverse_y = false;
				// Dragging left or up puts the rectangle's origin at the current point instead of
				// the start, since the width and height are taken as absolute values.
				if (selection_end.getX() < selection_start.getX())
					inverse_x = true;
				if (selection_end.getY() < selection_start.getY())
					inverse_y = true;

				// The end point is clamped to the data area. Example: start 200, end 20, left
				// bound 50 gives end 50, x 50 and width 150; the inverse flag is cleared because x
				// is already set to the bound.
				if (selection_end.getX() < listenerTopLeft.getX()) {
					selectorArea.setX(listenerTopLeft.getX());
					selection_end.setX(listenerTopLeft.getX());
					inverse_x = false;
				} else if (selection_end.getX() > listenerBottomRight.getX()) {
					selection_end.setX(listenerBottomRight.getX());
				} else {
					selectorArea.setX(selection_start.getX());
				}

				if (selection_end.getY() < listenerTopLeft.getY()) {
					selectorArea.setY(listenerTopLeft.getY());
					selection_end.setY(listenerTopLeft.getY());
					inverse_y = false;
				} else if (selection_end.getY() > listenerBottomRight.getY()) {
					selection_end.setY(listenerBottomRight.getY());
				} else {
					selectorArea.setY(selection_start.getY());
				}

				if (inverse_x)
					selectorArea.setX(selection_end.getX());
				if (inverse_y)
					selectorArea.setY(selection_end.getY());

				// X_ONLY selections always span the full data-area height, whatever the vertical
				// drag.
				if (selectionType == SelectionType.X_ONLY) {
					selectorArea.setHeight(listenerArea.getHeight());
					selectorArea.setY(listenerArea.getY());
				} else {
					selectorArea.setHeight(Math.abs(selection_start.getY()
							- selection_end.getY()));
				}
				selectorArea.setWidth(Math.abs(selection_start.getX()
						- selection_end.getX()));
				selectorArea.setVisible(true);
			} else {
				// The start point follows every unpressed move, so a drag begins from the last
				// hovered position, not from the mouse-down event's position.
				selection_start.set(last_position);
				mousePressedMoved = false;
			}
		}

	}
}
