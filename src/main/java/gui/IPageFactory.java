/*
 * Supplies the next wizard page, given the pages already visited, in order.
 */
package gui;

import java.util.List;

public interface IPageFactory {
	public WizardPage createPage(List<WizardPage> path);
}
