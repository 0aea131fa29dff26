package gui.explorer.panel.action;

import gui.explorer.handler.DataHandler;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Abstract base class for save actions.
 */
public abstract class AbstractSaveAction extends AbstractAction {

    /**
     * Reference to the parent component (to put the Message Dialog).
     *
     * @see javax.swing.JOptionPane.showMessageDialog(Component, Object, String,
     * int)
     */
    protected Component parent;
    /**
     * Data object, shared by different writer actions.
     */
    protected final DataHandler dataHandler;

    /**
     * Constructor for the abstract action.
     *
     * @param parent parent Component.
     * @param name to be displayed on menu items or buttons that fire this
     * action.
     * @param icon the Icon object used for this action.
     * @param dataHandler a reference to the data model.
     */
    public AbstractSaveAction(Component parent, String name, Icon icon, DataHandler dataHandler) {
        super(name, icon);
        this.parent = parent;
        this.dataHandler = dataHandler;
    }
}
