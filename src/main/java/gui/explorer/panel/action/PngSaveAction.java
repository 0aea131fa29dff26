package gui.explorer.panel.action;

import gui.explorer.ResultExplorer;
import gui.explorer.component.HeatMapX;
import gui.explorer.component.HeatMapXFrame;
import gui.explorer.component.venn.VennDiagram;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;

/**
 * This class is responsible for implementing the saving of heatmap, chart and Venn diagram panels as png images.
 *
 */
public class PngSaveAction extends AbstractAction {

	protected Component parent;

	private final JPanel panel;

	/**
	 * Creates a new save action object.
	 *
	 * @param parent the parent component of the save dialog
	 * @param chartPanel the panel to be saved
	 */
	public PngSaveAction(Component parent, JPanel chartPanel) {
		super("Save as png...", null);
		this.panel = chartPanel;
		this.parent = parent;

		//Get the save icon.
		this.putValue(AbstractAction.SMALL_ICON, new ImageIcon(this.getClass().getResource("/gui/explorer/images/save.gif")));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser jfc = new JFileChooser();

		// A default name and folder are offered only when the parent is the result explorer.
		// Otherwise the chooser starts empty.
		if (parent instanceof ResultExplorer) {
			ResultExplorer mainW = (ResultExplorer) parent;
			String fileName = mainW.getSelectedItem().toString();

			File selected_result_dir = mainW.getOutputDir();
			jfc.setSelectedFile(new File(selected_result_dir, fileName + ".png"));
		}

		if (jfc.showSaveDialog(this.panel) == JFileChooser.APPROVE_OPTION) {
			try {
				// ".png" is appended unless the chosen name already ends with it. Images use the
				// panel's current on-screen size.
				File file = jfc.getSelectedFile();
				if (!file.getName().endsWith(".png")) {
					file = new File(file.getPath() + ".png");
				}
				// Panels of any other type are not saved, and no message is shown.
				if (this.panel instanceof HeatMapX) {
					((HeatMapX) this.panel).saveToFile(file);
				} else if (this.panel instanceof ChartPanel) {
					ChartUtilities.saveChartAsPNG(file, ((ChartPanel) this.panel).getChart(),
							panel.getWidth(), panel.getHeight());
				} else if (this.panel instanceof VennDiagram) {
					ChartUtilities.saveChartAsPNG(file, ((VennDiagram)this.panel).getChartPanel().getChart(),
							panel.getWidth(), panel.getHeight());
				} 
			} catch (IOException ex) {
				// Write failures are only logged, and the user sees no dialog.
				Logger.getLogger(HeatMapXFrame.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
}
