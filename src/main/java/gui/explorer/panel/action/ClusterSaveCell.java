/*
 * Saves the clusters behind one clicked table cell. The row value gives an identity threshold; one
 * database is deduplicated, sorted longest sequence first and grouped greedily around
 * representatives using the pairwise identity matrix. The clusters are then written as FASTA or as
 * semicolon-separated CSV. The constructor fixes the threshold and the database name, and
 * actionPerformed asks for a file, then runs the clustering in a SwingWorker while a wait dialog
 * and a busy cursor are shown. done() writes the file on the event thread, closes the wait dialog
 * and compares the cluster count with the number shown in the cell, warning when they differ.
 */
package gui.explorer.panel.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import model.AMPEntry;
import model.MainTask;
import model.common.DuplicatedEliminator;
import model.similarity.Cluster;
import model.similarity.PairwiseIdentityMatrix;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * Action for one table cell whose row value is an identity fraction; its own state is only the
 * percent threshold and the database name.
 */
public class ClusterSaveCell extends TableModelSaveCellAction{
    /**
     * Identity threshold in whole percent, compared against matrix identities scaled by 100.
     */
    protected int threshold;
    protected String dbName;

    public ClusterSaveCell(JComponent parent, MouseEvent me,
            TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets, 
            File outputDir, String dbName, int row, int col, String format){
        super(parent, me, model, dataSets, outputDir, row, col, format);
        // The row value is read as a fraction and rounded to a whole percent, so "0.75" gives 75
        // and "0.756" gives 76; a row value that is not a number makes the constructor throw
        // NumberFormatException.
        this.threshold = Math.round(Float.parseFloat(rowValue) * 100);
        this.dbName = dbName;
    }
    
