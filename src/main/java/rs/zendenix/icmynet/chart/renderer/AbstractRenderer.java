/*
 * Holds per-index styling for chart renderers and offers static helpers that turn that styling
 * into drawable shapes. Styles live in a map keyed by an integer index. A missing index is filled
 * on first request with a copy of a shared default, so callers can chain setters on the result.
 * Hover and click settings are stored here for subclasses, which implement render and isStacked.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;

import java.util.HashMap;

import org.vaadin.gwtgraphics.client.Shape;
import org.vaadin.gwtgraphics.client.shape.Circle;
import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

import rs.zendenix.icmynet.chart.ClickType;
import rs.zendenix.icmynet.chart.data.Dataset;

public abstract class AbstractRenderer
{
	/**
	 * Only clones of this instance are ever stored or returned, so editing one index's style never
	 * changes the default or other indexes.
	 */
	private static final GraphicalData DEFAULT_GRAPHICAL_DATA = new GraphicalData();
	protected HashMap<Integer, GraphicalData> graphicalData;
	protected boolean hoverVisible = false;
	protected ClickType clickType;

	public AbstractRenderer()
	{
		this(new HashMap<Integer, GraphicalData>());
	}

	public AbstractRenderer(HashMap<Integer, GraphicalData> graphicalData)
	{
		super();
		// The caller's map is copied into a new map, so later puts from setGraphicalData or lazy
		// defaults don't reach it; the GraphicalData objects inside are still shared.
		this.graphicalData = new HashMap<Integer, GraphicalData>();
		this.graphicalData.putAll(graphicalData);
	}

	public GraphicalData getGraphicalData(int index)
	{
		// On a first call for, say, index 5, the clone is stored, so every later call for 5
		// returns that same object and setter changes on it persist.
		GraphicalData data = this.graphicalData.get(index);
		if (data == null)
		{
			data = DEFAULT_GRAPHICAL_DATA.clone();
			this.graphicalData.put(index, data);
		}
		return data;
	}

	public void setGraphicalData(int index, GraphicalData gdata)
	{
		this.graphicalData.put(index, gdata);
	}

	public static void preparePath(Path path, GraphicalData gdata)
	{
		path.setFillColor(gdata.getFillColor());
		path.setStrokeColor(gdata.getStrokeColor());
		path.setFillOpacity(gdata.getFillOpacity());
		path.setStrokeOpacity(gdata.getStrokeOpacity());
		path.setStrokeWidth(gdata.getStrokeWidth());
	}


	
	/**
	 * Returns null for NONE or any unmatched type. Otherwise the marker is centred on (x, y): a
	 * 6x6 square with its corner at (x-3, y-3), a circle of radius 4, or a diamond whose vertices
	 * lie 4 px away.
	 */
	public static Shape prepareDataPointShape(int x, int y, GraphicalData data)
	{
		Shape o = null;
		DatapointShapeType dataPointShape = data.getDataPointShape();
		if (dataPointShape == DatapointShapeType.NONE)
			return null;
		if (dataPointShape == DatapointShapeType.RECTANGLE)
		{
			o = new Rectangle(x - 3, y - 3, 6, 6);
			o.getElement().setAttribute("shape-rendering", "crispEdges");
		} else if (dataPointShape == DatapointShapeType.CIRCLE)
			o = new Circle(x,y,4);
		else if (dataPointShape == DatapointShapeType.DIAMOND)
		{
			o = new Path(x, y-4);
			((Path)o).lineTo(x+4, y);
			((Path)o).lineTo(x, y+4);
			((Path)o).lineTo(x-4, y);
			((Path)o).close();
			o.getElement().setAttribute("shape-rendering", "crispEdges");
		}
		if (o != null)
		{
			o.setFillColor(data.getDataPointShapeFillColor());
			o.setStrokeColor(data.getDataPointShapeStrokeColor());
			o.addMouseOverHandler(new MouseOverHandler()
			{
				@Override
				public void onMouseOver(MouseOverEvent event)
				{
					// A null hover colour leaves that part of the marker at its base colour while
					// hovered.
					if (data.getDataPointShapeHoverFillColor() != null)
					{
						Shape sh = ((Shape) event.getSource());
						sh.setFillColor(data.getDataPointShapeHoverFillColor());
					}
					if (data.getDataPointShapeHoverStrokeColor() != null)
					{
						Shape sh = ((Shape) event.getSource());
						sh.setStrokeColor(data.getDataPointShapeHoverStrokeColor());
					}
				}
			});
			o.addMouseOutHandler(new MouseOutHandler()
			{
				@Override
				public void onMouseOut(MouseOutEvent event)
				{
					// Base colours are read from data when the event fires, so style changes made
					// after the marker was built show up on the next mouse-out.
					Shape sh = ((Shape) event.getSource());
					sh.setFillColor(data.getDataPointShapeFillColor());
					sh.setStrokeColor(data.getDataPointShapeStrokeColor());
				}
			});
		}

		return o;
	}

	public boolean isHoverVisible()
	{
		return hoverVisible;
	}

	public void setHoverVisible(boolean hoverVisible)
	{
		this.hoverVisible = hoverVisible;
	}

	public void setClickType(ClickType clickType)
	{
		this.clickType = clickType;
	}

	public abstract void render(Dataset chartData);
	
	public abstract boolean isStacked();
}
