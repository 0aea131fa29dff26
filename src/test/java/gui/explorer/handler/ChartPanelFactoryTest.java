/*
 * Checks that a histogram bar chart of a hundred bins labels only every fifth category on its
 * domain axis. The axis computes its ticks on a small off-screen graphics context, and the test
 * counts the ticks whose label has any lines.
 */
package gui.explorer.handler;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.ui.RectangleEdge;
import org.junit.Test;

public class ChartPanelFactoryTest {

    @Test
    public void histogramOfAHundredBinsLabelsEveryFifthBin() {
        String[] keys = new String[100];
        double[] data = new double[100];
        for (int i = 0; i < keys.length; i++) {
            // Each key is a bin interval, such as "[0.03 - 0.04)" for i = 3 under a locale with a
            // decimal point. The data stay zero, since only the axis labels are checked.
            keys[i] = String.format("[%.2f - %.2f)", i / 100.0, (i + 1) / 100.0);
        }
        CategoryPlot plot = (CategoryPlot) ChartPanelFactory.getHistogramBarChartpanel(data, keys,
                keys[0], keys[99], "title").getChart().getPlot();
        // A 1 by 1 image is enough to give refreshTicks a Graphics2D to measure label text with.
        Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        // A 2000 by 400 area on the bottom edge stands for the drawn axis, and the category axis
        // returns one tick per key in key order.
        List<?> ticks = plot.getDomainAxis().refreshTicks(g2, new AxisState(),
                new Rectangle2D.Double(0, 0, 2000, 400), RectangleEdge.BOTTOM);

        int labelled = 0;
        for (int i = 0; i < ticks.size(); i++) {
            CategoryTick tick = (CategoryTick) ticks.get(i);
            if (!tick.getLabel().getLines().isEmpty()) {
                labelled++;
                // A labelled tick must fall on index 0, 5, 10 and so on up to 95, which makes the
                // 20 checked below.
                assertEquals(0, i % 5);
            }
        }
        assertEquals(20, labelled);
    }
}
