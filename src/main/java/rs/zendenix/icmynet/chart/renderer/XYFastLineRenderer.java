/*
 * Draws each series of a Dataset as an unfilled polyline in that series' own vector group, with
 * one path per series styled by the GraphicalData for its index. Each datapoint maps to x from the
 * x axis and y from the y axis. The path starts at the first point and takes one lineTo per point,
 * with no closing edge. Manual redraw defers drawing until issueRedraw, which runs once after all
 * points are added. If clickType is not NONE, a click fires an InternalClickEvent carrying the
 * viewport coordinates.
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

public class XYFastLineRenderer extends AbstractRenderer{
	public XYFastLineRenderer(){
		super();
		this.clickType = ClickType.NONE;
	}

	public XYFastLineRenderer(ClickType clickType){
		super();
		this.clickType = clickType;
	}

	public XYFastLineRenderer(ClickType ct, HashMap<Integer, GraphicalData> graphicalData){
		super(graphicalData);
		this.clickType = ct;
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
			vectorGroup.clear();
			GraphicalData gdata = getGraphicalData(i);
			
			while(iter.hasNext()){
				Datapoint dp = iter.next();
				
				IntPoint x_coord = x_axis.find(dp.getX());
				IntPoint y_coord = y_axis.find(dp.getY());
				if(path == null){
					// Unlike the area renderer, the path starts at the first datapoint itself, so
					// the line begins there.
					path = new AdvancedPath(x_coord.getX(),y_coord.getY());
					path.setRedrawingType(Path.RedrawType.MANUAL);
					AbstractRenderer.preparePath(path, gdata);
					
					// Set after preparePath so that a fill color from gdata cannot turn the
					// polyline into a filled shape.
					path.setFillColor(null);
					
					if(clickType != ClickType.NONE){
						path.getElement().setAttribute("cursor", "pointer");
						path.addClickHandler(new ClickHandler(){
							@Override
							public void onClick(ClickEvent event) {
								IntPoint point = new IntPoint(event.getClientX(), event.getClientY());
								dataset.getEventBus().fireEvent(new InternalClickEvent(dataset, series, point, clickType));
							}
						});
					}
				}
				// The first lineTo repeats the start point, which adds a zero-length segment and
				// leaves the line's shape unchanged.
				path.lineTo(x_coord.getX(), y_coord.getY());
				
			}
			// An empty series leaves path null, so nothing is redrawn or added and the group stays
			// cleared.
			if(path!=null)path.issueRedraw(true);
			if(path!=null)vectorGroup.add(path);
		}
	}
	@Override
	public boolean isStacked() {
		return false;
	}
	
}
