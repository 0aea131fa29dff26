package gui.explorer.component;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Base panel of the heat maps. It keeps the data, indexed [x][y], and draws it once into
 * bufferedImage, one pixel a cell, coloured by the cell's value scaled from the smallest to the
 * largest value of the data onto colors. Subclasses do the painting.
 */
public class HeatMap extends JPanel {

    protected double[][] data;
    protected Color[] colors;
    protected BufferedImage bufferedImage;
    protected Color bg = Color.WHITE;
    protected Color fg = Color.BLACK;
    protected String title;
    protected String xAxisTitle;
    protected String yAxisTitle;
    protected boolean drawTitle = false;
    protected boolean drawXTitle = false;
    protected boolean drawYTitle = false;
    protected boolean drawLegend = false;
    protected boolean drawXTicks = false;
    protected boolean drawYTicks = false;

    /**
     * With useGraphicsYAxis, y = 0 is the top row of the image; otherwise it is the bottom row.
     */
    public HeatMap(double[][] data, boolean useGraphicsYAxis, Color[] colors) {
        this.data = data;
        this.colors = colors;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double[] column : data) {
            for (double value : column) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        int width = data.length;
        int height = data[0].length;
        bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Equal values everywhere give the first colour.
                double norm = max > min ? (data[x][y] - min) / (max - min) : 0.0;
                Color color = colors[(int) Math.round(norm * (colors.length - 1))];
                bufferedImage.setRGB(x, useGraphicsYAxis ? y : height - 1 - y, color.getRGB());
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public void setDrawTitle(boolean drawTitle) {
        this.drawTitle = drawTitle;
        repaint();
    }

    public void setDrawLegend(boolean drawLegend) {
        this.drawLegend = drawLegend;
        repaint();
    }

    public void setXAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
        repaint();
    }

    public void setDrawXAxisTitle(boolean drawXTitle) {
        this.drawXTitle = drawXTitle;
        repaint();
    }

    public void setDrawXTicks(boolean drawXTicks) {
        this.drawXTicks = drawXTicks;
        repaint();
    }

    public void setDrawYTicks(boolean drawYTicks) {
        this.drawYTicks = drawYTicks;
        repaint();
    }
}
