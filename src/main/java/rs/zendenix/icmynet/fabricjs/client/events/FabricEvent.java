package rs.zendenix.icmynet.fabricjs.client.events;

import com.google.gwt.dom.client.NativeEvent;

/**
 * A fabric.js mouse event, with the layer or object its handler was put on as the source.
 */
public class FabricEvent {
	private final Object source;
	private final NativeEvent nativeEvent;

	public FabricEvent(Object source, NativeEvent nativeEvent) {
		this.source = source;
		this.nativeEvent = nativeEvent;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Viewport coordinates of the browser's mouse event, not layer coordinates.
	 */
	public int getClientX() {
		return nativeEvent.getClientX();
	}

	public int getClientY() {
		return nativeEvent.getClientY();
	}
}
