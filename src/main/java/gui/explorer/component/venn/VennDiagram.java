package gui.explorer.component.venn;

import gui.explorer.handler.VennDataHandler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Venn diagram of the one to four sets of a vennData.txt file. Each set is a translucent ellipse in
 * its colour with its legend beside it, and each region shows the number of sequences that lie in
 * exactly the sets of that region.
 */
public class VennDiagram extends JPanel {

    /**
     * Width and height of the square, in data coordinates, that holds every ellipse and legend.
     */
    private static final double SIZE = 10;
    /**
     * Ellipses of the diagrams of one to four sets as {centre x, centre y, semi-axis along x,
     * semi-axis along y, counter-clockwise rotation in degrees}, in the order of the set letters.
     * The four ellipses of the last diagram cross so that all fifteen regions exist.
     */
    private static final double[][][] ELLIPSES = {
        {{5, 5, 3, 3, 0}},
        {{3.8, 5, 3, 3, 0}, {6.2, 5, 3, 3, 0}},
        {{3.75, 6, 2.6, 2.6, 0}, {6.25, 6, 2.6, 2.6, 0}, {5, 3.83, 2.6, 2.6, 0}},
        {{3.5, 4.3, 3.5, 2, -45}, {5, 5.3, 3.5, 2, -45}, {5, 5.3, 3.5, 2, 45}, {6.5, 4.3, 3.5, 2, 45}}
    };
    /**
     * Point of the number of each region, inside exactly the ellipses of that region. The index is
     * the region's bit mask minus one, bit i standing for the i-th set: A, B, AB, C, AC, BC, ABC,
     * D, AD, BD, ABD, CD, ACD, BCD, ABCD.
     */
    private static final double[][][] LABELS = {
        {{5, 5}},
        {{2.2, 5}, {7.8, 5}, {5, 5}},
        {{2.5, 6.7}, {7.5, 6.7}, {5, 7.25}, {5, 2.4}, {3.3, 4.3}, {6.7, 4.3}, {5, 5.3}},
        {{1.6, 5.3}, {3.5, 7.5}, {2.7, 6.5}, {6.5, 7.5}, {3, 3.45}, {5, 6.8}, {3.7, 5.5},
            {8.4, 5.3}, {5, 2.1}, {7, 3.45}, {5.9, 2.9}, {7.3, 6.5}, {4.1, 2.9}, {6.3, 5.5}, {5, 4}}
    };
    /**
     * Point of the legend of each set, outside every ellipse. A legend below its ellipse hangs
     * down from its point, any other stands on it.
     */
    private static final double[][][] LEGENDS = {
        {{5, 8.3}},
        {{2.2, 8.2}, {7.8, 8.2}},
        {{2.2, 8.8}, {7.8, 8.8}, {5, 0.9}},
        {{1, 7.2}, {2.5, 8.2}, {7.5, 8.2}, {9, 7.2}}
    };

    private final ChartPanel chartPanel;
    /**
     * Ellipse of each set in data coordinates, in the order of the set letters.
     */
    private final Shape[] ellipses;
    private final HashMap<String, Integer> vennData;

