package gui.explorer.panel.action;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.AMPEntry;
import model.similarity.PairwiseIdentityMatrix;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;

/**
 * Provides a wait dialog to perform background tasks.
 */
public abstract class AbstractSaveCellAction implements ActionListener {

    /**
     * Parent component.
     */
    protected JComponent parent;
    /**
     * Always existing wait dialog.
     */
    protected JDialog waitDialog;
    /**
     * Event information.
     */
    protected MouseEvent e;
    /**
     * Reference to the databases list (user and default).
     */
    protected LinkedHashMap<String, List<AMPEntry>> dataSets;
    /**
     * Output directory.
     */
    protected File outputDir;
    /**
     * Output format. It can be FASTA or CSV.
     */
    protected String format;
    /**
     * The {@link PairwiseIdentityMatrix} of the output directory, read by this action.
     */
    private PairwiseIdentityMatrix idMatrix;

    /**
     * Creates a new action to perform a save cell to file task. You can
     * choose between FASTA and CSV format.
     *
     * @param parent the parent instance.
     * @param e contains visual information.
     * @param dataSets reference to all the databases (default + custom
     * databases). If a database has not been loaded, it will be loaded from
     * the output directory.
     * @param outputDir current output directory
     * @param format FASTA or CSV.
     */
    public AbstractSaveCellAction(JComponent parent, MouseEvent e, LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, String format) {
        this.parent = parent;
        this.e = e;
        this.dataSets = dataSets;
        this.outputDir = outputDir;
        this.format = format;
        waitDialog = new JDialog((Window) parent.getTopLevelAncestor());
        waitDialog.setUndecorated(true);
        JPanel panel = new JPanel();
        JLabel label = new JLabel();
        label.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/loading.gif")));
        label.setText("Please, wait...");
        panel.add(label);
        waitDialog.add(panel);
        waitDialog.pack();
        waitDialog.setLocation(e.getLocationOnScreen());
    }

    /**
     * Returns a file chooser's selected file or null if no file was selected.
     *
     * @param fileName a suggested file name.
     * @param title dialog's title.
     * @return the selected file.
     * @throws Exception if the output file cannot be created.
     */
    protected File chooseFile(String fileName, String title) throws Exception {
        JFileChooser chooser = new JFileChooser(outputDir);
        if (format.equals("FASTA")) {
            chooser.setSelectedFile(new File(outputDir, fileName + ".fasta"));
        } else if (format.equals("CSV")) {
            chooser.setSelectedFile(new File(outputDir, fileName + ".csv"));
        }
        chooser.setDialogTitle(title);
        int returnVal = chooser.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file.exists() || file.createNewFile()) {
                return file;
            } else {
                throw new Exception("The output file cannot be created");
            }
        }
        return null;
    }

    /**
     * Check if a database exists either as a loaded database or saved on disk.
     *
     * @param dbName database name
     * @throws Exception if the database does not exist.
     */
    private void checkExistence(String dbName) throws Exception {
        if (!dataSets.containsKey(dbName)) {
            File fileBase = new File(outputDir, "customdb");
            File f = new File(fileBase, dbName + ".fasta.gzip");
            if (!f.exists()) {
                throw new Exception(String.format("The database '%s' has not been loaded from the directory: %s.\nIt does not exist either in the directory: %s ",
                        dbName, (new File(new File("."), "db")).getCanonicalPath(), fileBase.getCanonicalPath()));
            }
        }
    }

    /**
     * Returns a database from the list of dataSets. If the database has not
     * been loaded, it will be loaded from the outputDir.
     *
     * @param dbName database name.
     * @return the list of AMPSs belonging to db.
     * @throws Exception if the database cannot be retrieved.
     */
    public List<AMPEntry> getDatabase(String dbName) throws Exception {
        checkExistence(dbName);
        if (dataSets.containsKey(dbName)) {
            return dataSets.get(dbName);
        } else {
            File fileBase = new File(outputDir, "customdb");
            File f = new File(fileBase, dbName + ".fasta.gzip");
            try (FileInputStream fin = new FileInputStream(f);
                    GZIPInputStream gzipIn = new GZIPInputStream(fin);
                    ObjectInputStream objIn = new ObjectInputStream(gzipIn)) {
                LinkedHashMap<String, ProteinSequence> entries = FastaReaderHelper.readFastaProteinSequence(objIn);
                AMPEntry ampEntry;
                LinkedList<AMPEntry> list = new LinkedList<>();
                for (Map.Entry<String, ProteinSequence> entry : entries.entrySet()) {
                    ampEntry = new AMPEntry(entry.getValue());
                    ampEntry.setOwnerDb(dbName);
                    list.add(ampEntry);
                }
                dataSets.put(dbName, list);
                return list;
            } catch (Exception ex) {
                throw new Exception("Error reading the database '" + dbName + "' from file " + f.getCanonicalPath(), ex);
            }
        }
    }

    /**
     * PrintWriter hides write errors: this flushes out and throws when writing file failed, so a
     * save never reports success over an incomplete file.
     */
    protected static void checkWritten(PrintWriter out, File file) throws IOException {
        if (out.checkError()) {
            throw new IOException("Error writing file " + file.getAbsolutePath());
        }
    }

    /**
     * Returns the {@link PairwiseIdentityMatrix} from the output directory.
     *
     * @return original pairwise identity matrix.
     * @throws Exception if the matrix cannot be read.
     */
    public PairwiseIdentityMatrix getIdMatrix() throws Exception {
        if (idMatrix == null) {
            File fileBase = new File(outputDir, "pwidmtx");
            try (FileInputStream fin = new FileInputStream(new File(fileBase, "data.dat")); GZIPInputStream gzipIn = new GZIPInputStream(fin); ObjectInputStream objIn = new ObjectInputStream(gzipIn)) {
                idMatrix = (PairwiseIdentityMatrix) objIn.readObject();
            } catch (Exception ex) {
                throw new Exception("The output directory " + fileBase.getAbsolutePath() + " cannot be created", ex);
            }
        }
        return idMatrix;
    }
}
