/*
 * Builds JFreeChart panels of four kinds (a single-series bar chart, a multi-series XY line chart,
 * a histogram over [0,1] and a category histogram limited to a key range), plus a colored heatmap
 * component. Each chart method fills a dataset from its arguments, asks ChartFactory for the
 * chart, restyles the plot and renderer to white backgrounds with flat bars and no shadows, then
 * wraps the chart in a ChartPanel with the same size limits and zooming turned off. The static
 * palette is the only shared state. Its second entry is the red used for single-color bars, and
 * the line chart cycles through it by series index.
 */
package gui.explorer.handler;

import gui.explorer.component.Gradient;
import gui.explorer.component.HeatMapX;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.LinkedHashMap;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Class in charge of creating {@link ChartPanel} of different kind.
 */
public class ChartPanelFactory {

    /**
     * An array with different colors.
     */
    private static final Paint[] colors =
            new Paint[]{
                new Color(0x0000CC), new Color(0xCC0000), new Color(0x00CC00), new Color(0xD29C00),
                new Color(0xFF6600), new Color(0xCD0D74), new Color(0x0D8ECF), new Color(0xB0DE09),
                new Color(0x650CD0), new Color(0x3A3A3A), new Color(0x7272E3), new Color(0x79C1E4),
                new Color(0xD3ED77), new Color(0xA64B12), new Color(0x1B5991), new Color(0x568A32),
                new Color(0xFCD202), new Color(0xF47926), new Color(0xFF2525), Color.magenta,
                new Color(0x838383), Color.pink
            };

