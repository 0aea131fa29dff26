package gui.template;

import gui.WizardContainer;
import gui.WizardPage;

import java.awt.CardLayout;
import java.util.logging.Logger;

/**
 * 
 * A {@link PageTemplate} that switches between display {@link WizardPage} by
 * means of a card layout
 * 
 *
 */
public class DefaultPageTemplate extends PageTemplate {

	/**
	 * Logger for this class
	 */
	private static Logger log = Logger.getLogger(WizardContainer.class
			.getName());

	/**
	 * No-args constructor
	 */
	public DefaultPageTemplate() {
		// Field initializers run before the constructor body, so _layout is already assigned here
		// even though it is declared further down.
		setLayout(_layout);
	}

	/**
	 * The layout we use for the GUI
	 */
	private final CardLayout _layout = new CardLayout();

	/**
	 * @see gui.template.PageTemplate#setPage(gui.WizardPage)
	 */
	@Override
	public void setPage(WizardPage page) {

		log.fine("Setting page: " + page);

		// Removing first means a page shown again is not added twice. Removing a component that is
		// not a child does nothing. The page is then re-added under its id and shown.
		remove(page);
		validate();
		add(page, page.getId());
		_layout.show(this, page.getId());
	}

}
