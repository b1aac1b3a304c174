package rs.zendenix.icmynet.view.chart.data.xy;

import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

public class XYDatasetResampler {

	/**
	 * Resamples the dataset so it has one value per {@code sampleWidth} pixels (rounded down).
	 * 
	 * @param original
	 * 		Original dataset to resample.
	 * @param chartWidth
	 * 		Width, in pixels that the dataset is to be rendered at.
	 * @param sampleWidth
	 * 		Width, in pixels that a sample shall be rendered at.
	 * @return
	 * 		Resampled dataset. If no series of the original dataset has more values than
	 * 		the resulting sample count, returns the original dataset.
	 */
	public XYDataset resampleSimple(XYDataset original, int chartWidth, int sampleWidth) {
		// Floor division: a 500 pixel chart with 3 pixel samples gives 166 samples. A sampleWidth
		// of zero gives infinity, which the cast turns into Integer.MAX_VALUE.
		return resampleSimple(original, (int) Math.floor((double) chartWidth / sampleWidth));
	}
	
	/**
	 * Resamples the dataset so it has {@code count} samples.
	 * 
	 * @param original
	 * 		Original dataset to resample.
	 * @param count
	 * 		Number of samples the dataset shall be resampled to.
	 * @return
	 * 		Resampled dataset. If no series of the original dataset has more values than
	 * 		{@code count}, returns the original dataset.
	 */
	public XYDataset resampleSimple(XYDataset original, int count) {
		// The X range is taken over all series, so every series is bucketed on the same grid and
		// the buckets line up across series.
		DoubleRange range = original.getDatasetRange();
		// Null for a dataset without values, which is returned unchanged below.
		Double minX = range.getLowerBound();
		Double maxX = range.getUpperBound();
		// Nothing is resampled unless at least one series has more points than count; the original
		// dataset instance is then returned unchanged.
		if(!shouldSample(original, count)) {
			return original;
		}
		// Bucket width: an X range of 0 to 100 with 4 samples gives buckets 25 wide.
		double delta = (maxX - minX) / count;
		XYDataset resampled = new XYDataset(original.getKey());
		for(XYSeries series : original.getAllSeries()) {
			boolean sampled = isSampledSeries(series);
			Bucket[] buckets = new Bucket[count];
			for(XYDatapoint dp : series.getValues()) {
				// A point exactly at maxX belongs to the last bucket, and a sample in the last
				// bucket has no next one to split into.
				int idx = Math.min((int) Math.floor((dp.getX() - minX) / delta), count - 1);
				double next = minX + (delta * (idx + 1));
				// Split value into two buckets, split according to overlapping sample
				if(sampled) {
					XYSample sample = (XYSample) dp;
					// The sample ends before the next bucket starts
					if(sample.getSampleEnd() < next || idx == count - 1) {
						// Whole sample goes into same bucket
						addValue(buckets, idx, sample.getY() * sample.getDelta());
					}
					else {
						// One part of the sample goes into one bucket
						addValue(buckets, idx, sample.getY() * sample.getDelta() * ((next - sample.getX()) / sample.getDelta()));
						// One part goes to the other bucket
						addValue(buckets, idx + 1, sample.getY() * sample.getDelta() * ((sample.getSampleEnd() - next) / sample.getDelta()));
					}
				}
				else {
					addValue(buckets, idx, dp.getY());
				}
			}
			XYSeries newSeries = new XYSeries(series.getKey());
			for(int i = 0; i < buckets.length; i++) {
				if(buckets[i] != null) {
					// If the series represents sampled dataset
					if(sampled) {
						// Each bucket holds the sum of value * delta of the incoming samples; dividing by the
						// new delta gives the value of one outgoing sample covering the whole bucket
						newSeries.addValue(new XYSample(minX + (delta * i), delta, buckets[i].getValue() / delta));
					}
					else {
						// Plain datapoints are averaged and placed in the middle of the bucket
						newSeries.addValue(new XYDatapoint(minX + (delta * i) + (delta / 2d), buckets[i].getAverage()));
					}
				}
			}
			resampled.addSeries(newSeries);
			// Each series keeps the properties it had in the original dataset.
			if(original.getProperties(series.getKey()) != null) {
				resampled.putProperties(series.getKey(), original.getProperties(series.getKey()));
			}
		}
		return resampled;
	}
	
