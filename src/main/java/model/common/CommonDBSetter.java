/*
 * Finds, for every entry, which other sets hold the same sequence and records those sets' owner
 * dbs on the entry. It first empties each entry's common-db list. It then builds one
 * CommonDBSetterTwoSets task for each unordered pair of keys and runs all of them in parallel. A
 * monitor must be attached with addPropertyChangeSupport before compute runs, because the pair
 * tasks get the monitor when they are created.
 */
package model.common;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RecursiveAction;

import model.AMPEntry;

public class CommonDBSetter extends RecursiveAction {

    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    protected String keys[];
    protected PropertyChangeSupport monitorSupport;

    public CommonDBSetter(LinkedHashMap<String, List<AMPEntry>> nonDuplicated, String keys[]) {
        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
    }

    public void addPropertyChangeSupport(PropertyChangeSupport monitorSupport) {
        this.monitorSupport = monitorSupport;
    }

    @Override
    protected void compute() {

        //"limpando" as listas de bancos em comum
        for (Map.Entry<String, List<AMPEntry>> entry : nonDuplicated.entrySet()) {
            for (AMPEntry amp : entry.getValue()) {
                amp.clearCommonDbs();
            }
        }

        // The capacity n(n-1)/2 is the number of unordered pairs. For example, 4 keys give 6
        // tasks, because j < i skips self-pairs and reversed duplicates.
        List<CommonDBSetterTwoSets> commonDBList = new ArrayList<>(keys.length * (keys.length - 1) / 2);
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < i; j++) {
                CommonDBSetterTwoSets commonDBTask = new CommonDBSetterTwoSets(nonDuplicated.get(keys[i]), nonDuplicated.get(keys[j]), monitorSupport);
                commonDBList.add(commonDBTask);
            }
        }
        // invokeAll returns only after every pair task has finished, so the common-db lists are
        // complete when compute returns.
        invokeAll(commonDBList);
    }

}
