package rs.zendenix.icmynet.view.chart.data.bar;

import java.util.HashSet;

import rs.zendenix.icmynet.view.chart.data.common.DataSet;

/**
 * Holds bar categories and associated values.
 * 
 * @see Category
 */
public class CategoryDataset extends DataSet<Category> {

    private static final long serialVersionUID = 1L;

    /**
     * Non argument constructor, creates a dataset with an auto-generated key.
     */
    public CategoryDataset() {

    }

    /**
     * Constructor, creates a dataset with the given key.
     * 
     * @param key
     * @see DataSet
     */
    public CategoryDataset(Comparable<?> key) {
	super(key);
    }

    /**
     * Checks if the dataset is equal to the given object.
     * 
     * @param obj
     *            The object to compare to
     * @return True if dataset is equal to the object, false if not
     */
    @Override
    public boolean equals(Object obj) {

	// Two datasets with the same key are equal whatever their contents. This agrees with the
	// key-based hashCode in DataSet.
	if (obj == this) {
	    return true;
	}

	if (!(obj instanceof CategoryDataset)) {
	    return false;
	}

	// The no-argument constructor always gives a non-null key. A dataset built with a null key
	// throws NullPointerException in equals.
	CategoryDataset that = (CategoryDataset) obj;
	if (!key.equals(that.key)) {
	    return false;
	}

	return true;
    }

    /**
     * Returns the keys (category keys) from all categories in this dataset.
     * 
     * @return Value keys in this dataset
     */
    public HashSet<Comparable<?>> getKeySet() {
	// Union of value keys across all categories. Duplicates collapse, and the order is
	// unspecified.
	HashSet<Comparable<?>> keys = new HashSet<Comparable<?>>();

	for (Category category : data) {
	    keys.addAll(category.getCategoryKeySet());
	}

	return keys;
    }

    /**
     * Returns the keys (categories keys) in this dataset.
     * 
     * @return Category keys in this dataset
     */
    public HashSet<Comparable<?>> getCategorySet() {
	HashSet<Comparable<?>> categories = new HashSet<Comparable<?>>();

	for (Category category : data) {
	    categories.add(category.getKey());
	}

	return categories;
    }
}
