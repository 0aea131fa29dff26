/*
 * Saves the sequences behind one cell of an extended overlap table. The clicked row names a
 * database and the column value is a count; the result is every deduplicated entry of that
 * database whose number of common databases equals that count. On first use, every database listed
 * in column 0 is loaded, deduplicated together and cross-counted in a SwingWorker, and the keys
 * and data fields cache that work for later runs. done() writes FASTA or semicolon-separated CSV
 * with the common database names added, then checks the count against the matching cell of the
 * stored number file and warns on a mismatch.
 */
package gui.explorer.panel.action;

import gui.explorer.handler.DataHandler;
import gui.explorer.panel.ExtOverlapPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import model.AMPEntry;
import model.MainTask;
import model.common.CommonDBSetter;
import model.common.DuplicatedEliminator;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

public class ExtOverlapSaveCellAction extends TableModelSaveCellAction{    
    /**
     * Database names in table row order, set together with data once the first background run
     * finishes.
     */
    protected String[] keys;    
    /**
     * Deduplicated, cross-counted databases by name, reused by every later run of this action
     * instance.
     */
    protected LinkedHashMap<String, List<AMPEntry>> data;
    protected int noDb;

    public ExtOverlapSaveCellAction(JComponent parent, MouseEvent me,
            TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets, 
            File outputDir, int row, int col, String format){
        super(parent, me, model, dataSets, outputDir, row, col, format);
        // The column value is parsed as the exact number of common databases to select; a
        // non-integer column value makes the constructor throw NumberFormatException.
        this.noDb = Integer.parseInt(colValue);
    }
    
