/*
 * Holds several named lists of AMPEntry records, up to four groupings of those lists for a Venn
 * diagram, and one flag per analysis, and builds a single fork/join action that runs every enabled
 * analysis. The caller sets the output directory, key order, per-key lists, flags and
 * PropertyChangeSupport before the action runs, because the action reads all of them. Counting
 * work such as pairwise overlaps runs inside the action. Each enabled analysis then forks an
 * output task that writes into its own subdirectory of outputDir, and all output tasks are joined
 * at the end. calcSize predicts how many "progress" events the action fires, so a monitor can size
 * its progress bar before the run starts.
 */
package model.identical;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RecursiveAction;
import java.util.concurrent.RecursiveTask;
import java.util.logging.Logger;

import model.AMPEntry;
import model.common.CommonDBSetter;
import model.common.DuplicatedEliminator;
import model.common.OverlapTwoSets;
import model.common.out.NrdbOutput;
import model.identical.out.ExtOverlapOutput;
import model.identical.out.IdenOverlapOutput;
import model.identical.out.NonDuplicateOutput;
import model.identical.out.VennDiagramOutput;

public class IdenticalComparison {

    protected File outputDir;
    /**
     * Lists as passed to the constructor; only the non-duplication output reads them.
     */
    protected LinkedHashMap<String, List<AMPEntry>> dataSets;
    /**
     * Per-key lists read by every analysis; it must hold a list for each entry of keys, because
     * getTask calls size and other methods on the looked-up lists without a null check.
     */
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    /**
     * Fixes the order of the compared sets: index i in the overlap matrix and in the pairwise
     * tasks refers to keys[i].
     */
    protected String[] keys;
    protected boolean nonDuplicationRate;
    protected boolean idenOverlap;
    protected boolean extOverlap;
    protected boolean vennDiagram;
    protected boolean nrdb;
    /**
     * For Venn set i (0 to 3) these hold the legend, the colour and the list of keys merged into
     * that set; getTask reads only the first setNumber slots.
     */
    protected String[] setLegend;
    protected Color[] setColor;
    protected ArrayList<ArrayList<String>> setData;
    /**
     * Count of Venn sets added so far, which is also the index of the next free slot.
     */
    protected int setNumber;
    /**
     * Receives one "progress" event per unit of work, with old value 0 and new value 1; because
     * the values differ, every call is delivered. It must be set before the action runs.
     */
    protected PropertyChangeSupport monitorSupport;

    static final Logger log = Logger.getLogger(IdenticalComparison.class.getName());

