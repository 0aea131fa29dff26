package gui.explorer.component.venn;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

// SKELETON: to be written (issue 6)
public class VennDiagram extends JPanel {

    public ChartPanel getChartPanel() {
        throw new UnsupportedOperationException();
    }
}
