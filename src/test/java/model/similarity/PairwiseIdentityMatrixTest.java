package model.similarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PairwiseIdentityMatrixTest {

    /**
     * Identities worked out by hand from the global alignments, gaps counted in the length.
     */
    @Test
    public void identityIsIdenticalPositionsOverAlignmentLength() {
        AtomicInteger progress = new AtomicInteger();
        PropertyChangeSupport monitor = new PropertyChangeSupport(this);
        monitor.addPropertyChangeListener("progress", e -> progress.addAndGet((Integer) e.getNewValue()));
        PairwiseIdentityMatrix m = PairwiseIdentityMatrix.compute(Arrays.asList(
                "ACDEFGHIKL", "ACDEFGHIKW", "KLMNPQRSTV", "KLMNPRSTV", "WWWWWWWWWW"), monitor);

        // ACDEFGHIKL / ACDEFGHIKW: one substitution, 9 of 10
        assertEquals(0.9, m.get("ACDEFGHIKL", "ACDEFGHIKW"), 0);
        // KLMNPQRSTV / KLMNP-RSTV: the gap column counts, 9 of 10 (not 9 of 9)
        assertEquals(0.9, m.get("KLMNPRSTV", "KLMNPQRSTV"), 0);
        assertEquals(0.9, m.get("KLMNPQRSTV", "KLMNPRSTV"), 0);
        // WWWWWWWWWW / ACDEFGHIKW: only the last W, 1 of 10
        assertEquals(0.1, m.get("WWWWWWWWWW", "ACDEFGHIKW"), 0);
        assertEquals(0.1, m.get("ACDEFGHIKW", "WWWWWWWWWW"), 0);
        // no letter in common
        assertEquals(0.0, m.get("ACDEFGHIKL", "KLMNPQRSTV"), 0);
        assertEquals(1.0, m.get("KLMNPRSTV", "KLMNPRSTV"), 0);
        // one event per sequence row
        assertEquals(5, progress.get());
    }

    @Test
    public void unknownSequencesAreNotContainedAndShareNothing() {
        PairwiseIdentityMatrix m = PairwiseIdentityMatrix.compute(
                Arrays.asList("ACDEFGHIKL", "ACDEFGHIKW"), null);

        assertTrue(m.contains("ACDEFGHIKW"));
        assertFalse(m.contains("ACDEFGHIK"));
        assertEquals(0.0, m.get("ACDEFGHIKL", "ACDEFGHIK"), 0);
        assertEquals(0.0, m.get("ACDEFGHIK", "ACDEFGHIKL"), 0);
        assertEquals(1.0, m.get("ACDEFGHIK", "ACDEFGHIK"), 0);
    }
}
