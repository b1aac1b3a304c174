/*
 * Builds and shows the demo chart when the module loads. Two plots are made over one time axis
 * object, and each gets a generated dataset and its own renderer. Zooming and a series-click
 * handler are then set, and the chart is attached to the page and drawn. The dataset helper makes
 * one series per given colour, with matching render properties.
 */
package rs.zendenix.icmynet.view.chart;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.axis.format.DateFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.DateTickScale;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.render.LineRenderer;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;

/**
 * Example: two plots in vertical layout sharing one time axis, lines above and stacked areas
 * below. A drag over a plot zooms in, a click on a series marks it.
 */
public class XYChartEntryPoint implements EntryPoint {
	/**
	 * Time of the first sample, in milliseconds; each later sample lies one HOUR further on.
	 */
	private static final long START = 1767225600000L; // 2026-01-01 00:00 UTC
	private static final long HOUR = 3600000L;

	public void onModuleLoad() {
		final XYChart chart = new XYChart(XYChart.Layout.VERTICAL);
		chart.setPixelSize(900, 500);

		ChartAxis time = new ChartAxis("Time").setFormat(new DateFormat()).setScale(new DateTickScale());
		ChartPlot lines = new ChartPlot(time, new ChartAxis("Load"));
		ChartPlot areas = new ChartPlot(time, new ChartAxis("Traffic"));

		// Two colours give the line plot two series; three give the stacked-area plot three.
		chart.addDataset(dataset("load", new String[] {"#1f77b4", "#d62728"}), lines, new LineRenderer(true));
		chart.addDataset(dataset("traffic", new String[] {"#2ca02c", "#ff7f0e", "#9467bd"}), areas,
				new StackAreaRenderer(true));

		chart.setZoomType(XYChart.ZoomType.X_AXIS);
		chart.addDataSeriesClickHandler(new DataSeriesClickEvent.Handler() {
			public void onClick(DataSeriesClickEvent event) {
				chart.markSeries(event.getPathData().getSeries());
			}
		});

		RootPanel.get().add(chart);
		chart.draw();
	}

	/** One series per colour, of hourly samples over two days. */
	private static XYDataset dataset(String key, String[] colors) {
		XYDataset dataset = new XYDataset(key);
		for (int s = 0; s < colors.length; s++) {
			XYSeries series = new XYSeries(key + s);
			// For series 1 at hour 0, y = 10 + 5 + 8·sin(7/6) ≈ 22.36; each series swings by 8
			// around its base of 10 + 5s, shifted 7 hours from the one before.
			for (int h = 0; h < 48; h++)
				series.addValue(new XYSample(START + h * HOUR, HOUR, 10 + s * 5 + 8 * Math.sin((h + 7 * s) / 6.0)));
			dataset.addSeriesWithProperties(series,
					new RenderProperties().setStrokeColor(colors[s]).setFillColor(colors[s]).setOpacity(0.8));
		}
		return dataset;
	}
}
