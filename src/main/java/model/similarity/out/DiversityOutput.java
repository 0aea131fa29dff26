/*
 * Writes one semicolon-separated CSV file per key into the output directory. Each file has one row
 * per cluster builder, giving the builder's threshold as a fraction, the number of clusters it
 * holds for that key, and the diversity ratio of clusters to non-duplicated entries. All files are
 * opened and given their header first, then filled key by key. Whatever was opened is closed at
 * the end, even after a failure.
 */
package model.similarity.out;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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
import model.similarity.ClusterBuilder;

public class DiversityOutput extends RecursiveAction{
    
    protected LinkedList<ClusterBuilder> clusterBuilderList;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String[] keys;
    protected File outputDir;
    int from, to, step;

    //Logger
    static final Logger log = Logger.getLogger(DiversityOutput.class.getName());

    /**
     * 
     * @param from
     * @param to
     * @param step
     * @param clusterBuilderList
     * @param nonDuplicated
     * @param keys
     * @param outputDir
     */
    public DiversityOutput(int from, int to, int step,
          LinkedList<ClusterBuilder> clusterBuilderList,
            LinkedHashMap<String, List<AMPEntry>> nonDuplicated, String[] keys, File outputDir) {
        this.from = from;
        this.to = to;
        this.step = step;
        this.clusterBuilderList = clusterBuilderList;
        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
        this.outputDir = outputDir;
    }

    @Override
    protected void compute() {
        
        // This array is indexed like keys, and a slot stays null if opening its file fails, which
        // is why the finally block checks each entry.
        PrintWriter[] out = new PrintWriter[keys.length]; 
        try {
          
            for (int k = 0; k < keys.length; k++) {
                // An existing file named after the key is overwritten.
                out[k] = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir,keys[k] + ".csv"))));
                //common header
                out[k].println("sep=;");
                out[k].println("Threshold; No. of clusters; Diversity");
            }
            
            for (int k = 0; k < keys.length; k++) {
                // Rows follow the order of clusterBuilderList, and every key's file gets one row
                // per builder.
                Iterator<ClusterBuilder> it = clusterBuilderList.iterator();
                while (it.hasNext()) {
                    ClusterBuilder clusterBuilder = it.next();
                    // A threshold of 85 is written as 0.85.
                    double threshold = clusterBuilder.getThreshold() / 100.0;
                    // Each key must be present in both the builder's cluster map and
                    // nonDuplicated, since both lookups are used directly.
                    int no_cluster = clusterBuilder.getClusters().get(keys[k]).size();
                    int no_entries = nonDuplicated.get(keys[k]).size();
                    // The division is done in double, so 30 clusters over 120 entries gives 0.25,
                    // and an empty entry list yields Infinity or NaN rather than an exception.
                    double diversity = no_cluster / (double) no_entries;
                    // Locale.ENGLISH keeps a dot as the decimal point whatever the default locale
                    // is, giving rows such as "0.85; 30; 0.25".
                    out[k].println(String.format(Locale.ENGLISH, "%.2f; %d; %.2f", threshold, no_cluster, diversity));
                } 
            }
        } catch (IOException ex) {
            // Only IOException from opening a file is caught here, because PrintWriter records
            // write errors internally instead of throwing them.
            log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
        } finally {
            for (int k = 0; k < out.length; k++) {
                if (out[k] != null) {
                    out[k].close();
                }
            }
        }
    }
    

}
