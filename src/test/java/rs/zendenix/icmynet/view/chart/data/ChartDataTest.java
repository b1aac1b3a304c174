/*
 * Each test builds a small chart dataset or helper by hand, runs one data class on it and checks
 * exact numbers or identities. Covered are the XY resampler, DoubleRange arithmetic, stack
 * boundaries and stack history, a renderer command run with a null third argument, category and
 * pie datasets. Tests share no state; the only common code is the series helper, so each case can
 * be read and changed alone.
 */
package rs.zendenix.icmynet.view.chart.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import rs.zendenix.icmynet.view.chart.data.bar.Category;
import rs.zendenix.icmynet.view.chart.data.bar.CategoryDataset;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.common.KeyedValue;
import rs.zendenix.icmynet.view.chart.data.pie.PieDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatasetResampler;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.deferred.RendererCommand;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.util.StackHistory;
import rs.zendenix.icmynet.view.chart.util.StackUtil;

/**
 * The data rules of the canvas charts; none of them needs a browser.
 */
public class ChartDataTest {

	/**
	 * Builds a series from varargs points through Arrays.asList, which gives a fixed-size list
	 * backed by the array.
	 */
	private static XYSeries series(String key, XYDatapoint... points) {
		return new XYSeries(key, Arrays.asList(points));
	}

	@Test
	public void resamplesPlainPointsToAveragesInTheMiddleOfEachBucket() {
		XYDataset dataset = new XYDataset("plain");
		RenderProperties red = new RenderProperties().setStrokeColor("red");
		dataset.addSeriesWithProperties(series("a", new XYDatapoint(0, 1), new XYDatapoint(1, 3),
				new XYDatapoint(2, 5), new XYDatapoint(3, 7), new XYDatapoint(4, 9)), red);
		// The points span x 0..4, so two buckets are 2 wide and their middles are x=1 and x=3.
		XYDataset resampled = new XYDatasetResampler().resampleSimple(dataset, 2);
		XYSeries a = resampled.getSeriesByIndex(0);
		// The render properties carry over by identity, not as a copy.
		assertSame(red, resampled.getProperties("a"));
		assertEquals(2, a.getValueCount());
		assertEquals(1, a.getValue(0).getX(), 1e-9);
		assertEquals(2, a.getValue(0).getY(), 1e-9); // 1 and 3
		assertEquals(3, a.getValue(1).getX(), 1e-9);
		assertEquals(7, a.getValue(1).getY(), 1e-9); // 5, 7 and the point on the last edge, 9

		// no series with more points than asked for: the dataset itself comes back
		assertSame(dataset, new XYDatasetResampler().resampleSimple(dataset, 500, 100));
		// A dataset with no series at all also comes back unchanged.
		XYDataset empty = new XYDataset("empty");
		assertSame(empty, new XYDatasetResampler().resampleSimple(empty, 2));
	}

	@Test
	public void resamplesSamplesKeepingTheirAreaAndSplittingThoseThatCrossABucketEdge() {
		XYDataset dataset = new XYDataset("samples");
		// Each sample covers x to x plus its delta, so the three cover 0..1, 1..2 and 2..3.5; two
		// buckets over 3.5 are 1.75 wide each.
		dataset.addSeries(series("a", new XYSample(0, 1, 2), new XYSample(1, 1, 4), new XYSample(2, 1.5, 6)));
		XYSeries a = new XYDatasetResampler().resampleSimple(dataset, 2).getSeriesByIndex(0);
		assertEquals(2, a.getValueCount());
		XYSample first = (XYSample) a.getValue(0), second = (XYSample) a.getValue(1);
		assertEquals(1.75, first.getDelta(), 1e-9);
		// 2*1 + 4*0.75 in the first bucket, 4*0.25 + 6*1.5 in the second
		assertEquals(5 / 1.75, first.getY(), 1e-9);
		// The second bucket starts where the first ends.
		assertEquals(1.75, second.getX(), 1e-9);
		assertEquals(10 / 1.75, second.getY(), 1e-9);
	}

	@Test
	public void doubleRangeRules() {
		DoubleRange range = new DoubleRange(10.0, 20.0);
		// The length is 10, so the lower side moves out by 10*0.1=1 and the upper by 10*0.2=2.
		assertEquals("[9.0..22.0]", range.paddByFactor(0.1, 0.2).toString());
		// The length is 20, so each side moves out by 2.
		assertEquals("[-12.0..12.0]", new DoubleRange(-10.0, 10.0).paddByFactor(0.1, 0.1).toString());
		// The factor is (12.5-10)/10.
		assertEquals(0.25, range.factorOf(12.5), 1e-9);
		assertEquals(12.5, range.valueAtFactor(0.25), 1e-9);
		// a join with an open side stays open, an intersection takes the tighter bound
		assertEquals("[..20.0]", range.join(new DoubleRange(null, 15.0)).toString());
		assertEquals("[12.0..20.0]", range.intersection(new DoubleRange(12.0, null)).toString());
		// A lower bound above the upper bound makes the range empty.
		assertTrue(new DoubleRange(5.0, 1.0).isEmpty());
		// Joining a range with no bounds gives back the other range itself.
		assertSame(range, new DoubleRange().join(range));
		assertTrue(new DoubleRange(3.0, 3.0).isDegenerate());
		// A zero-length range yields factor 0 instead of dividing by its zero length.
		assertEquals(0, new DoubleRange(3.0, 3.0).factorOf(3.0), 1e-9);
		// An open lower side reaches below 10, so it is not contained.
		assertFalse(range.contains(new DoubleRange(null, 15.0)));
		assertTrue(range.contains(new DoubleRange(11.0, 15.0)));
		assertFalse(range.isOverlapping(new DoubleRange(21.0, 30.0)));
	}

