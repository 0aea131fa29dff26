package gui.explorer.panel;

import gui.explorer.ResultExplorer;
import gui.explorer.component.venn.VennDiagram;
import gui.explorer.handler.VennDataHandler;
import gui.explorer.panel.action.VennDiagramSaveAction;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import model.AMPEntry;

/**
 * Shows the Venn diagram of outputDir/vennDiagram/vennData.txt. A right click in a region offers to
 * save the sequences of that region's intersection as FASTA or CSV.
 */
public class VennDiagramPanel extends DoverPanel {

    private final VennDataHandler dataHandler;
    private final VennDiagram vennDiagram;
    private JLabel infoLabel;

    /**
     * Reads the file and draws it. A missing or malformed file makes construction fail.
     *
     * @param dataSets the explorer's data sets, from which the save actions take the sequences
     */
    public VennDiagramPanel(ResultExplorer parent, final File outputDir, final LinkedHashMap<String, List<AMPEntry>> dataSets) throws Exception {
        dataHandler = new VennDataHandler(new File(new File(outputDir, "vennDiagram"), "vennData.txt"));
        vennDiagram = new VennDiagram(dataHandler);
        initComponents();

        vennDiagram.getChartPanel().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // While a save runs, the panel shows the wait cursor and no menu is offered.
                if (e.getButton() != MouseEvent.BUTTON3 || getCursor().getType() == Cursor.WAIT_CURSOR) {
                    return;
                }
                // Outside every ellipse there is nothing to save.
                String region = vennDiagram.getRegion(e.getPoint());
                if (region != null) {
                    JPopupMenu popup = new JPopupMenu();
                    JMenuItem itemFASTA = new JMenuItem("Save data as FASTA");
                    itemFASTA.addActionListener(new VennDiagramSaveAction(VennDiagramPanel.this, e, dataHandler.getLegend(),
                            dataHandler.getVennData(), region, dataHandler.getDatabases(), dataSets, outputDir, "FASTA"));
                    popup.add(itemFASTA);
                    JMenuItem itemCSV = new JMenuItem("Save data as CSV");
                    itemCSV.addActionListener(new VennDiagramSaveAction(VennDiagramPanel.this, e, dataHandler.getLegend(),
                            dataHandler.getVennData(), region, dataHandler.getDatabases(), dataSets, outputDir, "CSV"));
                    popup.add(itemCSV);
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    private void initComponents() {

        infoLabel = new JLabel();

        infoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        infoLabel.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/info.png"))); // NOI18N
        infoLabel.setToolTipText("<html>You can save the sequences shared by the sets of a region by right clicking on it.</html>");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(infoLabel)
                    .addComponent(vennDiagram, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoLabel)
                .addGap(0, 0, 0)
                .addComponent(vennDiagram, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Observers get the diagram, so Save writes it as PNG and the zoom buttons resize it.
     */
    public void updateContent() {
        getObservableTarget().setTarget(vennDiagram);
    }
}
