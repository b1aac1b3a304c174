package rs.zendenix.icmynet.chart;

import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.AxisPair;
import rs.zendenix.icmynet.chart.axis.dynamics.AxisUnits;
import rs.zendenix.icmynet.chart.axis.dynamics.DateAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.formatter.DecimalAxisTickScale;
import rs.zendenix.icmynet.chart.data.Datapoint;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.PieDatapoint;
import rs.zendenix.icmynet.chart.data.PieDataset;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.ClipEvent;
import rs.zendenix.icmynet.chart.event.DataClickEvent;
import rs.zendenix.icmynet.chart.event.PieClickEvent;
import rs.zendenix.icmynet.chart.graphics.WrappedText;
import rs.zendenix.icmynet.chart.renderer.AbstractRenderer;
import rs.zendenix.icmynet.chart.renderer.DatapointShapeType;
import rs.zendenix.icmynet.chart.renderer.GraphicalData;
import rs.zendenix.icmynet.chart.renderer.PieRenderer;
import rs.zendenix.icmynet.chart.renderer.XYAreaRenderer;
import rs.zendenix.icmynet.chart.renderer.XYFastLineRenderer;
import rs.zendenix.icmynet.chart.renderer.XYFastSampledStackedAreaRenderer;
import rs.zendenix.icmynet.chart.renderer.XYFastStackedAreaRenderer;
import rs.zendenix.icmynet.chart.renderer.XYLineRenderer;
import rs.zendenix.icmynet.chart.renderer.XYSampledAreaRenderer;
import rs.zendenix.icmynet.chart.renderer.XYSampledLineRenderer;
import rs.zendenix.icmynet.chart.renderer.XYSampledStackedAreaRenderer;
import rs.zendenix.icmynet.chart.renderer.XYScatterRenderer;
import rs.zendenix.icmynet.chart.renderer.XYStackedAreaRenderer;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * The SVG charts in headless Chromium, built the way ChartEntryPoint and PieChartEntryPoint build
 * them, with fixed values in place of the demos' random ones.
 */
public class ChartTest extends GWTTestCase {
	// the plot of the demo chart: x from 70 to 930, y from 10 to 200
	private static final int LEFT = 70, RIGHT = 930, TOP = 10, BOTTOM = 200;

	private Chart chart;
	private DecimalAxis xAxis, yAxis, yReverseAxis;
	private Dataset dataset;
	/**
	 * Filled by the handlers a test adds; gwtSetUp empties it before each test.
	 */
	private final List<Object> events = new ArrayList<Object>();

	@Override
	public String getModuleName() {
		return "rs.zendenix.icmynet.Charts";
	}

	@Override
	protected void gwtSetUp() {
		// Each test starts from an empty page, so elementFromPoint finds only the chart of the
		// current test.
		RootPanel.get().clear();
		events.clear();
	}

	/** The demo's chart and axes, with a dataset drawn by the given renderer. */
	private void demoChart(AbstractRenderer renderer) {
		// From basepoint (70, 200) the x axis spans 860 pixels to 930 and the y axis 190 pixels up
		// to 10, which gives LEFT, RIGHT, TOP and BOTTOM.
		chart = new Chart(1000, 240);
		IntPoint basepoint = new IntPoint(70, 200);
		xAxis = new DecimalAxis(basepoint, "Time", 860, "");
		xAxis.setOrientation(AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT);
		// x starts at the data and y includes zero, as testAxisRangeRules checks.
		xAxis.setIncludesZero(false);
		yAxis = new DecimalAxis(basepoint, "", 190, "");
		yAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		yAxis.setUpperPadding(0.05);
		yAxis.setIncludesZero(true);
		// A second pair on the same x axis, with its vertical axis based below the chart's 240
		// pixels; the dataset uses only the first pair.
		yReverseAxis = new DecimalAxis(new IntPoint(70, 440), "", 190, "");
		yReverseAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		yReverseAxis.setIncludesZero(true);
		chart.addAxisPair(new AxisPair(xAxis, yAxis));
		chart.addAxisPair(new AxisPair(xAxis, yReverseAxis));
		// X_ONLY makes a drag zoom only the x axis, as testSelectionZoom checks.
		chart.setSelectionType(SelectionType.X_ONLY);
		RootPanel.get().add(chart);
		// The dataset is made but not yet added: callers add their series first and then call
		// chart.addDataset.
		dataset = new Dataset(xAxis, yAxis, renderer);
	}

