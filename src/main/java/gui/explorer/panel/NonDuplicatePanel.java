/*
 * Shows the non-duplication results read from nonDuplication/nd.csv under the output folder, as a
 * table on a Data tab and as a bar chart on a Chart tab. The constructor loads the rows once
 * through a DataHandler, which feeds both the table model and the chart values. Switching tabs
 * calls updateContent, which hands either the data handler or the chart panel to the observable
 * target. Cells of the third column (index 2) are the only ones reported as savable, and their
 * save action receives the table's model.
 */
package gui.explorer.panel;

import gui.explorer.handler.ChartPanelFactory;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.action.NonDuplicateSaveCellAction;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import model.AMPEntry;

import org.jfree.chart.ChartPanel;

/**
 * Panel to show nonDuplication data 
 */
public class NonDuplicatePanel extends DoverPanel implements ISaveTableCell{
    
    /**
     * Loaded once in the constructor; it backs the table model and is the target while the Data
     * tab is selected.
     */
    private final DataHandler dataHandler;
    private final ChartPanel barChartPanel;
    
    public NonDuplicatePanel(File outputDir) throws Exception{
        // Must run first: it creates the table and the tabbed pane, which are null until then and
        // are used by every following step.
        initComponents();
        super.setTable(table);
        File base = new File(outputDir, "nonDuplication");
        dataHandler = new DataHandler(new File(base,"nd.csv") );
        table.setModel(dataHandler.getDataModel());
        
        List<Number> values = new ArrayList<>();
        List<String> columnKeys = new ArrayList<>();
        for(Object[] data: dataHandler.data){
            // Column 3 holds the percent, possibly with a comma as decimal separator: "12,5 "
            // becomes "12.5" and then 12.5. A value that is not a number throws
            // NumberFormatException out of the constructor.
            values.add(new Double(data[3].toString().replace(",",".").trim()));
            // Column 0 names the database and becomes the bar's key, added in the same pass so
            // values and keys stay index-aligned.
            columnKeys.add(data[0].toString());
        }
        barChartPanel = ChartPanelFactory.getNonDuplicateChartpanel(values, columnKeys,
                "Non-duplication percent",
                "Databases",
                "Percent",
                "Percentage of unique sequences in the internal of each database");
        
        // initComponents has already added the Data tab, so the chart becomes the second tab.
        jTabbedPane1.add("Chart", barChartPanel);
        
        // Registered only after both tabs exist, so adding them during construction does not call
        // updateContent.
        jTabbedPane1.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                updateContent();
            }
        });
    }
    
  
    
    
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        tableInfoLabel = new JLabel();

        table.setModel(new DefaultTableModel(
        ));
        jScrollPane1.setViewportView(table);

        tableInfoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        tableInfoLabel.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/info.png"))); // NOI18N
        tableInfoLabel.setToolTipText("<html>You can save non-duplicate sequences by right clicking on a cell of the <strong>Non-duplicate</strong> column.</html>");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(tableInfoLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(0, 0, 0))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(tableInfoLabel)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        jTabbedPane1.addTab("Data", jPanel1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );
    }                     


    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JTable table;
    private JLabel tableInfoLabel;

    public void updateContent() {
        // Chooses by the selected tab: the Data panel maps to the data handler, and any other tab
        // (only the chart here) maps to the chart panel.
        if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
            getObservableTarget().setTarget(dataHandler);
        } else {
            getObservableTarget().setTarget(barChartPanel);
        }
    }

    public boolean isSaved(int row, int col) {
        // Only column index 2, the Non-duplicate column named in the info tooltip, is savable; the
        // row is not considered.
        return col == 2;
    }

    public ActionListener getSaveAction(MouseEvent e, LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, int row, int col, String format) {
        // Builds a new save action for the clicked cell on each call, passing this panel, the
        // table's current model and the caller's data sets, folder and format through unchanged.
        return new NonDuplicateSaveCellAction(this, e, table.getModel(), dataSets, outputDir, row, col, format);
    }

}
