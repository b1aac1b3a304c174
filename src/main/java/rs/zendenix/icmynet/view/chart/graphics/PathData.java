package rs.zendenix.icmynet.view.chart.graphics;

import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * A class that holds additional informations about paths -- all the dependencies
 * of the path are kept here.
 */
public class PathData {

  /**
   * The path that was created by renderer.
   */
  private Path path;

  /**
   * The series which it is drawing / associated with.
   */
  private DataSeries series;

  /**
   * The dataset which it is drawing / associated with.
   */
  private XYDataset dataset;

  /**
   * A properties used to draw / create data renderable.
   */
  private RenderProperties properties;

  /**
   * Creates an instance of path data item.
   *
   * @param path The path that was created by renderer
   * @param series The series which it is drawing / associated with
   * @param dataset The dataset which it is drawing / associated with
   * @param properties A properties used to draw / create data renderable
   */
  public PathData(Path path, DataSeries series, XYDataset dataset,
      RenderProperties properties) {
    // Keeps references, not copies; later changes to the properties object are seen here too.
    this.path = path;
    this.series = series;
    this.dataset = dataset;
    this.properties = properties;

    // Only the dash setting is applied on construction; stroke, fill and opacity are set only by
    // applyProperties().
    this.path.setDashedLine(properties.isStrokeDashArray());
  }

  /**
   * Applies new properties to this object.
   *
   * @param properties The new properties to apply
   * @return this
   */
  public PathData applyProperties(RenderProperties properties) {
    // The properties are applied to the path only; the stored properties stay unchanged, so
    // revertProperties() can restore them.
    this.path.setStrokeColor(properties.getStrokeColor());
    this.path.setStrokeWidth(properties.getStrokeWidth());
    this.path.setFillColor(properties.getFillColor());
    this.path.setOpacity(properties.getOpacity());
    this.path.setDashedLine(properties.isStrokeDashArray());
    return this;
  }

  /**
   * Gets the path that was created by renderer.
   *
   * @return The path that was created by renderer
   */
  public Path getPath() {
    return path;
  }

  /**
   * Creates a new Path instance with same data to push to the canvas.
   *
   * @return this
   */
  public PathData regeneratePath() {
    // Replaces the path with a new copy, so any references elsewhere to the old path, including
    // registry keys, no longer match it.
    this.path = new Path(this.path);
    return this;
  }

  /**
   * Gets the series (renderable) which it is drawing / associated with.
   *
   * @return The series which it is drawing / associated with.
   */
  public DataSeries getSeries() {
    return series;
  }

  /**
   * Gets the dataset (renderable) which it is drawing / associated with.
   *
   * @return The dataset which it is drawing / associated with
   */
  public XYDataset getDataset() {
    return dataset;
  }

  /**
   * Gets the properties used to draw / create data renderable.
   *
   * @return The properties used to draw / create data renderable
   */
  public RenderProperties getProperties() {
    return properties;
  }

  /**
   * Reverts back to the old render proeprties.
   *
   * @return this
   */
  public PathData revertProperties() {
    // Restores the look of the path from the properties given at construction.
    this.applyProperties(this.properties);
    return this;
  }

}
