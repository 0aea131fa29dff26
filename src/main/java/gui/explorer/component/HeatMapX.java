/*
 * Draws a heat map inside a frame of optional decorations: a title, x and y value labels (x labels
 * can be turned upright), axis titles, tick marks and a vertical colour legend with percentage
 * labels. paintComponent first works out the chart rectangle x0..x1, y0..y1 from margins, gaps and
 * font metrics, then draws each decoration around it, and finally scales the inherited
 * bufferedImage into that rectangle. The rectangle is kept in fields so that getToolTipText,
 * called from the mouse-motion listener, can map a pointer position to a data cell. saveToFile
 * runs the same paint into an off-screen image and writes it as PNG.
 */
package gui.explorer.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The data array is indexed as data[column][row]: data.length gives the number of x cells and
 * data[0].length the number of y cells.
 */
public class HeatMapX extends HeatMap {
    public static final Font DEFAULT_TITLE_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 18);
    public static final Font DEFAULT_AXIS_TITLE_FONT = new Font("Tahoma", Font.BOLD, 12);
    public static final Font DEFAULT_TICK_LABEL_FONT = new Font("Tahoma", Font.PLAIN, 12);
    public static final Font DEFAULT_TICK_LEGEND_FONT = new Font("Tahoma", Font.PLAIN, 10);
    public static final Color DEFAULT_TITLE_COLOR = Color.BLACK;
    public static final Color DEFAULT_AXIS_TITLE_COLOR = Color.BLACK;
    public static final Color DEFAULT_TICK_COLOR = Color.GRAY;

    // Values for X-Axis
    private String[] xAxisValues;
    private boolean drawXAxisValues = false;
    private boolean rotateXAxisValues = false;

    // Values for Y-axis
    private String[] yAxisValues;
    private boolean drawYAxisValues = false;

    // Frame
    private int margin = 10;
    private int gap = 5;
    private int legendWidth = 10;
    private int legendStep = 5;

    private final int tickSpace = 5;
    private final int chartPadding = 5;
    /**
     * Used both for rotated x labels and for the y title, so that text reads from bottom to top.
     */
    private final int  xAxisRotateAngle = 270;

    // Screen coordinates for chart
    private int x0, x1;
    /**
     * Screen bounds of the chart area, recomputed on every paint. Before the first paint they are
     * all zero, so getToolTipText finds no hit and returns null.
     */
    private int y0, y1;

    /**
     * Turns x and y ticks on by default. The listener refreshes the tooltip on each mouse move; a
     * null result switches the tooltip off outside the chart.
     */
    public HeatMapX(double[][] data, boolean useGraphicsYAxis, Color[] colors) {
        super(data, useGraphicsYAxis, colors);
        this.drawXTicks = true;
        this.drawYTicks = true;

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                super.mouseMoved(e);
                setToolTipText(getToolTipText(e));
            }
        });
    }

    /**
     * The array is stored as is, so later changes to its contents appear on the next paint. The
     * same store-then-repaint pattern holds for every setter below.
     */
    public void setXAxisValues(String[] xAxisValues) {
        this.xAxisValues = xAxisValues;
        repaint();
    }

    public void setDrawXAxisValues(boolean drawXAxisValues) {
        this.drawXAxisValues = drawXAxisValues;
        repaint();
    }

    public void setRotateXAxisValues(boolean rotateXAxisValues) {
        this.rotateXAxisValues = rotateXAxisValues;
        repaint();
    }

    public void setYAxisValues(String[] yAxisValues) {
        this.yAxisValues = yAxisValues;
        repaint();
    }

    public void setDrawYAxisValues(boolean drawYAxisValues) {
        this.drawYAxisValues = drawYAxisValues;
        repaint();
    }

    /**
     * Margin is the blank border in pixels kept on every side of the component.
     */
    public void setMargin(int margin) {
        this.margin = margin;
        repaint();
    }

    public void setGap(int gap) {
        this.gap = gap;
        repaint();
    }

    public void setLegendWidth(int legendWidth) {
        this.legendWidth = legendWidth;
        repaint();
    }

    public void setLegendStep(int legendStep) {
        this.legendStep = legendStep;
        repaint();
    }

    /*-----------------------------------------| PRINT |-------------------------------------------------------------*/
    private int getFontHeight(FontMetrics metrics) {
        return metrics.getHeight();
    }

    private int getFontAscent(FontMetrics metrics) {
        return metrics.getAscent();
    }

    /**
     * Renders the text into a transparent image and then draws that image through a transform. The
     * transform translates by (tx, ty) and then rotates by theta around (rotx, roty). Callers pass
     * the same point for both, so the image's top-left lands on that point and the text turns
     * around it; at 270 degrees it runs upward, with the glyph height extending to the right.
     */
    private void drawString(Graphics g, String s, int tx, int ty, double theta, double rotx, double roty) {
        AffineTransform aff = AffineTransform.getRotateInstance(theta, rotx, roty);
        aff.translate(tx, ty);
        Graphics2D g2D = (Graphics2D)g;

        // Widens the image by chartPadding beyond the measured width, leaving room for glyphs that
        // reach past their advance.
        int w = g.getFontMetrics().stringWidth(s) + chartPadding;
        int h = g.getFontMetrics().getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics = image.createGraphics();
        imageGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        imageGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        imageGraphics.setColor(g.getColor());
        imageGraphics.setFont(g.getFont());
        // Places the baseline at height minus descent, so descenders stay inside the image.
        imageGraphics.drawString(s, 0, h - g.getFontMetrics().getDescent());
        imageGraphics.dispose();
        g2D.drawImage(image, aff, this);
    }

    @Override
    public void paintComponent(Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Get the full space where the chart can be painted
        int width = getBounds().width;
        int height = getBounds().height;
        // Declared opaque because the next step fills every pixel of the bounds with the
        // background colour.
        setOpaque(true);

        // Repaint whole background
        g2d.setColor(bg);
        g2d.fillRect(0, 0, width, height);

        // Prepare variable for painting
        g2d.setColor(fg);
        int[] yValuesWidth = null;
        boolean paintTitle = drawTitle && title != null && title.length() > 0;
        boolean paintYAxisValues = drawYAxisValues && yAxisValues != null && yAxisValues.length > 0;
        boolean paintYAxisTitle = drawYTitle && yAxisTitle != null && yAxisTitle.length() > 0;
        boolean paintXAxisValues = drawXAxisValues && xAxisValues != null && xAxisValues.length > 0;
        boolean paintXAxisTitle = drawXTitle && xAxisTitle != null;
        boolean paintLegend = drawLegend && legendWidth > 0;
        boolean paintLegendTicks = drawLegend && legendWidth > 0;
        boolean paintYTicks = drawYTicks;
        boolean paintXTicks = drawXTicks;

        // Compute the actual projection area, i.e., the area where the canvas is projected
        // Start calculating the width needed to draw the ytitle
        int yAxisDelta = paintYAxisTitle ? getFontHeight(g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT)) + gap : 0;

        // Complete by calculating the width needed to draw the Y values
        if (paintYAxisValues) {
            int max = 0;
            yValuesWidth = new int[yAxisValues.length];
            for (int i = 0; i < yAxisValues.length; i++) {
                yValuesWidth[i] = g2d.getFontMetrics(DEFAULT_TICK_LABEL_FONT).stringWidth(yAxisValues[i]);
                max = Math.max(max, yValuesWidth[i]);
            }
            yAxisDelta += max;
        }
        // Example: margin 10, no y title, widest y label 30, ticks on: x0 = 10 + 30 + 2*5 + 5 =
        // 55.
        x0 = margin + yAxisDelta + (paintYTicks ? 2 * tickSpace + gap : 0);
        // Room is reserved for the legend bar and for its widest label; legend labels never exceed
        // "100", so that string's width is used.
        x1 = width - margin - (paintLegend ? legendWidth + gap : 0)
                - (paintLegendTicks ? g2d.getFontMetrics(DEFAULT_TICK_LEGEND_FONT).stringWidth("100") + tickSpace : 0);
        y0 = margin + (paintTitle ? getFontHeight(g2d.getFontMetrics(DEFAULT_TITLE_FONT)) + gap : 0);
        // Provisional bottom edge; the x-values block below replaces y1 with its own reserved
        // height. That block must therefore run before every later step that reads y1.
        y1 = height - margin - gap - (paintXAxisTitle ? g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT).getHeight() : 0)
                - (paintXTicks ? 2 * tickSpace : 0);

        int tmpWidth; // Auxiliary variable

        // Paint title, if requested
        if (paintTitle) {
            g2d.setColor(DEFAULT_TITLE_COLOR);
            g2d.setFont(DEFAULT_TITLE_FONT);
            FontMetrics titleMetrics = g2d.getFontMetrics(DEFAULT_TITLE_FONT);
            tmpWidth = titleMetrics.stringWidth(title);
            // The title is centred on the whole component width, with its baseline at margin plus
            // ascent so the tops of the glyphs sit on the margin.
            g2d.drawString(title, (width - tmpWidth) / 2, margin + getFontAscent(titleMetrics));
        }

        // Paint X values, if requested
        if (paintXAxisValues) {
            g2d.setColor(DEFAULT_TICK_COLOR);
            g2d.setFont(DEFAULT_TICK_LABEL_FONT);
            FontMetrics tickMetrics = g2d.getFontMetrics(DEFAULT_TICK_LABEL_FONT);


            // The widths are kept so that, when rotated, the tallest label decides the space
            // reserved below the chart.
            int[] xValuesWidth = new int[xAxisValues.length];
            int xValuesMaxWidth = 0;
            for (int i = 0; i < xAxisValues.length; i++) {
                xValuesWidth[i] = tickMetrics.stringWidth(xAxisValues[i]);
                xValuesMaxWidth = Math.max(xValuesMaxWidth, xValuesWidth[i]);
            }


            int xAxisTitleHeight = paintXAxisTitle ? g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT).getHeight()+gap : 0;
            if (rotateXAxisValues) {
                // When rotated, each label's length becomes its height, so the widest label sets
                // how much space is reserved.
                y1 = height - margin - (xAxisTitleHeight + xValuesMaxWidth) - (paintXTicks ? 2 * tickSpace : 0);

                // Example: x1 - x0 = 200 with 4 columns gives cells 50 pixels wide. Each label is
                // placed by its own index.
                double cellWidth = (double) (x1 - x0) / data.length;
                for (double i = 0; i < xAxisValues.length; i++) {
                    // Rotated glyphs extend to the right of the anchor, so shifting left by half
                    // the ascent centres them on the cell. Example: x0 55, ascent 12, cell 50, i
                    // 1: 55 - 6 + 25 + 50 = 124.
                    int x = (int) (x0 - getFontAscent(tickMetrics)/2 + cellWidth/2 + cellWidth * i);
                    // The text runs upward from y for its own width, so every label ends on the
                    // same line just below the tick area.
                    int y = height - margin - (xAxisTitleHeight + xValuesMaxWidth) + xValuesWidth[(int) i];
                    drawString(g, xAxisValues[(int) i], x, y, Math.toRadians(xAxisRotateAngle), x, y);
                }
            } else {
                y1 = height - margin - (xAxisTitleHeight + getFontHeight(tickMetrics)) - (paintXTicks ? 2 * tickSpace : 0);
                double cellWidth = (double) (x1 - x0) / data.length;
                for (double i = 0; i < xAxisValues.length; i++) {
                    // Each label is centred under the middle of its cell, with its baseline
                    // sitting just above the x title's space.
                    g2d.drawString(i < xAxisValues.length ? xAxisValues[(int) i] : "", (int) (x0 + cellWidth / 2.0 - xValuesWidth[(int) i] / 2 + i * cellWidth), height - margin - xAxisTitleHeight);
                }
            }
        }

        // Paint X title, if requested
        if (paintXAxisTitle) {
            g2d.setColor(DEFAULT_AXIS_TITLE_COLOR);
            g2d.setFont(DEFAULT_AXIS_TITLE_FONT);
            FontMetrics axisMetrics = g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT);
            tmpWidth = axisMetrics.stringWidth(xAxisTitle);
            // Centred over the chart span rather than the whole width; the baseline is raised by
            // the descent so descenders stay above the margin.
            g2d.drawString(xAxisTitle, x0 + (x1 - x0) / 2 - tmpWidth / 2, height - margin - g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT).getDescent());
        }

        // Paint X ticks, if requested
        if (paintXTicks) {
            g2d.setColor(DEFAULT_TICK_COLOR);
            double cellWidth = (double) (x1 - x0) / data.length;
            for (double i = 0; i < data.length; i++) {
                // With tickSpace 5, each column tick runs from y1 + 5 to y1 + 8, since 5 / 2 is 2
                // in integer division.
                g2d.drawLine((int) (x0 + cellWidth / 2.0 + i * cellWidth), y1 + tickSpace, (int) (x0 + cellWidth / 2.0 + i * cellWidth), y1 + tickSpace / 2 + 1 + tickSpace);
            }
            g2d.drawLine(x0, y1 + tickSpace, x1 - 1, y1 + tickSpace);
        }

        // Paint Y values, if requested
        if (paintYAxisValues) {
            g2d.setColor(DEFAULT_TICK_COLOR);
            g2d.setFont(DEFAULT_TICK_LABEL_FONT);
            double cellHeight = ((double) y1 - y0) / data[0].length;
            int x, y;
            for (double i = 0; i < yAxisValues.length; i++) {
                // Right-aligns every label to the same edge, margin + yAxisDelta.
                x = margin + (yAxisDelta - yValuesWidth[(int) i]);
                // Index 0 sits in the bottom row and higher indices go upward. Adding half an
                // ascent centres the baseline on the row's middle.
                y = (int) (y1 - i * cellHeight - cellHeight / 2.0 +
                        getFontAscent(g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT)) / 2);
                g2d.drawString(i < yAxisValues.length ? yAxisValues[(int) i] : "", x, y);
            }
        }

        // Paint Y title, if requested
        if (paintYAxisTitle) {
            g2d.setColor(DEFAULT_AXIS_TITLE_COLOR);
            g2d.setFont(DEFAULT_AXIS_TITLE_FONT);
            FontMetrics axisMetrics = g2d.getFontMetrics(DEFAULT_AXIS_TITLE_FONT);
            tmpWidth = axisMetrics.stringWidth(yAxisTitle);
            int valueXPos = margin + getFontAscent(axisMetrics);
            // Puts the midpoint of the upward-running title at the chart's vertical middle.
            // Example: y0 40, y1 240, width 60 gives 170; the text rises to 110, centred on 140.
            int valueYPos = y1 + (y0 - y1 + tmpWidth) / 2;
            drawString(g, yAxisTitle, valueXPos, valueYPos, Math.toRadians(xAxisRotateAngle), valueXPos, valueYPos);
        }

        // Paint Y ticks, if requested
        if (paintYTicks) {
            g2d.setColor(DEFAULT_TICK_COLOR);
            double cellHeight = (double) (y1 - y0) / data[0].length;
            for (double i = 0; i < data[0].length; i++) {
                // Each row tick runs left from x0 - tickSpace to x0 - 8 when tickSpace is 5. The
                // vertical axis line is drawn at x0 - tickSpace.
                g2d.drawLine(x0 - tickSpace, (int) (y0 + cellHeight / 2.0 + i * cellHeight), x0 - tickSpace / 2 - 1 - tickSpace, (int) (y0 + cellHeight / 2.0 + i * cellHeight));
            }
            g2d.drawLine(x0 - tickSpace, y1 - 1, x0 - tickSpace, y0);
        }

        // Paint legend, if requested
        if (paintLegend) {
            int x1gap = x1 + gap;
            // Fills one-pixel rows from the bottom up, and the colour index grows with height.
            // Stopping below y1 - y0 - 1 keeps the index under colors.length. Example: height 200,
            // 10 colours, y 198 gives 9.9, truncated to 9.
            for (int y = 0; y < y1 - y0 - 1; y++) {
                int yStart = y1 - y - 2;
                g2d.setColor(colors[(int) ((double) y / (y1 - y0) * (colors.length * 1.0))]);
                g2d.fillRect(x1gap + 1, yStart, legendWidth - 2, 1);
            }
            g2d.setColor(fg);
            g2d.drawRect(x1gap, y0, legendWidth - 1, y1 - y0 - 1);

            // Paint legend ticks only on request
            if (paintLegendTicks) {
                int ascent = g2d.getFontMetrics(DEFAULT_TICK_LEGEND_FONT).getAscent();
                double len = y1 - y0 - 1;
                // Step at least one pixel so a short legend cannot loop forever
                for (double y = 0; y <= len; y += Math.max(1, (int) len / legendStep)) {
                    double yStart = y1 - y - 1.0;
                    g2d.setColor(DEFAULT_TICK_COLOR);
                    g2d.setFont(DEFAULT_TICK_LEGEND_FONT);
                    // Each label is the tick's height as a percentage of len, rounded to the
                    // nearest multiple of 100 / legendStep. Example: legendStep 5, len 199, y 78
                    // gives 39, which rounds to 40. Adding half the ascent centres the text on the
                    // tick.
                    g2d.drawString(String.format("%d", roundToMultiple((int) (y * 100.0 / len), 100 / legendStep)), x1gap + legendWidth + 2, (int) yStart + ascent / 2);
                    g2d.setColor(fg);
                    // Short marks cover only the left and right quarters of the bar, leaving its
                    // middle clear.
                    g2d.drawLine(x1gap, (int) yStart, x1gap + (legendWidth - 1) / 4, (int) yStart);
                    g2d.drawLine(x1gap + 3 * (legendWidth - 1) / 4, (int) yStart, x1gap + (legendWidth - 1), (int) yStart);
                }
            }
        }
        // Paint the canvas image scaling it to fit the projection area size
        g2d.drawImage(this.bufferedImage, x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0, 0, this.bufferedImage.getWidth(), this.bufferedImage.getHeight(), null);

        // Paint rectangle around the chart area
        g2d.setColor(fg);
        // Drawn last so the border sits over the edges of the image, which was scaled into the
        // one-pixel inset of the rectangle.
        g2d.drawRect(x0, y0, x1 - x0 - 1, y1 - y0 - 1);
    }

    /**
     * Hits are tested on the half-open rectangle [x0, x1) by [y0, y1), and the cell is found by
     * dividing the offset by the cell size. Y labels count from the bottom while relativeY counts
     * from the top, so the label index is flipped. Example: 4 rows, pointer in the top row gives
     * label index 3. Where no label exists, the 1-based cell number is shown instead.
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        if (e.getX() >= x0 && e.getX() < x1 && e.getY() >= y0 && e.getY() < y1) {
            double cellWidth = (double) (x1 - x0) / data.length;
            double cellHeight = (double) (y1 - y0) / data[0].length;
            int relativeX = (int)((e.getX() - x0) / cellWidth);
            int relativeY = (int)((e.getY() - y0) / cellHeight);

            String xAxis = String.valueOf(relativeX+1);
            if(xAxisValues != null && relativeX < xAxisValues.length)
                xAxis = xAxisValues[relativeX];
            String yAxis = String.valueOf(relativeY+1);
            if(yAxisValues != null && data[0].length - 1 - relativeY < yAxisValues.length)
                yAxis = yAxisValues[data[0].length - 1 - relativeY];

            return String.format("[%s;%s]=%.2f", yAxis, xAxis, data[relativeX][relativeY]);
        }

        return null;
    }

    /**
     * The component must have a nonzero size, since BufferedImage rejects zero dimensions.
     * Painting here also recomputes x0..y1 for that same size.
     */
    public void saveToFile(File outputFile) throws IOException {
        // Render the chart into an image of the component's size
        BufferedImage chart = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D chartGraphics = chart.createGraphics();
        paintComponent(chartGraphics);
        chartGraphics.dispose();

        // Save as PNG
        ImageIO.write(chart, "png", outputFile);
    }

    /**
     * Rounds to the nearest multiple of base, and a tie goes to the upper one. Example: 30 with
     * base 20 gives 20 and 40, both 10 away, so the result is 40. The lower multiple is found by
     * int truncation, which acts as a floor only for non-negative values, as the legend passes.
     */
    private static long roundToMultiple(double value, int base) {
        long floor = (int) (value / base) * base;
        long ceil = floor + base;
        return Math.abs(value - floor) < Math.abs(ceil - value) ? floor : ceil;
    }
}
