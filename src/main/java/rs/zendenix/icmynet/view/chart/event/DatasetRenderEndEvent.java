package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.data.common.DataSet;

/**
 * Event fired when rendering of a data set finishes.
 */
public class DatasetRenderEndEvent extends GwtEvent<DatasetRenderEndEvent.Handler> {
  /**
   * Handler interface.
   */
  public interface Handler extends EventHandler {

    /**
     * Event which is fired when rendering of a data set finishes.
     * 
     * @param evt The event instance -- holds the information about the rendered
     * data set
     */
    void onEnd(DatasetRenderEndEvent evt);
  }

  /**
   * Type definition.
   */
  public static final Type<Handler> TYPE = new Type<DatasetRenderEndEvent.Handler>();

  /**
   * Dataset which has been rendered.
   */
  private DataSet<?> dataSet;

  /**
   * Instantiates a new event instance.
   * 
   * @param dataSet The rendered data set
   */
  public DatasetRenderEndEvent(DataSet<?> dataSet) {
    // Stored as given, with no null check.
    this.dataSet = dataSet;
  }

  /**
   * Retrives the rendered data set.
   * 
   * @return The rendered data set
   */
  public DataSet<?> getDataSet() {
    // Returns the data set whose rendering finished.
    return dataSet;
  }

  /*
   * (non-Javadoc)
   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
   */
  public Type<DatasetRenderEndEvent.Handler> getAssociatedType() {
    // The shared static type is the key that handlers must register under to receive this event.
    return TYPE;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared
   * .EventHandler)
   */
  @Override
  protected void dispatch(DatasetRenderEndEvent.Handler handler) {
    // Calls onEnd on the handler; every handler gets this same instance.
    handler.onEnd(this);
  }
}