    /**
     * Draws the sets of the handler; its type gives the number of sets, lettered A to D.
     */
    public VennDiagram(VennDataHandler dataHandler) {
        vennData = dataHandler.getVennData();
        int setNumber = dataHandler.getType().ordinal() + 1;
        ellipses = new Shape[setNumber];

        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();
        xAxis.setVisible(false);
        yAxis.setVisible(false);
        XYPlot plot = new SquarePlot(xAxis, yAxis);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setOutlineVisible(false);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setAxisOffset(RectangleInsets.ZERO_INSETS);

        for (int i = 0; i < setNumber; i++) {
            String set = String.valueOf((char) ('A' + i));
            double[] e = ELLIPSES[setNumber - 1][i];
            ellipses[i] = AffineTransform.getRotateInstance(Math.toRadians(e[4]), e[0], e[1])
                    .createTransformedShape(new Ellipse2D.Double(e[0] - e[2], e[1] - e[3], 2 * e[2], 2 * e[3]));
            Color color = dataHandler.getColor().get(set);
            plot.addAnnotation(new XYShapeAnnotation(ellipses[i], new BasicStroke(2f), color,
                    new Color(color.getRed(), color.getGreen(), color.getBlue(), 70)));

            double[] point = LEGENDS[setNumber - 1][i];
            XYTextAnnotation legend = new XYTextAnnotation(dataHandler.getLegend().get(set), point[0], point[1]);
            legend.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
            legend.setPaint(color.darker());
            legend.setTextAnchor(point[1] < e[1] ? TextAnchor.TOP_CENTER : TextAnchor.BOTTOM_CENTER);
            plot.addAnnotation(legend);
        }

        for (int mask = 1; mask < 1 << setNumber; mask++) {
            StringBuilder region = new StringBuilder();
            for (int i = 0; i < setNumber; i++) {
                if ((mask & 1 << i) != 0) {
                    region.append((char) ('A' + i));
                }
            }
            double[] point = LABELS[setNumber - 1][mask - 1];
            XYTextAnnotation number = new XYTextAnnotation(String.valueOf(countOnlyIn(region.toString())), point[0], point[1]);
            number.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
            plot.addAnnotation(number);
        }

        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        chart.setBackgroundPaint(Color.WHITE);
        // No popup menu, zoom or tooltips of the chart's own: a right click belongs to the regions.
        chartPanel = new ChartPanel(chart, false, false, false, false, false);
        chartPanel.setPopupMenu(null);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        // Drawn at its real size up to the largest size the explorer's zoom reaches, not scaled.
        chartPanel.setMaximumDrawWidth(4000);
        chartPanel.setMaximumDrawHeight(4000);

        setLayout(new BorderLayout());
        add(chartPanel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(800, 600));
    }

    /**
     * The panel that holds the chart; its chart is what a PNG save writes.
     */
    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * Region under a point of the chart panel, as for getRegion(double, double).
     */
    public String getRegion(Point point) {
        Point2D java2D = chartPanel.translateScreenToJava2D(point);
        Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
        XYPlot plot = chartPanel.getChart().getXYPlot();
        return getRegion(plot.getDomainAxis().java2DToValue(java2D.getX(), dataArea, plot.getDomainAxisEdge()),
                plot.getRangeAxis().java2DToValue(java2D.getY(), dataArea, plot.getRangeAxisEdge()));
    }

    /**
     * Region of a point in data coordinates: the letters, in order, of the sets whose ellipses hold
     * it, e.g. "AC"; null outside every ellipse.
     */
    public String getRegion(double x, double y) {
        StringBuilder region = new StringBuilder();
        for (int i = 0; i < ellipses.length; i++) {
            if (ellipses[i].contains(x, y)) {
                region.append((char) ('A' + i));
            }
        }
        return region.length() == 0 ? null : region.toString();
    }

    /**
     * Number of sequences in exactly the sets of the region. Each vennData count is the size of an
     * intersection whatever other sets also hold its sequences, so by inclusion and exclusion the
     * region's number is the sum of the counts of every key holding all the region's letters,
     * those with an odd number of further letters subtracted.
     */
    private int countOnlyIn(String region) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : vennData.entrySet()) {
            String key = entry.getKey();
            boolean superset = true;
            for (char set : region.toCharArray()) {
                superset &= key.indexOf(set) >= 0;
            }
            if (superset) {
                count += (key.length() - region.length()) % 2 == 0 ? entry.getValue() : -entry.getValue();
            }
        }
        return count;
    }

    /**
     * Plot that widens its x or y range to the shape of the area it is drawn in, so that the
     * circles stay round and the square of SIZE stays whole and centred at any panel size.
     */
    private static class SquarePlot extends XYPlot {

        private static final long serialVersionUID = 1L;

        SquarePlot(ValueAxis xAxis, ValueAxis yAxis) {
            super(null, xAxis, yAxis, null);
        }

        @Override
        public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo info) {
            // The axes are hidden and the axis offset is zero, so the data area is the area less
            // the plot's insets.
            Rectangle2D dataArea = getInsets().createInsetRectangle(area);
            double ratio = dataArea.getWidth() / dataArea.getHeight();
            double width = Math.max(SIZE, SIZE * ratio);
            double height = Math.max(SIZE, SIZE / ratio);
            // Without notifying, so setting the ranges does not ask for another drawing.
            getDomainAxis().setRange(new Range((SIZE - width) / 2, (SIZE + width) / 2), true, false);
            getRangeAxis().setRange(new Range((SIZE - height) / 2, (SIZE + height) / 2), true, false);
            super.draw(g2, area, anchor, parentState, info);
        }
    }
}
