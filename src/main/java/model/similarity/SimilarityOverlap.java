package model.similarity;

import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import model.AMPEntry;
import model.common.OverlapTwoSets;

/**
 *
 * SimilarityOverlap class defines overlap(i,j) among the different databases
 * based on similarity between peptide (sequence) belonging to database i and j.
 *
 */
public class SimilarityOverlap extends RecursiveAction {

    /**
     * [i][i] holds the size of database i, and [i][j] holds the size of the result of comparing
     * database i against j.
     */
    protected int[][] overlapping;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String[] keys;
    protected int threshold;
    protected PairwiseIdentityMatrix idMatrix;
    //add for console monitoring
    protected PropertyChangeSupport monitorSupport;

    public SimilarityOverlap(int threshold, LinkedHashMap<String, List<AMPEntry>> nonDuplicated, String[] keys, PairwiseIdentityMatrix idMatrix) {

        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
        this.threshold = threshold;
        this.overlapping = new int[keys.length][keys.length];

        //the diagonal holds the size of each set
        for (int i = 0; i < keys.length; i++) {
            overlapping[i][i] = nonDuplicated.get(keys[i]).size();
        }

        this.idMatrix = idMatrix;
    }

    public int getThreshold() {
        return this.threshold;
    }

    /**
     * Returns the live array. Off-diagonal cells are filled only once compute has finished.
     */
    public int[][] getOverlapping() {
        return this.overlapping;
    }

    public void addPropertyChangeSupport(PropertyChangeSupport monitorSupport) {
        this.monitorSupport = monitorSupport;
    }

    @Override
    protected void compute() {

        //for each pair, compute overlap
        //creating a comparator for similarity between two sequences
        Comparator<AMPEntry> comparator = new Comparator<AMPEntry>() {
            @Override
            public int compare(AMPEntry o1, AMPEntry o2) {
                // Returns 0 when two sequences reach the threshold (value times 100 >= threshold)
                // and -1 otherwise. It never orders, so it is only fit for a match test, not for
                // sorting.
                return (idMatrix.get(o1.getSequence(), o2.getSequence()) * 100.0 >= threshold) ? 0:-1;
                     
            }
        };

        //list for all activated OverlapTwoSets
        List<OverlapTwoSets> taskList = new LinkedList<>();

        // Both (i, j) and (j, i) get their own task. With 4 databases that is 12 tasks, all forked
        // before any join so that they run in parallel.
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys.length; j++) {
                if (j != i) {
                    OverlapTwoSets task = new OverlapTwoSets(i, j, nonDuplicated.get(keys[i]), nonDuplicated.get(keys[j]), comparator);
                    task.fork();
                    taskList.add(task);
                }
            }
        }

        // monitorSupport must be set beforehand. One progress event is fired per joined pair.
        for (OverlapTwoSets t : taskList) {
            overlapping[t.getPosi()][t.getPosj()] = t.join().size();
            monitorSupport.firePropertyChange("progress", 0, 1);
        }
    }
}
