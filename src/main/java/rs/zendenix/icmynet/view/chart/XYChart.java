/*
 * Lays out one or more XY plots on fabric canvases, draws their axes, tick labels and guide lines,
 * and hands each dataset to its XYRenderer. A redraw clears the registries, computes every axis
 * range and its labels in registerAxesAndGroupPlots, and derives margins from label sizes in
 * calculateMargins. It then builds one canvas per group of plots that share a sorting axis in
 * renderAllPlotGroups, sizes and draws each plot, and starts the renderers. Renderers report back
 * through DatasetRenderEndEvent, and the constructor's handler counts those reports down in
 * RenderJobCounter and fires RenderEndEvent once no plot has pending work. Zooming runs through
 * ZoomContext: a mouse drag on a hidden zoom layer becomes axis values, and zoomIn and zoomOut
 * push and pop per-plot clip ranges before redrawing.
 */
package rs.zendenix.icmynet.view.chart;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import rs.zendenix.icmynet.fabricjs.client.events.FabricEvent;
import rs.zendenix.icmynet.fabricjs.client.events.FabricEventType;
import rs.zendenix.icmynet.fabricjs.client.events.FabricHandler;
import rs.zendenix.icmynet.fabricjs.client.graphics.Canvas;
import rs.zendenix.icmynet.fabricjs.client.graphics.FabricObject;
import rs.zendenix.icmynet.fabricjs.client.graphics.Layer;
import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.fabricjs.client.graphics.Rectangle;
import rs.zendenix.icmynet.fabricjs.client.graphics.Text;
import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.axis.scale.TickScale;
import rs.zendenix.icmynet.view.chart.data.common.DataSeries;
import rs.zendenix.icmynet.view.chart.data.common.DoubleRange;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.event.ChartPlotClickEvent;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.DatasetRenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.PlotUserWidgetsAttachEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.RenderStartEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.chart.util.DebugTimer;
import rs.zendenix.icmynet.view.chart.util.DimensionRect;
import rs.zendenix.icmynet.view.chart.util.StackUtil;

/**
 * Works on the plots and datasets lists, the path registry and the event bus it inherits from
 * Chart; each plot keeps its drawing state in a ChartPlotContext and each axis keeps its state in
 * an AxisData.
 */
public class XYChart extends Chart<XYSeries, XYDataset> {
    private static final long serialVersionUID = 1L;
    /**
     * Minimum margin on every side of a plot, and the extra offset between an axis title and its
     * tick labels.
     */
    private final int AXIS_PADDING = 5;
    /**
     * Pixel gap between tick labels and the axis line, and the minimum gap that neighbouring
     * range-axis labels must keep in the overlap check; also added into the label space
     * measurements.
     */
    private final int LABEL_SPACING = 10;
    /**
     * Vertical gap in pixels between plots stacked on the same canvas.
     */
    private final int PLOT_MARGIN_TOP = 10;
    /**
     * When true, redraw logs timing steps and each plot gets a small debug overlay with its
     * dataset count and timings.
     */
    public boolean verbose;
    protected DebugTimer debugTimer;
    private Layout layout;
    /**
     * Maps each ChartAxis to its AxisData; cleared on every redraw and filled again by
     * registerAxesAndGroupPlots.
     */
    private transient AxisRegistry axisRegistry;
    /**
     * Holds one ChartPlotContext per plot; redraw keeps it and only draw() clears it, so the zoom
     * history and plot titles survive zoom redraws.
     */
    private transient PlotRegistry plotRegistry;
    /**
     * Counts pending renderer jobs per plot so RenderEndEvent fires only after the last
     * DatasetRenderEndEvent.
     */
    private transient RenderJobCounter renderJobCounter;
    /**
     * Mouse-drag zoom state shared by all plots; reset on every redraw.
     */
    private transient ZoomContext zoomContext;
    /**
     * When non-null, used as the value axis labelSize in place of the measured label width, which
     * gives every value axis the same margin.
     */
    private Integer fixedValueLabelWidth = null;
    /**
     * When non-null, every tick and title label uses this font size, and both overlap loops that
     * shrink the font are skipped.
     */
    private Integer fixedFontSize = null;

    /**
     * Stacks plots vertically by default.
     */
    public XYChart() {
        this(Layout.VERTICAL);
    }

