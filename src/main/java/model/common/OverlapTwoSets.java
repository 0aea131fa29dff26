/*
 * Returns the entries of set1 for which the comparator finds at least one equal entry in set2. A
 * set1 entry that occurs twice is kept twice. The set1 index range is halved until it is at most
 * SEQUENTIAL_THRESHOLD long. Each leaf scans set2 for its slice, and the partial lists are
 * concatenated on the way back up. posi and posj do not affect the computation; they are copied
 * unchanged into every subtask and can be read back through the getters.
 */
package model.common;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import model.AMPEntry;

public class OverlapTwoSets extends RecursiveTask<List<AMPEntry>> {

    protected int posi, posj;
    protected AMPEntry[] set1;
    protected List<AMPEntry> set2;
    protected int low, high;
    Comparator<AMPEntry> comparator;
    static final int SEQUENTIAL_THRESHOLD = 10;

    public OverlapTwoSets(List<AMPEntry> set1, List<AMPEntry> set2, Comparator<AMPEntry> comparator) {
        // -1 marks that no positions were given.
        this(-1, -1, set1.toArray(new AMPEntry[set1.size()]),
                set2, 0, set1.size(), comparator);
    }

    public OverlapTwoSets(int posi, int posj, List<AMPEntry> set1, List<AMPEntry> set2, Comparator<AMPEntry> comparator) {
        this(posi, posj, set1.toArray(new AMPEntry[set1.size()]), set2, 0, set1.size(), comparator);
    }

    public int getPosi() {
        return posi;
    }

    public int getPosj() {
        return posj;
    }

    protected OverlapTwoSets(int posi, int posj, AMPEntry[] set1, List<AMPEntry> set2, int low, int high, Comparator<AMPEntry> comparator) {
        this.set1 = set1;
        this.set2 = set2;
        this.low = low;
        this.high = high;
        this.posi = posi;
        this.posj = posj;
        this.comparator = comparator;
    }

    @Override
    protected List<AMPEntry> compute() {
        if (high - low <= SEQUENTIAL_THRESHOLD) {
            return computeDirectly();
        } else {
            int mid = low + (high - low) / 2;
            OverlapTwoSets left = new OverlapTwoSets(posi, posj, set1, set2, low, mid, comparator);
            OverlapTwoSets right = new OverlapTwoSets(posi, posj, set1, set2, mid, high, comparator);
            // The left half runs forked while the right half is computed in this thread. The left
            // result is appended after the right one, so for 25 entries the output lists matches
            // from [12,25) before those from [0,12).
            left.fork();
            List<AMPEntry> list = right.compute();
            list.addAll(left.join());
            return list;
        }
    }

    private List<AMPEntry> computeDirectly() {
        List<AMPEntry> list = new LinkedList<>();
        for (int i = low; i < high; i++) {
            AMPEntry entry1 = set1[i];
            boolean found = false;
            Iterator<AMPEntry> it2 = set2.iterator();
            // The scan stops at the first match, so each set1 entry is added at most once.
            while (!found && it2.hasNext()) {
                AMPEntry entry2 = it2.next();
                if (comparator.compare(entry1, entry2) == 0) {
                    found = true;
                    list.add(entry1);
                }
            }
        }
        return list;
    }

}
