/*
 * Extends the vector graphics Path so that a whole path can be moved and its pen position read
 * back. Moving rewrites every absolute step with an offset and leaves relative steps alone,
 * because they follow from the steps before them. setX and setY turn a new start position into
 * that offset. getEndPoint replays the steps to find where the pen stands after a given step.
 */
package rs.zendenix.icmynet.chart.graphics;

import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.path.Arc;
import org.vaadin.gwtgraphics.client.shape.path.ClosePath;
import org.vaadin.gwtgraphics.client.shape.path.CurveTo;
import org.vaadin.gwtgraphics.client.shape.path.LineTo;
import org.vaadin.gwtgraphics.client.shape.path.MoveTo;
import org.vaadin.gwtgraphics.client.shape.path.PathStep;

import rs.zendenix.icmynet.chart.util.IntPoint;

public class AdvancedPath extends Path {
	public AdvancedPath(int startX, int startY) {
		super(startX, startY);
	}
	
	/**
	 * Each absolute Arc, CurveTo, LineTo or MoveTo is replaced by a copy shifted by the point,
	 * including the curve's control points. For example, an offset of (5, -3) turns an absolute
	 * LineTo (10, 10) into (15, 7). Other step types, such as ClosePath, are left unchanged.
	 */
	public void translateRelativelyTo(IntPoint point) {
		for (int i=0; i<this.getStepCount(); i++) {
			PathStep ps = this.getStep(i);
			
			if (ps instanceof Arc) {
				Arc arc = (Arc)ps;
				if (arc.isRelativeCoords()) {
					continue;
				} else {
					Arc arc2 = new Arc(false, arc.getRx(), arc.getRy(), arc.getxAxisRotation(), arc.isLargeArc(), arc.isSweep(), arc.getX()+point.getX(), arc.getY()+point.getY());
					this.setStep(i, arc2);
				}
			} else if (ps instanceof CurveTo) {
				CurveTo curve = (CurveTo)ps;
				if (curve.isRelativeCoords()) {
					continue;
				} else {
					CurveTo curve2 = new CurveTo(false, curve.getX1()+point.getX(), curve.getY1()+point.getY(), curve.getX2()+point.getX(), curve.getY2()+point.getY(), curve.getX()+point.getX(), curve.getY()+point.getY());
					this.setStep(i, curve2);
				}
			} else if (ps instanceof LineTo) {
				LineTo line = (LineTo)ps;
				if (line.isRelativeCoords()) {
					continue;
				} else {
					LineTo line2 = new LineTo(false, line.getX()+point.getX(), line.getY()+point.getY());
					this.setStep(i, line2);
				}
			} else if (ps instanceof MoveTo) {
				MoveTo move = (MoveTo)ps;
				if (move.isRelativeCoords()) {
					continue;
				} else {
					MoveTo move2 = new MoveTo(false, move.getX()+point.getX(), move.getY()+point.getY());
					this.setStep(i, move2);
				}
			}
		}
	}
	
	/**
	 * The offset is the target minus the first MoveTo's position. A start at (10, 10) moved to
	 * (40, 25) gives an offset of (30, 15). Paths with a single step are not moved.
	 */
	public void translateTo(IntPoint point) {
		if (this.getStepCount() > 1) {
			MoveTo move = (MoveTo)this.getStep(0);
			
			IntPoint start = new IntPoint(move.getX(), move.getY());
			IntPoint diff = point.subtract(start);
			
			translateRelativelyTo(diff);
		}
	}
	
	@Override
	public void setX(int x) {
		// Keeps the current y, so only the horizontal position changes.
		translateTo(new IntPoint(x, getY()));
	}
	
	@Override
	public void setY(int y) {
		translateTo(new IntPoint(getX(), y));
	}
	
	/**
	 * On a path with no steps the index is -1, the loop does not run and the result is null.
	 */
	public IntPoint getEndPoint() {
		return getEndPoint(getStepCount()-1);
	}
	
	/**
	 * Indexes past the last step are capped by the loop, so the whole path is replayed. For MoveTo
	 * (0, 0), relative LineTo (5, 5), absolute LineTo (10, 0) and ClosePath, the pen ends back at
	 * (0, 0).
	 */
	public IntPoint getEndPoint(int step) {
		IntPoint pen = null;
		IntPoint subpathStart = null;
		
		for (int i=0; i<=step && i<this.getStepCount(); i++) {
			PathStep ps = this.getStep(i);
			
			if (ps instanceof Arc) {
				Arc arc = (Arc)ps;
				// A relative step moves the pen by its offset, while an absolute step puts the pen
				// at its coordinates.
				if (arc.isRelativeCoords()) {
					pen.add(arc.getX(), arc.getY());
				} else {
					pen.set(arc.getX(), arc.getY());
				}
			} else if (ps instanceof CurveTo) {
				CurveTo curve = (CurveTo)ps;
				if (curve.isRelativeCoords()) {
					pen.add(curve.getX(), curve.getY());
				} else {
					pen.set(curve.getX(), curve.getY());
				}
			} else if (ps instanceof LineTo) {
				LineTo line = (LineTo)ps;
				if (line.isRelativeCoords()) {
					pen.add(line.getX(), line.getY());
				} else {
					pen.set(line.getX(), line.getY());
				}
			} else if (ps instanceof MoveTo) {
				MoveTo move = (MoveTo)ps;
				if (i == 0) {
					// The pen is created only at the first step, so the path is expected to begin
					// with a MoveTo.
					pen = new IntPoint(move.getX(), move.getY());
				}
				if (move.isRelativeCoords()) {
					pen.add(move.getX(), move.getY());
				} else {
					pen.set(move.getX(), move.getY());
				}
				subpathStart = pen.copy(); // new subpath, where the move ends
			} else if (ps instanceof ClosePath) {
				// Closing a subpath returns the pen to where the last MoveTo left it.
				pen.set(subpathStart);
			}
		}
		
		return pen;
	}
}
