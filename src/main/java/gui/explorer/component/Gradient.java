package gui.explorer.component;

import java.awt.Color;

/**
 * Builds the colour scales that the heat maps paint with.
 */
public class Gradient {

    /**
     * Returns numSteps colours that blend evenly from each given colour to the next, so the first
     * is colors[0] and the last is colors[colors.length - 1]. At least two colours and two steps
     * are expected.
     */
    public static Color[] createMultiGradient(Color[] colors, int numSteps) {
        Color[] gradient = new Color[numSteps];
        int segments = colors.length - 1;
        for (int i = 0; i < numSteps; i++) {
            // Position along the whole scale, in units of one colour-to-colour segment.
            double position = (double) i / (numSteps - 1) * segments;
            int segment = Math.min((int) position, segments - 1);
            double ratio = position - segment;
            Color from = colors[segment];
            Color to = colors[segment + 1];
            gradient[i] = new Color(
                    blend(from.getRed(), to.getRed(), ratio),
                    blend(from.getGreen(), to.getGreen(), ratio),
                    blend(from.getBlue(), to.getBlue(), ratio));
        }
        return gradient;
    }

    private static int blend(int from, int to, double ratio) {
        return (int) Math.round(from + (to - from) * ratio);
    }
}
