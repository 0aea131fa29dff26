package model;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;

/**
 * Test helper: the example databases of db/, loaded as WizardMain loads them, and a run of a
 * MainTask into a directory.
 */
public final class TestData {

    /**
     * MainTask and PageSix attach handlers to the logger "model", which LogManager holds weakly;
     * logging.properties keeps it alive in the program, this reference in the tests.
     */
    public static final Logger MODEL_LOGGER = Logger.getLogger("model");

    private TestData() {
    }

    public static LinkedHashMap<String, List<AMPEntry>> databases() throws Exception {
        LinkedHashMap<String, List<AMPEntry>> databases = new LinkedHashMap<>();
        File[] files = new File("db").listFiles((dir, name) -> name.endsWith(".fasta"));
        Arrays.sort(files);
        for (File f : files) {
            String ds = f.getName().substring(0, f.getName().indexOf(".fasta"));
            List<AMPEntry> list = new LinkedList<>();
            for (ProteinSequence seq : FastaReaderHelper.readFastaProteinSequence(f).values()) {
                AMPEntry amp = new AMPEntry(seq);
                amp.setOwnerDb(ds);
                list.add(amp);
            }
            databases.put(ds, list);
        }
        return databases;
    }

    /**
     * Runs the task into dir as PageSix does, with a monitor that nobody listens to.
     */
    public static File execute(MainTask task, File dir) throws Exception {
        task.setOutputDir(dir);
        task.addPropertyChangeSupport(new PropertyChangeSupport(task));
        task.execute();
        return dir;
    }
}
