/*
 * Draws each series of a Dataset as a filled area shape in that series' own vector group, styled
 * by the GraphicalData for the series' index. Every datapoint is mapped to screen coordinates: x
 * comes from the x axis and y from the y axis. The path starts on the x axis below the first
 * point, runs through every point and drops back to the axis below the last one. It uses manual
 * redraw and is redrawn once, after all segments are added. When clickType is not NONE, a click
 * fires an InternalClickEvent on the dataset's event bus.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.InternalClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.IntPoint;

public class XYAreaRenderer extends AbstractRenderer{
	public XYAreaRenderer(){
		super();
		// With NONE no click handler or pointer cursor is attached.
		this.clickType = ClickType.NONE;
	}

	public XYAreaRenderer(ClickType clickType){
		super();
		this.clickType = clickType;
	}

	public XYAreaRenderer(ClickType ct, HashMap<Integer, GraphicalData> graphicalData){
		super(graphicalData);
		this.clickType =ct;
	}

	@Override
	public void render(final Dataset dataset) {
		AbstractAxis x_axis = dataset.getXAxis();
		AbstractAxis y_axis = dataset.getYAxis();
		for(int i=0; i < dataset.getSeries().size();i++){
			final Series series = dataset.getSeries().get(i);
			MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
			if(vectorGroup == null){
				throw new IllegalStateException("No Group attached to series");
			}
			AdvancedPath path = null;
			Iterator<Datapoint> iter = series.getDatapoints().iterator();
			// Clearing before drawing keeps repeated renders from stacking old paths.
			vectorGroup.clear();
			// The series' position in the dataset picks its style.
			GraphicalData gdata = getGraphicalData(i);
			
			while(iter.hasNext()){
				Datapoint dp = iter.next();
				
				IntPoint x_coord = x_axis.find(dp.getX());
				IntPoint y_coord = y_axis.find(dp.getY());
				if(path == null){
					// The path begins at the point that x_axis.find reports for the first x, not
					// at the datapoint itself, so the area's left edge rises from there.
					path = new AdvancedPath(x_coord.getX(),x_coord.getY());
					// Manual redraw lets the many lineTo calls build up without redrawing;
					// issueRedraw below draws the path once.
					path.setRedrawingType(Path.RedrawType.MANUAL);
					
					AbstractRenderer.preparePath(path, gdata);
					
					if(clickType != ClickType.NONE){
						path.getElement().setAttribute("cursor", "pointer");
						path.addClickHandler(new ClickHandler(){
							@Override
							public void onClick(ClickEvent event) {
								IntPoint point = new IntPoint(event.getClientX(), event.getClientY());
								// The click uses viewport client coordinates, which receivers must
								// map to chart space themselves.
								dataset.getEventBus().fireEvent(new InternalClickEvent(dataset, series, point, clickType));
							}
						});
					}
				}
				// For points A and B the outline is: axis under A, then A, then B, then axis under
				// B.
				path.lineTo(x_coord.getX(), y_coord.getY());
				
				// close the area back down to the x axis after the last point
				if(!iter.hasNext()){
					path.lineTo(x_coord.getX(),x_coord.getY());
				}
			}
			// An empty series leaves path null, so its group stays cleared and nothing is drawn.
			if(path!=null)path.issueRedraw(true);
			if(path!=null)vectorGroup.add(path);
		}
	}

	@Override
	public boolean isStacked() {
		return false;
	}
	
}
