package rs.zendenix.icmynet.view.chart.graphics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.common.DataSet;

/**
 * Keeps all the {@link PathData} instances.
 */
public class GraphicsRegistry {

  /**
   * Maps each series to a list of data associated with it.
   */
  private Map<DataSeries, List<PathData>> seriesToData;

  /**
   * Maps each set to a list of data associated with it.
   */
  private Map<DataSet<?>, List<PathData>> setToData;

  /**
   * Maps each path to a object that has been associated with it.
   */
  private Map<Path, PathData> pathToPathData;

  /**
   * Creates an instance of the registry.
   */
  public GraphicsRegistry() {
    // All three maps are keyed by object equality, so series, data sets and paths must keep stable
    // equals and hashCode while they are registered.
    this.seriesToData = new HashMap<DataSeries, List<PathData>>();
    this.setToData = new HashMap<DataSet<?>, List<PathData>>();
    // Each path maps to a single PathData, so a later registration of the same path replaces the
    // earlier one.
    this.pathToPathData = new HashMap<Path, PathData>();
  }

  /**
   * Registers the specified data.
   *
   * @param pathData The data to register
   */
  public void register(PathData pathData) {
    // The series becomes a map key; a null series is allowed, since HashMap accepts null keys.
    DataSeries series = pathData.getSeries();
    List<PathData> pathList = this.seriesToData.get(series);

    if (pathList == null) {
      pathList = new ArrayList<PathData>();
      this.seriesToData.put(series, pathList);
    }

    // Registering the same PathData twice adds it twice to each list, because duplicates are not
    // checked for.
    pathList.add(pathData);

    // The data set is indexed separately, so one PathData shows up under both its series and its
    // data set.
    DataSet<?> dataSet = pathData.getDataset();
    pathList = this.setToData.get(dataSet);

    if (pathList == null) {
      pathList = new ArrayList<PathData>();
      this.setToData.put(dataSet, pathList);
    }

    pathList.add(pathData);
    // Keyed by the current path, so a later regeneratePath() leaves this entry pointing at the old
    // path.
    this.pathToPathData.put(pathData.getPath(), pathData);
  }

  /**
   * Gets all the PathData instances which are mapped to the specified series.
   *
   * @param series The series associated with the data
   * @return The data registered for the specified series
   */
  public List<PathData> getPathData(DataSeries series) {
    // Returns null, not an empty list, when the series was never registered; the returned list is
    // the live stored list.
    return this.seriesToData.get(series);
  }

  /**
   * Gets all the PathData instances which are mapped to the specified set.
   *
   * @param set The data set associated with the data
   * @return The data registered for the specified set
   */
  public List<PathData> getPathData(DataSet<?> set) {
    // Returns null for an unknown set; the returned list is the live stored list.
    return this.setToData.get(set);
  }

  /**
   * Gets the PathData instance associated with the specific path.
   *
   * @param path The path associated with the data
   * @return The data registered for the specified path
   */
  public PathData getPathData(Path path) {
    // Returns null when the path is not registered.
    return this.pathToPathData.get(path);
  }

  /**
   * Removes the content of this object.
   */
  public void reset() {
    // Clears all three maps together so that they stay consistent with one another.
    this.seriesToData.clear();
    this.setToData.clear();
    this.pathToPathData.clear();
  }

  /**
   * Retrives all of the paths that the registry is aware of.
   *
   * @return All of the paths that the registry is aware of
   */
  public Collection<PathData> getAllPaths() {
    // Returns the live values view, so it changes whenever the registry changes.
    return this.pathToPathData.values();
  }
}
