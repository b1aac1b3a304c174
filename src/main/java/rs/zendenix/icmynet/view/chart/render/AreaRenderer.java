package rs.zendenix.icmynet.view.chart.render;

import rs.zendenix.icmynet.fabricjs.client.graphics.Layer;
import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.view.chart.Chart;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.data.common.DataSet;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.deferred.RendererCommand;
import rs.zendenix.icmynet.view.chart.deferred.RendererExecutor;
import rs.zendenix.icmynet.view.chart.event.DatasetRenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.SeriesRenderEndEvent;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.util.XYPointCalculator;

/**
 * Area renderer that can be used to visualize {@link XYSeries} instances -- it
 * can also render the space between curve and the bottom of the plot.
 */
public class AreaRenderer extends XYRenderer {
  private static final long serialVersionUID = -3296088446162043798L;

  /**
   * Creates a new renderer instance.
   */
  public AreaRenderer() {
    super();
  }

  /**
   * Creates a new renderer instance.
   *
   * @param sampled Whether to apply sampling drawing optimization
   */
  public AreaRenderer(boolean sampled) {
    super(sampled, false);
  }

  /**
   * Creates a new renderer instance.
   *
   * @param sampled Whether to apply sampling drawing optimization
   * @param includeZeroInRange When set, zero will always be rendered whenever
   * possible.
   */
  public AreaRenderer(boolean sampled, boolean includeZeroInRange) {
    super(sampled, includeZeroInRange);
  }

  /**
   * Copy constuctor.
   *
   * @param renderer To copy properties from
   */
  public AreaRenderer(AreaRenderer renderer) {
    super(renderer);
  }

