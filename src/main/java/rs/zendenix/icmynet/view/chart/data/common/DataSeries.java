package rs.zendenix.icmynet.view.chart.data.common;

import java.io.Serializable;

/**
 * Abstract implementation of a series of related values. The key object is used
 * to give the series an identifier.
 */
public abstract class DataSeries implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Shared counter without synchronization. Objects created on several threads at once may get
     * the same key.
     */
    private static int AUTO_ID = 1;
    protected Comparable<?> key;

    /**
     * Constructor, creates the series with an auto-generated key, starting from
     * 1.
     */
    public DataSeries() {
	// Auto keys are Integers starting at 1 and grow for each series, whatever its subclass.
	this(AUTO_ID++);
    }

    /**
     * Constructor, creates the series with the given key.
     * 
     * @param key
     */
    public DataSeries(Comparable<?> key) {
	// A non-null key is required, because hashCode, toString and the key lookups all dereference
	// it.
	if (key == null) {
	    throw new IllegalArgumentException("Key must have a non-null value");
	}
	this.key = key;
    }

    /**
     * Returns the key used to identify this series.
     * 
     * @return The series key
     */
    public Comparable<?> getKey() {
	return key;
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
     * Returns a string representation of the series.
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
