/*
 * Finds the entries of the first list that also occur in the other two lists. It halves the first
 * list's index range until a piece holds at most ten entries, then checks each entry with
 * List.contains, which relies on AMPEntry.equals.
 */
package model.identical;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import model.AMPEntry;

/**
 * Compute the overlap of three sets of AMP entries
 *
 * */
public class OverlapThreeSets extends RecursiveTask<List<AMPEntry>> {

    protected AMPEntry[] set1;
    protected List<AMPEntry> set2;
    protected List<AMPEntry> set3;
    protected int low;
    protected int high;

    static final int SEQUENTIAL_THRESHOLD = 10;

    public OverlapThreeSets(List<AMPEntry> set1, List<AMPEntry> set2, List<AMPEntry> set3) {
        // The array copy is made once and shared by all subtasks; an empty first list gives high
        // 0, so the result is an empty list.
        this(set1.toArray(new AMPEntry[set1.size()]), set2, set3, 0, set1.size());
    }

    public OverlapThreeSets(AMPEntry[] set1, List<AMPEntry> set2, List<AMPEntry> set3, int low, int high) {
        this.set1 = set1;
        this.set2 = set2;
        this.set3 = set3;
        this.low = low;
        this.high = high;
    }

    @Override
    protected List<AMPEntry> compute() {
        if (high - low <= SEQUENTIAL_THRESHOLD) {
            return computeDirectly();
        } else {
            int mid = low + (high - low) / 2;

            OverlapThreeSets left
                    = new OverlapThreeSets(set1, set2, set3, low, mid);
            OverlapThreeSets right
                    = new OverlapThreeSets(set1, set2, set3, mid, high);

            left.fork();
            // The right half is computed in this thread while the forked left half runs elsewhere,
            // and the right results precede the left results.
            List<AMPEntry> list = right.compute();
            list.addAll(left.join());
            return list;
        }
    }

    private List<AMPEntry> computeDirectly() {
        List<AMPEntry> list = new LinkedList<>();
        for (int i = low; i < high; i++) {
            if (set2.contains(set1[i])
                    && set3.contains(set1[i])) {
                list.add(set1[i]);
            }
        }

        return list;
    }
}
