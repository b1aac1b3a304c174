/*
 * Base for renderers of XY series. It holds the sampled and includeZeroInRange flags and shared
 * helpers for building styled paths, choosing the x a datapoint is drawn at, testing one-step
 * adjacency and measuring a dataset's smallest x step. The sampled flag decides whether XYSample
 * points use their median x, and StackAreaRenderer also uses it to choose its drawing method.
 */
package rs.zendenix.icmynet.view.chart.render;

import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.data.common.DataSet;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public abstract class XYRenderer extends Renderer<XYSeries> {
	private static final long serialVersionUID = 1L;

	protected boolean sampled;
	protected boolean includeZeroInRange;
	
	/**
	 * Defaults to not sampled and zero not forced into range.
	 */
	protected XYRenderer() {
		this(false, false);
	}
	
	protected XYRenderer(boolean sampled, boolean includeZeroInRange) {
		this.sampled = sampled;
		this.includeZeroInRange = includeZeroInRange;
	}
	
	protected XYRenderer(XYRenderer renderer) {
		super(renderer);
		
		this.sampled = renderer.sampled;
		this.includeZeroInRange = renderer.includeZeroInRange;
	}
	
	public static Path createPath(RenderProperties properties, boolean fill) {
		return createPath(0d, 0d, properties, fill);
	}
	
	/**
	 * Dropping the fill clears the fill colour on the passed properties themselves, so later uses
	 * of the same object also have no fill.
	 */
	public static Path createPath(double x, double y, RenderProperties properties, boolean fill) {
		Path line = new Path(x, y);
			
		line.setStrokeColor(properties.getStrokeColor());
		line.setStrokeWidth(properties.getStrokeWidth());
		
		if(!fill) {
			properties.setFillColor(null);
		}
		
		line.setFillColor(properties.getFillColor());
		line.setOpacity(properties.getOpacity());
				
		return line;
	}
	
	public boolean isSampled() {
		return this.sampled;
	}

	/**
	 * Setters return this so calls can be chained.
	 */
	public XYRenderer setSampled(boolean sampled) {
		this.sampled = sampled;
		
		return this;
	}

	public boolean isStacked() {
		return false;
	}
	
	public boolean isIncludeZeroInRange() {
		return includeZeroInRange;
	}

	public XYRenderer setIncludeZeroInRange(boolean includeZeroInRange) {
		this.includeZeroInRange = includeZeroInRange;
		
		return this;
	}
	
	protected double getDatapointXValue(XYDatapoint datapoint) {
		return (usesMedianValue(datapoint)) ? ((XYSample)datapoint).getMedianX() : datapoint.getX();
	}
	
	/**
	 * The clamp tests the raw x: x 2 with minXValue 5 returns 5. A point past the minimum returns
	 * its drawn x, which may be the median.
	 */
	protected double getCorrectedDatapointXValue(XYDatapoint datapoint, double minXValue) {
		if(datapoint.getX() <= minXValue)
			return minXValue;
		else
			return getDatapointXValue(datapoint);
	}
	
	/**
	 * The median x applies only to XYSample points in non-sampled mode.
	 */
	protected boolean usesMedianValue(XYDatapoint datapoint) {
		return !sampled && datapoint instanceof XYSample;
	}
	
	/**
	 * Whether x lies one minimal delta past previousX, up to the rounding of the doubles.
	 */
	protected static boolean isOneDeltaApart(double previousX, double x, double minimalDelta) {
		// The tolerance scales with the delta. With delta 0.5 and previousX 10, an x of 10.5
		// matches but 11 does not. A delta of 0 never matches.
		return Math.abs(x - previousX - minimalDelta) < minimalDelta * 1e-9;
	}

	/**
	 * Returns the first XYSample's own delta as soon as one is met. Otherwise it returns the
	 * smallest gap between neighbouring x values across all series, so x values 0, 2, 3 give 1.
	 * With no gap to measure it returns Double.MAX_VALUE.
	 */
	protected double determineMinimalDelta(DataSet<XYSeries> dataSet) {
		Double minimalDistance = Double.MAX_VALUE;
		
		for(XYSeries series : dataSet.getAllSeries()) {
			for(int i = 0; i < series.getValueCount(); i++) {
				XYDatapoint dp1 = series.getValue(i);
			
				double d = Double.MAX_VALUE;
				
				if(dp1 instanceof XYSample) {
					d = ((XYSample)dp1).getDelta();
					
					return d;
				}
				else if(i < series.getValueCount() - 1) {
					XYDatapoint dp2 = series.getValue(i + 1);
					
					// The absolute value keeps the gap positive even when x values are not
					// ascending.
					d = Math.abs(getDatapointXValue(dp2) - getDatapointXValue(dp1));				
				}
				
				minimalDistance = Math.min(minimalDistance, d);
			}
		}
		
		return minimalDistance;
	}
}
