package rs.zendenix.icmynet.view.chart;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.common.DataSet;
import rs.zendenix.icmynet.view.chart.event.ChartPlotClickEvent;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.RenderStartEvent;
import rs.zendenix.icmynet.view.chart.graphics.GraphicsRegistry;
import rs.zendenix.icmynet.view.chart.render.Renderer;
import rs.zendenix.icmynet.view.chart.resources.ChartBundle;
import rs.zendenix.icmynet.view.chart.selection.BrighterSelectionStrategy;
import rs.zendenix.icmynet.view.chart.selection.SelectionStrategy;

/**
 * Base chart widget holding datasets, plots and renderers.
 * 
 * @param <S>
 *            DataSeries implementation
 * @param <D>
 *            DataSet implementation
 */
@SuppressWarnings("rawtypes")
public abstract class Chart<S extends DataSeries, D extends DataSet<S>> extends
		Composite implements Serializable {
	private static final long serialVersionUID = 1L;

	protected static transient ChartBundle bundle = ChartBundle.instance;

	static {
		// Runs once when the class loads, so the chart CSS is in the page before any constructor
		// applies bundle.css().chart().
		bundle.css().ensureInjected();
	}

	protected Style.Cursor cursor;
	protected List<D> datasets;
	protected List<ChartPlot> plots;
	protected List<Renderer<S>> renderers;
	protected EventBus eventBus;
	protected transient GraphicsRegistry pathRegistry = new GraphicsRegistry();
	protected transient SelectionStrategy selectionStrategy;

	public Chart() {
		FlowPanel p = new FlowPanel();
		p.setStyleName(bundle.css().chart());
		// The widget is always this FlowPanel, which is what makes the cast in getWidget hold.
		initWidget(p);
		datasets = new ArrayList<D>();
		plots = new ArrayList<ChartPlot>();
		renderers = new ArrayList<Renderer<S>>();
		// Each chart has its own bus, so click and render handlers added here only hear events
		// fired on this chart's bus.
		eventBus = new SimpleEventBus();

		// Marking works by default; passing null to setSelectionStrategy turns markSeries into a
		// no-op.
		selectionStrategy = new BrighterSelectionStrategy();
	}

	/**
	 * Mark this data series on chart
	 * 
	 * @param series
	 *            {@link DataSeries}
	 */
	public void markSeries(DataSeries series) {
		if (this.selectionStrategy != null)
			this.selectionStrategy.selectSeries(this, series);
	}

	/**
	 * Return {@link SelectionStrategy} used by this chart.
	 * 
	 * @return {@link SelectionStrategy}
	 */
	public SelectionStrategy getSelectionStrategy() {
		return selectionStrategy;
	}

	/**
	 * Set new default {@link SelectionStrategy} for chart.
	 * 
	 * @param selectionStrategy
	 */
	public void setSelectionStrategy(SelectionStrategy selectionStrategy) {
		this.selectionStrategy = selectionStrategy;
	}

	/**
	 * Add data click handler.
	 * 
	 * @param handler
	 * @return
	 */
	public HandlerRegistration addDataSeriesClickHandler(
			DataSeriesClickEvent.Handler handler) {
		return eventBus.addHandler(DataSeriesClickEvent.TYPE, handler);
	}

	/**
	 * Add plot click handler.
	 * 
	 * @param handler
	 * @return
	 */
	public HandlerRegistration addChartPlotClickHandler(
			ChartPlotClickEvent.Handler handler) {
		return eventBus.addHandler(ChartPlotClickEvent.TYPE, handler);
	}

	/**
	 * Return {@link GraphicsRegistry} for this chart
	 * 
	 * @return path registry instance
	 */
	public GraphicsRegistry getPathRegistry() {
		return pathRegistry;
	}

	/**
	 * Add a {@link ClickEvent} handler for this chart.
	 * 
	 * @param handler
	 * @return
	 */
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		// Listens to DOM clicks on the whole widget; unlike the data series and plot click
		// handlers, this does not go through eventBus.
		return addDomHandler(handler, ClickEvent.getType());
	}

	/**
	 * Add dataset please note datasets present in chart are not used for
	 * rendering until {@link Chart#draw()} method is called.
	 * 
	 * @param dataset
	 */
	public void addDataset(D dataset) {
		addDataset(dataset, null, null);
	}

	/**
	 * Add dataset please note datasets present in chart are not used for
	 * rendering until {@link Chart#draw()} method is called.
	 * 
	 * @param dataset
	 * @param plot
	 */
	public void addDataset(D dataset, ChartPlot plot) {
		addDataset(dataset, plot, null);
	}

	/**
	 * Add dataset please note datasets present in chart are not used for
	 * rendering until {@link Chart#draw()} method is called.
	 * 
	 * @param dataset
	 * @param renderer
	 */
	public void addDataset(D dataset, Renderer<S> renderer) {
		addDataset(dataset, null, renderer);
	}

	/**
	 * Add dataset please note datasets present in chart are not used for
	 * rendering until {@link Chart#draw()} method is called.
	 * 
	 * @param dataset
	 * @param plot
	 * @param renderer
	 */
	public void addDataset(D dataset, ChartPlot plot,
			Renderer<S> renderer) {
		if (dataset == null) {
			return;
		}
		// Duplicates are judged by equals, so an equal dataset already present stays in the list
		// and only the key of the passed one is used below.
		if (!datasets.contains(dataset))
			datasets.add(dataset);

		if (plot != null) {
			// Plots and renderers are linked to datasets by key, not by reference. The old link is
			// dropped first so one plot claims the key; getDatasetPlot returns the first plot in
			// list order that claims it.
			ChartPlot oldPlot = getDatasetPlot(dataset.getKey());
			if (oldPlot != null)
				oldPlot.removeFromDataset(dataset.getKey());
			if (plots.contains(plot)) {
				// When an equal plot is already listed, the listed instance gets the assignment
				// and the argument is not stored.
				plots.get(plots.indexOf(plot)).assignToDataset(
						dataset.getKey());
			} else {
				plot.assignToDataset(dataset.getKey());
				plots.add(plot);
			}
		} else {
			// With no plot given the first plot, if any, gets the key; earlier assignments of the
			// key are not removed on this path.
			if (!plots.isEmpty()) {
				plots.get(0).assignToDataset(dataset.getKey());
			}
		}

		if (renderer != null) {
			// Same rule as for plots: the old renderer lets go of the key, and a listed equal
			// renderer is used instead of the argument.
			Renderer<S> oldRenderer = getDatasetRenderer(dataset.getKey());
			if (oldRenderer != null)
				oldRenderer.removeFromDataset(dataset.getKey());
			if (renderers.contains(renderer)) {
				renderers.get(renderers.indexOf(renderer)).assignToDataset(
						dataset.getKey());
			} else {
				renderer.assignToDataset(dataset.getKey());
				renderers.add(renderer);
			}
		} else {
			// no renderer given, assign the first available renderer to this
			// dataset
			if (!renderers.isEmpty())
				renderers.get(0).assignToDataset(dataset.getKey());
		}
	}

	/**
	 * Add {@link ChartPlot}, if this {@link ChartPlot} was not added first
	 * {@link ChartPlot} would be used. Please note this call does not add axis
	 * to drawing area, this is done at the time of drawing. To change
	 * {@link ChartPlot} linked to data use {@link Chart#addDataset} method.
	 * 
	 * @param plot
	 */
	public void addPlot(ChartPlot plot) {
		if (!plots.contains(plot))
			plots.add(plot);
	}

	/**
	 * Remove {@link ChartPlot} from plot list. Datasets that had this
	 * {@link ChartPlot} assigned will no longer find it. Note: this call does
	 * not remove axis from drawing canvas, this is done at the time of drawing
	 * (redrawing)
	 * 
	 * @param plot
	 */
	public void removePlot(ChartPlot plot) {
		// The plot keeps its own assignments; datasets linked to it now get null from
		// getDatasetPlot unless another listed plot claims their key.
		if (plots.contains(plot))
			plots.remove(plot);
	}

	/**
	 * Add {@link Renderer} to this chart. If this {@link Renderer} was not
	 * added first {@link Renderer} would be used. To change {@link Renderer}
	 * linked to data use {@link Chart#addDataset} method.
	 * 
	 * @param renderer
	 */
	public void addRenderer(Renderer<S> renderer) {
		if (!renderers.contains(renderer))
			renderers.add(renderer);
	}

	/**
	 * Remove {@link Renderer} from this {@link Chart}. Datasets that had this
	 * {@link Renderer} assigned will no longer find it through
	 * {@link Chart#getDatasetRenderer}. Use {@link Chart#addDataset} method to
	 * assign another renderer.
	 * 
	 * @param renderer
	 */
	public void removeRenderer(Renderer<S> renderer) {
		if (renderers.contains(renderer))
			renderers.remove(renderer);
	}

	/**
	 * Return all datasets associated with this chart
	 * 
	 * @return
	 */
	public List<D> getDatasets() {
		// Returns the live list, so changes made through it change the chart directly.
		return datasets;
	}

	/**
	 * Return number of datasets present in this chart.
	 * 
	 * @return int value
	 */
	public int getDatasetCount() {
		return datasets.size();
	}

	/**
	 * Return number of series in dataset on index.
	 * 
	 * @param index
	 *            - dataset index
	 * @return int value
	 */
	public int getSeriesCount(int index) {
		return getDataset(index).getSeriesCount();
	}

	/**
	 * Return number of series in dataset identified by key.
	 * 
	 * @param key
	 *            - dataset identifier
	 * @return int value
	 */
	public int getSeriesCount(Comparable<?> key) {
		// getDataset returns null for an unknown key, so this throws NullPointerException.
		return getDataset(key).getSeriesCount();
	}

	/**
	 * Return dataset on index
	 * 
	 * @param index
	 * @return instance of {@link DataSet}
	 */
	public D getDataset(int index) {
		// Throws rather than returning null, so index-based lookups never get null for an
		// out-of-range index.
		if (index < 0 || index >= datasets.size()) {
			throw new IndexOutOfBoundsException("Dataset on index " + index
					+ " requested. Only " + datasets.size()
					+ " datasets available");
		}
		return datasets.get(index);
	}

	/**
	 * Return {@link DataSet} identified with unique key.
	 * 
	 * @param key
	 *            {@link Comparable}
	 * @return {@link DataSet}
	 */
	public D getDataset(Comparable<?> key) {
		for (D set : datasets) {
			// The first match wins; null means no dataset has this key.
			if (set.getKey().equals(key)) {
				return set;
			}
		}

		return null;
	}

	/**
	 * Return {@link ChartPlot} associated with {@link DataSet}
	 * 
	 * @param key
	 *            {@link Comparable}
	 * @return {@link ChartPlot}
	 */
	public ChartPlot getDatasetPlot(Comparable<?> key) {
		for (ChartPlot plot : plots) {
			if (plot.isAssignedTo(key))
				return plot;
		}
		return null;
	}

	/**
	 * Return {@link ChartPlot} associated with dataset, identified by index
	 * 
	 * @param index
	 * @return
	 */
	public ChartPlot getDatasetPlot(int index) {
		DataSet<S> set = getDataset(index);
		if (set != null)
			return getDatasetPlot(set.getKey());
		return null;
	}

	/**
	 * Return range {@link ChartAxis} associated with {@link DataSet}
	 * 
	 * @param key
	 * @return
	 */
	public ChartAxis getDatasetRangeAxis(Comparable<?> key) {
		ChartPlot plot = getDatasetPlot(key);
		if (plot != null)
			return plot.getRangeAxis();
		return null;
	}

	/**
	 * Return value {@link ChartAxis} associated with {@link DataSet}
	 * 
	 * @param key
	 * @return
	 */
	public ChartAxis getDatasetValueAxis(Comparable<?> key) {
		ChartPlot plot = getDatasetPlot(key);
		if (plot != null)
			return plot.getValueAxis();
		return null;
	}

	/**
	 * Return renderer associated with dataset
	 * 
	 * @param key
	 *            dataset key
	 * @return correspondent {@link Renderer} or null
	 */
	public Renderer<S> getDatasetRenderer(Comparable<?> key) {
		for (Renderer<S> renderer : renderers) {
			if (renderer.isAssignedTo(key))
				return renderer;
		}
		return null;
	}

	public Renderer<S> getDatasetRenderer(int index) {
		DataSet<S> set = getDataset(index);
		if (set != null)
			return getDatasetRenderer(set.getKey());
		return null;
	}

	/**
	 * Clear all datasets, plots and renderers
	 */
	public void clearAll() {
		datasets.clear();
		// Lists are only emptied; plots and renderers keep their key assignments, so adding one
		// back restores its old links.
		plots.clear();
		renderers.clear();
	}

	/**
	 * Remove all datasets and their plot and renderer assignments, but keep
	 * the plots and renderers.
	 */
	public void clearDataOnly() {
		// Assignments are removed before the list is cleared because lookups go by key; otherwise
		// a later dataset reusing a key would be found by the old plot or renderer.
		for (D set : datasets) {
			ChartPlot plot = getDatasetPlot(set.getKey());
			if (plot != null) {
				plot.removeFromDataset(set.getKey());
			}
			Renderer<S> renderer = getDatasetRenderer(set.getKey());
			if (renderer != null)
				renderer.removeFromDataset(set.getKey());
		}
		datasets.clear();
	}

	@Override
	protected FlowPanel getWidget() {
		// The cast holds because the constructor passes a FlowPanel to initWidget.
		return (FlowPanel) super.getWidget();
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	/**
	 * Add {@link Renderer} start handler
	 * 
	 * @param handler
	 * @return
	 */
	public HandlerRegistration addRenderStartHandler(RenderStartEvent.Handler handler) {
		return eventBus.addHandler(RenderStartEvent.TYPE, handler);
	}
	
	
	/**
	 * Add {@link Renderer} end handler
	 * 
	 * @param handler
	 * @return
	 */
	public HandlerRegistration addRenderEndHandler(RenderEndEvent.Handler handler) {
		return eventBus.addHandler(RenderEndEvent.TYPE, handler);
	}
	
	
	/**
	 * Datasets, plots and renderers added above only take effect when a subclass draws.
	 */
	public abstract void draw();

	public void setCursor(Style.Cursor cursor) {
		this.cursor = cursor;
	}
}
