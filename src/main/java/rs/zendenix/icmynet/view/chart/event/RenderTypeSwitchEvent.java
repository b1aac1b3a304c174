package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a chart enters/exits sampled rendering.
 */
public class RenderTypeSwitchEvent extends CancellableEvent<RenderTypeSwitchEvent.Handler> {
  /**
   * Handler interface.
   */
  public static interface Handler extends EventHandler {

    /**
     * Event fired when a chart enters/exits sampled rendering. The event can
     * be cancelled with {@link CancellableEvent#cancel()}.
     *
     * @param evt The event instance -- holds the information about the rendering
     * type
     */
    public void onSwitch(RenderTypeSwitchEvent evt);
  }

  /**
   * Type definition.
   */
  public static final Type<Handler> TYPE = new Type<RenderTypeSwitchEvent.Handler>();

  /**
   * Whether sampled rendering is enabled.
   */
  private boolean sampled;

  /**
   * Creates a new instance of this event.
   *
   * @param sampled <code>true</code> if sample-rendering has been enabled;
   * <code>false</code> otherwise
   */
  public RenderTypeSwitchEvent(boolean sampled) {
    // The flag is fixed at construction; handlers can only read it, or cancel the switch.
    this.sampled = sampled;
  }

  /**
   * Whether sampled rendering is enabled.
   *
   * @return <code>true</code> if sample-rendering is enabled; <code>false</code>
   * otherwise
   */
  public boolean isSampled() {
    // true means the chart is entering sampled rendering, and false means it is leaving it.
    return sampled;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
   */
  public Type<RenderTypeSwitchEvent.Handler> getAssociatedType() {
    // Returns the shared static type that handlers register under.
    return TYPE;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared
   * .EventHandler)
   */
  @Override
  protected void dispatch(RenderTypeSwitchEvent.Handler handler) {
    // A handler can cancel the switch during dispatch; the caller checks isCancelled() afterwards.
    handler.onSwitch(this);
  }
}