	/** The demo's four series, each with one fixed height: tops of the stack 10, 30, 40, 45. */
	private void demoSeries() {
		String[] colors = {"orange", "blue", "green", "yellow"};
		int[][] ranges = {{0, 60}, {0, 20}, {30, 50}, {0, 45}};
		double[] heights = {10, 20, 30, 5};
		for (int s = 0; s < 4; s++) {
			Series series = new Series();
			for (int i = ranges[s][0]; i < ranges[s][1]; i++) {
				// && binds tighter than ||, so this skips x values divisible by 4 past the first
				// in series 1 and 2, and x from 20 to 24 in series 3. Series 1 keeps 16 of its 20
				// x values, series 2 keeps 15, and series 3 keeps 40 of 45.
				if ((s == 1 || s == 2) && i > ranges[s][0] && i % 4 == 0 || s == 3 && i >= 20 && i < 25)
					continue;
				series.addDatapoint(new DeltaXDatapoint(i, heights[s], 1.0));
			}
			dataset.addSeries(series);
			// Graphical data is set on the renderer under the series index, not on the series.
			dataset.getRenderer().setGraphicalData(s, new GraphicalData().setFillColor(colors[s]));
		}
		chart.addDataset(dataset);
	}

	/**
	 * The series' first path, or its first circle where it has no path, as with the scatter
	 * renderer.
	 */
	private Element seriesShape(int index) {
		Element group = dataset.getSeriesVectorGroup(dataset.getSeries().get(index)).getElement();
		NodeList<Element> paths = group.getElementsByTagName("path");
		return paths.getLength() > 0 ? paths.getItem(0) : group.getElementsByTagName("circle").getItem(0);
	}

	/** x, y, width, height of an SVG element in the chart's coordinates. */
	private static native JsArrayNumber bbox(Element e) /*-{
		var b = e.getBBox();
		return [b.x, b.y, b.width, b.height];
	}-*/;

	/**
	 * Viewport coordinates, unlike bbox; mouse events are given these.
	 */
	private static native JsArrayNumber clientRect(Element e) /*-{
		var b = e.getBoundingClientRect();
		return [b.left, b.top, b.width, b.height];
	}-*/;

	/** A mouse event where a user's mouse would send it: at the element under the point. */
	private static native void mouse(String type, double x, double y) /*-{
		var target = $doc.elementFromPoint(x, y);
		target.dispatchEvent(new MouseEvent(type, {bubbles: true, cancelable: true, view: $wnd,
			clientX: x, clientY: y, button: 0, buttons: type == 'mousemove' ? 0 : 1}));
	}-*/;

	/**
	 * Sent to the given element itself, whatever lies under the point.
	 */
	private static native void click(Element e, double x, double y) /*-{
		e.dispatchEvent(new MouseEvent('click', {bubbles: true, cancelable: true, view: $wnd,
			clientX: x, clientY: y, button: 0}));
	}-*/;

	private static native String textContent(Element e) /*-{
		return e.textContent;
	}-*/;

	/**
	 * Hidden when any ancestor element has display none. Computed visibility is inherited, so
	 * checking the element itself also covers a hidden ancestor.
	 */
	private static native boolean shown(Element e) /*-{
		for (var a = e; a && a.nodeType == 1; a = a.parentNode)
			if ($wnd.getComputedStyle(a).display == 'none')
				return false;
		return $wnd.getComputedStyle(e).visibility != 'hidden';
	}-*/;

