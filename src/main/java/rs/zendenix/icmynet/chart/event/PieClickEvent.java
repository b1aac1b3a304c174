/*
 * Defines a GWT event for a click on a pie slice, carrying the clicked PieDatapoint and the id of
 * its PieDataset. Handlers get it through onClick.
 */
package rs.zendenix.icmynet.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.chart.data.PieDatapoint;

public class PieClickEvent extends GwtEvent<PieClickEvent.Handler> {
	public interface Handler extends EventHandler {
		void onClick(PieClickEvent ee);
	}
	
	public static final Type<Handler> TYPE = new Type<Handler>();
	
	private int datasetID;
	private PieDatapoint datapoint;
	
	/**
	 * The dataset id is expected to be the value from PieDataset.getId(), which starts at 1.
	 */
	public PieClickEvent(int datasetID, PieDatapoint datapoint) {
		this.datasetID = datasetID;
		this.datapoint = datapoint;
	}

	public int getDatasetID() {
		return datasetID;
	}

	public void setDatasetID(int datasetID) {
		this.datasetID = datasetID;
	}

	public PieDatapoint getDatapoint() {
		return datapoint;
	}

	public void setDatapoint(PieDatapoint datapoint) {
		this.datapoint = datapoint;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onClick(this);
	}
	
}
