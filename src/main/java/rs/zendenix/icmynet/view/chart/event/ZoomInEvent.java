/*
 * Carries the bounds of a dragged zoom rectangle, as a pair of x values and a pair of y values,
 * with the chart's zoom type; dispatch hands the event to each handler's onZoomIn.
 */
package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;

import rs.zendenix.icmynet.view.chart.XYChart;

/**
 * The event which is fired when the chart is to be zoomed in to the values under a dragged
 * rectangle.
 */
public class ZoomInEvent extends CancellableEvent<ZoomInEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onZoomIn(ZoomInEvent evt);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * Kept as given: the constructor does not put x1 before x2 or y1 before y2.
	 */
	private double x1, x2, y1, y2;

	private XYChart.ZoomType zoomType;

	public ZoomInEvent(double x1, double x2, double y1, double y2, XYChart.ZoomType zoomType) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.zoomType = zoomType;
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}

	public double getY1() {
		return y1;
	}

	public double getY2() {
		return y2;
	}

	public XYChart.ZoomType getZoomType() {
		return zoomType;
	}

	public Type<ZoomInEvent.Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ZoomInEvent.Handler handler) {
		handler.onZoomIn(this);
	}
}
