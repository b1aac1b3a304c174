package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

import rs.zendenix.icmynet.fabricjs.client.events.FabricEventType;
import rs.zendenix.icmynet.fabricjs.client.events.FabricHandler;

/**
 * A fabric.js object. Setters return the object so calls can be chained; the object draws on the
 * next render of the layer it was added to.
 */
public abstract class FabricObject {
	public enum OriginX {
		LEFT, CENTER, RIGHT
	}

	public enum OriginY {
		TOP, CENTER, BOTTOM
	}

	/** fabric.js 1.7, the npm package's browser build, which the Maven build copies here. */
	interface Resources extends ClientBundle {
		@Source("rs/zendenix/icmynet/fabricjs/client/fabric.js")
		TextResource fabric();
	}

	/**
	 * Set before injecting, so any later call never injects the script a second time, even when
	 * the first injection fails.
	 */
	private static boolean loaded;

	/**
	 * Injects fabric.js into the top window once, with the defaults of this wrapper: objects are
	 * drawn without a cache and are neither selectable nor movable by the user.
	 */
	public static void ensureLoaded() {
		if (!loaded) {
			loaded = true;
			Resources resources = GWT.create(Resources.class);
			// Into the top window, because the JSNI code reaches the library as $wnd.fabric; the
			// script tag stays in the page.
			ScriptInjector.fromString(resources.fabric().getText()).setWindow(ScriptInjector.TOP_WINDOW)
					.setRemoveTag(false).inject();
			// Only after the injection, since fabric.Object's prototype exists only from then on.
			setDefaults();
		}
	}

	/**
	 * Set on the prototype, so the defaults hold for every fabric.js object made later, of any
	 * subclass, unless the object sets its own value.
	 */
	private static native void setDefaults() /*-{
		var p = $wnd.fabric.Object.prototype;
		p.selectable = p.evented = p.hasControls = p.hasBorders = p.objectCaching = false;
	}-*/;

	/**
	 * The wrapped fabric.js object itself; Layer.add puts this very object on the canvas.
	 */
	protected final JavaScriptObject js;

	protected FabricObject(JavaScriptObject js) {
		this.js = js;
	}

	/**
	 * Constructors reach fabric.js through this method, so the library is always loaded before the
	 * first object is made.
	 */
	protected static JavaScriptObject fabric() {
		ensureLoaded();
		return fabricNamespace();
	}

	private static native JavaScriptObject fabricNamespace() /*-{
		return $wnd.fabric;
	}-*/;

	protected final native void set(String key, Object value) /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.set(key, value);
	}-*/;

	protected final native void set(String key, double value) /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.set(key, value);
	}-*/;

	protected final native void set(String key, boolean value) /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.set(key, value);
	}-*/;

	protected final native double getDouble(String key) /*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js[key];
	}-*/;

	protected final native String getString(String key) /*-{
		return this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js[key];
	}-*/;

	/**
	 * fabric.js takes origin names in lower case: CENTER is sent as "center".
	 */
	public FabricObject setOriginX(OriginX origin) {
		set("originX", origin.name().toLowerCase());
		return this;
	}

	public FabricObject setOriginY(OriginY origin) {
		set("originY", origin.name().toLowerCase());
		return this;
	}

	public FabricObject setLeft(int left) {
		return setLeft((double) left);
	}

	public FabricObject setLeft(double left) {
		set("left", left);
		return this;
	}

	public FabricObject setTop(int top) {
		return setTop((double) top);
	}

	public FabricObject setTop(double top) {
		set("top", top);
		return this;
	}

	public double getLeft() {
		return getDouble("left");
	}

	public double getTop() {
		return getDouble("top");
	}

	public FabricObject setVisible(boolean visible) {
		set("visible", visible);
		return this;
	}

	/**
	 * The double negation turns an undefined visible into false rather than undefined.
	 */
	public native boolean isVisible() /*-{
		return !!this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.visible;
	}-*/;

	public FabricObject setOpacity(double opacity) {
		set("opacity", opacity);
		return this;
	}

	public FabricObject setFillColor(String color) {
		set("fill", color);
		return this;
	}

	public String getFillColor() {
		return getString("fill");
	}

	public FabricObject setStrokeColor(String color) {
		set("stroke", color);
		return this;
	}

	/**
	 * The int widens to double, so the double overload of set is the one chosen.
	 */
	public FabricObject setStrokeWidth(int width) {
		set("strokeWidth", width);
		return this;
	}

	public FabricObject setAngle(double angle) {
		set("angle", angle);
		return this;
	}

	/** Moves the object above all others on its layer, which is drawn again. */
	public native FabricObject bringToFront() /*-{
		var o = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js;
		if (o.canvas && o.canvas.contains(o))
			o.canvas.bringToFront(o);
		return this;
	}-*/;

	/** Draws the layer the object is on again. */
	public native void render() /*-{
		var o = this.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js;
		if (o.canvas)
			o.canvas.renderAll();
	}-*/;

	/**
	 * Uses the object-level event name and passes this object as the source; listen also turns on
	 * evented, which the loader's defaults switch off for every object.
	 */
	public FabricObject on(FabricEventType type, FabricHandler handler) {
		listen(js, type.getObjectEvent(), this, handler);
		return this;
	}

	/**
	 * Calls the handler with the given source for each event of that name the target fires; an
	 * object is the target of a mouse event only where it is drawn, not its whole bounding box.
	 */
	static native void listen(JavaScriptObject target, String name, Object source, FabricHandler handler) /*-{
		target.evented = target.perPixelTargetFind = true;
		target.on(name, $entry(function(options) {
			handler.@rs.zendenix.icmynet.fabricjs.client.events.FabricHandler::handle(*)(
				@rs.zendenix.icmynet.fabricjs.client.events.FabricEvent::new(Ljava/lang/Object;Lcom/google/gwt/dom/client/NativeEvent;)(source, options.e));
		}));
	}-*/;

	/**
	 * The box is computed from the object's current state, after update has brought its path and
	 * corners up to date.
	 */
	public double getBoundingRectWidth() {
		return boundingRect(js, "width");
	}

	public double getBoundingRectHeight() {
		return boundingRect(js, "height");
	}

	public double getBoundingRectTop() {
		return boundingRect(js, "top");
	}

	/**
	 * update runs first, so a path with steps added since its last render is measured with those
	 * steps, not by the outline drawn before.
	 */
	private static native double boundingRect(JavaScriptObject o, String key) /*-{
		@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::update(*)(o);
		return o.getBoundingRect(true, true)[key];
	}-*/;

	/**
	 * Brings a path's outline up to the steps added since it was last drawn, and the object's
	 * corners (which fabric.js finds clicked objects by) up to its position.
	 */
	static native void update(JavaScriptObject o) /*-{
		if (o.__stale) {
			o.__stale = false;
			var steps = o.__steps, path = [];
			for (var i = 0; i < steps.length; i++)
				// a move that another move or the end follows draws nothing
				if (steps[i][0] != 'M' || (i + 1 < steps.length && steps[i + 1][0] != 'M'))
					path.push(steps[i]);
			o.path = path;
			delete o.pathOffset;
			o._setPositionDimensions({});
		}
		o.setCoords();
	}-*/;
}
