package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget of stacked fabric.js layers; widgets added to it lie over the layers.
 */
public class Canvas extends FlowPanel {
	private final List<Layer> layers = new ArrayList<Layer>();

	public Canvas() {
		// Relative, so the layers' absolutely placed wrappers are laid out against this widget.
		getElement().getStyle().setPosition(Style.Position.RELATIVE);
	}

	public void setSize(int width, int height) {
		setSize(width + "px", height + "px");
	}

	/** A new layer with a canvas element of its own. */
	public Layer createLayer() {
		// The element is appended before the Layer is built: fabric.js puts its wrapper where the
		// element is, so the wrapper ends up inside this widget.
		Element element = Document.get().createCanvasElement();
		getElement().appendChild(element);
		Layer layer = new Layer(element);
		layers.add(layer);
		return layer;
	}

	public Canvas renderAll() {
		for (Layer layer : layers)
			layer.renderAll();
		return this;
	}

	/** Lets each layer find its place on the page again, after layout changed. */
	public Canvas calcOffsets() {
		for (Layer layer : layers)
			layer.calcOffset();
		return this;
	}

	/** The cursor over the layers where no object is; null keeps the default one. */
	public void setCursor(Style.Cursor cursor) {
		for (Layer layer : layers)
			layer.setCursor(cursor == null ? "default" : cursor.getCssName());
	}
}