	private static List<String> texts(Element e) {
		List<String> out = new ArrayList<String>();
		NodeList<Element> texts = e.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++)
			out.add(texts.getItem(i).getInnerText());
		return out;
	}

	/**
	 * Labels that do not parse as numbers are left out; the rest keep their document order.
	 */
	private static List<Double> numbers(Element e) {
		List<Double> out = new ArrayList<Double>();
		for (String t : texts(e)) {
			try {
				out.add(Double.parseDouble(t));
			} catch (NumberFormatException notANumber) {
				// the axis title
			}
		}
		return out;
	}

	/**
	 * The first text element with exactly this text, or null when there is none.
	 */
	private Element findText(Element root, String text) {
		NodeList<Element> texts = root.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++)
			if (texts.getItem(i).getInnerText().equals(text))
				return texts.getItem(i);
		return null;
	}

	/**
	 * Added to an axis pixel, this gives the client coordinate that mouse events need.
	 */
	private double chartLeft() {
		return clientRect(chart.getElement()).get(0);
	}

	private double chartTop() {
		return clientRect(chart.getElement()).get(1);
	}

	public void testStackedAreaChartDrawsStackedSeriesOnLabelledAxes() {
		demoChart(new XYSampledStackedAreaRenderer(ClickType.POINT_ONLY));
		demoSeries();
		chart.render();

		// Starts below every pixel y, so the first series always passes the check.
		double previousTop = Double.MAX_VALUE;
		for (int s = 0; s < 4; s++) {
			JsArrayNumber box = bbox(seriesShape(s));
			// BOTTOM + 1 leaves one pixel of slack at the x axis.
			assertTrue("series " + s + " inside the plot " + box.join(), box.get(0) >= LEFT && box.get(0) + box.get(2) <= RIGHT
					&& box.get(1) >= TOP && box.get(1) + box.get(3) <= BOTTOM + 1);
			assertTrue("series " + s + " above the one before", box.get(1) < previousTop);
			previousTop = box.get(1);
		}
		assertEquals("orange", seriesShape(0).getAttribute("fill"));
		// the top of the stack, 45, sits where the y axis puts it
		assertEquals(yAxis.find(45d).getY(), previousTop, 1.0);

		List<Double> xLabels = numbers(xAxis.getElement());
		List<Double> yLabels = numbers(yAxis.getElement());
		// The labels must reach past the data: x from 0 or below to 60 or above, and y from 0 or
		// below to 45 or above.
		assertTrue(xLabels + " " + yLabels, xLabels.size() > 2 && yLabels.size() > 2
				&& xLabels.get(0) <= 0 && xLabels.get(xLabels.size() - 1) >= 60
				&& yLabels.get(0) <= 0 && yLabels.get(yLabels.size() - 1) >= 45);
	}

	public void testSelectionZoom() {
		demoChart(new XYSampledStackedAreaRenderer(ClickType.POINT_ONLY));
		demoSeries();
		chart.addClipHandler(new ClipEvent.Handler() {
			public void onSelect(ClipEvent event) {
				events.add(event.getType());
			}
		});
		chart.render();
		Element zoomOut = findText(chart.getElement(), "Zoom out");
		// Hidden until the first zoom.
		assertFalse(shown(zoomOut));
		double fullMax = xAxis.getRangeMax();

		// a drag across the plot, as a user makes it, from x=10 to x=20 in data values
		double y = chartTop() + 100;
		double x1 = chartLeft() + xAxis.find(10d).getX(), x2 = chartLeft() + xAxis.find(20d).getX();
		mouse("mousemove", x1, y);
		mouse("mousedown", x1, y);
		mouse("mousemove", x2, y);
		mouse("mouseup", x2, y);
		// the axis takes the selected values, widened to its nice ticks by the render
		assertTrue(xAxis.isClipped());
		double min1 = xAxis.getRangeMin(), max1 = xAxis.getRangeMax();
		assertTrue(min1 + ".." + max1, min1 > 5 && min1 <= 10 && max1 >= 20 && max1 < 30);
		assertFalse("X_ONLY leaves the vertical axes", yAxis.isClipped());
		assertTrue(shown(zoomOut));
		assertEquals(ClipEvent.ClipType.IN, events.get(0));

		// a second level, then the "Zoom out" control steps back one level at a time
		chart.clipToRect(new IntPoint(xAxis.find(12d).getX(), 0), new IntPoint(xAxis.find(14d).getX(), 0));
		// A narrower range on at least one end shows that the second level took effect.
		assertTrue(xAxis.getRangeMin() > min1 || xAxis.getRangeMax() < max1);
		JsArrayNumber button = clientRect(zoomOut);
		// The click lands 2 pixels inside the control's top left corner.
		click(zoomOut, button.get(0) + 2, button.get(1) + 2);
		// (the render takes in the datapoints that start on the restored bounds)
		assertEquals(min1, xAxis.getRangeMin(), 2.5);
		assertEquals(max1, xAxis.getRangeMax(), 2.5);
		assertTrue(shown(zoomOut));
		// The second step back reaches the unclipped range.
		chart.clipToPrevious();
		assertFalse(xAxis.isClipped());
		assertEquals(fullMax, xAxis.getRangeMax(), 1e-9);
		assertFalse(shown(zoomOut));
		assertEquals(ClipEvent.ClipType.OUT, events.get(events.size() - 1));

		// BOTH_AXES clips the vertical axes too: zero is no longer forced into their range
		chart.setSelectionType(SelectionType.BOTH_AXES);
		// y 40 comes first because it is the upper pixel of the two, as the y axis points up.
		chart.clipToRect(new IntPoint(xAxis.find(10d).getX(), yAxis.find(40d).getY()),
				new IntPoint(xAxis.find(20d).getX(), yAxis.find(20d).getY()));
		assertTrue(xAxis.isClipped() && yAxis.isClipped());
		assertTrue(yAxis.getRangeMin() > 0);
		chart.resetClip();
		assertFalse(xAxis.isClipped() || yAxis.isClipped());
		assertFalse(shown(zoomOut));

		// in fully manual mode only the event fires
		chart.setFullyManualClippingMode(true);
		int before = events.size();
		// Pixels 0 to 190 cover the full plot height.
		chart.clipToRect(new IntPoint(xAxis.find(10d).getX(), 0), new IntPoint(xAxis.find(20d).getX(), 190));
		assertFalse(xAxis.isClipped());
		assertFalse(shown(zoomOut));
		// Exactly one more event, and still no axis clipped.
		assertEquals(before + 1, events.size());
	}

	public void testClicks() {
		final XYSampledStackedAreaRenderer renderer = new XYSampledStackedAreaRenderer(ClickType.POINT_ONLY);
		demoChart(renderer);
		demoSeries();
		chart.addDataClickHandler(new DataClickEvent.Handler() {
			public void onClick(DataClickEvent event) {
				events.add(event);
			}
		});
		chart.setClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				events.add("chart click");
			}
		});
		chart.render();

		// a click on the second series at x=5.5, between its bottom (10) and top (30)
		double x = chartLeft() + xAxis.find(5.5).getX(), y = chartTop() + yAxis.find(20d).getY();
		// POINT_ONLY reports the value under the click but no datapoint.
		click(seriesShape(1), x, y);
		// The only dataset added, so its index is 0.
		DataClickEvent event = (DataClickEvent) events.get(0);
		assertEquals(0, event.getDatasetIndex());
		assertEquals(1, event.getSeriesIndex());
		assertEquals(dataset.getId(), event.getDatasetID());
		assertEquals(5.5, event.getPoint().getX(), 0.1);
		// The reported y is the axis value under the pointer, between the series' bottom at 10 and
		// its top at 30.
		assertEquals(20, event.getPoint().getY(), 0.5);
		assertNull(event.getDatapoint());

		renderer.setClickType(ClickType.WITH_DATAPOINT);
		chart.render();
		click(seriesShape(1), x, y);
		Datapoint nearest = ((DataClickEvent) events.get(1)).getDatapoint();
		// A click at 5.5 is expected to report the datapoint at x 5.
		assertEquals(5.0, nearest.getX());

		// a press and release without a drag is a click on the chart
		events.clear();
		mouse("mousemove", x, y);
		mouse("mousedown", x, y);
		mouse("mouseup", x, y);
		assertEquals("chart click", events.get(events.size() - 1));
		// A press and release at one spot zooms nothing.
		assertFalse(xAxis.isClipped());
	}

	public void testEachRendererDrawsItsSeries() {
		AbstractRenderer[] renderers = {new XYLineRenderer(ClickType.NONE), new XYSampledLineRenderer(ClickType.NONE),
				new XYFastLineRenderer(ClickType.NONE), new XYAreaRenderer(ClickType.NONE),
				new XYSampledAreaRenderer(ClickType.NONE), new XYStackedAreaRenderer(ClickType.NONE),
				new XYSampledStackedAreaRenderer(ClickType.NONE), new XYFastStackedAreaRenderer(ClickType.NONE),
				new XYFastSampledStackedAreaRenderer(ClickType.NONE), new XYScatterRenderer(ClickType.NONE)};
		for (AbstractRenderer renderer : renderers) {
			String name = renderer.getClass().getName();
			// Each renderer gets a fresh page and a fresh chart.
			gwtSetUp();
			demoChart(renderer);
			for (int s = 0; s < 2; s++) {
				Series series = new Series();
				for (int i = 0; i < 10; i++)
					series.addDatapoint(new DeltaXDatapoint(i, 10 + 10 * s + (i % 3), 1.0));
				dataset.addSeries(series);
				renderer.setGraphicalData(s, new GraphicalData().setFillColor("blue")
						.setDataPointShape(DatapointShapeType.CIRCLE));
			}
			// a series without datapoints draws nothing; stacked series must all be as long
			if (!renderer.isStacked())
				dataset.addSeries(new Series());
			chart.addDataset(dataset);
			chart.render();

			for (int s = 0; s < 2; s++) {
				Element shape = seriesShape(s);
				assertNotNull(name, shape);
				JsArrayNumber box = bbox(shape);
				assertTrue(name, box.get(2) > 0 || box.get(3) > 0);
				// 5 pixels of slack for strokes and circles at the plot edges.
				assertTrue(name, box.get(0) >= LEFT - 5 && box.get(0) + box.get(2) <= RIGHT + 5
						&& box.get(1) >= TOP - 5 && box.get(1) + box.get(3) <= BOTTOM + 5);
			}
			// a stacked renderer puts the second series on the first, the others draw it alone
			JsArrayNumber box = bbox(seriesShape(1));
			boolean scatter = renderer instanceof XYScatterRenderer;
			// the scatter renderer's first shape is the circle around (0, 20)
			double top = scatter ? box.get(1) + box.get(3) / 2 : box.get(1);
			double expected = scatter ? 20 : renderer.isStacked() ? 33 : 22;
			assertTrue(name + " top " + top, Math.abs(top - yAxis.find(expected).getY()) <= 5);
		}
	}

	public void testFastStackedAreasCloseOnTheXAxis() {
		for (AbstractRenderer renderer : new AbstractRenderer[] {new XYFastStackedAreaRenderer(ClickType.NONE),
				new XYFastSampledStackedAreaRenderer(ClickType.NONE)}) {
			// the x axis above the bottom of the y axis, at y=150
			chart = new Chart(1000, 240);
			xAxis = new DecimalAxis(new IntPoint(70, 150), "", 860, "");
			yAxis = new DecimalAxis(new IntPoint(70, 200), "", 190, "");
			yAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
			yAxis.setIncludesZero(true);
			chart.addAxisPair(xAxis, yAxis);
			RootPanel.get().add(chart);
			dataset = new Dataset(xAxis, yAxis, renderer);
			Series series = new Series();
			for (int i = 0; i < 10; i++)
				if (i != 5)
					series.addDatapoint(new DeltaXDatapoint(i, 20 + i % 3, 1.0));
			dataset.addSeries(series);
			chart.addDataset(dataset);
			chart.render();
			JsArrayNumber box = bbox(seriesShape(0));
			// The shape's bottom edge, y plus height, must lie on the x axis at pixel 150, within
			// one pixel.
			assertEquals(renderer.getClass().getName(), 150, box.get(1) + box.get(3), 1);
		}
	}

	public void testDateAndDecimalAxisLabels() {
		chart = new Chart(1000, 240);
		IntPoint basepoint = new IntPoint(70, 200);
		DateAxis dateAxis = new DateAxis(basepoint, "Date", 860, "");
		DecimalAxis decimalAxis = new DecimalAxis(basepoint, "", 190, "");
		decimalAxis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		chart.addAxisPair(dateAxis, decimalAxis);
		RootPanel.get().add(chart);
		dataset = new Dataset(dateAxis, decimalAxis, new XYLineRenderer(ClickType.NONE));
		Series series = new Series();
		// Date counts years from 1900 and months from 0, in the local time zone.
		long start = new Date(126, 0, 1).getTime();
		decimalAxis.setIncludesZero(true);
		for (int day = 0; day <= 10; day++)
			series.addDatapoint(new Datapoint(new Date(start + day * 86400000L), 0.5 + day / 20.0));
		dataset.addSeries(series);
		chart.addDataset(dataset);
		chart.render();

		List<String> dates = texts(dateAxis.getElement());
		assertTrue(dates.toString(), dates.contains("01/01, 00:00") && dates.contains("05/01, 00:00"));
		List<Double> values = numbers(decimalAxis.getElement());
		assertTrue(values.toString(), values.get(0) <= 0 && values.get(values.size() - 1) >= 0.99);
		for (double v : values)
			assertEquals("decimal steps", 0, Math.abs(v * 10 - Math.round(v * 10)), 1e-6);

		// over several years the labels carry the year
		series.addDatapoint(new Datapoint(new Date(129, 6, 1), 1));
		chart.render();
		dates = texts(dateAxis.getElement());
		// A three-letter month followed by a four-digit year.
		assertTrue(dates.toString(), dates.get(0).matches("[A-Z][a-z]{2} 20\\d\\d"));
	}

	public void testPieChart() {
		final PieChart pie = new PieChart(1000, 240);
		RootPanel.get().add(pie);
		PieDataset pieData = new PieDataset(new PieRenderer(new IntPoint(500, 120)));
		pieData.getRenderer().setRadii(80);
		pie.setDataset(pieData);
		String[] colors = {"orange", "blue", "yellow", "red", "green"};
		for (int i = 0; i < 5; i++) {
			// Values 10, 20, 30, 40 and 50, which total 150.
			pieData.addDatapoint(new PieDatapoint("DP-" + i, 10.0 * (i + 1), 1.0));
			pieData.getRenderer().setGraphicalData(i, new GraphicalData().setFillColor(colors[i]));
		}
		pieData.setLabel(PieDataset.PieChartLabelPosition.TOP, "top label");
		pieData.setLabel(PieDataset.PieChartLabelPosition.BOTTOM, "bottom label");
		pieData.setLabel(PieDataset.PieChartLabelPosition.RIGHT, "right label");
		pieData.setLabel(PieDataset.PieChartLabelPosition.LEFT, "left label");
		pieData.getRenderer().setLegend(true);
		pie.addPieClickHandler(new PieClickEvent.Handler() {
			public void onClick(PieClickEvent event) {
				events.add(event.getDatapoint());
			}
		});
		pie.render();
		// the listener area, the background and the border cover the pie, 80 around (500, 120)
		NodeList<Element> rects = pie.getElement().getElementsByTagName("rect");
		// 500 - 80 = 420, 120 - 80 = 40, and the side is 2 × 80 = 160.
		assertEquals(3, rects.getLength());
		for (int i = 0; i < 3; i++)
			assertEquals("420,40,160,160", bbox(rects.getItem(i)).join());

		List<Element> filled = pathsOf(pie);
		assertEquals(5, filled.size());
		for (int i = 0; i < 5; i++)
			assertEquals(colors[i], filled.get(i).getAttribute("fill"));

		// a click selects and moves the slice out; a second one puts it back
		JsArrayNumber before = bbox(filled.get(4));
		JsArrayNumber rect = clientRect(filled.get(4));
		click(filled.get(4), rect.get(0) + rect.get(2) / 2, rect.get(1) + rect.get(3) / 2);
		PieDatapoint clicked = (PieDatapoint) events.get(0);
		assertEquals("DP-4", clicked.getLabel());
		assertTrue(clicked.isSelected());
		JsArrayNumber after = bbox(pathsOf(pie).get(4));
		assertTrue("moved out", Math.abs(after.get(0) - before.get(0)) + Math.abs(after.get(1) - before.get(1)) > 5);
		// The same viewport point as the first click.
		click(pathsOf(pie).get(4), rect.get(0) + rect.get(2) / 2, rect.get(1) + rect.get(3) / 2);
		assertFalse(clicked.isSelected());
		// One event per click.
		assertEquals(2, events.size());
		JsArrayNumber back = bbox(pathsOf(pie).get(4));
		assertEquals(before.get(0), back.get(0), 0.5);

		// the texts are written at the end of the event loop
		delayTestFinish(5000);
		Scheduler.get().scheduleDeferred(() -> {
			String labels = textContent(pie.getElement());
			for (String side : new String[] {"top", "bottom", "right", "left"})
				assertTrue(labels, labels.contains(side + " label"));
			// the fifth slice holds 50 of 150
			assertTrue(labels, labels.contains("DP-4: 33.33%"));
			// all values zero: every slice has no share
			pieData.clear();
			for (int i = 0; i < 5; i++)
				pieData.addDatapoint(new PieDatapoint("DP-" + i, 0.0));
			pie.render();
			Scheduler.get().scheduleDeferred(() -> {
				String drawn = pie.getElement().getInnerHTML();
				// With a total of 0, no share may come out as 0/0.
				assertFalse(drawn.contains("NaN"));
				assertTrue(drawn.contains("DP-4: 0%"));
				finishTest();
			});
		});
	}

	/**
	 * Only paths with a fill other than none, in document order, which leaves out outline-only
	 * paths.
	 */
	private static List<Element> pathsOf(PieChart pie) {
		NodeList<Element> paths = pie.getElement().getElementsByTagName("path");
		List<Element> filled = new ArrayList<Element>();
		for (int i = 0; i < paths.getLength(); i++)
			if (!"none".equals(paths.getItem(i).getAttribute("fill")))
				filled.add(paths.getItem(i));
		return filled;
	}

	public void testAxisRangeRules() {
		demoChart(new XYLineRenderer(ClickType.NONE));
		Series series = new Series();
		// x from 20 to 80 and y from 30 to 130.
		series.addDatapoint(new Datapoint(20, 30));
		series.addDatapoint(new Datapoint(80, 130));
		dataset.addSeries(series);
		chart.addDataset(dataset);
		chart.render();
		// includes-zero pulls the y range down to 0, its absence lets x start at the data
		assertEquals(0, yAxis.getRangeMin(), 1e-9);
		assertEquals(20, xAxis.getRangeMin(), 1e-9);
		// upper padding: 5% of the span above the nice maximum
		double niceMax = yAxis.getRangeMax() / 1.05;
		assertTrue(niceMax >= 130);
		assertEquals(niceMax * 1.05, yAxis.getRangeMax(), 1e-9);
		yAxis.setLowerPadding(0.1);
		// The padding applies to the range at once, before any render: a nice maximum of 140 gives
		// a minimum of -14.
		assertEquals(-niceMax * 0.1, yAxis.getRangeMin(), 1e-9);
		// a padded minimum off a tick: the ticks and grid lines start at the first tick above it
		chart.render();
		assertEquals(0, numbers(yAxis.getElement()).get(0), 1e-9);
		// At least three horizontal grid lines, drawn as 860-pixel "l860 0" path steps.
		assertTrue(chart.getElement().getInnerHTML().split("l860 0").length > 3);
		// null removes the lower padding again.
		yAxis.setLowerPadding(null);
		// equal bounds: no spacing, and nice bounds on the value
		DecimalAxisTickScale flat = new DecimalAxisTickScale(5, 5, 10);
		assertEquals(5, flat.getNiceMin(), 0);
		assertEquals(5, flat.getNiceMax(), 0);

		// clip history: each level steps back to the one before, resetClip to the first
		xAxis.clipToValues(30d, 70d);
		xAxis.clipToValues(40d, 50d);
		// Back from 40..50 to 30..70.
		xAxis.clipToPrevious();
		assertEquals(30, xAxis.getRangeMin(), 1e-9);
		assertTrue(xAxis.isClipped());
		xAxis.clipToValues(35d, 45d);
		// Drops every clip level at once.
		xAxis.resetClip();
		assertFalse(xAxis.isClipped());
		assertEquals(20, xAxis.getRangeMin(), 1e-9);
		// a clipped axis keeps its range through a render
		xAxis.clipToValues(30d, 70d);
		chart.render();
		assertEquals(30, xAxis.getRangeMin(), 1e-9);
		assertEquals(70, xAxis.getRangeMax(), 1e-9);

		// clicks and selections map pixels back to the values they show
		assertEquals(50, xAxis.findValueAtCoordinates(xAxis.find(50d)), 0.1);

		// values under one on an axis scaled from pico: below the smallest suffix
		yAxis.setAxisUnits(AxisUnits.PICO);
		yAxis.setLimits(0.0, 0.5);
		chart.render();
		assertTrue(texts(yAxis.getElement()).toString(), texts(yAxis.getElement()).get(0).endsWith("-"));
	}

	public void testWrappedTextLines() {
		// a limit narrower than one character still ends the wrapping
		WrappedText narrow = new WrappedText(0, 0, "ab");
		narrow.setMaxWidthPerLine(1);
		assertTrue(narrow.getLinesCount() > 0);
		// Empty text has no lines.
		assertEquals(0, new WrappedText(0, 0, "").getLinesCount());
		// wrapped at one width, then at another, from the text as it was set
		WrappedText words = new WrappedText(0, 0, "aaa bbb ccc");
		words.setMaxWidthPerLine(30);
		// Three words at width 30 wrap into three lines.
		assertEquals(3, words.getLinesCount());
		words.setMaxWidthPerLine(0);
		// Width 0 gives a single line.
		assertEquals(1, words.getLinesCount());
	}
}
