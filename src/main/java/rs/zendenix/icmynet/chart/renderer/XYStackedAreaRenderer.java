/*
 * Draws series as stacked filled areas in two passes. The first pass builds, for each series, a
 * map from x to the sum of that series and all earlier ones. The second pass draws each series
 * from the previous series' totals plus its own y, down to the y value 0.0, so every area extends
 * to zero. The series groups are then detached and re-added to the dataset's vector group in
 * reverse order, so earlier, lower series are added last.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import org.vaadin.gwtgraphics.client.VectorObjectContainer;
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

public class XYStackedAreaRenderer extends AbstractRenderer {

	public XYStackedAreaRenderer() {
		this.clickType = ClickType.NONE;
	}
	
	public XYStackedAreaRenderer(ClickType clickType) {
		this.clickType = clickType;
	}
	
	public XYStackedAreaRenderer(ClickType clickType, HashMap<Integer, GraphicalData> g_data) {
		super(g_data);
		this.clickType = clickType;
	}

	@Override
	public void render(final Dataset dataset) {

		AbstractAxis x_axis;
		DynamicAxis y_axis;
		try {
			x_axis = dataset.getXAxis();
			y_axis = (DynamicAxis) dataset.getYAxis();
		} catch (ClassCastException ex) {
			throw new IllegalStateException("XYStackedAreaRenderer can only be used with a DynamicAxis");
		}

		Iterator<Datapoint> iter;
		Datapoint dp;
		Double lastY;
		ArrayList<HashMap<Double, Double>> historyList = new ArrayList<HashMap<Double, Double>>();
		try {
			for (int i = 0; i < dataset.getSeries().size(); i++) {
				Series series = dataset.getSeries().get(i);
				iter = series.getDatapoints().iterator();
				HashMap<Double, Double> history = new HashMap<Double, Double>();
				// Each series' map starts as a copy of the previous series' totals, so an x that
				// appears only in earlier series still carries its total forward.
				HashMap<Double, Double> last_history = i > 0 ? historyList.get(i - 1) : null;
				if (last_history != null) {
					history.putAll(last_history);
				}
				historyList.add(history);
				while (iter.hasNext()) {
					dp = iter.next();
					lastY = last_history == null ? null : last_history.get(dp.getX());
					if (lastY == null) {
						lastY = 0.0;
					}
					if (i > 0) {
						// Writes the previous series' total back unchanged, or 0.0 where that x
						// was absent. The drawing pass later reads that map as this series' base.
						last_history.put(dp.getX(), lastY);
					}
					// Example: series 0 has y=2 at x=5 and series 1 has y=3 at x=5, so the maps
					// become {5:2} and {5:5}.
					history.put(dp.getX(), lastY + dp.getY());
				}
			}
		} catch (ClassCastException ex) {
			throw new IllegalStateException("XYStackedAreaRenderer must use DeltaXDatapoints");
		}

		x_axis.render();
		y_axis.render();
		// Kept outside the loop so that, after the last datapoint, x_coord still holds its pixel
		// position for the closing drop to zero.
		IntPoint x_coord = null, y_coord = null;
		ArrayList<MovableGroup> groups = new ArrayList<MovableGroup>();
		for (int i = 0; i < dataset.getSeries().size(); i++) {
			final Series series = dataset.getSeries().get(i);
			MovableGroup vectorGroup = dataset.getSeriesVectorGroup(series);
			if (vectorGroup == null) {
				throw new IllegalStateException("No Group attached to series");
			}
			groups.add(vectorGroup);
			VectorObjectContainer parent = (VectorObjectContainer) vectorGroup.getParent();
			// The group is detached here and re-added by the loop at the end.
			parent.remove(vectorGroup);
			AdvancedPath path = null;
			ListIterator<Datapoint> listIter = series.getDatapoints().listIterator();
			vectorGroup.clear();
			GraphicalData gdata = this.getGraphicalData(i);
			HashMap<Double, Double> history;
			// Series 0 stacks on an empty map (base 0). Later series read the previous series'
			// totals from the first pass: in the example above, series 1 at x=5 is drawn at 2+3=5.
			if (i > 0) {
				history = historyList.get(i - 1);
			} else {
				history = new HashMap<Double, Double>();
			}
			while (listIter.hasNext()) {
				dp = listIter.next();
				lastY = history.get(dp.getX());
				if (lastY == null) {
					lastY = 0.0;
				}
				lastY = lastY + dp.getY();
				history.put(dp.getX(), lastY);
				x_coord = x_axis.find(dp.getX());
				y_coord = y_axis.find(lastY);
				if (path == null) {
					path = new AdvancedPath(x_coord.getX(), x_coord.getY());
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

				path.lineTo(x_coord.getX(), y_coord.getY());
			}
			historyList.add(history);
			if (path != null) {
				// After the tops, the path drops to the pixel y of value 0.0 at the last x and
				// closes back to its start.
				path.lineTo(x_coord.getX(), y_axis.find(0.0).getY());
				path.close();
				path.issueRedraw(true);
			}
		}
		// Adding in reverse puts series 0 last among the re-added groups, so the smaller lower
		// areas follow the larger ones that also reach down to zero.
		for (int i = groups.size() - 1; !groups.isEmpty() && i >= 0; i--) {
			dataset.getVectorGroup().add(groups.get(i));
		}
	}

	@Override
	public boolean isStacked() {
		return true;
	}

}
