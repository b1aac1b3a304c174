/*
 * Draws each series of an XY dataset as a path on the plot's layer, splitting the work into
 * deferred commands that each handle up to 25 datapoints per run. render builds one point
 * calculator from the plot's axes and drawing rectangle, queues one command per series on an
 * executor and starts it. When a command finishes, its path is regenerated, registered with the
 * chart and announced with a series event, and a dataset event follows once the executor reports
 * completion. In sampled mode each point becomes a horizontal step from its x to its sample end.
 */
package rs.zendenix.icmynet.view.chart.render;

import java.util.List;

import rs.zendenix.icmynet.fabricjs.client.graphics.Layer;
import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.Chart;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.data.common.DataSet;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.deferred.RendererCommand;
import rs.zendenix.icmynet.view.chart.deferred.RendererExecutor;
import rs.zendenix.icmynet.view.chart.event.DatasetRenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.SeriesRenderEndEvent;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.util.XYPointCalculator;

/**
 * Renders {@link XYChart} as a line.
 */
@Deprecated
public class LineRenderer extends XYRenderer {

	private static final long serialVersionUID = 1L;

	public LineRenderer() {
	}

	/**
	 * @param sampled see {@link XYRenderer#XYRenderer(boolean, boolean)}
	 */
	public LineRenderer(boolean sampled) {
		// Zero is not forced into the value range with this constructor.
		super(sampled, false);
	}

	/**
	 * @param sampled see {@link XYRenderer#XYRenderer(boolean, boolean)}
	 * @param includeZeroInRange see {@link XYRenderer#XYRenderer(boolean, boolean)}
	 */
	public LineRenderer(boolean sampled, boolean includeZeroInRange) {
		super(sampled, includeZeroInRange);
	}

	/**
	 * Internally used for rendering chart in a deferred way.
	 * See {@link XYRenderer#instanceCopy()}
	 */
	public LineRenderer(LineRenderer renderer) {
		super(renderer);
	}

	@Override
	public void render(ChartPlot plot, final DataSet<XYSeries> dataset, final Chart<?, ?> chart) {
		// The chart must be an XYChart; any other type fails here with a ClassCastException.
		XYChart xy_chart = (XYChart) chart;
		XYChart.ChartPlotContext context = xy_chart.getPlotRegistry().get(plot);
		Layer layer = context.getLayer();
		XYPointCalculator calc = new XYPointCalculator(plot.getRangeAxis(), plot.getValueAxis(), context.getRendererDrawingRect(),
				xy_chart.getAxisRegistry());

		RendererExecutor executor  =  new RendererExecutor(chart, context.getRendererDrawingRect(), layer) {
			@Override
			public void onCommandComplete(RendererCommand cmd) {
				// Runs once per finished series, so every series gets its own registered path and
				// end event.
				PathData pathData = cmd.getPathData().regeneratePath();
				chart.getPathRegistry().register(pathData);
				chart.getEventBus().fireEvent(new SeriesRenderEndEvent(pathData));
				if (isComplete()) {
					getEventBus().fireEvent(new DatasetRenderEndEvent(cmd.getDataset()));
				}
			}
		};
			
		List<XYSeries> allSeries = dataset.getAllSeries();
		for (final XYSeries series : allSeries) {
			executor.addCommand(new RendererCommand(series, (XYDataset) dataset, calc, false) {	
				
				@Override
				public boolean execute() {				
					// The path data is null on the first chunk and is created when index 0 is
					// drawn, so later chunks keep extending the same path.
					PathData pathData = this.getPathData();
					Path path = null;
					if (pathData != null) {
						path = pathData.getPath();
					}
	
					// Each run covers a window of 25 indexes, e.g. iterationStart 50 processes 50
					// to 74, stopping earlier once isWithinRange fails.
					int iterationEnd = iterationStart + 25;
					for (int i = iterationStart; i < iterationEnd && isWithinRange(i); i++) {
						XYDatapoint value = this.series.getValue(i);
						Double x = LineRenderer.this.getDatapointXValue(value);
						Double y = value.getY();
						// Adjacent means this sample starts exactly where the previous one ended,
						// so the step continues without a gap.
						sampleValueIsAdjecent = (LineRenderer.this.sampled && i > 0 && sampleEnd.equals(value.getX()));
						if (LineRenderer.this.sampled) {
							try {
								// Sampled rendering requires XYSample datapoints; any other type
								// is rethrown as IllegalArgumentException.
								sampleEnd = ((XYSample) value).getSampleEnd();
							} catch (ClassCastException e) {
								throw new IllegalArgumentException("Datapoint needs to be of type: XYSample");
							}
						}
	
						// skip points lying before the end of the previous point
						if (i > 0 && ((LineRenderer.this.sampled && x < ((XYSample) this.series.getValue(i-1)).getSampleEnd())
								|| (!LineRenderer.this.sampled && x < LineRenderer.this.getDatapointXValue(this.series.getValue(i-1))))) {
							continue;
						}
							
						double pointX = this.calc.calculateX(x);							
	
						double pointX2 =  (LineRenderer.this.sampled) ? this.calc.calculateX(sampleEnd) : pointX;
						double pointY =  this.calc.calculateY(y);
										
						// Index 0 can never be skipped by the check above, so the path always
						// exists before later indexes append to it.
						if (i == 0) {
							pathData = createDataPath(pointX,pointY);
							path = pathData.getPath();
							path.moveTo(pointX, pointY);
							if (LineRenderer.this.sampled) {
								path.horizontal(pointX2);
							}
						}
						else if (LineRenderer.this.sampled) {
							// On a gap, the line drops back to the previous y and the pen jumps to
							// the new point without drawing between samples.
							if (!sampleValueIsAdjecent) {
								path.vertical(previousPointY)
									.moveTo(pointX, pointY);
							}
							path.vertical(pointY)
								.horizontal(pointX2);
						}
						else {
							path.lineTo(pointX, pointY);
						}
						previousPointY = pointY;
					}
					
					// Advances the window so the next run starts where this one stopped.
					nextChunk();
					
					// The executor runs this command again while this returns true.
					return this.shouldRepeat();
				}	

			});
		}

		executor.start();
	}	

	@Override
	public LineRenderer instanceCopy() {
		return new LineRenderer(this);
	}

}
