/*
 * Defines a GWT event that carries a zoom direction, IN or OUT, and is delivered to handlers
 * through onSelect. Handlers registered on an event bus under TYPE receive it.
 */
package rs.zendenix.icmynet.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

public class ClipEvent extends GwtEvent<ClipEvent.Handler> {
	public interface Handler extends EventHandler {
		void onSelect(ClipEvent ee);
	}
	
	public enum ClipType {
		IN,
		OUT
	}
	
	/**
	 * One static type object is shared by every ClipEvent, and it is the key handlers register
	 * under.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();
	
	private ClipType type;
	
	/**
	 * Without an argument the event is a zoom in.
	 */
	public ClipEvent() {
		this(ClipType.IN);
	}
	
	public ClipEvent(ClipType type) {
		this.type = type;
	}
	
	public ClipType getType() {
		return type;
	}
	
	public boolean isZoomIn() {
		return type == ClipType.IN;
	}
	
	public boolean isZoomOut() {
		return type == ClipType.OUT;
	}
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSelect(this);
	}
	
}