    public IdenticalComparison(LinkedHashMap<String, List<AMPEntry>> dataSets) {
        this.dataSets = dataSets;
        // The four slots match the four Venn letters A to D used in getTask.
        setLegend = new String[4];
        setColor = new Color[4];
        setNumber = 0;
        setData = new ArrayList<>(4);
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

    /**
     * Counts the progress events getTask fires for the enabled analyses: one per pairwise overlap,
     * one per Venn stage, and one per output join or directory failure. With three keys and only
     * idenOverlap on, the result is 3*2/2+1 = 4, that is three pair joins plus the output join.
     */
    public int calcSize() {
        int size = 0;
        // calculate the non-duplication
        if (nonDuplicationRate) {
            size++;
        }
        // calculate the identical overlap
        if (idenOverlap) {
            size += keys.length * (keys.length - 1) / 2 + 1;
        }
        //calculate the extended overlap
        if (extOverlap) {
            // Counted like the identical overlap, the pair count plus one; getTask itself fires
            // only the last of these and passes monitorSupport to CommonDBSetter.
            size += keys.length * (keys.length - 1) / 2 + 1;
        }

        // calculate the Venn Diagram
        if (vennDiagram) {
            // Three Venn events: one after the merged sets are deduplicated, one after all subset
            // overlaps are joined, and one for the output join or the directory failure.
            size += 3;
        }

        // the output nrdb file
        if (nrdb) {
            size++;
        }
        return size;
    }

    /**
     * Returns a new action on each call; nothing runs until it is invoked or forked in a
     * ForkJoinPool, and running it twice repeats every analysis.
     */
    public RecursiveAction getTask() {
        return new RecursiveAction() {
            @Override
            protected void compute() {
                // used to store the progress task
                ArrayList<RecursiveAction> taskList = new ArrayList<>();

                // comparator used in the two sets
                Comparator<AMPEntry> comparator = new Comparator<AMPEntry>() {
                    @Override
                    public int compare(AMPEntry o1, AMPEntry o2) {
                        return o1.getSequence().compareTo(o2.getSequence());
                    }
                };

                // calc the non-duplication rate
                if (nonDuplicationRate) {
                    log.info("Computing the non-duplicate data set...");
                    File f = new File(outputDir, "nonDuplication");
                    // exists() is checked first so an existing directory is reused; mkdir creates
                    // only the last path level, so outputDir itself must already exist.
                    boolean created = f.exists() || f.mkdir();
                    if (created) {
                        NonDuplicateOutput t1 = new NonDuplicateOutput(dataSets, keys, nonDuplicated, f);
                        t1.fork();
                        taskList.add(t1);
                    } else {
                        log.severe("The output directory " + f.getAbsolutePath() + "cannot be creacted");
                        // When the directory cannot be created, this single event replaces the
                        // output join that will not happen, which keeps the event total equal to
                        // calcSize.
                        monitorSupport.firePropertyChange("progress", 0, 1);
                    }
                }

                if (idenOverlap) {
                    log.info("Computing the identical overlap...");

                    // init the triangle matrix
                    int[][] mOverlap = new int[keys.length][keys.length];
                    // init the diagonal
                    for (int i = 0; i < keys.length; i++) {
                        mOverlap[i][i] = nonDuplicated.get(keys[i]).size();
                    }

                    // the pair wise comparison result of two sets
                    List<OverlapTwoSets> pwCompList
                            = new ArrayList<>(keys.length * (keys.length - 1) / 2);
                    // For three keys the loops create the pairs (1,0), (2,0) and (2,1), that is
                    // n(n-1)/2 tasks. All of them are forked before any is joined, so they run in
                    // parallel.
                    for (int i = 0; i < keys.length; i++) {
                        for (int j = 0; j < i; j++) {
                            OverlapTwoSets pwTask
                                    = new OverlapTwoSets(i, j,
                                            nonDuplicated.get(keys[i]),
                                            nonDuplicated.get(keys[j]),
                                            comparator);
                            pwTask.fork();
                            pwCompList.add(pwTask);
                        }
                    }

                    for (OverlapTwoSets t : pwCompList) {
                        // Results are joined in creation order, and each pair fires one progress
                        // event, which matches the pair count in calcSize.
                        mOverlap[t.getPosi()][t.getPosj()] = t.join().size();

                        // monitor
                        monitorSupport.firePropertyChange("progress", 0, 1);
                    }

                    File f = new File(outputDir, "idenOverlap");
                    boolean created = f.exists() || f.mkdir();
                    if (created) {
                        IdenOverlapOutput t2
                                = new IdenOverlapOutput(nonDuplicated, keys, mOverlap, f);
                        t2.fork();
                        taskList.add(t2);
                    } else {
                        log.severe("The output directory " + f.getAbsolutePath() + "cannot be creacted");
                        monitorSupport.firePropertyChange("progress", 0, 1);
                    }
                }

                if (extOverlap) {
                    log.info("Computing the extended overlap...");
                    // first we calc the match 
                    CommonDBSetter commonDbTask = new CommonDBSetter(nonDuplicated, keys);
                    commonDbTask.addPropertyChangeSupport(monitorSupport);
                    // invoke runs the matching step to completion in this thread, so
                    // ExtOverlapOutput is created and forked only after it finishes.
                    commonDbTask.invoke();

                    // create the task now
                    File f = new File(outputDir, "extOverlap");
                    boolean created = f.exists() || f.mkdir();
                    if (created) {
                        ExtOverlapOutput t3 = new ExtOverlapOutput(nonDuplicated, keys, f);
                        t3.fork();
                        taskList.add(t3);
                    } else {
                        log.severe("The output directory " + f.getAbsolutePath() + "cannot be creacted");
                        monitorSupport.firePropertyChange("progress", 0, 1);
                    }
                }

                if (vennDiagram) {
                    log.info("Computing the Venn diagram...");
                    // combind the data set
                    LinkedHashMap<String, List<AMPEntry>> vennData = new LinkedHashMap<>();
                    // These letters name the Venn sets; setNumber cannot exceed four because
                    // addDataSet fills four-slot arrays.
                    String[] setChar = {"A", "B", "C", "D"};
                    for (int i = 0; i < setNumber; i++) {
                        vennData.put(setChar[i], new LinkedList<>());
                        // This local keys shadows the field and holds the data-set keys grouped
                        // into set i. Their lists are concatenated, so an entry found in two
                        // grouped lists appears twice until the deduplication below.
                        ArrayList<String> keys = setData.get(i);
                        for (int j = 0; j < keys.size(); j++) {
                            vennData.get(setChar[i]).addAll(nonDuplicated.get(keys.get(j)));
                        }
                    }

                    // calculate the non-duplicate data set
                    DuplicatedEliminator dETask = new DuplicatedEliminator(vennData);
                    dETask.invoke();
                    // The merged sets are replaced by the deduplicated result before any region is
                    // counted.
                    vennData = dETask.getNonDuplicated();

                    // monitor the process
                    monitorSupport.firePropertyChange("progress", 0, 1);

                    //the venn diagram calculator
                    String[] set = new String[setNumber];
                    System.arraycopy(setChar, 0, set, 0, setNumber);

                    // For three sets this gives seven subsets, produced in the order C, B, BC, A,
                    // AC, AB, ABC.
                    LinkedList<LinkedList<String>> powerSet = computePowerSet(set);
                    TreeMap<String, Integer> vennDiagramResults = new TreeMap<>();

                    // init the overlap task
                    HashMap<String, RecursiveTask<List<AMPEntry>>> overlapTasks = new HashMap<>();

                    for (LinkedList<String> innerSet : powerSet) {
                        // The key lists the subset's letters in set order, for example "AC", and
                        // names the region in vennDiagramResults.
                        StringBuffer key = new StringBuffer();
                        if (innerSet.size() == 1) {
                            key.append(innerSet.get(0));
                            // A single set's total is just its size, so no task is needed for it.
                            vennDiagramResults.put(key.toString(), vennData.get(key.toString()).size());
                        } else if (innerSet.size() > 1) {
                            for (String ch : innerSet) {
                                key.append(ch);
                            }
                            // A subset holds at most four letters because setNumber is at most
                            // four, so cases 2 to 4 cover every multi-set subset.
                            switch (innerSet.size()) {
                                case 2:
                                    overlapTasks.put(key.toString(),
                                            new OverlapTwoSets(vennData.get(innerSet.get(0)),
                                                    vennData.get(innerSet.get(1)), comparator));
                                    break;
                                case 3:
                                    overlapTasks.put(key.toString(),
                                            new OverlapThreeSets(vennData.get(innerSet.get(0)),
                                                    vennData.get(innerSet.get(1)),
                                                    vennData.get(innerSet.get(2))));
                                    break;
                                case 4:
                                    overlapTasks.put(key.toString(),
                                            new OverlapFourSets(vennData.get(innerSet.get(0)),
                                                    vennData.get(innerSet.get(1)),
                                                    vennData.get(innerSet.get(2)),
                                                    vennData.get(innerSet.get(3))));
                                    break;
                            }
                            // Each subset task is forked as soon as it is built, and all of them
                            // are joined in the loop below.
                            overlapTasks.get(key.toString()).fork();
                        }
                    }

                    // now get the results
                    for (Map.Entry<String, RecursiveTask<List<AMPEntry>>> entry : overlapTasks.entrySet()) {
                        RecursiveTask<List<AMPEntry>> task = entry.getValue();
                        vennDiagramResults.put(entry.getKey(), task.join().size());
                    }

                    monitorSupport.firePropertyChange("progress", 0, 1);

                    File f = new File(outputDir, "vennDiagram");
                    boolean created = f.exists() || f.mkdir();
                    if (created) {
                        VennDiagramOutput f1 = new VennDiagramOutput(setNumber, setLegend,
                                setColor, setData, vennDiagramResults, f);
                        f1.fork();
                        taskList.add(f1);
                    } else {
                        log.severe("The output directory " + f.getAbsolutePath() + "cannot be creacted");
                        monitorSupport.firePropertyChange("progress", 0, 1);
                    }
                }

                if (nrdb) {
                    log.info("Computing the non-redundant sequence database (without duplication)...");
                    // invoke the task
                    File f = new File(outputDir, "nrdb");
                    boolean created = f.exists() || f.mkdir();
                    if (created) {
                        NrdbOutput nrdb = new NrdbOutput(100, f, nonDuplicated);
                        nrdb.fork();
                        taskList.add(nrdb);
                    } else {
                        log.severe("The output directory " + f.getAbsolutePath() + "cannot be creacted");
                        monitorSupport.firePropertyChange("progress", 0, 1);
                    }
                }

                // Joins follow fork order, so a slow early task delays the completion logs of
                // later tasks but not their work. Each join fires one progress event.
                for (int i = 0; i < taskList.size(); i++) {
                    taskList.get(i).join();

                    if (taskList.get(i) instanceof NonDuplicateOutput) {
                        log.info("The non-duplicate data set has been computed.");
                    } else if (taskList.get(i) instanceof IdenOverlapOutput) {
                        log.info("The identical overlap has been computed.");
                    } else if (taskList.get(i) instanceof ExtOverlapOutput) {
                        log.info("The extended overlap has been computed.");
                    } else if (taskList.get(i) instanceof VennDiagramOutput) {
                        log.info("The venn diagram has been computed.");
                    } else if (taskList.get(i) instanceof NrdbOutput) {
                        log.info("The non-redundant sequence database (without duplication) has been computed.");
                    }

                    // monitor
                    monitorSupport.firePropertyChange("progress", 0, 1);
                }
            }
        };
    }

    public boolean isNonDuplicationRate() {
        return nonDuplicationRate;
    }

    public boolean isIdenOverlap() {
        return idenOverlap;
    }

    public boolean isExtOverlap() {
        return extOverlap;
    }

    public boolean isVennDiagram() {
        return vennDiagram;
    }

    public boolean isNrdb() {
        return nrdb;
    }

    public void setVennDiagram(boolean vennDiagram) {
        this.vennDiagram = vennDiagram;
    }

    public void setNonDuplicationRate(boolean nonDuplicationRate) {
        this.nonDuplicationRate = nonDuplicationRate;
    }

    public void setIdenOverlap(boolean idenOverlap) {
        this.idenOverlap = idenOverlap;
    }

    public void setExtOverlap(boolean extOverlap) {
        this.extOverlap = extOverlap;
    }

    public void setNrdb(boolean nrdb) {
        this.nrdb = nrdb;
    }

    /**
     * Stores one Venn group in the next free slot. At most four fit; a fifth call indexes past the
     * four-slot arrays.
     */
    public void addDataSet(String legend, Color color, ArrayList<String> keys) {
        this.setLegend[setNumber] = legend;
        this.setColor[setNumber] = color;
        this.setData.add(setNumber, keys);
        this.setNumber++;
    }

    public void clearDataSet() {
        // Only the count is reset; the stored legends and colours are overwritten by later
        // addDataSet calls.
        this.setNumber = 0;
    }

    /**
     * Compute the power set of the given set. for example, A, B and C, the
     * power set of this set is A, B, C, AB, AC, BC, ABC. Please note that the
     * empty set is excluded
     *
     * @param set
     * @return
     */
    private LinkedList<LinkedList<String>> computePowerSet(String[] set) {
        // i runs from 1 to 2^n-1, which skips 0, the empty set. Digit j of i's padded binary form
        // selects set[j]. For A, B, C and i=5 the digits are "101", so the subset is A and C.
        LinkedList<LinkedList<String>> powerSet = new LinkedList<>();
        int elements = set.length;
        int powerElements = (int) Math.pow(2, elements);

        for (int i = 1; i < powerElements; i++) {
            String binary = intToBinary(i, elements);
            LinkedList<String> innerSet = new LinkedList<>();
            for (int j = 0; j < binary.length(); j++) {
                if (binary.charAt(j) == '1') {
                    innerSet.add(set[j]);
                }
            }
            powerSet.add(innerSet);
        }

        return powerSet;
    }

    private static String intToBinary(int binary, int digits) {
        // Pads with leading zeros up to digits; for example, 2 with digits 3 gives "10" and then
        // "010". A string that is already long enough is returned unchanged.
        String temp = Integer.toBinaryString(binary);
        int foundDigits = temp.length();
        String strBinary = temp;
        for (int i = foundDigits; i < digits; i++) {
            strBinary = "0" + strBinary;
        }
        return strBinary;
    }
}
