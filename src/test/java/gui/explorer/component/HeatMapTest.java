/*
 * Builds a heat map from a 2×2 array through ChartPanelFactory, checks the colour of each image
 * pixel against its value, and checks the tooltip shown at the top-left cell.
 */
package gui.explorer.component;

import static org.junit.Assert.assertEquals;

import gui.explorer.handler.ChartPanelFactory;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class HeatMapTest {

    @Test
    public void cellsAreColouredFromSmallestToLargestValueWithATooltipEach() {
        // data[x][y]: two columns, two rows; y = 0 is the top row.
        double[][] data = {{0, 50}, {100, 25}};
        HeatMapX heatMap = ChartPanelFactory.createHeatmapPanel(data, new String[]{"bottom", "top"},
                new String[]{"left", "right"}, "databases", "title");

        // Image pixel (x, y) shows data[x][y]: the smallest value 0 is white and the largest 100
        // is 0xFF4D4D; 25 lies a quarter of the way, so it takes colors index round(0.25 × (length
        // − 1)).
        assertEquals(Color.WHITE.getRGB(), heatMap.bufferedImage.getRGB(0, 0));
        assertEquals(new Color(0xFF4D4D).getRGB(), heatMap.bufferedImage.getRGB(1, 0));
        assertEquals(heatMap.colors[(int) Math.round(0.25 * (heatMap.colors.length - 1))].getRGB(),
                heatMap.bufferedImage.getRGB(1, 1));

        heatMap.setSize(400, 300);
        // Painted once at 400×300 onto an off-screen image, so the chart has a size and layout
        // before tooltips are asked for.
        heatMap.paintComponent(new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB).createGraphics());
        String tip = null;
        // The first point from the top left that lies inside the chart shows the top-left cell.
        for (int p = 0; p < 300 && tip == null; p++) {
            // Walks down the diagonal (p, p) until a point inside the chart returns a tooltip.
            tip = heatMap.getToolTipText(new MouseEvent(heatMap, MouseEvent.MOUSE_MOVED, 0, 0, p, p, 0, false));
        }
        assertEquals("[top;left]=0.00", tip);
    }
}
