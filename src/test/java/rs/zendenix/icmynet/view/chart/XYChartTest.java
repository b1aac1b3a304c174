package rs.zendenix.icmynet.view.chart;

import com.google.gwt.core.client.JsArrayInteger;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.fabricjs.client.graphics.Layer;
import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.axis.format.DateFormat;
import rs.zendenix.icmynet.view.chart.axis.format.DecimalFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.DateTickScale;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.event.ChartPlotClickEvent;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.PlotUserWidgetsAttachEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.RenderStartEvent;
import rs.zendenix.icmynet.view.chart.event.SeriesRenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.chart.render.LineRenderer;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.chart.resources.ChartBundle;
import rs.zendenix.icmynet.view.chart.util.XYPointCalculator;

/**
 * The canvas charts in headless Chromium, joined as XYChartEntryPoint joins them: plots sharing
 * a range axis, datasets with their renderers, drawn once the chart is on the page.
 */
public class XYChartTest extends GWTTestCase {
	private static final String[] COLORS = {"#ff0000", "#0000ff", "#00a000"};
	private static final long HOUR = 3600000L;

	private XYChart chart;
	private ChartAxis time;
	private final List<Object> events = new ArrayList<Object>();

	@Override
	public String getModuleName() {
		return "rs.zendenix.icmynet.CanvasCharts";
	}

	@Override
	protected void gwtSetUp() {
		// A chart left by the last test would still be on the page and would take the events.
		RootPanel.get().clear();
		events.clear();
		chart = new XYChart(XYChart.Layout.VERTICAL);
		chart.setPixelSize(800, 500);
		RootPanel.get().add(chart);
		time = new ChartAxis("Time");
	}

