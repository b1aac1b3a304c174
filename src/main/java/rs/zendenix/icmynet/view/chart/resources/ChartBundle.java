/*
 * A GWT ClientBundle that ties together the chart's stylesheet and icon images. GWT generates the
 * implementation when the application is compiled, and the static instance gives every caller the
 * same bundle. Style maps CSS class names to accessor methods, so widgets ask it for their class
 * strings instead of writing them out. Each image method returns an ImageResource for one zoom or
 * chart-type icon.
 */
package rs.zendenix.icmynet.view.chart.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface ChartBundle extends ClientBundle
{
	/**
	 * Created through GWT.create, so a generated implementation stands in for this interface and
	 * callers share this one instance.
	 */
	public static final ChartBundle instance = GWT.<ChartBundle> create(ChartBundle.class);

	public static interface Style extends CssResource
	{
		public String chart();

		@ClassName("chart-plot")
		public String chartPlot();

		@ClassName("chart-title-zoom")
		public String chartTitleAndZoomControl();

		public String userButtons();

		public String button();

		public String enabled();

		public String title();
	}

	/**
	 * Resolved against this interface's package, while the image paths below spell out the full
	 * package path.
	 */
	@Source("styles.css")
	public Style css();

	// Zoom icons
	@Source("rs/zendenix/icmynet/view/chart/resources/zoom_out.png")
	public ImageResource zoomOut();

	@Source("rs/zendenix/icmynet/view/chart/resources/zoom_out_disabled.png")
	public ImageResource zoomOutDisabled();

	@Source("rs/zendenix/icmynet/view/chart/resources/line.16.png")
	public ImageResource lineIcon();

	@Source("rs/zendenix/icmynet/view/chart/resources/step.line.16.png")
	public ImageResource stepLineIcon();

	@Source("rs/zendenix/icmynet/view/chart/resources/area.stacked.png")
	public ImageResource areaIcon();

	@Source("rs/zendenix/icmynet/view/chart/resources/step.area.stacked.png")
	public ImageResource stepAreaIcon();

	@Source("rs/zendenix/icmynet/view/chart/resources/lineAreaIcon.png")
	public ImageResource lineAreaIcon();

	@Source("rs/zendenix/icmynet/view/chart/resources/sampleIcon.png")
	public ImageResource sampleIcon();
}
