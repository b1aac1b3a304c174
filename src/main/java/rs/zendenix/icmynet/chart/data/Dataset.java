/*
 * Groups series plotted against one x axis and one y axis with one renderer, and owns the SVG
 * groups they are drawn into. A container holds a background rectangle, then the group of
 * per-series subgroups, then a border rectangle. The constructor registers the dataset in each
 * axis's dependent-dataset list, and the axis setters move that registration. prepareAxesRange
 * scans the datapoints and pushes minimum and maximum values into dynamic axes. render fits the
 * clip area, background and border to the pixel extent of the axes, then hands the dataset to the
 * renderer.
 */
package rs.zendenix.icmynet.chart.data;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.shared.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.vaadin.gwtgraphics.client.impl.util.SVGUtil;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

import rs.zendenix.icmynet.chart.axis.AbstractAxis;
import rs.zendenix.icmynet.chart.axis.dynamics.DynamicAxis;
import rs.zendenix.icmynet.chart.graphics.MovableGroup;
import rs.zendenix.icmynet.chart.renderer.AbstractRenderer;
import rs.zendenix.icmynet.chart.util.IntPoint;

public class Dataset {
    private static int autoID = 0;
    /**
     * Pre-incremented in the field initializer, so the first Dataset gets 1 and each later one the
     * next value; render builds the clip path id from this number.
     */
    private int datasetID = ++Dataset.autoID;

    private EventBus eventBus;
    private MovableGroup datasetVectorGroup;
    /**
     * Outer group that getVectorGroup returns, so it is what callers attach; the constructor fills
     * it.
     */
    private MovableGroup datasetVectorGroupContainer = new MovableGroup();
    private AbstractAxis xAxis, yAxis;
    private AbstractRenderer renderer;
    private ArrayList<Series> series;
    /**
     * One subgroup per series inside datasetVectorGroup, looked up through getSeriesVectorGroup;
     * Series is a hash key, so its equals and hashCode decide whether two series share a subgroup.
     */
    private HashMap<Series, MovableGroup> seriesVectorGroups;
    /**
     * Made by render only once a defs element is found; while it is null, the series group gets no
     * clip-path attribute.
     */
    private Rectangle clipArea;
    private Rectangle rectBackground, rectBorder;

    public Dataset(AbstractAxis x_axis, AbstractAxis y_axis, AbstractRenderer renderer) {
        this(x_axis, y_axis, renderer, new ArrayList<Series>());
    }  // end constructor

    public Dataset(AbstractAxis x_axis, AbstractAxis y_axis, AbstractRenderer renderer, List<Series> series) {
        datasetVectorGroup = new MovableGroup();
        seriesVectorGroups = new HashMap<Series, MovableGroup>();
        // The passed list is not kept; its series are copied in below through addSeries, so each
        // one gets a subgroup.
        this.series = new ArrayList<Series>();

        this.xAxis = x_axis;
        this.yAxis = y_axis;
        this.renderer = renderer;

        //
        // Create background and border rectangles
        //
        rectBackground = new Rectangle(0, 0, 0, 0);
        rectBorder = new Rectangle(0, 0, 0, 0);
        // The transparent fill leaves the background invisible until setBackgroundColor changes
        // it; the border only strokes, so the plot stays visible through it.
        rectBackground.setStrokeColor(null);
        rectBackground.setFillColor("transparent");
        rectBorder.setFillColor(null);
        rectBorder.setStrokeColor("black");
        // crispEdges is the SVG rendering hint to align the outline to pixels instead of
        // antialiasing it.
        rectBorder.getElement().setAttribute("shape-rendering", "crispEdges");

        //
        // DatasetVectorGroup is not a direct vector graphics object but a group
        // for series vector groups.
        //
        datasetVectorGroupContainer.add(rectBackground);
        // SVG paints children in document order, so the background lies under the series and the
        // border is drawn over them.
        datasetVectorGroupContainer.add(datasetVectorGroup);
        datasetVectorGroupContainer.add(rectBorder);

        //
        // Add initial series
        //
        for (Series s : series) {
            // Must follow creation of seriesVectorGroups and datasetVectorGroup above, which
            // addSeries uses.
            addSeries(s);
        }  // end for

        //
        // Register dependency on passed axes
        //
        if (x_axis != null) {
            // A null axis is accepted here and is simply not registered.
            x_axis.getDependentDatasets().add(this);
        }  // end if

        if (y_axis != null) {
            y_axis.getDependentDatasets().add(this);
        }  // end if
    }  // end constructor

