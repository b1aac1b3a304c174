/*
 * Builds a demo pie chart when the module loads. Five slices with random values are coloured from
 * a fixed list, text labels are placed on all four sides, slice moving and the legend are turned
 * off, and render is called last. The axes built here are not passed to the pie chart.
 */
package rs.zendenix.icmynet.chart;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DecimalAxis;
import rs.zendenix.icmynet.chart.data.PieDatapoint;
import rs.zendenix.icmynet.chart.data.PieDataset;
import rs.zendenix.icmynet.chart.renderer.GraphicalData;
import rs.zendenix.icmynet.chart.renderer.PieRenderer;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class PieChartEntryPoint implements EntryPoint {

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		PieChart chart = new PieChart(1000, 240);
		
		final IntPoint BASEPOINT = new IntPoint(70, 200);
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
		
		RootPanel.get().add(chart);
		
		// Centre (500, 120) with radius 80 spans y from 40 to 200, inside the chart's height of
		// 240.
		PieDataset dataset = new PieDataset(new PieRenderer(new IntPoint(500, 120)));
		dataset.getRenderer().setRadii(80);
		
		// The chart keeps a reference to the dataset, so points added after this call are still
		// drawn by render.
		chart.setDataset(dataset);
		
		String[] colors = {"orange", "blue", "yellow", "red", "green"};
		for(int i=0; i<5; i++) {
			// Slices are named DP-0 to DP-4, with values from 10 up to but not including 50.
			dataset.addDatapoint(new PieDatapoint("DP-"+i, 10.0+Math.random()*40.0, 1.0));
			// Index i pairs colour i with datapoint i. The array has five entries, matching the
			// loop bound.
			dataset.getRenderer().setGraphicalData(i, new GraphicalData().setFillColor(colors[i]));
		}
		
		dataset.getRenderer().setSliceMoving(false);
		
		dataset.setLabel(PieDataset.PieChartLabelPosition.TOP, "Ovo je  test top label");
		dataset.setLabel(PieDataset.PieChartLabelPosition.BOTTOM, "Ovo je kao neki title");
		dataset.setLabel(PieDataset.PieChartLabelPosition.RIGHT, "Nesto iskrivljeno desno");
		dataset.setLabel(PieDataset.PieChartLabelPosition.LEFT, "Ajde da bude nesto i levo");
		dataset.getRenderer().setLegend(false);
		
		chart.render();
	}
}
