/*
 * Builds a demo chart when the module loads. One horizontal axis is paired with two vertical axes,
 * and four series with random values are stacked in one area dataset, each coloured by its index.
 * A click handler shows the clicked series index in an alert. The chart is attached to the root
 * panel before data is added, and render is called last, after every dataset and handler is in
 * place.
 */
package rs.zendenix.icmynet.chart;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.AxisPair;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.DeltaXDatapoint;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.event.DataClickEvent;
import rs.zendenix.icmynet.chart.renderer.GraphicalData;
import rs.zendenix.icmynet.chart.renderer.XYSampledStackedAreaRenderer;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class ChartEntryPoint implements EntryPoint {

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		Chart chart = new Chart(1000, 240);
		
		final IntPoint BASEPOINT = new IntPoint(70, 200);
		// Same x as BASEPOINT but 240 pixels lower, so the second vertical axis starts below the
		// first.
		final IntPoint REVERSEPOINT = new IntPoint(70, 440);
		
		// STANDARD AXES
		DecimalAxis x_axis = new DecimalAxis(BASEPOINT, "Time", 860, "");
		x_axis.setOrientation(AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT);
		x_axis.setIncludesZero(false);
		
		DecimalAxis y_axis = new DecimalAxis(BASEPOINT, "", 190, "");
		y_axis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		y_axis.setUpperPadding(0.05);
		y_axis.setIncludesZero(true);
		
		DecimalAxis y_reverse_axis = new DecimalAxis(REVERSEPOINT, "", 190, "");
		y_reverse_axis.setOrientation(AbstractAxis.AxisOrientation.VERTICAL_UP);
		y_reverse_axis.setIncludesZero(true);
		
		
		chart.addAxisPair(new AxisPair(x_axis, y_axis));
		// The same x_axis object sits in both pairs, so the pairs differ only by their y axis.
		chart.addAxisPair(new AxisPair(x_axis, y_reverse_axis));
		
		chart.setSelectionType(SelectionType.X_ONLY);
		
		RootPanel.get().add(chart);
		
		// The dataset is bound to x_axis and y_axis, so y_reverse_axis has no dataset in this
		// demo.
		Dataset dataset = new Dataset(x_axis, y_axis, new XYSampledStackedAreaRenderer(ClickType.POINT_ONLY));
		Series series = new Series();
		// Sixty points at x 0 to 59, with values drawn from 10 up to but not including 50.
		for(int i=0; i<60; i++)
			series.addDatapoint(new DeltaXDatapoint(i, 10.0+Math.random()*40.0, 1.0));
		dataset.addSeries(series);
		// SERIES 1
		GraphicalData gdata = new GraphicalData();
		gdata.setFillColor("orange");
		gdata.setFillOpacity(0.3);
		// Graphical data indices follow addSeries order, so index 0 styles the first series added.
		dataset.getRenderer().setGraphicalData(0, gdata);
		
		// SERIES 2
		Series series2 = new Series();
		for(int i=0; i<20; i++) {
			// The i > 0 guard keeps i = 0. The loop skips 4, 8, 12 and 16, leaving 16 points with
			// gaps.
			if(i > 0 && i%4 == 0)
				continue;
			series2.addDatapoint(new DeltaXDatapoint(i, 50.0+Math.random()*50.0, 1.0));
		}
		dataset.addSeries(series2);
		GraphicalData gdata2 = new GraphicalData();
		gdata2.setFillColor("blue");
		gdata2.setFillOpacity(0.3);
		dataset.getRenderer().setGraphicalData(1, gdata2);
		
		// SERIES 3
		Series series3 = new Series();
		for(int i=30; i<50; i++) {
			// Because 30 % 4 is 2, the guard changes nothing. The loop skips 32, 36, 40, 44 and
			// 48, leaving 15 points.
			if(i > 30 && i%4 == 0)
				continue;
			series3.addDatapoint(new DeltaXDatapoint(i, 50.0+Math.random()*50.0, 1.0));
		}
		dataset.addSeries(series3);
		GraphicalData gdata3 = new GraphicalData();
		gdata3.setFillColor("green");
		gdata3.setFillOpacity(0.3);
		dataset.getRenderer().setGraphicalData(2, gdata3);
		
		// SERIES 4
		Series series4 = new Series();
		for(int i=0; i<20; i++)
			series4.addDatapoint(new DeltaXDatapoint(i, 20.0+Math.random()*50.0, 1.0));
		// Starting at 25 leaves x values 20 to 24 without data in this series.
		for(int i=25; i<45; i++)
			series4.addDatapoint(new DeltaXDatapoint(i, 20.0+Math.random()*50.0, 1.0));
		
		dataset.addSeries(series4);
		GraphicalData gdata4 = new GraphicalData();
		gdata4.setFillColor("yellow");
		gdata4.setFillOpacity(0.3);
		
		dataset.getRenderer().setGraphicalData(3, gdata4);
		chart.addDataset(dataset);
		
		chart.addDataClickHandler(new DataClickEvent.Handler() {
			
			@Override
			public void onClick(DataClickEvent event) {
				Window.alert("Series click: "+event.getSeriesIndex());
			}
		});
		
		chart.render();
	}
}
