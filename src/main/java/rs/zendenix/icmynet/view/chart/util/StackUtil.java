package rs.zendenix.icmynet.view.chart.util;

import java.util.HashMap;

import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class StackUtil
{
	/**
	 * Computes the range of the stacked Y values, summing up all series' Y values that share the same X.
	 * 
	 * @param dataset
	 * @return DoubleRange
	 */
	public static DoubleRange getBoundaries(XYDataset dataset)
	{
		HashMap<Double, Double> tracking = new HashMap<>();
		Double min = null, max = null;
		for (int i = 0; i < dataset.getSeriesCount(); i++)
		{
			XYSeries series = dataset.getSeriesByIndex(i);
			for (int j = 0; j < series.getValueCount(); j++)
			{
				XYDatapoint value = series.getValue(j);
				Double x = value.getX(), y = value.getY();
				Double existing = tracking.get(x);

				if (existing != null)
				{
					y += existing;
				}
				tracking.put(x, y);
				min = min == null ? y : Math.min(min, y);
				max = max == null ? y : Math.max(max, y);
			}
		}
		return new DoubleRange(min, max);
	}
}
