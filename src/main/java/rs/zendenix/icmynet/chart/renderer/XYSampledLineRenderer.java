/*
 * Draws each series of DeltaX datapoints as a stepped line, where every datapoint becomes a
 * horizontal run from its x to its x2 at its y. render requires the dataset's x axis to be a
 * DynamicAxis and renders both axes. For each series it then clears the series' vector group and
 * traces a single path. That path's redraw is deferred until the whole series has been added. When
 * a click type is set, clicking the path fires an InternalClickEvent for the series on the
 * dataset's event bus.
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
 * The XYSampledLineRenderer renders the datapoints as DeltaX-points, i.e. every datapoint has
 * a x-location and a x-width.
 */
public class XYSampledLineRenderer extends AbstractRenderer {

	public XYSampledLineRenderer() {
		this.clickType = ClickType.NONE;
	}
	
	public XYSampledLineRenderer(ClickType clickType) {
		this.clickType = clickType;
	}
	
	public XYSampledLineRenderer(ClickType clickType, HashMap<Integer, GraphicalData> g_data) {
		super(g_data);
		this.clickType = clickType;
	}
	
	@Override
	public void render(final Dataset dataset) {
		DynamicAxis x_axis;
		AbstractAxis y_axis;
		// Only the x-axis cast can throw ClassCastException here; it is rethrown as
		// IllegalStateException, so a non-dynamic x axis fails before anything is drawn.
		try {
			x_axis = (DynamicAxis) dataset.getXAxis();
			y_axis = dataset.getYAxis();
		} catch (ClassCastException ex) {
			throw new IllegalStateException("XYSampledLineRenderer can only be used with a DynamicAxis");
		}
		x_axis.render();
		y_axis.render();
		DeltaXDatapoint dp;
		DeltaXDatapoint dp_next;
		IntPoint x_coord, x2_coord, y_coord, x_coord_next;
		for (int i = 0; i < dataset.getSeries().size(); i++) {
			final Series series = dataset.getSeries().get(i);
			MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
			if (vectorGroup == null) {
				throw new IllegalStateException("No Group attached to series");
			}
			AdvancedPath path = null;
			// A ListIterator is needed so the loop can peek at the following datapoint and then
			// step back to it.
			ListIterator<Datapoint> iter = series.getDatapoints().listIterator();
			vectorGroup.clear();
			GraphicalData gdata = this.getGraphicalData(i);
			try {
				while (iter.hasNext()) {
					dp = (DeltaXDatapoint) iter.next();
					dp_next = null;
					x_coord = x_axis.find(dp.getX());
					x2_coord = x_axis.find(dp.getX2());
					y_coord = y_axis.find(dp.getY());
					try {
						// Peek: next() followed by previous() leaves the iterator where it was. On
						// the last datapoint NoSuchElementException leaves x_coord_next null, so
						// no connector is drawn after the final run. A non-DeltaX neighbour is
						// caught by the outer handler.
						dp_next = (DeltaXDatapoint) iter.next();
						x_coord_next = x_axis.find(dp_next.getX());
						iter.previous();
					} catch (NoSuchElementException ex) {
						x_coord_next = null;
					}
					// The path is created lazily on the first datapoint, so a series with no
					// datapoints adds nothing to its group. The fill is cleared after preparePath
					// so only the stroke shows, and the pen moves to the first point's x at its
					// data y.
					if (path == null) {
						path = new AdvancedPath(x_coord.getX(), x_coord.getY());
						path.setRedrawingType(Path.RedrawType.MANUAL);
						AbstractRenderer.preparePath(path, gdata);
						path.setFillColor(null);
						path.moveTo(x_coord.getX(), y_coord.getY());
						if (clickType != ClickType.NONE) {
							path.getElement().setAttribute("cursor", "pointer");
							path.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									IntPoint point = new IntPoint(event.getClientX(), event.getClientY());
									dataset.getEventBus().fireEvent(new InternalClickEvent(dataset, series, point, clickType));
								}
							});
						}
						vectorGroup.add(path);
					}
					// The step itself: for x=10, x2=20, y=5 the path runs to (px(10), py(5)) and
					// then horizontally to (px(20), py(5)). If the next point starts at the same
					// pixel column as x2, the next iteration's first lineTo forms the vertical
					// riser.
					path.lineTo(x_coord.getX(), y_coord.getY());
					path.lineTo(x2_coord.getX(), y_coord.getY());
					// When the next point starts at a different pixel column than x2, the path
					// takes two extra segments. It first moves to the Y of the IntPoint the x axis
					// returned for x2, then runs across to the next point's x.
					if(x_coord_next != null && !x_coord_next.equalsByX(x2_coord)) {
						path.lineTo(x2_coord.getX(), x2_coord.getY());
						
					}
					if(x_coord_next != null && !x_coord_next.equalsByX(x2_coord)) {
						path.lineTo(x_coord_next.getX(), x2_coord.getY());
					}
				}
			} catch (ClassCastException ex) {
				throw new IllegalStateException("XYSampledLineRenderer must use DeltaXDatapoints");
			}
			// Because the redrawing type is MANUAL, nothing appears until this explicit redraw.
			if (path != null) {
				path.issueRedraw(true);
			}
		}
	}
	/**
	 * Series are drawn independently, with no cumulative offset.
	 */
	@Override
	public boolean isStacked() {
		return false;
	}

}
