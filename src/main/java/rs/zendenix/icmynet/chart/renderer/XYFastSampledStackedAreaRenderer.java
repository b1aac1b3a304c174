/*
 * Draws stacked step areas from series of DeltaXDatapoints, where each datapoint spans from its x
 * to its x2 at one height. render first checks that every series has the same number of
 * datapoints, then renders both axes and walks the series in order. As it goes, it adds each
 * series' values into a running total per datapoint index, so each area reaches from the x axis
 * baseline up to the sum of itself and all series before it. Each series becomes one closed path
 * in its own cleared vector group, and the groups are then reordered so that the lower totals are
 * drawn in front.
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
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.InternalClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * This renderer stacks the series of {@link DeltaXDatapoint DeltaXDatapoints}
 * as sampled areas, assuming that each series has the same number of
 * datapoints.
 * 
 * Requires a {@link DynamicAxis} to function.
 */
public class XYFastSampledStackedAreaRenderer extends AbstractRenderer {    
    
    /**
     * With ClickType.NONE, render attaches no pointer cursor and no click handler to the paths.
     */
    public XYFastSampledStackedAreaRenderer() {
	clickType = ClickType.NONE;
    }
    
    public XYFastSampledStackedAreaRenderer(ClickType type) {
	clickType = type;
    }
    
    /**
     * Passes the style map to the superclass; render later looks up each series' style by passing
     * the series index to getGraphicalData.
     */
    public XYFastSampledStackedAreaRenderer(ClickType type, 
    	    HashMap<Integer, GraphicalData> graphicalData) {
	super(graphicalData);
	clickType = type;
    }
    
    @Override
    public void render(final Dataset dataset) {
	// -1 marks that no series has been seen yet, so a dataset with no series keeps it and returns
	// below; sizes 5, 5, 4 throw on the third series.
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
	
	// Returning here leaves the axes and every series group untouched, both for an empty dataset
	// and for series that are all empty.
	if (pointsCount <= 0)
	    return;
	
	AbstractAxis x_axis;
	DynamicAxis y_axis;
	// Only the y axis cast can fail; the ClassCastException is rethrown as an
	// IllegalStateException.
	try {
	    x_axis = dataset.getXAxis();
	    y_axis = (DynamicAxis)dataset.getYAxis();
	} catch (ClassCastException ex) {
	    throw new IllegalStateException("XYSampledStackedAreaRenderer can "
		    + "only be used with a DynamicAxis");
	}
	
	// Running stacked total for each datapoint
	double history_vector[] = new double[pointsCount + 1];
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
		
		// A datapoint of any other type makes this cast throw a ClassCastException, which is not
		// caught here.
		DeltaXDatapoint dp = (DeltaXDatapoint)datapoints.get(j);
		Double lastY = history_vector[j];
		
		
		IntPoint x_coord = x_axis.find(dp.getX());
		IntPoint x2_coord = x_axis.find(dp.getX2());
		// The step's top is the total of the earlier series at index j plus this value; earlier
		// values 2 and 3 with dp.getY() of 4 put the top at 9.
		IntPoint y_high_coord = y_axis.find(lastY + dp.getY());
		
		// On the last datapoint get(j + 1) throws, and the block leaves x_coord_next null.
		IntPoint x_coord_next;
		{
		    DeltaXDatapoint dp_next;
		    try {
			dp_next = (DeltaXDatapoint)datapoints.get(j + 1);
			x_coord_next = x_axis.find(dp_next.getX());
		    } catch (IndexOutOfBoundsException ex) {
			x_coord_next = null;
		    }
		}
		
		// update the running history
		history_vector[j] = lastY + dp.getY();
		
		if (path == null) {
		    // Start the shape
		    path = new AdvancedPath((int)x_coord.getX(), (int)x_coord.getY());
		    // With manual redrawing, the lineTo calls below are only shown by the single
		    // issueRedraw after the series is done.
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
		
		// draw current till to this point
		path.lineTo((int)x_coord.getX(), (int)y_high_coord.getY());
		// draw current till next point
		path.lineTo((int)x2_coord.getX(), (int)y_high_coord.getY());
		// When the next datapoint starts where this one ends, the outline stays at the top, so the
		// next lineTo draws a vertical step to the next height; a gap instead drops to the
		// baseline and runs along it.
		if ((x_coord_next != null) && !x_coord_next.equalsByX(x2_coord)) {
		    lastY = history_vector[j + 1];
		    // finish the shape (path) for current datapoint
		    // bring it down to x axis
		    path.lineTo((int)x2_coord.getX(), (int)x2_coord.getY());
		    // move along the x axis to the next datapoint
		    path.lineTo((int)x_coord_next.getX(), (int)x2_coord.getY());
		}
		
		// The last datapoint has no next x, so x2 serves as the right edge where the outline
		// drops.
		if (x_coord_next == null) {
		    x_coord_next = x2_coord;
		}
		if (!hasNext) {
		    // bring it down to x axis
		    path.lineTo((int)x_coord_next.getX(), (int)x2_coord.getY());
		    // close the last point of the series
		    path.close();
		}
	    }
	    if (path != null) {
		path.issueRedraw(true);
	    }
	}
	
	// Every group is reordered inside the parent of the first series' group; going from last to
	// first brings series 0 to the very front, so its area, which has the smallest total, is not
	// covered by the taller areas of later series.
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
