package rs.zendenix.icmynet.chart.graphics;

import java.util.HashMap;

import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.VectorObject;

/**
 * Drawing area split into one group per layer. Objects in a lower layer stay beneath those in a
 * higher one, whatever order they were added in.
 */
public class SlicedDrawingArea extends DrawingArea {
	private HashMap<DrawingAreaLayer, Group> layers; // layer name vs layer
	/**
	 * The last layer list is kept so that clear() can rebuild the same layers.
	 */
	private DrawingAreaLayer[] prepared_layers; // to enable re-calling prepareLayers() without re-supplying layer names
	
	public SlicedDrawingArea(int width, int height) {
		this(width, height, DrawingAreaLayer.values());
	}
	
	/**
	 * Layers are stacked in the order given, with the first at the bottom.
	 */
	public SlicedDrawingArea(int width, int height, DrawingAreaLayer... layers) {
		super(width, height);
		prepareLayers(layers);
	}

	/**
	 * Prepares layers.
	 * Must be called after every drawing area clearing.
	 * 
	 */
	public void prepareLayers() {
		// Reuses the stored array by reference, so later changes to that array show up here.
		prepareLayers(prepared_layers);
	}
	
	/**
	 * Prepares layers.
	 * Must be called after every drawing area clearing.
	 * The layers will be added to the drawing area in the same order as given.
	 * @param layers layers to create
	 */
	public void prepareLayers(DrawingAreaLayer... layers) {
		// Old groups are emptied and detached first, which drops all their objects; otherwise the
		// new groups would stack above the old ones.
		if (this.layers != null) {
			for (Group g: this.layers.values()) {
				g.clear();
				super.remove(g);
			}
			this.layers.clear();			
		}
		
		// A layer named twice keeps only its last group in the map, but both groups are added to
		// the area.
		this.layers = new HashMap<DrawingAreaLayer, Group>();
		
		for (DrawingAreaLayer layername: layers) {
			Group g = new Group();
			this.layers.put(layername, g);
			super.add(g);
		}
		
		prepared_layers = layers;
	}
	
	/**
	 * Retrieves given layer
	 * @param layer layer name to fetch
	 * @return layer object
	 * @throws NullPointerException if layer is not defined
	 */
	public Group getLayer(DrawingAreaLayer layer) {
		Group group = layers.get(layer);
		if (group == null) {
			throw new NullPointerException("Layer \"" + layer.name() + "\" not defined!");
		}
		return group;
	}
	
	/**
	 * Adds a vector object to the given layer
	 * @param layer
	 * @param vo
	 * @throws NullPointerException if layer is not defined
	 */
	public VectorObject addToLayer(DrawingAreaLayer layer, VectorObject vo) {
		Group group = getLayer(layer);
		return group.add(vo);
	}
	
	/**
	 * Inserts a vector object to the given layer at given position
	 * @param layer
	 * @param vo
	 * @param beforeIndex
	 * @throws NullPointerException if layer is not defined
	 */
	public VectorObject insertToLayer(DrawingAreaLayer layer, VectorObject vo, int beforeIndex) {
		Group group = getLayer(layer);
		return group.insert(vo, beforeIndex);
	}
	
	/**
	 * Removes a vector object from the given layer
	 * @param layer
	 * @param vo
	 * @throws NullPointerException if layer is not defined
	 */
	public VectorObject removeFromLayer(DrawingAreaLayer layer, VectorObject vo) {
		Group group = getLayer(layer);
		return group.remove(vo);
	}
	
	/**
	 * Clears the drawing area, and re-creates prepared layers.
	 */
	@Override
	public void clear() {
		// The superclass clear removes the layer groups as well, so they must be rebuilt before
		// anything can be added to a layer.
		super.clear();
		prepareLayers();
	}
}
