package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.graphics.PathData;

/**
 * Event fired when rendering of a particular data series finishes.
 */
public class SeriesRenderEndEvent extends GwtEvent<SeriesRenderEndEvent.Handler> {
  /**
   * Handler interface.
   */
  public interface Handler extends EventHandler {

    /**
     * Event which is fired when rendering of a series finishes.
     *
     * @param evt The event instance -- holds the information about the rendered
     * series
     */
    void onEnd(SeriesRenderEndEvent evt);
  }

  /**
   * Type definition.
   */
  public static final Type<Handler> TYPE = new Type<SeriesRenderEndEvent.Handler>();

  /**
   * The path data instance which was rendered.
   */
  private PathData pathData;

  /**
   * Instantiates a new event instance.
   *
   * @param pathData The path data instance which was rendered
   */
  public SeriesRenderEndEvent(PathData pathData) {
    // Stored as given, with no null check.
    this.pathData = pathData;
  }

  /**
   * Retrives the rendered path data.
   *
   * @return The rendered path data
   */
  public PathData getPathData() {
    // In AreaRenderer this is the path data after regeneratePath(), and it is already registered
    // in the path registry.
    return pathData;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
   */
  public Type<SeriesRenderEndEvent.Handler> getAssociatedType() {
    // The shared static type that handlers register under to receive this event.
    return TYPE;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared
   * .EventHandler)
   */
  @Override
  protected void dispatch(SeriesRenderEndEvent.Handler handler) {
    // Calls onEnd on each handler with this same instance.
    handler.onEnd(this);
  }
}
