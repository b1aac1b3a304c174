/*
 * A GWT event with no payload. Handlers register under the static TYPE, and dispatch calls each
 * handler's onRenderStart with this event.
 */
package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Event fired when the chart starts drawing.
 */
public class RenderStartEvent extends GwtEvent<RenderStartEvent.Handler> {
  public interface Handler extends EventHandler {
    void onRenderStart(RenderStartEvent evt);
  }

  public static final Type<Handler> TYPE = new Type<RenderStartEvent.Handler>();

  public Type<RenderStartEvent.Handler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(RenderStartEvent.Handler handler) {
    handler.onRenderStart(this);
  }
}
