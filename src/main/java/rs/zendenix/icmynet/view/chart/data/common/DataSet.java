package rs.zendenix.icmynet.view.chart.data.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Abstract implementation of a set of related DataSeries. Each series can be
 * associated with {@link RenderProperties}.
 * 
 * @see DataSeries
 * @see RenderProperties
 */
public abstract class DataSet<T extends DataSeries> implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * This counter is separate from the one in DataSeries, so a set and a series can have the same
     * auto key.
     */
    private static int AUTO_ID = 1;
    protected Comparable<?> key;
    protected List<T> data;
    /**
     * Properties are keyed by series key, so two series with equal keys share one entry.
     */
    protected HashMap<Comparable<?>, RenderProperties> propertiesMap;

    /**
     * Constructor, creates a set with an auto-generated key, starting from 1.
     * 
     * @see DataSeries
     * @see RenderProperties
     */
    public DataSet() {
	this(AUTO_ID++);
    }

    /**
     * Constructor, creates a set with the given key.
     * 
     * @param key
     * @see DataSeries
     * @see RenderProperties
     */
    public DataSet(Comparable<?> key) {
	// Unlike DataSeries, the key is not checked here, so a null key passes until hashCode or
	// toString is called.
	this.key = key;
	data = new ArrayList<T>();
	propertiesMap = new HashMap<Comparable<?>, RenderProperties>();
    }

    /**
     * Returns the key used to identify this set of series.
     * 
     * @return The series key
     */
    public Comparable<?> getKey() {
	return key;
    }

    /**
     * Returns the number of series in this set.
     * 
     * @return Number of series
     */
    public int getSeriesCount() {
	return data.size();
    }

    /**
     * Returns the series at the specified index, within this set.
     * 
     * @param index
     * @return DataSeries at the specified index
     */
    public T getSeriesByIndex(int index) {
	if (index >= 0 && index < data.size()) {
	    return data.get(index);
	}

	throw new IllegalArgumentException("Series index out of bounds, dataset has " + getSeriesCount() + " series");
    }

    /**
     * Returns the first matching series that has the given key, or null if no
     * series with the key is found in this set.
     * 
     * @param key
     * @return Series with the given key
     */
    public T getSeries(Comparable<?> key) {
	// Returns the first match only. addSeries does not stop duplicate keys from being added.
	for (T series : data) {
	    if (series.getKey().equals(key)) {
		return series;
	    }
	}

	return null;
    }

    /**
     * Returns all series in this set.
     * 
     * @return All series
     */
    public List<T> getAllSeries() {
	// Returns the live list. Series added through it get no properties.
	return data;
    }

    /**
     * Adds the given series to the set without any RenderProperties.
     * 
     * @param series
     */
    public void addSeries(T series) {
	data.add(series);
    }

    /**
     * Adds the given series with given RenderProperties.
     * 
     * @param series
     *            DataSeries instance to add
     * @param properties
     *            Properties to set for series
     */
    public void addSeriesWithProperties(T series, RenderProperties properties) {
	data.add(series);
	// An existing entry for the same key is overwritten.
	propertiesMap.put(series.getKey(), properties);
    }

    /**
     * Returns RenderProperties for the series at the specified index, within
     * this set.
     * 
     * @param index
     * @return RenderProperties for the series at the given index
     */
    public RenderProperties getProperties(int index) {
	if (index >= 0 && index < data.size()) {
	    // Returns null for a series that was added without properties.
	    return propertiesMap.get(data.get(index).getKey());
	}

	throw new IllegalArgumentException("Series index out of bounds, dataset has "
		+ getSeriesCount() + " series");
    }

    /**
     * Returns the RenderProperties for the series that has the given key.
     * Throws IllegalArgumentException if no series with the key is found in
     * this set.
     * 
     * @param key
     * @return RenderProperties for the series with the given key
     */
    public RenderProperties getProperties(Comparable<?> key) {
	// A null key throws NullPointerException on the first series compared, or when building the
	// message if the set is empty.
	if (getSeries(key) == null) {
	    throw new IllegalArgumentException("No series with key " + key.toString());
	}

	return propertiesMap.get(key);
    }

    /**
     * Associates the given properties with the series at the specified index.
     * 
     * @param index
     * @param properties
     */
    public void putProperties(int index, RenderProperties properties) {
	if (index >= 0 && index < data.size()) {
	    propertiesMap.put(data.get(index).getKey(), properties);
	    return;
	}

	throw new IllegalArgumentException("Series index out of bounds, dataset has "
		+ getSeriesCount() + " series");
    }

    /**
     * Associates the given properties with the first matching series that has
     * the given key.
     * 
     * @param key
     * @param properties
     */
    public void putProperties(Comparable<?> key, RenderProperties properties) {
	if (getSeries(key) == null) {
	    throw new IllegalArgumentException("No series with key " + key.toString()
		    + ", cannot add properties");
	}

	propertiesMap.put(key, properties);
    }

    /**
     * Returns a hash value based on key.
     * 
     * @return Hash value
     */
    @Override
    public int hashCode() {
	return key.hashCode();
    }

    /**
     * Returns a string representation of the set.
     * 
     * @return String representation
     */
    @Override
    public String toString() {
	StringBuffer sb = new StringBuffer(getClass().getName());
	sb.append("(").append(key.toString()).append(")");
	return sb.toString();
    }
}
