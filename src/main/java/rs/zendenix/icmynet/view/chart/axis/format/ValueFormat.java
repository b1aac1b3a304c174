package rs.zendenix.icmynet.view.chart.axis.format;

import java.io.Serializable;

import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;

/**
 * 
 * Perform formatting of ranges along axes
 * 
 * Value format is responsible to perform textual scaling of axis values
 * for range axes and to provide formatting to data that can be translated
 * to either numeric or textual value, respectively.
 *
 */
public interface ValueFormat extends Serializable {

	/**
	 * Prepare value scale for any given formatting.
	 * 
	 * @param range
	 */
	public void prepare(DoubleRange range);

	/**
	 * Format a value
	 * 
	 * @param value
	 * @param scale
	 * @return textual representation of a numeric value
	 */
	public String format(Number value, TickScale scale);

}
