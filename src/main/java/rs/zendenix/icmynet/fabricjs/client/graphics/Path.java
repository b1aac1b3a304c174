package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A fabric.js path built step by step in layer coordinates. It starts with a move to its start
 * point, so step 1 is the first step the caller adds. Steps added after the path was put on a
 * layer show on the layer's next render.
 */
public class Path extends FabricObject {

	public Path() {
		this(0, 0);
	}

	public Path(double x, double y) {
		// fabric() loads fabric.js before create uses the namespace.
		super(create(fabric(), x, y));
	}

	/** A copy of the other path's steps and styling. */
	public Path(Path other) {
		// The other path is left as it is; later steps added to either path stay on that path.
		super(copy(other.js));
	}

	/**
	 * The fabric.js path starts empty and takes its outline from __steps when update runs; __stale
	 * asks for that run. A null fill draws the outline only.
	 */
	private static native JavaScriptObject create(JavaScriptObject fabric, double x, double y) /*-{
		var o = new fabric.Path([], {fill: null, stroke: 'black', strokeWidth: 1});
		o.__steps = [['M', x, y]];
		o.__stale = true;
		return o;
	}-*/;

	/**
	 * other.constructor keeps the other path's fabric.js class. Each step array is copied, not
	 * shared. Position and origin are not copied.
	 */
	private static native JavaScriptObject copy(JavaScriptObject other) /*-{
		var o = new other.constructor([], {fill: other.fill, stroke: other.stroke, strokeWidth: other.strokeWidth,
			opacity: other.opacity, visible: other.visible, strokeDashArray: other.strokeDashArray});
		o.__steps = other.__steps.map(function(step) { return step.slice(); });
		o.__stale = true;
		return o;
	}-*/;

	/**
	 * slice cuts the unused arguments: an H step keeps [H, x], a close keeps only [z]. Marking the
	 * path stale makes the next render or bounding box rebuild the outline.
	 */
	private native Path step(String command, double a, double b, int length) /*-{
		var o = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js;
		o.__steps.push([command, a, b].slice(0, length));
		o.__stale = true;
		return this;
	}-*/;

	public Path moveTo(double x, double y) {
		return step("M", x, y, 3);
	}

	public Path lineTo(double x, double y) {
		return step("L", x, y, 3);
	}

	public Path horizontal(double x) {
		return horizontal(x, false);
	}

	public Path horizontal(double x, boolean relative) {
		// As in SVG path data, lower case is relative to the previous point and upper case is
		// absolute.
		return step(relative ? "h" : "H", x, 0, 2);
	}

	public Path vertical(double y) {
		return vertical(y, false);
	}

	public Path vertical(double y, boolean relative) {
		return step(relative ? "v" : "V", y, 0, 2);
	}

	public Path close() {
		return step("z", 0, 0, 1);
	}

	/** The x of a move or line step. */
	public native double getStepX(int index) /*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.__steps[index][1];
	}-*/;

	/** The y of a move or line step. */
	public native double getStepY(int index) /*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.__steps[index][2];
	}-*/;

	public void setDashedLine(boolean dashed) {
		set("strokeDashArray", dashed ? dashes() : null);
	}

	/**
	 * A new array on each call, so no two paths share one dash array; 5 pixels drawn, then 5 left
	 * out.
	 */
	private static native JavaScriptObject dashes() /*-{
		return [5, 5];
	}-*/;

	/** A path with a fill other than none or transparent. */
	public boolean hasFillColor() {
		String fill = getFillColor();
		// null, empty, "transparent" and "none" all count as no fill; a new Path starts with a
		// null fill.
		return fill != null && !fill.isEmpty() && !"transparent".equals(fill) && !"none".equals(fill);
	}
}
