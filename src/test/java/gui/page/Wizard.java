package gui.page;

import gui.Dialogs;
import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.AMPEntry;
import model.MainTask;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;

/**
 * Test helper: the example databases, the wizard window and its Next button.
 */
final class Wizard {

    /**
     * PageSix attaches its log window to the logger "model", which WizardMain.main makes exist by
     * reading logging.properties; held here so that it exists in the tests too.
     */
    static final Logger MODEL = Logger.getLogger("model");

    private Wizard() {
    }

    /**
     * db/*.fasta read as WizardMain.load reads them.
     */
    static LinkedHashMap<String, List<AMPEntry>> databases() throws Exception {
        LinkedHashMap<String, List<AMPEntry>> databases = new LinkedHashMap<>();
        for (String ds : new String[] {"alpha", "beta", "gamma"}) {
            List<AMPEntry> list = new LinkedList<>();
            for (ProteinSequence seq : FastaReaderHelper.readFastaProteinSequence(new File("db", ds + ".fasta")).values()) {
                AMPEntry amp = new AMPEntry(seq);
                amp.setOwnerDb(ds);
                list.add(amp);
            }
            databases.put(ds, list);
        }
        return databases;
    }

    static WizardMain show(MainTask task) {
        WizardMain[] main = new WizardMain[1];
        Dialogs.onEdt(() -> {
            main[0] = new WizardMain(task);
            main[0].setVisible(true);
        });
        return main[0];
    }

    /**
     * Presses Next and waits until the new page is in place; an error dialog is left open.
     */
    static void next(WizardMain main) {
        SwingUtilities.invokeLater(() -> main.getWizardContainer().next());
        Dialogs.onEdt(() -> { });
        Dialogs.onEdt(() -> { });
    }

    static void prev(WizardMain main) {
        Dialogs.onEdt(() -> main.getWizardContainer().prev());
        Dialogs.onEdt(() -> { });
    }

    /**
     * Presses Next where the page's check refuses it; returns the message of the error dialog.
     */
    static String nextRefused(WizardMain main) {
        next(main);
        return Dialogs.answer(JOptionPane.OK_OPTION, null);
    }

    static WizardPage current(WizardMain main) {
        List<WizardPage> path = main.getWizardContainer().getPath();
        return path.get(path.size() - 1);
    }

    /**
     * The message of the page's check, or null when it passes.
     */
    static String refusal(IWizardValidation page) {
        String[] message = new String[1];
        Dialogs.onEdt(() -> {
            try {
                page.validatePage();
            } catch (Exception ex) {
                message[0] = ex.getMessage();
            }
        });
        return message[0];
    }

    static void close(WizardMain main) {
        if (main != null) {
            Dialogs.onEdt(main::dispose);
        }
    }
}
