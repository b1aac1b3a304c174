/*
 * Keeps a running total for each double key, such as stacked chart values, together with the total
 * before the last addition. Keys sit in a list with a two-way cursor that gotoKey, getKeys and
 * getNeighboringKeyOf move and leave in place, so the result of a call can depend on where earlier
 * calls left it. When not sampled, looking up a missing key between two neighbours exactly
 * minimalDelta apart stores a linearly interpolated entry and inserts that key at the cursor.
 */
package rs.zendenix.icmynet.view.chart.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class StackHistory
{
	/**
	 * Key to entry; the map's iteration order is not used for lookups, keys holds the order that
	 * matters.
	 */
	private Map<Double, StackHistoryEntry> values;
	private double defaultValue;
	/**
	 * currentIndex and currentKey describe the element the cursor last returned or inserted;
	 * currentKey stays null while no key exists.
	 */
	private ListIterator<Double> currentPointer;
	private int currentIndex;
	private Double currentKey;
	private List<Double> keys;
	/**
	 * When true, missing keys are never interpolated and lookups fall back to defaultValue.
	 */
	private boolean sampled;
	/**
	 * Compared with != against the neighbours' exact distance, so the spacing must equal it
	 * exactly.
	 */
	private double minimalDelta;

	public StackHistory(int initialCapacity, boolean sampled, double minimalDelta)
	{
		this(initialCapacity, 0.0, sampled, minimalDelta);
	}

	public StackHistory(int initialCapacity, double defaultValue, boolean sampled, double minimalDelta)
	{
		this.defaultValue = defaultValue;
		this.minimalDelta = minimalDelta;
		values = new LinkedHashMap<Double, StackHistoryEntry>(initialCapacity);
		this.sampled = sampled;
		keys = new ArrayList<Double>();
		currentPointer = keys.listIterator();
		// On an empty list this moves nothing and leaves currentKey null.
		movePointer(true);
	}

	/**
	 * A new key stores the value with defaultValue as its previous and returns it. For an existing
	 * entry the value is added: total 5 plus 3 returns 8 and keeps 5 as previous. An interpolated
	 * entry created by getEntry gets the value added on top of it.
	 */
	public double putValue(Double key, Double value)
	{
		StackHistoryEntry entry = getEntry(key);

		if (entry == null)
		{
			values.put(key, new StackHistoryEntry(value));
			injectKey(key);
			return value;
		}

		return entry.setValue(value);
	}

	/**
	 * When not sampled, this lookup can create and store an interpolated entry as a side effect.
	 */
	public double getValue(Double key)
	{
		StackHistoryEntry entry = getEntry(key);

		if (entry == null)
		{
			return defaultValue;
		}

		return entry.getValue();
	}

	public double getPreviousValue(Double key)
	{
		StackHistoryEntry entry = getEntry(key);

		if (entry == null)
		{
			return defaultValue;
		}

		return entry.getPrevious();
	}

	/**
	 * Uses getKeys to move the cursor toward the key and take up to two keys around it, which
	 * serve as the interpolation neighbours.
	 */
	private StackHistoryEntry getEntry(Double key)
	{
		StackHistoryEntry entry = values.get(key);
		if (entry == null && !sampled)
		{
			// interpolate between the two neighbouring keys
			List<Double> keyTrace = getKeys(null, key, 2);
			if (keyTrace.size() >= 2)
			{
				Double firstKey = keyTrace.get(keyTrace.size() - 2), secondKey = keyTrace.get(keyTrace.size() - 1);
				Double lowerKey = Math.min(firstKey, secondKey), higherKey = Math.max(firstKey, secondKey);
				Double keyDiff = Math.abs(secondKey - firstKey);
				// Returns null, giving callers defaultValue, if the key lies outside the two
				// neighbours or they are not minimalDelta apart.
				if (key < lowerKey || key > higherKey || keyDiff != minimalDelta)
				{
					return null;
				}
				StackHistoryEntry firstEntry = values.get(firstKey), secondEntry = values.get(secondKey);

				// An entry whose previous equals its value or equals defaultValue gives its
				// current value; any other entry gives its previous value.
				boolean conflictingFirstEntry = firstEntry.getValue() == firstEntry.getPrevious() || firstEntry.getPrevious() == defaultValue, conflictingSecondEntry = secondEntry.getValue() == secondEntry
				        .getPrevious() || secondEntry.getPrevious() == defaultValue;
				Double firstValue = conflictingFirstEntry ? firstEntry.getValue() : firstEntry.getPrevious(), secondValue = conflictingSecondEntry ? secondEntry.getValue() : secondEntry
				        .getPrevious();
				Double lowerValue = lowerKey.equals(firstKey) ? firstValue : secondValue;
				// Example: keys 0 and 2 with values 10 and 20, key 1 gives 10 + 10 * 0.5 = 15; with
				// values 20 and 10, key 1.5 gives 20 - 10 * 0.75 = 12.5.
				Double xFactor = Math.abs(key - lowerKey) / keyDiff, yDiff = (lowerKey.equals(firstKey) ? secondValue : firstValue) - lowerValue;
				entry = new StackHistoryEntry(lowerValue + (yDiff * xFactor));
				// Storing the result lets later lookups find it directly, and injectKey inserts it
				// at the cursor that getKeys left beside it.
				values.put(key, entry);
				injectKey(key);
			}
		}
		return entry;
	}

	/**
	 * Moves one step at a time until it reaches the key, steps past it or reaches an end of the
	 * list, so for an absent key it stops on the first key beyond it.
	 */
	private void gotoKey(Double key)
	{
		if (currentKey == null || currentKey.equals(key))
		{
			return;
		}
		if (currentKey < key)
		{
			while (currentKey < key && currentPointer.hasNext())
			{
				movePointer(true);
			}
		}
		else
		{
			while (currentKey > key && currentPointer.hasPrevious())
			{
				movePointer(false);
			}
		}
	}

	/**
	 * Inserts at the cursor position, so keys stay ordered only when the cursor was left beside
	 * the right spot. The cursor then stands on the new key.
	 */
	private void injectKey(Double key)
	{
		currentKey = key;
		currentPointer.add(key);
		currentIndex = currentPointer.previousIndex();
	}

	public List<Double> getKeys(Double to)
	{
		return getKeys(null, to, null);
	}

	public List<Double> getKeys(Double from, Double to)
	{
		return getKeys(from, to, null);
	}

	/**
	 * Moves the cursor from its current position, or from from, to to and returns the keys passed
	 * in ascending order. A positive limit keeps the last limit keys when moving forward and the
	 * first limit when moving back. It returns an empty list when there are no keys or the cursor
	 * is already on to.
	 */
	public List<Double> getKeys(Double from, Double to, Integer limit)
	{
		if (from != null)
		{
			gotoKey(from);
		}
		if (currentKey == null || currentKey.equals(to))
		{
			return new ArrayList<Double>();
		}
		int startIndex = currentIndex, endIndex = currentIndex;

		if (currentKey < to)
		{
			while (currentKey < to && currentPointer.hasNext())
			{
				movePointer(true);
				endIndex = currentIndex;
			}

			// subList's end is exclusive, so the end index is raised by one so that the key
			// reached at or beyond to is included.
			if ((currentKey - to) >= 0)
			{
				endIndex++;
			}

			if (limit != null && limit > 0)
			{
				startIndex = endIndex - limit;
			}
		}
		else
		{
			endIndex++;
			while (currentKey > to && currentPointer.hasPrevious())
			{
				startIndex = currentIndex;
				movePointer(false);
			}

			if ((to - currentKey) >= 0)
			{
				startIndex--;
			}
			if (limit != null && limit > 0)
			{
				endIndex = startIndex + limit;
			}
		}

		// The limit arithmetic can push the indices outside the list; they are clamped to its
		// bounds.
		startIndex = Math.max(startIndex, 0);
		endIndex = Math.min(endIndex, keys.size());

		// Indices that still do not fit, or an empty range reaching get(0), throw, and such cases
		// yield an empty list.
		try
		{
			List<Double> sublist = new ArrayList<Double>(keys.subList(startIndex, endIndex));
			if (sublist.get(0) > sublist.get(sublist.size() - 1))
			{
				Collections.reverse(sublist);
			}
			return sublist;
		}
		catch (IndexOutOfBoundsException | IllegalArgumentException e)
		{
		}
		return new ArrayList<Double>();
	}

	/**
	 * Records the index of the element about to be returned before moving; at an end of the list
	 * it moves nothing and returns null.
	 */
	private Double movePointer(boolean next)
	{
		if (next)
		{
			if (currentPointer.hasNext())
			{
				currentIndex = currentPointer.nextIndex();
				return currentKey = currentPointer.next();
			}
		}
		else
		{
			if (currentPointer.hasPrevious())
			{
				currentIndex = currentPointer.previousIndex();
				return currentKey = currentPointer.previous();
			}
		}
		return null;
	}

	/**
	 * Returns the key beside the given one in list order, or null at an end. For an absent key it
	 * returns the key the cursor stopped on instead. The cursor is sent back to the key
	 * afterwards.
	 */
	public Double getNeighboringKeyOf(Double key, boolean next)
	{
		if (currentKey == null)
		{
			return null;
		}
		gotoKey(key);
		if (currentKey.equals(key))
		{
			Double resultKey = null;
			if (next && currentPointer.hasNext())
			{
				// Where the key was reached moving back, the first move only returns the key
				// itself, so a second move is needed to reach the neighbour.
				if (currentPointer.nextIndex() == currentIndex)
				{
					movePointer(true);
				}
				resultKey = movePointer(true);
			}
			else if (!next && currentPointer.hasPrevious())
			{
				if (currentPointer.previousIndex() == currentIndex)
				{
					movePointer(false);
				}
				resultKey = movePointer(false);
			}
			gotoKey(key);
			return resultKey;
		}
		else
		{
			return currentKey;
		}
	}

	/**
	 * Inner class, so new entries use the enclosing history's defaultValue as their starting
	 * previous value.
	 */
	class StackHistoryEntry
	{
		private double value;
		private double previous;

		StackHistoryEntry(double value)
		{
			this.previous = defaultValue;
			this.value = value;
		}

		double getValue()
		{
			return value;
		}

		/**
		 * Adds to the total rather than replacing it, keeping the old total as previous.
		 */
		double setValue(double value)
		{
			previous = this.value;
			this.value += value;
			return this.value;
		}

		double getPrevious()
		{
			return previous;
		}
	}

}
