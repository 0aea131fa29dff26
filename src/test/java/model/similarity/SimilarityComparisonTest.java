/*
 * Runs the similarity comparison end to end: a class-level setup drives one MainTask over two
 * small FASTA-backed databases, and most tests read back the files it writes into a temporary
 * folder. The explorer tests open result panels on the event dispatch thread and save single table
 * cells through the right-click action, answering its file chooser and message dialogs from the
 * test thread. The static fields filled by runMainTask are shared, so those tests depend on that
 * setup having run. Two tests build their own data: one checks histogram bin edges and which
 * directory a save reads, the other checks which options require the identity matrix.
 */
package model.similarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.Dialogs;
import gui.explorer.panel.DiversityPanel;
import gui.explorer.panel.DoverPanel;
import gui.explorer.panel.HistogramPanel;
import gui.explorer.panel.ISaveTableCell;
import gui.explorer.panel.NrdbPanel;
import gui.explorer.panel.SimOverlapPanel;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.AMPEntry;
import model.MainTask;
import model.TestData;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimilarityComparisonTest {

    // MainTask.execute attaches its log file to the logger "model", which must stay alive.
    private static final Logger MODEL = Logger.getLogger("model");

    /**
     * As a class rule the folder is created before the BeforeClass method runs and lives until
     * every test has finished, so load can use tmp.getRoot() during setup.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Results directory of the shared run; the explorer tests open and save from it.
     */
    private static File out;
    private static LinkedHashMap<String, List<AMPEntry>> databases;
    /**
     * Sum of every progress event value, so that it can be compared with calcSize once the run is
     * over.
     */
    private static final AtomicInteger progress = new AtomicInteger();
    /**
     * Holds only the latest size event, not a sum.
     */
    private static final AtomicInteger size = new AtomicInteger();
    private static int calcSize;

    /**
     * Identities by hand: ACDEFGHIKL/ACDEFGHIKW 0.9, KLMNPQRSTV/KLMNP-RSTV 0.9,
     * WWWWWWWWWW/ACDEFGHIKW 0.1, every other pair of different strings 0.0.
     */
    @BeforeClass
    public static void runMainTask() throws Exception {
        databases = new LinkedHashMap<>();
        // Database a lists ACDEFGHIKL twice, so its three distinct sequences give the pairs 0.9,
        // 0.0 and 0.1 behind the histogram. The five distinct strings across both databases give
        // the 5 in the expected calcSize.
        databases.put("a", load("a", "ACDEFGHIKL", "ACDEFGHIKW", "WWWWWWWWWW", "ACDEFGHIKL"));
        databases.put("b", load("b", "KLMNPQRSTV", "ACDEFGHIKL", "KLMNPRSTV"));
        out = tmp.newFolder("out");

        MainTask task = new MainTask(databases);
        task.setSimComp(true);
        SimilarityComparison sim = task.getSimCompTask();
        sim.setHistogram(true);
        // Four bins of width 0.25, written to histogram/a-4.csv and histogram/b-4.csv.
        sim.setBins(new LinkedList<>(Arrays.asList(4)));
        sim.setSimOverlap(true);
        // 70 appears as the 0.70 threshold in the simOverlap file names.
        sim.setOverlapThresholds(new LinkedList<>(Arrays.asList(70)));
        sim.setDiversity(true);
        sim.setRepresentatives(true);
        // From 85 to 95 in steps of 10, which gives the thresholds 0.85 and 0.95 seen in the
        // diversity rows and the nrdb file names.
        sim.setClusterThresholds(85, 95, 10);
        task.setOutputDir(out);
        PropertyChangeSupport monitor = new PropertyChangeSupport(task);
        monitor.addPropertyChangeListener("progress", e -> progress.addAndGet((Integer) e.getNewValue()));
        monitor.addPropertyChangeListener("size", e -> size.set((Integer) e.getNewValue()));
        task.addPropertyChangeSupport(monitor);
        task.execute();
        // Read after execute, so the expected step count is taken from the same configured task.
        calcSize = sim.calcSize();
    }

    private static List<AMPEntry> load(String db, String... seqs) throws Exception {
        File f = new File(tmp.getRoot(), db + ".fasta");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seqs.length; i++) {
            // The index in each header keeps the header unique, so the repeated ACDEFGHIKL stays a
            // separate entry after parsing.
            sb.append('>').append(db).append(i).append('\n').append(seqs[i]).append('\n');
        }
        Files.write(f.toPath(), sb.toString().getBytes());
        List<AMPEntry> list = new LinkedList<>();
        for (Map.Entry<String, ProteinSequence> e : FastaReaderHelper.readFastaProteinSequence(f).entrySet()) {
            AMPEntry amp = new AMPEntry(e.getValue());
            // The owning database is set on each entry, since the FASTA header alone does not
            // record it.
            amp.setOwnerDb(db);
            list.add(amp);
        }
        return list;
    }

    private static List<String> lines(String path) throws Exception {
        return Files.readAllLines(new File(out, path).toPath());
    }

    private static long records(File f) throws Exception {
        // Each FASTA record has exactly one header line starting with '>'.
        return Files.readAllLines(f.toPath()).stream().filter(l -> l.startsWith(">")).count();
    }

    @Test
    public void mainTaskWritesEverySimilarityResult() throws Exception {
        // 5 distinct sequences + matrix file + histogram + 2 ordered pairs + overlap output
        // + 2 keys * 2 cluster thresholds + diversity + representatives
        assertEquals(16, calcSize);
        // Equality with both counters means the announced size matched the plan and the progress
        // events added up to it.
        assertEquals(calcSize, size.get());
        assertEquals(calcSize, progress.get());

        // The matrix is stored as a Java-serialized object inside a gzip stream.
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(
                new FileInputStream(new File(out, "pwidmtx/data.dat"))))) {
            PairwiseIdentityMatrix m = (PairwiseIdentityMatrix) in.readObject();
            assertEquals(0.9, m.get("KLMNPRSTV", "KLMNPQRSTV"), 0);
            assertEquals(0.1, m.get("ACDEFGHIKW", "WWWWWWWWWW"), 0);
        }
        // a: pairs 0.9, 0.0, 0.1
        assertEquals(Arrays.asList("sep=;", "Interval; Frequency", "[0.00 - 0.25); 2",
                "[0.25 - 0.50); 0", "[0.50 - 0.75); 0", "[0.75 - 1.00); 1"), lines("histogram/a-4.csv"));
        // a has ACDEFGHIKL and ACDEFGHIKW in b; b has only ACDEFGHIKL in a
        assertEquals(Arrays.asList("sep=;", " ;a;b", "a;3;2", "b;1;3"),
                lines("simOverlap/simOverlap-0.70.number.csv"));
        assertTrue(new File(out, "simOverlap/simOverlap-0.70.percent.csv").exists());
        // b at 0.85: {KLMNPQRSTV, KLMNPRSTV}, {ACDEFGHIKL}; at 0.95 all apart
        assertEquals(Arrays.asList("sep=;", "Threshold; No. of clusters; Diversity",
                "0.85; 2; 0.67", "0.95; 3; 1.00"), lines("diversity/b.csv"));
        // At 0.85, ACDEFGHIKL and ACDEFGHIKW (0.9) share a cluster, leaving 2 representatives. At
        // 0.95 all three distinct sequences stay apart, and the repeated ACDEFGHIKL does not add a
        // fourth.
        assertEquals(2, records(new File(out, "nrdb/a-0.85.fasta")));
        assertEquals(3, records(new File(out, "nrdb/a-0.95.fasta")));
    }

    @Test
    public void explorerViewsOpenResultsAndCellSavesAgreeWithThem() throws Exception {
        // Only checks that the panel can be built on the result directory without failing.
        onEdt(() -> new NrdbPanel(out));
        // row 3 is [0.75 - 1.00): one pair in either database
        File pairs = save(onEdt(() -> new HistogramPanel(out)), 3, 1, "FASTA");
        assertEquals(2, records(pairs));
        // row a, column b
        File similar = save(onEdt(() -> new SimOverlapPanel(null, out)), 0, 2, "FASTA");
        // Matches the a;b cell of 2 in the overlap file: ACDEFGHIKL and ACDEFGHIKW of a reach 0.70
        // against b.
        assertEquals(2, records(similar));
        // row 0.85, column No. of clusters: both databases have 3 sequences in 2 clusters
        File clusters = save(onEdt(() -> new DiversityPanel(out)), 0, 1, "CSV");
        List<String> csv = Files.readAllLines(clusters.toPath());
        assertEquals(5, csv.size());
        // Both databases give 3 sequences in 2 clusters at 0.85, and the last line belongs to the
        // second cluster.
        assertTrue(csv.get(4).contains(";cluster_2;"));
    }

    /**
     * Identities on bin edges: ACDEFGHIKL/ACDEFGWWWW 0.6, ACDEFGHIKL/ACDEFGHWWW 0.7,
     * ACDEFGHWWW/ACDEFGWWWW 0.9. A save in another results directory comes first, so this one
     * must read its own directory's matrix.
     */
    @Test
    public void edgeIdentitiesFillTheBinThatHoldsThemAndSavesReadTheShownDirectory() throws Exception {
        LinkedHashMap<String, List<AMPEntry>> edges = new LinkedHashMap<>();
        edges.put("e", load("e", "ACDEFGHIKL", "ACDEFGHWWW", "ACDEFGWWWW"));
        File dir = tmp.newFolder("edges");
        MainTask task = new MainTask(edges);
        task.setSimComp(true);
        task.getSimCompTask().setHistogram(true);
        task.getSimCompTask().setBins(new LinkedList<>(Arrays.asList(10)));
        TestData.execute(task, dir);

        List<String> histogram = Files.readAllLines(new File(dir, "histogram/e-10.csv").toPath());
        // The sep and header lines come first, so bin k is at line k + 2. An identity of exactly
        // 0.6 lands in bin 6, [0.60 - 0.70), so lower edges are inclusive.
        assertEquals("[0.60 - 0.70); 1", histogram.get(8));
        assertEquals("[0.70 - 0.80); 1", histogram.get(9));
        assertEquals("[0.90 - 1.00); 1", histogram.get(11));
        // Saves a cell from the shared results first, so the following save in dir would read the
        // wrong matrix if the earlier one were reused.
        save(onEdt(() -> new HistogramPanel(out)), 3, 1, "CSV");
        // Row 7 is [0.70 - 0.80), which holds only the 0.7 pair ACDEFGHIKL/ACDEFGHWWW, so the file
        // gets two records.
        File pair = save(onEdt(() -> new HistogramPanel(dir)), edges, dir, 7, 1, "FASTA");
        assertEquals(2, records(pair));
    }

    /**
     * Shorthand for saves from the shared run, using its databases and output directory.
     */
    private File save(DoverPanel panel, int row, int col, String format) throws Exception {
        return save(panel, databases, out, row, col, format);
    }

    /**
     * Right-click save of one table cell as the explorer does it, answering its dialogs.
     */
    private File save(DoverPanel panel, LinkedHashMap<String, List<AMPEntry>> dataSets, File dir, int row,
            int col, String format) throws Exception {
        // The name is built from the directory name, row, column and format, for example
        // out31.FASTA, so saves in different tests do not overwrite each other.
        File file = new File(tmp.getRoot(), dir.getName() + row + col + "." + format);
        // A single right-button click at the panel origin, as the save action expects from a
        // context-menu click.
        MouseEvent e = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 0, 0, 1, false,
                MouseEvent.BUTTON3);
        // Posted without waiting, because the action blocks in its modal dialogs until this thread
        // answers them below.
        SwingUtilities.invokeLater(() -> ((ISaveTableCell) panel)
                .getSaveAction(e, dataSets, dir, row, col, format).actionPerformed(null));
        JFileChooser chooser = Dialogs.find(JFileChooser.class);
        Dialogs.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The message dialog is dismissed with OK, and its text must report success. Otherwise the
        // text becomes the assertion message.
        String message = Dialogs.answer(JOptionPane.OK_OPTION, null);
        assertTrue(message, message.contains("successfully"));
        return file;
    }

    /**
     * Builds Swing components on the event dispatch thread and waits up to 20 seconds. A timeout
     * throws TimeoutException, and an exception from the callable comes back wrapped in
     * ExecutionException.
     */
    private static <T> T onEdt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void everyOptionNeedsTheMatrixAndNoneComputesNothing() throws Exception {
        LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<>();
        data.put("a", load("a", "ACDEFGHIKL", "ACDEFGHIKW"));
        // Built without MainTask, so the keys and the non-duplicated data are set by hand.
        SimilarityComparison sim = new SimilarityComparison(data);
        sim.setKeys(new String[]{"a"});
        sim.setNonDuplicated(data);
        File dir = tmp.newFolder("none");
        sim.setOutputDir(dir);
        sim.addPropertyChangeSupport(new PropertyChangeSupport(this));
        assertFalse(sim.isIdMatrixToBeComputed());
        assertEquals(0, sim.calcSize());
        // With no option enabled the task does no work, which leaves the output directory empty.
        MainTask.fjPool.invoke(sim.getTask());
        assertEquals(0, dir.list().length);

        // Each option is enabled alone and then cleared, so every check shows that this one option
        // by itself requires the matrix.
        sim.setHistogram(true);
        assertTrue(sim.isIdMatrixToBeComputed());
        sim.setHistogram(false);
        sim.setSimOverlap(true);
        assertTrue(sim.isIdMatrixToBeComputed());
        sim.setSimOverlap(false);
        sim.setDiversity(true);
        assertTrue(sim.isIdMatrixToBeComputed());
        sim.setDiversity(false);
        sim.setRepresentatives(true);
        assertTrue(sim.isIdMatrixToBeComputed());
    }
}
