/*
 * A widget that wraps a sliced drawing area and holds one pie dataset. An invisible rectangle on
 * the listeners layer is resized by render to the pie's bounding square. setDataset passes the
 * chart's event bus to the dataset, and addPieClickHandler registers on that same bus, so the
 * dataset's click events reach those handlers. setDataset must be called before render or
 * clearDataset, because both use the dataset without a null check.
 */
package rs.zendenix.icmynet.chart;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.ui.Composite;

import org.vaadin.gwtgraphics.client.shape.Rectangle;

import rs.zendenix.icmynet.chart.data.PieDataset;
import rs.zendenix.icmynet.chart.event.PieClickEvent;
import rs.zendenix.icmynet.chart.graphics.DrawingAreaLayer;
import rs.zendenix.icmynet.chart.graphics.SlicedDrawingArea;
import rs.zendenix.icmynet.chart.util.IntPoint;

public class PieChart extends Composite {
	private EventBus eventBus;
	private SlicedDrawingArea drawingArea;
	private PieDataset dataset;
	// Invisible rectangle stretched over the area between listenerTopLeft and listenerBottomRight
	protected Rectangle listenerArea;
	/**
	 * Both corners are updated in place by render, not replaced.
	 */
	private IntPoint listenerTopLeft, listenerBottomRight;
	
	public PieChart(int width, int height) {
		listenerTopLeft = new IntPoint();
		listenerBottomRight = new IntPoint();
		drawingArea = new SlicedDrawingArea(width, height);
		eventBus = new SimpleEventBus();
		initWidget(drawingArea);

		// Mark the axes layer with the OSE attribute
		drawingArea.getLayer(DrawingAreaLayer.AXES).getElement()
				.setAttribute("ose", "ose");

		// Add an invisible listener rectangle to the listeners layer
		listenerArea = new Rectangle(0, 0, 5, 5);
		// Zero fill and stroke opacity hide the rectangle, but it stays on the layer.
		listenerArea.setFillOpacity(0.0);
		listenerArea.setStrokeOpacity(0.0);
		listenerArea.setFillColor("black");
		drawingArea.addToLayer(DrawingAreaLayer.LISTENERS, listenerArea);

	}
	
	public int getWidth() {
		return drawingArea.getWidth();
	}

	public void setWidth(int width) {
		drawingArea.setWidth(width);
	}

	public int getHeight() {
		return drawingArea.getHeight();
	}

	public void setHeight(int height) {
		drawingArea.setHeight(height);
	}

	public PieDataset getDataset() {
		return dataset;
	}
	
	public void setDataset(PieDataset dataset) {
		this.dataset = dataset;
		dataset.setEventBus(eventBus);
		// The dataset's vector group goes into the DATASETS layer, which clearDataset empties.
		drawingArea.getLayer(DrawingAreaLayer.DATASETS).add(dataset.getVectorGroup());
	}
	
	public void clearDataset() {
		this.dataset.clear();
		drawingArea.getLayer(DrawingAreaLayer.DATASETS).clear();
	}
	
	public void render() {
		dataset.render();
		// The pie's bounds: the renderer's centre, the radius away on each side.
		int radii = dataset.getRenderer().getRadii();
		// The offset is added to a copy, not to the centre the renderer returns. For example,
		// centre (500, 120) with radii 80 gives a top-left corner of (420, 40).
		listenerTopLeft.set(dataset.getRenderer().getCenter().copy().add(-radii, -radii));
		listenerBottomRight.set(dataset.getRenderer().getCenter().copy().add(radii, radii));
		
		// Set listener area to cover chart area
		IntPoint diff = listenerBottomRight.subtractAndCopy(listenerTopLeft);
		listenerArea.setX(listenerTopLeft.getX().intValue());
		listenerArea.setY(listenerTopLeft.getY().intValue());
		listenerArea.setWidth(diff.getX().intValue());
		listenerArea.setHeight(diff.getY().intValue());
	}
	

	public HandlerRegistration addPieClickHandler(PieClickEvent.Handler handler) {
		// The returned registration can be used to remove the handler later.
		return eventBus.addHandler(PieClickEvent.TYPE, handler);
	}
	
}
