package rs.zendenix.icmynet.chart.graphics;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.regexp.shared.SplitResult;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.ArrayList;
import java.util.Arrays;

import org.vaadin.gwtgraphics.client.Shape;
import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.impl.SVGImpl;
import org.vaadin.gwtgraphics.client.impl.VMLImpl;
import org.vaadin.gwtgraphics.client.impl.util.NumberUtil;
import org.vaadin.gwtgraphics.client.impl.util.SVGUtil;
import org.vaadin.gwtgraphics.client.impl.util.VMLUtil;
import org.vaadin.gwtgraphics.client.shape.Text;

import rs.zendenix.icmynet.chart.util.IntPoint;

/**
 * The SVG text implementation for browser supporting inline-SVG or VML.
 */
public class WrappedText extends Shape {

	private static final int DEFAULT_FONT_SIZE = 12;

	private IntPoint dimension;

	private String text = "";
	private String[] textLines = new String[0];
	// the lines as set, which every re-split wraps again
	private String[] explicitLines = new String[0];
	private Element[] tspans = new Element[0];
	private String delimiter = "\\.|_|\\s|\\-";
	private int maxCharsPerLine = 0;
	private int maxWidthPerLine = 0;

	private static final SVGImpl impl_type = GWT.create(SVGImpl.class);

	private boolean explicitWrapping = false;
	private Style.FontWeight weight = Style.FontWeight.NORMAL;



	private DivElement dummyDiv = Document.get().createDivElement();

	public enum TextAnchor {
		START("start"), MIDDLE("middle"), END("end");

		private String value;

