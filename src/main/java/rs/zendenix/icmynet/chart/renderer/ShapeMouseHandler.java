/*
 * Swaps a shape's fill and stroke colors between normal and hover values when the pointer enters
 * or leaves it; a null color leaves the shape's current color as it is.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;

import org.vaadin.gwtgraphics.client.Shape;

public class ShapeMouseHandler implements MouseOverHandler,MouseOutHandler {
	private Shape shape;
	private String fillCol;
	private String strokeCol;
	
	private String hoverFillCol;
	private String hoverStrokeCol;
	
	/**
	 * The colors are read once here, so later edits to gd do not reach this handler.
	 */
	public ShapeMouseHandler(Shape shape, GraphicalData gd){
		this.shape  = shape;
		fillCol = gd.getDataPointShapeFillColor();
		strokeCol = gd.getDataPointShapeStrokeColor();
		
		hoverFillCol = gd.getDataPointShapeHoverFillColor();
		hoverStrokeCol = gd.getDataPointShapeHoverStrokeColor();
	}

	@Override
	public void onMouseOut(MouseOutEvent event) {
		if(fillCol != null)shape.setFillColor(fillCol);
		if(strokeCol != null)shape.setStrokeColor(strokeCol);
	}

	@Override
	public void onMouseOver(MouseOverEvent event) {
		if(hoverFillCol!=null)shape.setFillColor(hoverFillCol);
		if(hoverStrokeCol!=null)shape.setStrokeColor(hoverStrokeCol);
	}

}
