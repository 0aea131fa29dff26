/*
 * Counts, for each database, how many of its non-duplicated entries are shared with 1, 2, 3 or
 * more databases, and writes that distribution as three semicolon-separated tables: raw counts,
 * percentages of the database's size, and both combined. compute runs as a fork/join action. It
 * first fills a count matrix from nonDuplicated in keys order, then writes a header row and one
 * row per key to all three files in lockstep. Any failure is logged rather than thrown, and the
 * finally block closes whichever writers were opened.
 */
package model.identical.out;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.AMPEntry;

public class ExtOverlapOutput extends RecursiveAction {

    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String[] keys;
    protected File outputDir;
    static Logger log = Logger.getLogger(ExtOverlapOutput.class.getName());

    public ExtOverlapOutput(LinkedHashMap<String, List<AMPEntry>> nonDuplicated, String[] keys, File outputDir) {
        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
        this.outputDir = outputDir;
    }

    @Override
    public void compute() {

        PrintWriter out1 = null, out2 = null, out3 = null;

        try {

            // Row i is the database keys[i], and column no holds the entries found in no+1
            // databases. So getNoOfCommonDbs must lie between 1 and keys.length; otherwise the
            // index throws and the error is only logged.
            int[][] numberOfEntries = new int[keys.length][keys.length];
            // Tracks the highest column in use so the tables stop there. For example, if no entry
            // is in more than three databases, maxIndexDb is 2 and the header reads ;1;2;3.
            int maxIndexDb = 0;

            for (int i = 0; i < keys.length; i++) {
                List<AMPEntry> dataSet = nonDuplicated.get(keys[i]);
                for (AMPEntry entry : dataSet) {
                    int no = entry.getNoOfCommonDbs() - 1;
                    numberOfEntries[i][no]++;
                    maxIndexDb = (no > maxIndexDb) ? no : maxIndexDb;
                }
            }

            out1 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "extOverlap.number.csv"))));
            out2 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "extOverlap.percent.csv"))));
            out3 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "extOverlap.number(percent).csv"))));

            //set delimiter for MS-Excel line
            out1.println("sep=;");
            out2.println("sep=;");
            out3.println("sep=;");

            //head line
            for (int i = 0; i <= maxIndexDb; i++) {
                out1.print(";" + (i + 1));
                out2.print(";" + (i + 1));
                out3.print(";" + (i + 1));
            }
            out1.println();
            out2.println();
            out3.println();

            for (int i = 0; i < keys.length; i++) {

                out1.print(keys[i] + ";");
                out2.print(keys[i] + ";");
                out3.print(keys[i] + ";");

                for (int j = 0; j <= maxIndexDb; j++) {
                    out1.print(numberOfEntries[i][j]);
                    // Divides by the database's own entry count, so 3 of 12 entries gives 25.00. A
                    // database with no entries gives 0/0, which formats as NaN rather than
                    // throwing.
                    double percent = numberOfEntries[i][j] * 100.0 / nonDuplicated.get(keys[i]).size();
                    out2.print(String.format(Locale.ENGLISH, "%.2f", percent));
                    out3.print(numberOfEntries[i][j] + " (" + String.format(Locale.ENGLISH, "%.2f", percent) + "%)");
                    if (j != maxIndexDb) {
                        out1.print(';');
                        out2.print(';');
                        out3.print(';');
                    }
                }
                out1.println();
                out2.println();
                out3.println();
            }

        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
        } finally {
            if (out1 != null) {
                out1.close();
            }
            if (out2 != null) {
                out2.close();
            }
            if (out3 != null) {
                out3.close();
            }
        }
    }
}
