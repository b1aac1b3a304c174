package rs.zendenix.icmynet.fabricjs.client.events;

/**
 * Mouse events of fabric.js, by the names a canvas and an object fire them under.
 */
public enum FabricEventType {
	/**
	 * fabric.js fires the same mouse event under a prefixed name on a canvas and under a plain
	 * name on an object, so each type keeps both.
	 */
	MOUSE_DOWN("mouse:down", "mousedown"),
	MOUSE_UP("mouse:up", "mouseup"),
	MOUSE_MOVE("mouse:move", "mousemove");

	private final String canvasEvent;
	private final String objectEvent;

	FabricEventType(String canvasEvent, String objectEvent) {
		this.canvasEvent = canvasEvent;
		this.objectEvent = objectEvent;
	}

	public String getCanvasEvent() {
		return canvasEvent;
	}

	public String getObjectEvent() {
		return objectEvent;
	}
}
