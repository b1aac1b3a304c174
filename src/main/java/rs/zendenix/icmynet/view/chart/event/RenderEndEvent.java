/*
 * A GWT event with no payload. Handlers register under the static TYPE, and dispatch calls each
 * handler's onRenderEnd with this event.
 */
package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Event fired when the chart has drawn all its datasets.
 */
public class RenderEndEvent extends GwtEvent<RenderEndEvent.Handler> {
  public interface Handler extends EventHandler {
    void onRenderEnd(RenderEndEvent evt);
  }

  public static final Type<Handler> TYPE = new Type<RenderEndEvent.Handler>();

  public Type<RenderEndEvent.Handler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(RenderEndEvent.Handler handler) {
    handler.onRenderEnd(this);
  }
}
