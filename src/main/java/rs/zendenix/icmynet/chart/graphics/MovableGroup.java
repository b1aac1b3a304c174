/*
 * A group that keeps its own position and size and can be moved as a whole. Adding, inserting or
 * removing a child widens the stored box to cover it. Setting x or y shifts every positionable
 * child by the change.
 */
package rs.zendenix.icmynet.chart.graphics;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Positionable;
import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.shape.Circle;
import org.vaadin.gwtgraphics.client.shape.Ellipse;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

public class MovableGroup extends Group implements Positionable {
	
	/**
	 * The box starts at the origin, so it always contains (0, 0) as well as the children.
	 */
	protected int x = 0;
	protected int y = 0;
	protected int w = 0;
	protected int h = 0;
	
	public MovableGroup() {
		super();
	}
	
	public MovableGroup(int x, int y) {
		super();
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Each change of children recalculates the box.
	 */
	@Override
	public VectorObject add(VectorObject so) {
		super.add(so);
		recalculateMeasurements();
		return so;
	}
	
	@Override
	public VectorObject insert(VectorObject vo, int beforeIndex) {
		super.insert(vo, beforeIndex);
		recalculateMeasurements();
		return vo;
	}
	
	@Override
	public VectorObject remove(VectorObject so) {
		super.remove(so);
		recalculateMeasurements();
		return so;
	}
	
	/**
	 * Grows the stored box to cover each rectangle, circle, ellipse or nested MovableGroup; other
	 * objects are ignored. The values only grow, so a removal leaves them as they are. For an
	 * empty group, a rectangle at (10, 20) with size 30 by 40 gives x 0, y 0, width 40 and height
	 * 60.
	 */
	private void recalculateMeasurements() {
		for (int i=0; i<this.getVectorObjectCount(); i++) {
			VectorObject vo = this.getVectorObject(i);
			
			if (vo instanceof Rectangle) {
				Rectangle rvo = (Rectangle)vo;
				x = Math.min(x, rvo.getX());
				y = Math.min(y, rvo.getY());
				w = Math.max(w, rvo.getX()+rvo.getWidth()-x);
				h = Math.max(h, rvo.getY()+rvo.getHeight()-y);
			} else if (vo instanceof Circle) {
				Circle cvo = (Circle)vo;
				x = Math.min(x, cvo.getX()-cvo.getRadius());
				y = Math.min(y, cvo.getY()-cvo.getRadius());
				w = Math.max(w, cvo.getX()+cvo.getRadius()-x);
				h = Math.max(h, cvo.getY()+cvo.getRadius()-y);
			} else if (vo instanceof Ellipse) {
				Ellipse evo = (Ellipse)vo;
				x = Math.min(x, evo.getX()-evo.getRadiusX());
				y = Math.min(y, evo.getY()-evo.getRadiusY());
				w = Math.max(w, evo.getX()+evo.getRadiusX()-x);
				h = Math.max(h, evo.getY()+evo.getRadiusY()-y);
			} else if (vo instanceof MovableGroup) {
				MovableGroup gvo = (MovableGroup)vo;
				x = Math.min(x, gvo.getX());
				y = Math.min(y, gvo.getY());
				w = Math.max(w, gvo.getX()+gvo.getWidth()-x);
				h = Math.max(h, gvo.getY()+gvo.getHeight()-y);
			}
		}
	}
	
	@Override
	public int getX() {
		return x;
	}

	/**
	 * Moving from x 0 to 15 gives a change of 15, which is added to each positionable child;
	 * nested MovableGroups pass it on to their own children. Width and height are not
	 * recalculated.
	 */
	@Override
	public void setX(int x) {
		int dX = x-this.x;
		for (int i=0; i<this.getVectorObjectCount(); i++) {
			VectorObject vo = this.getVectorObject(i);
			if (vo instanceof Positionable) {
				((Positionable)vo).setX(((Positionable)vo).getX()+dX);
			}
		}
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setY(int y) {
		int dY = y-this.y;
		for (int i=0; i<this.getVectorObjectCount(); i++) {
			VectorObject vo = this.getVectorObject(i);
			if (vo instanceof Positionable) {
				((Positionable)vo).setY(((Positionable)vo).getY()+dY);
			}
		}
		this.y = y;
	}
	
	public int getWidth() {
		return w;
	}
	
	public int getHeight() {
		return h;
	}
}