    /**
     * Gets a bar chart {@link ChartPanel}.
     */
    public static ChartPanel getNonDuplicateChartpanel(List<Number> values, List<String> keys,
            String serie, String domain, String range, String title) {
        final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // values and keys are read at the same index, so keys must be at least as long as values;
        // extra keys are ignored, and a shorter keys list makes get throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < values.size(); i++) {
            dataset.addValue(values.get(i),serie, keys.get(i));
        }
        JFreeChart chart = ChartFactory.createBarChart(title, domain, range, dataset,
                PlotOrientation.VERTICAL, false, true, false);
        chart.setBackgroundPaint(Color.WHITE);
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(Color.WHITE);
        NumberAxis rangeAxis = ((NumberAxis) plot.getRangeAxis());
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Fixes the top of the value scale at 100, so bars above 100 run past the top instead of
        // widening the axis.
        rangeAxis.setUpperBound(100);
        // getItemPaint ignores row and column, so every bar is painted the same red whatever
        // series paints are set.
        BarRenderer renderer = new BarRenderer() {

            @Override
            public Paint getItemPaint(final int row, final int column) {
                return colors[1];   // red.
            }
        };
        // StandardBarPainter gives flat fills; together with the next line this removes the
        // default bar styling.
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);
        plot.setRenderer(renderer);
        CategoryAxis domainAxis = plot.getDomainAxis();
        // Category labels are tilted up by pi/6 (30 degrees) so long keys overlap less.
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
        // The preferred size is 150x150. Below 400x400 the chart is drawn at 400 and scaled down,
        // and the maximum draw size is unbounded. Drawing is buffered, the properties, copy, save,
        // print and zoom menu entries are off, and tooltips are on.
        ChartPanel chartPanel = new ChartPanel(chart, 150, 150, 400, 400, Integer.MAX_VALUE, Integer.MAX_VALUE, true, false, false, false, false, false, true);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        return chartPanel;
    }

    /**
     * Gets an XY line chart {@link ChartPanel}.
     */
    public static ChartPanel getDiversityChartpanel(LinkedHashMap<String, Double[][]> values, int pos, String title) {
        // Each map key becomes one series in the map's insertion order, so series i is the i-th
        // key, which the styling loop below relies on. Each inner array is an (x, y) pair at
        // indices 0 and 1.
        final XYSeriesCollection dataSet = new XYSeriesCollection();
        for (String key : values.keySet()) {
            final XYSeries serie = new XYSeries(key);
            Double[][] serieValues = values.get(key);
            for (Double[] serieValue : serieValues) {
                serie.add(new XYDataItem(serieValue[0], serieValue[1]));
            }
            dataSet.addSeries(serie);
        }
        String xAxisLabel = "identity threshold";
        String yAxisLabel = "no. of clusters / no. of entries";
        JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisLabel, yAxisLabel, dataSet, PlotOrientation.VERTICAL, true, true, false);
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        ((NumberAxis) plot.getDomainAxis()).setRange(0.0, 1.0);
        ((NumberAxis) plot.getDomainAxis()).setTickUnit(new NumberTickUnit(0.1));
        ((NumberAxis) plot.getRangeAxis()).setRange(0.0, 1.0);
        ((NumberAxis) plot.getRangeAxis()).setTickUnit(new NumberTickUnit(0.1));
        // A solid 2-pixel line for the first pass through the palette.
        Stroke stroke1 = new BasicStroke(2.0f);
        // A dotted line (1.5 on, 4 off, round caps) for series that reuse a palette color, so
        // lines of the same color still look different.
        Stroke stroke2 = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{1.5f, 4.0f}, 0.0f);
        // Set style
        if (pos != -1) {
            // A non-negative pos styles only series 0. With the 22-entry palette, pos 23 gives
            // colors[1] (red) and the dotted stroke, because 23 >= 22.
            plot.getRenderer().setSeriesPaint(0, colors[pos % colors.length]);
            plot.getRenderer().setSeriesStroke(0, pos >= colors.length ? stroke2 : stroke1);
        } else {
            // With pos == -1 every series is styled, and colors wrap by modulo, so series 0 and
            // series 22 are both blue.
            for (int i = 0; i < dataSet.getSeriesCount(); i++) {
                plot.getRenderer().setSeriesPaint(i, colors[i % colors.length]);
            }
            int n = colors.length;
            // The first n series get the solid stroke. The loop below gives the dotted stroke to
            // series n and later, so series that share a color differ in stroke.
            for (int i = 0; i < Math.min(dataSet.getSeriesCount(), n); i++) {
                plot.getRenderer().setSeriesStroke(i, stroke1);
            }
            for (int i = n; i < dataSet.getSeriesCount(); i++) {
                plot.getRenderer().setSeriesStroke(i, stroke2);
            }
        }
        ChartPanel chartPanel = new ChartPanel(chart, 150, 150, 400, 400, Integer.MAX_VALUE, Integer.MAX_VALUE, true, false, false, false, false, false, true);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        return chartPanel;
    }

    /**
     * Gets a histogram {@link ChartPanel}.
     */
    public static ChartPanel getHistogramChartpanel(double[] data, int bins, String title) {
        final HistogramDataset dataSet = new HistogramDataset();
        dataSet.addSeries("", data, bins, 0.0, 1.0);
        String xAxisLabel = "pairwise sequence identity";
        String yAxisLabel = "frecuency";
        final JFreeChart chart = ChartFactory.createHistogram(title, xAxisLabel, yAxisLabel, dataSet, PlotOrientation.VERTICAL, true, true, false);
        final XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        // createHistogram builds its plot with an XYBarRenderer, which is why this cast holds.
        XYBarRenderer xy = (XYBarRenderer) plot.getRenderer();
        ValueAxis valueAxis = plot.getDomainAxis();
        ((NumberAxis) valueAxis).setRange(0.0, 1.0);
        xy.setBarPainter(new StandardXYBarPainter());
        xy.setSeriesPaint(0, colors[1]);    // red.
        xy.setDrawBarOutline(true);
        xy.setShadowVisible(false);
        // The legend flag passed to createHistogram is true, but its only entry is the unnamed
        // series, so that entry is hidden.
        xy.setSeriesVisibleInLegend(0, false);
        final ChartPanel chartPanel = new ChartPanel(chart, 150, 150, 400, 400, Integer.MAX_VALUE, Integer.MAX_VALUE, true, false, false, false, false, false, true);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        return chartPanel;
    }

    /**
     * Gets a histogram bar chart {@link ChartPanel} restricted to the keys
     * between <code>xLow</code> and <code>xHigh</code>.
     */
    public static ChartPanel getHistogramBarChartpanel(double[] data, String[] keys,
            String xLow, String xHigh, String title) {
        // Defaults cover the whole array, so an xLow or xHigh that is not found leaves that end
        // open.
        int pos1 = 0;
        int pos2 = keys.length - 1;
        // Find pos1
        boolean searching = true;
        // The search stops at the first match, so a repeated key resolves to its earliest index.
        for (int i = 0; i < keys.length && searching; i++) {
            if (keys[i].equals(xLow)) {
                pos1 = i;
                searching = false;
            }
        }
        // Find pos2
        searching = true;
        // Same first-match search as above, for the upper key.
        for (int i = 0; i < keys.length && searching; i++) {
            if (keys[i].equals(xHigh)) {
                pos2 = i;
                searching = false;
            }
        }
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // The range is inclusive. For keys {"0.0","0.1","0.2","0.3"}, xLow "0.1" and xHigh "0.2"
        // plot indices 1 and 2. If xHigh sits before xLow, nothing is added and the chart is
        // empty. data must be at least as long as keys.
        for (int i = pos1; i <= pos2; i++) {
            // Every category uses the same row key, so all bars form one series.
            dataset.addValue(data[i], "", keys[i]);
        }
        JFreeChart chart = ChartFactory.createBarChart(title, null, "Frecuency", dataset, PlotOrientation.VERTICAL, false, true, false);
        final BarRenderer renderer = new BarRenderer() {

            @Override
            public Paint getItemPaint(final int row, final int column) {
                return colors[1];   // red.
            }
        };
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setRenderer(renderer);
        plot.setBackgroundPaint(Color.WHITE);
        NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
        numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // This axis replaces the default domain axis. The margin, label and font settings below
        // apply to it, and its fonts are copied from the range axis so both axes look alike.
        CategoryAxis domainAxis = new SparselyLabeledCategoryAxis(20, "Pairwise sequence identity");
        // Zero lower, upper and category margins make the bars touch edge to edge, as in a
        // histogram.
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
        domainAxis.setCategoryMargin(0.0);
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
        domainAxis.setLabelFont(numberAxis.getLabelFont());
        System.out.println(numberAxis.getLabelFont().toString());
        domainAxis.setTickLabelFont(numberAxis.getTickLabelFont());
        plot.setDomainAxis(domainAxis);
        chart.setBackgroundPaint(Color.WHITE);
        ChartPanel chartPanel = new ChartPanel(chart, 150, 150, 400, 400, Integer.MAX_VALUE, Integer.MAX_VALUE, true, false, false, false, false, false, true);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        return chartPanel;
    }

    /**
     * Fills the heatmapPanel graphic with all given elements.
     */
    public static HeatMapX createHeatmapPanel(double[][] data, String[] yValues,
            String[] xValues, String xAxisTitle, String title) {
        boolean useGraphicsYAxis = true;
        // Create the gradient
        Color[] gradient = Gradient.createMultiGradient(new Color[]{Color.white, new Color(0x5DFF5D), new Color(0xFF4D4D)}, 500);
        // Create the heatmapPanel graphic
        HeatMapX panel = new HeatMapX(data, useGraphicsYAxis, gradient);
        panel.setLegendStep(2);
        panel.setTitle(title);
        panel.setDrawTitle(true);
        panel.setDrawLegend(true);
        // Get max value
        double max = 0;
        for (double[] row : data) {
            for (int j = 0; j < row.length; j++) {
                max = Math.max(row[j], max);
            }
        }
        panel.setXAxisTitle(xAxisTitle);
        // The x-axis title is drawn only when it is non-null and not blank; whitespace alone hides
        // it.
        panel.setDrawXAxisTitle(xAxisTitle != null && xAxisTitle.trim().length() > 0);
        panel.setXAxisValues(xValues);
        panel.setDrawXAxisValues(true);
        panel.setDrawXTicks(true);
        panel.setYAxisValues(yValues);
        panel.setDrawYAxisValues(true);
        panel.setDrawYTicks(true);
        panel.setLegendWidth(15);
        panel.setDrawLegend(true);
        return panel;
    }
}
