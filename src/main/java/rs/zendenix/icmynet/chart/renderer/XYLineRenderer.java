/*
 * Draws each series as an unfilled polyline through its datapoints, with an optional marker shape
 * at each datapoint. For each series, render clears the series' vector group and builds one path
 * with a vertex per datapoint. It collects the markers in a separate group that is added after the
 * path, so they are drawn on top of the line. Clicks on the line and clicks on markers fire
 * different events on the dataset's event bus.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Shape;
import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.DataClickEvent;
import rs.zendenix.icmynet.chart.event.InternalClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.DoublePoint;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * This renderer plots each series of the dataset as a line, with an optional
 * shape at every datapoint.
 * 
 * The GraphicalData property sets are looked up by the index of the series.
 */
public class XYLineRenderer extends AbstractRenderer {
    
    public XYLineRenderer() {
	clickType = ClickType.NONE;
    }
    
    public XYLineRenderer(ClickType type) {
	clickType = type;
    }
    
    public XYLineRenderer(ClickType type, HashMap<Integer, GraphicalData> graphicalData) {
	super(graphicalData);
	clickType = type;
    }
    
    @Override
    public void render(final Dataset dataset) {
	// Unlike the area renderers, no render call is made on either axis here; the axes are only
	// used to map values to positions.
	AbstractAxis x_axis = dataset.getXAxis();
	AbstractAxis y_axis = dataset.getYAxis();
	
	for (int i = 0; i < dataset.getSeries().size(); ++i) {
	    final Series series = dataset.getSeries().get(i);

	    MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
	    if (vectorGroup == null) {
		throw new IllegalStateException("No Group attached to series");
	    }

	    AdvancedPath path = null;
	    Iterator<Datapoint> iter = series.getDatapoints().iterator();

	    vectorGroup.clear();
	    Group dataPointShapes = new Group();
	    
	    GraphicalData gdata = getGraphicalData(i);
	    
	    Shape sh = null;
	    while (iter.hasNext()) {
		final Datapoint dp = iter.next();
		
		IntPoint x_coord = x_axis.find(dp.getX());
		IntPoint y_coord = y_axis.find(dp.getY());

		// The path starts at the first datapoint itself, so the first lineTo below repeats that
		// point.
		if (path == null) {
		    // Start the shape
		    path = new AdvancedPath((int)x_coord.getX(), (int)y_coord.getY());
		    path.setRedrawingType(Path.RedrawType.MANUAL);
		    AbstractRenderer.preparePath(path, gdata);
		    // Clearing the fill after preparePath leaves only the stroke, so the line encloses no
		    // area.
		    path.setFillColor(null);
		    
		    if (clickType != ClickType.NONE) {
			path.getElement().setAttribute("cursor", "pointer");
			// A click on the line reports only the screen position, not any datapoint.
			path.addClickHandler(new ClickHandler() {
			    @Override
			    public void onClick(ClickEvent event) {
				IntPoint point = new IntPoint(event.getClientX(), 
					event.getClientY());
				dataset.getEventBus().fireEvent(
					new InternalClickEvent(dataset, series, 
					point, clickType));
			    }
			});
		    }
		    
		    vectorGroup.add(path);
		}
		
		path.lineTo((int)x_coord.getX(), (int)y_coord.getY());
		// getShape may return null, and then no marker is added for this datapoint.
		sh = DatapointShape.getShape((int)x_coord.getX(), (int)y_coord.getY(), gdata);
		if (sh != null) {
		    if (clickType != ClickType.NONE) {
			sh.addClickHandler(new ClickHandler() {
			    @Override
			    public void onClick(ClickEvent event) {
				// create and fire the clickEvent
				DataClickEvent clickEvent = new DataClickEvent();
				clickEvent.setDatasetID(dataset.getId());
				clickEvent.setDatasetIndex(-1);
				clickEvent.setSeriesID(series.getId());
				// indexOf runs when the click happens, so it uses the series list as it is at that
				// moment.
				clickEvent.setSeriesIndex(dataset.getSeries().indexOf(series));
				clickEvent.setDatapoint(dp);
				clickEvent.setPoint(new DoublePoint(dp.getX(), dp.getY()));
				dataset.getEventBus().fireEvent(clickEvent);
			    }
			});
		    }
		    dataPointShapes.add(sh);
		}
	    }

	    if (path != null) {
		path.issueRedraw(true);
	    }
	    
	    // The marker group is added after the path so markers draw above the line; an empty series
	    // still gets an empty group.
	    vectorGroup.add(dataPointShapes);
	}
    }

    @Override
    public boolean isStacked() {
	return false;
    }
}
