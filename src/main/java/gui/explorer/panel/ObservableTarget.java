/*
 * Keeps one target object and notifies observers whenever setTarget runs; the constructor's
 * notification reaches none, since no observer can be registered yet.
 */
package gui.explorer.panel;

import java.util.Observable;

public final class ObservableTarget extends Observable{
    
    
    private Object target = null;

    public ObservableTarget(Object target) {
        setTarget(target);
    }
            
    
    public void setTarget(Object target){
        this.target = target;
        setChanged();
        notifyObservers();
    }

    public Object getTarget() {
        return target;
    }
    
    
    
}
