/*
 * Holds one DataHandler passed at construction and hands it back unchanged.
 */
package gui.explorer.handler;

public class FastaWrapper {

    private final DataHandler dataHandler;

    public FastaWrapper(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    public DataHandler getDataHandler() {
        return dataHandler;
    }
}
