/*
 * Writes one FASTA file into outputDir for each key of nonDuplicated, containing the protein
 * sequences of that key's entries in list order. All files are written one after another inside a
 * single compute call, with no subtasks. threshold is used only to build the file names.
 */
package model.common.out;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.AMPEntry;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * Escreve em um arquivo os entrysequences para cada banco de dados.
 */
public class NrdbOutput extends RecursiveAction {

    protected int threshold;
    protected File outputDir;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;

    public NrdbOutput(int threshold, File outputDir, LinkedHashMap<String, List<AMPEntry>> nonDuplicated) {
        this.threshold = threshold;
        this.outputDir = outputDir;
        this.nonDuplicated = nonDuplicated;
    }

    @Override
    protected void compute() {
        for (Map.Entry<String, List<AMPEntry>> entry : nonDuplicated.entrySet()) {
            // Each database has its own try block, so a failure is logged, not rethrown, and the
            // remaining files are still written.
            try {
                String db = entry.getKey();
                // Dividing by 100.0 avoids integer division, and Locale.ENGLISH forces a dot as
                // the decimal separator. For example, db "x" with threshold 90 gives
                // "x-0.90.fasta", and with threshold 100 gives "x-1.00.fasta".
                String fileName = db
                        + "-"
                        + String.format(Locale.ENGLISH, "%.2f", threshold / 100.0)
                        + ".fasta";

                List<ProteinSequence> list = new LinkedList<>();

                Iterator<AMPEntry> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    AMPEntry ampEntry = it.next();
                    list.add(ampEntry.getProteinSequence());
                }
                // The file is placed directly inside outputDir, and the whole list is written in
                // one call.
                FastaWriterHelper.writeProteinSequence(new File(outputDir, fileName), list);
            } catch (Exception ex) {
                Logger.getLogger(NrdbOutput.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
