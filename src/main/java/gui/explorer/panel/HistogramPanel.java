/*
 * Shows the CSV files in the histogram folder under the output directory as a table tab and a
 * bar-chart tab. The user picks a dataset, a bin size and the chart's x-axis bounds. The
 * constructor scans the folder, turns each name of the form dataset-bin.csv into an Item and a bin
 * number, and fills the dataset and bin combos. All four combos share one listener. A bin change,
 * or empty bound combos, first reloads the bound choices from the chosen file. Every event then
 * queues updateContent, which rereads the file, rebuilds the table and chart and points the
 * observable target at whichever tab is showing.
 */
package gui.explorer.panel;

import gui.explorer.handler.ChartPanelFactory;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.action.HistogramSaveCellAction;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import model.AMPEntry;

import org.jfree.chart.ChartPanel;

public class HistogramPanel extends DoverPanel implements ISaveTableCell {

    /**
     * Handler for the file last read. Both the combo listener and updateContent replace it, and
     * updateContent hands it to the observable target when the Data tab is shown.
     */
    private DataHandler dataHandler;
    /**
     * Holds the distinct bin numbers as Integers sorted in ascending order. Its selection is
     * turned back into an int through toString whenever a file name is rebuilt.
     */
    private JComboBox bins;
    /**
     * Dataset selector holding Item objects sorted by name. The code casts its selection to Item,
     * so its model must hold only Items.
     */
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTabbedPane jTabbedPane1;
    private JScrollPane scrollChart;
    private JScrollPane scrollTable;
    private JTable table;
    private JLabel tableInfoLabel;
    /**
     * Upper x-axis bound, chosen from the first-column labels of the current file. It is refilled
     * only when the bin changes or when both bound combos are empty.
     */
    private JComboBox xHigh;
    /**
     * Lower x-axis bound, filled from the same first-column labels as xHigh and reset to the first
     * label whenever the bounds are reloaded.
     */
    private JComboBox xLow;

