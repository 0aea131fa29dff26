/*
 * Checks PageTwo, where the output directory and analyses are chosen. Next is refused without a
 * directory, the browse chooser picks directories only, and the checked analyses decide whether
 * Next goes to PageThree or PageFive. MainTask is subclassed so that the last value given to
 * setIdenComp is recorded in idenComp.
 */
package gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.Dialogs;
import gui.WizardMain;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import model.MainTask;
import model.TestData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageTwoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WizardMain main;
    /**
     * Stays null until the page calls setIdenComp.
     */
    private Boolean idenComp;

    @After
    public void close() {
        Wizard.close(main);
    }

    @Test
    public void setsTheOutputAndSkipsTheUncheckedAnalysis() throws Exception {
        MainTask task = new MainTask(TestData.databases()) {
            @Override
            public void setIdenComp(boolean idenComp) {
                PageTwoTest.this.idenComp = idenComp;
                super.setIdenComp(idenComp);
            }
        };
        main = Wizard.show(task);
        Wizard.next(main);
        PageTwo page = (PageTwo) Wizard.current(main);
        // No directory has been set yet, so Next is refused and PageTwo stays current.
        assertEquals("You must choose an output directory.", Wizard.nextRefused(main));
        assertSame(page, Wizard.current(main));

        File dir = tmp.newFolder("out");
        SwingUtilities.invokeLater(page.browseBtn::doClick);
        JFileChooser jfc = Dialogs.find(JFileChooser.class);
        assertEquals(JFileChooser.DIRECTORIES_ONLY, jfc.getFileSelectionMode());
        Dialogs.onEdt(() -> {
            jfc.setSelectedFile(dir);
            jfc.approveSelection();
        });
        // Identical comparison off and similarity on, its default, makes Next skip to PageFive.
        Dialogs.onEdt(page.idenCheckBox::doClick);
        Wizard.next(main);
        assertTrue(Wizard.current(main) instanceof PageFive);
        assertEquals(dir, task.getOutputDir());
        assertFalse(idenComp);
        assertTrue(task.isSimComp());

        Wizard.prev(main);
        // Both boxes toggled back leave only the identical comparison, so Next goes to PageThree.
        Dialogs.onEdt(page.idenCheckBox::doClick);
        Dialogs.onEdt(page.simCheckBox::doClick);
        Wizard.next(main);
        assertTrue(Wizard.current(main) instanceof PageThree);
        assertTrue(idenComp);
        assertFalse(task.isSimComp());
    }

    @Test
    public void refusesAMissingDirectoryAndNoAnalysis() throws Exception {
        PageTwo page = new PageTwo(null, "", "", new MainTask(TestData.databases()));
        File missing = new File(tmp.getRoot(), "missing");
        // The directory does not exist, so the page's check refuses it and names the path.
        page.dirField.setText(missing.getPath());
        assertEquals("The output directory " + missing.getPath() + " does not exist.", Wizard.refusal(page));

        page.dirField.setText(tmp.getRoot().getPath());
        // With both analyses unchecked, the check fails even with a valid directory.
        page.idenCheckBox.setSelected(false);
        page.simCheckBox.setSelected(false);
        assertEquals("You must select at least one analysis to compute.", Wizard.refusal(page));
    }
}
