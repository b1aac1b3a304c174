package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.XYChart;

/**
 * The event which is fired when the chart is to be zoomed out.
 */
public class ZoomOutEvent extends CancellableEvent<ZoomOutEvent.Handler> {
	/**
	 * Handler interface.
	 */
	public static interface Handler extends EventHandler {

		/**
		 * Event which is fired on zoom out.
		 * 
		 * @param evt
		 *            The event instance
		 */
		void onZoomOut(ZoomOutEvent evt);
	}

	/**
	 * Type definition.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * Zoom type.
	 */
	private XYChart.ZoomType type;

	/**
	 * Creates a new event instance.
	 * 
	 * @param type
	 *            {@link rs.zendenix.icmynet.view.chart.XYChart.ZoomType}
	 */
	public ZoomOutEvent(XYChart.ZoomType type) {
		// Stored as given; null is not rejected.
		this.type = type;
	}

	/**
	 * Gets the chart zoom type.
	 * 
	 * @return {@link rs.zendenix.icmynet.view.chart.XYChart.ZoomType}
	 */
	public XYChart.ZoomType getType() {
		// Returns the zoom type given at construction.
		return type;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
	 */
	public Type<ZoomOutEvent.Handler> getAssociatedType() {
		// The shared static type that handlers register under.
		return TYPE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.
	 * shared .EventHandler)
	 */
	@Override
	protected void dispatch(ZoomOutEvent.Handler handler) {
		// Calls onZoomOut; a handler may cancel the event through CancellableEvent.
		handler.onZoomOut(this);
	}

	/**
	 * Used for logging and debugging; it prints the zoom type.
	 */
	@Override
	public String toString() {
		// Output has the form ZoomOutEvent{type=<zoom type>}.
		return "ZoomOutEvent{" + "type=" + type + '}';
	}
}