		TextAnchor(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Create a text object with specific position and content
	 *
	 * @param x
	 *            The x-coordinate of the text start point
	 * @param y
	 *            The y-coordinate of the text start point
	 * @param text
	 *            The content of the text object
	 *
	 */
	public WrappedText(int x, int y, String text) {
		dimension = new IntPoint();
		setX(x);
		setY(y);
		setFontFamily("Arial");
		// The size set here is replaced by DEFAULT_FONT_SIZE three lines below.
		setFontSize(20);
		getElement().setAttribute("text-anchor",
				TextAnchor.START.toString());
		setFontSize(DEFAULT_FONT_SIZE);
		setFillColor("black");
		setFontWeight(Style.FontWeight.NORMAL);
		setStrokeColor("none");
		setText(text);
	}

	/**
	 * Retrieve text font weight
	 *
	 * @see #setFontWeight(com.google.gwt.dom.client.Style.FontWeight)
	 * @return font weight
	 */
	public Style.FontWeight getFontWeight() {
		return weight;
	}

	/**
	 * Get number of lines used in current text area
	 */
	public int getLinesCount() {
		if (modified)
			this.flushNow();
		return tspans.length;
	}

	/**
	 * Get delimiter used for auto-wrapping in regex form
	 */
	public String getDelimiterRegex() {
		return delimiter;
	}

	/**
	 * Get max chars per line used for auto-wrapping
	 * @return 0 if disabled, otherwise max character count
	 */
	public int getMaxCharsPerLine() {
		return maxCharsPerLine;
	}

	/**
	 * Get max width per line used for auto-wrapping
	 * @return 0 if disabled, otherwise width in pixels
	 */
	public int getMaxWidthPerLine() {
		return maxWidthPerLine;
	}

	/**
	 * @return The content of the text element
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return The font size of the text element
	 */
	public int getFontSize() {
		return getImpl().getTextFontSize(getElement());
	}


	/**
	 * Get width of this text element in pixels
	 * @note this implementation requires text element to be attached to DOM in order to work properly
	 * @return width in pixels
	 */
	public int getTextWidth() {
		// A pending change is applied at once so the size reflects the current text instead of the
		// last deferred flush.
		if (modified)
			this.flushNow();
		return dimension.getX();
	}

	/**
	 * Get height of this text element in pixels
	 * @note this implementation requires text element to be attached to DOM in order to work properly
	 * @return height in pixels
	 */
	public int getTextHeight() {
		if (modified)
			this.flushNow();
		return dimension.getY();
	}

	/**
	 * Get explicit wrapping setting
	 * @return true if enabled
	 */
	public boolean isExplicitWrapped() {
		return explicitWrapping;
	}


	/**
	 * @return The font family of the specific text element
	 */
	public String getTextFontFamily(Element element) {
		return element.getAttribute("font-family");
	}

	/**
	 * @return The font size of the specific text element
	 */
	public int getTextFontSize(Element element) {
		return NumberUtil.parseIntValue(element, "font-size", 0);
	}

	public String getFontFamily() {
		return getImpl().getTextFontFamily(getElement());
	}


	protected Class<? extends VectorObject> getType() {
		return Text.class;
	}

	public void setCursor(Style.Cursor cursor) {
		getElement().setAttribute("cursor", cursor.toString());
		getElement().getStyle().setCursor(cursor);
	}

	@Override
	public void setFillColor(String color) {
		super.setFillColor(color);
		// must have
		flush();
	}

	/**
	 * Set font weight of the text element. GWT's Style.FontWeight class is used
	 * for style.
	 *
	 * @param weight
	 *            Font weight
	 */
	public void setFontWeight(Style.FontWeight weight) {
		Style style = getElement().getStyle();
		this.weight = weight;
		style.setFontWeight(weight);
		flush();
	}

	/**
	 * Set text alignment used in this element
	 *
	 * @param anchor
	 *            Align text after initial starting point (START) , or after center-pointed ones (MIDDLE),
	 *            or before end-point (END).
	 */
	public void setTextAnchor(TextAnchor anchor) {
		getElement().setAttribute("text-anchor", anchor.toString());
		getElement().setAttribute("v-" + "text-anchor", anchor.toString());
		flush();
	}

	/**
	 * Set text alignment used in this element
	 *
	 * @param anchor
	 *            Align text after initial starting point (START) , or after center-pointed ones (MIDDLE),
	 *            or before end-point (END).
	 * @deprecated use setTextAnchor for better typecheck
	 */
	@Deprecated
	public void setAlignment(String anchor) {
		getElement().setAttribute("text-anchor", anchor);
		getElement().setAttribute("v-" + "text-anchor", anchor);
		flush();
	}

	/**
	 * Set max width per line used for auto-wrapping
	 * @param maxWidthPerLine 0 if disabled, otherwise width in pixels
	 *
	 */
	public void setMaxWidthPerLine(int maxWidthPerLine) {
		this.maxWidthPerLine = maxWidthPerLine;
		// Setting modified forces the next flush to split and wrap the lines again under the new
		// limit.
		modified = true;
		flush(); // !important
	}

	/**
	 * Set explicit wrapping mode.
	 * @param explicitWrap If true, parts longer than the max chars per line are split
	 */
	public void setExplicitWrapping(boolean explicitWrap) {
		this.explicitWrapping = explicitWrap;
		modified = true;
		flush();
	}

	@Override
	public void setX(int x) {
		super.setX(x);
		flush();
	}

	@Override
	public void setY(int y) {
		super.setY(y);
		flush();
	}

	/**
	 * Set text delimiter string/regex for auto-wrapping
	 *
	 * @param delimiter in String/Regex format
	 *
	 */
	public void setDelimiterRegex(String delimiter) {
		this.delimiter = delimiter;
		modified = true;
		flush(); // !important
	}

	/**
	 * Set max chars used for auto-wrapping
	 * @param maxCharsPerLine 0 if disabled, otherwise max character count
	 */
	public void setMaxCharsPerLine(int maxCharsPerLine) {
		this.maxCharsPerLine = maxCharsPerLine;
		modified = true;
		flush(); // !important
	}

	/**
	 * Change the content of the text element
	 *
	 * @param text
	 *            The new content of the text element
	 */
	public void setText(String text) {
		// The assignment sets modified as a side effect; an unchanged text returns early and
		// leaves a re-split that is already pending in place.
		if(!(modified |= !equals(text))) return;
		RegExp line_break = RegExp.compile("\\r\\n|<br/>", "i");
		SplitResult result = line_break.split(text);
		this.text = text;
		explicitLines = textLines = new String[result.length()];

		for (int i = 0; i < result.length(); i++)
			textLines[i] = result.get(i);
		// must have
		flush();

	}

	/**
	 * Change the content of the text element
	 *
	 * @param textLines lines of text element which HAVE linebreaks
	 * The new content of the text element
	 */
	public void setText(String[] textLines) {
		// Lines are joined without separators for the change check; the given array becomes
		// textLines directly.
		StringBuilder sb = new StringBuilder();
		for (String s : textLines)
			sb.append(s);

		String concat = sb.toString();
		if (modified = !concat.equals(text)) {
			this.text = concat;
			this.explicitLines = this.textLines = textLines;
			flush();
		}
	}

	/**
	 * Change the font family of the text element
	 *
	 * @param family
	 *            The new font family of the text element
	 */
	public void setFontFamily(String family) {
		getImpl().setTextFontFamily(getElement(), family, isAttached());
		flush();
	}

	/**
	 * Change the font size of the text element
	 *
	 * @param size
	 *            The new font size of the text element (in px)
	 */
	public void setFontSize(int size) {
		getImpl().setTextFontSize(getElement(), size, isAttached());
		flush();
	}

	@Override
	public void setPropertyDouble(String property, double value) {
		property = property.toLowerCase();
		if ("fontsize".equals(property)) {
			setFontSize((int) value);
		} else {
			super.setPropertyDouble(property, value);
		}
	}

	/**
	 * Returns false while this.text is null, so any new value counts as a change.
	 */
	private boolean equals(String text) {
		if (this.text != null) {
			return this.text.equals(text);
		}
		return false;
	}

	/**
	 * @see #flushNow()
	 */
	private boolean flushPending = false;
	private boolean flushCancelled = false;
	/**
	 * Flush text manipulation to SVG DOM. Flushing is needed each time
	 * attribute of one tspan element changes.
	 */
	private void flush() {
		flushCancelled = false;
		if (!flushPending) {
			flushPending = true;
			Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
				public void execute() {

					flushPending = false;
					if (flushCancelled) {
						flushCancelled = false;
						return;
					} else {
						flushNow();
					}
				}
			});
		}
	}