  /**
   * {@inheritDoc}
   */
  public void render(final ChartPlot plot, final DataSet<XYSeries> dataset,
      Chart<?, ?> chart) {

    // The cast fails for any chart that is not an XYChart.
    final XYChart xy_chart = (XYChart) chart;
    final XYChart.ChartPlotContext context = xy_chart.getPlotRegistry().get(plot);
    final Layer layer = context.getLayer();

    final XYPointCalculator calc = new XYPointCalculator(plot.getRangeAxis(),
        plot.getValueAxis(), context.getRendererDrawingRect(),
        xy_chart.getAxisRegistry());

    // The neutral Y pixel is the baseline that areas are filled down to and that gaps drop to.
    final double plotAreaNeutralValue = calc.calculateNeutralY();

    // The expected X spacing of unsampled points; a larger step is treated as a gap.
    final double minimalDelta = this.determineMinimalDelta(dataset);

    // Used to correct each point's X value before it is mapped to pixels.
    final double minXValue = calc.getMinXValue();

    RendererExecutor executor = new RendererExecutor(chart,
        context.getRendererDrawingRect(), layer) {
      /*
       * (non-Javadoc)
       * 
       * @see
       * rs.zendenix.icmynet.view.chart.deferred.RendererExecutor#onCommandComplete
       * (rs.zendenix.icmynet.view.chart.deferred.RendererCommand)
       */
      @Override
      public void onCommandComplete(RendererCommand cmd) {
        /*
         * Keep information about rendering.
         */
        PathData pathData = cmd.getPathData().regeneratePath();
        // Registers the regenerated path, so the registry holds the instance that gets pushed to
        // the canvas.
        this.chart.getPathRegistry().register(pathData);
        // Fired once per series, when its command completes.
        this.chart.getEventBus().fireEvent(new SeriesRenderEndEvent(pathData));

        // The data set event fires only after the last command is done.
        if (this.isComplete()) {
          this.getEventBus().fireEvent(new DatasetRenderEndEvent(cmd.getDataset()));
        }
      }
    };

    /*
     * Render the dataset!
     */
    for (XYSeries series : dataset.getAllSeries()) {
      // One command per series; the executor runs the commands in chunks until each one stops
      // repeating.
      executor.addCommand(new RendererCommand(series, (XYDataset) dataset, calc, true) {
        // The left X pixel of the area, which the closing horizontal line returns to when the area
        // is filled.
        double startX = 0D;

        // The previous accepted point; it is used for adjacency and overlap checks and is skipped
        // points never change it.
        XYDatapoint lastDrawnPoint;

        /*
         * (non-Javadoc)
         * 
         * @see rs.zendenix.icmynet.view.chart.deferred.RendererCommand#execute()
         */
        @Override
        public boolean execute() {
          // The path persists across chunks; it is null until index 0 has created it.
          PathData pathData = this.getPathData();
          Path path = null;

          if (pathData != null) {
            path = pathData.getPath();
          }

          // points are processed in chunks of 25 per execution
          int iterationEnd = this.iterationStart + 25;

          // Each call handles up to 25 points, for example indices 25 to 49 on the second call,
          // and stops early at the end of the series.
          for (int i = this.iterationStart; i < iterationEnd
              && this.isWithinRange(i); ++i) {
            XYDatapoint value = this.series.getValue(i);

            double x = AreaRenderer.this.getCorrectedDatapointXValue(value,
                minXValue);
            double y = value.getY();

            // Points are treated as adjacent by default, and index 0 always keeps that default.
            this.sampleValueIsAdjecent = true;

            /*
             * Check adjacency!
             */
            if (i > 0) { // always paint the first item.
              // A sampled point is adjacent only when its X equals the previous sample's end.
              if (AreaRenderer.this.sampled) {
                this.sampleValueIsAdjecent = this.sampleEnd == null
                    || this.sampleEnd.equals(value.getX());
              }
              else { // if not sampled and the time difference between two
                     // samples is greater than minimal time delta, do not draw a
                     // line between them!
                this.sampleValueIsAdjecent = isOneDeltaApart(this.lastDrawnPoint.getX(), value.getX(), minimalDelta);
              }
            }

            // the point starts before the end of the previous one, skip it!
            if (i > 0
                && ((AreaRenderer.this.sampled && x < ((XYSample) this.lastDrawnPoint)
                    .getSampleEnd())
                || (!AreaRenderer.this.sampled && x < AreaRenderer.this
                    .getDatapointXValue(this.lastDrawnPoint)))) {
              // Overlapping points are dropped without updating lastDrawnPoint.
              continue;
            }

            if (AreaRenderer.this.sampled) {
              try {
                // Sampled mode requires every point to be an XYSample.
                this.sampleEnd = ((XYSample) value).getSampleEnd();
              }
              catch (ClassCastException ex) {
                throw new IllegalArgumentException(
                    "Datapoint needs to be of type: XYSample");
              }
            }

            double pointX = this.calc.calculateX(x);
            // In sampled mode, each sample draws a flat step from its X to its end.
            double pointX2 = AreaRenderer.this.sampled ? this.calc
                .calculateX(this.sampleEnd) : pointX;
            double pointY = this.calc.calculateY(y);

            // The path is created only at index 0, so chunks that start later reuse the existing
            // path.
            if (i == 0) {
              pathData = this.createDataPath(pointX, plotAreaNeutralValue);
              path = pathData.getPath();
              this.startX = pointX;

              if (AreaRenderer.this.sampled) {
                // if it is the left border and does not contain fill
                // then it must move to point(pointX,pointY) not create a
                // vertical line
                if (this.isLeftBoundary(value) && !this.isAreaFilled(path)) {
                  // An unfilled series on the left edge starts at its value, with no vertical rise
                  // from the baseline.
                  path.moveTo(pointX, pointY)
                      .horizontal(pointX2);
                }
                else {
                  path.moveTo(pointX, plotAreaNeutralValue);
                  path.vertical(pointY).horizontal(pointX2);
                }
              }
              else {
                if (this.isLeftBoundary(value) && !this.isAreaFilled(path)) {
                  path.moveTo(pointX, pointY);
                }
                else {
                  // The area starts one minimal delta before the first point, from the baseline.
                  this.startX = this.calc.calculateX(x - minimalDelta);
                  path.moveTo(this.startX, plotAreaNeutralValue);
                  if (this.isLastPoint(i) && this.isRightBoundary(value) && !this.isAreaFilled(path)) {
                    // without fill, extend the line to the right border
                    path.lineTo(this.calc.getRightMostDrawablePixel(), pointY);
                  }
                  else {
                    path.lineTo(pointX, pointY);
                  }
                }
              }
            }
            else {
              if (AreaRenderer.this.sampled) {
                if (!this.sampleValueIsAdjecent) {
                  // At a gap the line drops to the baseline and then moves to the next point's X.
                  path.vertical(plotAreaNeutralValue).moveTo(pointX,
                      plotAreaNeutralValue);
                }

                path.vertical(pointY);
                path.horizontal(pointX2);
              }
              else {
                if (!this.sampleValueIsAdjecent) {
                  // Closes the previous run one delta to the right, then restarts one delta before
                  // this point; for example, with a delta of 10, points at 100 and 150 close at
                  // 110 and reopen at 140.
                  path.lineTo(this.calc.calculateX(AreaRenderer.this.getDatapointXValue(this.lastDrawnPoint)
                      + minimalDelta), plotAreaNeutralValue).moveTo(
                      this.calc.calculateX(x - minimalDelta), plotAreaNeutralValue);
                }
                if (this.isLastPoint(i) && this.isRightBoundary(value) && !this.isAreaFilled(path)) {
                  // without fill, extend the line to the right border
                  path.lineTo(this.calc.getRightMostDrawablePixel(), pointY);
                }
                else {
                  path.lineTo(pointX, pointY);
                }
              }
            }

            // Set only for drawn points, so overlap checks compare against the last visible point.
            this.lastDrawnPoint = value;

            /*
             * close figure
             */
            if (this.isLastPoint(i)) {
              if (AreaRenderer.this.sampled) {
                if (this.isRightBoundary(value) && !this.isAreaFilled(path)) {
                  // on the right border without fill, only move back to the
                  // neutral line
                  path.moveTo(pointX2, plotAreaNeutralValue);
                }
                else {
                  path.vertical(plotAreaNeutralValue);
                }
              }
              else {
                // on the right border without fill, the path is not closed
                if (!this.isRightBoundary(value) || this.isAreaFilled(path)) {
                  // Ends one delta past the last point, as a run before a gap does; for example,
                  // with a delta of 10, x=200 closes at 210.
                  path.lineTo(this.calc.calculateX(x + minimalDelta),
                      plotAreaNeutralValue);
                }
              }
              if (this.isAreaFilled(path)) {
                // Back along the baseline to startX, which closes the filled shape.
                path.horizontal(this.startX);
              }
            }
          } // end for

          // Advances iterationStart by one chunk, so the next call continues where this one
          // stopped.
          this.nextChunk();

          return this.shouldRepeat();
        }

        /**
         * If current point is the last point in series.
         * 
         * @param i
         *          the index currently being iterated
         * @return true if the current point is the last point in series
         */
        private boolean isLastPoint(int i) {
          // Compares against the whole series, not the current chunk.
          return i == this.series.getValueCount() - 1;
        }
        
        /**
         * If the right boundary of the point has been reached
         * @param value the XYDatapoint
         * @return true if the right boundary has been reached
         */
        private boolean isRightBoundary(XYDatapoint value) {
          if (value instanceof XYSample) {
            // A sample's right edge is its sample end rather than its start.
            double rightX = ((XYSample) value).getSampleEnd();
            return this.calc.isRightBoundary(rightX);
          } else {
            double valueX = AreaRenderer.this.getDatapointXValue(
              value);
            return this.calc.isRightBoundary(valueX);
          }
        }
        
        /**
         * If left boundary of the point has been reached
         * @param value the XYDatapoint
         * @return true if the left boundary has been reached
         */
        private boolean isLeftBoundary(XYDatapoint value) {
          double leftX = value.getX();
          // The left edge is tested in pixels after the X value has been mapped.
          return this.calc.isLeftBoundary(this.calc.calculateX(leftX));
        }
        /**
         * If area has been filled with some color
         * @param path the path to check fill color of
         * @return true if the area below is filled with some color
         */
        private boolean isAreaFilled(Path path) {
          // A null fill or "transparent" counts as unfilled and changes how edges and closing are
          // drawn.
          return path.getFillColor() != null
              && !path.getFillColor().equals("transparent");
        }
      });
    }

    /*
     * Start rendering after adding all the commands.
     */
    executor.start();
  }

  /*
   * (non-Javadoc)
   * 
   * @see rs.zendenix.icmynet.view.chart.render.Renderer#instanceCopy()
   */
  @Override
  public AreaRenderer instanceCopy() {
    // The copy keeps the assigned data set keys through the base copy constructor.
    return new AreaRenderer(this);
  }

}
