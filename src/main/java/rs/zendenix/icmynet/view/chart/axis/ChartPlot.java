/*
 * Holds a plot's two axes, their sides, a title, two sets of render properties and the keys of the
 * datasets drawn on the plot. The two-argument constructor sets the defaults (range axis at the
 * bottom, value axis at the left, an empty key list, fresh render properties), while the
 * no-argument one leaves every field null. Keys are kept without duplicates: assignToDataset adds
 * a key only when contains finds no equal one, and lookup and removal also match by equals.
 */
package rs.zendenix.icmynet.view.chart.axis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.chart.render.RenderProperties;

public class ChartPlot implements Serializable {

	private static final long serialVersionUID = 1L;

	private ChartAxis rangeAxis, valueAxis;
	private AxisPosition rangeAxisPosition, valueAxisPosition;
	private String title;
	private RenderProperties nonAxisBorderProperties, zeroGuideLineProperties;
	private List<Comparable<?>> assigned;

	ChartPlot() {
	}

	public ChartPlot(ChartAxis range, ChartAxis value) {
		this.rangeAxis = range;
		this.valueAxis = value;
		this.rangeAxisPosition = AxisPosition.BOTTOM;
		this.valueAxisPosition = AxisPosition.LEFT;
		// Keys are held in insertion order; this list is the only place the plot records its
		// datasets.
		this.assigned = new ArrayList<Comparable<?>>();
		this.nonAxisBorderProperties = new RenderProperties();
		this.zeroGuideLineProperties = new RenderProperties();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ChartAxis getRangeAxis() {
		return rangeAxis;
	}

	public void setRangeAxis(ChartAxis rangeAxis) {
		this.rangeAxis = rangeAxis;
	}

	public ChartAxis getValueAxis() {
		return valueAxis;
	}

	public void setValueAxis(ChartAxis valueAxis) {
		this.valueAxis = valueAxis;
	}

	public AxisPosition getRangeAxisPosition() {
		return rangeAxisPosition;
	}

	public void setRangeAxisPosition(AxisPosition rangeAxisPosition) {
		// Only top or bottom is accepted for the range axis, but the check runs only when Java
		// assertions are enabled.
		assert (rangeAxisPosition == AxisPosition.TOP || rangeAxisPosition == AxisPosition.BOTTOM);
		this.rangeAxisPosition = rangeAxisPosition;
	}

	public AxisPosition getValueAxisPosition() {
		return valueAxisPosition;
	}

	public void setValueAxisPosition(AxisPosition valueAxisPosition) {
		assert (valueAxisPosition == AxisPosition.LEFT || valueAxisPosition == AxisPosition.RIGHT);
		this.valueAxisPosition = valueAxisPosition;
	}

	/**
	 * Adding a key that is already present does nothing, so each key appears at most once.
	 */
	public void assignToDataset(Comparable<?> key) {
		if (!assigned.contains(key)) {
			assigned.add(key);
		}
	}

	public RenderProperties getNonAxisBorderProperties() {
		return nonAxisBorderProperties;
	}

	public void setNonAxisBorderProperties(RenderProperties nonAxisBorderProperties) {
		this.nonAxisBorderProperties = nonAxisBorderProperties;
	}

	public RenderProperties getZeroGuideLineProperties() {
		return zeroGuideLineProperties;
	}

	public void setZeroGuideLineProperties(RenderProperties zeroGuideLineProperties) {
		this.zeroGuideLineProperties = zeroGuideLineProperties;
	}

	public boolean isAssignedTo(Comparable<?> key) {
		return assigned.contains(key);
	}

	/**
	 * Removing a key that is absent does nothing; List.remove(Object) drops the first equal
	 * element.
	 */
	public void removeFromDataset(Comparable<?> key) {
		if (assigned.contains(key)) {
			assigned.remove(key);
		}
	}

	/**
	 * Get assigned dataset keys
	 * 
	 * @return list of key objects
	 */
	public List<Comparable<?>> getAssignedDatasetKeys() {
		// Returns the internal list itself, so additions made through it skip the duplicate check
		// in assignToDataset.
		return assigned;
	}

	public enum AxisPosition {
		TOP, BOTTOM, LEFT, RIGHT
	}

}
