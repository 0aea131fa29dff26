/*
 * For each similarity overlap in the list, writes its key-by-key overlap matrix into three
 * semicolon-separated CSV files named after its threshold as a fraction: one with raw counts, one
 * with percentages, and one with counts followed by percentages in parentheses. The percentages in
 * row i are relative to the number of non-duplicated entries of key i, so the percentage matrix
 * need not be symmetric. The three writers are opened again for each overlap and closed in a
 * finally block. Any Throwable raised for one overlap is logged, and the loop goes on with the
 * next overlap.
 */
package model.similarity.out;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.AMPEntry;
import model.similarity.SimilarityOverlap;

public class SimOverlapOutput extends RecursiveAction {

    protected LinkedList<SimilarityOverlap> simOverlapList;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String[] keys;
    protected File outputDir;

    //Logger
    static final Logger log = Logger.getLogger(SimOverlapOutput.class.getName());

    /**
     *
     * @param simOverlapList
     * @param nonDuplicated
     * @param keys
     * @param outputDir
     */
    public SimOverlapOutput(LinkedList<SimilarityOverlap> simOverlapList, LinkedHashMap<String, List<AMPEntry>> nonDuplicated,
            String[] keys, File outputDir) {
        this.simOverlapList = simOverlapList;
        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
        this.outputDir = outputDir;
    }

    @Override
    protected void compute() {

        PrintWriter out1 = null;
        PrintWriter out2 = null;
        PrintWriter out3 = null;
        Iterator<SimilarityOverlap> it = simOverlapList.iterator();
        while (it.hasNext()) {
            SimilarityOverlap simOverlap = it.next();
            try {
                int threshold = simOverlap.getThreshold();
                // A threshold of 70 becomes 0.70, so the files are named
                // "simOverlap-0.70.number.csv", "simOverlap-0.70.percent.csv" and
                // "simOverlap-0.70.number(percent).csv".
                float identity = threshold / 100.0f;
                out1 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir,
                        "simOverlap-" + String.format(Locale.ENGLISH, "%.2f", identity) + ".number.csv"))));
                out2 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir,
                        "simOverlap-" + String.format(Locale.ENGLISH, "%.2f", identity) + ".percent.csv"))));
                out3 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir,
                        "simOverlap-" + String.format(Locale.ENGLISH, "%.2f", identity) + ".number(percent).csv"))));

                // The header is built from keys.length while the rows are built from
                // mOverlap.length, so the matrix must be square, sized like keys, and ordered the
                // same way for labels and cells to line up.
                int[][] mOverlap = simOverlap.getOverlapping();

                //common header
                out1.println("sep=;");
                out2.println("sep=;");
                out3.println("sep=;");

                // The leading " ;" leaves the top-left cell blank, so each key label sits above
                // its own column.
                out1.print(" ;");
                out2.print(" ;");
                out3.print(" ;");
                for (int i = 0; i < keys.length; i++) {
                    out1.print(keys[i]);
                    out2.print(keys[i]);
                    out3.print(keys[i]);

                    // Separators are written only between cells, so no line ends with a semicolon.
                    if (i != (keys.length - 1)) {
                        out1.print(';');
                        out2.print(';');
                        out3.print(';');
                    }
                }
                out1.println();
                out2.println();
                out3.println();
                for (int i = 0; i < mOverlap.length; i++) {
                    // Each row starts with the label of key i, matching the column labels in the
                    // header.
                    out1.print(keys[i] + ";");
                    out2.print(keys[i] + ";");
                    out3.print(keys[i] + ";");
                    for (int j = 0; j < mOverlap.length; j++) {
                        // 12 overlapping entries out of key i's 48 non-duplicated entries gives
                        // 25.00. The division is in double, so an empty list gives Infinity or NaN
                        // rather than throwing.
                        double percent = (mOverlap[i][j] * 100.0) / nonDuplicated.get(keys[i]).size();
                        out1.print(mOverlap[i][j]);
                        out2.print(String.format(Locale.ENGLISH, "%.2f", percent));
                        // For the example above, this cell reads "12 (25.00%)".
                        out3.print(mOverlap[i][j] + " (" + String.format(Locale.ENGLISH, "%.2f", percent) + "%)");
                        if (j != (mOverlap.length - 1)) {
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

}//end SimOverlapOutput
