package gui.explorer.component;

import javax.swing.JFrame;

/**
 * Frame for a heat map; PngSaveAction logs its write failures under this class's name.
 */
public class HeatMapXFrame extends JFrame {
}
