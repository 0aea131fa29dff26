package gui.page;

import gui.Dialogs;
import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.MainTask;

/**
 * Test helper: the wizard window, its Next and Prev buttons and its pages' checks.
 */
final class Wizard {

    private Wizard() {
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