	@Test
	public void stackUtilBoundariesAreTheLowestAndHighestStackTops() {
		XYDataset dataset = new XYDataset("stack");
		dataset.addSeries(series("a", new XYDatapoint(0, 2), new XYDatapoint(1, 5)));
		dataset.addSeries(series("b", new XYDatapoint(0, 3), new XYDatapoint(2, 1)));
		DoubleRange bounds = StackUtil.getBoundaries(dataset);
		// The lowest top is 1, at x=2, where only b has a point.
		assertEquals(1, bounds.getLowerBound(), 1e-9);
		assertEquals(5, bounds.getUpperBound(), 1e-9); // 2 + 3 at x=0, 5 alone at x=1
	}

	@Test
	public void stackHistoryAddsUpAndInterpolatesMissingKeys() {
		StackHistory sampled = new StackHistory(4, true, 1.0);
		// putValue returns the running sum at the key: 3, then 3+2=5.
		assertEquals(3, sampled.putValue(0.0, 3.0), 1e-9);
		assertEquals(5, sampled.putValue(0.0, 2.0), 1e-9);
		// The previous value is the sum before the last addition at that key.
		assertEquals(3, sampled.getPreviousValue(0.0), 1e-9);
		assertEquals(0, sampled.getValue(7.0), 1e-9); // sampled: a missing key is the default

		StackHistory plain = new StackHistory(4, false, 2.0);
		plain.putValue(0.0, 10.0);
		plain.putValue(2.0, 20.0);
		assertEquals(2.0, plain.getNeighboringKeyOf(0.0, true), 1e-9);
		assertEquals(Arrays.asList(0.0, 2.0), plain.getKeys(0.0, 2.0));
		// 10 + (20-10)*(1-0)/2 = 15.
		assertEquals(15, plain.getValue(1.0), 1e-9);
		// keys further apart than the minimal delta are not interpolated between
		plain.putValue(6.0, 1.0);
		assertEquals(0, plain.getValue(4.0), 1e-9);
		// a falling value falls from the lower key on
		StackHistory falling = new StackHistory(4, false, 2.0);
		falling.putValue(0.0, 20.0);
		falling.putValue(2.0, 10.0);
		// 20 + (10-20)*1.5/2 = 12.5.
		assertEquals(12.5, falling.getValue(1.5), 1e-9);
	}

	@Test
	public void stackHistoryKeysAndNeighboursFromWhereverTheCursorStands() {
		StackHistory history = new StackHistory(4, true, 1.0);
		for (double key = 0; key < 3; key++)
			history.putValue(key, 1.0);
		// With keys 0, 1 and 2 stored, asking from 0 lists all three in ascending order.
		assertEquals(Arrays.asList(0.0, 1.0, 2.0), history.getKeys(0.0));
		assertEquals(1.0, history.getNeighboringKeyOf(0.0, true), 1e-9);
		// reached moving forward, then moving back
		assertEquals(2.0, history.getNeighboringKeyOf(1.0, true), 1e-9);
		assertEquals(0.0, history.getNeighboringKeyOf(1.0, false), 1e-9);
		// The last key has no next neighbour, so null comes back.
		assertNull(history.getNeighboringKeyOf(2.0, true));
	}

	@Test
	public void aCommandWithoutAnExecutorCompletes() {
		XYDataset dataset = new XYDataset("detached");
		dataset.addSeries(series("a", new XYDatapoint(0, 1)));
		// The fourth argument is false and the third is null; the test expects this command to
		// finish on its own.
		RendererCommand detached = new RendererCommand(dataset.getSeriesByIndex(0), dataset, null, false) {
			@Override
			public boolean execute() {
				nextChunk();
				return shouldRepeat();
			}
		};
		// The single point fits in one chunk, so shouldRepeat is false after the first call and
		// the command reports itself complete.
		assertFalse(detached.execute());
		assertTrue(detached.isComplete());
	}

	@Test
	public void categoriesReplaceValuesByKey() {
		Category first = new Category("first");
		first.addValue(new KeyedValue("x", 1));
		first.addValue(new KeyedValue("y", 2));
		// A second value under key x replaces the first instead of adding a third entry.
		first.addValue(new KeyedValue("x", 3));
		assertEquals(2, first.getValueCount());
		assertEquals(3, first.getValue(first.getValueIndex("x")).getValue(), 1e-9);
		// An unknown key gives a null index rather than a number.
		assertNull(first.getValueIndex("z"));
		Category second = new Category("second");
		second.addValue(new KeyedValue("z", 4));
		CategoryDataset dataset = new CategoryDataset("bars");
		dataset.addSeries(first);
		dataset.addSeries(second);
		// The key set is the union over all categories; both sides are compared as sets, so order
		// is not checked.
		assertEquals(new HashSet<Object>(Arrays.asList("x", "y", "z")), new HashSet<Object>(dataset.getKeySet()));
		assertEquals(new HashSet<Object>(Arrays.asList("first", "second")), new HashSet<Object>(dataset.getCategorySet()));
	}

	@Test
	public void pieSlicesShareTheFullAngleByValue() {
		PieDataset pie = new PieDataset();
		pie.addSeries(new KeyedValue("a", 1));
		pie.addSeries(new KeyedValue("b", 3));
		assertEquals(4, pie.getSummaryValue(), 1e-9);
		// Slice a holds 1 of 4, so 2π*1/4 = π/2.
		assertEquals(Math.PI / 2, pie.getAngle(0), 1e-9);
		// Slice b holds 3 of 4, so 2π*3/4 = 3π/2; angles can be looked up by index or by key.
		assertEquals(Math.PI * 3 / 2, pie.getAngle("b"), 1e-9);
	}
}
