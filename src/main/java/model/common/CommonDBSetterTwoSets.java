/*
 * Compares each entry of an array form of the first set with every entry of the second set by
 * sequence equality. On a match, it adds each entry's owner db to the other entry's common-db
 * list. The index range [low, high) of set1 is halved into subtasks until it is at most
 * SEQUENTIAL_THRESHOLD long, and then scanned directly. All subtasks share the same arrays, list
 * and monitor. The root task fires one progress event after all of its subtasks are done.
 */
package model.common;

import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import model.AMPEntry;

public class CommonDBSetterTwoSets extends RecursiveAction {

    protected AMPEntry[] set1;
    protected List<AMPEntry> set2;
    protected int low, high;
    /**
     * A subtask covering 10 or fewer set1 entries is scanned in place rather than split further.
     */
    static final int SEQUENTIAL_THRESHOLD = 10;
    protected PropertyChangeSupport monitorSupport;

    public CommonDBSetterTwoSets(List<AMPEntry> set1, List<AMPEntry> set2, PropertyChangeSupport monitorSupport) {
        this(set1.toArray(new AMPEntry[set1.size()]), set2, 0, set1.size(), monitorSupport);
    }

    public CommonDBSetterTwoSets(AMPEntry[] set1, List<AMPEntry> set2, int low, int high, PropertyChangeSupport monitorSupport) {
        this.set1 = set1;
        this.set2 = set2;
        this.low = low;
        this.high = high;
        this.monitorSupport = monitorSupport;
    }

    @Override
    protected void compute() {
        if (high - low <= SEQUENTIAL_THRESHOLD) {
            computeDirectly();
        } else {
            // Splits the range at its midpoint. For example, [0,25) becomes [0,12) and [12,25).
            int mid = low + (high - low) / 2;
            CommonDBSetterTwoSets left = new CommonDBSetterTwoSets(set1, set2, low, mid, monitorSupport);
            CommonDBSetterTwoSets right = new CommonDBSetterTwoSets(set1, set2, mid, high, monitorSupport);
            invokeAll(left, right);
        }

        // only the root task (covering the whole set1) reports progress
        if (((this.high - this.low) == this.set1.length) && (monitorSupport != null)) {
            monitorSupport.firePropertyChange("progress", 0, 1);
        }
    }

    private void computeDirectly() {
        for (int i = low; i < high; i++) {
            Iterator<AMPEntry> it2 = set2.iterator();
            while (it2.hasNext()) {
                AMPEntry entry2 = it2.next();
                // The match is recorded on both entries, so one pass over the pair updates both
                // sets.
                if (set1[i].getSequence().equals(entry2.getSequence())) {
                    set1[i].addCommonDbs(entry2.getOwnerDb());
                    entry2.addCommonDbs(set1[i].getOwnerDb());
                }
            }
        }
    }
}
