package gui.template;

import gui.IWizardController;
import gui.WizardPage;

import javax.swing.JPanel;

/**
 * Abstract super class for all page templates (the templates that define the
 * layout of the overall GUI).
 * 
 *
 */
public abstract class PageTemplate extends JPanel {

	/**
	 * The (external) controller for the user of this {@link PageTemplate}.
	 * Can be used to pass information from this panel back into the
	 * wizard, whose {@link WizardPage}s are the actual users of the 
	 * template.
	 */
	private IWizardController _controller = null;
	
	/**
	 * Sets a particular {@link WizardPage} to be displayed by this
	 * {@link PageTemplate}
	 * 
	 * @param page Page to be displayed
	 */
	abstract public void setPage(WizardPage page);

	/**
	 * Registers an external controller for this page template
	 * @param controller
	 */
	public void registerController(IWizardController controller) {
		// A later call replaces any earlier controller. Passing null leaves the template with no
		// controller.
		_controller = controller;
	}
	
	/**
	 * Returns the (external) controller for the user of this page template or <code>null</code>,
	 * if no such controller has been registered.
	 * 
	 * @return
	 */
	protected IWizardController getController() {
		// May be null, so subclasses must check before using it.
		return _controller;
	}
	
}
