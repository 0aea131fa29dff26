/*
 * Shows the overlap of identical sequences between data sets in two tabs. The table tab follows an
 * option combo, and the heat-map tab is built once from the percent CSV. Option picks one of three
 * CSV files under the idenOverlap folder. The constructor fills the combo, reads the percent file,
 * transposes it into the heat-map matrix and builds the chart. Tab switches and combo changes call
 * updateContent, which reloads the table only while the Data tab is showing; otherwise it just
 * points the observable target at the prebuilt heat map.
 */
package gui.explorer.panel;

import gui.explorer.component.HeatMapX;
import gui.explorer.handler.ChartPanelFactory;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.action.IdenOverlapSaveCellAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import model.AMPEntry;

public class IdenOverlapPanel extends DoverPanel implements ISaveTableCell {
    
    /**
     * Handler for the file currently in the table, replaced on each Data-tab refresh.
     */
    private DataHandler dataHandler;
    /**
     * Root output folder, under which Option.getFile resolves each CSV.
     */
    private final File outputDir;
    /**
     * Built once in the constructor and never rebuilt, so the Chart tab does not change with the
     * option combo.
     */
    private final HeatMapX heatMap;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JScrollPane scrollChart;
    private JTable table;
    private JLabel tableInfoLabel;
    
    /**
     * Any failure in reading or parsing the percent CSV propagates to the caller, so the panel
     * cannot be created without that file.
     */
    public IdenOverlapPanel(JFrame parent, File outputDir) throws Exception {
        
        initComponents();
        
        super.setTable(table);
        
        this.outputDir = outputDir;
        
        // The combo holds the Option constants in declaration order, with Number first.
        // updateContent casts the selection back to Option.
        jComboBox1.setModel(new DefaultComboBoxModel(Option.values()));
        jComboBox1.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                updateContent();
            }
        });
        
        // The heat map always uses the percent file, whichever option is chosen.
        DataHandler percents = new DataHandler(Option.Percent.getFile(outputDir));
        // The matrix is indexed by column, then by row. It has one slot per value column (the
        // header minus its label column) by one per data row, which is the table transposed.
        double[][] data = new double[percents.header.length - 1][percents.data.length];
        
        String[] yHeader = new String[percents.data.length];
        String[] xHeader = new String[percents.header.length - 1];
        
        // The x labels are the header names after the first column, which is the label column.
        for (int i = 1; i < percents.header.length; i++) {
            xHeader[i - 1] = percents.header[i];
        }
        
        for (int i = 0; i < percents.data.length; i++) {
            
            // The y labels are the row labels in reverse order: rows A, B, C give yHeader C, B, A.
            yHeader[i] = percents.data[percents.data.length - 1 - i][0].toString();
            
            // Copies each row's value cells, skipping column 0, into data[column - 1][row]. The
            // loop bound is the row's own length, not the header's.
            for (int j = 0; j < percents.data[i].length - 1; j++) {
                
                Object o = percents.data[i][j + 1];
                // An empty (null) cell counts as 0, and a comma decimal becomes a point, so "12,5"
                // parses to 12.5f before widening to double.
                String cell = o != null ? o.toString().trim() : "0";
                data[j][i] = Float.valueOf(cell.replace(",", ".").trim());
            }
        }
        
        heatMap = ChartPanelFactory.createHeatmapPanel(data, yHeader, xHeader, null, "Percentage of identical sequences shared between two data sets");
        // Rotates the x-axis labels, which are the header names.
        heatMap.setRotateXAxisValues(true);
        
        scrollChart.setViewportView(heatMap);
        
        // A tab change calls updateContent, which picks the observable target from the visible
        // tab.
        jTabbedPane1.addChangeListener(new ChangeListener() {
            
            public void stateChanged(ChangeEvent e) {
                updateContent();
            }
        });
        
        // Fires the combo listener, which performs the first table load from the Number file on
        // the Data tab, the first tab added.
        jComboBox1.setSelectedIndex(0);
    }
    
    /**
     * A cell qualifies when it is past the label column and holds a value. Null cells, shown
     * empty, cannot be saved, as the tooltip says.
     */
    public boolean isSaved(int row, int col) {
        return col > 0 && table.getModel().getValueAt(row, col) != null;
    }
    
    /**
     * Passes the clicked cell and the current table model to the save action. The outputDir given
     * here is the parameter, not the field.
     */
    public ActionListener getSaveAction(final MouseEvent e, final LinkedHashMap<String, List<AMPEntry>> dataSets,
        final File outputDir, final int row, final int col, final String format) {
        return new IdenOverlapSaveCellAction(this, e, table.getModel(), dataSets, outputDir, row, col, format);
    }
    
    /**
     * Selects which idenOverlap CSV the table shows: toString gives the combo label and getFile
     * gives the path.
     */
    public static enum Option {
        
        Number, Percent, NumberPercent;
        
        /**
         * Labels for the combo. The default branch throws, though all three constants are covered.
         */
        public String toString() {
            
            switch (this) {
                
                case Number:
                    return "Number";
                case Percent:
                    return "Percent";
                case NumberPercent:
                    return "Number (percent)";
                default:
                    throw new IllegalArgumentException();
            }
        }
        
        /**
         * Resolves this option's file inside outputDir/idenOverlap. For example, Percent gives
         * outputDir/idenOverlap/idenOverlap.percent.csv.
         */
        public File getFile(File outputDir) {
            
            File idenOverlap = new File(outputDir, "idenOverlap");
            
            switch (this) {
                
                case Number:
                    
                    return new File(idenOverlap, "idenOverlap.number.csv");
                
                case Percent:
                    
                    return new File(idenOverlap, "idenOverlap.percent.csv");
                
                case NumberPercent:
                    
                    return new File(idenOverlap, "idenOverlap.number(percent).csv");
                
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Builds a Data tab holding the option combo, the info icon and the table, plus a Chart tab,
     * all in one tabbed pane that fills the panel.
     */
    private void initComponents() {
        
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        jComboBox1 = new JComboBox();
        jLabel1 = new JLabel();
        tableInfoLabel = new JLabel();
        scrollChart = new JScrollPane();
        
        table.setModel(new DefaultTableModel());
        jScrollPane1.setViewportView(table);
        
        jLabel1.setText("Option:");
        
        tableInfoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        tableInfoLabel.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/info.png"))); // NOI18N
        tableInfoLabel.setToolTipText("You can save sequences by right clicking on a non-empty cell.");
        
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tableInfoLabel)
                .addGap(0, 0, Short.MAX_VALUE))))
                );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(tableInfoLabel)
                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
                .addGap(0, 0, 0)));
        
        jTabbedPane1.addTab("Data", jPanel1);
        
        // The scroll pane itself is the Chart tab, so updateContent compares the selected tab with
        // jPanel1 to tell the two tabs apart.
        jTabbedPane1.addTab("Chart", scrollChart);
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap()));
    }
    
    /**
     * On the Data tab, rereads the chosen option's file, shows it and makes its handler the
     * observable target. On the Chart tab, it only retargets to the heat map and reads no file.
     * Errors appear as dialogs, with a separate message for a missing file.
     */
    public void updateContent() {
        
        try {
            if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
                dataHandler = new DataHandler(((Option) jComboBox1.getSelectedItem()).getFile(outputDir));
                table.setModel(dataHandler.getDataModel());
                
                getObservableTarget().setTarget(dataHandler);
            } else {
                getObservableTarget().setTarget(heatMap);
            }
        } catch (FileNotFoundException fnfe) {
            JOptionPane.showMessageDialog(this,
                    "File not found."
                    + System.getProperty("line.separator")
                    + "Details: " + fnfe.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable error) {
            JOptionPane.showMessageDialog(this,
                    "Sorry, an unexpected error has occurred."
                    + System.getProperty("line.separator")
                    + "Details: " + error.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
