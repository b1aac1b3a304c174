/*
 * Draws DeltaX series as stacked filled areas. Each datapoint becomes a band spanning x to x2,
 * from the total of earlier series at that x up to that total plus its own y. A StackHistory keyed
 * by datapoint x carries the running totals from one series to the next, so the order of the
 * series decides the stacking. Each series gets one path that traces the tops of adjacent bands
 * and then walks back along their bottoms. A new sub-shape starts wherever a datapoint does not
 * begin at the previous one's x2. Afterwards the series groups are reordered so that earlier
 * series are in front.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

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

public class XYSampledStackedAreaRenderer extends AbstractRenderer {

	/**
	 * Maps a datapoint x to the stacked total so far. get yields 0.0 for an absent key, so the
	 * first series stacks on zero. Totals only combine for identical x keys: add(3.0, 2.0) then
	 * add(3.0, 4.0) gives get(3.0) == 6.0.
	 */
	private class StackHistory extends HashMap<Double, Double> {
		private static final long serialVersionUID = 1L;

		@Override
		public Double get(Object key) {
			Double val = super.get(key);
			return val == null ? 0.0 : val;
		}

		/**
		 * Returns what put returns, which is the previous stored value, or null if the key was
		 * new.
		 */
		public Double add(Double key, Double value) {
			Double previous = get(key);
			return super.put(key, previous + value);
		}
	}

	public XYSampledStackedAreaRenderer() {
		this.clickType = ClickType.NONE;
	}

	public XYSampledStackedAreaRenderer(ClickType clickType) {
		this.clickType = clickType;
	}

	public XYSampledStackedAreaRenderer(ClickType clickType, HashMap<Integer, GraphicalData> g_data) {
		super(g_data);
		this.clickType = clickType;
	}

	@Override
	public void render(final Dataset dataset) {

		AbstractAxis x_axis;
		DynamicAxis y_axis;
		try {
			x_axis = dataset.getXAxis();
			// Only the y-axis cast can throw, and a non-dynamic y axis is reported as
			// IllegalStateException.
			y_axis = (DynamicAxis) dataset.getYAxis();
		} catch (ClassCastException ex) {
			throw new IllegalStateException("XYSampledStackedAreaRenderer can only be used with a DynamicAxis");
		}
		x_axis.render();
		y_axis.render();

		StackHistory stackHistory = new StackHistory();
		List<Series> allSeries = dataset.getSeries();
		for (int i = 0; i < allSeries.size(); i++) {

			final Series series = allSeries.get(i);
			MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
			if (vectorGroup == null) {
				throw new IllegalStateException("No Group attached to series");
			}
			AdvancedPath path = null;
			ListIterator<Datapoint> dp_iter = series.getDatapoints().listIterator();

			vectorGroup.clear();

			GraphicalData gdata = this.getGraphicalData(i);

			// Bottom corners are pushed as each top is drawn. Popping returns them in reverse, so
			// the path travels right-to-left along the bottom back to where the run began.
			Stack<IntPoint> closePath = new Stack<IntPoint>();

			// These four points are reused and overwritten for every datapoint, which is why
			// copies are pushed onto closePath.
			IntPoint point_start_high = new IntPoint();
			IntPoint point_end_high = new IntPoint();
			IntPoint point_start_low = new IntPoint();
			IntPoint point_end_low = new IntPoint();

			// Set after a run has been closed, so the next datapoint begins a new sub-shape with
			// moveTo instead of a line from the old one.
			boolean reposition = false;

			while (dp_iter.hasNext()) {

				DeltaXDatapoint dp = (DeltaXDatapoint) dp_iter.next();
				boolean hasNext = dp_iter.hasNext();

				// lastY is the base of this band. Example: if earlier series stored 4 at x=10 and
				// this datapoint has y=3, the bottom is at 4, the top at 7, and the history then
				// holds 7.
				Double lastY = stackHistory.get(dp.getX());

				IntPoint x_point = x_axis.find(dp.getX());
				IntPoint y_point = y_axis.find(lastY);
				point_start_low.set(x_point.getX(), y_point.getY());

				x_point = x_axis.find(dp.getX2());
				point_end_low.set(x_point.getX(), y_point.getY());

				lastY += dp.getY();

				x_point = x_axis.find(dp.getX());
				y_point = y_axis.find(lastY);
				point_start_high.set(x_point.getX(), y_point.getY());

				x_point = x_axis.find(dp.getX2());
				point_end_high.set(x_point.getX(), y_point.getY());

				// The history is updated only after both the bottom and the top have been computed
				// from the old total.
				stackHistory.add(dp.getX(), dp.getY());

				if (path == null) {
					// The path starts at the bottom-left corner of the first band and goes up to
					// its top.
					path = new AdvancedPath(point_start_low.getX(), point_start_low.getY());
					path.setRedrawingType(Path.RedrawType.MANUAL);
					AbstractRenderer.preparePath(path, gdata);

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

				// Take high points path
				if (reposition) {
					// Reposition counter from corner point
					path.moveTo(point_start_low.getX(), point_start_low.getY());
					reposition = false;
				}

				path.lineTo(point_start_high.getX(), point_start_high.getY());
				path.lineTo(point_end_high.getX(), point_end_high.getY());

				closePath.push(point_start_low.copy());
				closePath.push(point_end_low.copy());

				if (hasNext) {

					// Peeks at the next datapoint, and the previous() below restores the position.
					// If it does not start at this x2, the bands are not contiguous, so the
					// pending bottom corners are unwound to finish this run.
					DeltaXDatapoint dp_next = (DeltaXDatapoint) dp_iter.next();

					if (dp.getX2() != dp_next.getX()) {

						while (!closePath.isEmpty()) {
							IntPoint cp = closePath.pop();
							path.lineTo(cp.getX(), cp.getY());
						}

						reposition = true;
					}

					dp_iter.previous();

				} else {

					// On the last datapoint every remaining bottom corner is unwound and the path
					// is closed.
					while (!closePath.isEmpty()) {
						IntPoint cp = closePath.pop();
						path.lineTo(cp.getX(), cp.getY());
					}

					path.close();
				}
			}
			if (path != null) {
				path.issueRedraw(true);
			}
		}

		// Bring the series groups to front in reverse order, so the first series ends up topmost
		for (int i = dataset.getSeries().size() - 1; i >= 0; i--) {
			Series series = dataset.getSeries().get(i);
			MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);

			((Group) vectorGroup.getParent()).bringToFront(vectorGroup);

		}
	}

	/**
	 * Reports true because each series is drawn on top of the totals of the series before it.
	 */
	@Override
	public boolean isStacked() {
		return true;
	}

}
