/*
 * Lets a page check its input before the wizard moves past it; an exception stops the move.
 */
package gui;

public interface IWizardValidation {
	public void validatePage() throws Exception;
}
