/*
 * Menu action that writes the data held by a DataHandler as FASTA. A save dialog centered on the
 * screen asks for the target, and when the parent is a ResultExplorer a name built from its
 * selected item and output directory is proposed. The chosen file goes to DataHandler.saveFasta.
 */
package gui.explorer.panel.action;

import gui.explorer.ResultExplorer;
import gui.explorer.handler.DataHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FastaSaveAction extends AbstractSaveAction{

    public FastaSaveAction(Component parent, DataHandler dataHandler, Icon icon){
        super(parent, "Save as fasta...", icon, dataHandler);
    }
    
    /**
     * Delegates with no icon, then installs the bundled save.gif as the small icon.
     */
    public FastaSaveAction(Component parent, DataHandler dataHandler) {
        this(parent, dataHandler, null);        
        putValue(SMALL_ICON, new ImageIcon(getClass().
                getResource("/gui/explorer/images/save.gif")));
    }

    
    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            // createDialog is overridden to put the chooser in the middle of the screen, at half
            // the difference of screen and dialog size, e.g. x = (1366 - 566) / 2 = 400.
            JFileChooser fc = new JFileChooser(){
                @Override
                protected JDialog createDialog(Component parent) 
                        throws HeadlessException {
                    JDialog dlg = super.createDialog(parent);
                    
                    // center on screen
                    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                    
                    int x = (int)((d.getWidth()-dlg.getWidth())/2d);
                    int y = (int)((d.getHeight()-dlg.getHeight())/2d);
                    dlg.setLocation(x, y);
                    
                    return dlg;
                }               
            };
            if(parent instanceof ResultExplorer){
                ResultExplorer mainW = (ResultExplorer)parent;
                // it is assumed that outputDir is a directory
                String fileName = mainW.getSelectedItem().toString();
                // The suggested file is the selected item's text plus ".fasta" inside the
                // explorer's output directory; with any other parent the chooser keeps its default
                // selection.
                fc.setSelectedFile(new File(mainW.getOutputDir(), 
                        fileName + ".fasta"));
            }
            int returnVal = fc.showSaveDialog((Component)e.getSource());
            // Only an approved dialog triggers the save; cancelling or closing writes nothing.
            if(returnVal == JFileChooser.APPROVE_OPTION){
                File file = fc.getSelectedFile();
                dataHandler.saveFasta(file);
            }
        }catch(Throwable error){
            // Throwable is caught, so any failure while choosing or saving ends in an error
            // dialog.
            JOptionPane.showMessageDialog(parent,
                "Sorry, an unexpected error has occurred." + 
                System.getProperty("line.separator") +
                "Details: " + error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
}
