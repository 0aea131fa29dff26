package model.similarity;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.RecursiveAction;

import model.MainTask;

import org.biojava.nbio.alignment.Alignments;
import org.biojava.nbio.alignment.Alignments.PairwiseSequenceAlignerType;
import org.biojava.nbio.alignment.SimpleGapPenalty;
import org.biojava.nbio.alignment.template.GapPenalty;
import org.biojava.nbio.core.alignment.matrices.SubstitutionMatrixHelper;
import org.biojava.nbio.core.alignment.template.SequencePair;
import org.biojava.nbio.core.alignment.template.SubstitutionMatrix;
import org.biojava.nbio.core.exceptions.CompoundNotFoundException;
import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.compound.AminoAcidCompound;

/**
 * The pairwise identity of every two distinct sequences of a set. The identity of two sequences
 * is taken from their global alignment (BLOSUM62, gap open 10, gap extension 1): identical
 * positions divided by the alignment's length, gaps included. Only equal strings reach 1.0.
 * <p>
 * Only the sequence strings and the identities are kept, so the matrix can be serialized.
 */
public class PairwiseIdentityMatrix implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Position of each sequence in the matrix.
     */
    protected HashMap<String, Integer> index;
    /**
     * Lower triangle stored row by row: the pair (i, j) with j < i is at i*(i-1)/2 + j.
     */
    protected double[] identities;

    private PairwiseIdentityMatrix(String[] sequences) {
        index = new HashMap<>();
        for (int i = 0; i < sequences.length; i++) {
            index.put(sequences[i], i);
        }
        identities = new double[position(sequences.length, 0)];
    }

    /**
     * Aligns every two of the given sequences in parallel on MainTask.fjPool. The sequences must
     * be distinct. One "progress" event is fired per sequence, when its row (its alignments with
     * all the sequences before it) is done; monitorSupport may be null.
     *
     * @throws IllegalArgumentException if a sequence holds a letter that is not an amino acid.
     */
    public static PairwiseIdentityMatrix compute(Collection<String> sequences,
            PropertyChangeSupport monitorSupport) {
        String[] array = sequences.toArray(new String[sequences.size()]);
        ProteinSequence[] proteins = new ProteinSequence[array.length];
        for (int i = 0; i < array.length; i++) {
            try {
                proteins[i] = new ProteinSequence(array[i]);
            } catch (CompoundNotFoundException ex) {
                throw new IllegalArgumentException("Not a protein sequence: " + array[i], ex);
            }
        }
        PairwiseIdentityMatrix matrix = new PairwiseIdentityMatrix(array);
        MainTask.fjPool.invoke(matrix.new RowTask(proteins, 0, proteins.length,
                new SimpleGapPenalty(10, 1), SubstitutionMatrixHelper.getBlosum62(),
                monitorSupport));
        return matrix;
    }

    /**
     * The identity in [0, 1], the same either way round. Equal strings give 1.0, known or not;
     * two different strings of which the matrix lacks one give 0.0 (callers that can meet such a
     * sequence check contains first).
     */
    public double get(String seq1, String seq2) {
        if (seq1.equals(seq2)) {
            return 1.0;
        }
        Integer i = index.get(seq1);
        Integer j = index.get(seq2);
        if (i == null || j == null) {
            return 0.0;
        }
        return i > j ? identities[position(i, j)] : identities[position(j, i)];
    }

    public boolean contains(String seq) {
        return index.containsKey(seq);
    }

    private static int position(int i, int j) {
        return (int) ((long) i * (i - 1) / 2 + j);
    }

    /**
     * Fills the rows in the half-open range [low, high), splitting down to single rows.
     */
    private class RowTask extends RecursiveAction {

        private final ProteinSequence[] proteins;
        private final int low;
        private final int high;
        private final GapPenalty gapPenalty;
        private final SubstitutionMatrix<AminoAcidCompound> blosum62;
        private final PropertyChangeSupport monitorSupport;

        RowTask(ProteinSequence[] proteins, int low, int high, GapPenalty gapPenalty,
                SubstitutionMatrix<AminoAcidCompound> blosum62,
                PropertyChangeSupport monitorSupport) {
            this.proteins = proteins;
            this.low = low;
            this.high = high;
            this.gapPenalty = gapPenalty;
            this.blosum62 = blosum62;
            this.monitorSupport = monitorSupport;
        }

        @Override
        protected void compute() {
            if (high - low == 1) {
                for (int j = 0; j < low; j++) {
                    SequencePair<ProteinSequence, AminoAcidCompound> pair
                            = Alignments.getPairwiseAlignment(proteins[low], proteins[j],
                                    PairwiseSequenceAlignerType.GLOBAL, gapPenalty, blosum62);
                    identities[position(low, j)]
                            = pair.getNumIdenticals() / (double) pair.getLength();
                }
                if (monitorSupport != null) {
                    monitorSupport.firePropertyChange("progress", 0, 1);
                }
            } else if (high - low > 1) {
                int middle = low + (high - low) / 2;
                invokeAll(new RowTask(proteins, low, middle, gapPenalty, blosum62, monitorSupport),
                        new RowTask(proteins, middle, high, gapPenalty, blosum62, monitorSupport));
            }
        }
    }
}
