/*
 * Builds, for each key, a copy of its entry list with repeated entries removed by equals, keeping
 * first occurrences in their original order. The key index range is halved recursively until each
 * task handles one key. Each leaf fires one progress event when a monitor is attached. All tasks
 * write into one shared nonDuplicated map, which getNonDuplicated returns after the root task
 * completes. The leaves insert into that map in the order they run, so its iteration order can
 * differ from the key order.
 */
package model.common;

import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import model.AMPEntry;

public class DuplicatedEliminator extends RecursiveAction {

    protected int low, high;
    protected LinkedHashMap<String, List<AMPEntry>> dataSets;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String keys[];
    protected PropertyChangeSupport monitorSupport;

    /**
     * Constructor default, deve ser usado para criar o objeto inicial o qual
     * fará a chamada do parallel.
     *
     * @param dataSets
     */
    public DuplicatedEliminator(LinkedHashMap<String, List<AMPEntry>> dataSets) {
        // Keys are taken from the map's key set in its insertion order.
        this(dataSets, dataSets.keySet().toArray(new String[dataSets.keySet().size()]));
    }

    public DuplicatedEliminator(LinkedHashMap<String, List<AMPEntry>> dataSets, String keys[]) {
        // The new empty map is created once here and passed by reference to every subtask.
        this(dataSets, new LinkedHashMap<>(), keys, 0, keys.length);
    }

    private DuplicatedEliminator(LinkedHashMap<String, List<AMPEntry>> dataSets, LinkedHashMap<String, List<AMPEntry>> nonDuplicated, String keys[], int low, int high) {
        this.low = low;
        this.high = high;
        this.dataSets = dataSets;
        this.keys = keys;
        this.nonDuplicated = nonDuplicated;
    }

    /**
     *
     * @return lista sem os entryssequences duplicados das proteinas de cada
     * banco
     */
    public LinkedHashMap<String, List<AMPEntry>> getNonDuplicated() {
        return this.nonDuplicated;
    }

    /**
     * This equals the number of leaf tasks, and so the number of progress events fired when a
     * monitor is set.
     */
    public int getSize() {
        return keys.length;
    }

    public void addPropertyChangeSupport(PropertyChangeSupport monitorSupport) {
        this.monitorSupport = monitorSupport;
    }

    @Override
    protected void compute() {
        // A range of one key is a leaf. For example, keys[low] is deduplicated and then one
        // progress event is fired.
        if ((high - low) == 1) {
            computeDirectly(keys[low]);
            if (monitorSupport != null) {                
                monitorSupport.firePropertyChange("progress", 0, 1);
            }
        } else if ((high - low) > 1) {
            // An empty range has nothing to do. Five keys split into [0,2) and [2,5), then further down to single keys.
            int middle = low + ((high - low) / 2);
            DuplicatedEliminator leftNonDup = new DuplicatedEliminator(dataSets, nonDuplicated, keys, low, middle);
            DuplicatedEliminator rightNonDup = new DuplicatedEliminator(dataSets, nonDuplicated, keys, middle, high);
            // The children are created here, so the monitor has to be passed on explicitly or they
            // would report nothing.
            leftNonDup.addPropertyChangeSupport(monitorSupport);
            rightNonDup.addPropertyChangeSupport(monitorSupport);
            invokeAll(leftNonDup, rightNonDup);
        }
    }

    private void computeDirectly(String ds) {
        List<AMPEntry> list = new LinkedList<>();
        // Several leaves can insert into the shared map at the same time, so the put is done under
        // the map's lock. The list is registered first and filled afterwards.
        synchronized(nonDuplicated){
            nonDuplicated.put(ds, list);
        }

        // contains scans the LinkedList, so each key costs time quadratic in its list size. For
        // example, [a, b, a] becomes [a, b].
        for (AMPEntry entry1 : dataSets.get(ds)) {
            if (!list.contains(entry1)) {
                list.add(entry1);
            }
        }
    }
}
