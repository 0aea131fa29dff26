/*
 * Splits the database keys across fork/join subtasks so each database is clustered independently,
 * with all subtasks sharing one clusters map and one progress listener. The public constructor
 * covers the whole key range. compute halves the range until a single key remains, then clusters
 * that key's entries. getClusters and getRepresentatives read the shared map, so they are
 * meaningful only after the action has completed.
 */
package model.similarity;

import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RecursiveAction;

import model.AMPEntry;

/**
 * Clusters the entries of each database greedily: entries are visited from
 * the longest sequence to the shortest, and each one joins the first cluster
 * whose representative reaches the identity threshold, or else starts a new
 * cluster as its representative.
 */
public class ClusterBuilder extends RecursiveAction {

    protected int low;
    protected int high;
    protected LinkedHashMap<String, List<AMPEntry>> nonDuplicated;
    /**
     * Shared by every subtask. Its insertion order follows which subtask registers first, not the
     * order of keys.
     */
    protected LinkedHashMap<String, List<Cluster>> clusters;
    protected String[] keys;
    protected int threshold;
    protected PairwiseIdentityMatrix idMatrix;
    //add for console monitoring 
    protected PropertyChangeSupport monitorSupport;

    public ClusterBuilder(int threshold,
            PairwiseIdentityMatrix idMatrix,
            LinkedHashMap<String, List<AMPEntry>> nonDuplicated,
            String[] keys) {
        this(threshold, idMatrix, nonDuplicated, new LinkedHashMap<>(), keys, 0, keys.length);

    }

    private ClusterBuilder(int threshold,
            PairwiseIdentityMatrix idMatrix,
            LinkedHashMap<String, List<AMPEntry>> nonDuplicated,
            LinkedHashMap<String, List<Cluster>> clusters,
            String[] keys,
            int low,
            int high) {

        this.threshold = threshold;
        this.idMatrix = idMatrix;
        this.low = low;
        this.high = high;
        this.nonDuplicated = nonDuplicated;
        this.keys = keys;
        this.clusters = clusters;
    }

    public LinkedHashMap<String, List<Cluster>> getClusters() {
        return this.clusters;
    }

    public void addPropertyChangeSupport(PropertyChangeSupport monitorSupport) {
        this.monitorSupport = monitorSupport;
    }

    /**
     * Builds, per database, the representatives of its clusters in creation order, which is also
     * descending sequence length.
     */
    public LinkedHashMap<String, List<AMPEntry>> getRepresentatives() {

        LinkedHashMap<String, List<AMPEntry>> representatives = new LinkedHashMap<>();

        for (Map.Entry<String, List<Cluster>> entry : clusters.entrySet()) {

            String key = entry.getKey();
            List<Cluster> list_of_clusters = entry.getValue();

            List<AMPEntry> list_of_AMPentries = new LinkedList<>();
            for (Iterator<Cluster> it = list_of_clusters.iterator(); it.hasNext();) {
                Cluster cluster = it.next();
                list_of_AMPentries.add(cluster.representative);
            }

            representatives.put(key, list_of_AMPentries);
        }

        return representatives;
    }

    @Override
    protected void compute() {

        // monitorSupport must be set before the action runs, because each leaf fires one progress
        // event without a null check. The old value 0 and new value 1 differ, so listeners are
        // notified every time.
        if (high - low == 1) {
            computeDirectly(keys[low]);
            monitorSupport.firePropertyChange("progress", 0, 1);
        } else {
            // For example, low 0 and high 5 split into [0, 2) and [2, 5).
            int middle = low + (high - low) / 2;

            ClusterBuilder left = new ClusterBuilder(threshold, idMatrix, nonDuplicated, clusters, keys, low, middle);
            ClusterBuilder right = new ClusterBuilder(threshold, idMatrix, nonDuplicated, clusters, keys, middle, high);

            left.addPropertyChangeSupport(monitorSupport);
            right.addPropertyChangeSupport(monitorSupport);

            invokeAll(left, right);
        }
    }

    private void computeDirectly(String ds) {

        LinkedList<Cluster> list_of_clusters = new LinkedList<>();
        // Puts into the shared map are serialized because sibling subtasks write to it
        // concurrently.
        synchronized (clusters) {
            //the list is filled below, after it has been registered
            clusters.put(ds, list_of_clusters);        //(empty list)
        }

        List<AMPEntry> list = nonDuplicated.get(ds);

        //Sort list by descending sequence length
        Comparator<AMPEntry> comparator = new Comparator<AMPEntry>() {
            @Override
            public int compare(AMPEntry o1, AMPEntry o2) {
                return o2.getSequence().length() - o1.getSequence().length();
            }
        };
        // Sorting reorders the list stored in nonDuplicated itself, and ties keep their prior
        // order because the sort is stable. Since representatives are created in this order, each
        // one is at least as long as every neighbor later added to its cluster.
        Collections.sort(list, comparator);

        for (AMPEntry entry1 : list) {

            //whether entry1 belongs to an existing cluster
            boolean found = false;
            for (Cluster cluster : list_of_clusters) {
                AMPEntry entry2 = cluster.getRepresentative();
                //if identity >= threshold, AMPentry1 belongs to this cluster
                if (idMatrix.get(entry1.getSequence(), entry2.getSequence()) * 100.0 >= threshold) {
                    cluster.addNeighbors(entry1);
                    found = true;
                    break;
                }
            }

            //entry1 does not belong to any cluster: add it to list_of_clusters
            if (!found) {
                list_of_clusters.add(new Cluster(threshold, entry1));
            }
        }
    }

    private void print(List<AMPEntry> list) {
        for (AMPEntry aMPEntry : list) {
                    System.out.println(aMPEntry.getSequence());
        }
    }

    public int getThreshold() {
        return this.threshold;
    }
}
