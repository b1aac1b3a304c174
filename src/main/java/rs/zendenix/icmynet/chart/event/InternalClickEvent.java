package rs.zendenix.icmynet.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.data.Dataset;
import rs.zendenix.icmynet.chart.data.Series;
import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * Defines a GWT event for a click inside the chart, carrying the dataset, the series, an integer
 * point and a ClickType. Handlers get it through onClick.
 */
public class InternalClickEvent extends GwtEvent<InternalClickEvent.Handler> {
	public interface Handler extends EventHandler {
		public void onClick(InternalClickEvent event);
	}
	
	public static final Type<Handler> TYPE = new Type<Handler>();
	
	private Dataset dataset;
	private Series series;
	private IntPoint point;
	private ClickType type;
	
	/**
	 * Leaves every field null, so getSeriesIndex() throws NullPointerException until the event has
	 * a dataset.
	 */
	public InternalClickEvent() {
	}
	
	/**
	 * Only the point can be changed afterwards, through setPoint(); the other values are fixed
	 * here.
	 */
	public InternalClickEvent(Dataset dataset, Series series, IntPoint point, ClickType type) {
		this.dataset = dataset;
		this.series = series;
		this.point = point;
		this.type = type;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onClick(this);
	}
	
	public Dataset getDataset() {
		return dataset;
	}
	
	public Series getSeries() {
		return series;
	}

	public IntPoint getPoint() {
		return point;
	}
	
	public void setPoint(IntPoint point) {
		this.point = point;
	}
	
	public ClickType getClickType() {
		return type;
	}
	
	/**
	 * Series does not override equals, so indexOf matches this exact instance. It returns -1 when
	 * the series is not in the dataset's list, for example when it is null.
	 */
	public int getSeriesIndex() {
		return dataset.getSeries().indexOf(series);
	}
}
