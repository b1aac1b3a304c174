/*
 * Draws every datapoint of every series as its own marker shape, created by DatapointShape from
 * the series' graphical data. For each series the markers are collected into a fresh Group that is
 * placed in the series' vector group. Unlike the line and area renderers, render does not call
 * render on either axis and only uses them to map values to pixels. When a click type is set, each
 * marker fires a DataClickEvent describing its dataset, series and datapoint.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Shape;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.DataClickEvent;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.util.DoublePoint;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * The XYScatterRenderer renders the datapoints as scatter points.
 */
public class XYScatterRenderer extends AbstractRenderer {

	public XYScatterRenderer() {
		this.clickType = ClickType.NONE;
	}
	
	public XYScatterRenderer(ClickType clickType) {
		this.clickType = clickType;
	}
	
	public XYScatterRenderer(ClickType clickType, HashMap<Integer, GraphicalData> g_data) {
		super(g_data);
		this.clickType = clickType;
	}

	@Override
	public void render(final Dataset dataset) {
		AbstractAxis x_axis = dataset.getXAxis();
		AbstractAxis y_axis = dataset.getYAxis();
		Iterator<Datapoint> iter;
		for (int i = 0; i < dataset.getSeries().size(); i++) {
			final Series series = dataset.getSeries().get(i);
			MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
			if (vectorGroup == null) {
				throw new IllegalStateException("No Group attached to series");
			}
			iter = series.getDatapoints().iterator();
			vectorGroup.clear();
			// The group is added even when it ends up empty, so every series' vector group
			// receives exactly one child per render.
			Group dataPointShapes = new Group();
			IntPoint x_coord, y_coord;
			GraphicalData gdata = this.getGraphicalData(i);
			Shape sh = null;
			while (iter.hasNext()) {
				final Datapoint dp = iter.next();
				x_coord = x_axis.find(dp.getX());
				y_coord = y_axis.find(dp.getY());
				// getShape may return null; such datapoints are skipped and get no click handler.
				sh = DatapointShape.getShape(x_coord.getX(), y_coord.getY(), gdata);
				if (sh != null) {
					if (clickType != ClickType.NONE) {
						sh.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								DataClickEvent clickEvent = new DataClickEvent();
								clickEvent.setDatasetID(dataset.getId());
								// The dataset index is always -1 here.
								clickEvent.setDatasetIndex(-1);
								clickEvent.setSeriesID(series.getId());
								// The series index is looked up with indexOf when the click
								// happens, not when the marker is drawn.
								clickEvent.setSeriesIndex(dataset.getSeries().indexOf(series));
								clickEvent.setDatapoint(dp);
								// The event point holds the datapoint's data values, not pixel
								// coordinates.
								clickEvent.setPoint(new DoublePoint(dp.getX(), dp.getY()));
								dataset.getEventBus().fireEvent(clickEvent);
							}
						});
					}
					dataPointShapes.add(sh);
				}
			}
			vectorGroup.add(dataPointShapes);
		}
	}

	@Override
	public boolean isStacked() {
		return false;
	}

}
