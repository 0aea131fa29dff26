package model.similarity;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import model.AMPEntry;

// SKELETON: to be written (issue 3)
public class SimilarityComparison {

    public SimilarityComparison(LinkedHashMap<String, List<AMPEntry>> dataSets) {
    }

    public void setOutputDir(File outputDir) {
    }

    public void setKeys(String[] keys) {
    }

    public void setNonDuplicated(LinkedHashMap<String, List<AMPEntry>> nonDuplicated) {
    }

    public void addPropertyChangeSupport(PropertyChangeSupport monitorSuppot) {
    }

    public void setHistogram(boolean histogram) {
    }

    public void setBins(LinkedList<Integer> bins) {
    }

    public void setSimOverlap(boolean simOverlap) {
    }

    public void setOverlapThresholds(LinkedList<Integer> overlapThresholds) {
    }

    public void setDiversity(boolean diversity) {
    }

    public void setRepresentatives(boolean representatives) {
    }

    public void setClusterThresholds(int from, int to, int step) {
    }

    public boolean isIdMatrixToBeComputed() {
        throw new UnsupportedOperationException();
    }

    public int calcSize() {
        throw new UnsupportedOperationException();
    }

    public RecursiveAction getTask() {
        throw new UnsupportedOperationException();
    }
}
