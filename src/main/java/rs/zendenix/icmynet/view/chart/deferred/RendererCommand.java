package rs.zendenix.icmynet.view.chart.deferred;

import com.google.gwt.core.client.Scheduler;

import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.chart.util.XYPointCalculator;

/**
 * Repeating command that generates graphics data (paths) out of existing data points.
 * Every command processes {@link #BULK_SIZE} (if available) number of points at a time,
 * so the browser can process other events between chunks (see {@link #nextChunk()}).
 * 
 * Each command is scheduled by the renderer executor, which is notified through
 * {@code onCommandComplete} once the command has processed all of its points.
 *
 * @see RendererExecutor
 */
public abstract class RendererCommand implements Scheduler.RepeatingCommand {
	
	/**
	 * Defines the number of datapoints that are processed in one chunk.
	 */
	protected static final int BULK_SIZE = 25;
	
	/**
	 * Series that data is taken from to be graphed by the chart.
	 */
	protected XYSeries series;
	
	/**
	 * Used to give information about properties of the series.
	 */
	protected final XYDataset dataset;
	
	/**
	 * Calculates position of X and Y coordinate relative to the chart.
	 */
	protected final XYPointCalculator calc; 
	
	/**
	 * Tells if we're going to do the area, or the line.
	 */
	protected final boolean fillArea;
	
	/**
	 * Computed coordinate on the X axis where the current sample ends. This value persists between
	 * {@code execute()} calls and nextChunk() calls.
	 */
	protected Double sampleEnd;
	
	/**
	 * Wrapper of the path that is being built by this command.
	 */
	protected PathData pathData;
	
	/**
	 * Rendering executor instance which runs this command and is notified on its completion.
	 */
	protected RendererExecutor executor;
	
	/**
	 * Index of the first data point of the currently processed chunk.
	 */
	protected int iterationStart;
	
	/**
	 * Determines if the current sample X (called on {@code execute()} invocation is adjecent to previous sample X value.
	 * Helps determine if the "link" from previous sample value needs to be rendered.
	 */
	protected boolean sampleValueIsAdjecent;
	
	/**
	 * Holds the Y coordinate of previous path point, used for the line that bridges two samples
	 * that are not continuous in time.
	 */
	protected double previousPointY;
	
	/**
	 * Basic constructor
	 * 
	 * @param series
	 * 		Series to process.
	 * @param dataset
	 * 		Dataset that the series resides in.
	 * @param calc
	 * 		Calculator to use to process the points to fit to the size of the chart.
	 * @param fillArea
	 * 		Whether area should be filled vertically down to the x0 or not.
	 */
	public RendererCommand(final XYSeries series, final XYDataset dataset, final XYPointCalculator calc, boolean fillArea) {
		this.series = series;
		this.dataset = dataset;
		this.calc = calc;
		this.fillArea = fillArea;
	}
	
	/**
	 * Gives path data wrapper of this data path command.
	 * 
	 * @return
	 * 		Path data wrapper of the path. Null until {@link #createDataPath(double, double)} has been called.
	 */
	public PathData getPathData() {
		return pathData;
	}
	
	/**
	 * Creates the data path starting at the given point, using the render properties of the series.
	 * The path is created only once; later calls return the existing wrapper.
	 * 
	 * @param x
	 * 		X coordinate of start.
	 * @param y
	 * 		Y coordinate of start.
	 * @return
	 * 		Path data wrapper of the created data path.
	 */
	protected PathData createDataPath(double x, double y) {
		// The start point is used only on the first call; later calls ignore x and y.
		if(pathData == null) {
			RenderProperties props = dataset.getProperties(series.getKey());
			Path path = XYRenderer.createPath(x, y, props, fillArea);
			pathData = new PathData(path, series, dataset, props);
		}
		return pathData;
	}
	
	/**
	 * Gets the executor instance which is running this Renderer Command.
	 * 
	 * @return
	 * 		Renderer executor instance.
	 */
	public RendererExecutor getExecutor() {
		return executor;
	}
	
	/**
	 * Sets the executor that is notified once this command completes in {@link #nextChunk()}.
	 * 
	 * @param executor
	 * 		Executor to set. Can be null in order to have a detached command instance.
	 */
	public void setExecutor(final RendererExecutor executor) {
		this.executor = executor;
	}
	
	/**
	 * Determines if the entire command's operation is complete and that there is no more
	 * calculations to execute.
	 */
	public boolean isComplete() {
		return !shouldRepeat();
	}
	
	/**
	 * Determines if the command will be re-triggered or not.
	 * 
	 * @return
	 * 		True to re-run scheduled {@code execute()} method, false if that's not needed.
	 */
	protected boolean shouldRepeat() {
		// Complete once the chunk start passes the last point; an empty series is complete from
		// the start.
		return iterationStart < series.getValueCount();
	}
	
	/**
	 * Determines if the current index is valid, e.g. exists, or is out of index. 
	 * 
	 * @param index
	 * 		Index to check.
	 * @return
	 * 		True if the index is valid and can be used, false if it exceeds the collection
	 * 		it is examined in.
	 */
	protected boolean isWithinRange(int index) {
		// Only the upper bound is checked; negative indexes count as in range.
		return series != null && index < series.getValueCount();
	}
	
	/**
	 * Forwards the index to the next chunk and notifies the executor if the command is complete.
	 */
	public void nextChunk() {
		// Advances by a whole chunk even if fewer points remained. A command that has no executor
		// completes without telling anyone.
		iterationStart += BULK_SIZE;
		if(isComplete() && executor != null) {
			// Called again on every later nextChunk, because isComplete stays true once reached.
			executor.onCommandComplete(this);
		}
	}
	
	/**
	 * Executes the rendering command.
	 * 
	 * @return
	 * 		If the command needs to be re-run with the scheduler or not.
	 */
	public abstract boolean execute();

	public XYDataset getDataset() {
		return dataset;
	}

	public DataSeries getSeries() {
		return series;
	}
}
