package gui;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import model.MainTask;

/**
 * Base for one step of the wizard. The window title follows the page being shown, and by default
 * cancelling or finishing ends the whole program.
 */
public abstract class WizardPage extends JPanel {

    protected static final Logger log =
            Logger.getLogger(WizardPage.class.getName());
    private static long _idCounter = 0L;
    /**
     * Ids are given in creation order from a counter shared by all pages, starting at 0.
     */
    private final long _id = _idCounter++;
    protected String _title;
    protected String _description;
    protected IWizardController _controller;
    protected MainTask mainTask;
    protected boolean last;
    protected boolean finish;
    protected WizardMain mainWindow;

    /**
     * Creates a new instance of WizardPage
     *
     * @param mainWindow
     * @param title
     * @param description
     * @param mainTask
     */
    public WizardPage(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        this.mainWindow = mainWindow;
        _title = title;
        _description = description;
        this.mainTask = mainTask;
        this.last = false;
        this.finish = false;
    }

    /**
     * The id as decimal text; for example, the third page created returns "2".
     */
    public final String getId() {
        return "" + _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Returns true if the page is the last one of the wizard.
     *
     * @return last
     */
    public boolean isLast() {
        return last;
    }

    /**
     * Returns true if finishing this page will finalize the execution.
     *
     * @return finish
     */
    public boolean isFinish() {
        return finish;
    }

    public void registerController(IWizardController controller) {
        _controller = controller;
    }

    @Override
    public String toString() {
        return this.getId() + ": " + this.getTitle();
    }

    /**
     * Default behavior is asking for confirmation and exiting the application.
     * For some pages you may want to overwrite this method.
     *
     * @param path
     */
    public void onCancel(List<WizardPage> path) {
        int n = JOptionPane.showConfirmDialog(mainWindow,
                "Are you sure you want to quit?",
                "Confirm", JOptionPane.YES_NO_OPTION);
        // Only Yes exits. No, or closing the dialog, leaves the user on the page.
        if (n == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    /**
     * Default behavior is exiting the application. For some pages you may want
     * to overwrite this method to exit the application, maybe saving
     * configuration settings.
     *
     * @param path
     */
    public void onFinish(List<WizardPage> path) {
        // Exits with status 0 whatever the path holds.
        System.exit(0);
    }

    /**
     * Default behavior is admitting navigation. For some pages you may want to
     * overwrite this method to ensure some data is valid before moving to the
     * next page.
     *
     * @param path
     */
    public void onNext(List<WizardPage> path) {
        this.onPageChanged(path);
    }

    /**
     * Default behavior is admitting navigation. For some pages you may want to
     * overwrite this method to ensure some operations are allowed before moving
     * to the previous page.
     *
     * @param path
     */
    public void onPrev(List<WizardPage> path) {
        this.onPageChanged(path);
    }

    protected void onPageChanged(List<WizardPage> path) {
        // The last entry of the path is the page now shown. The path must not be empty.
        WizardPage currentPage = path.get(path.size() - 1);
        this.mainWindow.setTitle(currentPage.getTitle());
    }
}
