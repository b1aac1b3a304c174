package rs.zendenix.icmynet.view.chart.data.common;

/**
 * A number under a key: a category's value, or a slice of a pie dataset.
 */
public class KeyedValue extends DataSeries {

    private static final long serialVersionUID = 1L;
    private double value;

    /**
     * The key goes to DataSeries; the value stays here and has no setter.
     */
    public KeyedValue(Comparable<?> key, double value) {
	super(key);
	this.value = value;
    }

    public double getValue() {
	return value;
    }
}
