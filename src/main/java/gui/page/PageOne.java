package gui.page;

import gui.WizardMain;
import gui.WizardPage;
import model.MainTask;

// SKELETON: to be written (issue 4)
public class PageOne extends WizardPage {

    public PageOne(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        super(mainWindow, title, description, mainTask);
    }

}
