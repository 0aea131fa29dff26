/*
 * Holds one similarity cluster: a representative entry plus the neighbors assigned to it, kept in
 * the order they were added.
 */
package model.similarity;

import java.util.LinkedList;
import java.util.List;

import model.AMPEntry;

public class Cluster {

    protected int threshold;
    protected AMPEntry representative;
    protected List<AMPEntry> neighbors;

    public Cluster(int threshold, AMPEntry representative) {

        this.threshold = threshold;
        this.representative = representative;

        this.neighbors = new LinkedList<>();
    }

    public void addNeighbors(AMPEntry neighbor) {
        this.neighbors.add(neighbor);
    }

    /**
     * Returns the internal list itself, so callers see, and can change, the live neighbors.
     */
    public List<AMPEntry> getNeighbors() {
        return this.neighbors;
    }

    public AMPEntry getRepresentative() {
        return this.representative;
    }

    /**
     * Counts the representative too, so a fresh cluster has size 1.
     */
    public int getSize() {
        return neighbors.size() + 1;
    }
}
