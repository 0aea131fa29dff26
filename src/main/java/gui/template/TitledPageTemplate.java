package gui.template;

import gui.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A <code>DefaultPageTemplate<code> decorated
 * with a title what is shown at the top of the 
 * page
 * 
 *
 */
public class TitledPageTemplate extends PageTemplate {

	/**
	 * @see Serializable
	 */
	private static final long serialVersionUID = -2282167921679786408L;

	/**
	 * The title at the top of the page
	 */
	private final JLabel _title = new JLabel();
	
	/**
	 * The inner pages, that are switchable just like in a {@link DefaultPageTemplate}
	 */
	private final PageTemplate _innerTemplate = new DefaultPageTemplate();

	/**
	 * No-args constructor
	 */
	public TitledPageTemplate() {
		
		// The title gets a 5-pixel empty margin, and inside it a 1-pixel black line along the
		// bottom that separates it from the page below.
		Border outer = BorderFactory.createEmptyBorder(5,5,5,5);
		Border inner = BorderFactory.createMatteBorder(0,0,1,0,Color.black);
		_title.setBorder(BorderFactory.createCompoundBorder(outer,inner));
		setLayout(new BorderLayout());
		add(_title,BorderLayout.NORTH);
		add(_innerTemplate,BorderLayout.CENTER);
		
	}
	
	
	/**
	 * @see gui.template.PageTemplate#setPage(gui.WizardPage)
	 */
	@Override
	public void setPage(final WizardPage page) {
		// All changes run on the event dispatch thread, so setPage may be called from any thread.
		// The new page appears only after this method has returned.
		Runnable r = new Runnable() {
			public void run() {
				_innerTemplate.setPage(page);
				_title.setText(page.getDescription());
				_title.setFont(new Font("Tahoma", Font.BOLD, 11));
				
			}
		};
		SwingUtilities.invokeLater(r);
		
	}

}
