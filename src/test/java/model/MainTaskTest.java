package model;

import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Nothing in this test makes the logger "model" beforehand (TestData would), as when the
     * program is started with a logging configuration of the user's own.
     */
    @Test
    public void savesTheAddedDatabaseAndTheLogOfTheRun() throws Exception {
        MainTask task = new MainTask(new LinkedHashMap<>());
        task.addDataSetFromFile("added", new File("db/alpha.fasta"));
        task.setIdenComp(true);
        task.getIdenCompTask().setNonDuplicationRate(true);
        File out = tmp.getRoot();
        task.setOutputDir(out);
        task.addPropertyChangeSupport(new PropertyChangeSupport(task));
        task.execute();

        assertTrue(new File(out, "nonDuplication/nd.csv").exists());
        assertTrue(new File(out, "customdb/added.fasta.gzip").exists());
        String log = new String(Files.readAllBytes(new File(out, "DoverAnalyzer.log").toPath()));
        assertTrue(log, log.contains("Selected databases: added.") && log.contains("Completed."));
    }
}