	/**
	 * Measures through a hidden div attached to the body, so width and height are only meaningful
	 * while the document is present; the div is always detached before returning.
	 */
	private void flushNow() {
		attachDummy();
		StringBuilder str_buffer = new StringBuilder();
		dimension.set(0, 0);

		if (modified) {

			// Old tspans are removed before new ones are built; when modified is false the
			// existing tspans are only restyled.
			if (tspans != null && tspans.length > 0) {
				for (int i = 0; i < tspans.length; i++)
					this.getElement().removeChild(tspans[i]);
			}

			ArrayList<String> pts_array = new ArrayList<String>();
			int lastLineStart = 0;
			for (String line : explicitLines) {
				str_buffer.append(line + "\r\n");
				String[] pts;
				try {
					// The lookahead keeps each delimiter at the start of the following part
					// instead of dropping it, so joining the parts again restores the line, e.g.
					// "a.b" splits into "a" and ".b".
					pts = line.split("(?=([" + delimiter + "]))");
				} catch (Exception ex) {
					detachDummy();
					throw new IllegalStateException("Invalid delimiter regex!");
				}
				ArrayList<String> line_pts_array = new ArrayList<String>(
						Arrays.asList(pts));

				final int LINE_MAX_CHARS = maxCharsPerLine;
				final int LINE_MAX_WIDTH = maxWidthPerLine;
				for (int i = 0; i < line_pts_array.size(); i++) {
					int line_width = 0;
					String pt = line_pts_array.get(i);

					// Parts longer than maxCharsPerLine are cut at that length and the rest is
					// prepended to the next part, so a part over the limit always ends up on a
					// following line.
					if ((pt == null || LINE_MAX_CHARS != 0 && pt.length() > LINE_MAX_CHARS)
							&& explicitWrapping) {
						// explicit auto-wrap
						String left_over = pt.substring(LINE_MAX_CHARS);
						pt = pt.substring(0, LINE_MAX_CHARS);
						if (i < line_pts_array.size() - 1) {
							String old = line_pts_array.get(i + 1);
							line_pts_array.set(i + 1, left_over + old);
						} else
							line_pts_array.add(left_over);
						line_pts_array.set(i, pt);
					}
					line_width = measureTextSize(pt).getX();

					// begin - auto-wrapping by width

					// A single character wider than the limit stays on its line.
					while (LINE_MAX_WIDTH > 0 && line_width > LINE_MAX_WIDTH && pt.length() > 1) {
						char lastchar = pt.charAt(pt.length() - 1);
						pt = pt.substring(0, pt.length() - 1);
						line_width = measureTextSize(pt).getX();
						line_pts_array.set(i, pt);

						if (i < line_pts_array.size() - 1) {
							String old = line_pts_array.get(i + 1);
							line_pts_array.set(i + 1, lastchar + old);
						} else
							line_pts_array.add(String.valueOf(lastchar));
					}

					// j is decremented and incremented each pass, so it stays at i + 1; after a
					// merge removes that element the next part slides into the same index, and the
					// loop ends only on a break or when no parts remain after i.
					for (int j = i + 1; j < line_pts_array.size(); j--, j++) {
						String pt_2 = line_pts_array.get(j);
						int new_line_width = measureTextSize(pt.concat(pt_2)).getX();
						if (LINE_MAX_CHARS != 0
								&& pt.length() + pt_2.length() > LINE_MAX_CHARS )
							break;
						if (LINE_MAX_WIDTH != 0 && new_line_width >= LINE_MAX_WIDTH )
							break;
						pt += pt_2;
						line_pts_array.set(i, pt);
						line_pts_array.remove(j);
					}
				}

				// end - auto word-wrapping by width

				lastLineStart = pts_array.size();
				pts_array.addAll(line_pts_array);
			}


			// A lone final character, often left by width wrapping, is merged back into the
			// previous part of the same line.
			int _size = pts_array.size();
			if (_size - 1 > lastLineStart
					&& pts_array.get(_size - 1).length() == 1) {
				// join last 2 together if last is 1 char
				pts_array.set(_size - 2, pts_array.get(_size - 2)
						.concat(pts_array.get(_size - 1)));
				pts_array.remove(_size - 1);
			}
			// textLines is replaced by the wrapped lines, so later flushes without modified reuse
			// these lines and the tspans created for them; a re-split starts from explicitLines.
			textLines = new String[pts_array.size()];
			pts_array.toArray(textLines);
			tspans = new Element[textLines.length];
		}

		final int _x = getX();
		final int _fontsize = getFontSize();
		// Chooses VML or SVG tspan elements from the implementation created through GWT.create.
		final boolean isVml = (Object) impl_type instanceof VMLImpl;
		final String _textanchor = getElement().getAttribute("text-anchor");
		Element tspan;
		for (int i = 0; i < textLines.length; i++) {
			if (modified) {
				if (isVml)
					tspan = VMLUtil
							.createVMLElement("tspan");
				else
					tspan = SVGUtil.createSVGElementNS("tspan");
				tspans[i] = tspan;
				this.getElement().appendChild(tspan);
			} else {
				tspan = tspans[i];
			}
			tspan.getStyle().setColor(getFillColor());
			tspan.getStyle().setFontSize(_fontsize, Style.Unit.PX);
			tspan.getStyle().setProperty("fontFamily", getFontFamily());
			// must have these!
			tspan.setAttribute("x", _x + "");
			// Each tspan moves down by one font size from the previous one, so lines stack at the
			// same x.
			tspan.setAttribute("dy", _fontsize + "");

			tspan.setInnerText(textLines[i]);
			tspan.getStyle().setProperty("whiteSpace", "nowrap");

			IntPoint linesize = measureTextSize(textLines[i]);
			// already in px
			dimension.setX(Math
					.max(dimension.getX(), linesize.getX()));
			// Height grows by one font size per line, e.g. 3 lines at size 12 give 36 px.
			dimension.add(0, getFontSize());


			// VML has no dy or text-anchor handling, so each line is placed absolutely: shifted
			// left by half or all of its width for MIDDLE or END, and down by fontsize * i.
			if (isVml) {
				tspan.getStyle().setPosition(Style.Position.ABSOLUTE);
				tspan.getStyle().setLeft(0, Style.Unit.PX);
				if(_textanchor.equals(TextAnchor.MIDDLE.toString()))
					tspan.getStyle().setLeft(-linesize.getX() / 2, Style.Unit.PX);
				else if(_textanchor.equals(TextAnchor.END.toString()))
					tspan.getStyle().setLeft(-linesize.getX(), Style.Unit.PX);
				tspan.getStyle().setTop(_fontsize * i, Style.Unit.PX);
			}
		} // end for

		// the buffer is only filled when the lines were split again; the last line has no break
		if (modified)
			text = str_buffer.substring(0, Math.max(0, str_buffer.length() - 2));
		detachDummy();
		modified = false;
	}

	/**
	 * modified flag whether flush needs to split tspans again
	 */
	private boolean modified = false;

	private void attachDummy() {
		RootPanel.getBodyElement().appendChild(dummyDiv);
	}

	private void detachDummy() {
		RootPanel.getBodyElement().removeChild(dummyDiv);
	}

	/**
	 * Returns 0,0 for null or empty text without touching the DOM; otherwise the offset size of
	 * the hidden nowrap div styled with this element's font.
	 */
	protected IntPoint measureTextSize(String text) {
		if (text == null || "".equals(text))
			return new IntPoint();
		dummyDiv.setInnerText(text);
		Style style = dummyDiv.getStyle();
		style.setVisibility(Style.Visibility.HIDDEN);
		style.setDisplay(Style.Display.BLOCK);
		style.setPosition(Style.Position.ABSOLUTE);
		style.setFontSize(getFontSize(), Style.Unit.PX);
		style.setFontWeight(weight);
		style.setProperty("whiteSpace", "nowrap");
		style.setProperty("fontFamily", getFontFamily());

		return new IntPoint(dummyDiv.getOffsetWidth(), dummyDiv.getOffsetHeight());
	}
}
