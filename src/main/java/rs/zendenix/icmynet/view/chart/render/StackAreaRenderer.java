/*
 * Draws each series of an XY dataset as a filled area stacked over the series before it, with
 * sampled and non-sampled data drawn by separate methods. Both methods build a point calculator
 * for the plot and one StackHistory, whose putValue result serves as an area's top and whose
 * getPreviousValue serves as its bottom. Each method then queues a single command that walks the
 * series in order, 25 datapoints per execute call. The command traces each area's upper edge while
 * stacking its lower-edge points, then replays that stack in reverse to close the outline. When a
 * series runs out, the executor finishes its path, registers it and fires the render-end events.
 */
package rs.zendenix.icmynet.view.chart.render;

import java.util.Stack;

import rs.zendenix.icmynet.chart.util.DoublePoint;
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
import rs.zendenix.icmynet.view.chart.util.DimensionRect;
import rs.zendenix.icmynet.view.chart.util.StackHistory;
import rs.zendenix.icmynet.view.chart.util.XYPointCalculator;

/**
 * isStacked returns true for this renderer.
 */
public class StackAreaRenderer extends XYRenderer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared cursor for the chunked walk: currentSeriesIndex picks the series and iterationStart
	 * marks the chunk's first index. closePath holds the lower-edge points of the area that is
	 * still open.
	 */
	private abstract class Command extends RendererCommand {
		protected int currentSeriesIndex = 0;
		protected int iterationEnd;
		protected boolean valueIsAdjecent;
		protected Stack<DoublePoint> closePath = new Stack<DoublePoint>(); 

		protected Command(XYDataset dataset, XYPointCalculator calc) {
			super(null, dataset, calc, true); 
		}
		
		@Override
		public void nextChunk() {
			// Each chunk covers 25 indexes, matching iterationEnd in execute. Once the new start
			// is out of range the series is done, so the cursor moves to the next series at index
			// 0 and the executor is told the command completed.
			this.iterationStart += 25;
			
			if(!isWithinRange(this.iterationStart)) {
				this.currentSeriesIndex++;
				this.iterationStart = 0;
				
				executor.onCommandComplete(this);
				
				// Cleared after the executor has taken it, so the next series has no path until
				// its own index 0 creates one.
				this.pathData = null;
			}
		}
		
		@Override
		protected boolean shouldRepeat() {
			try {
				// An empty series repeats once, so that nextChunk moves on to the next series.
				return this.currentSeriesIndex < this.dataset.getSeriesCount() && this.iterationStart <= getCurrentSeries().getValueCount();
			}
			catch(IllegalArgumentException ex) {
				return false;
			}
		}
		
		protected XYSeries getCurrentSeries() {
			return this.dataset.getSeriesByIndex(this.currentSeriesIndex);
		}
	}
	
	private class Executor extends RendererExecutor {

		Executor(Chart<?,?> chart, DimensionRect drawRect, Layer layer) {
			super(chart, drawRect, layer);
		}
		
		@Override
		public void onCommandComplete(RendererCommand cmd) {
			// Runs from nextChunk each time a series is exhausted. pathData is null when the
			// finished series never reached index 0, so nothing is registered or announced for it.
			PathData pathData = cmd.getPathData();
			
			if(pathData != null) {
				pathData.regeneratePath();
				
				this.chart.getPathRegistry().register(pathData);
				
				this.chart.getEventBus().fireEvent(new SeriesRenderEndEvent(pathData));
			}
			
			// The dataset event fires when isComplete reports true, after any series event from
			// the same call.
			if(this.isComplete()) {
				this.getEventBus().fireEvent(new DatasetRenderEndEvent(cmd.getDataset()));
			}
		}
	}
	
	/**
	 * Takes XYRenderer's defaults: not sampled, with zero not forced into range.
	 */
	public StackAreaRenderer() {
		
	}
	
	public StackAreaRenderer(boolean sampled) {
		super(sampled, false);
	}
	
	public StackAreaRenderer(boolean sampled, boolean includeZeroInRange) {
		super(sampled, includeZeroInRange);
	}
	
	public StackAreaRenderer(StackAreaRenderer renderer) {
		super(renderer);
	}

	@Override
	public boolean isStacked() {
		return true;
	}
	
	/**
	 * Sizes the history by the first series' point count, so three series of 50 points give 50.
	 * With no series it falls back to 100.
	 */
	private int determinInitialMapCapacity(DataSet<XYSeries> dataset) {
		return dataset.getSeriesCount() > 0 ? dataset.getSeriesByIndex(0).getValueCount() : 100;
	}
	
	@Override
	public void render(ChartPlot plot, DataSet<XYSeries> dataset, Chart<?,?> chart) {
		if(sampled) {
			renderSampledData(plot, dataset, chart);
		}
		else {
			renderNonSampledData(plot, dataset, chart);
		}
	}
	
	private void renderSampledData(ChartPlot plot, DataSet<XYSeries> dataset, Chart<?, ?> chart) {
		XYChart xy_chart = (XYChart)chart;
		
		XYChart.ChartPlotContext context = xy_chart.getPlotRegistry().get(plot);
		
		Layer layer = context.getLayer();
						
		XYPointCalculator calc = new XYPointCalculator(plot.getRangeAxis(),
													   plot.getValueAxis(),
													   context.getRendererDrawingRect(),
													   xy_chart.getAxisRegistry());
		// One history is shared by every series in this render, which is what lets later series
		// stack on earlier ones.
		StackHistory history = new StackHistory(determinInitialMapCapacity(dataset), calc.getMinimalY(), sampled, determineMinimalDelta(dataset));

		Executor executor = new Executor(chart, context.getRendererDrawingRect(), layer);
		
		executor.addCommand(new Command((XYDataset)dataset, calc) {
			// Set when the outline must be broken with a moveTo instead of a lineTo. As a field it
			// carries over between chunks and between series.
			private boolean moveInsteadOfLine = false;
			
			@Override
			public boolean execute() {
				try {
					this.series = getCurrentSeries();
				}
				catch(IllegalArgumentException e) {
					// No series exists at the current index, so execute stops without advancing.
					return false;
				}
														
				PathData pathData = getPathData();
				
				Path path = null;
				
				if(pathData != null) {
					path = pathData.getPath();
				}
								
				this.iterationEnd = this.iterationStart + 25;
								
				int dpCount = this.series.getValueCount();

				for(int i = this.iterationStart; i < this.iterationEnd && isWithinRange(i); i++) {
					boolean hasNext = i < dpCount - 1;

					XYDatapoint value = this.series.getValue(i);

					Double x = value.getX();
					// The area runs from y_last up to y at this x.
					Double y = history.putValue(x, value.getY());
					Double y_last = history.getPreviousValue(x);

					// A sample continues the current area when no sample end is recorded yet, or
					// when the previous sample ended exactly at this x. This check reads the
					// previous end, so it must run before sampleEnd is overwritten below. At i = 0
					// of a later series, the end left by the earlier series makes the point
					// non-adjacent.
					this.valueIsAdjecent = this.sampleEnd == null  || (i > 0 && this.sampleEnd.equals(x));

					try {
						// Sampled mode accepts only XYSample points; any other type aborts with
						// IllegalArgumentException.
						this.sampleEnd = ((XYSample) value).getSampleEnd();
					}
					catch(ClassCastException e) {
						throw new IllegalArgumentException("Datapoint needs to be of type: XYSample");
					}

					// Each sample is drawn as a flat step from its start x to its end x at height
					// pointY, with pointY_low as the floor beneath it.
					double pointX = this.calc.calculateX(x);
					double pointX2 = this.calc.calculateX(this.sampleEnd);
					double pointY = this.calc.calculateY(y);
					double pointY_low = this.calc.calculateY(y_last);
					
					
					// The first point of a series creates the path, starting on the bottom edge.
					if(i == 0) {
						pathData = createDataPath(pointX, pointY_low);
						path = pathData.getPath();
						path.moveTo(pointX, pointY_low);
					}
					
					// A gap between samples closes the open area by walking its lower edge back.
					// Drawing then restarts at this sample's bottom.
					if(!this.valueIsAdjecent) {
						while(!this.closePath.isEmpty()) {
							DoublePoint cp = this.closePath.pop();
							
							path.lineTo(cp.getX(), cp.getY());
						}
						
						path.close();
						
						//Move to start of next area 
						path.moveTo(pointX, pointY_low);
					}
					
					// The outline breaks when the previous point's bottom, in magnitude, lies
					// above this point's top.
					if(!moveInsteadOfLine && i > 0) {
						XYDatapoint prevDatapoint = this.series.getValue(i-1);
						
						if(Math.abs(history.getPreviousValue(prevDatapoint.getX())) > Math.abs(history.getValue(x))) {
							moveInsteadOfLine = true;
						}
					}
					
					// A break replays the lower edge without close(), then moves to the lower
					// level at this x before drawing the step. It also resets the flag.
					if(moveInsteadOfLine) {
						double prevYPoint = this.calc.calculateY(history.getPreviousValue(x));
						
						while(!this.closePath.isEmpty()) {
							DoublePoint cp = this.closePath.pop();
							
							path.lineTo(cp.getX(), cp.getY());
						}
						
						path.moveTo(pointX, prevYPoint);
						
						moveInsteadOfLine = false;
					}
					
					path.lineTo(pointX, pointY)
					    .lineTo(pointX2, pointY);
					
					// Lower corners are pushed left then right, so popping traces them right to
					// left.
					this.closePath.push(new DoublePoint(pointX, pointY_low));
					this.closePath.push(new DoublePoint(pointX2, pointY_low));
					
					// Look ahead: if the next point's stacked magnitude exceeds this one's, the
					// next iteration breaks the outline.
					if(hasNext) {
						XYDatapoint nextDatapoint = this.series.getValue(i+1);
						
						if(Math.abs(history.getValue(x)) < Math.abs(history.getValue(nextDatapoint.getX()))) {
							moveInsteadOfLine = true;
						}
					}

					// The last point drops vertically to the bottom, replays the lower edge and
					// closes the final area.
					if(!hasNext) {
						//previous point vertical close							
						path.vertical(pointY_low);
						
						while(!this.closePath.isEmpty()) {
							DoublePoint cp = this.closePath.pop();
							
							path.lineTo(cp.getX(), cp.getY());
						}
												
						path.close();
					}
				}
				
				// nextChunk may finish the series and hand it to the executor; shouldRepeat then
				// decides whether execute runs again.
				nextChunk();

				return shouldRepeat();
			}
		}).start();
	}

	private void renderNonSampledData(final ChartPlot plot, DataSet<XYSeries> dataset, Chart<?, ?> chart) {
		XYChart xy_chart = (XYChart)chart;
		
		XYChart.ChartPlotContext context = xy_chart.getPlotRegistry().get(plot);
		
		Layer layer = context.getLayer();
		
		Executor executor = new Executor(chart, context.getRendererDrawingRect(), layer);
		
		// Computed once from the whole dataset. It is the x step that defines adjacency and the
		// length of the one-step ramps at area ends.
		final double minimalDelta = determineMinimalDelta(dataset);
		
		DimensionRect drawingRect = context.getRendererDrawingRect();
		
		XYPointCalculator calc = new XYPointCalculator(plot.getRangeAxis(),
													   plot.getValueAxis(),
													   drawingRect,
													   xy_chart.getAxisRegistry());
		
		StackHistory history = new StackHistory(determinInitialMapCapacity(dataset), calc.getMinimalY(), sampled, minimalDelta);
		
		executor.addCommand(new Command((XYDataset)dataset, calc) {
			@Override
			public boolean execute() {
				try {
					this.series = getCurrentSeries();
														
					PathData pathData = getPathData();
					
					Path path = null;
					
					if(pathData != null) {
						path = pathData.getPath();
					}
									
					this.iterationEnd = this.iterationStart + 25;
					
					// Two points are adjacent only if their x values differ by minimalDelta, up
					// to the rounding of the doubles.
					for(int i = this.iterationStart; i < this.iterationEnd && isWithinRange(i); i++) {
						// Both flags start false, so a neighbour lookup that throws
						// IllegalArgumentException makes this point an area start or end.
						boolean previousValueIsAdjecent = false;
						boolean nextValueIsAdjecent = false;
						
						XYDatapoint value = this.series.getValue(i);
						// Because this renderer is not sampled here, XYSample points are drawn at
						// their median x.
						Double x = getDatapointXValue(value);
						Double y = history.putValue(x, value.getY());
						Double y_last = history.getPreviousValue(x);
						
						try {
							previousValueIsAdjecent = isOneDeltaApart(getDatapointXValue(this.series.getValue(i - 1)), x, minimalDelta);
						}
						catch(IllegalArgumentException ex) {}
						
						try {
							nextValueIsAdjecent = isOneDeltaApart(x, getDatapointXValue(this.series.getValue(i + 1)), minimalDelta);
						}
						catch(IllegalArgumentException ex) {}

						double pointX = this.calc.calculateX(x);
						double pointY = this.calc.calculateY(y);
						double pointY_low = this.calc.calculateY(y_last);
						
						if(i == 0) {
							pathData = createDataPath(pointX, pointY_low);
							path = pathData.getPath();
							path.moveTo(pointX, pointY_low);
						}
						
						// With delta 1 and x 5, a new area moves to the bottom at 5. It then draws
						// a line to the stacked value at 4, if 4 is not left of the drawing
						// rectangle, and the line to the top at 5 follows.
						if(!previousValueIsAdjecent) {
							//Begin render
							path.moveTo(pointX, pointY_low);
			
							double tmpX;
							double tmpY;
							double prevXValue = x - minimalDelta;
							double previousYValue = history.getValue(x - minimalDelta);
							
							tmpX = this.calc.calculateX(prevXValue);
							tmpY = this.calc.calculateY(previousYValue);
							
							if(tmpX >= drawingRect.getLeft()) {
								path.lineTo(tmpX, tmpY); //Go backwards for 1 step
							}
						}
						
						path.lineTo(pointX, pointY);
						this.closePath.push(new DoublePoint(pointX, pointY_low));	
						
						// With no adjacent successor, the edge runs forward to the stacked value
						// at x plus one delta when that is within the right edge. The lower edge
						// is then replayed and the area closed.
						if(!nextValueIsAdjecent) {
							//end render
							double tmpX;
							double tmpY;
							
							double nextXValue = x + minimalDelta;
							double previousYValue = history.getValue(nextXValue);
							
							tmpX = this.calc.calculateX(nextXValue);
							tmpY = this.calc.calculateY(previousYValue);
							
							if(tmpX <= drawingRect.getRight()) {
								path.lineTo(tmpX, tmpY); //Go forward for 1 step
							}
							
							while(!this.closePath.isEmpty()) {
								DoublePoint cp = this.closePath.pop();
								
								path.lineTo(cp.getX(), cp.getY());
							}
							
							path.close();
						}
					}
				}
				catch(IllegalArgumentException ex) {
					
				}
				
				// An IllegalArgumentException anywhere above is swallowed and drops the rest of
				// the chunk, but the cursor still advances here.
				nextChunk();

				return shouldRepeat();
			}
		}).start();
	}

	@Override
	public StackAreaRenderer instanceCopy() {
		return new StackAreaRenderer(this);
	}


}
