/*
 * Finds the entries of the first list that also occur in the other three lists. The first list's
 * index range is split in half until each piece holds at most ten entries, and those pieces are
 * checked directly. Membership uses List.contains, so it follows AMPEntry.equals and scans each
 * other list linearly.
 */
package model.identical;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import model.AMPEntry;

/**
 * Compute the overlap of four sets of AMP entries
 *
 * */
public class OverlapFourSets extends RecursiveTask<List<AMPEntry>> {

    protected AMPEntry[] set1;
    protected List<AMPEntry> set2;
    protected List<AMPEntry> set3;
    protected List<AMPEntry> set4;
    protected int low;
    protected int high;

    static final int SEQUENTIAL_THRESHOLD = 10;

    public OverlapFourSets(List<AMPEntry> set1, List<AMPEntry> set2,
            List<AMPEntry> set3, List<AMPEntry> set4) {

        // The first list is copied to an array once, so every subtask indexes the same array over
        // its own range [low, high).
        this(set1.toArray(new AMPEntry[set1.size()]), set2, set3, set4, 0, set1.size());
    }

    public OverlapFourSets(AMPEntry[] set1, List<AMPEntry> set2, List<AMPEntry> set3,
            List<AMPEntry> set4, int low, int high) {
        this.set1 = set1;
        this.set2 = set2;
        this.set3 = set3;
        this.set4 = set4;
        this.low = low;
        this.high = high;
    }

    @Override
    protected List<AMPEntry> compute() {
        if (high - low <= SEQUENTIAL_THRESHOLD) {
            return computeDirectly();
        } else {
            // For example, low 0 and high 25 give the ranges [0,12) and [12,25); both exceed ten
            // and split again.
            int mid = low + (high - low) / 2;

            OverlapFourSets left
                    = new OverlapFourSets(set1, set2, set3, set4, low, mid);
            OverlapFourSets right
                    = new OverlapFourSets(set1, set2, set3, set4, mid, high);

            left.fork();
            List<AMPEntry> list = right.compute();
            // Right-half results come first and left-half results follow, so the output order
            // differs from the first list's order. Duplicates in the first list are each kept.
            list.addAll(left.join());
            return list;
        }
    }

    private List<AMPEntry> computeDirectly() {
        List<AMPEntry> list = new LinkedList<>();
        for (int i = low; i < high; i++) {
            if (set2.contains(set1[i])
                    && set3.contains(set1[i])
                    && set4.contains(set1[i])) {
                list.add(set1[i]);
            }
        }

        return list;
    }
}
