package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A fabric.js rectangle; a negative width or height extends it left or up from its corner.
 */
public class Rectangle extends FabricObject {

	public Rectangle(double left, double top) {
		// Zero width and height until setWidth and setHeight give it a size.
		this(left, top, 0, 0);
	}

	/**
	 * This constructor takes whole pixels, while the setters also take fractions.
	 */
	public Rectangle(double left, double top, int width, int height) {
		super(create(fabric(), left, top, width, height));
	}

	private static native JavaScriptObject create(JavaScriptObject fabric, double left, double top, int width,
			int height) /*-{
		return new fabric.Rect({left: left, top: top, width: width, height: height});
	}-*/;

	public Rectangle setWidth(int width) {
		return setWidth((double) width);
	}

	public Rectangle setWidth(double width) {
		set("width", width);
		return this;
	}

	public Rectangle setHeight(int height) {
		return setHeight((double) height);
	}

	public Rectangle setHeight(double height) {
		set("height", height);
		return this;
	}

	public double getWidth() {
		return getDouble("width");
	}

	public double getHeight() {
		return getDouble("height");
	}
}
