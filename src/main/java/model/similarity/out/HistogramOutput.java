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
import java.util.Map;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.AMPEntry;
import model.similarity.PairwiseIdentityMatrix;

public class HistogramOutput extends RecursiveAction {
    
    protected PairwiseIdentityMatrix idMatrix;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected LinkedList<Integer> bins;
    protected File outputDir;

    //Logger
    static final Logger log = Logger.getLogger(HistogramOutput.class.getName());

    /**
     * 
     * @param nonDuplicated
     * @param idMatrix
     * @param bins
     * @param outputDir
     */
    public HistogramOutput(LinkedHashMap<String, List<AMPEntry>> nonDuplicated, PairwiseIdentityMatrix idMatrix,
            LinkedList<Integer> bins, File outputDir) {
        this.nonDuplicated = nonDuplicated;
        this.idMatrix = idMatrix;
        this.bins = bins;
        this.outputDir = outputDir;
    }

    /**
     * The bin whose half-open interval holds the identity, e.g. 0.37 and 0.7 with 10 bins land in
     * bins 3 and 7. Identities are ratios of alignment counts, so one on a bin edge, such as 0.7,
     * counts as that edge and not as the 6.999... that floating-point arithmetic gives; the
     * tolerance is far below the gap between two such ratios. Identity must lie in [0, 1) for the
     * index to stay in range.
     */
    public static int bin(double identity, int numBins) {
        return (int) Math.floor(identity * numBins + 1e-9);
    }

    @Override
    protected void compute() {
        
        PrintWriter out = null;
        Iterator<Integer> it = bins.iterator();
        while (it.hasNext()) {//for each number of bins
            int numBins = it.next();
            // Bins split [0, 1) evenly, e.g. 10 bins gives a width of 0.1.
            double binSize = 1.0 / numBins;
            for (Map.Entry<String, List<AMPEntry>> entry : nonDuplicated.entrySet()) {
                
                try {
                    // Writes one file per key and bin count, e.g. key A with 20 bins writes
                    // A-20.csv.
                    out = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, entry.getKey() + "-" + numBins + ".csv"))));
                    
                    //collect frequencies
                    int[] frequency = new int[numBins];
                    AMPEntry[] array = entry.getValue().toArray(new AMPEntry[entry.getValue().size()]);
                    // Each unordered pair is counted once (i < j), so n entries give n(n-1)/2
                    // pairs, e.g. 5 entries give 10. With fewer than two entries every frequency
                    // is zero.
                    for (int i = 0; i < array.length -1; i++) {
                        for (int j = i+1; j < array.length; j++) {
                            double identity = idMatrix.get(array[i].getSequence(), array[j].getSequence());
                            frequency[bin(identity, numBins)]++;
                        }
                    }
                    //common header
                    out.println("sep=;");
                    out.println("Interval; Frequency");
                    
                    for (int i = 0; i < numBins; i++) {
                        // Intervals are half-open to match the floor used when binning.
                        out.println(String.format(Locale.ENGLISH, "[%.2f - %.2f); %d",
                                i * binSize, (i + 1) * binSize, frequency[i]));
                    }
                } catch (IOException ex) {
                    log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
                } finally {
                    // out is shared across iterations. If an open fails, this closes the previous,
                    // already closed writer again, and PrintWriter ignores that.
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }
    }

}//end HistogramOutput
