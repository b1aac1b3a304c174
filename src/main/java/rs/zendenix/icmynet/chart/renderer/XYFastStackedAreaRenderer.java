/*
 * Draws the series as stacked areas with one vertex per datapoint. render checks that every series
 * has the same number of datapoints, renders both axes, then walks the series in order and adds
 * each series' y values into a running total per datapoint index. Each series becomes one closed
 * path in its own cleared vector group. The path runs from the x axis baseline up through the
 * stacked totals and back down, so each area also covers the areas of all earlier series.
 * Afterwards the groups are reordered so the smallest totals sit in front.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.HashMap;
import java.util.List;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DynamicAxis;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.InternalClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * This renderer stacks the series as areas, assuming that each series has
 * the same number of datapoints.
 * 
 * Requires a {@link DynamicAxis} to function.
 */
public class XYFastStackedAreaRenderer extends AbstractRenderer {    
    
    /**
     * With ClickType.NONE, render attaches no pointer cursor and no click handler to the paths.
     */
    public XYFastStackedAreaRenderer() {
	clickType = ClickType.NONE;
    }
    
    public XYFastStackedAreaRenderer(ClickType type) {
	clickType = type;
    }
    
    /**
     * Passes the style map to the superclass; render looks up each series' style by its index
     * through getGraphicalData.
     */
    public XYFastStackedAreaRenderer(ClickType type, 
    	    HashMap<Integer, GraphicalData> graphicalData) {
	super(graphicalData);
	clickType = type;
    }
    
    @Override
    public void render(final Dataset dataset) {
	// -1 marks that no series has been seen yet; an empty dataset keeps it and returns below,
	// while sizes 3, 3, 2 throw on the third series.
	int pointsCount = -1;
	for (Series s : dataset.getSeries()) {
	    if (pointsCount == -1) {
		// initial assignment
		pointsCount = s.getDatapoints().size();
	    } else if (pointsCount != s.getDatapoints().size()) {
		throw new IllegalStateException("All series must have equivalent"
			+ " number of datapoints.");
	    }
	}
	
	// This return comes before the axes are rendered or any series group is cleared.
	if (pointsCount <= 0)
	    return;
	
	AbstractAxis x_axis;
	DynamicAxis y_axis;
	// Only the y axis cast can fail, and the ClassCastException is rethrown as an
	// IllegalStateException.
	try {
	    x_axis = dataset.getXAxis();
	    y_axis = (DynamicAxis)dataset.getYAxis();
	} catch (ClassCastException ex) {
	    throw new IllegalStateException("XYStackedAreaRenderer can "
		    + "only be used with a DynamicAxis");
	}
	
	// Running stacked total for each datapoint
	double history_vector[] = new double[pointsCount];
	for (int i = 0; i < history_vector.length; ++i) {
	    history_vector[i] = 0.0;
	}
	
	x_axis.render();
	y_axis.render();
	
	Group seriesGroup[] = new Group[dataset.getSeries().size()];
	
	// outer iteration is by series
	for (int i = 0; i < dataset.getSeries().size(); ++i) {
	    
	    final Series series = dataset.getSeries().get(i);

	    MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
	    if (vectorGroup == null) {
		throw new IllegalStateException("No Group attached to series");
	    }
	    seriesGroup[i] = vectorGroup;

	    AdvancedPath path = null;
	    // Clear the vector group
	    vectorGroup.clear();
	    
	    GraphicalData gdata = getGraphicalData(i);
	    
	    final List<Datapoint> datapoints = series.getDatapoints();
	    
	    for (int j = 0; j < datapoints.size(); ++j) {
		final boolean hasNext = (j < datapoints.size() - 1);
		
		Datapoint dp = datapoints.get(j);
		// lastY is the total of the earlier series at index j, so earlier values 1 and 2 with
		// dp.getY() of 3 put this vertex at 6.
		Double lastY = history_vector[j];
		
		IntPoint x_coord = x_axis.find(dp.getX());
		IntPoint y_coord = y_axis.find(lastY + dp.getY());
		// update the running history
		history_vector[j] = lastY + dp.getY();
		if (path == null) {
		    // Start the shape
		    path = new AdvancedPath((int)x_coord.getX(), (int)x_coord.getY());
		    // Manual redrawing defers display of the lineTo calls until the single issueRedraw
		    // after the series.
		    path.setRedrawingType(Path.RedrawType.MANUAL);
		    AbstractRenderer.preparePath(path, gdata);
		    
		    if (clickType != ClickType.NONE) {
			path.getElement().setAttribute("cursor", "pointer");
			path.addClickHandler(new ClickHandler() {
			    @Override
			    public void onClick(ClickEvent event) {
				IntPoint point = new IntPoint(event.getClientX(), 
					event.getClientY());
				dataset.getEventBus().fireEvent(new InternalClickEvent(dataset, series, 
					point, clickType));
			    }
			});
		    }
		    
		    vectorGroup.add(path);
		}
		
		// Consecutive datapoints are joined by straight slanted edges, not steps.
		path.lineTo((int)x_coord.getX(), (int)y_coord.getY());
		// After the last point the outline drops to the x axis, and close() joins it back to
		// the start.
		if (!hasNext) {
		    path.lineTo((int)x_coord.getX(), (int)x_coord.getY());
		    path.close();
		}
	    }
	    if (path != null) {
		path.issueRedraw(true);
	    }
	}
	
	// Going from last to first brings series 0 to the front, so the tallest stacked areas end up
	// behind the smaller ones instead of covering them.
	if (seriesGroup.length > 0) {
	    Group parent = (Group)seriesGroup[0].getParent();
	    for (int i = seriesGroup.length - 1; i >= 0; --i) {
		parent.bringToFront(seriesGroup[i]);
	    }
	}
    }

    @Override
    public boolean isStacked() {
	return true;
    }
}
