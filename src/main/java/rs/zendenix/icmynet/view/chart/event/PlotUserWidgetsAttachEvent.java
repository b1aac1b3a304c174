package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.FlowPanel;

import rs.zendenix.icmynet.view.chart.axis.ChartPlot;

/**
 * The event which is fired when user-defined widgets can be attached to a
 * plot.
 * <p>
 * User code can place widgets which are associated with a specific plot into
 * the {@link FlowPanel} which is provided through the event.
 */
public class PlotUserWidgetsAttachEvent extends CancellableEvent<PlotUserWidgetsAttachEvent.Handler> {
  /**
   * Handler interface.
   */
  public static interface Handler extends EventHandler {

    /**
     * Called when user-defined widgets can be attached to the plot.
     *
     * @param evt The event instance
     */
    void onAttach(PlotUserWidgetsAttachEvent evt);
  }

  /**
   * Type definition.
   */
  public static final Type<Handler> TYPE = new Type<PlotUserWidgetsAttachEvent.Handler>();

  /**
   * The panel which is to be attached to the panel of the specified plot.
   */
  private FlowPanel container;

  /**
   * The plot to which should the specified panel be attached.
   */
  private ChartPlot plot;

  /**
   * Creates a new event instance.
   *
   * @param container The panel (container) where widgets will be placed.
   * @param plot The plot which triggered the event.
   */
  public PlotUserWidgetsAttachEvent(FlowPanel container, ChartPlot plot) {
    // The caller supplies the container, and handlers only add widgets to it; this event never
    // attaches it to the plot.
    this.container = container;
    // The plot is stored as given so that handlers can tell which plot the widgets belong to.
    this.plot = plot;
  }

  /**
   * Gets the panel (container) where widgets will be placed.
   *
   * @return The panel (container) which should be used
   */
  public FlowPanel getContainer() {
    // Handlers add their widgets to this panel; they do not get a new panel of their own.
    return container;
  }

  /**
   * Gets the plot for which to attach the container to.
   *
   * @return The plot which triggered this event.
   */
  public ChartPlot getPlot() {
    // Returns the plot that triggered the event, as passed to the constructor.
    return plot;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
   */
  public Type<PlotUserWidgetsAttachEvent.Handler> getAssociatedType() {
    // The event is cancellable, so a handler can also call cancel(); the code that fired it
    // decides what that does.
    return TYPE;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared
   * .EventHandler)
   */
  @Override
  protected void dispatch(PlotUserWidgetsAttachEvent.Handler handler) {
    // Calls onAttach on each registered handler, one after another, with this same instance.
    handler.onAttach(this);
  }
}
