/*
 * Builds a marker shape centred on a data point from a GraphicalData, or returns null for NONE.
 * Rectangles and diamonds are drawn as AdvancedPath outlines rather than Rectangle or Path
 * objects. Each marker gets a pointer cursor and one ShapeMouseHandler for hover recolouring.
 */
package rs.zendenix.icmynet.chart.renderer;

import org.vaadin.gwtgraphics.client.Shape;
import org.vaadin.gwtgraphics.client.shape.Circle;
import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.chart.graphics.AdvancedPath;

public class DatapointShape {

    public static Shape getShape(int x, int y, GraphicalData gd) {
        DatapointShapeType type = gd.getDataPointShape();
        if (type == DatapointShapeType.NONE)
            return null;   

        Shape o = null;
        if (type == DatapointShapeType.RECTANGLE) {
            AdvancedPath ap = new AdvancedPath(x, y);
            // Manual redraw is set before any segments are added, and issueRedraw is called once
            // after close.
            ap.setRedrawingType(Path.RedrawType.MANUAL);
            // From the centre the pen moves to (x+3, y), then visits the four corners at ±3 and
            // closes back, giving a 6x6 square.
            ap.moveRelativelyTo(3, 0);
            ap.lineTo(x + 3, y + 3);
            ap.lineTo(x - 3, y + 3);
            ap.lineTo(x - 3, y - 3);
            ap.lineTo(x + 3, y - 3);
            ap.close();
            ap.getElement().setAttribute("shape-rendering", "crispEdges");
            ap.issueRedraw(true);
            o = ap;
        } else if (type == DatapointShapeType.CIRCLE)
            o = new Circle(x,y,4);
        else if (type == DatapointShapeType.DIAMOND) {
            AdvancedPath ap = new AdvancedPath(x, y);
            ap.setRedrawingType(Path.RedrawType.MANUAL);
            // Vertices go right, bottom, left, top, each 4 px from the centre.
            ap.moveTo(x + 4, y);
            ap.lineTo(x, y + 4);
            ap.lineTo(x - 4, y);
            ap.lineTo(x, y - 4);
            ap.close();
            ap.getElement().setAttribute("shape-rendering", "crispEdges");
            ap.issueRedraw(true);
            o = ap;
        }
        if (o != null) {
            o.setFillColor(gd.getDataPointShapeFillColor());
            o.setStrokeColor(gd.getDataPointShapeStrokeColor());
            o.getElement().setAttribute("cursor", "pointer");
            // One handler object is registered for both mouse-over and mouse-out on the same
            // shape.
            ShapeMouseHandler handler = new ShapeMouseHandler(o, gd);
            o.addMouseOverHandler(handler);
            o.addMouseOutHandler(handler);
        }
        return o;
    }

}
