package rs.zendenix.icmynet.view.chart.deferred;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.fabricjs.client.graphics.Layer;
import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.Chart;
import rs.zendenix.icmynet.view.chart.util.DimensionRect;

/**
 * Holds a collection of render commands. The purpose of this class is to make processing of renderers not jam the UI
 * by processing rendering and path creation of large data sets of raw chart data points incrementally. When started
 * ({@link #start()} method), schedules all the {@link RendererCommand} instances as incremental commands.
 * 
 * Extending classes react to completion of each command in {@link #onCommandComplete(RendererCommand)} and can use
 * the chart's event bus to fire their own events.
 */
public abstract class RendererExecutor {
	
	/**
	 * Layer into which the rendered data is to be put.
	 */
	protected final Layer layer;
	
	/**
	 * Queue of renderers that need to process the data.
	 */
	protected List<RendererCommand> queue;
	
	/**
	 * Reference to chart instance. Set in the constructor
	 */
	protected Chart<?,?> chart;
	
	/**
	 * Chart drawing rect, used to calculate operations that rely on drawing sizes.
	 */
	protected DimensionRect drawRect;

	/**
	 * Creates a new command queue.
	 * 
	 * @param chart
	 * 		Chart this executor belongs to.
	 * @param drawRect
	 * 		Draw rect defining the area we're rendering on.
	 * @param layer
	 * 		Render layer we're rendering on.
	 */
	public RendererExecutor(Chart<?,?> chart, DimensionRect drawRect, Layer layer) {
		this.chart = chart;
		this.drawRect = drawRect;
		this.layer = layer;
		queue = new ArrayList<RendererCommand>();
	}

	/**
	 * Adds a new command to the queue and sets this executor on it.
	 * 
	 * @param cmd
	 * 		Renderer command that is to be put into the queue.
	 * @return
	 * 		Executor instance for fluent API.
	 */
	public RendererExecutor addCommand(RendererCommand cmd) {
		queue.add(cmd);
		// Links the command back to this executor so its completion is reported here in
		// onCommandComplete.
		cmd.setExecutor(this);
		return this;
	}
	
	/**
	 * Removes an existing command from the queue and detaches it from this executor.
	 * 
	 * @param cmd
	 * 		Command to remove from queue.
	 * @return
	 * 		Executor instance for fluent API.
	 */
	public RendererExecutor removeCommand(RendererCommand cmd) {
		queue.remove(cmd);
		// Detaches the command; a detached command must not reach completion in nextChunk, since
		// that calls the executor it no longer has.
		cmd.setExecutor(null);
		return this;
	}
	
	/**
	 * Gets the layer into which renderers put their result.
	 * 
	 * @return
	 * 		The layer.
	 */
	public Layer getLayer() {
		return layer;
	}

	/**
	 * Gets the drawing rect of the chart--the portion of pixels (relative to SVG canvas)
	 * that the chart draw area takes.
	 * 
	 * @return
	 * 		Draw rect instance.
	 */
	public DimensionRect getDrawRect() {
		return drawRect;
	}

	/**
	 * Gets the event bus of the chart this executor belongs to.
	 * 
	 * @return
	 * 		Current event bus instance.
	 */
	public EventBus getEventBus() {
		return chart.getEventBus();
	}

	/**
	 * Triggers the execution of command queue by scheduling every command as an incremental command.
	 */
	public void start() {
		Scheduler s = Scheduler.get();
		for(RendererCommand cmd : queue) {
			// Commands run interleaved by the scheduler, each repeating while execute returns
			// true; their completion order is not fixed by this loop.
			s.scheduleIncremental(cmd);
		}
	}
	
	/**
	 * Determines if the entire command queue is done.
	 * 
	 * @return
	 * 		True if every command in the queue is complete.
	 */
	public boolean isComplete() {
		boolean complete = true;
		for(RendererCommand cmd : queue) {
			// Every command is queried; an empty queue counts as complete.
			complete &= cmd.isComplete(); 
		}
		return complete;
	}

	/**
	 * Meant to clip the part of the path that lies outside the draw rect; currently has no effect.
	 * 
	 * @param path
	 * 		Path to manage.
	 */
	protected void clipPath(Path path) {
		if(path.getBoundingRectTop() < drawRect.getTop()) {
			// The computed offset is not used.
			double d = drawRect.getTop() - path.getBoundingRectTop() + path.getBoundingRectHeight() / 2;
		}
		else if(path.getBoundingRectTop() + path.getBoundingRectHeight() > drawRect.getTop() + drawRect.getHeight()) {
			
		}
	}
	
	/**
	 * Called when a command has processed all of its data.
	 * 
	 * @param command
	 * 		The completed command.
	 */
	public abstract void onCommandComplete(final RendererCommand command);
}