    /**
     * Creates the histogram panel.
     * @param outputDir the directory of the output
     */
    public HistogramPanel(final File outputDir) {

        // Must run first, because every combo, the table and the tab pane used below are created
        // there.
        initComponents();
        super.setTable(table);

        // One listener serves all four combos. Only a bin change, or a first load with both bound
        // combos empty, rebuilds the bound lists. A dataset or bound change keeps the existing
        // lists and only refreshes.
        ActionListener updateContent = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // reload the x axis bounds when the bin changes or none are loaded yet
                if (e.getSource().equals(bins) || xLow.getItemCount() == 0 && xHigh.getItemCount() == 0) {
                    try {
                        // Reads the file for the chosen dataset and bin only to collect its
                        // first-column labels. For example, Item "set-A" with bin 10 opens
                        // set-A-10.csv.
                        dataHandler = new DataHandler(
                                ((Item) jComboBox1.getSelectedItem()).getFile(Integer.valueOf(bins.getSelectedItem().toString())));

                        String[] keys = new String[dataHandler.data.length];
                        DefaultComboBoxModel xLowModel = new DefaultComboBoxModel();
                        DefaultComboBoxModel xHighModel = new DefaultComboBoxModel();

                        // Fresh empty models are installed before filling, so the previous bin's
                        // labels are dropped rather than appended to.
                        xLow.setModel(xLowModel);
                        xHigh.setModel(xHighModel);

                        for (int pos = 0; pos < dataHandler.data.length; pos++) {
                            Object[] row = dataHandler.data[pos];
                            keys[pos] = row[0].toString();
                            xLowModel.addElement(keys[pos]);
                            xHighModel.addElement(keys[pos]);
                        }

                        // Defaults the bounds to the full range: the first label as the low bound
                        // and the last label as the high bound.
                        xLow.setSelectedIndex(0);
                        xHigh.setSelectedIndex(xHighModel.getSize() - 1);
                    } catch (Exception ex) {
                        // A read failure is only logged here, and the refresh below is still
                        // queued.
                        Logger.getLogger(HistogramPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Deferring to a later event-dispatch pass lets the current combo event, including
                // any model changes above, finish before the table and chart are rebuilt. Each
                // event queues its own refresh.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        updateContent();
                    }
                });
            }
        };

        // Only names ending in .csv, in any letter case, are read. The histogram folder must
        // exist, since listFiles returns null for a missing directory and the loop below would
        // then throw.
        File[] listFiles = new File(outputDir, "histogram").listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".csv");
            }
        });

        // Keyed by bin value so that it acts as a set. Several datasets that share a bin yield one
        // bin entry.
        HashMap<Integer, Integer> binsValues = new HashMap<Integer, Integer>();
        // Keyed by dataset name. Files such as set-A-5.csv and set-A-10.csv both map to "set-A"
        // and leave one Item, whose getFile rebuilds either name.
        HashMap<String, Item> datasets = new HashMap<String, Item>();

        for (File file : listFiles) {

            Item item = new Item(file);
            datasets.put(item.name, item);

            // The bin text runs from after the last '-' to the last '.', so a dataset name may
            // hold '-': "set-A-10.csv" yields 10.
            String suffix = file.getName().substring(file.getName().lastIndexOf('-') + 1);
            String bin = suffix.substring(0, suffix.lastIndexOf('.'));

            // Integer.valueOf throws NumberFormatException on a non-numeric bin part, and the
            // constructor does not catch it. So every CSV here must end in a dash, an integer and
            // .csv.
            binsValues.put(Integer.valueOf(bin), Integer.valueOf(bin));
        }

        Object[] toArray = datasets.values().toArray();
        // Items are ordered by name through their compareTo.
        Arrays.sort(toArray);

        jComboBox1.setModel(new DefaultComboBoxModel(toArray));
        jComboBox1.addActionListener(updateContent);

        toArray = binsValues.values().toArray();
        // Sorting Integers gives numeric order. Bins 10, 5 and 20 appear as 5, 10, 20, not in the
        // text order 10, 20, 5.
        Arrays.sort(toArray);

        bins.setModel(new DefaultComboBoxModel(toArray));
        bins.addActionListener(updateContent);

        // Changing either bound only redraws the chart, since the listener's reload condition is
        // false once the bound lists are filled.
        xLow.addActionListener(updateContent);
        xHigh.addActionListener(updateContent);

        // Switching tabs refreshes the panel so the observable target follows the visible tab: the
        // data handler on Data, the chart on Chart.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(ChangeEvent e) {

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        updateContent();
                    }
                });
            }
        });

        // Fires the shared listener while both bound combos are still empty, which loads the
        // bounds and queues the first refresh. If there are no CSV files the dataset combo is
        // empty, and this call throws IllegalArgumentException.
        jComboBox1.setSelectedIndex(0);
    }

    /**
     * Builds the widgets and GroupLayouts: a Data tab with an info icon above the table, a Chart
     * tab with the bound combos above the chart scroll pane, and the dataset and bin combos above
     * the tabs.
     */
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        scrollTable = new JScrollPane();
        table = new JTable();
        tableInfoLabel = new JLabel();
        jPanel2 = new JPanel();
        scrollChart = new JScrollPane();
        jLabel3 = new JLabel();
        xLow = new JComboBox();
        jLabel4 = new JLabel();
        xHigh = new JComboBox();
        jComboBox1 = new JComboBox();
        bins = new JComboBox();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // Starts with an empty model, which updateContent replaces with the file's model.
        table.setModel(new DefaultTableModel());
        scrollTable.setViewportView(table);

        tableInfoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        tableInfoLabel.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/info.png"))); // NOI18N
        tableInfoLabel.setToolTipText("<html>You can save the pairs of sequences by right clicking on a cell of the <strong>Frequency</strong> column.</html>");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(scrollTable, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(tableInfoLabel)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addGap(0, 0, 0))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addComponent(tableInfoLabel)
                    .addGap(0, 0, 0)
                    .addComponent(scrollTable, GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Data", jPanel1);

        jLabel3.setText("xLow: ");

        jLabel4.setText("xHigh: ");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollChart, GroupLayout.Alignment.TRAILING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel3)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(xLow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jLabel4)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(xHigh, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(181, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(xLow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4)
                        .addComponent(xHigh, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(scrollChart))
        );

        scrollChart.getAccessibleContext().setAccessibleDescription(""); // NOI18N

        jTabbedPane1.addTab("Chart", jPanel2);

        jLabel1.setText("Dataset:");

        jLabel2.setText("Bin:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jTabbedPane1)
                            .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(jLabel2)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(bins, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(bins, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1)
                        .addComponent(jLabel2))
                    .addGap(0, 0, 0)
                    .addComponent(jTabbedPane1)
                    .addContainerGap())
        );
    }

    /**
     * Rereads the selected dataset and bin file, shows its model in the table and builds a bar
     * chart from it. It then points the observable target at the table data or at the chart,
     * depending on the selected tab. Any failure ends in an error dialog instead of propagating.
     */
    public final void updateContent() {

        try {

            dataHandler = new DataHandler(
                    ((Item) jComboBox1.getSelectedItem()).getFile(Integer.valueOf(bins.getSelectedItem().toString())));
            table.setModel(dataHandler.getDataModel());

            String[] keys = new String[dataHandler.data.length];
            double[] data = new double[dataHandler.data.length];

            for (int pos = 0; pos < dataHandler.data.length; pos++) {
                Object[] row = dataHandler.data[pos];
                keys[pos] = row[0].toString();
                // Column 1 must hold an integer count. For example, " 42 " becomes 42.0 after
                // trimming, while 4.5 throws NumberFormatException and ends in the generic error
                // dialog.
                data[pos] = Integer.valueOf(row[1].toString().trim());

            }

            // The bounds are passed as the label strings selected in xLow and xHigh, not as
            // indexes.
            ChartPanel chart = ChartPanelFactory.getHistogramBarChartpanel(data, keys, xLow.getSelectedItem().toString(),
                    xHigh.getSelectedItem().toString(), "Histogram of the pairwise sequence identity");
            // A new chart panel replaces the previous one on every refresh.
            scrollChart.setViewportView(chart);

                // When the Data tab is showing, the handler is shared; otherwise the chart is
                // shared, so the target matches what the user sees.
                if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
                    getObservableTarget().setTarget(dataHandler);
                } else {
                    getObservableTarget().setTarget(chart);
                }

        } catch (FileNotFoundException fnfe) {
            // A missing CSV gets its own message. Every other failure, including parse errors and
            // nulls, falls to the Throwable branch below.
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

    /**
     * Only cells in column 1 can be saved, on any row, which matches the Frequency column named in
     * the tooltip.
     */
    public boolean isSaved(int row, int col) {
        return col == 1;
    }

    /**
     * Builds the save action for a clicked cell. It passes the shown table model, the dataset name
     * (the Item's toString) and the bin parsed back to an int, so the action gets the current
     * dataset and bin.
     */
    public ActionListener getSaveAction(final MouseEvent e, final LinkedHashMap<String,List<AMPEntry>> dataSets,
            final File outputDir, final int row, final int col, final String format) {

        return new HistogramSaveCellAction(this, e, table.getModel(),
                dataSets, outputDir, jComboBox1.getSelectedItem().toString(),
                Integer.parseInt(bins.getSelectedItem().toString()),
                row, col, format);

    }

    /**
     * Stands for one dataset across all its bin files. It keeps the folder and the name prefix and
     * rebuilds a concrete file for any bin. It implements the raw Comparable, so compareTo takes
     * Object.
     */
    private class Item implements Comparable {

        private final File folder;
        private final String name;

        public Item(File file) {
            this.folder = file.getParentFile();
            // The name is the file name up to the last '-'. A name with no '-' makes substring(0,
            // -1) throw.
            this.name = file.getName().substring(0, file.getName().lastIndexOf('-'));
        }

        public String toString() {
            return name;
        }

        /**
         * Reverses the name split: name "set-A" with bin 10 gives folder/set-A-10.csv.
         */
        public File getFile(int bin) {
            return new File(folder, name + '-' + bin + ".csv");
        }

        /**
         * Orders Items by name with String.compareTo, which is case-sensitive, so "Zeta" sorts
         * before "alpha". Any non-Item is treated as greater, giving -1.
         */
        public int compareTo(Object o) {

            if (o instanceof Item) {
                return name.compareTo(((Item) o).name);
            }

            return -1;
        }
    }
}