    public XYChart(Layout layout) {
        super();

        renderJobCounter = new RenderJobCounter();

        this.layout = layout;
        axisRegistry = new AxisRegistry();
        plotRegistry = new PlotRegistry(this.layout);
        debugTimer = new DebugTimer();
        zoomContext = new ZoomContext();

        // Renderers signal that they have finished a dataset by firing DatasetRenderEndEvent. This
        // handler attaches the dataset's paths to the plot layer and wires up click events. It
        // then counts the job down, and after the last job of the last plot it fires
        // RenderEndEvent.
        eventBus.addHandler(DatasetRenderEndEvent.TYPE, new DatasetRenderEndEvent.Handler() {

            @Override
            public void onEnd(final DatasetRenderEndEvent event) {
                try {

                    // The plot is found through the dataset key and its layer through the plot
                    // context, so the plot must already have been registered by calculateMargins.
                    final ChartPlot plot = getDatasetPlot(event.getDataSet().getKey());
                    final Layer layer = plotRegistry.get(plot).getLayer();

                    // Each path the renderer registered for this dataset goes onto the plot layer.
                    // A mouse-down on a path looks its PathData up in pathRegistry again and
                    // reports it as a DataSeriesClickEvent.
                    Collection<PathData> pathDatas = pathRegistry.getPathData(event.getDataSet());
                    if (pathDatas != null) {
                        for (PathData pathData : pathDatas) {
                            Path p = pathData.getPath();

                            layer.add(p);
                            p.on(FabricEventType.MOUSE_DOWN, new FabricHandler() {
                                @Override
                                public void handle(FabricEvent event) {
                                    PathData data = pathRegistry.getPathData((Path) event.getSource());
                                    eventBus.fireEvent(new DataSeriesClickEvent(data));
                                }
                            });
                        }
                    }

                    // A mouse-down anywhere on the plot layer reports the dataset whose rendering
                    // just ended.
                    if (layer != null) {
                        layer.on(FabricEventType.MOUSE_DOWN, new FabricHandler() {
                            @Override
                            public void handle(FabricEvent e) {
                                eventBus.fireEvent(new ChartPlotClickEvent(event.getDataSet()));
                            }
                        });
                    }

                    // Both checks are needed. Take plot A with two datasets and plot B with one:
                    // after B's end event B drops to zero but A still has 2 pending, so nothing
                    // fires; only A's second event empties the counter and triggers the final
                    // render.
                    if (renderJobCounter.decreaseJobCounterFor(plot) == 0) {
                        if (renderJobCounter.isAllDone()) {
                            // Guides are brought to front only after the whole canvas has been
                            // rendered, so they stay above the series paths that were just added.
                            renderCanvasAndCalcOffsets();
                            bringGuidesToFront();
                            eventBus.fireEvent(new RenderEndEvent());
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Renders every Canvas child of the chart widget and refreshes its cached page offset, so
     * pointer coordinates match the canvas after layout has changed.
     */
    private void renderCanvasAndCalcOffsets() {
        int childCount = getWidget().getWidgetCount();
        for (int i = 0; i < childCount; i++) {
            Widget w = getWidget().getWidget(i);
            if (w instanceof Canvas) {
                ((Canvas) w).renderAll().calcOffsets();
            }
        }
    }

    /**
     * Read by renderAllPlotGroups, so a change takes effect at the next draw or redraw; NONE
     * creates no zoom layers or mouse handlers.
     */
    public void setZoomType(ZoomType type) {
        zoomContext.type = type;
    }

    public HandlerRegistration addZoomInEventHandler(ZoomInEvent.Handler handler) {
        return eventBus.addHandler(ZoomInEvent.TYPE, handler);
    }

    public HandlerRegistration addZoomOutEventHandler(ZoomOutEvent.Handler handler) {
        return eventBus.addHandler(ZoomOutEvent.TYPE, handler);
    }

    public PlotRegistry getPlotRegistry() {
        return plotRegistry;
    }

    /**
     * Joins the range-axis ranges of the datasets assigned to this plot, starting from an empty
     * DoubleRange; renderers and registerAxesAndGroupPlots use it in horizontal layout.
     */
    public DoubleRange getChartPlotRange(ChartPlot plot) {
        DoubleRange range = new DoubleRange();
        for (Comparable<?> key : plot.getAssignedDatasetKeys()) {
            range = range.join(getDataset(key).getDatasetRange());
        }
        return range;
    }

    public AxisRegistry getAxisRegistry() {
        return axisRegistry;
    }

    /**
     * Joins the value ranges of the plot's datasets. A dataset drawn by a stacked renderer uses
     * StackUtil boundaries instead, because stacked series reach the sum of their values rather
     * than the largest single value.
     */
    public DoubleRange getChartPlotValueRange(ChartPlot plot) {
        DoubleRange range = new DoubleRange();
        for (Comparable<?> key : plot.getAssignedDatasetKeys()) {

            // Every renderer assigned to this plot must be an XYRenderer, otherwise the cast
            // throws here.
            boolean hasStackedRenderer = ((XYRenderer) getDatasetRenderer(key)).isStacked();
            if (!hasStackedRenderer) {
                range = range.join(getDataset(key).getDatasetValueRange());
            } else {
                range = range.join(StackUtil.getBoundaries(getDataset(key)));
            }
        }

        if (range != null && !range.isEmpty()) {
            // A single-value range such as [5, 5] would give zero tick spacing, so it is widened
            // to [5, 6].
            if (range.getLowerBound().equals(range.getUpperBound())) {
                range = new DoubleRange(
                        range.getLowerBound(),
                        range.getUpperBound() + 1.0);
            }
        }

        return range;
    }

    /**
     * Chart-wide range-axis range over all datasets; in vertical layout every plot's range axis
     * uses it, which keeps stacked plots aligned on x.
     */
    public DoubleRange getChartRange() {
        DoubleRange range = new DoubleRange();
        for (XYDataset dataset : datasets) {
            range = range.join(dataset.getDatasetRange());
        }
        return range;
    }

    /**
     * Chart-wide value range over all datasets, taken from the plain dataset value ranges without
     * the stacked boundaries that getChartPlotValueRange uses.
     */
    public DoubleRange getChartValueRange() {
        DoubleRange range = new DoubleRange();
        for (XYDataset dataset : datasets) {
            range = range.join(dataset.getDatasetValueRange());
        }
        return range;
    }

    /**
     * After the inherited marking, guides are raised again so the marked series does not cover
     * them.
     */
    @Override
    public void markSeries(DataSeries series) {
        super.markSeries(series);
        bringGuidesToFront();
    }

    /**
     * Builds the label array for one axis. Index 0 holds the axis title (null when there is none)
     * and the ticks start at index 1, which all drawing and measuring code relies on. Tick values
     * start at the nice range's lower bound and step by the tick spacing.
     */
    private AxisLabel[] createTickLabels(AxisData data) {
        final DoubleRange range = data.niceRange;

        final ChartAxis axis = data.model;
        final double axisValueSpacing = getAxisTickSpacing(data);

        // True only when the range strictly spans zero, e.g. [-5, 10]; a range such as [0, 10]
        // gets no separate zero label.
        final boolean includeZeroInMinMax = range.getLowerBound() < 0 && range.getUpperBound() > 0;

        AxisLabel[] array;

        // In min/max mode the array holds the title, the minimum, an optional zero and the
        // maximum, e.g. 4 slots for [-5, 10]. Otherwise it holds the title plus numberOfTicks + 1
        // tick values, e.g. 7 slots for 5 ticks.
        if (data.model.isShowOnlyMinAndMax()) {
            array = new AxisLabel[includeZeroInMinMax ? 4 : 3];
        } else {
            array = new AxisLabel[data.numberOfTicks + 2];
        }

        // The title label stores its text string as its value, so numberVal must never be called
        // on index 0.
        if (axis.isShowAxisLabel() && axis.getName() != null && !axis.getName().isEmpty()) {
            Text t = new Text(axis.getName());
            applyTickFormatting(t, axis.getProperties());
            t.setVisible(axis.isShowAxisLabel());
            array[0] = new AxisLabel(t.getText(), t);
        }

        // With zero spacing (empty or single-value range) only the title slot may be filled and
        // every tick slot stays null; the drawing code skips nulls.
        if (axisValueSpacing > 0.0) {

            // The format is prepared with the whole range before any value is formatted, so every
            // tick can be formatted consistently.
            axis.getFormat().prepare(range);

            if (!data.model.isShowOnlyMinAndMax()) {
                for (int i = 1; i < array.length; i++) {
                    // Example: nice range [0, 100] with spacing 20 gives 0, 20, 40, 60, 80 and 100
                    // at indices 1 to 6.
                    Double value = range.getLowerBound() + (i - 1) * axisValueSpacing;
                    Text t = new Text(axis.getFormat().format(value, axis.getScale()));
                    applyTickFormatting(t, axis.getProperties());
                    array[i] = new AxisLabel(value, t);
                }
            } else {
                // Min/max mode: the minimum goes to index 1, zero to index 2 when the range spans
                // it, and the maximum to the last slot.
                Text t = new Text(axis.getFormat().format(range.getLowerBound(), axis.getScale()));

                applyTickFormatting(t, axis.getProperties());

                array[1] = new AxisLabel(range.getLowerBound(), t);

                if (includeZeroInMinMax) {
                    t = new Text(axis.getFormat().format(0.0, axis.getScale()));
                    applyTickFormatting(t, axis.getProperties());
                    array[2] = new AxisLabel(0.0, t);
                }

                t = new Text(axis.getFormat().format(range.getUpperBound(), axis.getScale()));
                applyTickFormatting(t, axis.getProperties());
                array[includeZeroInMinMax ? 3 : 2] = new AxisLabel(range.getUpperBound(), t);
            }
        }

        return array;
    }

    /**
     * Centres each label horizontally with its bottom on the anchor point; the drawing code
     * overrides the origin later. fixedFontSize wins over the axis font size, and the axis stroke
     * colour doubles as the text colour.
     */
    private void applyTickFormatting(Text text, RenderProperties props) {
        text.setOriginX(FabricObject.OriginX.CENTER);
        text.setOriginY(FabricObject.OriginY.BOTTOM);
        text.setFontFamily(props.getFontFamily());
        text.setFontSize(this.fixedFontSize == null ? props.getFontSize() : fixedFontSize);
        text.setFillColor(props.getStrokeColor());
    }

    /**
     * Horizontal space a value axis needs beside the plot. Example: widest tick label 30 px gives
     * max(10 + 30) = 40, plus 10 = 50; a title 14 px tall adds 14 for 64, because the title is
     * rotated and its height lies across the margin. A hidden axis needs 0.
     */
    private int calculateValueAxisTextsWidth(AxisData data) {
        int widthNeededForValueAxisLabels = 0;
        if (data.model.isVisible()) {
            AxisLabel[] labels = data.labels;

            if (data.model.isShowTickLabels()) {
                for (int i = 1; i < labels.length; i++) {
                    if (labels[i] != null) {
                        widthNeededForValueAxisLabels = (int) Math.max(LABEL_SPACING + labels[i].text.getBoundingRectWidth(), widthNeededForValueAxisLabels);
                    }
                }
                widthNeededForValueAxisLabels += LABEL_SPACING;
            }
            if (data.model.isShowAxisLabel() && labels[0] != null) {
                // The extra LABEL_SPACING for the title is added only when there are no tick
                // labels, since the tick branch already ends with one.
                widthNeededForValueAxisLabels += (data.model.isShowTickLabels() ? 0 : LABEL_SPACING) + (int) labels[0].text.getBoundingRectHeight();
            }

            // With neither ticks nor title shown, a visible axis still reserves LABEL_SPACING.
            if (!data.model.isShowTickLabels() && !data.model.isShowAxisLabel()) {
                widthNeededForValueAxisLabels = LABEL_SPACING;
            }
        }
        return widthNeededForValueAxisLabels;
    }

    /**
     * Vertical space a range axis needs. Example: title 14 px tall and first tick label 12 px tall
     * gives 14 + 10 + 12 = 36; without a title it is 10 + 12 = 22. Only the first tick label is
     * measured.
     */
    private int calculateRangeAxisTextsHeight(AxisData data) {
        int heightNeededForRangeAxisLabels = 0;
        if (data.model.isVisible()) {
            AxisLabel[] labels = data.labels;
            final boolean hasAxisTitle = data.model.isShowAxisLabel() && labels[0] != null;
            if (hasAxisTitle) {
                heightNeededForRangeAxisLabels += labels[0].text.getBoundingRectHeight() + LABEL_SPACING;
            }
            if (data.model.isShowTickLabels() && labels[1] != null) {
                heightNeededForRangeAxisLabels += (hasAxisTitle ? 0 : LABEL_SPACING) + labels[1].text.getBoundingRectHeight();
            }
        }
        return heightNeededForRangeAxisLabels;
    }

    /**
     * Draws the axis lines and the frame for one plot in one of the four range/value position
     * combinations. An axis that is rendered gets its own Path, stored in AxisData.axisPath for
     * the tick drawing that follows. A side whose axis is not rendered is drawn into borderRect,
     * which also closes the remaining two sides. Both lists (margins and width/height) must
     * already be set on the context.
     */
    private Path[] createAxes(ChartPlot plot) {
        ChartPlotContext context = plotRegistry.get(plot);
        AxisData rangeAxisData = axisRegistry.get(plot.getRangeAxis());
        AxisData valueAxisData = axisRegistry.get(plot.getValueAxis());

        ChartPlot.AxisPosition rangeAxisPosition = rangeAxisData.axisPosition;
        ChartPlot.AxisPosition valueAxisPosition = valueAxisData.axisPosition;

        ChartAxis rangeAxis = rangeAxisData.model;
        ChartAxis valueAxis = valueAxisData.model;

        Path rangeAxisPath = null;
        Path valueAxisPath = null;

        Path borderRect = new Path();

        if (rangeAxisPosition == ChartPlot.AxisPosition.BOTTOM && valueAxisPosition == ChartPlot.AxisPosition.LEFT) {
            // Rounding up and subtracting half a pixel puts the 1 px lines on pixel centres, so
            // the canvas draws them sharp instead of blurred over two pixels.
            double x = Math.ceil(context.marginLeft) - 0.5;
            double y = Math.ceil(context.outerHeight() - context.marginBottom) - 0.5;

            // Only the plot chosen by AxisData.shouldRender draws a shared axis; for the other
            // plots the same edge becomes part of the frame.
            if (context.shouldRenderRangeAxis) {
                rangeAxisData.axisPath = rangeAxisPath = new Path()
                        .moveTo(x, y)
                        .horizontal(context.outerWidth() - context.marginRight)
                        .moveTo(x, y);
            } else {
                borderRect
                        .moveTo(x, y)
                        .horizontal(context.outerWidth() - context.marginRight);
            }

            if (context.shouldRenderValueAxis) {
                valueAxisData.axisPath = valueAxisPath = new Path()
                        .moveTo(x, y)
                        .vertical(context.marginTop)
                        .moveTo(x, y);
            } else {
                borderRect
                        .moveTo(x, y)
                        .vertical(context.marginTop);
            }

            // The opposite two sides of the plot area complete the frame, starting from the corner
            // diagonal to the axis origin.
            borderRect
                    .moveTo(x, y - context.height)
                    .horizontal(context.width, true)
                    .vertical(context.height, true);
        } else if (rangeAxisPosition == ChartPlot.AxisPosition.BOTTOM && valueAxisPosition == ChartPlot.AxisPosition.RIGHT) {
            double x = Math.ceil(context.outerWidth() - context.marginRight) - 0.5;
            double y = Math.ceil(context.outerHeight() - context.marginBottom) - 0.5;

            if (context.shouldRenderRangeAxis) {
                rangeAxisData.axisPath = rangeAxisPath = new Path()
                        .moveTo(x, y)
                        .horizontal(context.marginLeft);
            } else {
                borderRect
                        .moveTo(x, y)
                        .horizontal(context.marginLeft);
            }

            if (context.shouldRenderValueAxis) {
                valueAxisData.axisPath = valueAxisPath = new Path()
                        .moveTo(x, y)
                        .vertical(context.marginTop)
                        .moveTo(x, y);
            } else {
                borderRect
                        .moveTo(x, y)
                        .vertical(context.marginTop);
            }

            borderRect
                    .moveTo(x - context.width, y)
                    .vertical(-context.height, true)
                    .horizontal(context.width, true);
        } else if (rangeAxisPosition == ChartPlot.AxisPosition.TOP && valueAxisPosition == ChartPlot.AxisPosition.LEFT) {
            double x = Math.ceil(context.marginLeft) - 0.5;
            double y = Math.ceil(context.marginTop) - 0.5;

            if (context.shouldRenderRangeAxis) {
                rangeAxisData.axisPath = rangeAxisPath = new Path()
                        .moveTo(x, y)
                        .horizontal(context.outerWidth() - context.marginRight)
                        .moveTo(x, y);
            } else {
                borderRect
                        .moveTo(x, y)
                        .horizontal(context.outerWidth() - context.marginRight);
            }

            if (context.shouldRenderValueAxis) {
                valueAxisData.axisPath = valueAxisPath = new Path()
                        .moveTo(x, y)
                        .vertical(context.outerHeight() - context.marginBottom);
            } else {
                borderRect
                        .moveTo(x, y)
                        .vertical(context.outerHeight() - context.marginBottom);
            }

            borderRect
                    .moveTo(x, y + context.height)
                    .horizontal(context.width, true)
                    .vertical(-context.height, true);
        } else if (rangeAxisPosition == ChartPlot.AxisPosition.TOP && valueAxisPosition == ChartPlot.AxisPosition.RIGHT) {
            double x = Math.ceil(context.outerWidth() - context.marginRight) - 0.5;
            double y = Math.ceil(context.marginTop) - 0.5;

            if (context.shouldRenderRangeAxis) {
                rangeAxisData.axisPath = rangeAxisPath = new Path()
                        .moveTo(x, y)
                        .horizontal(context.marginLeft);
            } else {
                borderRect
                        .moveTo(x, y)
                        .horizontal(context.marginLeft);
            }

            if (context.shouldRenderValueAxis) {
                valueAxisData.axisPath = valueAxisPath = new Path()
                        .moveTo(x, y)
                        .vertical(context.outerHeight() - context.marginBottom);
            } else {
                borderRect
                        .moveTo(x, y)
                        .vertical(context.outerHeight() - context.marginBottom);
            }

            borderRect
                    .moveTo(x, y + context.height)
                    .horizontal(-context.width, true)
                    .vertical(-context.height, true);
        }

        // The axis paths take stroke and opacity from their axis properties, while the frame uses
        // the plot's non-axis border properties.
        if (rangeAxisPath != null) {
            RenderProperties props = rangeAxis.getProperties();
            rangeAxisPath
                    .setStrokeColor(props.getStrokeColor())
                    .setOpacity(props.getOpacity());
            context.layer.add(rangeAxisPath);
        }

        if (valueAxisPath != null) {
            RenderProperties props = valueAxis.getProperties();
            valueAxisPath
                    .setStrokeColor(props.getStrokeColor())
                    .setOpacity(props.getOpacity());
            context.layer.add(valueAxisPath);
        }

        RenderProperties nonAxisBorderProperties = plot.getNonAxisBorderProperties();
        borderRect
                .setStrokeColor(nonAxisBorderProperties.getStrokeColor())
                .setOpacity(nonAxisBorderProperties.getOpacity());
        context.layer.add(borderRect);
        context.layer.renderAll();
        return new Path[]{rangeAxisPath, valueAxisPath};
    }

    /**
     * Adds a 6 px tick mark for every in-range label, positions the tick labels and the title, and
     * then resolves overlaps. It wraps the labels first and then shrinks the font. Tick positions
     * come from the axis range (not the nice range), so labels outside it are hidden.
     */
    private void drawRangeAxisTicks(ChartPlot plot) {
        ChartAxis axis = plot.getRangeAxis();
        ChartPlotContext context = plotRegistry.get(plot);
        if (context.shouldRenderRangeAxis) {
            AxisData axisData = axisRegistry.get(axis);
            Path axisPath = axisData.axisPath;
            axisPath.setStrokeColor(axis.getProperties().getStrokeColor());
            axisPath.setVisible(axis.isVisible());
            context.layer.add(axisPath);

            double axisWidth = context.width;
            double axisTickSpacing = getAxisTickSpacing(axisData);

            ChartPlot.AxisPosition rangeAxisPosition = plot.getRangeAxisPosition();

            // The axis origin is read back from the path built in createAxes, which must have run
            // first for this plot.
            double axisX = axisPath.getStepX(1);
            double axisY = axisPath.getStepY(1);

            // When the value axis is on the right the range axis path starts at the right end, so
            // the plot width is subtracted to get the left end.
            if (plot.getValueAxisPosition() == ChartPlot.AxisPosition.RIGHT) {
                axisX -= context.width;
            }

            // Measured before positioning so the title can sit below the tallest tick label; the
            // scan stops at the first null slot.
            int maxTickLabelHeight = 0;
            Text t;
            AxisLabel[] labels = axisData.labels;
            if (labels != null) {
                if (axisData.model.isShowTickLabels()) {
                    for (int i = 1; i < axisData.labels.length; i++) {
                        t = axisData.labels[i] == null ? null : axisData.labels[i].text;
                        if (t == null) {
                            break;
                        }
                        maxTickLabelHeight = Math.max(maxTickLabelHeight, (int) t.getBoundingRectHeight());
                    }
                }
                int visibleTicksCount = 0;
                boolean tickRenderComplete = false;
                for (int i = 0; i < axisData.labels.length; i++) {
                    AxisLabel l = axisData.labels[i];
                    if (l != null) {
                        t = l.text;
                        t.setOriginX(FabricObject.OriginX.CENTER);
                        t.setOriginY(FabricObject.OriginY.TOP);

                        // The title is centred under the plot and placed beyond the tick labels:
                        // above the plot for a TOP axis, below it otherwise.
                        if (i == 0) {
                            t.setVisible(axisData.model.isShowAxisLabel());
                            t.setLeft(context.marginLeft + axisWidth / 2.0);

                            if (rangeAxisPosition == ChartPlot.AxisPosition.TOP) {
                                t.setOriginY(FabricObject.OriginY.BOTTOM);
                                t.setTop(context.marginTop - maxTickLabelHeight - LABEL_SPACING);
                            } else {
                                t.setTop(context.marginTop + context.height + maxTickLabelHeight);
                            }

                            t.setVisible(axis.isShowAxisLabel());
                        } else if (axisTickSpacing > 0.0) {
                            double value = l.numberVal().doubleValue();
                            // factorOf maps a value to its fraction of the axis range; only
                            // fractions in [0, 1] get a tick. Example: range [0, 100] and value 25
                            // gives 0.25.
                            double factor = axisData.range.factorOf(value);

                            if (factor >= 0.0 && factor <= 1.0) {
                                t.setVisible(axisData.model.isShowTickLabels());

                                // Example: axisX 60, width 400, factor 0.25 gives ceil(160) - 0.5
                                // = 159.5, half-pixel aligned like the axis line.
                                double tickX = (Math.ceil(axisX + axisWidth * factor)) - .5;
                                axisPath.moveTo(tickX, axisY - 3).vertical(6, true);

                                if (rangeAxisPosition == ChartPlot.AxisPosition.TOP) {
                                    t.setOriginY(FabricObject.OriginY.BOTTOM);
                                    t.setTop(context.marginTop - LABEL_SPACING);
                                } else {
                                    // LABEL_SPACING cancels out, so the label's top edge sits on
                                    // the bottom edge of the plot area.
                                    t.setTop(context.marginTop - LABEL_SPACING + context.height + LABEL_SPACING);
                                }
                                t.setTextAlign(Text.TextAlign.CENTER);
                                t.setLeft(tickX);
                                // If the first visible label would stick out past the left canvas
                                // edge, it is anchored by its left side instead.
                                if (visibleTicksCount == 0 //first visible
                                        && t.getLeft() - t.getBoundingRectWidth() / 2.0 < 0) {
                                    t.setOriginX(FabricObject.OriginX.LEFT);
                                    t.setTextAlign(Text.TextAlign.LEFT);
                                }

                                // In min/max mode the first label is always left-anchored and the
                                // later ones right-anchored, so both ends line up with the axis
                                // ends.
                                if (axisData.model.isShowOnlyMinAndMax()) {
                                    if (visibleTicksCount == 0 //first visible
                                            ) {
                                        t.setOriginX(FabricObject.OriginX.LEFT);
                                        t.setTextAlign(Text.TextAlign.LEFT);
                                    } else {
                                        t.setOriginX(FabricObject.OriginX.RIGHT);
                                        t.setTextAlign(Text.TextAlign.RIGHT);
                                    }
                                }
                                t.setVisible(axis.isShowTickLabels());
                                visibleTicksCount++;
                            } else {
                                // The first out-of-range label after visible ones marks the end of
                                // the visible ticks; the previous label is right-anchored if it
                                // would overflow the layer width. The check runs at most once, and
                                // only when such a label exists.
                                t.setVisible(false);
                                if (!tickRenderComplete && visibleTicksCount > 0) {
                                    AxisLabel prevT = labels[i-1];
                                    if (prevT.text.getLeft() + prevT.text.getBoundingRectWidth() / 2.0 > context.layer.getWidth()) {
                                        prevT.text.setOriginX(FabricObject.OriginX.RIGHT);
                                        prevT.text.setTextAlign(Text.TextAlign.RIGHT);
                                    }
                                    tickRenderComplete = true;
                                }
                            }
                        }
                        context.layer.add(labels[i].text);
                    }
                }
                // Overlap resolution for tick labels, skipped when the font size is fixed.
                if (axisData.model.isShowTickLabels() && fixedFontSize == null) {
                    boolean wrappingStrategy = false;
                    int fontSize = labels[1] == null ? 0 : labels[1].text.getFontSize();
                    boolean tickLabelsOverlaping;
                    // Each pass checks adjacent pairs and stops at the first overlap. The loop
                    // ends when no pair overlaps or the font size has reached 8 or less.
                    do {
                        tickLabelsOverlaping = false;

                        for (int i = 1; i < labels.length - 1; i++) {
                            AxisLabel l1 = labels[i];
                            AxisLabel l2 = labels[i + 1];
                            if (l1 != null && l2 != null) {
                                Text t1 = l1.text;
                                Text t2 = l2.text;

                                // Example: label A at left 100 and 40 wide ends at 120; label B at
                                // left 140 and 30 wide starts at 125; 120 > 125 - 10 means they
                                // overlap.
                                tickLabelsOverlaping = t1.isVisible()
                                        && t2.isVisible()
                                        && t1.getLeft() + t1.getBoundingRectWidth() / 2
                                        > t2.getLeft() - t2.getBoundingRectWidth() / 2 - LABEL_SPACING;
                                if (tickLabelsOverlaping) {
                                    break;
                                }
                            }
                        }

                        if (tickLabelsOverlaping) {
                            // The first remedy is line wrapping, applied once; every later
                            // overlapping pass shrinks the font by one point.
                            if (!wrappingStrategy) {
                                wrappingStrategy = true;
                                for (int i = 1; i < labels.length; i++) {
                                    if (labels[i] != null) {
                                        // A label that already has a maximum line length keeps it;
                                        // otherwise it gets half its text length, e.g. 5
                                        // characters for a 10-character label.
                                        labels[i].text.setMaxLineLenght(labels[i].text.getMaxLineLenght() != null ? labels[i].text.getMaxLineLenght() : labels[i].text.getText().length() / 2);
                                    }
                                }
                            } else {
                                fontSize--;
                                for (int i = 1; i < labels.length; i++) {
                                    if (labels[i] != null) {
                                        labels[i].text.setFontSize(fontSize);
                                    }
                                }
                            }

                            // Wrapping and shrinking change label heights, so the title is moved
                            // again based on the new tallest tick label, this time shifted back by
                            // AXIS_PADDING.
                            if (labels[0] != null) {
                                maxTickLabelHeight = 0;
                                for (int i = 1; i < labels.length; i++) {
                                    t = axisData.labels[i] == null ? null : axisData.labels[i].text;
                                    if (t == null) {
                                        break;
                                    }
                                    maxTickLabelHeight = Math.max(maxTickLabelHeight, (int) t.getBoundingRectHeight());
                                }

                                if (rangeAxisPosition == ChartPlot.AxisPosition.TOP) {
                                    labels[0].text.setTop(context.marginTop - maxTickLabelHeight - LABEL_SPACING + AXIS_PADDING);
                                } else {
                                    labels[0].text.setTop(context.marginTop + context.height + maxTickLabelHeight + LABEL_SPACING - AXIS_PADDING);
                                }
                            }
                        }
                    } while (tickLabelsOverlaping && fontSize > 8);
                }
            }
        }
    }

    /**
     * Same job as drawRangeAxisTicks for the vertical axis. It draws 6 px horizontal tick marks,
     * places the labels beside the axis and rotates the title, then shrinks the font until no
     * labels overlap vertically.
     */
    private void drawValueAxisTicks(ChartPlot plot) {
        ChartAxis axis = plot.getValueAxis();
        ChartPlotContext context = plotRegistry.get(plot);
        if (context.shouldRenderValueAxis) {
            AxisData axisData = axisRegistry.get(plot.getValueAxis());
            Path axisPath = axisData.axisPath;
            axisPath.setStrokeColor(axis.getProperties().getStrokeColor());
            axisPath.setVisible(axis.isVisible());
            context.layer.add(axisPath);
            double axisTickSpacing = getAxisTickSpacing(axisData);

            ChartPlot.AxisPosition valueAxisPosition = plot.getValueAxisPosition();

            double axisX = axisPath.getStepX(1);
            double axisY = axisPath.getStepY(1);

            // The value axis path starts at its top end when the range axis is at the top, so
            // adding the height gives the bottom end, where the factor 0 sits.
            if (plot.getRangeAxisPosition() == ChartPlot.AxisPosition.TOP) {
                axisY += context.height;
            }

            Text t;
            double maxValueAxisTickLabelWidth = 0;

            AxisLabel[] labels = axisData.labels;
            if (labels != null) {
                for (int i = 0; i < axisData.labels.length; i++) {
                    AxisLabel l = axisData.labels[i];

                    if (l != null) {
                        t = l.text;

                        // The title is rotated 270 degrees and centred on the plot's vertical
                        // middle; its horizontal position is set again after the overlap loop.
                        if (i == 0) {
                            t.setVisible(axisData.model.isShowAxisLabel())
                                    .setOriginX(FabricObject.OriginX.CENTER)
                                    .setOriginY(FabricObject.OriginY.BOTTOM)
                                    .setTop(axisY - context.height / 2)
                                    .setAngle(270);

                            if (valueAxisPosition == ChartPlot.AxisPosition.LEFT) {
                                t.setLeft(0);
                            } else {
                                t.setLeft(context.outerWidth() - context.marginRight);
                            }
                        } else if (axisTickSpacing > 0.0) {

                            double value = l.numberVal().doubleValue();
                            double factor = axisData.range.factorOf(value);

                            // Factor 0 is at the bottom. Example: axisY 300, height 200, factor
                            // 0.5 gives ceil(200) - 0.5 = 199.5.
                            if (factor >= 0.0 && factor <= 1.0) {
                                double tickY = Math.ceil(axisY - context.height * factor) - 0.5;
                                axisPath.moveTo(axisX - 3, tickY).horizontal(6, true);
                                t.setVisible(axisData.model.isShowTickLabels()).setOriginX(FabricObject.OriginX.LEFT)
                                        .setOriginY(FabricObject.OriginY.CENTER).setTop(tickY);

                                // Left axis labels end LABEL_SPACING left of the plot
                                // (right-anchored); right axis labels start LABEL_SPACING right of
                                // it.
                                if (valueAxisPosition == ChartPlot.AxisPosition.LEFT) {
                                    t.setOriginX(FabricObject.OriginX.RIGHT);
                                    t.setLeft(context.marginLeft - LABEL_SPACING);
                                } else {
                                    t.setLeft(context.outerWidth() - context.marginRight + LABEL_SPACING);
                                    t.setOriginX(FabricObject.OriginX.LEFT);
                                }
                                maxValueAxisTickLabelWidth = Math.max(maxValueAxisTickLabelWidth, t.getBoundingRectWidth());
                            } else {
                                t.setVisible(false);
                            }
                        }
                        context.layer.add(t);
                    }
                }

                boolean tickLabelsOverlaping;

                // Shrinks the tick label font until no two neighbouring visible labels overlap;
                // skipped when the font size is fixed.
                if (fixedFontSize == null) {
                    do {
                        tickLabelsOverlaping = false;
                        for (int i = 2; i < labels.length; i++) {
                            if (labels[i] != null && labels[i - 1] != null) {
                                // Higher values sit higher up, so label i has a smaller top than
                                // label i - 1. Example: tops 12 px apart with a 14 pt font gives
                                // 14 > 12, an overlap; after shrinking to 12, 12 > 12 is false and
                                // the loop stops.
                                tickLabelsOverlaping = labels[i].text.isVisible()
                                        && labels[i - 1].text.isVisible() &&
                                        labels[i].text.getTop() + labels[i].text.getFontSize() > labels[i - 1].text.getTop();
                                if (tickLabelsOverlaping) {
                                    break;
                                }
                            }
                        }
                        if (tickLabelsOverlaping) {
                            // The new size is the first tick label's size minus 2, applied to
                            // every tick label.
                            int smallerFontSize = labels[1].text.getFontSize() - 2;
                            for (int i = 1; i < labels.length; i++) {
                                if (labels[i] != null) {
                                    labels[i].text.setFontSize(smallerFontSize);
                                }
                            }

                            // Smaller labels are narrower, so the widest label is measured again
                            // to move the title closer to the axis.
                            if (labels[0] != null) {
                                maxValueAxisTickLabelWidth = 0;
                                for (int i = 1; i < labels.length; i++) {
                                    AxisLabel l = labels[i];
                                    if (l == null) {
                                        break;
                                    }
                                    t = l.text;
                                    maxValueAxisTickLabelWidth = Math.max(maxValueAxisTickLabelWidth, (int) t.getBoundingRectWidth());
                                }

                                if (valueAxisPosition == ChartPlot.AxisPosition.LEFT) {
                                    labels[0].text.setLeft(context.marginLeft - maxValueAxisTickLabelWidth - LABEL_SPACING);
                                } else {
                                    labels[0].text.setLeft(context.width + maxValueAxisTickLabelWidth + LABEL_SPACING);
                                }
                            }
                        }
                    } while (tickLabelsOverlaping);
                }

                // axis label
                if (axisData.labels[0] != null) {
                    // Final title placement beyond the widest tick label plus AXIS_PADDING, on the
                    // side where the axis sits; the bottom or top origin keeps the rotated text
                    // pointing away from the plot.
                    if (valueAxisPosition == ChartPlot.AxisPosition.LEFT) {
                        axisData.labels[0].text.setOriginY(FabricObject.OriginY.BOTTOM);
                        axisData.labels[0].text.setLeft(context.marginLeft - maxValueAxisTickLabelWidth - LABEL_SPACING - AXIS_PADDING);
                    } else {
                        axisData.labels[0].text.setOriginY(FabricObject.OriginY.TOP);
                        axisData.labels[0].text.setLeft(context.outerWidth() - context.marginRight + maxValueAxisTickLabelWidth + LABEL_SPACING + AXIS_PADDING);
                    }
                }
            }
        }
    }

    /**
     * Draws faint guide lines through the visible tick positions of both axes, reading positions
     * back from the already placed labels, so it must run after both tick drawing steps. Non-zero
     * guides share one path drawn at 0.1 opacity. A tick at value 0 gets its own path with the
     * zero-guide properties, added even when guides are switched off.
     */
    private void drawGuides(ChartPlot plot) {
        ChartPlotContext context = plotRegistry.get(plot);
        AxisData rangeAxisData = axisRegistry.get(plot.getRangeAxis());
        AxisData valueAxisData = axisRegistry.get(plot.getValueAxis());

        RenderProperties props = plot.getZeroGuideLineProperties();

        AxisLabel[] labels = rangeAxisData.labels;
        if (labels != null) {
            // Starts from the value axis path's second step and moves up by the plot height when
            // the range axis is at the bottom, giving the top edge of the plot area.
            double valueAxisY = valueAxisData.axisPath.getStepY(1);
            if (rangeAxisData.axisPosition == ChartPlot.AxisPosition.BOTTOM) {
                valueAxisY -= context.height;
            }

            // The shared path is registered in context.guides (so bringGuidesToFront raises it)
            // only when the axis shows guides; otherwise it is built and never added.
            Path guide = (Path)new Path()
                    .setStrokeColor(props.getStrokeColor())
                    .setOpacity(0.1).setVisible(rangeAxisData.model.isShowGuides());

            if (rangeAxisData.model.isShowGuides()) {
                context.guides.add(guide);
                context.layer.add(guide);
            }

            for (int i = 1; i < labels.length; i++) {
                if (labels[i] != null && labels[i].text.isVisible()) {
                    double left = labels[i].text.getLeft();

                    // Value 0 is compared exactly, so only a tick that lands exactly on zero gets
                    // the emphasised line.
                    if (labels[i].numberVal().doubleValue() != 0) {
                        guide
                            .moveTo(left, valueAxisY)
                            .vertical(context.height, true);
                    } else {
                        Path zeroGuide = (Path)new Path()
                                .moveTo(left, valueAxisY)
                                .vertical(context.height, true)
                                .setStrokeWidth(1)
                                .setStrokeColor(props.getStrokeColor())
                                .setFillColor(null)
                                .setOpacity(props.getOpacity());

                        context.guides.add(zeroGuide);
                        context.layer.add(zeroGuide);
                    }
                }
            }
        }

        labels = valueAxisData.labels;
        if (labels != null) {
            // Moves back by the plot width when the value axis is on the right, giving the left
            // edge where the horizontal guides start.
            double valueAxisX = valueAxisData.axisPath.getStepX(1);
            if (valueAxisData.axisPosition == ChartPlot.AxisPosition.RIGHT) {
                valueAxisX -= context.width;
            }

            Path guide = (Path)new Path()
                    .setStrokeColor(props.getStrokeColor())
                    .setOpacity(0.1).setVisible(valueAxisData.model.isShowGuides());

            if (valueAxisData.model.isShowGuides()) {
                context.guides.add(guide);
                context.layer.add(guide);
            }

            for (int i = 1; i < labels.length; i++) {
                if (labels[i] != null && labels[i].text.isVisible()) {
                    double top = labels[i].text.getTop();
                    if (labels[i].numberVal().doubleValue() != 0) {
                        guide
                            .moveTo(valueAxisX, top)
                            .horizontal(context.width, true);
                    } else {
                        Path zeroGuide = (Path)new Path()
                                .moveTo(valueAxisX, top)
                                .horizontal(context.width, true)
                                .setStrokeWidth(1)
                                .setStrokeColor(props.getStrokeColor())
                                .setFillColor(null)
                                .setOpacity(props.getOpacity());

                        context.guides.add(zeroGuide);
                        context.layer.add(zeroGuide);
                    }
                }
            }
        }

        context.layer.renderAll();
    }

    /**
     * Raises the guides of every plot above the series; plots without a context yet are skipped.
     */
    private void bringGuidesToFront() {
        for (ChartPlot plot : plots) {
            ChartPlotContext context = plotRegistry.get(plot);
            if (context != null) {
                for (Path guide : context.guides) {
                    guide.bringToFront();
                }
            }
        }
    }

    /**
     * A full draw also discards the plot contexts, so zoom history and plot titles are rebuilt
     * from scratch.
     */
    @Override
    public void draw() {
        plotRegistry.reset();
        redraw();
    }

    /**
     * Rebuilds everything but the plot contexts. The order matters: axis ranges and labels first,
     * margins (which read label sizes) next, and then canvases and renderers. RenderEndEvent
     * follows asynchronously from the dataset end handler, or at once when there is nothing to
     * render.
     */
    public void redraw() {
        debugTimer.reset();
        eventBus.fireEvent(new RenderStartEvent());

        // Clearing the widget removes the old canvases; zoomContext.reset also clears the old
        // layers and forgets them, because renderAllPlotGroups registers them again.
        getWidget().clear();
        axisRegistry.reset();
        pathRegistry.reset();
        zoomContext.reset();
        renderJobCounter.reset();

        // Chart-wide ranges are computed once and passed down so each plot does not recompute
        // them.
        DoubleRange chartRangeAxisRange = getChartRange();
        DoubleRange chartValueAxisRange = getChartValueRange();

        if (verbose) {
            debugTimer.log("Chart bounderies calculation complete");
        }

        boolean isVertical = layout == Layout.VERTICAL;

        registerAxesAndGroupPlots(
                chartRangeAxisRange,
                chartValueAxisRange);

        if (verbose) {
            debugTimer.log("Axis registration & tick creation");
        }

        calculateMargins();

        // In vertical layout all plots share the widest left and right margins, at least
        // AXIS_PADDING, so their plot areas line up horizontally.
        int maxMarginLeft = 0;
        int maxMarginRight = 0;

        if (isVertical) {
            maxMarginRight = AXIS_PADDING;
            maxMarginLeft = AXIS_PADDING;

            for (ChartPlot plot : plots) {
                ChartPlotContext plotContext = plotRegistry.get(plot);
                maxMarginLeft = Math.max(maxMarginLeft, plotContext.marginLeft);
                maxMarginRight = Math.max(maxMarginRight, plotContext.marginRight);
            }
        } else {
            int maxMarginBottom = AXIS_PADDING;
            int maxMarginTop = AXIS_PADDING;

            for (ChartPlot plot : plots) {
                ChartPlotContext plotContext = plotRegistry.get(plot);
                maxMarginTop = Math.max(maxMarginTop, plotContext.marginTop);
                maxMarginBottom = Math.max(maxMarginBottom, plotContext.marginBottom);
            }
        }

        // An empty chart has no zoom and ends rendering at once, since no renderer will report
        // back.
        if (!datasets.isEmpty()) {
            zoomContext.enabled = true;
        } else {
            zoomContext.enabled = false;
            eventBus.fireEvent(new RenderEndEvent());
        }

        renderAllPlotGroups(plotRegistry, plotRegistry.getArrangedPlots(), maxMarginLeft, maxMarginRight);
        showTitleAndZoomOutButton();
    }

    /**
     * Registers a context for each plot and derives its margins in vertical layout. Top and bottom
     * margins restart from AXIS_PADDING, and left and right grow from the values the context
     * already holds. The title panel, and rendered axes through their labelSize, can raise any
     * margin. Requires registerAxesAndGroupPlots to have filled the axis registry.
     */
    private void calculateMargins() {
        boolean firstPlot = true;

        for (ChartPlot plot : plots) {
            ChartPlotContext context = plotRegistry.register(plot);

            AxisData rangeAxisData = axisRegistry.get(plot.getRangeAxis());
            AxisData valueAxisData = axisRegistry.get(plot.getValueAxis());

            // shouldRender is read before use() advances the usage counter, so each plot sees its
            // own position among the plots sharing the axis.
            context.shouldRenderRangeAxis = rangeAxisData.shouldRender();
            context.shouldRenderValueAxis = valueAxisData.shouldRender();
            rangeAxisData.use();
            valueAxisData.use();

            if (layout == Layout.VERTICAL) {
                context.marginTop = context.marginBottom = AXIS_PADDING;

                PlotTitle plotTitle = context.plotTitle;

                // Only the first plot's title shows the zoom-out button, which also makes that
                // title count as displayed.
                if (firstPlot) {
                    firstPlot = false;
                    plotTitle.setZoomOutVisibility(true);
                }

                // The title is attached only long enough to measure it, because a detached widget
                // reports an offset height of 0.
                getWidget().add(plotTitle);
                if (plotTitle.isDisplayed()) {
                    context.marginTop = Math.max(context.marginTop, plotTitle.getOffsetHeight());
                }
                getWidget().remove(plotTitle);

                if (context.shouldRenderRangeAxis) {
                    if (rangeAxisData.axisPosition == ChartPlot.AxisPosition.TOP) {
                        context.marginTop = Math.max(context.marginTop, rangeAxisData.totalSize());
                    } else {
                        context.marginBottom = Math.max(context.marginBottom, rangeAxisData.totalSize());
                    }
                }

                if (context.shouldRenderValueAxis) {
                    if (valueAxisData.axisPosition == ChartPlot.AxisPosition.LEFT) {
                        context.marginLeft = Math.max(context.marginLeft, valueAxisData.totalSize());
                    } else {
                        context.marginRight = Math.max(context.marginRight, valueAxisData.totalSize());
                    }
                }
            }
        }
    }

    /**
     * For each plot this computes the final range of both axes from clip ranges, data, defaults,
     * zero inclusion, padding and tick scales. It then builds the label arrays and measures the
     * space they need. An axis shared by several plots is registered once; its AxisData is
     * overwritten by each later plot that uses it.
     */
    private void registerAxesAndGroupPlots(DoubleRange chartRangeAxisRange, DoubleRange chartValueAxisRange) {
        for (ChartPlot plot : plots) {
            ChartAxis rangeAxis = plot.getRangeAxis();
            ChartAxis valueAxis = plot.getValueAxis();

            boolean valueRangeNoDataFallback = false;

            DoubleRange rangeAxisRange = rangeAxis.getClipRange();
            DoubleRange valueAxisRange = valueAxis.getClipRange();

            // A clip range that is missing or bound on one side only is completed from the data: a
            // null lower bound takes the data's lower bound, and otherwise the upper bound is
            // taken from the data.
            if (rangeAxisRange == null || !rangeAxisRange.isBound()) {
                // Vertical layout gives every range axis the chart-wide range, so stacked plots
                // share one x span; the value axis uses only the plot's own data. Horizontal
                // layout swaps the two.
                DoubleRange calculatedRangeAxisRange = isVertical() ? chartRangeAxisRange : getChartPlotRange(plot);
                if (rangeAxisRange == null) {
                    rangeAxisRange = calculatedRangeAxisRange;
                } else if (rangeAxisRange.getLowerBound() == null) {
                    rangeAxisRange = new DoubleRange(
                            calculatedRangeAxisRange.getLowerBound(),
                            rangeAxisRange.getUpperBound());
                } else {
                    rangeAxisRange = new DoubleRange(
                            rangeAxisRange.getLowerBound(),
                            calculatedRangeAxisRange.getUpperBound());
                }
            }

            if (valueAxisRange == null || !valueAxisRange.isBound()) {
                DoubleRange calculatedValueAxisRange = isVertical() ? getChartPlotValueRange(plot) : chartValueAxisRange;
                if (valueAxisRange == null) {
                    valueAxisRange = calculatedValueAxisRange;
                } else if (valueAxisRange.getLowerBound() == null) {
                    valueAxisRange = new DoubleRange(
                            calculatedValueAxisRange.getLowerBound(),
                            valueAxisRange.getUpperBound());
                } else {
                    valueAxisRange = new DoubleRange(
                            valueAxisRange.getLowerBound(),
                            calculatedValueAxisRange.getUpperBound());
                }
            }

            boolean isNewRangeAxis = !axisRegistry.has(rangeAxis);
            boolean isNewValueAxis = !axisRegistry.has(valueAxis);

            AxisData rangeAxisData = axisRegistry.register(rangeAxis, plot.getRangeAxisPosition());
            AxisData valueAxisData = axisRegistry.register(valueAxis, plot.getValueAxisPosition());

            // When there is no data, fallback ranges keep the axes drawable: [0, 100] on the range
            // axis and [0, 1] on the value axis, the latter with only 3 ticks.
            if (rangeAxisRange == null || !rangeAxisRange.isBound()) {
                rangeAxisRange = new DoubleRange(0.0, 100.0);
            }

            if (valueAxisRange == null || !valueAxisRange.isBound()) {
                valueRangeNoDataFallback = true;
                valueAxisRange = new DoubleRange(0.0, 1.0);
            }

            // The first renderer that asks for zero extends the value range to include 0, e.g.
            // [20, 80] becomes [0, 80]; renderers that are not XYRenderer are skipped.
            for (Comparable<?> key : plot.getAssignedDatasetKeys()) {
                try {
                    XYRenderer renderer = (XYRenderer) getDatasetRenderer(key);
                    if (renderer != null && renderer.isIncludeZeroInRange()) {
                        valueAxisRange = valueAxisRange.join(new DoubleRange(0.0, 0.0));
                        break;
                    }
                } catch (ClassCastException ignore) {
                }
            }

            // Padding applies when the axis is first seen in this pass or its stored range differs
            // from the new one, and only if the axis has padding configured.
            boolean shouldPaddRangeAxis = (isNewRangeAxis || !rangeAxisData.range.equals(rangeAxisRange)) && rangeAxis.hasPadding();
            boolean shouldPaddValueAxis = (isNewValueAxis || !valueAxisData.range.equals(valueAxisRange)) && valueAxis.hasPadding();

            if (shouldPaddRangeAxis) {
                rangeAxisRange = rangeAxisRange.paddByFactor(rangeAxis.getLowerPadding(), rangeAxis.getUpperPadding());
            }

            if (shouldPaddValueAxis) {
                valueAxisRange = valueAxisRange.paddByFactor(valueAxis.getLowerPadding(), valueAxis.getUpperPadding());
            }

            // range and niceRange start equal; a tick scale may then widen niceRange to round tick
            // values, while range stays the span used to place ticks.
            rangeAxisData.range = rangeAxisData.niceRange = rangeAxisRange;
            valueAxisData.range = valueAxisData.niceRange = valueAxisRange;

            TickScale rangeAxisScale = rangeAxis.getScale();
            TickScale valueAxisScale = valueAxis.getScale();

            // The scale sets the tick count and the rounded bounds, e.g. [3, 97] might become [0,
            // 100]; without a scale the axis keeps its configured tick count.
            if (rangeAxisScale != null) {
                rangeAxisScale.calculate(rangeAxisRange.getLowerBound(), rangeAxisRange.getUpperBound(), rangeAxis.getNumberOfTicks());
                rangeAxisData.numberOfTicks = rangeAxisScale.getNumberOfTicks();
                rangeAxisData.niceRange = new DoubleRange(rangeAxisScale.getScaledMin(), rangeAxisScale.getScaledMax());
            }

            if (valueAxisScale != null) {
                valueAxisScale.calculate(
                        valueAxisRange.getLowerBound(),
                        valueAxisRange.getUpperBound(),
                        valueRangeNoDataFallback ? 3 : valueAxis.getNumberOfTicks());
                valueAxisData.numberOfTicks = valueAxisScale.getNumberOfTicks();
                valueAxisData.niceRange = new DoubleRange(valueAxisScale.getScaledMin(), valueAxisScale.getScaledMax());

            }

            // In min/max mode the drawn range is the nice range itself, so the min and max labels
            // land exactly on the axis ends.
            if(rangeAxis.isShowOnlyMinAndMax()) {
                rangeAxisData.range = rangeAxisData.niceRange;
            }

            if(valueAxis.isShowOnlyMinAndMax()) {
                valueAxisData.range = valueAxisData.niceRange;
            }

            // Label sizes are measured here so calculateMargins can turn them into margins.
            rangeAxisData.labels = createTickLabels(rangeAxisData);
            rangeAxisData.labelSize = calculateRangeAxisTextsHeight(rangeAxisData);

            valueAxisData.labels = createTickLabels(valueAxisData);
            valueAxisData.labelSize = fixedValueLabelWidth == null ? calculateValueAxisTextsWidth(valueAxisData) : fixedValueLabelWidth;
        }
    }

    /**
     * Builds one canvas per plot group, in the registry's insertion order. In vertical layout it
     * sizes the plots, and then for each plot it creates layers, draws axes and ticks, counts and
     * starts the renderer jobs, and wires zoom handlers. Guides are drawn once all plots of the
     * group are placed.
     */
    private void renderAllPlotGroups(PlotRegistry plotRegistry, Map<ChartAxis, List<ChartPlot>> plotGroups, int maxMarginLeft, int maxMarginRight) {
        for (ChartAxis axis : plotGroups.keySet()) {
            List<ChartPlot> plotGroup = plotGroups.get(axis);

            Canvas canvas = new Canvas();
            canvas.addStyleName(bundle.css().chartPlot());
            getWidget().add(canvas);

            int totalOuterHeight;
            int groupSize = plotGroup.size();
            // Each group gets a share of the chart height by plot count. Example: 3 plots and a
            // group of 2 on a 600 px chart gives 2/3, a 400 px canvas.
            double sizeRatio = (double) groupSize / plots.size();

            if (isVertical()) {
                int usableWidthTotal;
                int usableHeightTotal;

                canvas.setSize(usableWidthTotal = getOffsetWidth(), usableHeightTotal = (int) (getOffsetHeight() * sizeRatio));

                int usableWidthPerPlotArea = usableWidthTotal;
                // Example continued: 400 minus one 10 px gap is 390; margins of 20 + 30 for each
                // of the two plots leave 290, and splitting that gives 145 px of plot height each.
                int usableHeightPerPlotArea = usableHeightTotal - (plotGroup.size() - 1) * PLOT_MARGIN_TOP;

                for (ChartPlot plot : plotGroup) {
                    ChartPlotContext context = plotRegistry.get(plot);

                    context.marginLeft = maxMarginLeft;
                    context.marginRight = maxMarginRight;
                    usableHeightPerPlotArea -= context.marginTop + context.marginBottom;
                }

                usableWidthPerPlotArea -= maxMarginLeft + maxMarginRight;
                usableHeightPerPlotArea /= plotGroup.size();

                for (ChartPlot plot : plotGroup) {
                    ChartPlotContext context = plotRegistry.get(plot);
                    context.width = usableWidthPerPlotArea;
                    context.height = usableHeightPerPlotArea;
                }
            }

            totalOuterHeight = 0;

            // Render all plots and axes
            for (ChartPlot plot : plotGroup) {
                ChartPlotContext context = plotRegistry.get(plot);

                context.canvas = canvas;
                // The layer covers the whole plot including margins, so axis labels drawn in the
                // margins stay on it.
                context.layer = canvas
                        .createLayer()
                        .init()
                        .setWidth(context.outerWidth())
                        .setHeight(context.outerHeight());

                // The zoom layer is created hidden, and its DOM container is moved inside the plot
                // layer's container so it sits over the plot and moves with it.
                if (zoomContext.type != ZoomType.NONE) {
                    context.zoomLayer = canvas.createLayer()
                            .setWidth(context.outerWidth())
                            .setHeight(context.outerHeight())
                            .setVisible(false);

                    context.layer
                            .getElement()
                            .getParentElement()
                            .appendChild(context.zoomLayer.getElement().getParentElement());
                }

                // The rectangle renderers draw into, offset by the margins; the zoom code also
                // uses it to turn pixels into axis fractions.
                context.rendererDrawingRect = new DimensionRect(context.width, context.height);

                if (isVertical()) {
                    // Plots in one canvas are stacked by offsetting each layer by the outer
                    // heights of the plots above plus the gap.
                    context.layer.setTop(totalOuterHeight);
                    context.rendererDrawingRect.setTop(context.marginTop - 1).setLeft(context.marginLeft);

                    totalOuterHeight += context.outerHeight() + PLOT_MARGIN_TOP;
                }

                // Axes must come first because both tick drawing steps read the axis paths they
                // create.
                createAxes(plot);
                drawRangeAxisTicks(plot);
                drawValueAxisTicks(plot);

                List<Comparable<?>> dataSetKeys = plot.getAssignedDatasetKeys();

                if (verbose) {
                    debugTimer.log("Plot axis drawing duration");
                }

                // before the plot is rendered, increase rendering job counter!

                for (Comparable<?> key : dataSetKeys) {
                    if (getDataset(key) != null && getDatasetRenderer(key) != null) {
                        renderJobCounter.increaseJobCounterFor(plot);
                    }
                }

                // A plot with nothing to render adds no jobs. If no other plot has pending jobs
                // either, RenderEndEvent is fired here, because no DatasetRenderEndEvent will
                // arrive to fire it; a chart with no datasets at all has fired it in redraw.
                if (renderJobCounter.isAllDone() && !datasets.isEmpty()) {
                    eventBus.fireEvent(new RenderEndEvent());
                }

                // Renderers may finish synchronously, which is why every job was counted above
                // before any of them starts. A renderer that is not an XYRenderer is skipped.
                for (Comparable<?> key : dataSetKeys) {
                    try {
                        XYDataset dataset = getDataset(key);
                        XYRenderer renderer = (XYRenderer) getDatasetRenderer(key);
                        if (dataset != null && renderer != null) {
                            renderer.render(plot, dataset, this);
                        }
                    } catch (ClassCastException ignore) {
                    }
                }

                if (verbose) {
                    debugTimer.log("Plot rendering duration");
                    attachDebugInfo(context, dataSetKeys.size());
                    debugTimer.reset().log("");
                }

                // A mouse press on the plot shows the zoom layers, and mouse moves over a zoom
                // layer stretch the selection rectangle. Release ends the drag and may fire a
                // zoom.
                if (zoomContext.type != ZoomType.NONE) {
                    context.getLayer().on(FabricEventType.MOUSE_DOWN, new FabricHandler() {
                        @Override
                        public void handle(FabricEvent event) {
                            zoomContext.press(true);
                        }
                    }).on(FabricEventType.MOUSE_UP, new FabricHandler() {
                        @Override
                        public void handle(FabricEvent event) {
                            zoomContext.press(false);
                        }
                    });

                    context.zoomLayer.on(FabricEventType.MOUSE_MOVE, new FabricHandler() {
                        @Override
                        public void handle(FabricEvent event) {
                            // Client coordinates are made relative to the chart widget before they
                            // are compared with drawing rectangles.
                            int x = event.getClientX() - getAbsoluteLeft();
                            int y = event.getClientY() - getAbsoluteTop();
                            zoomContext.setXY(x, y);
                        }
                    });

                    zoomContext.addContext(context);
                    context.zoomLayer.renderAll();
                }
            }

            for (ChartPlot plot : plotGroup) {
                drawGuides(plot);
            }

            // The configured cursor is shown only when zoom is enabled, i.e. the chart has
            // datasets.
            canvas.setCursor(zoomContext.enabled ? cursor : Style.Cursor.AUTO);
        }
    }

    /**
     * Applies a zoom to every plot: the current axis ranges are saved on each plot's history
     * stack, and the event's values become the new clip ranges. The depth counter and the zoom
     * button are updated even when a listener has cancelled the event; only the range change and
     * redraw are skipped. redraw is used, not draw, so the histories survive.
     */
    public XYChart zoomIn(ZoomInEvent event) {
        if (event != null && event.getZoomType() != ZoomType.NONE) {
            zoomContext.increaseDepth();
            showTitleAndZoomOutButton();

            if (!event.isCancelled()) {
                for (ChartPlot plot : plots) {
                    DoubleRange xAxisRange = axisRegistry.get(plot.getRangeAxis()).range;
                    DoubleRange yAxisRange = axisRegistry.get(plot.getValueAxis()).range;

                    // An x-only zoom saves and clips only the range axis, leaving each value axis
                    // to fit its data again.
                    if (event.getZoomType() == ZoomType.X_AXIS) {
                        plotRegistry.get(plot).zoomHistory.push(new ZoomStep(xAxisRange.getLowerBound(), xAxisRange.getUpperBound()));
                        plot.getRangeAxis().setClipRange(event.getX1(), event.getX2());
                    } else {
                        plotRegistry.get(plot).zoomHistory.push(new ZoomStep(
                                xAxisRange.getLowerBound(), xAxisRange.getUpperBound(),
                                yAxisRange.getLowerBound(), yAxisRange.getUpperBound()
                        ));
                        plot.getRangeAxis().setClipRange(event.getX1(), event.getX2());
                        plot.getValueAxis().setClipRange(event.getY1(), event.getY2());
                    }
                }
                redraw();
            }
        }
        return this;
    }

    /**
     * Restores the ranges saved by the matching zoomIn for every plot and redraws. An empty
     * history throws EmptyStackException, which ends the restore and skips the redraw.
     */
    public XYChart zoomOut(ZoomOutEvent event) {
        if (event != null && zoomContext.type != ZoomType.NONE) {
            zoomContext.decreaseDepth();
            showTitleAndZoomOutButton();
            if (!event.isCancelled()) {
                try {
                    for (ChartPlot plot : plots) {
                        ZoomStep step = plotRegistry.get(plot).zoomHistory.pop();
                        plot.getRangeAxis().setClipRange(step.x1, step.x2);
                        // Steps saved by an x-only zoom carry no y values, so the value axis clip
                        // range is left as it is.
                        if (step.y1 != null && step.y2 != null) {
                            plot.getValueAxis().setClipRange(step.y1, step.y2);
                        }
                    }
                    redraw();
                } catch (EmptyStackException e) {
                }
            }
        }
        return this;
    }

    /**
     * Drops the zoom depth and clears the zoom layers without touching clip ranges or saved
     * histories, then updates the buttons to the disabled state.
     */
    public XYChart resetZoomDepth() {
        zoomContext.zoomDepth = 0;
        zoomContext.reset();
        showTitleAndZoomOutButton();
        return this;
    }

    public Integer getFixedFontSize() {
        return fixedFontSize;
    }

    public void setFixedFontSize(Integer fixedFontSize) {
        this.fixedFontSize = fixedFontSize;
    }

    /**
     * Places each plot's title panel over its canvas, aligned to the plot margins and at the same
     * top as the plot layer. A displayed title's zoom button shows the enabled image and style
     * only while zoom depth is above zero; a title that is not displayed is removed. Plots that
     * have no canvas yet are skipped.
     */
    private void showTitleAndZoomOutButton() {
        for (ChartPlot plot : plots) {
            ChartPlotContext context = plotRegistry.get(plot);

            if (context != null && context.canvas != null) {
                PlotTitle plotTitle = context.plotTitle;

                Element e = plotTitle.getElement();
                e.getStyle().setLeft(context.getMarginLeft() - 1, Style.Unit.PX);
                e.getStyle().setRight(context.getMarginRight(), Style.Unit.PX);

                if (plotTitle.isDisplayed()) {
                    boolean hasZoom = zoomContext.hasZoomDepth();
                    Image zoomButton = plotTitle.getZoomButton();

                    context.canvas.add(plotTitle);
                    // The top is copied from the layer container's CSS top, so a title follows the
                    // plot's vertical offset within the stacked canvas.
                    plotTitle.getElement().getStyle().setProperty("top", context.layer.getParentElement().getStyle().getTop());

                    zoomButton.setResource(hasZoom ? bundle.zoomOut() : bundle.zoomOutDisabled());
                    zoomButton.removeStyleName(bundle.css().enabled());
                    if (hasZoom) {
                        zoomButton.addStyleName(bundle.css().enabled());
                    }
                } else {
                    context.canvas.remove(plotTitle);
                }
            }
        }
    }

    /**
     * Draws the debug text right-aligned in a translucent box near the plot's top right corner;
     * shown only when verbose is set.
     */
    private void attachDebugInfo(ChartPlotContext context, int numberOfDatasets) {
        Text debugInfo = new Text("Number of datasets: " + numberOfDatasets + " \r\n" + debugTimer.getInfo())
                .setFontFamily("sans-serif")
                .setFontSize(10);
        debugInfo.setOriginX(FabricObject.OriginX.RIGHT);

        Rectangle debugInfoBack = (Rectangle) new Rectangle(context.width - 5, 5.0, (int) debugInfo.getBoundingRectWidth() + 10, (int) debugInfo.getBoundingRectHeight() + 10)
                .setFillColor("#000").setOpacity(0.3)
                .setOriginX(FabricObject.OriginX.RIGHT);

        debugInfo.setLeft(debugInfoBack.getLeft() - 5).setTop(debugInfoBack.getTop() + 5);
        context.layer.add(debugInfoBack).add(debugInfo);
    }

    private boolean isVertical() {
        return layout == Layout.VERTICAL;
    }

    /**
     * Distance between ticks in axis units, 0 for a null, empty or single-value range; callers
     * skip tick labels when it is 0. Without a scale it divides the range evenly, e.g. [0, 50]
     * with 5 ticks gives 10; with a scale it uses the scale's own spacing.
     */
    private double getAxisTickSpacing(AxisData data) {
        DoubleRange range = data.range;
        double axisTickSpacing = 0.0;

        if (range != null && !range.isEmpty() && !range.isDegenerate()) {
            TickScale scale = data.model.getScale();

            if (scale == null) {
                axisTickSpacing = (range.getUpperBound() - range.getLowerBound()) / data.numberOfTicks;
            } else {
                axisTickSpacing = scale.getTickSpacing();
            }
        }

        return axisTickSpacing;
    }

    public XYChart setFixedValueLabelWidth(Integer fixedValueLabelWidth) {
        this.fixedValueLabelWidth = fixedValueLabelWidth;
        return this;
    }

    /**
     * Returns the XYSample with the largest sample end among the last datapoints of all series, or
     * null if there is none. The search starts at 0.0, so a sample ending at or before 0 is never
     * returned; ties keep the sample found first.
     */
    public XYSample findLatestSample() {
        double latestTime = 0.0;
        XYSample latestSample = null;
        List<XYDataset> dataSets = getDatasets();
        for (XYDataset dataSet : dataSets) {
            List<XYSeries> allSeries = dataSet.getAllSeries();
            for (XYSeries series : allSeries) {
                List<XYDatapoint> samples = series.getValues();
                if (samples.isEmpty()) {
                    continue;
                }
                // only the last datapoint of each series is considered
                XYDatapoint xyDatapoint = samples.get(samples.size() - 1);
                if (xyDatapoint instanceof XYSample) {
                    XYSample xySample = (XYSample) xyDatapoint;
                    double sampleEnd = xySample.getSampleEnd();
                    if (sampleEnd > latestTime) {
                        latestTime = sampleEnd;
                        latestSample = xySample;
                    }
                }
            }
        }
        return latestSample;
    }

    /**
     * VERTICAL stacks plots and groups them by range axis; HORIZONTAL groups them by value axis,
     * and only vertical layout sizes the plots in renderAllPlotGroups.
     */
    public enum Layout {
        VERTICAL, HORIZONTAL
    }

    /**
     * NONE disables zoom layers and handlers; X_AXIS zooms the range axis only and the selection
     * spans the plot height; BOTH zooms both axes.
     */
    public enum ZoomType {
        NONE, X_AXIS, BOTH
    }

    /**
     * Keeps one AxisData per ChartAxis key for the current redraw and also lists them by the
     * position where each was first registered.
     */
    public class AxisRegistry {
        private Map<ChartAxis, AxisData> axisByReference;
        private Map<ChartPlot.AxisPosition, List<AxisData>> axisByPosition;

        private AxisRegistry() {
            axisByReference = new HashMap<ChartAxis, AxisData>();
            axisByPosition = new HashMap<ChartPlot.AxisPosition, List<AxisData>>();
        }

        /**
         * A first registration creates the AxisData with the given position; later ones only
         * increase its total usage count and ignore the position passed in.
         */
        public AxisData register(ChartAxis axis, ChartPlot.AxisPosition position) {
            AxisData data = axisByReference.get(axis);
            if (data == null) {
                data = new AxisData(axis, position);
                axisByReference.put(axis, data);
                List<AxisData> positionList = axisByPosition.get(position);
                if (positionList == null) {
                    positionList = new ArrayList<AxisData>();
                    axisByPosition.put(position, positionList);
                }
                positionList.add(data);
            } else {
                data.totalUsageCounter++;
            }
            return data;
        }

        public void reset() {
            axisByPosition.clear();
            axisByReference.clear();
        }

        public boolean has(ChartAxis axis) {
            return axisByReference.containsKey(axis);
        }

        public AxisData get(ChartAxis axis) {
            return axisByReference.get(axis);
        }

        public List<AxisData> get(ChartPlot.AxisPosition position) {
            return axisByPosition.get(position);
        }

        public Collection<AxisData> all() {
            return axisByReference.values();
        }
    }

    /**
     * Holds the plot contexts and groups plots by their sorting axis; plots that share that axis
     * are drawn on the same canvas.
     */
    public class PlotRegistry {
        private Layout layout;
        /**
         * A LinkedHashMap, so groups are drawn in the order their first plot was registered.
         */
        private Map<ChartAxis, List<ChartPlot>> arrangedByAxis;
        private Map<ChartPlot, ChartPlotContext> contexts;

        private PlotRegistry(Layout layout) {
            arrangedByAxis = new LinkedHashMap<ChartAxis, List<ChartPlot>>();
            contexts = new HashMap<ChartPlot, ChartPlotContext>();
            this.layout = layout;
        }

        public void reset() {
            arrangedByAxis.clear();
            contexts.clear();
        }

        /**
         * Returns the existing context unchanged when the plot is known, which keeps its zoom
         * history and title across redraws. Otherwise it files the plot under its sorting axis and
         * creates a fresh context.
         */
        public ChartPlotContext register(ChartPlot plot) {
            ChartPlotContext context = contexts.get(plot);
            if (context != null) {
                return context;
            }
            ChartAxis sortingAxis = layout == Layout.VERTICAL ? plot.getRangeAxis() : plot.getValueAxis();
            List<ChartPlot> plots = arrangedByAxis.get(sortingAxis);
            if (plots == null) {
                plots = new ArrayList<ChartPlot>();
                arrangedByAxis.put(sortingAxis, plots);
            }
            plots.add(plot);
            contexts.put(plot, context = new ChartPlotContext(plot));
            // Both axes must already be in the axis registry, otherwise get returns null and this
            // throws.
            context.shouldRenderRangeAxis = axisRegistry.get(plot.getRangeAxis()).shouldRender();
            context.shouldRenderValueAxis = axisRegistry.get(plot.getValueAxis()).shouldRender();

            return context;
        }

        public Map<ChartAxis, List<ChartPlot>> getArrangedPlots() {
            return arrangedByAxis;
        }

        public ChartPlotContext get(ChartPlot plot) {
            return contexts.get(plot);
        }
    }

    /**
     * Pending renderer jobs per plot; a plot whose count reaches zero is removed, so an empty map
     * means every job has finished.
     */
    public class RenderJobCounter {
        private Map<ChartPlot, Integer> counter;

        public RenderJobCounter() {
            counter = new HashMap<ChartPlot, Integer>();
        }

        public void increaseJobCounterFor(ChartPlot plot) {
            Integer cnt = counter.get(plot);
            if (cnt == null) {
                cnt = 0;
            }
            counter.put(plot, ++cnt);
        }

        /**
         * Returns the remaining count, or -1 for a plot with no pending jobs, which the end
         * handler treats as not finished.
         */
        public int decreaseJobCounterFor(ChartPlot plot) {
            Integer cnt = counter.get(plot);
            if (cnt == null) {
                return -1;
            }
            if (--cnt == 0) {
                counter.remove(plot);
            } else {
                counter.put(plot, cnt);
            }
            return cnt;
        }

        public void reset() {
            counter.clear();
        }

        public boolean isAllDone() {
            return counter.isEmpty();
        }
    }

    /**
     * Per-axis state for one redraw: the range used to place ticks, the rounded range used for
     * label values, the labels with the title at index 0, the axis path, and how many plots use
     * the axis.
     */
    public class AxisData {
        private AxisLabel[] labels;
        private Path axisPath;
        private ChartPlot.AxisPosition axisPosition;
        /**
         * Number of plots registered with this axis in this pass, starting at 1.
         */
        private int totalUsageCounter;
        private ChartAxis model;
        /**
         * Span that tick positions and zoom conversions are measured against.
         */
        private DoubleRange range;
        /**
         * Rounded span from the tick scale; label values start at its lower bound.
         */
        private DoubleRange niceRange;
        /**
         * Pixels the axis labels need: height for a range axis, width for a value axis.
         */
        private int labelSize;
        /**
         * Which of the sharing plots is being laid out, advanced by use() in calculateMargins.
         */
        private int usageCounter = 0;
        private int numberOfTicks;


        AxisData(ChartAxis model, ChartPlot.AxisPosition axisPosition) {
            this.model = model;
            this.axisPosition = axisPosition;
            totalUsageCounter = 1;
            usageCounter = 1;
            numberOfTicks = model.getNumberOfTicks();
        }

        /**
         * Example: a BOTTOM axis shared by 3 plots has a total of 3. The plots see counters 1, 2
         * and 3 in turn, so only the last one draws it; a TOP or LEFT axis would be drawn only by
         * the first.
         */
        boolean shouldRender() {
            // (1) Top and Left always go first, only if they are first
            // (2) Bottom and Right always go last, only if used last
            return model.isVisible() && (
                    ((axisPosition == ChartPlot.AxisPosition.TOP || axisPosition == ChartPlot.AxisPosition.LEFT) && usageCounter == 1)
                            || (
                            (axisPosition == ChartPlot.AxisPosition.BOTTOM || axisPosition == ChartPlot.AxisPosition.RIGHT) && usageCounter == totalUsageCounter));
        }

        /**
         * TOP and BOTTOM positions count as range-axis positions.
         */
        boolean isRangeAxis() {
            return axisPosition == ChartPlot.AxisPosition.TOP || axisPosition == ChartPlot.AxisPosition.BOTTOM;
        }

        /**
         * Joins the given range into the stored one, or adopts it when none is stored, and returns
         * the result.
         */
        DoubleRange extendRange(DoubleRange range) {
            if (this.range == null) {
                this.range = range;
            } else {
                this.range = this.range.join(range);
            }
            return this.range;
        }

        /**
         * The space reserved in the margin is just the measured label size.
         */
        int totalSize() {
            return labelSize;
        }

        void use() {
            usageCounter++;
        }

        void resetUsageCounter() {
            usageCounter = 1;
        }

        public DoubleRange getRange() {
            return range;
        }
    }

    /**
     * Pairs a label's value with its text object: a String for the title at index 0 and a Double
     * for the ticks.
     */
    class AxisLabel {
        private Object value;
        private Text text;

        AxisLabel(Object value, Text label) {
            this.value = value;
            this.text = label;
        }

        /**
         * Valid only for tick labels; the title's String value would make the cast throw.
         */
        Number numberVal() {
            return (Number) value;
        }

        String stringVal() {
            return (String) value;
        }

        Text getText() {
            return text;
        }
    }

    /**
     * Drawing state of one plot: margins, inner plot size, canvas, layers, title panel and zoom
     * data. It lives in the plot registry and is reused across redraws until draw() resets the
     * registry.
     */
    public class ChartPlotContext {
        private Canvas canvas;
        private ChartPlot plot;
        private boolean shouldRenderRangeAxis;
        private boolean shouldRenderValueAxis;
        private int marginTop;
        private int marginRight;
        private int marginBottom;
        private int marginLeft;
        private int width;
        private int height;
        private PlotTitle plotTitle;
        private Layer layer;
        private Layer zoomLayer;
        /**
         * Plot area inside the margins, top shifted up by one pixel; read by renderers and by the
         * zoom pixel-to-value conversion.
         */
        private DimensionRect rendererDrawingRect;
        private Rectangle zoomRect;
        /**
         * Saved axis ranges, one entry per zoom step, popped by zoomOut.
         */
        private Stack<ZoomStep> zoomHistory;
        /**
         * Guide paths raised above the series by bringGuidesToFront.
         */
        private List<Path> guides;


        ChartPlotContext(ChartPlot plot) {
            this.plot = plot;
            this.plotTitle = new PlotTitle(plot);
            // Selection rectangle shown on the zoom layer while dragging; it starts with zero
            // size.
            zoomRect = (Rectangle) new Rectangle(0.0, 0.0)
                    .setStrokeWidth(1)
                    .setStrokeColor("white")
                    .setOpacity(0.3);
            zoomHistory = new Stack<ZoomStep>();
            guides = new ArrayList<Path>();
        }

        public ChartPlot getPlot() {
            return plot;
        }

        public boolean isShouldRenderRangeAxis() {
            return shouldRenderRangeAxis;
        }

        public boolean isShouldRenderValueAxis() {
            return shouldRenderValueAxis;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public int getMarginRight() {
            return marginRight;
        }

        public int getMarginBottom() {
            return marginBottom;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public Layer getLayer() {
            return layer;
        }

        public DimensionRect getRendererDrawingRect() {
            return rendererDrawingRect;
        }

        /**
         * Plot size including margins, used for layer sizes and for the axis positions on the
         * right and bottom.
         */
        int outerHeight() {
            return height + marginTop + marginBottom;
        }

        int outerWidth() {
            return width + marginLeft + marginRight;
        }


    }

    /**
     * Mouse-drag zoom shared by all plots. A press shows the zoom layers, moves stretch one
     * selection rectangle per plot, and a release turns the first large enough rectangle into axis
     * values and calls zoomIn.
     */
    private class ZoomContext {

        /**
         * Drag start in chart coordinates; null until the first move after a press.
         */
        private Integer startX;
        private Integer startY;
        private boolean mousePressed;
        private ZoomType type = ZoomType.NONE;
        private List<ChartPlotContext> contexts;
        private int zoomDepth;
        /**
         * Turned off by redraw when the chart has no datasets, which makes press do nothing.
         */
        private boolean enabled = true;

        private ZoomContext() {
            contexts = new ArrayList<ChartPlotContext>();
            zoomDepth = 0;
        }

        /**
         * Tracks the context and puts its selection rectangle on its zoom layer; called once per
         * plot on each render.
         */
        public ZoomContext addContext(ChartPlotContext context) {
            contexts.add(context);
            context.zoomLayer.add(context.zoomRect);
            return this;
        }

        /**
         * Clears the layers of every tracked context and forgets them, since the next render
         * registers fresh ones.
         */
        public ZoomContext reset() {
            for (ChartPlotContext context : contexts) {
                context.layer.clear();
                context.zoomLayer.clear();
            }
            contexts.clear();
            return this;
        }

        /**
         * Shows or hides the zoom layers and hides every rectangle. On the transition from pressed
         * to released it evaluates each plot's rectangle, resets its size, and fires at most one
         * ZoomInEvent per release. Any press or release also clears the drag start.
         */
        public ZoomContext press(boolean mousePressed) {
            if (!enabled) {
                return this;
            }

            boolean revertMousePress = this.mousePressed && !mousePressed;

            startX = startY = null;
            this.mousePressed = mousePressed;
            boolean zoomInEventFired = false;

            for (ChartPlotContext context : contexts) {
                context.zoomLayer.setVisible(mousePressed);
                context.zoomRect.setVisible(false);
                context.zoomLayer.renderAll();

                if (revertMousePress) {
                    double w = context.zoomRect.getWidth();
                    double h = context.zoomRect.getHeight();

                    double absW = Math.abs(w);
                    double absH = Math.abs(h);
                    context.zoomRect.setWidth(0.0).setHeight(0.0);

                    // Drags of 5 px or less in either direction are treated as clicks and fire no
                    // zoom.
                    if (absW > 5 && absH > 5) {

                        if (!zoomInEventFired) {
                            zoomInEventFired = true;

                            // A rectangle dragged leftward has a negative width, so its left edge
                            // is moved back. Example: left 160 and width -100 give x1 = 60 and x2
                            // = 160.
                            double x1 = context.zoomRect.getLeft() + (w < 0 ? w : 0.0);
                            double x2 = x1 + absW;
                            double y1 = context.zoomRect.getTop() + (h < 0 ? h : 0.0);
                            double y2 = y1 + absH;

                            // Example continued: a drawing rect at left 60 and 400 wide gives
                            // factors 0 and 0.25, i.e. 0 and 25 on a [0, 100] range.
                            double x1Factor = (x1 - context.rendererDrawingRect.getLeft()) / context.rendererDrawingRect.getWidth();
                            double x2Factor = (x2 - context.rendererDrawingRect.getLeft()) / context.rendererDrawingRect.getWidth();

                            // Screen y grows downward while values grow upward, so the factors are
                            // taken from 1.
                            double y1Factor = 1 - (y1 - context.rendererDrawingRect.getTop()) / context.rendererDrawingRect.getHeight();
                            double y2Factor = 1 - (y2 - context.rendererDrawingRect.getTop()) / context.rendererDrawingRect.getHeight();

                            DoubleRange xAxisRange = axisRegistry.get(context.plot.getRangeAxis()).range;
                            DoubleRange yAxisRange = axisRegistry.get(context.plot.getValueAxis()).range;

                            double x1Value = xAxisRange.valueAtFactor(x1Factor);
                            double x2Value = xAxisRange.valueAtFactor(x2Factor);

                            double y1Value = yAxisRange.valueAtFactor(y1Factor);
                            double y2Value = yAxisRange.valueAtFactor(y2Factor);

                            // The inversion puts the lower screen edge first, so the values are
                            // swapped to keep y1 at or below y2.
                            if (y1Value > y2Value) {
                                double t = y1Value; y1Value = y2Value; y2Value = t;
                            }

                            ZoomInEvent event = new ZoomInEvent(x1Value, x2Value, y1Value, y2Value, type);
                            eventBus.fireEvent(event);
                            zoomIn(event);
                        }
                    }
                }
            }
            return this;
        }

        /**
         * Used only while the mouse is pressed. The first move anchors every rectangle at the
         * pointer, held inside the drawing area; later moves resize each rectangle to the pointer,
         * clamped to the drawing area. For X_AXIS the rectangle always spans the full plot height.
         */
        public ZoomContext setXY(int x, int y) {
            if (mousePressed) {
                if (startX == null && startY == null) {
                    for (ChartPlotContext context : contexts) {
                        int _y = 0;
                        // BOTH keeps the start at or below the drawing area top; X_AXIS pins it to
                        // the top; any other type starts at y 0.
                        if (type == ZoomType.BOTH) {
                            _y = (int) Math.max(y, context.rendererDrawingRect.getTop());
                        } else {
                            if (type == ZoomType.X_AXIS) {
                                _y = (int)context.rendererDrawingRect.getTop();
                            }
                        }
                        context.zoomRect
                                .setLeft(Math.max(x, context.rendererDrawingRect.getLeft())).setTop(_y);
                        context.zoomLayer.renderAll();

                        startX = x;
                        startY = _y;
                    }
                } else {
                    for (ChartPlotContext context : contexts) {
                        double _x = x;

                        // The pointer is clamped to the horizontal extent of each plot's drawing
                        // area, so each rectangle stays inside its own plot.
                        if (_x < context.rendererDrawingRect.getLeft()) {
                            _x = context.rendererDrawingRect.getLeft();
                        } else if (_x > context.rendererDrawingRect.getLeft() + context.rendererDrawingRect.getWidth()) {
                            _x = context.rendererDrawingRect.getLeft() + context.rendererDrawingRect.getWidth();
                        }
                        double _y = y;
                        if (type == ZoomType.BOTH) {
                            if (_y < context.rendererDrawingRect.getTop()) {
                                _y = context.rendererDrawingRect.getTop();
                            } else if (_y > context.rendererDrawingRect.getTop() + context.rendererDrawingRect.getHeight()) {
                                _y = context.rendererDrawingRect.getTop() + context.rendererDrawingRect.getHeight();
                            }
                        } else {
                            if (type == ZoomType.X_AXIS) {
                                _y = (int)(context.rendererDrawingRect.getTop() + context.rendererDrawingRect.getHeight());
                            }
                        }

                        // The rectangle stays hidden until it exceeds 5 px in both directions,
                        // matching the threshold press uses on release.
                        boolean showRect = Math.abs(_x - startX) > 5 && Math.abs(_y - startY) > 5;

                        context.zoomRect.setWidth((int) (_x - startX)).setHeight((int) (_y - startY)).setVisible(showRect);
                        context.zoomLayer.renderAll();
                    }
                }
            }
            return this;
        }

        void increaseDepth() {
            zoomDepth++;
        }

        /**
         * Decrements only while above zero and returns whether depth is still positive, e.g. 2
         * returns true at 1, and 1 returns false at 0.
         */
        boolean decreaseDepth() {
            return zoomDepth > 0 && --zoomDepth > 0;
        }

        boolean hasZoomDepth() {
            return zoomDepth > 0;
        }
    }

    /**
     * One saved zoom step; y1 and y2 stay null for x-only steps.
     */
    public class ZoomStep {
        private Double x1;
        private Double x2;
        private Double y1;
        private Double y2;

        public ZoomStep(Double x1, Double x2) {
            this(x1, x2, null, null);
        }

        public ZoomStep(Double x1, Double x2, Double y1, Double y2) {
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
        }
    }

    /**
     * Panel shown above a plot with its title and a user widget area that holds the zoom-out
     * button. The button starts hidden; calculateMargins makes it visible on the first plot.
     */
    public class PlotTitle extends FlowPanel {
        private HTML label;
        private Image zoomButton;

        public PlotTitle(ChartPlot plot) {
            addStyleName(bundle.css().chartTitleAndZoomControl());

            String title = plot.getTitle();

            label = new HTML(title != null ? title : "");
            label.addStyleName(bundle.css().title());

            add(label);

            FlowPanel userWidgets = new FlowPanel();
            userWidgets.addStyleName(bundle.css().userButtons());

            zoomButton = new Image(bundle.zoomOutDisabled());
            zoomButton.addStyleName(bundle.css().button());
            zoomButton.setTitle("Zoom out");
            zoomButton.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);

            // The click acts only while zoom depth is above zero: it fires a ZoomOutEvent to
            // listeners and then applies it through zoomOut.
            zoomButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent clickEvent) {
                    if (zoomContext.hasZoomDepth()) {
                        ZoomOutEvent event = new ZoomOutEvent(zoomContext.type);
                        eventBus.fireEvent(event);
                        zoomOut(event);
                    }
                }
            });

            userWidgets.add(zoomButton);

            // Listeners get the widget panel before it is added, so they can put their own widgets
            // next to the zoom button.
            XYChart.this.fireEvent(new PlotUserWidgetsAttachEvent(userWidgets, plot));

            add(userWidgets);
        }

        public void setTitle(String title) {
            if (title == null) {
                title = "";
            }
            this.label.setText(title);
        }

        /**
         * Returns true when the label has text; isDisplayed relies on that result.
         */
        public boolean isTitleEmpty() {
            return !label.getText().isEmpty();
        }

        public void setZoomOutVisibility(boolean visible) {
            Style.Visibility visibility = visible ? Style.Visibility.VISIBLE : Style.Visibility.HIDDEN;
            zoomButton.getElement().getStyle().setVisibility(visibility);
        }

        public boolean isZoomOutVisible() {
            // Compares the inline visibility style with the CSS name of VISIBLE.
            return zoomButton.getElement().getStyle().getVisibility().equals(Style.Visibility.VISIBLE.getCssName());
        }

        /**
         * A title panel is displayed when it has text or a visible zoom-out button; only displayed
         * panels take margin space and get attached.
         */
        public boolean isDisplayed() {
            return isTitleEmpty() || isZoomOutVisible();
        }

        public Image getZoomButton() {
            return zoomButton;
        }
    }

}
