/*
 * Computes identical and similarity results once for the test databases into a temporary
 * directory, opens one ResultExplorer on them, and drives its views on the event dispatch thread.
 * A test picks a view in the explorer's option box, then presses Save or right-clicks a table
 * cell, and answers the file chooser and message panes that follow through Dialogs. All tests
 * share the explorer and the directory, so their saved files sit side by side and a view left
 * selected by one test is still selected when the next starts.
 */
package gui.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gui.Dialogs;
import gui.explorer.ResultExplorer.Option;
import gui.explorer.component.HeatMapX;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.DoverPanel;
import gui.explorer.panel.IdenOverlapPanel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import model.AMPEntry;
import model.MainTask;
import model.TestData;
import model.identical.IdenticalComparison;
import model.similarity.SimilarityComparison;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResultExplorerTest {

    private static File dir;
    private static ResultExplorer explorer;

    @BeforeClass
    public static void computeAndOpen() throws Exception {
        dir = Files.createTempDirectory("explorer").toFile();
        // A database name may hold '-', as the histogram and NRDB file names do.
        LinkedHashMap<String, List<AMPEntry>> databases = TestData.databases();
        // Removing gamma and putting it back under the new key moves it to the end of the
        // LinkedHashMap, so "gamma-ray" is the third and last database that assertLastDataset
        // looks for; each entry's owner is renamed to match.
        List<AMPEntry> gamma = databases.remove("gamma");
        gamma.forEach(amp -> amp.setOwnerDb("gamma-ray"));
        databases.put("gamma-ray", gamma);
        MainTask task = new MainTask(databases);
        IdenticalComparison iden = task.getIdenCompTask();
        iden.setNonDuplicationRate(true);
        iden.setIdenOverlap(true);
        iden.setExtOverlap(true);
        iden.setNrdb(true);
        task.setIdenComp(true);
        SimilarityComparison sim = task.getSimCompTask();
        sim.setHistogram(true);
        // A single bin count of 10 gives the ten-row histogram table checked later.
        sim.setBins(new LinkedList<>(List.of(10)));
        task.setSimComp(true);
        TestData.execute(task, dir);
        Dialogs.onEdt(() -> {
            try {
                // Built and shown on the event thread; a checked exception becomes an
                // AssertionError so setup fails instead of leaving explorer null.
                explorer = new ResultExplorer(databases, dir);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            explorer.setVisible(true);
        });
    }

    @AfterClass
    public static void close() {
        Dialogs.onEdt(explorer::dispose);
    }

    @Test
    public void identicalOverlapShowsTableAndHeatMapSavesAndZooms() throws Exception {
        DoverPanel panel = show(Option.Identical);
        assertEquals(3, panel.getTable().getRowCount());
        // The saved CSV opens with a "sep=" line naming ';' as its separator.
        assertTrue(read(save("iden.csv")).startsWith("sep=;"));

        Dialogs.onEdt(() -> Dialogs.child(panel, JTabbedPane.class, t -> true).setSelectedIndex(1));
        HeatMapX heatMap = Dialogs.child(panel, HeatMapX.class, h -> true);
        JButton zoomIn = Dialogs.child(explorer, JButton.class, b -> "Zoom in".equals(b.getText()));
        assertNotNull("Zoom in is on the toolbar", zoomIn);
        assertNotNull(Dialogs.child(explorer, JButton.class, b -> "Zoom out".equals(b.getText())));
        // Laid out before measuring, so the width compared is the current one; one Zoom in click
        // is expected to add exactly 50 pixels.
        Dialogs.onEdt(explorer::validate);
        int width = heatMap.getWidth();
        Dialogs.onEdt(() -> {
            zoomIn.doClick();
            explorer.validate();
        });
        assertEquals(width + 50, heatMap.getWidth());

        assertPngWithOfferedName(Option.Identical);
    }

    @Test
    public void histogramDataTabSavesItsTableAndChartFollowsTheBounds() throws Exception {
        DoverPanel panel = show(Option.Histogram);
        assertEquals(10, panel.getTable().getRowCount());
        assertLastDataset(panel, "gamma-ray");
        assertTrue(read(save("histogram.csv")).contains("Interval"));

        Dialogs.onEdt(() -> Dialogs.child(panel, JTabbedPane.class, t -> true).setSelectedIndex(1));
        // The box is told apart by its ten items; with index 2 chosen the chart is expected to
        // keep 8 of the 10 intervals, 10 minus 2.
        Dialogs.onEdt(() -> Dialogs.child(panel, JComboBox.class, c -> c.getItemCount() == 10).setSelectedIndex(2));
        // An empty event waits until the event thread has handled what the selection queued,
        // before the chart is read.
        Dialogs.onEdt(() -> { });
        ChartPanel chart = Dialogs.child(panel, ChartPanel.class, c -> true);
        assertEquals(8, ((CategoryPlot) chart.getChart().getPlot()).getDataset().getColumnCount());
        assertPngWithOfferedName(Option.Histogram);
    }

    @Test
    public void csvSaveOfATableWithAnotherSeparatorReadsBack() throws Exception {
        // As a spreadsheet program may save it: ',' separates, and a cell holds a ';'.
        File csv = new File(dir, "comma.csv");
        // The file names ',' as separator in its sep line; reading the saved copy back is expected
        // to give "one,two", so the cell's ';' does not survive the save as is.
        Files.write(csv.toPath(), "sep=,\nDatabase,Note\nalpha,one;two\n".getBytes());
        File saved = new File(dir, "saved.csv");
        new DataHandler(csv).saveCsv(saved);
        assertEquals("one,two", new DataHandler(saved).data[0][1]);
    }

    @Test
    public void nonRedundantFastaViewSavesFasta() throws Exception {
        DoverPanel panel = show(Option.NRDB);
        assertLastDataset(panel, "gamma-ray");
        // Switching the NRDB view to FASTA makes Save write records, each starting with a '>'
        // header.
        Dialogs.onEdt(Dialogs.child(panel, JRadioButton.class, r -> "fasta".equals(r.getText()))::doClick);
        assertTrue(read(save("nrdb.fasta")).startsWith(">"));
    }

    @Test
    public void rightClickOnACellSavesItsSequences() throws Exception {
        // Non-duplicate sequences of the first database, and its sequences found in one database only.
        assertEquals(9, saveCell(show(Option.NonDuplicate), 0, 2, "nd.fasta"));
        // Each count is the number of '>' headers in the saved FASTA; the extended view uses
        // column 1 of row 0 where the non-duplicate view uses column 2.
        assertEquals(7, saveCell(show(Option.Extended), 0, 1, "ext.fasta"));
        // Sequences of alpha also in beta: a cell above the diagonal of the Percent form.
        DoverPanel identical = show(Option.Identical);
        Dialogs.onEdt(() -> {
            Dialogs.child(identical, JTabbedPane.class, t -> true).setSelectedIndex(0);
            Dialogs.child(identical, JComboBox.class, c -> c.getItemAt(0) instanceof IdenOverlapPanel.Option)
                    .setSelectedItem(IdenOverlapPanel.Option.Percent);
        });
        // The Percent form must be selected first; its row 0, column 2 cell is expected to yield 2
        // sequences.
        assertEquals(2, saveCell(identical, 0, 2, "iden.fasta"));
    }

    private static void assertLastDataset(DoverPanel panel, String name) {
        // The database box is the one with three items; its last item must be the renamed
        // database, so a name with '-' survives loading from the output files.
        Dialogs.onEdt(() -> assertEquals(name,
                Dialogs.child(panel, JComboBox.class, c -> c.getItemCount() == 3).getItemAt(2).toString()));
    }

    /**
     * Presses Save, accepts the offered name and checks that it names the PNG written.
     */
    private static void assertPngWithOfferedName(Option option) throws Exception {
        // Null accepts the chooser's offered name; the PNG must carry the option's name and must
        // not get a second ".png" suffix.
        save(null);
        assertNotNull(ImageIO.read(new File(dir, option + ".png")));
        assertFalse(new File(dir, option + ".png.png").exists());
    }

    /**
     * Right-clicks the cell, saves it as FASTA and checks the success message; returns the
     * number of sequences written.
     */
    private static long saveCell(DoverPanel panel, int row, int col, String name) throws Exception {
        JTable table = panel.getTable();
        Dialogs.onEdt(() -> {
            java.awt.Rectangle cell = table.getCellRect(row, col, true);
            // A right-button click with the popup flag set, aimed 2 pixels inside the cell and
            // dispatched straight to the table.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0,
                    cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem item = null;
        // The popup menu may sit in a window of its own, so every showing window is searched until
        // the item is found.
        for (Window window : Window.getWindows()) {
            if (item == null && window.isShowing()) {
                item = Dialogs.child(window, JMenuItem.class, i -> "Save data as FASTA".equals(i.getText()));
            }
        }
        JMenuItem fasta = item;
        // A click on the item also closes its menu, so the next lookup finds only a new one.
        SwingUtilities.invokeLater(() -> {
            // Posted with invokeLater rather than waited on, because doClick opens a modal file
            // chooser that would hold invokeAndWait until it closes.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            fasta.doClick();
        });
        JFileChooser chooser = Dialogs.find(JFileChooser.class);
        File file = new File(dir, name);
        Dialogs.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Closes the success pane with OK and checks its message.
        assertTrue(Dialogs.answer(JOptionPane.OK_OPTION, null).contains("saved successfully"));
        // One '>' per FASTA record, so this counts the sequences written.
        return read(file).chars().filter(c -> c == '>').count();
    }

    private static DoverPanel show(Option option) {
        // The view selector is the combo box whose first item is an Option.
        Dialogs.onEdt(() -> Dialogs.child(explorer, JComboBox.class, c -> c.getItemAt(0) instanceof Option).setSelectedItem(option));
        // The explorer builds the panel in a later event.
        Dialogs.onEdt(() -> { });
        // Read off the event thread; the empty event above has let the panel for this option be
        // built.
        return explorer.panels.get(option);
    }

    /**
     * Presses Save and chooses the file, or accepts the offered one when name is null; returns
     * the file chosen.
     */
    private static File save(String name) {
        // The Save button is taken as the first button found that has an Action.
        JButton save = Dialogs.child(explorer, JButton.class, b -> b.getAction() != null);
        // Posted, not waited on, since the click opens a modal chooser that this thread must then
        // answer.
        SwingUtilities.invokeLater(save::doClick);
        JFileChooser chooser = Dialogs.find(JFileChooser.class);
        File file = name == null ? null : new File(dir, name);
        Dialogs.onEdt(() -> {
            if (file != null) {
                chooser.setSelectedFile(file);
            }
            chooser.approveSelection();
        });
        // Lets the event thread finish writing after the chooser closes, so the caller can read
        // the file.
        Dialogs.onEdt(() -> { });
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