    public void actionPerformed(ActionEvent e) {
        try{            
            // The suggested name joins the row value and the count, e.g. "extOverlap (dbA-3)".
            File file = chooseFile(
                    String.format("extOverlap (%s-%d)", rowValue, noDb), 
                    String.format("Saving data (%s-%s) as %s", rowValue, 
                    colValue, format));

            if(file != null){
                SwingWorker sw = new SwingWorker<List<AMPEntry>, Integer>(){
                    @Override
                    protected List<AMPEntry> doInBackground() throws Exception {
                        // All databases are loaded, deduplicated and cross-counted only on the
                        // first run that completes. Later runs of this action reuse that data,
                        // even if the databases have since changed; the fields are set only once
                        // all of it is ready.
                        if(keys == null && data == null){  
                            // The row order of column 0 fixes both the key array and the map order
                            // passed to the deduplicator and the counter.
                            String[] dbKeys = new String[model.getRowCount()];
                            LinkedHashMap<String, List<AMPEntry>> dbData = new LinkedHashMap<>();
                            for(int rowCursor=0;
                                rowCursor<model.getRowCount();
                                rowCursor++){
                                String dbName = 
                                    model.getValueAt(rowCursor, 0).toString();
                                dbData.put(dbName, getDatabase(dbName));
                                dbKeys[rowCursor] = dbName;                                
                            }
                            DuplicatedEliminator de_Task = 
                                    new DuplicatedEliminator(dbData, dbKeys);
                            // Deduplication must finish before counting, because CommonDBSetter is
                            // given the map that getNonDuplicated returns; each invoke blocks
                            // until its task completes.
                            MainTask.fjPool.invoke(de_Task);
                            dbData = de_Task.getNonDuplicated();
                            CommonDBSetter commonDbTask = 
                                    new CommonDBSetter(dbData, dbKeys);
                            MainTask.fjPool.invoke(commonDbTask);
                            // Assigned only after both tasks succeed, so a failed run leaves the
                            // cache empty and the next run rebuilds it.
                            keys = dbKeys;
                            data = dbData;
                        }
                        
                        // If rowValue is not a loaded database name, dbRow is null and the loop
                        // throws, which done() then reports through get().
                        List<AMPEntry> dbRow = data.get(rowValue);
                        List<AMPEntry> result = new LinkedList<>();

                        // Exact match only: with noDb 3, entries whose count is 2 or 4 are left
                        // out.
                        for(AMPEntry entry: dbRow){
                            int no = entry.getNoOfCommonDbs();
                            if(no == noDb)
                                result.add(entry);
                        }
                        return result;
                    }
                    
                    @Override
                    protected void done(){
                        PrintWriter out = null;
                        try{
                            // Rethrows any doInBackground failure as an ExecutionException, which
                            // the catch below reports.
                            List<AMPEntry> result = get();
                            if(format.equals("FASTA")){
                                List<ProteinSequence> seqs = new LinkedList<>();
                                for(AMPEntry entry: result){
                                    ProteinSequence seq = entry.getProteinSequence();
                                    // A fresh ProteinSequence carries the header extended with the
                                    // comma-joined common database names, so the entry's own
                                    // sequence object keeps its header.
                                    ProteinSequence newSeq = 
                                            new ProteinSequence(seq.getSequenceAsString());
                                    newSeq.setOriginalHeader(
                                            seq.getOriginalHeader() + "|" +
                                            entry.getCommonDbs(","));
                                    seqs.add(newSeq);
                                }
                                FastaWriterHelper.writeProteinSequence(file, seqs);

                            }else if(format.equals("CSV")){
                                out = new PrintWriter(
                                    new BufferedWriter(new FileWriter(file)));

                                // character representing the field separator
                                out.println("sep=;");
                                out.println("Header;Databases;Sequence");                            
                                for(AMPEntry entry: result){
                                    ProteinSequence seq = entry.getProteinSequence();
                                    // Semicolons in headers become commas to keep three fields per
                                    // row, and the database list is joined with commas for the
                                    // same reason.
                                    out.format("%s;%s;%s", 
                                        seq.getOriginalHeader().replace(';', ','),
                                        entry.getCommonDbs(","),
                                        seq.getSequenceAsString());
                                    out.println();
                                }
                                checkWritten(out, file);
                            }
                            // The expected count comes from the file that
                            // ExtOverlapPanel.Option.Number gives for outputDir, read at the same
                            // row and column, rather than from the clicked table's model.
                            File numberFile = 
                                    ExtOverlapPanel.Option.Number.getFile(outputDir);
                            DataHandler dataHandler = new DataHandler(numberFile);
                            String cellValue = dataHandler.getDataModel().
                                    getValueAt(row, col).toString().trim();

                            // A non-numeric cell throws here, before the wait dialog is disposed;
                            // the finally block then disposes it.
                            int no_of_sequences = Integer.parseInt(cellValue);
                            waitDialog.dispose();

                            // A mismatch only warns, because the file is already written.
                            if(no_of_sequences == result.size())
                                JOptionPane.showMessageDialog(
                                        parent, 
                                        "The sequences were saved successfully.", 
                                        "Information",
                                        JOptionPane.INFORMATION_MESSAGE);
                            else
                                JOptionPane.showMessageDialog(
                                        parent, 
                                        String.format(
                                                "The amount of saved sequences (%s) "
                                              + "is in conflict with the reported number ("
                                              + "%s) in the selected table cell."
                                              + System.getProperty("line.separator") +
                                              "Maybe because the databases have "
                                              + "changed."
                                              + System.getProperty("line.separator") +
                                              "Please, try to recompute these numbers"
                                              + " through the Dover Analyzer wizard.", 
                                                result.size(), no_of_sequences),
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);
                        } catch(Exception ex){
                            JOptionPane.showMessageDialog(parent,
                                "Sorry, an unexpected error has occurred." + 
                                System.getProperty("line.separator") +
                                "Details: " + ex.getMessage(), 
                                "Error", JOptionPane.ERROR_MESSAGE);
                            ex.printStackTrace();
                        } finally {
                            // The CSV writer, flushed by checkWritten above, is closed only here.
                            if (out != null)
                                out.close();
                            // Runs on every path, so the cursor and wait dialog are reset after
                            // success or failure.
                            parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            if(waitDialog.isVisible())
                                waitDialog.dispose();
                        }
                    }                    
                };
                // The cursor and wait dialog are changed only after the worker is created; done()
                // undoes both.
                parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                sw.execute();
                waitDialog.setVisible(true);
            }
        } catch(Exception ex){
            // Reports errors from choosing the file or starting the worker; unlike the other
            // dialogs in this class, this one has no parent component.
            JOptionPane.showMessageDialog(null,
                "Sorry, an unexpected error has occurred." + 
                System.getProperty("line.separator") +
                "Details: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }    
}
