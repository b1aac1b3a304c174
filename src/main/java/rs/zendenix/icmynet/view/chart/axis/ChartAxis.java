package rs.zendenix.icmynet.view.chart.axis;

import java.io.Serializable;

import rs.zendenix.icmynet.view.chart.axis.format.DecimalFormat;
import rs.zendenix.icmynet.view.chart.axis.format.ValueFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Configuration of one chart axis. Setters return this so calls can be chained, except
 * setClipRange.
 */
public class ChartAxis implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int numberOfTicks;
	private boolean showAxisLabel;
	private boolean showTickLabel;
	private boolean showOnlyMinAndMax;
	private RenderProperties properties;
	private boolean visible;
	private TickScale scale;
	private ValueFormat format;
	private boolean showGuides;
	private DoubleRange clipRange;
	private double lowerPadding, upperPadding;

	/**
	 * No-argument constructor leaves every field at its Java default, so scale, format and
	 * properties are null and numberOfTicks is 0.
	 */
	ChartAxis() {
	}

	/**
	 * Defaults: 10 ticks, labels and guides shown, no clip range, zero padding, "###.####" decimal
	 * format. The scale stays null until setScale is called.
	 */
	public ChartAxis(String name) {
		this.name = name;
		this.numberOfTicks = 10;
		this.showAxisLabel = true;
		this.showOnlyMinAndMax = false;
		this.visible = true;
		this.properties = new RenderProperties();
		this.format = new DecimalFormat("###.####");
		this.showGuides = true;
		this.showTickLabel = true;
		this.clipRange = null;
		this.lowerPadding = 0;
		this.upperPadding = 0;
	}

	public boolean isShowOnlyMinAndMax() {
		return showOnlyMinAndMax;
	}

	public ChartAxis setShowOnlyMinAndMax(boolean showOnlyMinAndMax) {
		this.showOnlyMinAndMax = showOnlyMinAndMax;
		return this;
	}

	public boolean isShowTickLabels() {
		return showTickLabel;
	}

	public ChartAxis setShowTickLabels(boolean showTickLabel) {
		this.showTickLabel = showTickLabel;
		return this;
	}

	public boolean isShowGuides() {
		return showGuides;
	}

	public ChartAxis setShowGuides(boolean showGuides) {
		this.showGuides = showGuides;
		return this;
	}

	public String getName() {
		return name;
	}

	public ChartAxis setName(String name) {
		this.name = name;
		return this;
	}

	public DoubleRange getClipRange() {
		return clipRange;
	}

	/**
	 * Always replaces the range with both bounds given, so partial clipping can only come from a
	 * DoubleRange built elsewhere.
	 */
	public void setClipRange(double lowerBound, double upperBound) {
		this.clipRange = new DoubleRange(lowerBound, upperBound);
	}

	/**
	 * True only when a clip range exists and its upper bound is non-null; the lower bound is not
	 * checked.
	 */
	public boolean clipsUpperBound() {
		DoubleRange range = getClipRange();
		return range != null && range.getUpperBound() != null;
	}

	public boolean clipsLowerBound() {
		DoubleRange range = getClipRange();
		return range != null && range.getLowerBound() != null;
	}

	/**
	 * A range object whose bounds are both null counts as no clipping.
	 */
	public boolean hasClipRange() {
		DoubleRange range = getClipRange();
		return range != null && (range.getLowerBound() != null || range.getUpperBound() != null);
	}

	public int getNumberOfTicks() {
		return numberOfTicks;
	}

	public ChartAxis setNumberOfTicks(int numberOfTicks) {
		this.numberOfTicks = numberOfTicks;
		return this;
	}

	/**
	 * Set padding percent by which plus/minus the actual axis
	 * range padding coefficient to be applied.
	 * 
	 * Over the axis, padding coefficient is the qty responsible
	 * by how much axis range is effectively expanded onto each
	 * direction so that data will not occupy all the axis space
	 * and to give a visual separation of the data range on an axis.
	 * 
	 * 0-value by default padding-coefficient means lower bound of the
	 * axis range will execute at minimal and upper limit of the axis
	 * range will execute at maximal data value.
	 * 
	 * @param padding value from percent expressed in 0-1 decimal range.
	 * @return this axis in constructor-pattern implementing way
	 */
	public ChartAxis setPadding(double padding) {
		return setPadding(padding, padding);
	}

	/**
	 * Set padding percent by which plus/minus the actual axis
	 * range padding coefficient to be applied.
	 * 
	 * Over the axis, padding coefficient is the qty responsible
	 * by how much axis range is effectively expanded onto each
	 * direction so that data will not occupy all the axis space
	 * and to give a visual separation of the data range on an axis.
	 * 
	 * 0-value by default padding-coefficient means lower bound of the
	 * axis range will execute at minimal and upper limit of the axis
	 * range will execute at maximal data value.
	 * 
	 * @param lowerPadding lower axis range padding
	 * @param upperPadding upper axis range padding
	 * @return this axis in constructor-pattern implementing way
	 */
	public ChartAxis setPadding(double lowerPadding, double upperPadding) {
		// Checked only when assertions are enabled; otherwise negative padding is stored as given.
		assert (lowerPadding >= 0 && upperPadding >= 0) : "Padding cannot be negative number";
		this.lowerPadding = lowerPadding;
		this.upperPadding = upperPadding;
		return this;
	}

	public double getLowerPadding() {
		return lowerPadding;
	}

	/**
	 * Goes through setPadding so the same assertion covers single-side changes while the other
	 * side is kept.
	 */
	public ChartAxis setLowerPadding(double lowerPadding) {
		return setPadding(lowerPadding, this.upperPadding);
	}

	public double getUpperPadding() {
		return upperPadding;
	}

	public ChartAxis setUpperPadding(double upperPadding) {
		return setPadding(this.lowerPadding, upperPadding);
	}

	public boolean isShowAxisLabel() {
		return showAxisLabel;
	}

	public ChartAxis setShowAxisLabel(boolean showAxisLabel) {
		this.showAxisLabel = showAxisLabel;
		return this;
	}

	public RenderProperties getProperties() {
		return properties;
	}

	public ChartAxis setProperties(RenderProperties properties) {
		this.properties = properties;
		return this;
	}

	public boolean isVisible() {
		return visible;
	}

	public ChartAxis setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public ValueFormat getFormat() {
		return format;
	}

	public ChartAxis setFormat(ValueFormat format) {
		this.format = format;
		return this;
	}

	public TickScale getScale() {
		return scale;
	}

	public ChartAxis setScale(TickScale scale) {
		this.scale = scale;
		return this;
	}

	/**
	 * Any positive side counts; 0.1 lower with 0 upper is padded.
	 */
	public boolean hasPadding() {
		return (lowerPadding > 0) || (upperPadding > 0);
	}

}
