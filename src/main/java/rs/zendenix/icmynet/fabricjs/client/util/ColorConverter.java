package rs.zendenix.icmynet.fabricjs.client.util;

import rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject;

public class ColorConverter {

	/** A CSS colour name, or a hex colour, as #rrggbb. */
	public static String nameToHex(String color) {
		FabricObject.ensureLoaded(); // fabric.js knows the colour names
		// fabric.js gives the six digits without '#'. With the lower-casing, "red" gives
		// "#ff0000".
		return "#" + toHex(color).toLowerCase();
	}

	private static native String toHex(String color) /*-{
		return new $wnd.fabric.Color(color).toHex();
	}-*/;
}
