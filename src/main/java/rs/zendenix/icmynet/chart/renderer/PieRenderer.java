/*
 * Draws a PieDataset as a pie chart into the dataset's vector group, with one slice per datapoint
 * whose sweep matches its share of the total. Slices run from the top of the circle, and a
 * selected slice is pushed outward along its bisector. Each slice takes its style from a per-index
 * GraphicalData that is created on demand. An optional legend adds a leader line and a percentage
 * label per slice, and the dataset's side labels are placed around the circle. Clicking a slice
 * can toggle its selection, which redraws the whole pie through render again, and then fires a
 * PieClickEvent on the dataset's event bus.
 */
package rs.zendenix.icmynet.chart.renderer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.HashMap;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Shape;
import org.vaadin.gwtgraphics.client.shape.Circle;

import rs.zendenix.icmynet.chart.data.PieDatapoint;
import rs.zendenix.icmynet.chart.data.PieDataset;
import rs.zendenix.icmynet.chart.event.PieClickEvent;
import rs.zendenix.icmynet.chart.graphics.AdvancedPath;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.graphics.WrappedText;
import rs.zendenix.icmynet.chart.util.DoublePoint;
import rs.zendenix.icmynet.chart.util.IntPoint;

public class PieRenderer {
	
	/**
	 * Template for slices that have no style of their own; getGraphicalData hands out clones of
	 * it, so editing one slice's style never changes the template or another slice.
	 */
	private static final GraphicalData DEFAULT_GRAPHICAL_DATA=new GraphicalData();
	
	private IntPoint center = new IntPoint();
	/**
	 * Pie radius, in the same coordinate units as center.
	 */
	private int radii = 20;
	/**
	 * Formats the legend percentages with at most two decimals.
	 */
	private NumberFormat format = NumberFormat.getFormat("###.##");
	/**
	 * Keyed by slice index in dataset order, so a style follows a position and not a particular
	 * datapoint.
	 */
	protected HashMap<Integer,GraphicalData> graphicalData=new HashMap<Integer, GraphicalData>();
	private boolean legend=true;
	/**
	 * Offset applied to a selected slice's arc center; it is also added to the side-label distance
	 * whenever sliceMoving is on.
	 */
	private int selectedPieceDistance=15;
	/**
	 * When false, clicks only fire the event without changing selection, and side labels sit
	 * closer because no room is left for a pushed-out slice.
	 */
	private boolean sliceMoving = true;
	private int labelDistance = 8;
	
	public PieRenderer(){
	}
	
	public PieRenderer(IntPoint center){
		this.center = center;
	}
	
	public PieRenderer(IntPoint center, int radii){
		this.center = center;
		this.radii = radii;
	}

	public NumberFormat getNumberFormat() {
		return format;
	}

	public void setSelectedPieceDistance(int selectedPieceDistance) {
		this.selectedPieceDistance = selectedPieceDistance;
	}

	public void setNumberFormat(NumberFormat format) {
		this.format = format;
	}

	public void setLegend(boolean legend) {
		this.legend = legend;
	}

	public IntPoint getCenter() {
		return center;
	}

	public void setCenter(IntPoint center) {
		this.center = center;
	}

	public void setLabelDistance(int labelDistance) {
		this.labelDistance = labelDistance;
	}

	public void setSliceMoving(boolean sliceMoving) {
		this.sliceMoving = sliceMoving;
	}

	public int getRadii() {
		return radii;
	}

	public void setRadii(int radii) {
		this.radii = radii;
	}
	
	/**
	 * Creates and stores a default clone on first access, so the returned object is the one render
	 * will use, and callers can style slice j by mutating getGraphicalData(j).
	 */
	public GraphicalData getGraphicalData(int index){
		GraphicalData data=graphicalData.get(index);
		if(data==null){
			data=DEFAULT_GRAPHICAL_DATA.clone();
			graphicalData.put(Integer.valueOf(index), data);
		}
		return data;
	}

	/**
	 * Stores the given object itself for that index, replacing any earlier style, so later changes
	 * to gdata show up on the next render.
	 */
	public void setGraphicalData(int index, GraphicalData gdata){
		graphicalData.put(Integer.valueOf(index), gdata);
	}

