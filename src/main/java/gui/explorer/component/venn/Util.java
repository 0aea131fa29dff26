package gui.explorer.component.venn;

import java.awt.Color;

/**
 * Provides some utility methods.
 */
public class Util {

    /**
     * Rounds a number to the <code>places</code> decimal place.
     */
    public static double roundDouble(double d, int places) {
        return Math.round(d * Math.pow(10, places)) / Math.pow(10, places);
    }

    /**
     * Converts a {@link Color} object into an HEX String code.
     */
    public static String color2Hex(Color color) {
        // Masking drops the alpha byte. Leading zeros are padded, so pure blue gives "0000ff".
        return String.format("%06x", color.getRGB() & 0x00ffffff);
    }
}
