package rs.zendenix.icmynet.fabricjs.client.util;

/**
 * Brighter and darker shades of #rrggbb colours: each channel divided or multiplied by 0.7.
 */
public class ColorUtil {
	/**
	 * darker of #646464 gives #464646, since 100 × 0.7 = 70. brighter of #000000 gives #040404,
	 * since 3 / 0.7 = 4.28, which truncates to 4.
	 */
	private static final double FACTOR = 0.7;

	public static String brighter(String hex) {
		int[] rgb = parse(hex);
		// a black channel would stay black, so channels start from a floor of 3
		for (int i = 0; i < 3; i++)
			rgb[i] = Math.min(255, (int) (Math.max(rgb[i], 3) / FACTOR));
		return format(rgb);
	}

	public static String darker(String hex) {
		int[] rgb = parse(hex);
		for (int i = 0; i < 3; i++)
			rgb[i] = (int) (rgb[i] * FACTOR);
		return format(rgb);
	}

	private static int[] parse(String hex) {
		// Expects '#' followed by six hex digits; the first character is skipped without being
		// checked.
		int value = Integer.parseInt(hex.substring(1), 16);
		return new int[] {value >> 16, (value >> 8) & 0xff, value & 0xff};
	}

	private static String format(int[] rgb) {
		// OR-ing in 0x1000000 makes seven digits, so leading zeros survive: (4, 0, 0) gives
		// "1040000", and dropping the first digit leaves "#040000". Channels must lie from 0 to
		// 255.
		String hex = Integer.toHexString(0x1000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
		return "#" + hex.substring(1);
	}
}
