package gui.explorer.panel;

import java.awt.event.ComponentAdapter;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Panel for test results displaying
 */

public abstract class DoverPanel extends JPanel {

	/**
	 * Starts with a null target. Subclasses change the target in place through
	 * getObservableTarget().
	 */
	private ObservableTarget observableTarget = new ObservableTarget(null);
	ComponentAdapter componentAdapter = new ComponentAdapter(){};   
        
    /**
     * Observable target
     */
    public ObservableTarget getObservableTarget(){
        return observableTarget;
    }   
    
    /**
     * Set the observable target
     * @param target 
     */
    public void setObservableTarget(Object target){
            // Changes the target in place, so references obtained earlier see the new target.
            observableTarget.setTarget(target);
    }
    
    public JTable getTable() {
        return table;
    }

    public void setTable(JTable table) {
        this.table = table;
    }
    
    /**
     * Null until a subclass calls setTable.
     */
    private JTable table;
    
    /**
     * Update the panel content
     */
    public abstract void updateContent();
}