    public void actionPerformed(ActionEvent e) {
        try{            
            // Converted back to a fraction for the names, so 75 becomes 0.75; Locale.ENGLISH keeps
            // a dot as the decimal separator in the suggested file name, e.g. "clusters
            // (db_0.75)".
            float identity = threshold / 100f;            
            File file = chooseFile(String.format(
                Locale.ENGLISH, "clusters (%s_%.2f)", dbName, identity), 
                String.format("Saving clusters (%s_%.2f) as %s", dbName, 
                identity, format));

            // A null file means no file was chosen, and nothing further happens.
            if(file != null){
                SwingWorker sw = new SwingWorker<LinkedList<Cluster>, Integer>(){
                    @Override
                    protected LinkedList<Cluster> doInBackground() throws Exception {
                        LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<>();
                        data.put(dbName, getDatabase(dbName));
                        
                        //remove duplicates
                        DuplicatedEliminator de_Task = new DuplicatedEliminator(
                                data, new String[]{dbName});
                        // invoke blocks until the deduplication task on the shared fork/join pool
                        // finishes, so getNonDuplicated is read only afterwards.
                        MainTask.fjPool.invoke(de_Task);
                        LinkedHashMap<String, List<AMPEntry>> nonDuplicated =
                                de_Task.getNonDuplicated();
                        
                        //sort the database
                        ArrayList<AMPEntry> db = new ArrayList<>();
                        db.addAll(nonDuplicated.get(dbName));
                        // Orders by sequence length, longest first: lengths 30 and 12 give 12 - 30
                        // = -18, so the 30-residue entry sorts ahead; Collections.sort is stable,
                        // so entries of equal length keep their deduplicated order.
                        Comparator<AMPEntry> comparator = new Comparator<AMPEntry>(){
                            @Override
                            public int compare(AMPEntry o1, AMPEntry o2) {
                                return o2.getSequence().length() -
                                        o1.getSequence().length();
                            }                                
                        };
                        Collections.sort(db, comparator);
                        
                        PairwiseIdentityMatrix idMatrix = getIdMatrix();
                        LinkedList<Cluster> list_of_clusters = new LinkedList<>();
                        // Greedy clustering: each entry, longest first, is tested against the
                        // representative of every existing cluster in creation order and joins the
                        // first one whose identity times 100 reaches the threshold; otherwise it
                        // founds a new cluster as its representative. With threshold 75, an
                        // identity of 0.80 gives 80 >= 75 and joins, while 0.74 gives 74 and does
                        // not. Because of the sort, every representative is at least as long as
                        // its members.
                        for(AMPEntry entry_1: db){
                            boolean found = false;
                            for(Cluster cluster: list_of_clusters){
                                AMPEntry entry_2 = cluster.getRepresentative();
                                if(idMatrix.get(entry_1.getSequence(), 
                                        entry_2.getSequence()) * 100.0 >=
                                        threshold){                                    
                                    cluster.addNeighbors(entry_1);
                                    found = true;
                                    // Stops at the first match, so an entry goes into exactly one
                                    // cluster even when several representatives qualify.
                                    break;
                                }
                            }
                            if(!found){
                                list_of_clusters.add(new Cluster(threshold, entry_1));
                            }
                        }
                        return list_of_clusters;
                    }
                    
                    @Override
                    protected void done(){
                        PrintWriter out = null;
                        try{
                            // get() rethrows any failure of doInBackground wrapped in an
                            // ExecutionException, which the catch below unwraps to spot an out of
                            // memory error.
                            LinkedList<Cluster> list_of_clusters = get();
                            // Clusters are numbered from 1 in list order; the counter serves both
                            // format branches, and only one of them runs.
                            int count = 0;
                            if(format.equals("FASTA")){
                                List<ProteinSequence> seqs = new LinkedList<>();
                                for(Cluster cluster: list_of_clusters){
                                    count++;
                                    List<AMPEntry> result = cluster.getNeighbors();
                                    // The representative is placed first in each cluster's output,
                                    // followed by its members.
                                    result.add(0, cluster.getRepresentative());
                                    for(AMPEntry entry: result){
                                        ProteinSequence seq = entry.getProteinSequence();
                                        // A new ProteinSequence built from the residue string
                                        // carries the extended header, e.g. "original|cluster_3",
                                        // so the entry's own sequence object keeps its header.
                                        ProteinSequence newSeq = 
                                                new ProteinSequence(
                                                        seq.getSequenceAsString());
                                        newSeq.setOriginalHeader(
                                                seq.getOriginalHeader() + "|" +
                                                String.format("cluster_%d",
                                                count));
                                        seqs.add(newSeq);
                                    }
                                }
                                FastaWriterHelper.writeProteinSequence(file, seqs);
                            }else if(format.equals("CSV")){
                                out = new PrintWriter(
                                    new BufferedWriter(new FileWriter(file)));

                                // character representing the field separator
                                out.println("sep=;");
                                out.println("Header;Cluster;Sequence");
                                for(Cluster cluster: list_of_clusters){
                                    count++;
                                    List<AMPEntry> result = cluster.getNeighbors();
                                    result.add(0, cluster.getRepresentative());
                                    for(AMPEntry entry: result){
                                        ProteinSequence seq = 
                                            entry.getProteinSequence();
                                        // Semicolons inside the header become commas so the header
                                        // stays one field under the sep=; convention; each row
                                        // holds header, cluster label and residues.
                                        out.format("%s;cluster_%d;%s", 
                                            seq.getOriginalHeader().
                                            replace(';', ','), count, 
                                            seq.getSequenceAsString());
                                        out.println();
                                    }
                                }
                                out.close();
                                checkWritten(out, file);
                            }
                            // Closed before the message dialogs so the result is shown without the
                            // wait dialog; when an error skips this line, the finally block closes
                            // it instead.
                            waitDialog.dispose();

                            // The expected count is the number displayed in the clicked cell; a
                            // non-numeric cell throws and ends in the error dialog.
                            int no_of_cluster = Integer.parseInt(
                                    model.getValueAt(row, col).
                                    toString().trim());

                            // A mismatch only warns, because the file has already been written by
                            // this point.
                            if(no_of_cluster == list_of_clusters.size())
                                JOptionPane.showMessageDialog(
                                        parent, 
                                        "The clusters of sequences were saved successfully.", 
                                        "Information",
                                        JOptionPane.INFORMATION_MESSAGE);
                            else
                                JOptionPane.showMessageDialog(
                                        parent, 
                                        String.format(
                                                "The amount of saved clusters (%s) "
                                              + "is in conflict with the reported number ("
                                              + "%s) in the selected table cell."
                                              + System.getProperty("line.separator") +
                                              "Maybe because the databases have "
                                              + "changed."
                                              + System.getProperty("line.separator") +
                                              "Please, try to recompute these numbers"
                                              + " through the Dover Analyzer wizard.", 
                                                list_of_clusters.size(), no_of_cluster),
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);
                        } catch(Exception ex){
                            // The OutOfMemoryError test looks at the cause because get() wraps
                            // worker failures; any other exception gets the generic message with
                            // its text.
                            Throwable cause = ex.getCause();
                            String errMsg;
                            if(cause != null && cause instanceof OutOfMemoryError)
                                errMsg = "Sorry, an out of memory error has occurred." + 
                                    System.getProperty("line.separator") +
                                    "To solve this problem you must increase the maximum "
                                    + "allowable memory." + 
                                    System.getProperty("line.separator") +
                                    "This can be done by running the program with the -Xmx "
                                    + "command-line option." + 
                                    System.getProperty("line.separator") +
                                    "Consult the \"Troubleshooting\" section of the user's"
                                    + " manual for more details.";
                            else
                                errMsg = "Sorry, an unexpected error has occurred." + 
                                    System.getProperty("line.separator") +
                                    "Details: " + ex.getMessage();
                            JOptionPane.showMessageDialog(parent,
                                errMsg, "Error", JOptionPane.ERROR_MESSAGE);
                            ex.printStackTrace();
                        } finally {
                            // Runs on success and on failure, so the writer is released and the
                            // cursor and wait dialog are reset either way.
                            if (out != null)
                                out.close();
                            parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            if(waitDialog.isVisible())
                                waitDialog.dispose();
                        }
                    }                    
                };
                // The busy cursor is set and the worker started before the wait dialog is shown;
                // done() restores the cursor and disposes the dialog.
                parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                sw.execute();
                waitDialog.setVisible(true);
            }
        } catch(Exception ex){
            // Catches failures in choosing the file or setting up the worker; errors inside the
            // worker are reported by done().
            JOptionPane.showMessageDialog(parent,
                    "Sorry, an unexpected error has occurred." + 
                    System.getProperty("line.separator") +
                    "Details: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
    
}
