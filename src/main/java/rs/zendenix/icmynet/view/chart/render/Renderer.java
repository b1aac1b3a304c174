package rs.zendenix.icmynet.view.chart.render;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.view.chart.Chart;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.common.DataSet;

/**
 * Basic renderer class -- all renderers must extend this one.
 */
public abstract class Renderer<S extends DataSeries> implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Keys of the datasets to which this renderer is assigned.
   */
  private List<Comparable<?>> assigned;

  /**
   * Creates a new instance of this object.
   */
  public Renderer() {
    // Holds dataset keys in insertion order, with no duplicates.
    this.assigned = new ArrayList<Comparable<?>>();
  }

  /**
   * Copy constructor.
   *
   * @param renderer The renderer instance to copy properties from
   */
  public Renderer(Renderer<S> renderer) {
    // Copies the key list, so changing the copy's assignments leaves the original's unchanged.
    this.assigned = new ArrayList<Comparable<?>>(renderer.assigned);
  }

  /**
   * Assigns this renderer to the dataset with the specified key.
   *
   * @param key The key of the dataset.
   */
  public void assignToDataset(Comparable<?> key) {
    // The contains check keeps the list free of duplicates.
    if (!this.assigned.contains(key)) {
      this.assigned.add(key);
    }
  }

  /**
   * Checks whether this renderer is assigned to the dataset with the specified
   * key or not.
   *
   * @param key The key of the dataset
   * @return true if it has been assigned; false otherwise
   */
  public boolean isAssignedTo(Comparable<?> key) {
    // Relies on the keys' equals method.
    return this.assigned.contains(key);
  }

  /**
   * Removes the association between this renderer and the dataset with the
   * specified key.
   *
   * @param key The key of the dataset
   */
  public void removeFromDataset(Comparable<?> key) {
    // Removes the key, at most once, because duplicates are never stored.
    if (this.assigned.contains(key)) {
      this.assigned.remove(key);
    }
  }

  /**
   * Returns the keys of datasets that this renderer is assigned to.
   *
   * @return The keys of datasets that this renderer is assigned to
   */
  public List<Comparable<?>> getAssignedDatasetKeys() {
    // Returns the live list, so changes to it bypass the duplicate check in assignToDataset.
    return this.assigned;
  }

  /**
   * Draw the series on the specified plot of the specified chart.
   *
   * @param plot The plot on which to draw
   * @param dataset The dataset which should be drawn
   * @param chart The chart which hosts everything
   */
  public abstract void render(ChartPlot plot, DataSet<S> dataset, Chart<?, ?> chart);

  /**
   * Creates a new copy of this renderer.
   *
   * @return New copy of this renderer
   */
  public abstract Renderer<S> instanceCopy();
}
