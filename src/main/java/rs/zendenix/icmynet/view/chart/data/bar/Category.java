package rs.zendenix.icmynet.view.chart.data.bar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.common.KeyedValue;

/**
 * Represents a category of values.
 * 
 * @see CategoryDataset
 * @see KeyedValue
 */
public class Category extends DataSeries {

    private static final long serialVersionUID = 1L;
    private List<KeyedValue> values;

    /**
     * Non argument constructor, creates the category with an auto-generated
     * key.
     */
    public Category() {
	values = new ArrayList<KeyedValue>();
    }

    /**
     * Constructor, creates the category with the given key.
     * 
     * @param key
     * @see DataSeries
     */
    public Category(Comparable<?> key) {
	super(key);
	values = new ArrayList<KeyedValue>();
    }

    /**
     * Returns the number of values in this category.
     * 
     * @return Number of values
     */
    public int getValueCount() {
	return values.size();
    }

    /**
     * Returns the value at the specified index, within this category.
     * 
     * @param index
     * @return KeyedValue at the specified index
     */
    public KeyedValue getValue(int index) {
	// Bounds are checked here, so a bad index throws IllegalArgumentException instead of
	// IndexOutOfBoundsException.
	if (index >= 0 && index < values.size()) {
	    return values.get(index);
	}

	throw new IllegalArgumentException("Value index out of bounds, category has "
		+ getValueCount() + " values");
    }

    /**
     * Returns the value index of the first matching value within this category
     * for the given key. Returns null if no value with the given key is found.
     * 
     * @param key
     * @return Index of value with the given key
     */
    public Integer getValueIndex(Comparable<?> key) {
	// Linear scan, so lookup and addValue cost O(n) in the number of values.
	int i;
	for (i = 0; i < values.size(); i++) {
	    // A value whose key is null throws NullPointerException here.
	    if (values.get(i).getKey().equals(key)) {
		return i;
	    }
	}

	return null;
    }

    /**
     * Returns all the values in this category.
     * 
     * @return All values
     */
    public List<KeyedValue> getValues() {
	// Returns the live list. Adding to it directly skips the key replacement done by addValue.
	return values;
    }

    /**
     * Adds the given value to the category. When a value with the same key
     * already exists to this category, it is replaced.
     * 
     * @param value
     *            KeyedValue to add
     */
    public void addValue(KeyedValue value) {
	// Replacing keeps the original position, so the order of values stays stable across updates.
	Integer existing = getValueIndex(value.getKey());

	if (existing == null) {
	    values.add(value);
	} else {
	    values.set(existing, value);
	}
    }

    /**
     * Checks if the category is equal to the given object.
     * 
     * @param obj
     *            The object to compare to
     * @return True if category is equal to the object, false if not
     */
    @Override
    public boolean equals(Object obj) {

	// Equality looks only at the key, not the values, in line with the key-based hashCode in
	// DataSeries.
	if (obj == this) {
	    return true;
	}

	if (!(obj instanceof Category)) {
	    return false;
	}

	Category that = (Category) obj;
	if (!key.equals(that.key)) {
	    return false;
	}

	return true;
    }

    /**
     * Returns a set with all keys (category keys) in this category.
     * 
     * @return Category keys
     */
    public HashSet<Comparable<?>> getCategoryKeySet() {
	// Returns a new set each call, so changing it leaves the category untouched.
	HashSet<Comparable<?>> keys = new HashSet<Comparable<?>>();

	for (KeyedValue value : values) {
	    keys.add(value.getKey());
	}

	return keys;
    }
}
