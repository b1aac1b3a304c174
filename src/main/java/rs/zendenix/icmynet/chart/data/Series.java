/*
 * Holds an ordered list of datapoints under a numeric id that GWT RPC can serialize. Ids come from
 * a static counter starting at 1 unless given or set explicitly.
 */
package rs.zendenix.icmynet.chart.data;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class Series implements IsSerializable {
	private static int ID = 1;
	private int id = ID++;
	private ArrayList<Datapoint> datapoints = new ArrayList<Datapoint>();
	
	public Series() {
		this(new ArrayList<Datapoint>());
	}
	
	/**
	 * this() still takes an automatic id and advances the counter before the given id replaces it.
	 */
	public Series(int seriesID) {
		this();
		this.id = seriesID;
	}
	
	/**
	 * The elements are copied into this series' own list; a null list throws NullPointerException
	 * at size().
	 */
	public Series(List<Datapoint> datapoints) {
		if (datapoints.size() > 0) {
			this.datapoints.addAll(datapoints);
		}
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<Datapoint> getDatapoints() {
		return datapoints;
	}
	
	public void addDatapoint(Datapoint datapoint) {
		if (datapoints == null) { // just another safety net
			datapoints = new ArrayList<Datapoint>();
		}
		datapoints.add(datapoint);
	}
	
	public void clearDatapoints() {
		datapoints.clear();
	}
	
	@Override
	public String toString() {
		// For example, a series with id 3 prints as "series 3".
		return "series " + id;
	}
}
