package model.similarity;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import model.AMPEntry;
import model.similarity.out.ClusterRepresentativesOutput;
import model.similarity.out.DiversityOutput;
import model.similarity.out.HistogramOutput;
import model.similarity.out.SimOverlapOutput;

/**
 * Runs the selected similarity analyses over named AMP data sets as one fork/join action. Every
 * analysis needs the pairwise identity matrix of the distinct sequences, which is computed first
 * and saved in outputDir/pwidmtx; each analysis then writes into its own subdirectory of
 * outputDir and reports progress as single events whose total calcSize gives.
 */
public class SimilarityComparison {

    protected File outputDir;
    protected LinkedHashMap<String, List<AMPEntry>> dataSets;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String[] keys;
    protected boolean histogram;
    protected LinkedList<Integer> bins;
    protected boolean simOverlap;
    protected LinkedList<Integer> overlapThresholds;
    protected boolean diversity;
    protected boolean representatives;
    protected int clusterFrom;
    protected int clusterTo;
    protected int clusterStep;
    protected PropertyChangeSupport monitorSupport;

    static final Logger log = Logger.getLogger(SimilarityComparison.class.getName());

    public SimilarityComparison(LinkedHashMap<String, List<AMPEntry>> dataSets) {
        this.dataSets = dataSets;
        this.bins = new LinkedList<>();
        this.overlapThresholds = new LinkedList<>();
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setNonDuplicated(LinkedHashMap<String, List<AMPEntry>> nonDuplicated) {
        this.nonDuplicated = nonDuplicated;
    }

    public void addPropertyChangeSupport(PropertyChangeSupport monitorSupport) {
        this.monitorSupport = monitorSupport;
    }

    public void setHistogram(boolean histogram) {
        this.histogram = histogram;
    }

    /**
     * Numbers of bins; one histogram is written per number and database.
     */
    public void setBins(LinkedList<Integer> bins) {
        this.bins = bins;
    }

    public void setSimOverlap(boolean simOverlap) {
        this.simOverlap = simOverlap;
    }

    /**
     * Identity thresholds in percent, e.g. 70 for 0.70.
     */
    public void setOverlapThresholds(LinkedList<Integer> overlapThresholds) {
        this.overlapThresholds = overlapThresholds;
    }

    public void setDiversity(boolean diversity) {
        this.diversity = diversity;
    }

    public void setRepresentatives(boolean representatives) {
        this.representatives = representatives;
    }

    /**
     * Identity thresholds in percent for the diversity and the representatives, from from to to
     * inclusive, e.g. (80, 90, 5) gives 80, 85 and 90. step must be positive.
     */
    public void setClusterThresholds(int from, int to, int step) {
        this.clusterFrom = from;
        this.clusterTo = to;
        this.clusterStep = step;
    }

    /**
     * Every analysis reads the pairwise identity matrix, so it is computed as soon as one is
     * selected.
     */
    public boolean isIdMatrixToBeComputed() {
        return histogram || simOverlap || diversity || representatives;
    }

    /**
     * Must match the number of "progress" events getTask fires for the same flags and keys: one
     * per distinct sequence for the matrix and one for its file; one per histogram output; one
     * per ordered pair of keys and threshold for the similarity overlap, plus one for its output;
     * one per key and cluster threshold for the clustering, plus one for each of the diversity
     * and representatives outputs. keys and nonDuplicated must be set first.
     */
    public int calcSize() {
        if (!isIdMatrixToBeComputed()) {
            return 0;
        }
        int size = distinctSequences().size() + 1;
        if (histogram) {
            size++;
        }
        if (simOverlap) {
            size += overlapThresholds.size() * keys.length * (keys.length - 1) + 1;
        }
        if (diversity || representatives) {
            size += clusterThresholds().size() * keys.length;
        }
        if (diversity) {
            size++;
        }
        if (representatives) {
            size++;
        }
        return size;
    }

    /**
     * keys and nonDuplicated must be set first. Nothing is done when no analysis is selected. The
     * histogram and similarity overlap outputs are forked as soon as they are built; the
     * clustering waits for them, since ClusterBuilder sorts the nonDuplicated lists in place.
     */
    public RecursiveAction getTask() {
        return new RecursiveAction() {
            @Override
            protected void compute() {
                if (!isIdMatrixToBeComputed()) {
                    return;
                }
                // used to store the progress task
                ArrayList<RecursiveAction> taskList = new ArrayList<>();

                LinkedHashSet<String> sequences = distinctSequences();
                log.info(String.format("Computing the pairwise identity matrix of %d distinct sequences...",
                        sequences.size()));
                PairwiseIdentityMatrix idMatrix = PairwiseIdentityMatrix.compute(sequences, monitorSupport);
                saveIdMatrix(idMatrix);

                if (histogram) {
                    log.info("Computing the histograms of the pairwise sequence identity...");
                    File f = outputFolder("histogram");
                    if (f != null) {
                        HistogramOutput t1 = new HistogramOutput(nonDuplicated, idMatrix, bins, f);
                        t1.fork();
                        taskList.add(t1);
                    }
                }

                if (simOverlap) {
                    log.info("Computing the similarity overlap...");
                    LinkedList<SimilarityOverlap> simOverlapList = new LinkedList<>();
                    for (int threshold : overlapThresholds) {
                        SimilarityOverlap overlap
                                = new SimilarityOverlap(threshold, nonDuplicated, keys, idMatrix);
                        overlap.addPropertyChangeSupport(monitorSupport);
                        overlap.fork();
                        simOverlapList.add(overlap);
                    }
                    for (SimilarityOverlap overlap : simOverlapList) {
                        overlap.join();
                    }

                    File f = outputFolder("simOverlap");
                    if (f != null) {
                        SimOverlapOutput t2 = new SimOverlapOutput(simOverlapList, nonDuplicated, keys, f);
                        t2.fork();
                        taskList.add(t2);
                    }
                }

                // The outputs above read the nonDuplicated lists, so they must end before the
                // clustering sorts them. Each finished output fires one progress event.
                for (RecursiveAction task : taskList) {
                    task.join();
                    if (task instanceof HistogramOutput) {
                        log.info("The histograms of the pairwise sequence identity have been computed.");
                    } else if (task instanceof SimOverlapOutput) {
                        log.info("The similarity overlap has been computed.");
                    }
                    monitorSupport.firePropertyChange("progress", 0, 1);
                }
                taskList.clear();

                if (diversity || representatives) {
                    log.info("Computing the clusters of sequences...");
                    LinkedList<ClusterBuilder> clusterBuilderList = new LinkedList<>();
                    // One threshold after the other: every builder sorts the same lists.
                    for (int threshold : clusterThresholds()) {
                        ClusterBuilder builder = new ClusterBuilder(threshold, idMatrix, nonDuplicated, keys);
                        builder.addPropertyChangeSupport(monitorSupport);
                        builder.invoke();
                        clusterBuilderList.add(builder);
                    }

                    if (diversity) {
                        log.info("Computing the diversity...");
                        File f = outputFolder("diversity");
                        if (f != null) {
                            DiversityOutput t3 = new DiversityOutput(clusterFrom, clusterTo, clusterStep,
                                    clusterBuilderList, nonDuplicated, keys, f);
                            t3.fork();
                            taskList.add(t3);
                        }
                    }

                    if (representatives) {
                        log.info("Computing the non-redundant sequence databases (cluster representatives)...");
                        File f = outputFolder("nrdb");
                        if (f != null) {
                            ClusterRepresentativesOutput t4
                                    = new ClusterRepresentativesOutput(clusterBuilderList, f);
                            t4.fork();
                            taskList.add(t4);
                        }
                    }
                }

                for (RecursiveAction task : taskList) {
                    task.join();
                    if (task instanceof DiversityOutput) {
                        log.info("The diversity has been computed.");
                    } else if (task instanceof ClusterRepresentativesOutput) {
                        log.info("The non-redundant sequence databases (cluster representatives) have been computed.");
                    }
                    monitorSupport.firePropertyChange("progress", 0, 1);
                }
            }
        };
    }

    /**
     * The distinct sequences of nonDuplicated under keys, in the order of keys.
     */
    private LinkedHashSet<String> distinctSequences() {
        LinkedHashSet<String> sequences = new LinkedHashSet<>();
        for (String key : keys) {
            for (AMPEntry entry : nonDuplicated.get(key)) {
                sequences.add(entry.getSequence());
            }
        }
        return sequences;
    }

    /**
     * The folder of that name under outputDir; an existing one is reused. If it cannot be made,
     * this is logged and null returned, and the step's one progress event fires here instead, so
     * the total from calcSize is still reached.
     */
    private File outputFolder(String name) {
        File f = new File(outputDir, name);
        if (f.exists() || f.mkdir()) {
            return f;
        }
        log.severe("The output directory " + f.getAbsolutePath() + " cannot be created");
        monitorSupport.firePropertyChange("progress", 0, 1);
        return null;
    }

    private List<Integer> clusterThresholds() {
        List<Integer> thresholds = new ArrayList<>();
        for (int threshold = clusterFrom; threshold <= clusterTo; threshold += clusterStep) {
            thresholds.add(threshold);
        }
        return thresholds;
    }

    /**
     * Writes the matrix as outputDir/pwidmtx/data.dat, an object stream inside gzip, which is how
     * the explorer's save actions read it back, and fires the step's progress event. A failure
     * is logged and the analyses go on.
     */
    private void saveIdMatrix(PairwiseIdentityMatrix idMatrix) {
        File f = outputFolder("pwidmtx");
        if (f == null) {
            return;
        }
        try (ObjectOutputStream objOut = new ObjectOutputStream(
                new GZIPOutputStream(new FileOutputStream(new File(f, "data.dat"))))) {
            objOut.writeObject(idMatrix);
            log.info("The pairwise identity matrix has been saved in the output directory 'pwidmtx'.");
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
        }
        monitorSupport.firePropertyChange("progress", 0, 1);
    }
}
