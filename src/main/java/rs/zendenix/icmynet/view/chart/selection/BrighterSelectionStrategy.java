/*
 * Highlights the paths of one series by brightening them. Every path of the chart outside that
 * series is first put back to its earlier properties. Each of the series' own paths then gets
 * adjusted properties: a brighter fill and darker stroke if it is filled, otherwise a brighter,
 * doubled-width stroke over a transparent fill. A null series only undoes earlier highlighting.
 */
package rs.zendenix.icmynet.view.chart.selection;

import java.util.List;

import rs.zendenix.icmynet.fabricjs.client.util.ColorConverter;
import rs.zendenix.icmynet.fabricjs.client.util.ColorUtil;
import rs.zendenix.icmynet.view.chart.Chart;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Brighten chosen series
 */
public class BrighterSelectionStrategy extends SelectionStrategy
{
	@Override
	public void selectSeries(Chart<?, ?> chart, DataSeries series)
	{
		if (series != null)
		{
			List<PathData> data = chart.getPathRegistry().getPathData(series);

			// The series' own paths are left out of the revert, so only the other paths lose their
			// highlighting.
			revertSelection(chart, data);

			for (PathData pd : data)
			{
				if (!shouldSelect(pd))
					continue;

				// The changes go onto copy() of the path's properties, and applyProperties then
				// applies that copy to the path.
				RenderProperties props = pd.getProperties().copy();

				if (pd.getPath().hasFillColor())
				{
					// Both new colours come from the same hex fill, so a filled shape keeps a
					// single hue with a lighter inside and a darker edge.
					String fill = ColorConverter.nameToHex(props.getFillColor());
					props.setFillColor(ColorUtil.brighter(fill))
					     .setStrokeColor(ColorUtil.darker(fill));
				}
				else
				{
					// The doubled width makes a line stand out even without a fill, e.g. a stroke
					// of 1.5 becomes 3.
					props.setStrokeColor(ColorUtil.brighter(ColorConverter.nameToHex(props.getStrokeColor())))
					     .setFillColor("transparent")
					     .setStrokeWidth(props.getStrokeWidth() * 2);
				}

				pd.applyProperties(props);

				// The base SelectionStrategy returns false, so paths are raised above others only
				// when a subclass overrides this.
				if (shouldBringToFront(pd))
					pd.getPath().bringToFront();
			}
		}
		else
			revertSelection(chart, null);
	}
}
