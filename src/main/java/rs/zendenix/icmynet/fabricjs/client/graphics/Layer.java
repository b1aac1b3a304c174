package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;

import rs.zendenix.icmynet.fabricjs.client.events.FabricEventType;
import rs.zendenix.icmynet.fabricjs.client.events.FabricHandler;

/**
 * One fabric.js canvas of a Canvas widget, laid over the others at its top offset. fabric.js
 * wraps the canvas element in a wrapper element of its own.
 */
public class Layer {
	private final JavaScriptObject canvas;
	private final Element element;

	Layer(Element element) {
		// Loads fabric.js before create uses $wnd.fabric, since a layer can be made before any
		// object exists.
		FabricObject.ensureLoaded();
		// The canvas element is kept because fabric.js wraps it; getParentElement reaches the
		// wrapper through it.
		this.element = element;
		this.canvas = create(element);
	}

	/**
	 * selection false stops rubber-band selecting with the mouse; renderOnAddRemove false means
	 * adding or removing an object draws nothing until renderAll; targetFindTolerance lets a
	 * pointer within 3 pixels of an object still hit it. The wrapper is placed absolutely at the
	 * widget's top left corner, so layers lie on top of each other until setTop moves one down.
	 */
	private static native JavaScriptObject create(Element element) /*-{
		var c = new $wnd.fabric.Canvas(element, {selection: false, renderOnAddRemove: false,
			hoverCursor: 'pointer', targetFindTolerance: 3});
		var style = c.wrapperEl.style;
		style.position = 'absolute';
		style.left = style.top = '0px';
		// every render first brings changed paths and object corners up to date
		var renderAll = c.renderAll;
		c.renderAll = function() {
			c.forEachObject(@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::update(*));
			return renderAll.apply(c, arguments);
		};
		return c;
	}-*/;

	/** Starts the layer empty. */
	public Layer init() {
		// Removes every object added to the layer so far.
		clear();
		return this;
	}

	public native Layer setWidth(int width) /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.setWidth(width);
		return this;
	}-*/;

	public native Layer setHeight(int height) /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.setHeight(height);
		return this;
	}-*/;

	public native int getWidth() /*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.getWidth();
	}-*/;

	public Layer setVisible(boolean visible) {
		// The wrapper is hidden rather than the canvas element, so fabric.js's upper canvas inside
		// the wrapper is hidden with it.
		getParentElement().getStyle().setProperty("display", visible ? "" : "none");
		return this;
	}

	public void setTop(int top) {
		getParentElement().getStyle().setProperty("top", top + "px");
	}

	/** Adds the object once; adding it again leaves it where it is. */
	public Layer add(FabricObject object) {
		// contains is checked first, so adding an object already on the layer neither draws it
		// twice nor moves it up.
		add(canvas, object.js);
		return this;
	}

	private static native void add(JavaScriptObject c, JavaScriptObject o) /*-{
		if (!c.contains(o))
			c.add(o);
	}-*/;

	public native void clear() /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.clear();
	}-*/;

	public native void renderAll() /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.renderAll();
	}-*/;

	public Layer on(FabricEventType type, FabricHandler handler) {
		// Uses the canvas-level event name and passes the layer as the source; the handler fires
		// anywhere on the layer, not only over objects.
		FabricObject.listen(canvas, type.getCanvasEvent(), this, handler);
		return this;
	}

	/** The layer's canvas element. */
	public Element getElement() {
		return element;
	}

	/** The wrapper element fabric.js puts around the canvas element. */
	public Element getParentElement() {
		return element.getParentElement();
	}

	/**
	 * Needed after the page layout around the widget moves, so fabric.js maps mouse positions to
	 * the right points of the layer.
	 */
	native void calcOffset() /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.calcOffset();
	}-*/;

	/**
	 * Applies only where no object is; objects show the pointer cursor set in create.
	 */
	native void setCursor(String cursor) /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.defaultCursor = cursor;
	}-*/;
}
