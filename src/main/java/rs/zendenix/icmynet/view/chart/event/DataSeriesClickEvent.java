package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.graphics.PathData;

/**
 * Event fired when a data series gets clicked.
 */
public class DataSeriesClickEvent extends GwtEvent<DataSeriesClickEvent.Handler> {
  /**
   * Handler interface.
   */
  public static interface Handler extends EventHandler {

    /**
     * Called when a data series is clicked.
     *
     * @param evt
     *          The event instance -- holds the information about the clicked
     *          series
     */
    public void onClick(DataSeriesClickEvent evt);
  }

  /**
   * Type definition.
   */
  public static final Type<Handler> TYPE = new Type<DataSeriesClickEvent.Handler>();

  /**
   * Data series path which was clicked.
   */
  protected PathData pathData;

  /**
   * Creates a new event instance.
   * 
   * @param pathData
   *          The path data associated with the clicked series
   */
  public DataSeriesClickEvent(PathData pathData) {
    // No null check is made; handlers receive whatever path data the caller passed.
    this.pathData = pathData;
  }

  /**
   * Retrives the path data of the series which was clicked.
   * 
   * @return The path data of the series which was clicked
   */
  public PathData getPathData() {
    // Gives handlers the clicked series' path data, which carries its path, series, data set and
    // render properties.
    return pathData;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
   */
  public Type<DataSeriesClickEvent.Handler> getAssociatedType() {
    // Handlers registered under this shared static type are the only ones that receive this event.
    return TYPE;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared
   * .EventHandler)
   */
  @Override
  protected void dispatch(DataSeriesClickEvent.Handler handler) {
    // Every registered handler is given this same instance.
    handler.onClick(this);
  }
}
