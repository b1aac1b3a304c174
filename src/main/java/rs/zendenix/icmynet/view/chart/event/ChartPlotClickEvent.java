package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.data.common.DataSet;

/**
 * Event fired when a chart plot gets clicked.
 */
public class ChartPlotClickEvent extends GwtEvent<ChartPlotClickEvent.Handler> {
  /**
   * Handler interface.
   */
  public static interface Handler extends EventHandler {

    /**
     * Called when a chart plot is clicked.
     *
     * @param evt The event instance -- holds the information about the clicked
     *            plot
     */
    public void onClick(ChartPlotClickEvent evt);
  }

  /**
   * Type definition.
   */
  public static final Type<Handler> TYPE = new Type<ChartPlotClickEvent.Handler>();

  /**
   * Data set to which the clicked plot belongs to.
   */
  private DataSet<?> dataSet;

  /**
   * Creates an empty event instance.
   */
  public ChartPlotClickEvent() {

  }

  /**
   * Instantiates a new event instance.
   *
   * @param dataSet The dataset to which the clicked plot belongs to
   */
  public ChartPlotClickEvent(DataSet<?> dataSet) {
    // The no-argument constructor leaves the data set null, so handlers must allow for that.
    this.dataSet = dataSet;
  }

  /**
   * Retrieves the dataset to which the clicked plot belongs to.
   *
   * @return The dataset to which the clicked plot belongs to
   */
  public DataSet<?> getDataSet() {
    // May be null when the event was built with the empty constructor.
    return dataSet;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
   */
  public Type<ChartPlotClickEvent.Handler> getAssociatedType() {
    // Returns the shared static type, which handlers register with; every instance of this event
    // reports the same type.
    return TYPE;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared
   * .EventHandler)
   */
  @Override
  protected void dispatch(ChartPlotClickEvent.Handler handler) {
    // Each handler receives this same instance, so all handlers see the same data set.
    handler.onClick(this);
  }
}
