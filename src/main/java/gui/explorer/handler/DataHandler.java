package gui.explorer.handler;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.swing.table.DefaultTableModel;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * Allows to manipulate tabular data from several sources such as .fasta files,
 * in-line data or .csv files.
 */
public final class DataHandler {

    /**
     * Both are fixed at construction. Every row of data has header.length columns.
     */
    public final String[] header;
    public final Object[][] data;
    /**
     * Data file reference on disk.
     */
    protected File dataFile;
    /**
     * FASTA id and sequences entries.
     */
    protected LinkedHashMap<String, ProteinSequence> entries;

    /**
     * Creates a new instance from a {@link header} and {@link data}. This
     * constructor is internal for loading the data into
     * [{@link Object}][{@link Object}] format from {@link List}.
     *
     * @param header {@link String} the header to load.
     * @param list {@link List} the data to be loaded.
     */
    protected DataHandler(String[] header, List<List> list) {
        this.header = header;
        // A row shorter than the header leaves trailing nulls. A longer row throws
        // ArrayIndexOutOfBoundsException.
        this.data = new Object[list.size()][header.length];
        for (int i = 0; i < list.size(); i++) {
            List item = list.get(i);
            for (int j = 0; j < item.size(); j++) {
                data[i][j] = item.get(j);
            }
        }
    }

    public DataHandler(File dataFile) throws Exception {
        this(dataFile, false);
    }

    /**
     * The readers return a separate instance, whose header and data are copied here. readFasta
     * also sets entries on this instance, so entries is non-null only after a FASTA load.
     */
    public DataHandler(File dataFile, boolean isFasta) throws Exception {
        DataHandler tableData = null;
        try {
            if (isFasta) { // FASTA format
                tableData = readFasta(dataFile);
            } else { // CSV format
                tableData = readCsv(dataFile);
            }
            this.header = tableData.header;
            this.data = tableData.data;
            this.dataFile = dataFile;
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (Throwable error) {
            throw new Exception(
                    "Error reading file " + dataFile.getCanonicalPath(), error);
        }
    }

    /**
     * Gets tabular model with headers. All cells are non-editable.
     *
     * @return {@link DefaultTableModel} the model.
     */
    public DefaultTableModel getDataModel() {
        return new DefaultTableModel(this.data, this.header) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }

    public File getDataFile() {
        return this.dataFile;
    }

    public DataHandler readCsv(File pathToCsv) throws FileNotFoundException {
        try (Scanner scanner = new Scanner(pathToCsv)) {
            // The first line must look like "sep=;", and the text after the first "=" is the
            // separator. A line without "=" throws ArrayIndexOutOfBoundsException.
            String separator = scanner.nextLine().split("=")[1];
            // The second line is the header. split treats the separator as a regular expression.
            String[] headers = scanner.nextLine().split(separator);
            List<List> matrix = new ArrayList<>();
            while (scanner.hasNextLine()) {
                List rowVector = new ArrayList<>();
                // split drops trailing empty fields, so such rows come out shorter and get nulls
                // for the missing cells.
                rowVector.addAll(Arrays.asList(scanner.nextLine().split(separator)));
                matrix.add(rowVector);
            }
            return new DataHandler(headers, matrix);
        }
    }

    public void saveCsv(File pathToCsv) throws IOException {
        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(pathToCsv)))) {
            // The "sep=;" line lets readCsv load the file back. Semicolons in header names and
            // cells become commas so they do not create extra columns.
            out.println("sep=;");
            for (int i = 0; i < this.header.length; i++) {
                out.print(this.header[i].replace(";", ","));
                out.print(i != this.header.length - 1 ? ";" : "");
            }
            out.println();
            for (Object[] row : this.data) {
                for (int j = 0; j < row.length; j++) {
                    // Null cells are written as the text "null".
                    out.print(String.valueOf(row[j]).replace(";", ","));
                    out.print(j != row.length - 1 ? ";" : "");
                }
                out.println();
            }
        }
    }

    /**
     * Creates a new {@link DataHandler} object from a given FASTA file. The
     * FASTA entries as recorded as {@link #entries} in order to save later as
     * fasta.
     */
    public DataHandler readFasta(File pathToFasta) throws Exception {
        String[] headers = new String[]{"Header", "Sequence"};
        List<List> matrix = new ArrayList<>();
        // Rows follow the map's iteration order.
        entries = FastaReaderHelper.readFastaProteinSequence(pathToFasta);
        Iterator<Map.Entry<String, ProteinSequence>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ProteinSequence> entry = it.next();
            // Only the table copy has ";" replaced by ",", which keeps the CSV separator
            // unambiguous. The entries themselves are left as read.
            String head = entry.getValue().getOriginalHeader().replace(";", ",");
            String sequence = entry.getValue().getSequenceAsString();
            List rowVector = new ArrayList<>();
            rowVector.add(head);
            rowVector.add(sequence);
            matrix.add(rowVector);
        }
        return new DataHandler(headers, matrix);
    }

    /**
     * Gets the current {@link DataHandler} as a fasta format using the current
     * {@link #entries}.
     */
    public StringBuilder asFasta() throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This writes entries, not data, so table contents play no part. entries must have been
        // set by readFasta.
        FastaWriterHelper.writeProteinSequence(baos, entries.values());
        // toString decodes the bytes with the platform default charset.
        return new StringBuilder(baos.toString());
    }

    /**
     * Saves the current {@link DataHandler} as a fasta format using the current
     * {@link #entries}.
     */
    public void saveFasta(File file) throws Exception {
        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)))) {
            out.print(asFasta());
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(this.header);
    }
}