	/**
	 * Checks if the dataset has more values than {@code expected}, if it does, then it can be resampled.
	 * 
	 * @param dataset
	 * 		Dataset to check.
	 * @param expected
	 * 		Total number of values to check for.
	 * @return
	 * 		True if the largest series of the dataset has more values than {@code expected}.
	 */
	private boolean shouldSample(XYDataset dataset, int expected) {
		Integer valueCount = null;
		for(XYSeries series : dataset.getAllSeries()) {
			// Keeps the largest series size; an empty dataset leaves valueCount null, and then
			// nothing is sampled.
			if(valueCount != null && valueCount >= series.getValueCount()) {
				continue;
			}
			valueCount = series.getValueCount();
		}
		return valueCount != null && valueCount > expected;
	}
	
	/**
	 * Determines if the series instance will be resampled as a XYSample series,
	 * saving both datapoints and their sample sizes.
	 * 
	 * @param series
	 * 		Series to check.
	 * @return
	 * 		True if the series consists of samples, false if it consists of plain datapoints or is empty.
	 * @throws IllegalArgumentException
	 * 		If the series mixes samples and plain datapoints.
	 */
	private boolean isSampledSeries(XYSeries series) {
		Boolean sampled = null;
		for(XYDatapoint dp : series.getValues()) {
			if(dp instanceof XYSample) {
				if(sampled == null) {
					sampled = true;
				}
				else if(!sampled) {
					throw new IllegalArgumentException("Series contains both samples and datapoints");
				}
			}
			else {
				if(sampled == null) {
					sampled = false;
				}
				else if(sampled) {
					throw new IllegalArgumentException("Series contains both datapoints and samples");
				}
			}
		}
		// An empty series counts as plain datapoints.
		return sampled != null && sampled;
	}
	
	/**
	 * Adds a value to array of buckets at the given index, effectively adding the value to the summary
	 * of values.
	 * 
	 * @param buckets
	 * 		Buckets for the array of samples we're creating.
	 * @param idx
	 * 		Index of bucket in which the value is to be inserted.
	 * @param value
	 * 		The value to add to the bucket summary.
	 */
	private void addValue(Bucket[] buckets, int idx, double value) {
		if(buckets[idx] == null) {
			buckets[idx] = new Bucket();
		}
		buckets[idx].addValue(value);
	}
	
	/**
	 * A single bucket of datapoints while we're resampling the dataset.
	 */
	private class Bucket {
		
		/**
		 * Value of the bucket, which is the summary of added values.
		 */
		private double value = 0d;
		
		/**
		 * Total number of values added to the bucket.
		 */
		private int count = 0;
		
		/**
		 * Default constructor.
		 */
		public Bucket() { }
		
		/**
		 * Adds a value to bucket and updates the count.
		 * 
		 * @param value
		 * 		Value to add to the bucket.
		 */
		public void addValue(double value) {
			this.value += value;
			this.count++;
		}
		 
		/**
		 * Gets the summary value of the bucket.
		 * 
		 * @return
		 * 		The bucket value.
		 */
		public double getValue() {
			return value;
		}
		
		/**
		 * Gets the average of the bucket--summary value of the bucket divided by number of values inserted into the bucket.
		 * 
		 * @return
		 * 		Bucket average.
		 */
		public double getAverage() {
			// Only called on buckets that received a value, so count is at least 1 and the
			// division never divides by zero.
			return value / count;
		}
	}
}