	/**
	 * Clears the dataset's data group, between its background and border, and rebuilds every
	 * shape. Throws IllegalStateException if no vector group is assigned.
	 */
	public void render(PieDataset dataset) {
		MovableGroup vectorGroup = dataset.getDataVectorGroup();
		if(vectorGroup == null){
			throw new IllegalStateException("No vector group assigned to pie dataset");
		}
		// Removes the shapes of the previous render, which matters because the click handler calls
		// render again on the same group.
		vectorGroup.clear();
		Group dataPointShapes = new Group();
        final Group hoverShapes = new Group();

		double value_sum = 0;
		// Screen y grows downward, so sin(3*PI/2) = -1 puts the first slice's start at the top of
		// the circle and increasing angles run clockwise.
		double last_angle = 3*Math.PI/2;

        for(PieDatapoint pd : dataset.getDatapoints()){
            value_sum += pd.getValue();
        }
		
		int numberOfSlices = dataset.getDatapoints().size();
		for(int j=0;j<numberOfSlices; j++){
			final PieDatapoint pd = dataset.getDatapoints().get(j);
			// The loop index j picks the style, so the slice order in the dataset decides which
			// GraphicalData applies.
			final GraphicalData gdata = getGraphicalData(j);
			double start_angle = last_angle;
			// The sweep is proportional to the slice's share. Example: values 1 and 3 give sweeps
			// of PI/2 and 3*PI/2. If every value is zero the sum is zero and every sweep is 0.
			double end_angle = last_angle+(value_sum == 0 ? 0 : pd.getValue()/value_sum)*Math.PI*2;
			last_angle = end_angle;
			Shape pie_slice = getPieArc(start_angle, end_angle, pd.isSelected(), gdata, numberOfSlices);
			pie_slice.getElement().setAttribute("cursor", "pointer");
			
			if(legend){
				AdvancedPath line = null;
				WrappedText wt = null;
				double mid_angle = (start_angle+(end_angle-start_angle)/2);
				// Reduces the bisector angle to [0, 2*PI) to pick a side; a slice from 3*PI/2 to
				// 5*PI/2 has mid angle 2*PI, which becomes 0 and falls on the right.
				double mean_angle = (mid_angle)%(Math.PI*2);
				IntPoint[] bisectPoints = getArcBisectVector(start_angle,end_angle, pd.isSelected());
								
				line = new AdvancedPath(0, 0);
				line.moveTo(bisectPoints[0].getX(),bisectPoints[0].getY());
				line.lineTo(bisectPoints[1].getX(),bisectPoints[1].getY());
				line.setFillColor("none");
				
				// With values 1 and 3 this yields 25 and 75, shown as "25%" or "Label: 75%".
				double percent = value_sum == 0 ? 0 : pd.getValue() / value_sum * 100;
				String label = (pd.getLabel().length() > 0 ? pd.getLabel()+": " : "")+format.format(percent) + "%";
	
				// Between PI/2 and 3*PI/2 the bisector points left (cosine is negative), so the
				// leader line turns 10 left and the text ends 15 left of the line's end; otherwise
				// both go right.
				if(mean_angle > Math.PI/2 && mean_angle < 3*Math.PI/2){
					line.lineRelativelyTo(-10, 0);
					wt = new WrappedText(bisectPoints[1].getX()-15,bisectPoints[1].getY(),label);
					wt.setTextAnchor(WrappedText.TextAnchor.END);
				}else{
					line.lineRelativelyTo(10, 0);
					wt = new WrappedText(bisectPoints[1].getX()+15,bisectPoints[1].getY(),label);
				}

				wt.setFontFamily(gdata.getFontFamily());
				wt.setFontSize(gdata.getFontSize());
				wt.getElement().setAttribute("cursor", "pointer");
				// Moves the text up by half its height to center it vertically on the leader
				// line's end.
				wt.setY(wt.getY()-wt.getTextHeight()/2);

				dataPointShapes.add(line);
				dataPointShapes.add(wt);
			}

            // The handler reads sliceMoving at click time, so a later call to setSliceMoving
            // affects slices that have already been drawn.
            pie_slice.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    if(sliceMoving){
                        // Remembering the old state before clearing all selections keeps at most
                        // one slice selected, and a second click on the selected slice unselects
                        // it.
                        boolean lastState = pd.isSelected();
                        for(PieDatapoint pd : dataset.getDatapoints()){
                            pd.setSelected(false);
                        }
                        pd.setSelected(!lastState);
                        // A lone slice is drawn as a centered circle regardless of selection, so a
                        // redraw would change nothing.
                        if(numberOfSlices > 1){
                            render(dataset);
                        }
                    }

                    dataset.getEventBus().fireEvent(new PieClickEvent(dataset.getId(), pd));
                }
            });
			dataPointShapes.add(pie_slice);
		}		
		// hoverShapes is added first, so its shapes sit beneath the slices and legend.
		vectorGroup.add(hoverShapes);
		vectorGroup.add(dataPointShapes);

        if(dataset.hasLabels()){
            // Example: radius 20, selected distance 15 and label distance 8 give 43 when slices
            // can move, or 28 when they cannot.
            int totalDistance = radii+(sliceMoving?selectedPieceDistance:0)+labelDistance;
            for(PieDataset.PieChartLabelPosition position : PieDataset.PieChartLabelPosition.values()){
                String label = dataset.getLabel(position);
                if(label != null && !label.isEmpty()){
                    WrappedText wt = new WrappedText(center.getX(), center.getY(),label);
                    wt.setTextAnchor(WrappedText.TextAnchor.MIDDLE);

                    switch(position){
                        case TOP:
                            // Top labels are lifted by their own height so that their lower edge
                            // lies totalDistance above the center.
                            wt.setY(center.getY()-totalDistance-wt.getTextHeight());
                            break;
                        case RIGHT:
                            wt.setX(center.getX() + totalDistance);
                            // Side labels are rotated, 90 degrees on the right and 270 on the
                            // left, so they read along the circle's edge.
                            wt.setRotation(90);
                            break;
                        case BOTTOM:
                            wt.setY(center.getY() + totalDistance);
                            break;
                        case LEFT:
                            wt.setX(center.getX() - totalDistance);
                            wt.setRotation(270);
                            break;
                    }

                    dataPointShapes.add(wt);
                }
            }
        }
	}

	private Shape getPieArc(double start_angle, double end_angle, boolean selected, GraphicalData gdata,int numberOfSlices) {
		boolean pi_overflow = end_angle-start_angle > Math.PI;
		
		// Returns the arc center, shifted when selected, followed by the rim points at the start
		// and end angles.
		DoublePoint[] arc_points = getArcPoints(start_angle,end_angle, selected);
		IntPoint arc_point0 = arc_points[0].intValue();
		IntPoint arc_point1 = arc_points[1].intValue();
		IntPoint arc_point2 = arc_points[2].intValue();
		
		Shape arc = null;
		IntPoint midpoint = null;
		
		double mid_angle = start_angle+(end_angle-start_angle)/2;
		
		// slices larger than half a circle are drawn as two arcs through the midpoint
		if(pi_overflow){
            double mp_cos = radii * Math.cos(mid_angle);
            double mp_sin = radii * Math.sin(mid_angle);
			// Splitting at the mid angle keeps each half under PI, so the large-arc flag can stay
			// false; a 3*PI/2 sweep becomes two arcs of 3*PI/4.
			midpoint = arc_points[0].addAndCopy(mp_cos,mp_sin).intValue();
		}
		
		// A single slice is drawn as a full circle at the unshifted center, whatever its value or
		// selected state.
		if(numberOfSlices > 1){
			AdvancedPath p = new AdvancedPath(0, 0);
			p.moveTo(arc_point0.getX(),arc_point0.getY());
	
			p.lineTo(arc_point1.getX(),arc_point1.getY());
			
			if(midpoint != null){
				p.arc(radii, radii, 0, false, true, midpoint.getX(), midpoint.getY());
				p.arc(radii, radii, 0, false, true, arc_point2.getX(), arc_point2.getY());
			}else{
				// The sweep here is at most PI, so the large-arc flag is false; the sweep flag is
				// true unless a negative value makes end_angle smaller than start_angle.
				p.arc(radii, radii, 0, end_angle-start_angle>Math.PI, start_angle<=end_angle, arc_point2.getX(), arc_point2.getY());
			}		
			p.close();
			arc = p;
		}else{
			arc = new Circle(center.getX(), center.getY(), radii);
		}
		
		arc.setFillColor(gdata.getFillColor());
		arc.setStrokeColor(gdata.getStrokeColor());
		arc.setFillOpacity(gdata.getFillOpacity());
		arc.setStrokeOpacity(gdata.getStrokeOpacity());
		arc.setStrokeWidth(gdata.getStrokeWidth());
		return arc;
	}


	/**
	 * A selected slice moves selectedPieceDistance along its bisector; with a mid angle of 0 and
	 * distance 15 the center shifts 15 to the right. Only the selected flag is checked here, not
	 * sliceMoving.
	 */
	private DoublePoint getArcCenter(double start_angle, double end_angle, boolean selected) {
		DoublePoint c = center.doubleValue().copy();
		double mean_angle = start_angle+(end_angle-start_angle)/2;
		if(selected){
            double x = selectedPieceDistance * Math.cos(mean_angle);
            double y = selectedPieceDistance * Math.sin(mean_angle);
			c= c.add(x,y);
		}
		return c;
	}

	/**
	 * The legend's leader line runs from the rim at the mid angle to a point 30 units further out,
	 * both measured from the possibly shifted arc center.
	 */
	private IntPoint[] getArcBisectVector(double start_angle, double end_angle, boolean selected) {
		DoublePoint c = getArcCenter(start_angle, end_angle, selected);
		double mean_angle = (start_angle+(end_angle-start_angle)/2);
        double cos = radii * Math.cos(mean_angle);
        double sin = radii * Math.sin(mean_angle);

        IntPoint p0 = c.addAndCopy(cos, sin).intValue();

        cos = (radii + 30) * Math.cos(mean_angle);
        sin = (radii + 30) * Math.sin(mean_angle);
        IntPoint p1 = c.add(cos, sin).intValue();

		return new IntPoint[]{p0,p1};
	}

	/**
	 * The start and end rim points become the two straight edges of the wedge, and the arc then
	 * joins them.
	 */
	private DoublePoint[] getArcPoints(double start_angle, double end_angle, boolean selected) {
		DoublePoint dCenter = getArcCenter(start_angle, end_angle, selected);

        double cos = radii * Math.cos(start_angle);
        double sin = radii * Math.sin(start_angle);
        DoublePoint start = dCenter.addAndCopy(cos, sin);

        cos = radii * Math.cos(end_angle);
        sin = radii * Math.sin(end_angle);
        DoublePoint end = dCenter.addAndCopy(cos, sin);

		return new DoublePoint[]{dCenter,start,end};
	}
}
