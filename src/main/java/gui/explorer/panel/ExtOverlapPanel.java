/*
 * Displays the external-overlap results from the "extOverlap" subfolder of an output directory in
 * two tabs. The Data tab's table shows one of three CSV files, chosen through the Option combo
 * box. The Chart tab holds a heat map built once from the percent file: the constructor reads that
 * file and transposes its numeric cells into the heat map matrix, then connects the combo box and
 * tab pane to updateContent. updateContent reloads the chosen file into a DataHandler for the
 * table, or on the Chart tab just makes the prebuilt heat map the observable target. Any non-null
 * table cell offers a save action.
 */
package gui.explorer.panel;

import gui.explorer.component.HeatMapX;
import gui.explorer.handler.ChartPanelFactory;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.action.ExtOverlapSaveCellAction;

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

public class ExtOverlapPanel extends DoverPanel implements ISaveTableCell {


    /**
     * Handler for the file last loaded into the table; it is replaced on each Data tab refresh.
     */
    private DataHandler dataHandler;
	/**
	 * Kept so that updateContent can later find the file for the selected option.
	 */
	private final File outputDir;
	/**
	 * Built once in the constructor from the percent file; changing the option does not rebuild
	 * it.
	 */
	private final HeatMapX heatMap;
    
    public ExtOverlapPanel(JFrame parent, File outputDir) throws Exception {
        // initComponents must run first so the table exists for setTable. The tab change listener
        // is added later, so adding the tabs does not trigger a refresh.
        initComponents();
        super.setTable(table);
        
        // Assigned before any listener can call updateContent, which needs it to find the files.
        this.outputDir = outputDir;
        // The combo entries are the three Option constants in declaration order, shown through
        // Option.toString.
        jComboBox1.setModel(new DefaultComboBoxModel(Option.values()));
        jComboBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {

                updateContent();
            }
        });
        
        //Set chart
        DataHandler percents = new DataHandler(Option.Percent.getFile(outputDir));
        // The first header column holds row labels, so there are header.length - 1 data columns.
        // The matrix is indexed [column][row], the transpose of the CSV: with 4 header names and 3
        // rows it is 3 by 3, and xHeader takes header names 1 to 3.
        double[][] data = new double[percents.header.length - 1][percents.data.length];
        String[] yHeader = new String[percents.data.length];
        String[] xHeader = new String[percents.header.length - 1];
        
        for (int i = 1; i < percents.header.length; i++) {
            xHeader[i - 1] = percents.header[i];
        }

        for (int i = 0; i < percents.data.length; i++) {

            // Row labels are stored in reverse order: for rows labelled A, B and C, yHeader
            // becomes {C, B, A}.
            yHeader[i] = percents.data[percents.data.length - 1 - i][0].toString();

            // Walks the cells after the label column; data[j][i] receives row i, column j + 1 of
            // the file.
            for (int j = 0; j < percents.data[i].length - 1; j++) {

                Object o = percents.data[i][j + 1];
                // Null cells count as 0.
                String cell = o != null ? o.toString().trim() : "0";
                
                // Commas become dots, so "12,5" reads as 12.5. Parsing goes through Float, so the
                // value is rounded to float precision before it is stored as a double. An
                // unparsable cell throws out of the constructor.
                data[j][i] = Float.valueOf(cell.replace(",",".").trim()).floatValue();
            }
        }
        
        // Any exception while reading or parsing the percent file propagates out of the
        // constructor, so the panel is not created.
        heatMap = ChartPanelFactory.createHeatmapPanel(data, yHeader, xHeader, "Number of databases", 
                "Percentage of sequences which are stored exclusively in a given number of databases");
        scrollChart.setViewportView(heatMap);

        // Added only after heatMap is assigned, because the Chart branch of updateContent
        // publishes it.
        jTabbedPane1.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                        updateContent();
            }
        });
        
        // This call fires the combo action listener, so updateContent loads the first option into
        // the table while the Data tab is selected.
        jComboBox1.setSelectedIndex(0);
        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The Data tab has the "Option:" label, the combo box and the info icon on one row above
        // the table. The Chart tab is just the scroll pane holding the heat map.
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
        tableInfoLabel.setToolTipText("You can save sequences by right clicking on a cell.");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tableInfoLabel)))
                .addGap(0, 0, 0))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(tableInfoLabel)
                    .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        // Data is added first and so starts selected; updateContent recognises it by comparing the
        // selected component with jPanel1.
        jTabbedPane1.addTab("Data", jPanel1);
        jTabbedPane1.addTab("Chart", scrollChart);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1)
                .addContainerGap())
        );
    }

    /**
     * Update the panel content
     *
     */
    @Override
    public void updateContent() {

        try {
            // Only the Data branch reads a file; switching to Chart leaves the table and
            // dataHandler as they were.
            if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
                /* Update data table */
                dataHandler = new DataHandler(getSelectedOption().getFile(outputDir));
                getObservableTarget().setTarget(dataHandler);
                table.setModel(dataHandler.getDataModel());
            } else {
                /* Update chart */
                getObservableTarget().setTarget(heatMap);
            }
        } catch (FileNotFoundException fnfe) {
            // Shown when the selected option's CSV is missing; the previous table model then stays
            // in place because setModel is never reached.
            JOptionPane.showMessageDialog(this,
                "File not found." + System.getProperty("line.separator") + "Details: " + fnfe.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable error) {
            JOptionPane.showMessageDialog(this,
                "Sorry, an unexpected error has occurred." + System.getProperty("line.separator") + "Details: " + error.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public Option getSelectedOption() {
        // The model holds only Option constants, so the cast always succeeds; the result is null
        // only when nothing is selected.
        return (Option) jComboBox1.getSelectedItem();
    }

	@Override
        public boolean isSaved(int row, int col) {
            
            // Looks at the table model currently shown, so blank cells of whichever option is
            // loaded get no save action.
            return table.getModel().getValueAt(row, col) != null;
        }

	@Override
        public ActionListener getSaveAction(MouseEvent e,
                            LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, int row, int col, String format) {
                // No dataset name is passed here; the action receives the table model, the clicked
                // cell and the given data sets.
                return new ExtOverlapSaveCellAction(this, e, table.getModel(), dataSets, outputDir, row, col, format);
	}

    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private javax.swing.JTable table;
    private javax.swing.JLabel tableInfoLabel;
    private javax.swing.JScrollPane scrollChart;

    /**
     * Enumeration for the available option
     */

    public enum Option {

        /**
         * Declaration order fixes the order of entries in the combo box.
         */
        Number, Percent, NumberPercent;

        /**
         * Display labels for the combo box; NumberPercent is shown as "Number (percent)".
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
                    // None of the three constants reaches this case; it exists only because every
                    // path must return or throw.
                    throw new IllegalArgumentException();
            }
        }

        public File getFile(File outputDir) {
            // All three files sit in the same extOverlap subfolder, for example
            // outputDir/extOverlap/extOverlap.percent.csv for Percent.
            File base = new File(outputDir, "extOverlap");
            switch (this) {
                case Number:
                    return new File(base, "extOverlap.number.csv");
                case Percent:
                    return new File(base, "extOverlap.percent.csv");
                case NumberPercent:
                    return new File(base, "extOverlap.number(percent).csv");
                default:
                    throw new IllegalArgumentException();
            }
        }

    }
}
