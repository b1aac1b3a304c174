package rs.zendenix.icmynet.view.chart.render;

import java.io.Serializable;

/**
 * Properties used by renderers.
 */
public class RenderProperties implements Serializable {
  /**
   * Serial UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Fill color.
   */
  private String fillColor;

  /**
   * Stroke color.
   */
  private String strokeColor;

  /**
   * Stroke width (pixels).
   */
  private int strokeWidth;

  /**
   * Opacity.
   */
  private double opacity;

  /**
    * Font family.
    */
  private String fontFamily;

  /**
    * Font size.
    */
  private int fontSize;

  /**
   * When set to <code>true</code> - stroke will be dashed, when set to <code>false</code>
   * strokes will be drawn normally.
   */
  private boolean strokeDashArray;

  /**
   * Default constructor. Creates default properties.
   */
  public RenderProperties() {
    // Opaque black, a 1-pixel solid stroke and a 12-point sans-serif font are the defaults.
    this.fillColor = "black";
    this.strokeColor = "black";
    this.strokeWidth = 1;
    this.opacity = 1D;
    this.fontFamily = "sans-serif";
    this.fontSize = 12;
    this.strokeDashArray = false;
  }

  /**
   * Creates new instance out of existing one (copy constructor).
   *
   * @param properties
   *          Existing properties to use
   */
  public RenderProperties(RenderProperties properties) {
    // A field-by-field copy; since strings are immutable, the copy shares no mutable state.
    this.fillColor = properties.fillColor;
    this.strokeColor = properties.strokeColor;
    this.strokeWidth = properties.strokeWidth;
    this.opacity = properties.opacity;
    this.fontFamily = properties.fontFamily;
    this.fontSize = properties.fontSize;
    this.strokeDashArray = properties.strokeDashArray;
  }

  /**
   * Checks whether the color is a 3- or 6-digit hex value without the leading '#'.
   */
  private static boolean isHexColorWithoutPound(String color) {
    // Adds the missing '#' only to bare 3- or 6-digit hex values; named colors, values that
    // already start with '#', and null are left unchanged.
    return color != null && !color.startsWith("#") && color.matches("[A-Fa-f0-9]{3}|[A-Fa-f0-9]{6}");
  }

  /**
   * Copies this instance.
   *
   * @return Copy of this instance
   */
  public RenderProperties copy() {
    // Changing the copy leaves this instance unchanged.
    return new RenderProperties(this);
  }

  /**
   * Gets the fill color property that this renderer is set to use when creating paths.
   *
   * @return The fill color for this renderer.
   */
  public String getFillColor() {
    return this.fillColor;
  }

  /**
   * Sets the fill color property that this renderer is set to use when creating paths.
   *
   * @param fillColor The new fill color property to use.
   */
  public RenderProperties setFillColor(String fillColor) {
    // For example, "ff0000" is stored as "#ff0000", while "red" and null are stored as given.
    if (isHexColorWithoutPound(fillColor)) {
      fillColor = '#' + fillColor;
    }

    this.fillColor = fillColor;

    return this;
  }

  /**
   * Gets the opacity property that this renderer is set to use when creating paths.
   *
   * @return The opacity for this renderer.
   */
  public double getOpacity() {
    return this.opacity;
  }

  /**
   * Sets the opacity property that this renderer is set to use when creating paths.
   *
   * @param opacity The new opacity property to use.
   */
  public RenderProperties setOpacity(double opacity) {
    // No range check is made; the value goes straight to the path.
    this.opacity = opacity;

    return this;
  }

  /**
   * Gets the stroke color property that this renderer is set to use when creating paths.
   *
   * @return The stroke color for this renderer.
   */
  public String getStrokeColor() {
    return this.strokeColor;
  }

  /**
   * Sets the stroke color property that this renderer is set to use when creating paths.
   *
   * @param strokeColor The new stroke color property to use.
   */
  public RenderProperties setStrokeColor(String strokeColor)
  {
    // The same normalisation as for the fill color.
    if (isHexColorWithoutPound(strokeColor)) {
      strokeColor = '#' + strokeColor;
    }

    this.strokeColor = strokeColor;
    return this;
  }

  /**
   * Gets the stroke width property that this renderer is set to use when creating paths.
   *
   * @return The stroke width for this renderer.
   */
  public int getStrokeWidth() {
    return this.strokeWidth;
  }

  /**
   * Sets the stroke width property that this renderer is set to use when creating paths.
   *
   * @param strokeWidth The new stroke width property to use.
   */
  public RenderProperties setStrokeWidth(int strokeWidth) {
    // Not validated; zero or negative values are stored as given.
    this.strokeWidth = strokeWidth;
    return this;
  }

  /**
   * Gets the stroke dash arrays property that this renderer is set to use when creating paths.
   *
   * @return The stroke dash arrays for this renderer.
   */
  public boolean isStrokeDashArray() {
    return this.strokeDashArray;
  }

  /**
   * Sets the stroke dash arrays property that this renderer is set to use when creating paths.
   *
   * @param strokeDashArray The new stroke dash arrays property to use.
   */
  public void setStrokeDashArray(boolean strokeDashArray) {
    // PathData passes this flag to Path.setDashedLine.
    this.strokeDashArray = strokeDashArray;
  }

  /**
   * Gets the font family property that his renderer is set to use when creating paths.
   *
   * @return The font family for this renderer
   */

  public String getFontFamily() {
    return this.fontFamily;
  }

  /**
   * Sets the font family property that his renderer is set to use when creating paths.
   *
   * @param fontFamily The new font family property to use
   */
  public void setFontFamily(String fontFamily) {
    this.fontFamily = fontFamily;
  }

  /**
   * Gets the font size property that this renderer is set to use when creating paths.
   *
   * @return The font size for this renderer
   */
  public int getFontSize() {
    return this.fontSize;
  }

  /**
   * Sets the font size property that this renderer is set to use when creating paths.
   *
   * @param fontSize The new font size property to use
   */
  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }


}
