/*
 * Navigation over a path of wizard pages: moving forward, back or to a visited index, finishing,
 * cancelling and switching the buttons on or off.
 */
package gui;

import java.util.List;

public interface IWizardController {
	public List<WizardPage> getPath();
	public void visitPage(int index);
	public void next();
	public void prev();
	public void finish();
	public void cancel();
	
	public void setNextEnabled(boolean enabled);
	public void setPrevEnabled(boolean enabled);
	public void setFinishEnabled(boolean enabled);
}
