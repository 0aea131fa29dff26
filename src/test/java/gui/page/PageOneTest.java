/*
 * Checks PageOne, the first wizard page. It covers moving databases between the selected and
 * non-selected lists, adding a database from a FASTA file, and adding one merged over all selected
 * databases. It also checks the messages for a name already in use, a file without a header and an
 * empty selection. add queues the button click on the event thread and answers the chooser and
 * name dialogs it opens from the test thread.
 */
package gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.Dialogs;
import gui.WizardMain;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.MainTask;
import model.TestData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageOneTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WizardMain main;

    @After
    public void close() {
        Wizard.close(main);
    }

    private static List<String> names(JList<String> list) {
        List<String> names = new ArrayList<>();
        // The list model is read on the event thread and is taken to be a DefaultListModel of
        // names.
        Dialogs.onEdt(() -> names.addAll(Collections.list(((DefaultListModel<String>) list.getModel()).elements())));
        return names;
    }

    /**
     * Clicks the button and answers the file chooser, when a file is given, and the name dialog;
     * returns the name offered.
     */
    private static Object add(JButton button, File file, String name) {
        // Queued rather than waited for, so the dialogs the click opens can be found and answered
        // here.
        SwingUtilities.invokeLater(button::doClick);
        if (file != null) {
            JFileChooser jfc = Dialogs.find(JFileChooser.class);
            Dialogs.onEdt(() -> {
                jfc.setSelectedFile(file);
                jfc.approveSelection();
            });
        }
        // The name dialog's initial value is the name the page offers, such as "extra" for
        // extra.fasta.
        Object offered = Dialogs.find(JOptionPane.class).getInitialSelectionValue();
        // OK with the given name; any message that follows is answered by the caller.
        Dialogs.answer(JOptionPane.OK_OPTION, name);
        return offered;
    }

    private File fasta(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void movesAndAddsDatabases() throws Exception {
        MainTask task = new MainTask(TestData.databases());
        main = Wizard.show(task);
        PageOne page = (PageOne) Wizard.current(main);

        Dialogs.onEdt(() -> page.selectedList.setSelectedValue("beta", false));
        Dialogs.onEdt(page.removeBtn::doClick);
        // Removing beta moves it from the selected list to the task's non-selected databases.
        assertEquals(Arrays.asList("alpha", "gamma"), names(page.selectedList));
        assertEquals(Arrays.asList("beta"), new ArrayList<>(task.getNonSelected().keySet()));
        Dialogs.onEdt(() -> page.nonSelectedList.setSelectedValue("beta", false));
        Dialogs.onEdt(page.recoverBtn::doClick);
        // A recovered database goes to the end of the list, not back to its old place.
        assertEquals(Arrays.asList("alpha", "gamma", "beta"), names(page.selectedList));
        assertEquals(Collections.emptyList(), names(page.nonSelectedList));

        // Two records with headers, so the new database holds two entries.
        File file = fasta("extra.fasta", ">x1 a\nKKKWWWLLLAAAGGG\n>x2 b\nLYDETQGMFSQ\n");
        assertEquals("extra", add(page.addFileBtn, file, "extra"));
        assertEquals(2, task.getDataSets().get("extra").size());
        assertEquals(Arrays.asList("alpha", "gamma", "beta", "extra"), names(page.selectedList));
        add(page.addOverAllBtn, null, "all");
        // The merged database holds the entries of all four selected databases: the three example
        // ones and extra's two.
        assertEquals(10 + 11 + 10 + 2, task.getDataSets().get("all").size());
        assertEquals(Arrays.asList("alpha", "gamma", "beta", "extra", "all"), names(page.selectedList));

        Wizard.next(main);
        assertTrue(Wizard.current(main) instanceof PageTwo);
    }

    @Test
    public void refusesUsedNamesBadFilesAndNoDatabase() throws Exception {
        MainTask task = new MainTask(TestData.databases());
        main = Wizard.show(task);
        PageOne page = (PageOne) Wizard.current(main);

        // The file has no ">" header line, so adding it is refused with a bad-input message.
        add(page.addFileBtn, fasta("bad.fasta", "no header\nKKK\n"), "bad");
        assertTrue(Dialogs.answer(JOptionPane.OK_OPTION, null).startsWith("Bad input file."));
        // The file is valid, but the name alpha is already taken.
        add(page.addFileBtn, fasta("ok.fasta", ">x1\nKKK\n"), "alpha");
        assertEquals("The dataset named 'alpha' already exists.", Dialogs.answer(JOptionPane.OK_OPTION, null));
        add(page.addOverAllBtn, null, "beta");
        assertEquals("The dataset named 'beta' already exists.", Dialogs.answer(JOptionPane.OK_OPTION, null));
        // Neither refused add changed the task's databases or the list.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), new ArrayList<>(task.getDataSets().keySet()));
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), names(page.selectedList));

        for (String ds : new String[] {"alpha", "beta", "gamma"}) {
            Dialogs.onEdt(() -> page.selectedList.setSelectedValue(ds, false));
            Dialogs.onEdt(page.removeBtn::doClick);
        }
        // With nothing selected, Next shows an error and the page stays current.
        assertEquals("You must select at least one database.", Wizard.nextRefused(main));
        assertSame(page, Wizard.current(main));
    }
}
