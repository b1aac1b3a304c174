/*
 * Defines a GWT event for a click on a chart datapoint, delivered to handlers through onClick. It
 * is a mutable holder: the sender fills in the dataset and series, each by id and by index, along
 * with the datapoint and a point in double coordinates.
 */
package rs.zendenix.icmynet.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.util.DoublePoint;

public class DataClickEvent extends GwtEvent<DataClickEvent.Handler> {
	public interface Handler extends EventHandler {
		void onClick(DataClickEvent ee);
	}
	
	public static final Type<Handler> TYPE = new Type<Handler>();
	
	private int datasetID;
	private int datasetIndex;
	
	/**
	 * The id names a Series, while the index is its position in the dataset's series list.
	 */
	private int seriesID;
	private int seriesIndex;
	
	private Datapoint datapoint;
	private DoublePoint point;
	
	
	/**
	 * Every field stays 0 or null until its setter is called, so handlers cannot tell an unset id
	 * from an id of 0.
	 */
	public DataClickEvent() {
		
	}

	public int getDatasetID() {
		return datasetID;
	}

	public void setDatasetID(int datasetID) {
		this.datasetID = datasetID;
	}

	public int getDatasetIndex() {
		return datasetIndex;
	}

	public void setDatasetIndex(int datasetIndex) {
		this.datasetIndex = datasetIndex;
	}

	public int getSeriesID() {
		return seriesID;
	}

	public void setSeriesID(int seriesID) {
		this.seriesID = seriesID;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public void setSeriesIndex(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	public Datapoint getDatapoint() {
		return datapoint;
	}

	public void setDatapoint(Datapoint datapoint) {
		this.datapoint = datapoint;
	}

	public DoublePoint getPoint() {
		return point;
	}

	public void setPoint(DoublePoint point) {
		this.point = point;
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