    public int getId() {
        return datasetID;
    }  // end getId

    public EventBus getEventBus() {
        return eventBus;
    }  // end getEventBus

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    } // end setEventBus

    public AbstractAxis getXAxis() {
        return xAxis;
    }  // end getXAxis

    public void setXAxis(AbstractAxis x_axis) {
        // Deregisters from the old axis first, so that axis no longer lists this dataset.
        if (xAxis != null) {
            xAxis.getDependentDatasets().remove(this);
        }  // end if

        this.xAxis = x_axis;
        // The new axis is dereferenced without a check, so it must not be null.
        xAxis.getDependentDatasets().add(this);
    }  // end setXAxis

    public AbstractAxis getYAxis() {
        return yAxis;
    }  // end getYAxis

    public void setYAxis(AbstractAxis y_axis) {
        if (yAxis != null) {
            yAxis.getDependentDatasets().remove(this);
        }  // end if

        this.yAxis = y_axis;
        yAxis.getDependentDatasets().add(this);
    }  // end setYAxis

    public String getBackgroundColor() {
        return rectBackground.getFillColor();
    }  // end getBackgroundColor

    public void setBackgroundColor(String backgroundColor) {
        rectBackground.setFillColor(backgroundColor);
    }  // end setBackgroundColor

    public MovableGroup getVectorGroup() {
        return datasetVectorGroupContainer;
    }  // end getVectorGroup

    /**
     * Returns null for a series that was never added or that clearSeries has dropped.
     */
    public MovableGroup getSeriesVectorGroup(Series series) {
        return seriesVectorGroups.get(series);
    }  // end getSeriesVectorGroup

    public AbstractRenderer getRenderer() {
        return renderer;
    }  // end getRenderer

    public void setRenderer(AbstractRenderer renderer) {
        this.renderer = renderer;
    }  // end setRenderer

    public List<Series> getSeries() {
        return series;
    }  // end getSeries

    public void addSeries(Series series) {
        if (this.series == null) {
            this.series = new ArrayList<Series>();
        }  // end if

        // An existing subgroup is reused, so adding the same series twice creates one subgroup but
        // lists the series twice.
        MovableGroup vectorGroup = seriesVectorGroups.get(series);

        if (vectorGroup == null) {
            vectorGroup = new MovableGroup();
            datasetVectorGroup.add(vectorGroup);
            seriesVectorGroups.put(series, vectorGroup);
        }  // end if

        this.series.add(series);
    }  // end addSeries

    /**
     * Removes the series subgroups from the SVG group and empties both bookkeeping collections;
     * background and border stay.
     */
    public void clearSeries() {
        datasetVectorGroup.clear();
        seriesVectorGroups.clear();
        series.clear();
    }  // end clearSeries

    /**
     * Render(draw) Dataset. When attached, the clip area, background and
     * border are fitted to the area spanned by the axes, then the renderer
     * is called for the dataset which will plot series.
     */
    public void render() {
        if (renderer == null) {
            throw new IllegalStateException("No renderer defined for dataset");
        }  // end if

        // Fitting needs the DOM tree, so clip area, background and border change only while
        // attached; otherwise only the renderer runs.
        if (datasetVectorGroup.isAttached()) {
            // Climbs three levels from the series group (the first is the container) to an
            // ancestor whose subtree is searched for a defs element.
            Element parent = datasetVectorGroup.getElement().getParentElement().getParentElement().getParentElement();

            // The clip path is created once and reused; if no defs element exists yet, creation is
            // tried again on the next render.
            if (clipArea == null) {
                NodeList<Element> defs = parent.getElementsByTagName("defs");

                if (defs.getLength() > 0) {
                    clipArea = new Rectangle(0, 0, 0, 0);

                    Element clipPath = SVGUtil.createSVGElementNS("clipPath");
                    // Built from datasetID so each dataset's clipPath id differs: dataset 3 uses
                    // dataset3 and url(#dataset3).
                    clipPath.setAttribute("id", "dataset" + datasetID);
                    clipPath.appendChild(clipArea.getElement());
                    defs.getItem(0).appendChild(clipPath);

                    // The clip applies to the series group only, so background and border are not
                    // clipped.
                    datasetVectorGroup.getElement().setAttribute("clip-path", "url(#dataset" + datasetID + ")");
                }  // end if
            }  // end if

            // Starts from extreme corners so that the first axis edge found replaces them.
            IntPoint listenerTopLeft = new IntPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
            IntPoint listenerBottomRight = new IntPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);

            if (xAxis != null) {
                IntPoint diff = xAxis.getCenter().copy();

                // A rightward axis runs from its centre x to centre x plus its size; any other
                // orientation runs leftward to centre x minus size. Example: centre x 50 and size
                // 400 give left 50 and right 450.
                if (xAxis.getOrientation() == AbstractAxis.AxisOrientation.HORIZONTAL_RIGHT) {
                    if (diff.getX() < listenerTopLeft.getX()) {
                        listenerTopLeft.setX(diff.getX());
                    }  // end if

                    if ((diff.getX() + xAxis.getSizeInPixels()) > listenerBottomRight.getX()) {
                        listenerBottomRight.setX(diff.getX() + xAxis.getSizeInPixels());
                    }  // end if
                } else {
                    if (diff.getX() > listenerBottomRight.getX()) {
                        listenerBottomRight.setX(diff.getX());
                    }  // end if

                    if ((diff.getX() - xAxis.getSizeInPixels()) < listenerTopLeft.getX()) {
                        listenerTopLeft.setX(diff.getX() - xAxis.getSizeInPixels());
                    }  // end if
                }  // end else
            }  // end if

            if (yAxis != null) {
                IntPoint diff = yAxis.getCenter().copy();

                // SVG y grows downward, so an upward axis spans from centre y minus size to centre
                // y: centre y 300 and size 200 give top 100 and bottom 300. Other orientations run
                // downward from centre y.
                if (yAxis.getOrientation() == AbstractAxis.AxisOrientation.VERTICAL_UP) {
                    if (diff.getY() > listenerBottomRight.getY()) {
                        listenerBottomRight.setY(diff.getY());
                    }  // end if

                    if ((diff.getY() - yAxis.getSizeInPixels()) < listenerTopLeft.getY()) {
                        listenerTopLeft.setY(diff.getY() - yAxis.getSizeInPixels());
                    }  // end if
                } else {
                    if (diff.getY() < listenerTopLeft.getY()) {
                        listenerTopLeft.setY(diff.getY());
                    }  // end if

                    if ((diff.getY() + yAxis.getSizeInPixels()) > listenerBottomRight.getY()) {
                        listenerBottomRight.setY(diff.getY() + yAxis.getSizeInPixels());
                    }  // end if
                }  // end else
            }  // end if

            // Width and height of the plot area: bottom-right minus top-left.
            IntPoint diff = listenerBottomRight.subtractAndCopy(listenerTopLeft);

            // clipArea stays null when no defs was found; background and border are fitted either
            // way.
            if (clipArea != null) {
                clipArea.setX(listenerTopLeft.getX());
                clipArea.setY(listenerTopLeft.getY());
                clipArea.setWidth(diff.getX());
                clipArea.setHeight(diff.getY());
            }  // end if

            rectBackground.setX(listenerTopLeft.getX());
            rectBackground.setY(listenerTopLeft.getY());
            rectBackground.setWidth(diff.getX());
            rectBackground.setHeight(diff.getY());

            rectBorder.setX(listenerTopLeft.getX());
            rectBorder.setY(listenerTopLeft.getY());
            rectBorder.setWidth(diff.getX());
            rectBorder.setHeight(diff.getY());
        }  // end if

        // Runs whether or not fitting happened, with this dataset as input.
        renderer.render(this);
    }  // end render

    /**
     * Derives ranges from the datapoints and sets them only on DynamicAxis instances; values
     * computed for any other axis are discarded.
     */
    public void prepareAxesRange() {
        Double clipXMax = null, clipXMin = null;
        Double maxY = null, maxX = null;
        Double minY = null, minX = null;

        // On a clipped dynamic x axis, only points inside its current range are counted.
        // Otherwise, seeding min and max with 0 forces zero into the range when the axis asks for
        // it.
        if (xAxis instanceof DynamicAxis) {
            if (xAxis.isClipped()) {
                clipXMin = ((DynamicAxis) xAxis).getRangeMin();
                clipXMax = ((DynamicAxis) xAxis).getRangeMax();
            } else {
                if (((DynamicAxis) xAxis).getAutoRangeInludesZero()) {
                    maxX = minX = 0d;
                }  // end if
            }  // end else
        }  // end if

        if (yAxis instanceof DynamicAxis) {
            // The y axis filters no points; being clipped only turns off the zero seeding.
            if (!yAxis.isClipped() && ((DynamicAxis) yAxis).getAutoRangeInludesZero()) {
                maxY = minY = 0d;
            }  // end if
        }  // end if

        // Running sum of y per x value across series, used when the renderer stacks. E.g. points
        // (1, 2) in the first series and (1, 3) in the second count as y 2 and y 5 at x 1.
        HashMap<Double, Double> history = new HashMap<Double, Double>();

        for (Series series : this.series) {
            for (Datapoint dp : series.getDatapoints()) {
                // Skipped points count toward neither axis range nor the stacking sums.
                if ((clipXMin != null && dp.getX() < clipXMin) || (clipXMax != null && dp.getX() > clipXMax)) {
                    continue;
                }  // end if


                Double x = dp.getX();
                Double y = null;
                // In stacked mode each y is the cumulative sum at this x, so the y range covers
                // stack tops rather than raw values.
                if (renderer.isStacked()) {
                    Double ty = history.get(x);

                    if (ty == null) {
                        ty = 0d;
                    }  // end if

                    ty += dp.getY();
                    history.put(x, ty);

                    y = ty;
                } else {  // end if
                    y = dp.getY();
                }  // end else

                if (minX == null || minX > x) {
                    minX = x;
                }  // end if

                if (maxX == null || maxX < x) {
                    maxX = x;
                }  // end if

                if (minY == null || minY > y) {
                    minY = y;
                }  // end if

                if (maxY == null || maxY < y) {
                    maxY = y;
                }  // end if

                // Interval points extend the x maximum to their end x2; their start x still sets
                // the minimum.
                if (dp instanceof DeltaXDatapoint) {
                    Double x2 = ((DeltaXDatapoint) dp).getX2();

                    if (maxX == null || maxX < x2) {
                        maxX = x2;
                    }  // end if
                }  // end if
            }  // end for
        }  // end for

        // With no counted points and no zero seed, x falls back to the clip window if there is
        // one, else 0; y falls back to 0.
        if (minX == null) {
            if (clipXMin == null) {
                minX = 0D;
            } else {
                minX = clipXMin;
            }  // end else
        }  // end if

        if (minY == null) {
            minY = 0D;
        }  // end if

        if (maxX == null) {
            if (clipXMax == null) {
                maxX = 0D;
            } else {
                maxX = clipXMax;
            }  // end else
        }  // end if

        if (maxY == null) {
            maxY = 0D;
        }  // end if

        if (xAxis instanceof DynamicAxis) {
            xAxis.setAxisRange(minX, maxX);
        }  // end if

        if (yAxis instanceof DynamicAxis) {
            yAxis.setAxisRange(minY, maxY);
        }  // end if
    }  // end prepareAxesRange
}  // end class Dataset
