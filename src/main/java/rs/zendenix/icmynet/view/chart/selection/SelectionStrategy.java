package rs.zendenix.icmynet.view.chart.selection;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.chart.Chart;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.graphics.PathData;

/**
 * Selection strategy is used to visualise the active/selected series.
 */
public abstract class SelectionStrategy
{
	public abstract void selectSeries(Chart<?, ?> chart, DataSeries series);

	/**
	 * Revert changes made on paths by this strategy.
	 * 
	 * @param excluding
	 *            paths to exclude from reverting
	 */
	protected void revertSelection(Chart<?, ?> chart, List<PathData> excluding)
	{
		List<PathData> toRevert = new ArrayList<PathData>(chart.getPathRegistry().getAllPaths());

		if (excluding != null)
			toRevert.removeAll(excluding);

		for (PathData pd : toRevert)
		{
			pd.revertProperties();
			pd.getPath().render();
		}
	}

	/**
	 * Default keeps the drawing order unchanged.
	 */
	protected boolean shouldBringToFront(@SuppressWarnings("unused") PathData pathData)
	{
		return false;
	}

	/**
	 * Subclasses should override this if there's a reason to only modify specific paths.
	 */
	protected boolean shouldSelect(@SuppressWarnings("unused") PathData pathData)
	{
		return true;
	}
}
