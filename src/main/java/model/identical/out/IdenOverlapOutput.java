/*
 * Writes a pairwise overlap matrix between databases as three semicolon-separated tables: counts,
 * percentages, and counts with percentages. compute writes a header of database names, then one
 * row per database. It reads only the lower triangle of mOverlap and mirrors it for cells above
 * the diagonal. Each percentage is taken relative to the row database's non-duplicated size, so
 * the percentages are not symmetric even though the counts are. Errors are logged, and the writers
 * are closed in the finally block.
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

public class IdenOverlapOutput extends RecursiveAction {

    protected File outputDir;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected int[][] mOverlap;
    protected String[] keys;

    final static Logger log = Logger.getLogger(IdenOverlapOutput.class.getName());

    public IdenOverlapOutput(LinkedHashMap<String, List<AMPEntry>> nonDuplicated, String[] keys, int[][] mOverlap, File outputDir) {

        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
        this.mOverlap = mOverlap;
        this.outputDir = outputDir;
    }

    @Override
    public void compute() {
        PrintWriter out1 = null, out2 = null, out3 = null;
        try {

            out1 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "idenOverlap.number.csv"))));
            out2 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "idenOverlap.percent.csv"))));
            out3 = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "idenOverlap.number(percent).csv"))));

            //set delimiter for MS-Excel line
            out1.println("sep=;");
            out2.println("sep=;");
            out3.println("sep=;");

            //head line
            out1.print(" ;");
            out2.print(" ;");
            out3.print(" ;");
            for (int i = 0; i < keys.length; i++) {
                out1.print(keys[i]);
                out2.print(keys[i]);
                out3.print(keys[i]);
                if (i != keys.length - 1) {
                    out1.print(';');
                    out2.print(';');
                    out3.print(';');
                }
            }
            out1.println();
            out2.println();
            out3.println();

            //body lines
            for (int i = 0; i < mOverlap.length; i++) {

                out1.print(keys[i] + ";");
                out2.print(keys[i] + ";");
                out3.print(keys[i] + ";");

                for (int j = 0; j < mOverlap.length; j++) {
                    // When j is greater than i, the count is read from mOverlap[j][i]. For
                    // example, with mOverlap[2][0] = 5 and database 2 holding 20 entries, row 2
                    // column 0 shows 25.00, while row 0 column 2 divides the same 5 by database
                    // 0's size.
                    double percent = ((double) ((j <= i) ? mOverlap[i][j] : mOverlap[j][i]) * 100) / nonDuplicated.get(keys[i]).size();
                    // The count table leaves cells above the diagonal empty, while the other two
                    // tables fill them from the mirrored count.
                    out1.print((j <= i) ? mOverlap[i][j] : "");  //number

                    //percent may appear to be bigger than 100% when they overlap
                    out2.print(String.format(Locale.ENGLISH, "%.2f", percent));

                    out3.print(((j <= i) ? mOverlap[i][j] : mOverlap[j][i]) + " (" + String.format(Locale.ENGLISH, "%.2f", percent) + "%)");

                    if (j != mOverlap.length - 1) {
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
