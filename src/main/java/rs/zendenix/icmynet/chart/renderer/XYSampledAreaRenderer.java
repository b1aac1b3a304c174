/*
 * Draws each series on its own as a step area built from DeltaXDatapoints, where each datapoint
 * spans from its x to its x2 at height y. render renders both axes, then clears each series'
 * vector group and traces one path along the x axis baseline and the tops of the steps. It looks
 * one datapoint ahead to decide whether the outline drops to the baseline between steps. Series
 * are not stacked, and the order of the groups is left unchanged.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DynamicAxis;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.InternalClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * This renderer plots all series in the dataset. The datapoints for each series
 * of the dataset are expected to be {@link DeltaXDatapoint DeltaXDatapoints}.
 * 
 * Requires a {@link DynamicAxis} to function.
 */
public class XYSampledAreaRenderer extends AbstractRenderer {    
    
    /**
     * With ClickType.NONE, render attaches no pointer cursor and no click handler to the paths.
     */
    public XYSampledAreaRenderer() {
	clickType = ClickType.NONE;
    }
    
    public XYSampledAreaRenderer(ClickType type) {
	clickType = type;
    }
    
    /**
     * Passes the style map to the superclass; render looks up each series' style by its index
     * through getGraphicalData.
     */
    public XYSampledAreaRenderer(ClickType type, HashMap<Integer, GraphicalData> graphicalData) {
	super(graphicalData);
	clickType = type;
    }
    
    @Override
    public void render(final Dataset dataset) {	
	DynamicAxis x_axis;
	AbstractAxis y_axis;
	
	// Here the x axis must be a DynamicAxis, while the y axis may be any AbstractAxis.
	try {
	    x_axis = (DynamicAxis)dataset.getXAxis();
	    y_axis = dataset.getYAxis();
	} catch (ClassCastException ex) {
	    throw new IllegalStateException("XYSampledAreaRenderer can only "
		    + "be used with a DynamicAxis");
	}
	
	x_axis.render();
	y_axis.render();
	
	for (int i = 0; i < dataset.getSeries().size(); ++i) {
	    final Series series = dataset.getSeries().get(i);

	    MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
	    if (vectorGroup == null) {
		throw new IllegalStateException("No Group attached to series");
	    }

	    AdvancedPath path = null;
	    ListIterator<Datapoint> iter = series.getDatapoints().listIterator();

	    vectorGroup.clear();
	    
	    GraphicalData gdata = getGraphicalData(i);
	    
	    try {
		while (iter.hasNext()) {
		    // A datapoint of another type makes this cast fail, and the catch below rethrows that
		    // as an IllegalStateException.
		    DeltaXDatapoint dp = (DeltaXDatapoint)iter.next();
		    
		    IntPoint x_coord = x_axis.find(dp.getX());
		    IntPoint x2_coord = x_axis.find(dp.getX2());
		    IntPoint y_coord = y_axis.find(dp.getY());
		    IntPoint x_coord_next;
		    
		    // Peeking with next() and stepping back with previous() keeps the outer loop on the
		    // following datapoint; at the end of the list next() throws and x_coord_next stays
		    // null.
		    try {
			DeltaXDatapoint dp_next = (DeltaXDatapoint)iter.next();
			x_coord_next = x_axis.find(dp_next.getX());
			iter.previous();
		    } catch (NoSuchElementException ex) {
			x_coord_next = null;
		    }
		    
		    if (path == null) {
			// Start the shape
			path = new AdvancedPath((int)x_coord.getX(), (int)x_coord.getY());
			path.setRedrawingType(Path.RedrawType.MANUAL);
			AbstractRenderer.preparePath(path, gdata);
			
			if (clickType != ClickType.NONE) {
			    path.getElement().setAttribute("cursor", "pointer");
			    path.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
				    IntPoint point = new IntPoint(
					    event.getClientX(), 
					    event.getClientY());
				    dataset.getEventBus().
					    fireEvent(new InternalClickEvent(
					    dataset, 
					    series, 
					    point, 
					    clickType));
				}
			    });
			}
			
			vectorGroup.add(path);
		    }

		    // Up to the top at x, then across to x2 at the same height, forms one step.
		    path.lineTo((int)x_coord.getX(), (int)y_coord.getY());
		    path.lineTo((int)x2_coord.getX(), (int)y_coord.getY());
		    // If the next x equals x2, the outline stays at the top and the next lineTo draws a
		    // vertical step; otherwise, or on the last datapoint, it drops to the baseline at x2.
		    if ((x_coord_next == null) || !x_coord_next.equalsByX(x2_coord)) {
			path.lineTo((int)x2_coord.getX(), (int)x2_coord.getY());
		    }
		    // A gap is bridged along the baseline; x2 mapping to 10 and the next x to 12 draws the
		    // baseline from 10 to 12.
		    if ((x_coord_next != null) && !x_coord_next.equalsByX(x2_coord)) {
			path.lineTo((int)x_coord_next.getX(), (int)x2_coord.getY());
		    }
		}
	    } catch (ClassCastException ex) {
		throw new IllegalStateException("XYSampledAreaRenderer must use "
			+ "DeltaXDatapoints");
	    }
	    
	    // A single redraw per series shows all the segments queued under manual redrawing.
	    if (path != null) {
		path.issueRedraw(true);
	    }
	}
    }

    @Override
    public boolean isStacked() {
	return false;
    }
}