	/** Series s holds 10 + 10 * s + i % 3 at x = i, as samples one wide when sampled. */
	private static XYDataset dataset(String key, int seriesCount, boolean sampled) {
		XYDataset dataset = new XYDataset(key);
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = new XYSeries(key + s);
			for (int i = 0; i < 20; i++) {
				double y = 10 + 10 * s + i % 3;
				// XYSample takes x, width, then y, so this sample covers i..i+1.
				series.addValue(sampled ? new XYSample(i, 1, y) : new XYDatapoint(i, y));
			}
			dataset.addSeriesWithProperties(series,
					new RenderProperties().setStrokeColor(COLORS[s]).setFillColor(COLORS[s]).setStrokeWidth(3));
		}
		return dataset;
	}

	private ChartPlot plot(XYDataset dataset, XYRenderer renderer) {
		// The value axis is titled with the dataset key, which is the first text the label checks
		// look for.
		ChartPlot plot = new ChartPlot(time, new ChartAxis(dataset.getKey().toString()));
		chart.addDataset(dataset, plot, renderer);
		return plot;
	}

	/** Draws the chart and runs the check after its rendering has ended. */
	private void draw(Runnable check) {
		// The test is asynchronous and must call finishTest within 30 s. A nested draw starts this
		// wait again.
		delayTestFinish(30000);
		// Registered before draw so the end of this rendering is not missed.
		afterRender(check);
		chart.draw();
	}

	private void afterRender(final Runnable check) {
		// The one-element array lets the anonymous handler reach its own registration. Removing it
		// makes each handler fire once, so a later redraw only runs the check registered for it.
		final HandlerRegistration[] registration = new HandlerRegistration[1];
		registration[0] = chart.addRenderEndHandler(new RenderEndEvent.Handler() {
			public void onRenderEnd(RenderEndEvent event) {
				registration[0].removeHandler();
				// XYChart swallows what its render handlers throw, so the check runs after it
				Scheduler.get().scheduleDeferred(() -> check.run());
			}
		});
	}

	private XYChart.ChartPlotContext context(ChartPlot plot) {
		return chart.getPlotRegistry().get(plot);
	}

	private XYPointCalculator calc(ChartPlot plot) {
		return new XYPointCalculator(plot.getRangeAxis(), plot.getValueAxis(),
				context(plot).getRendererDrawingRect(), chart.getAxisRegistry());
	}

	private static native JsArrayInteger pixel(Element canvas, double x, double y) /*-{
		return Array.prototype.slice.call(canvas.getContext('2d').getImageData(Math.round(x), Math.round(y), 1, 1).data);
	}-*/;

	/** The layer's colour at a point, as #rrggbb; guides lie faintly over it. */
	private static void assertColor(String expected, Layer layer, double x, double y) {
		JsArrayInteger rgba = pixel(layer.getElement(), x, y);
		int want = Integer.parseInt(expected.substring(1), 16);
		String got = rgba.get(0) + "," + rgba.get(1) + "," + rgba.get(2);
		for (int c = 0; c < 3; c++)
			assertEquals(expected + " at " + x + "," + y + " was " + got, (want >> (16 - 8 * c)) & 0xff, rgba.get(c), 40);
	}

	/** The texts shown on a layer. */
	private static native JsArrayString texts(Layer layer) /*-{
		var c = layer.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas, out = [];
		c.forEachObject(function(o) { if (o.type == 'text' && o.visible) out.push(o.text); });
		return out;
	}-*/;

	private static native JavaScriptObjectList objects(Layer layer) /*-{
		return layer.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.getObjects();
	}-*/;

	/** Rendered objects of a layer, bottom first. */
	static final class JavaScriptObjectList extends com.google.gwt.core.client.JavaScriptObject {
		protected JavaScriptObjectList() {
		}

		native int length() /*-{
			return this.length;
		}-*/;

		native double opacity(int i) /*-{
			return this[i].opacity;
		}-*/;

		native String type(int i) /*-{
			return this[i].type;
		}-*/;
	}

	/** A mouse event on an element, where fabric.js listens: its upper canvas or the document. */
	private static native void mouse(Element target, String type, double clientX, double clientY) /*-{
		target.dispatchEvent(new MouseEvent(type, {bubbles: true, cancelable: true, view: $wnd,
			clientX: clientX, clientY: clientY, button: 0, buttons: type == 'mouseup' ? 0 : 1}));
	}-*/;

	/** The upper canvases of a plot layer and of the zoom layer laid into it, in that order. */
	private static native Element upperCanvas(Layer layer, int index) /*-{
		return layer.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::getParentElement()()
			.querySelectorAll('.upper-canvas')[index];
	}-*/;

	private static native double pageLeft(Element e) /*-{
		return e.getBoundingClientRect().left;
	}-*/;

	private static native double pageTop(Element e) /*-{
		return e.getBoundingClientRect().top;
	}-*/;

	/** A drag with the mouse across the plot, from one layer point to another. */
	private void drag(ChartPlot plot, double x1, double y1, double x2, double y2) {
		Layer layer = context(plot).getLayer();
		double left = pageLeft(layer.getElement()), top = pageTop(layer.getElement());
		// Client coordinates are the layer's page offset plus the layer point. The press goes to
		// the plot's canvas; the moves and release go to the zoom layer's canvas laid over it.
		mouse(upperCanvas(layer, 0), "mousedown", left + x1, top + y1);
		Element zoom = upperCanvas(layer, 1);
		// The first move is at the start point, so the selection begins where the press was.
		mouse(zoom, "mousemove", left + x1, top + y1);
		mouse(zoom, "mousemove", left + x2, top + y2);
		mouse(zoom, "mouseup", left + x2, top + y2);
	}

	public void testLineRendererDrawsEachSeriesInItsPlot() {
		final XYDataset plain = dataset("plain", 2, false), samples = dataset("samples", 2, true);
		final ChartPlot top = plot(plain, new LineRenderer(false)), bottom = plot(samples, new LineRenderer(true));
		draw(() -> {
			for (ChartPlot plot : new ChartPlot[] {top, bottom}) {
				XYDataset dataset = plot == top ? plain : samples;
				Layer layer = context(plot).getLayer();
				XYPointCalculator calc = calc(plot);
				for (int s = 0; s < 2; s++) {
					XYSeries series = dataset.getSeriesByIndex(s);
					List<PathData> paths = chart.getPathRegistry().getPathData(series);
					assertEquals(1, paths.size());
					double pathTop = paths.get(0).getPath().getBoundingRectTop();
					double rectTop = context(plot).getRendererDrawingRect().getTop();
					double pathBottom = pathTop + paths.get(0).getPath().getBoundingRectHeight();
					// The bounding box may pass the drawing rect by up to 4 px, allowing for the 3
					// px stroke.
					assertTrue(pathTop + ".." + pathBottom + " in " + context(plot).getRendererDrawingRect(),
							pathTop >= rectTop - 4 && pathBottom <= rectTop + context(plot).getRendererDrawingRect().getHeight() + 4);
					// a point of the line, in the middle of a sample when sampled
					XYDatapoint point = series.getValue(7);
					// A sample one wide is drawn across its width, so x + 0.5 is its middle.
					double x = plot == top ? point.getX() : point.getX() + 0.5;
					assertColor(COLORS[s], layer, calc.calculateX(x), calc.calculateY(point.getY()));
				}
			}
			finishTest();
		});
	}

	public void testAreaAndStackAreaRenderersStackSeriesAboveTheOnesBefore() {
		final XYDataset area = dataset("area", 1, false), stacked = new XYDataset("stacked"),
				stackedSamples = dataset("stackedSamples", 2, true);
		// an empty series between the two does not stop the stack
		XYDataset parts = dataset("parts", 2, false);
		stacked.addSeriesWithProperties(parts.getSeriesByIndex(0), parts.getProperties("parts0"));
		stacked.addSeriesWithProperties(new XYSeries("empty"), new RenderProperties());
		stacked.addSeriesWithProperties(parts.getSeriesByIndex(1), parts.getProperties("parts1"));
		final ChartPlot areaPlot = plot(area, new AreaRenderer(false, true));
		final ChartPlot stackPlot = plot(stacked, new StackAreaRenderer(false, true));
		final ChartPlot samplePlot = plot(stackedSamples, new StackAreaRenderer(true, true));
		draw(() -> {
			// the area fills from zero up to its value, and falls to zero over the step past its
			// last point, (19, 11)
			XYPointCalculator calc = calc(areaPlot);
			assertColor(COLORS[0], context(areaPlot).getLayer(), calc.calculateX(5), calc.calculateY(6));
			assertColor(COLORS[0], context(areaPlot).getLayer(), calc.calculateX(19.6), calc.calculateY(2));
			for (ChartPlot plot : new ChartPlot[] {stackPlot, samplePlot}) {
				calc = calc(plot);
				Layer layer = context(plot).getLayer();
				// at x = 6.5 the first series is 10 high and the second stacks 20 on it
				assertColor(COLORS[0], layer, calc.calculateX(6.5), calc.calculateY(5));
				assertColor(COLORS[1], layer, calc.calculateX(6.5), calc.calculateY(20));
				// Index 3 is alpha; 0 means nothing was painted. 33 lies above the top of the
				// stack, at most 12 + 22 = 34 but 30 to 30.5 near x = 6.5.
				assertEquals("nothing above the stack", 0, pixel(layer.getElement(), calc.calculateX(6.5), calc.calculateY(33)).get(3), 40);
				// Three series, one of them empty, give two paths; the empty series adds none.
				assertEquals(2, chart.getPathRegistry().getPathData(plot == stackPlot ? stacked : stackedSamples).size());
			}
			finishTest();
		});
	}

	/** Hourly values over two days from 2026-01-01 00:00 UTC, cycling through the given ones. */
	private static XYDataset hourly(String key, double... values) {
		XYDataset dataset = new XYDataset(key);
		XYSeries series = new XYSeries(key + "0");
		for (int h = 0; h <= 48; h++)
			series.addValue(new XYDatapoint(1767225600000L + h * HOUR, values[h % values.length]));
		dataset.addSeriesWithProperties(series, new RenderProperties());
		return dataset;
	}

	public void testAxesLabelsGuidesAndSharedRangeAxis() {
		time.setFormat(new DateFormat()).setScale(new DateTickScale());
		final ChartPlot top = plot(hourly("days", 0, 3, 6, 9), new LineRenderer(false));
		top.getValueAxis().setFormat(new DecimalFormat("0.0")).setPadding(0.1);
		final ChartPlot bottom = new ChartPlot(time, new ChartAxis("minmax").setShowOnlyMinAndMax(true));
		chart.addDataset(hourly("other", 10, 11, 12), bottom, new LineRenderer(false));
		draw(() -> {
			// the range axis is drawn once, under the last plot, with date labels
			assertFalse(context(top).isShouldRenderRangeAxis());
			assertTrue(context(bottom).isShouldRenderRangeAxis());
			String bottomTexts = texts(context(bottom).getLayer()).join("|");
			assertTrue(bottomTexts, bottomTexts.contains("02/01, ") && bottomTexts.startsWith("Time|"));
			// min/max only: the bounds of 10..12 after the axis title
			assertTrue(bottomTexts, bottomTexts.endsWith("|minmax|10 |12 "));
			// padding widens the value range by a tenth of its span on each side: 0..9 -> -0.9..9.9
			DoubleRange range = chart.getAxisRegistry().get(top.getValueAxis()).getRange();
			assertEquals(-0.9, range.getLowerBound(), 1e-9);
			assertEquals(9.9, range.getUpperBound(), 1e-9);
			String topTexts = texts(context(top).getLayer()).join("|");
			assertTrue(topTexts, topTexts.startsWith("days|-0.9 |") && topTexts.endsWith("|9.9 "));
			// the value axes line up, and the guides lie faintly over the data
			assertEquals(context(top).getMarginLeft(), context(bottom).getMarginLeft());
			JavaScriptObjectList objects = objects(context(top).getLayer());
			// The topmost object is a guide path at opacity 0.1, lying over the data.
			assertEquals("path", objects.type(objects.length() - 1));
			assertEquals(0.1, objects.opacity(objects.length() - 1), 1e-9);
			// over several years, 2019-01 to 2026-05, the labels carry the year
			afterRender(() -> {
				String years = texts(context(bottom).getLayer()).join("|");
				assertTrue(years, years.contains(" 2020|") && years.contains(" 2024|"));
				finishTest();
			});
			time.setClipRange(1546300800000.0, 1780272000000.0);
			chart.redraw();
		});
	}

	public void testOverlappingTickLabelsAreWrappedThenShrunk() {
		// 20 ticks with three-decimal labels across 260 px cannot fit side by side.
		chart.setPixelSize(260, 300);
		time.setNumberOfTicks(20);
		final ChartPlot plot = plot(dataset("narrow", 1, false), new LineRenderer(false));
		time.setFormat(new DecimalFormat("0.000"));
		draw(() -> {
			JsArrayString texts = texts(context(plot).getLayer());
			boolean wrapped = false;
			for (int i = 0; i < texts.length(); i++)
				wrapped |= texts.get(i).contains("\n");
			assertTrue(texts.join("|"), wrapped);
			assertTrue(fontSizeOfFirstTick(context(plot).getLayer()) < 12);
			finishTest();
		});
	}

	private static native int fontSizeOfFirstTick(Layer layer) /*-{
		var c = layer.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas, size = 0;
		c.forEachObject(function(o) { if (o.type == 'text' && o.text.indexOf('0.0') == 0 && !size) size = o.fontSize; });
		return size;
	}-*/;

	public void testDragZoom() {
		final ChartPlot plot = plot(dataset("zoom", 1, false), new LineRenderer(false));
		final ChartPlot other = plot(dataset("other", 1, false), new LineRenderer(false));
		chart.setZoomType(XYChart.ZoomType.X_AXIS);
		chart.addZoomInEventHandler(event -> events.add(event));
		draw(() -> {
			XYPointCalculator calc = calc(plot);
			double y = calc.calculateY(12);
			// 5 px or less is a click, not a zoom
			drag(plot, calc.calculateX(5), y, calc.calculateX(5) + 5, y + 20);
			assertTrue(events.isEmpty());

			// Each afterRender is registered before the drag, click or zoom that starts the next
			// rendering, so the end of that rendering is caught.
			afterRender(() -> {
				ZoomInEvent event = (ZoomInEvent) events.get(0);
				assertEquals(5, event.getX1(), 0.1);
				assertEquals(10, event.getX2(), 0.1);
				assertEquals(XYChart.ZoomType.X_AXIS, event.getZoomType());
				DoubleRange range = chart.getAxisRegistry().get(time).getRange();
				assertEquals(5, range.getLowerBound(), 0.1);
				assertEquals(10, range.getUpperBound(), 0.1);
				// With X_AXIS only the time axis is clipped; the value axis keeps no clip range.
				assertNull(plot.getValueAxis().getClipRange());

				// a handler that cancels the event keeps the ranges
				chart.setZoomType(XYChart.ZoomType.BOTH);
				HandlerRegistration cancel = chart.addZoomInEventHandler(e -> e.cancel());
				XYPointCalculator zoomed = calc(plot);
				// The calculator is taken again because the zoom has changed where values fall in
				// pixels. It is reused further on because the cancelled zoom keeps the ranges.
				drag(plot, zoomed.calculateX(6), zoomed.calculateY(11.8), zoomed.calculateX(8), zoomed.calculateY(10.5));
				// The cancelling handler runs before the zoom is applied, so the time range is
				// still the one from the first zoom.
				assertEquals(5, chart.getAxisRegistry().get(time).getRange().getLowerBound(), 0.1);
				// Removed before the next drag, which is meant to zoom.
				cancel.removeHandler();

				afterRender(() -> {
					// with BOTH the value axis is clipped to the dragged values too
					DoubleRange values = chart.getAxisRegistry().get(plot.getValueAxis()).getRange();
					assertEquals(10.5, values.getLowerBound(), 0.05);
					assertEquals(11.8, values.getUpperBound(), 0.05);
					assertEquals(6, chart.getAxisRegistry().get(time).getRange().getLowerBound(), 0.1);
					// a press and release on the other plot, whose selection followed the drag, is a click
					events.clear();
					Layer layer = context(other).getLayer();
					// An offset of 100, 50 falls inside the other plot's layer.
					double left = pageLeft(layer.getElement()) + 100, top = pageTop(layer.getElement()) + 50;
					mouse(upperCanvas(layer, 0), "mousedown", left, top);
					// The release goes to the zoom layer's canvas, as at the end of a drag.
					mouse(upperCanvas(layer, 1), "mouseup", left, top);
					assertTrue(events.isEmpty());
					finishTest();
				});
				// This second drag is not cancelled, so with BOTH it clips the time axis to 6..8
				// and the value axis to 10.5..11.8.
				drag(plot, zoomed.calculateX(6), zoomed.calculateY(11.8), zoomed.calculateX(8), zoomed.calculateY(10.5));
			});
			drag(plot, calc.calculateX(5), y, calc.calculateX(10), y + 20);
		});
	}

	public void testZoomOutButtonStepsBack() {
		final XYDataset a = dataset("a", 1, false), b = dataset("b", 1, false);
		final ChartPlot top = plot(a, new LineRenderer(false)), bottom = plot(b, new LineRenderer(false));
		chart.setZoomType(XYChart.ZoomType.X_AXIS);
		chart.addZoomOutEventHandler(event -> events.add(event));
		draw(() -> {
			final DoubleRange full = chart.getAxisRegistry().get(time).getRange();
			// The zoom-out button is taken as the chart's first image.
			final Element button = chart.getElement().getElementsByTagName("img").getItem(0);
			final String enabled = ChartBundle.instance.css().enabled();
			// The button is not enabled before any zoom.
			assertFalse(button.hasClassName(enabled));
			afterRender(() -> {
				// zoomIn(2, 8) clips the time axis to start at 2.
				assertEquals(2, chart.getAxisRegistry().get(time).getRange().getLowerBound(), 1e-9);
				assertTrue(button.hasClassName(enabled));
				afterRender(() -> {
					assertTrue(events.get(0) instanceof ZoomOutEvent);
					// each plot stepped back through its own history to the full range
					assertEquals(full.toString(), chart.getAxisRegistry().get(time).getRange().toString());
					assertEquals(full.toString(), top.getRangeAxis().getClipRange().toString());
					assertTrue(context(bottom).getLayer() != null);
					chart.zoomIn(new ZoomInEvent(3, 4, 0, 0, XYChart.ZoomType.X_AXIS));
					// Resetting the depth disables the button even after a zoom in.
					chart.resetZoomDepth();
					assertFalse(button.hasClassName(enabled));
					finishTest();
				});
				button.dispatchEvent(Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, false, false));
			});
			chart.zoomIn(new ZoomInEvent(2, 8, 0, 0, XYChart.ZoomType.X_AXIS));
		});
	}

	/** A press and release with the mouse at a point of the plot's values. */
	private void press(ChartPlot plot, double x, double y) {
		Layer layer = context(plot).getLayer();
		XYPointCalculator calc = calc(plot);
		double left = pageLeft(layer.getElement()) + calc.calculateX(x), top = pageTop(layer.getElement()) + calc.calculateY(y);
		mouse(upperCanvas(layer, 0), "mousedown", left, top);
		mouse(upperCanvas(layer, 0), "mouseup", left, top);
	}

	public void testClicksOnSeriesPlotAndChart() {
		final XYDataset dataset = dataset("clicks", 2, false);
		final ChartPlot plot = plot(dataset, new AreaRenderer(false, true));
		// line0 from (0, 0) to (40, 40) under line1 from (0, 40) to (40, 20)
		final XYDataset crossing = new XYDataset("crossing");
		for (int s = 0; s < 2; s++) {
			XYSeries line = new XYSeries("line" + s);
			line.addValue(new XYDatapoint(0, 40 * s));
			line.addValue(new XYDatapoint(40, 40 - 20 * s));
			crossing.addSeriesWithProperties(line, new RenderProperties().setStrokeColor(COLORS[s]).setStrokeWidth(3));
		}
		final ChartPlot lines = plot(crossing, new LineRenderer(false));
		chart.addDataSeriesClickHandler(event -> events.add(event.getPathData()));
		chart.addChartPlotClickHandler(event -> events.add(event.getDataSet()));
		chart.addClickHandler(event -> events.add("click"));
		draw(() -> {
			// the second area, drawn over the first, at its value 20
			press(plot, 6, 18);
			// the plot hears the press first, then the series under it
			assertSame(dataset, events.get(0));
			assertSame(dataset.getSeriesByIndex(1), ((PathData) events.get(1)).getSeries());
			events.clear();
			// above every series only the plot hears the press
			press(plot, 6, 30);
			assertEquals(1, events.size());
			assertSame(dataset, events.get(0));
			Layer layer = context(plot).getLayer();
			XYPointCalculator calc = calc(plot);
			// A plain click event on the canvas reaches the chart's click handler after the plot
			// handlers.
			mouse(upperCanvas(layer, 0), "click", pageLeft(layer.getElement()) + calc.calculateX(6),
					pageTop(layer.getElement()) + calc.calculateY(30));
			assertEquals("click", events.get(events.size() - 1));
			events.clear();
			// the lower line inside the upper one's bounding box is the series pressed
			press(lines, 30, 30);
			assertSame(crossing.getSeriesByIndex(0), ((PathData) events.get(1)).getSeries());
			events.clear();
			// beside both lines, inside their bounding boxes, only the plot hears the press
			press(lines, 30, 10);
			assertEquals(1, events.size());
			assertSame(crossing, events.get(0));
			finishTest();
		});
	}

	public void testMarkSeries() {
		final XYDataset areas = dataset("areas", 2, false), lines = dataset("lines", 1, false);
		final ChartPlot areaPlot = plot(areas, new AreaRenderer(false, true));
		plot(lines, new LineRenderer(false));
		draw(() -> {
			PathData first = chart.getPathRegistry().getPathData(areas.getSeriesByIndex(0)).get(0);
			PathData second = chart.getPathRegistry().getPathData(areas.getSeriesByIndex(1)).get(0);
			PathData line = chart.getPathRegistry().getPathData(lines.getSeriesByIndex(0)).get(0);
			chart.markSeries(areas.getSeriesByIndex(0));
			// #ff0000: brighter fill #ff0404 (channels from a floor of 3, over 0.7), darker stroke
			assertEquals("#ff0404", first.getPath().getFillColor());
			assertEquals("#b20000", strokeOf(first));
			// the guides of both axes and of their zeros stay in front of the series
			Layer layer = context(areaPlot).getLayer();
			// The index length - 5 means exactly four objects lie above the second area.
			assertEquals(objects(layer).length() - 5, indexOf(layer, second.getPath()));

			// Marking another series unmarks the first; the marked line gets the brighter stroke
			// and double the width, 3 -> 6.
			chart.markSeries(lines.getSeriesByIndex(0));
			assertEquals("#ff0000", first.getPath().getFillColor());
			assertEquals("#ff0404", strokeOf(line));
			assertEquals(6, widthOf(line), 1e-9);
			chart.markSeries(second.getSeries());
			// Passing null unmarks every series and restores colours and widths.
			chart.markSeries(null);
			assertEquals("#0000ff", second.getPath().getFillColor());
			assertEquals("#ff0000", strokeOf(line));
			assertEquals(3, widthOf(line), 1e-9);
			finishTest();
		});
	}

	private static native int indexOf(Layer layer, rs.zendenix.icmynet.fabricjs.client.graphics.Path path) /*-{
		return layer.@rs.zendenix.icmynet.fabricjs.client.graphics.Layer::canvas.getObjects()
			.indexOf(path.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js);
	}-*/;

	private static String strokeOf(PathData pathData) {
		return stroke(pathData.getPath());
	}

	private static native String stroke(rs.zendenix.icmynet.fabricjs.client.graphics.Path path) /*-{
		return path.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.stroke;
	}-*/;

	private static native double widthOf(PathData pathData) /*-{
		return pathData.@rs.zendenix.icmynet.view.chart.graphics.PathData::getPath()()
			.@rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject::js.strokeWidth;
	}-*/;

	public void testRenderEventsAndPlotWidgets() {
		final XYDataset dataset = dataset("events", 2, false);
		plot(dataset, new LineRenderer(false));
		chart.addRenderStartHandler(event -> events.add("start"));
		chart.getEventBus().addHandler(SeriesRenderEndEvent.TYPE, event -> events.add(event.getPathData().getSeries()));
		chart.addHandler(event -> event.getContainer().add(new Label("user widget")), PlotUserWidgetsAttachEvent.TYPE);
		draw(() -> {
			assertEquals("start", events.get(0));
			// One start and one end for each of the two series.
			assertEquals(3, events.size()); // once per series
			assertTrue(events.contains(dataset.getSeriesByIndex(1)));
			assertTrue(chart.getElement().getInnerText().contains("user widget"));

			// with no datasets the rendering ends all the same
			chart.clearAll();
			events.clear();
			draw(() -> {
				assertEquals("start", events.get(0));
				// a single time value: an axis without ticks, titled all the same
				XYDataset single = new XYDataset("single");
				// A single point at x = 5 gives the time axis no span.
				single.addSeriesWithProperties(new XYSeries("one", Arrays.asList(new XYDatapoint(5, 3))), new RenderProperties());
				final ChartPlot plot = plot(single, new LineRenderer(false));
				draw(() -> {
					assertTrue(texts(context(plot).getLayer()).join("|").startsWith("Time|"));
					finishTest();
				});
			});
		});
	}

	public void testDatasetKeysPlotsRenderersAndLatestSample() {
		XYDataset a = dataset("a", 1, true), b = dataset("b", 2, true);
		ChartPlot first = new ChartPlot(time, new ChartAxis("first")), second = new ChartPlot(time, new ChartAxis("second"));
		LineRenderer line = new LineRenderer(true);
		StackAreaRenderer stack = new StackAreaRenderer(true);
		chart.addDataset(a, first, line);
		// no plot or renderer given: the first ones are taken
		chart.addDataset(b);
		assertSame(first, chart.getDatasetPlot("b"));
		assertSame(line, chart.getDatasetRenderer("b"));
		// given again with others, the dataset moves to them
		chart.addDataset(b, second, stack);
		assertSame(second, chart.getDatasetPlot("b"));
		// Index 1 is b, the second dataset added.
		assertSame(stack, chart.getDatasetRenderer(1));
		assertFalse(first.isAssignedTo("b"));
		assertEquals(2, chart.getDatasetCount());

		b.getSeriesByIndex(1).addValue(new XYSample(20, 5, 1));
		XYSample latest = chart.findLatestSample();
		// The new sample starts at 20 and is 5 wide, so it ends at 25, later than the 19 + 1 = 20
		// of the others.
		assertEquals(25, latest.getSampleEnd(), 1e-9);
		// Clearing the data also unassigns the datasets from their plots.
		chart.clearDataOnly();
		assertNull(chart.findLatestSample());
		assertFalse(second.isAssignedTo("b"));
	}
}
