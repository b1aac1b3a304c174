package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A fabric.js text, measured by the browser.
 */
public class Text extends FabricObject {
	public enum TextAlign {
		LEFT, CENTER, RIGHT
	}

	private final String text;
	private Integer maxLineLength;

	public Text(String text) {
		super(create(fabric(), text));
		// The given text is kept as it was, because the fabric.js text may later hold the breaks
		// that setMaxLineLenght adds.
		this.text = text;
	}

	private static native JavaScriptObject create(JavaScriptObject fabric, String text) /*-{
		return new fabric.Text(text, {});
	}-*/;

	/** The text as given, without the breaks of wrapping. */
	public String getText() {
		return text;
	}

	public Text setFontFamily(String family) {
		set("fontFamily", family);
		return this;
	}

	public Text setFontSize(int size) {
		set("fontSize", size);
		return this;
	}

	public int getFontSize() {
		return (int) getDouble("fontSize");
	}

	public void setTextAlign(TextAlign align) {
		set("textAlign", align.name().toLowerCase());
	}

	public Integer getMaxLineLenght() {
		return maxLineLength;
	}

	/** Wraps the text at spaces into lines of at most that many characters; longer words are cut. */
	public void setMaxLineLenght(Integer maxLineLength) {
		this.maxLineLength = maxLineLength;
		// null means no limit; zero or a negative limit is taken as 1, so the loop that cuts long
		// words always moves forward.
		int max = maxLineLength == null ? Integer.MAX_VALUE : Math.max(1, maxLineLength);
		StringBuilder wrapped = new StringBuilder();
		int lineLength = 0;
		// With a limit of 5, "aaa bbb" becomes "aaa\nbbb" and "abcdefgh" becomes "abcde\nfgh". Two
		// spaces in a row give an empty word, and that word keeps its space where the line has
		// room for it.
		for (String word : text.split(" ")) {
			// The 1 counts the space before the word.
			if (lineLength > 0 && lineLength + 1 + word.length() <= max) {
				wrapped.append(' ');
				lineLength++;
			} else if (lineLength > 0) {
				wrapped.append('\n');
				lineLength = 0;
			}
			// A word cut across lines starts a fresh line, so lineLength afterwards counts only
			// the rest of the word.
			for (; word.length() > max; word = word.substring(max))
				wrapped.append(word, 0, max).append('\n');
			wrapped.append(word);
			lineLength += word.length();
		}
		set("text", wrapped.toString());
	}
}
