/*
 * Browses the nrdb folder under the output directory, whose fasta files are named by dataset and
 * threshold, and shows one chosen file either as a table or as raw FASTA text. The constructor
 * scans the folder, groups the file names into Item entries by dataset, and fills the dataset box
 * in sorted order. Selecting a dataset refills the threshold box; selecting a threshold or a
 * format button calls updateContent, which loads the matching file into a new DataHandler and
 * hands it, or a FastaWrapper around it, to the observable target. Load errors are reported in
 * dialogs rather than thrown.
 */
package gui.explorer.panel;

import gui.explorer.handler.DataHandler;
import gui.explorer.handler.FastaWrapper;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

public class NrdbPanel extends DoverPanel{

    /**
     * Replaced on every updateContent call; null until the first load, which is triggered at the
     * end of the constructor.
     */
    private DataHandler dataHandler;
    
    /**
     * Creates new form NrdbPanel
     */
    public NrdbPanel(File outputDir) throws Exception{
        initComponents();
        
        // Grouping makes the two format buttons mutually exclusive; csv starts selected in
        // initComponents, so the table view is the default.
        ButtonGroup group = new ButtonGroup();
        group.add(csvRadio);
        group.add(fastaRadio);
        
        ActionListener radioListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateContent();
            }
        };
        
        csvRadio.addActionListener(radioListener);
        fastaRadio.addActionListener(radioListener);
        
        File nrdbfile = new File(outputDir, "nrdb");
        // A missing folder aborts construction, with the folder's canonical path as the message.
        if(!nrdbfile.exists())
            throw new FileNotFoundException(nrdbfile.getCanonicalPath());
        
        // Only .fasta names with a '-' count, in any letter case.
        File [] listFiles = nrdbfile.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".fasta") && name.contains("-");
            }
        });
        
        // Construction also fails when no file passes the filter, for example when the folder
        // holds only .csv files or fasta names without a '-'.
        if(listFiles.length == 0)
            throw new Exception(
                    String.format("The folder %s is empty", 
                    nrdbfile.getCanonicalPath()));
        
        String dataset, threshold, suffix;
        Item item;
        ArrayList<Item> items = new ArrayList<>();
        
        
        // file names follow the pattern <dataset>-<threshold>.<ext>
        for(File file: listFiles){
            // Everything before the last '-' is the dataset, and everything between it and the
            // last '.' is the threshold. So "nr-0.95.fasta" gives "nr" and "0.95".
            dataset = file.getName().substring(0, file.getName().lastIndexOf('-'));
            // Names with more than one '-' keep the extra ones in the dataset: "my-db-0.9.fasta"
            // gives dataset "my-db" and threshold "0.9". The folder is the nrdb folder itself,
            // shared by every item.
            item = new Item(dataset, file.getParentFile());
            suffix = file.getName().substring(file.getName().lastIndexOf('-') + 1);
            threshold = suffix.substring(0, suffix.lastIndexOf('.'));
            // indexOf relies on Item.equals, which compares only dataset names, so "nr-0.9.fasta"
            // and "nr-0.95.fasta" end up as one item with two thresholds rather than two items.
            int pos = items.indexOf(item);
            if(pos >=0){
                items.get(pos).addThreshold(threshold);
            }else{
                item.addThreshold(threshold);
                items.add(item);
            }
        }
        
        Object [] sorted = items.toArray();
        // Sorting uses Item.compareTo, the String order of dataset names, which is case-sensitive:
        // "Zeta" sorts before "alpha".
        Arrays.sort(sorted);
        datasetComboBox.setModel(new DefaultComboBoxModel<>(sorted));
        
        // Changing the dataset rebuilds the threshold list before anything is loaded, so the
        // threshold box always matches the chosen dataset.
        datasetComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                datasetComboBoxActionPerformed();
            }
        });
        
        thresholdComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                updateContent();
            }
        });
        
        
        // Selecting index 0 fires the dataset listener even if that item is already selected; it
        // fills the threshold box and selects its first entry, whose listener then calls
        // updateContent, so this one call performs the first load.
        datasetComboBox.setSelectedIndex(0);
        
        
    }

    
    
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        datasetComboBox = new JComboBox<>();
        thresholdComboBox = new JComboBox<>();
        fastaRadio = new JRadioButton();
        csvRadio = new JRadioButton();
        centerPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();

        fastaRadio.setText("fasta");

        csvRadio.setSelected(true);
        csvRadio.setText("csv");

        table.setModel(new DefaultTableModel());
        jScrollPane1.setViewportView(table);

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 209, Short.MAX_VALUE))
        );

        jLabel1.setText("Dataset:");

        jLabel2.setText("Threshold:");

        jLabel3.setText("Format:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(datasetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(thresholdComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fastaRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(csvRadio)
                        .addGap(0, 4, Short.MAX_VALUE))
                    .addComponent(centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(datasetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(thresholdComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fastaRadio)
                    .addComponent(csvRadio)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(centerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>                        


    /**
     * Holds Item objects, shown by their dataset name through Item.toString.
     */
    private JComboBox datasetComboBox;
    private JRadioButton fastaRadio;
    /**
     * Holds the threshold strings of the currently selected Item, in sorted order.
     */
    private JComboBox thresholdComboBox;
    private JRadioButton csvRadio;
    private JPanel centerPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JTable table;
    // End of variables declaration                   

    
    
    public void updateContent() {
        try {

            Item selectedDataset = (Item) datasetComboBox.getSelectedItem();
            String selectedThreshold = thresholdComboBox.getSelectedItem().toString();
            // The data source is picked by which file exists, not by the radio buttons: a matching
            // fasta file is preferred and read with the extra true flag, and the csv file is used
            // only when no fasta file matches. The radio buttons only choose the view below.
            File f = selectedDataset.getFile(selectedThreshold, "fasta");
            if (f != null) {
                dataHandler = new DataHandler(f, true);
            } else {
                f = selectedDataset.getFile(selectedThreshold, "csv");
                dataHandler = new DataHandler(f);
            }

            if (fastaRadio.isSelected()) {

                // The FASTA view puts a read-only monospaced text area in the scroll pane in place
                // of the table, and the target becomes a FastaWrapper around the same handler.
                JTextArea area = new JTextArea(dataHandler.asFasta().toString());
                area.setFont(new Font("Courier New", Font.PLAIN, 13));
                area.setEditable(false);
                jScrollPane1.setViewportView(area);
                getObservableTarget().setTarget(new FastaWrapper(dataHandler));

            } else {
                table.setModel(dataHandler.getDataModel());
                // The table is put back into the scroll pane because an earlier FASTA view may
                // have replaced it.
                jScrollPane1.setViewportView(table);
                getObservableTarget().setTarget(dataHandler);
            }
        } catch (FileNotFoundException fnfe) {
            // A missing file gets its own dialog; any other failure, including a null selection
            // turned into a NullPointerException above, falls into the generic dialog below, so
            // errors are not passed to the caller.
            JOptionPane.showMessageDialog(this,
                    "File not found." + System.getProperty("line.separator") + "Details: " + fnfe.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        } catch (Throwable error) {
            JOptionPane.showMessageDialog(this,
                    "Sorry, an unexpected error has occurred." + System.getProperty("line.separator") + "Details: " + error.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void datasetComboBoxActionPerformed() {
        // Thresholds are sorted as strings, so "0.9" comes before "0.95" and "1.0"; selecting
        // index 0 then fires the threshold listener, which loads that file.
        Object [] sort = ((Item)datasetComboBox.getSelectedItem()).thresholds.toArray();
        Arrays.sort(sort);
        thresholdComboBox.setModel(new DefaultComboBoxModel<>(sort));
        thresholdComboBox.setSelectedIndex(0);
    }
    
    /**
     * One dataset found in the nrdb folder together with every threshold seen for it; equality,
     * hashing and ordering depend only on the dataset name.
     */
    private class Item implements Comparable{
        
        String dataset;
        ArrayList<String> thresholds;
        File folder;
        
        public Item(String dataset, File folder){
            this.dataset = dataset;
            thresholds = new ArrayList<>();
            this.folder = folder;
        }
        
        public void addThreshold(String threshold){
            // Keeps thresholds unique: "nr-0.9.fasta" and "nr-0.9.FASTA" both pass the
            // case-insensitive filter but add "0.9" only once.
            if(!thresholds.contains(threshold))
                thresholds.add(threshold);
        }

        @Override
        public String toString() {
            // The combo box displays items through this, so the dataset name is what the user
            // sees.
            return dataset;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Item && ((Item)obj).dataset.equals(dataset);
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Consistent with equals because only the dataset contributes: the result is 259 plus
            // the name's hash code, or 259 for a null name.
            hash = 37 * hash + Objects.hashCode(this.dataset);
            return hash;
        }

        public int compareTo(Object o) {
            return dataset.compareTo(((Item)o).dataset);
        }
        
        public File getFile(String threshold, String ext){
            // The name is rebuilt as <dataset>-<threshold>.<ext> in any letter case, as the listing
            // accepts it, and null is returned when no such file exists.
            File[] f = folder.listFiles((dir, name) ->
                    name.equalsIgnoreCase(dataset + "-" + threshold + "." + ext));
            // If several names match in different letter case, the first one in the listing is
            // returned; listFiles returns null when the folder cannot be read, which also yields
            // null here.
            return f != null && f.length > 0 ? f[0] : null;
        }
    }


    
    
    
}
