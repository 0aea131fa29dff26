/*
 * Starts the wizard in two ways. In this JVM, the start pane must offer "scratch" and "computed
 * results"; answering "scratch" must bring up a showing WizardMain frame whose main task holds
 * three data sets. As a separate java process run in an empty temporary directory, the program
 * must end by itself and print that 'db' is missing from that directory.
 */
package gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.Test;

public class WizardMainTest {

    @Test
    public void startShowsTheStartDialogAndScratchOpensTheWizard() {
        WizardMain.main(new String[0]);
        JOptionPane start = Dialogs.find(JOptionPane.class);
        assertArrayEquals(new Object[]{"scratch", "computed results"}, start.getSelectionValues());
        // The returned message is not checked; only the chosen value matters here.
        Dialogs.answer(JOptionPane.OK_OPTION, "scratch");

        WizardMain wizard = null;
        // The frame appears only after the dialog is handled, so this polls up to 100 times at 50
        // ms, about five seconds, before giving up.
        for (int i = 0; i < 100 && wizard == null; i++) {
            Dialogs.sleep(50);
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof WizardMain && frame.isShowing()) {
                    wizard = (WizardMain) frame;
                }
            }
        }
        assertNotNull("the wizard is shown", wizard);
        assertEquals(3, wizard.getMainTask().getDataSets().size());
        Dialogs.onEdt(wizard::dispose);
    }

    @Test
    public void startWithoutDbLogsTheMissingDirectoryAndOpensNoWindow() throws Exception {
        File empty = Files.createTempDirectory("nodb").toFile();
        // The child reuses this JVM's java binary and class path; merging stderr into stdout lets
        // one stream carry the log line checked below.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "gui.WizardMain")
                .directory(empty).redirectErrorStream(true).start();
        // With no window to keep it alive, the program ends by itself.
        assertTrue("the program ends", process.waitFor(60, TimeUnit.SECONDS));
        // Read only after waitFor has reported the process ended, so the whole output is there.
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(output, output.contains("The directory 'db' is not found in " + empty.getCanonicalPath()));
    }
}
