/*
 * Writes nd.csv with one semicolon-separated row per database in keys order, giving its total
 * entry count, its non-duplicated count and the non-duplicated share in percent; for example, 40
 * of 50 gives 80.00. The percent is formatted with Locale.ENGLISH, so the decimal point stays a
 * dot whatever the default locale.
 */
package model.identical.out;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.AMPEntry;

public class NonDuplicateOutput extends RecursiveAction {

    protected File outputDir;
    protected LinkedHashMap<String, List<AMPEntry>> dataSets;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String[] keys;

    final static Logger log = Logger.getLogger(NonDuplicateOutput.class.getName());

    public NonDuplicateOutput(LinkedHashMap<String, List<AMPEntry>> dataSets,
            String[] keys,
            LinkedHashMap<String, List<AMPEntry>> nonDuplicated,
            File outputDir) {

        this.outputDir = outputDir;
        this.dataSets = dataSets;
        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
    }

    @Override
    public void compute() {
        PrintWriter out1 = null;
        try {

            //list(nonduplicated)
            out1 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "nd.csv"))));
            out1.println("sep=;");
            out1.println("Database;Total;Non-duplicate;Percent");

            for (int i = 0; i < keys.length; i++) {
                int no = nonDuplicated.get(keys[i]).size();
                int total = dataSets.get(keys[i]).size();
                // A database with no entries gives 0/0, which is printed as NaN.
                double percent = no * 100.0 / total;
                out1.format("%s;%d;%d;%s", keys[i], total, no, String.format(Locale.ENGLISH, "%.2f", percent));
                out1.println();
            }

        } catch (IOException ex) {
            // Only I/O failures are caught here. Any other exception, such as a key missing from
            // either map, leaves compute, and the writer is still closed by the finally block.
            log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
        } finally {
            if (out1 != null) {
                out1.close();
            }
        }
    }
}
