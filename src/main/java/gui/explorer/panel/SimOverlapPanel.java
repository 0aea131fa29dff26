/*
 * Shows the similarity overlap results stored as CSV files under the simOverlap folder of an
 * output directory. The constructor lists those files, pulls the distinct threshold part out of
 * each file name and fills a threshold combo box and a dataset combo box of Option values.
 * Changing either combo or the selected tab calls updateContent. updateContent reloads the chosen
 * CSV into the Data tab's table, rebuilds the Chart tab's heat map from the percent file and hands
 * whichever view is showing to the observable target. Right-clicking a table cell can save it
 * through a SimOverlapSaveCellAction built from the current threshold.
 */
package gui.explorer.panel;

import gui.explorer.component.HeatMapX;
import gui.explorer.handler.ChartPanelFactory;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.action.SimOverlapSaveCellAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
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

/**
 * Create a new Panel for similarity overlap analysis
 */
public class SimOverlapPanel extends DoverPanel implements ISaveTableCell {

    /**
     * Reference to the custom object handler (DataHandler).
     */
    private DataHandler dataHandler;
    /**
     * Current output directory.
     */
    private final File outputDir;

    /**
     * Constructs a new similarity analysis panel.
     *
     * @param parent the parent of this panel.
     * @param outputDir the output directory used to read all the necessary
     * information to fill the panel.
     * @throws Exception if any error occurs.
     */
    public SimOverlapPanel(JFrame parent, File outputDir) throws Exception {
        // initComponents must run first: it creates the table that is passed to the superclass and
        // every combo box the later steps fill.
        initComponents();
        super.setTable(table);
        File f = new File(outputDir, "simOverlap");
        // 1: check if the directory exists
        if (!f.exists()) {
            // A missing simOverlap folder aborts construction, so the panel never exists without a
            // data folder.
            throw new FileNotFoundException(f.getCanonicalPath());
        }
        // 2: retrieve csv files inside the simOverlap directory
        File[] listFiles = f.listFiles(
                // create a new anonymous class in order to select only csv files (like * wildcards)
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // The match ignores case, so a name ending in ".CSV" is also listed.
                        return name.toLowerCase().endsWith(".csv");
                    }
                });
        // The directory must have at least one file.
        if (listFiles.length == 0) {
            // With no CSV file there would be no threshold to select, so construction fails here
            // instead.
            throw new Exception(String.format("The folder %s is empty", f.getCanonicalPath()));
        }

        // 3: get different threshold values from file's names.
        HashMap<String, String> thresholds = new HashMap<String, String>();
        String prefix;
        int j;
        for (File file : listFiles) {
            // Keeps everything after the first '-' in the name, e.g. "simOverlap-0.8.number.csv"
            // gives "0.8.number.csv". With no '-' the whole name is kept, because indexOf returns
            // -1.
            prefix = file.getName().substring(file.getName().indexOf('-') + 1);
            // Scans backwards from the last character, counting dots until the second one from the
            // end.
            j = prefix.length() - 1;
            int count = 0;
            while (count < 2) {
                if (prefix.charAt(j) == '.') {
                    count++;
                }
                if (count == 2) {
                    // Cuts at that second dot, e.g. "0.8.number.csv" becomes "0.8", and
                    // "0.8.number(percent).csv" also becomes "0.8". The three files of one
                    // threshold therefore land on the same map key.
                    prefix = prefix.substring(0, j);
                    thresholds.put(prefix, prefix);
                }
                j--;
            }
        }
        // 4.- Init guiComponents
        jComboBox1.setModel(new DefaultComboBoxModel<Option>(Option.values()));
        // Any change of dataset reloads the table and chart.
        jComboBox1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateContent();
            }
        });

        // The map's values are the distinct thresholds, one per group of files.
        Object[] toArray = thresholds.values().toArray();
        // The sort compares the values as strings, character by character, so the order is lexical
        // rather than numeric.
        Arrays.sort(toArray);
        // Setting the model before adding the listener below means this initial selection does not
        // yet call updateContent.
        threshold.setModel(new DefaultComboBoxModel<Object>(toArray));
        threshold.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateContent();
            }
        });

        // Must be assigned before any listener can run updateContent, because Option.getFile
        // resolves the CSV paths against it.
        this.outputDir = outputDir;
        // Switching tabs re-runs updateContent so the observable target follows the visible view.
        jTabbedPane1.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateContent();
            }
        });

        // 5.- Update content.
        jComboBox1.setSelectedIndex(0);
    }

    /**
     * Builds the threshold row above a tabbed pane. The Data tab holds the dataset combo, an info
     * label and the table; the Chart tab holds a scroll pane that updateContent fills with the
     * heat map.
     */
    private void initComponents() {
        threshold = new JComboBox<Object>();
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        jComboBox1 = new JComboBox<Object>();
        jLabel2 = new JLabel();
        tableInfoLabel = new JLabel();
        scrollChart = new JScrollPane();
        jLabel1 = new JLabel();
        // Starts with an empty model; updateContent replaces it with the selected file's data.
        table.setModel(new DefaultTableModel());
        jScrollPane1.setViewportView(table);
        jLabel2.setText("Dataset:");
        tableInfoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The icon is loaded from the classpath, so a missing image resource fails here during
        // construction.
        tableInfoLabel.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/info.png")));
        tableInfoLabel.setToolTipText("You can save sequences by right clicking on a cell.");
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                        jPanel1Layout.createSequentialGroup().addGap(0, 0, 0).addGroup(
                                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
                                        jScrollPane1, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE).addGroup(
                                        jPanel1Layout.createSequentialGroup().addComponent(jLabel2).addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED).addComponent(jComboBox1,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                                                LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                                tableInfoLabel).addGap(0, 0, Short.MAX_VALUE))).addGap(0, 0,
                        0)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                        jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(
                                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(
                                        tableInfoLabel).addComponent(jComboBox1,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE).addComponent(
                                        jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        jScrollPane1,
                        GroupLayout.DEFAULT_SIZE,
                        102,
                        Short.MAX_VALUE).addGap(0, 0, 0)));
        // updateContent decides the observable target by comparing the selected tab's component
        // with jPanel1.
        jTabbedPane1.addTab("Data", jPanel1);
        jTabbedPane1.addTab("Chart", scrollChart);
        jLabel1.setText("Threshold:");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap().addGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                                        layout.createSequentialGroup().addComponent(
                                                jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                                threshold,
                                                GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE).addGap(
                                                0,
                                                0,
                                                Short.MAX_VALUE)).addGroup(
                                        layout.createSequentialGroup().addComponent(jTabbedPane1).addContainerGap()))));
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap().addGroup(
                                layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
                                        threshold,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addComponent(jLabel1)).addGap(0, 0, 0).addComponent(
                jTabbedPane1).addContainerGap()));
    }    // Variables declaration - do not modify
    /**
     * Holds Option values; threshold holds the threshold strings taken from the file names.
     */
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JScrollPane scrollChart;
    private JTable table;
    private JLabel tableInfoLabel;
    private JComboBox threshold;
    // End of variables declaration

    @Override
    public void updateContent() {
        try {
            // The selected threshold text is spliced directly into the CSV file names.
            String selectedThrshd = threshold.getSelectedItem().toString();
            // The table shows the file for the selected Option, and this handler is also the
            // target when the Data tab is visible.
            dataHandler = new DataHandler(((SimOverlapPanel.Option) jComboBox1.getSelectedItem()).getFile(outputDir, selectedThrshd));
            table.setModel(dataHandler.getDataModel());

            // The chart always uses the percent file, whatever dataset is selected.
            DataHandler percents = new DataHandler(Option.Percent.getFile(outputDir, selectedThrshd));
            // Column 0 of the percent file holds row labels, so it is dropped from the x axis. The
            // matrix is stored column-first, data[column][row]; e.g. a header of 4 names and 3
            // rows gives a 3-by-3 array.
            double[][] data = new double[percents.header.length - 1][percents.data.length];
            String[] yHeader = new String[percents.data.length];
            String[] xHeader = new String[percents.header.length - 1];
            for (int i = 1; i < percents.header.length; i++) {
                xHeader[i - 1] = percents.header[i];
            }
            Object o;
            String cell;
            for (int i = 0; i < percents.data.length; i++) {
                // Row labels are filled in reverse: with 3 rows, yHeader[0] is the label of row 2.
                yHeader[i] = percents.data[percents.data.length - 1 - i][0].toString();
                for (int j = 0; j < percents.data[i].length - 1; j++) {
                    o = percents.data[i][j + 1];
                    // Empty cells count as 0.
                    cell = o != null ? o.toString().trim() : "0";
                    // A comma decimal separator is turned into a dot before parsing, e.g. "12,5"
                    // becomes 12.5.
                    data[j][i] = Float.valueOf(cell.replace(",", ".").trim());
                }
            }
            HeatMapX heatMap = ChartPanelFactory.createHeatmapPanel(data, yHeader, xHeader, null, "Percentage of similar sequences shared between two data sets");
            heatMap.setRotateXAxisValues(true);
            scrollChart.setViewportView(heatMap);
            // The observable target is the table's handler on the Data tab, otherwise the heat
            // map.
            if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
                getObservableTarget().setTarget(dataHandler);
            } else {
                getObservableTarget().setTarget(heatMap);
            }
        } catch (FileNotFoundException fnfe) {
            // Raised when the file for the selected option and threshold is absent; it is reported
            // instead of propagated.
            JOptionPane.showMessageDialog(
                    this,
                    "File not found." + System.getProperty("line.separator") + "Details: " + fnfe.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable error) {
            // Any other failure, such as a cell that is not a number, is shown in a dialog, and
            // the panel keeps whatever it displayed before.
            JOptionPane.showMessageDialog(
                    this,
                    "Sorry, an unexpected error has occurred." + System.getProperty("line.separator") + "Details: " + error.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public boolean isSaved(int row, int col) {
        // A cell counts as savable when the current table model has a value there.
        return table.getModel().getValueAt(row, col) != null;
    }

    @Override
    public ActionListener getSaveAction(MouseEvent e, LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, int row, int col, String format) {
        // The threshold text is parsed with its comma turned into a dot, e.g. "0,8" becomes 0.8f.
        return new SimOverlapSaveCellAction(this, e, table.getModel(), dataSets, Float.parseFloat(threshold.getSelectedItem().toString().replace(',', '.')), outputDir, row, col, format);
    }

    public static enum Option {

        /**
         * This declaration order is the dataset combo's order, so index 0, Number, is the initial
         * selection.
         */
        Number, Percent, NumberPercent;

        @Override
        public String toString() {
            // These labels are what the dataset combo displays.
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
         * Returns the file for the current option and threshold.
         *
         * @param outputDir current output directory.
         * @param threshold current threshold.
         * @return the file.
         */
        public File getFile(File outputDir, String threshold) {
            // Builds the names that the constructor's threshold parsing takes apart, e.g.
            // NumberPercent with "0.8" gives simOverlap/simOverlap-0.8.number(percent).csv.
            File base = new File(outputDir, "simOverlap");
            switch (this) {
                case Number:
                    return new File(base, "simOverlap-" + threshold + ".number.csv");
                case Percent:
                    return new File(base, "simOverlap-" + threshold + ".percent.csv");
                case NumberPercent:
                    return new File(base, "simOverlap-" + threshold + ".number(percent).csv");
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
}
