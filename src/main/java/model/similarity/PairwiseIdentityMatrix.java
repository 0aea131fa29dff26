package model.similarity;

import java.io.Serializable;

// SKELETON: to be written (issue 3)
public class PairwiseIdentityMatrix implements Serializable {

    public double get(String seq1, String seq2) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(String seq) {
        throw new UnsupportedOperationException();
    }
}
