package gui.page;

import gui.WizardMain;
import gui.WizardPage;
import model.MainTask;

// SKELETON: to be written (issue 4)
public class PageTwo extends WizardPage {

    public PageTwo(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        super(mainWindow, title, description, mainTask);
    }

    public boolean isPageThreeSelected() {
        return true;
    }

    public boolean isPageFiveSelected() {
        return true;
    }
}
