/*
 * Runs the whole MainTask computation on a SwingWorker, shows its progress and log output, and on
 * finish offers to open the result explorer. Pressing Start first clears old results from the
 * output directory (after the user agrees), may ask to confirm a long identity-matrix computation,
 * and then starts the worker. While the worker runs, Start, Prev and Finish are disabled. done()
 * turns Start and Prev back on, and turns on Finish only after success. The worker's property
 * change support is handed to MainTask, so events named "size", "text" and "progress" fired
 * through it reach propertyChange and drive the label and progress bar.
 */
package gui.page;

import gui.WizardMain;
import gui.WizardPage;
import gui.explorer.ResultExplorer;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

import model.MainTask;

import org.jfree.ui.RefineryUtilities;

import util.TextAreaHandler;

/**
 * Wizard page class to show processing execution.
 *
 */
public class PageSix extends WizardPage implements PropertyChangeListener {

    public PageSix(WizardMain mainWindow, String title, String description, MainTask mainTask) {
    	super(mainWindow, title, description, mainTask);
    	
        last = true;

    	initComponents();
        
        // Logger.getLogger makes the logger "model" when no logging configuration has made it.
        // Records logged under that logger are copied into the log text area.
        Logger log = Logger.getLogger("model");
        // Logger.getLogger returns one shared instance per name, so each PageSix constructed adds
        // one more handler to that same logger.
        log.addHandler(new TextAreaHandler(this.jTextArea1));
    }

    private void initComponents() {
        this.jProgressBar1 = new JProgressBar();
        this.jLabel3 = new JLabel();
        this.jScrollPane1 = new JScrollPane();
        this.jTextArea1 = new JTextArea();
        this.startBtn = new JButton();
        this.jLabel1 = new JLabel();
        // With string painting on and no string set, the bar draws its completion percentage.
        this.jProgressBar1.setStringPainted(true);
        this.jLabel3.setText("Logging info:");
        this.jTextArea1.setEditable(false);
        this.jTextArea1.setColumns(20);
        this.jTextArea1.setFont(new Font("Courier New", Font.PLAIN, 13));
        this.jTextArea1.setLineWrap(true);
        this.jTextArea1.setRows(5);
        this.jTextArea1.setWrapStyleWord(true);
        this.jScrollPane1.setViewportView(this.jTextArea1);
        this.startBtn.setFont(new Font("Tahoma", Font.PLAIN, 12));
        this.startBtn.setText("Start");
        this.startBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageSix.this.startBtnActionPerformed(evt);
            }
        });
        this.jLabel1.setText("Progress:");
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Start sits at the left of the progress label and bar, and the log label and scrolling
        // text area stretch below them.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(2, 2, 2).addComponent(this.startBtn, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.jLabel1).addGap(0, 0, Short.MAX_VALUE)).addComponent(this.jProgressBar1, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE))).addComponent(this.jScrollPane1).addGroup(layout.createSequentialGroup().addComponent(this.jLabel3).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(5, 5, 5).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.jLabel1).addGap(11, 11, 11).addComponent(this.jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(this.startBtn, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addComponent(this.jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jScrollPane1).addContainerGap()));
    }

    /**
     * Any Throwable from validation or setup is caught at the end and shown in an error dialog.
     * Declining the cleanup in validateOutputDir throws, so the run stops with that message before
     * anything is reset.
     */
    private void startBtnActionPerformed(ActionEvent evt) {
    	try {
    		this.validateOutputDir();
    		
    		// The run goes ahead when no confirmation is needed. Answering No or closing the
    		// dialog cancels the run.
    		int n = JOptionPane.YES_OPTION;
    		// Confirmation is asked only when the similarity comparison is enabled and its task
    		// reports that the identity matrix must be computed.
    		if (mainTask.isSimComp() && mainTask.getSimCompTask().isIdMatrixToBeComputed()) {
	    		String question = "The pairwise identity matrix has to be computed. It could take long time to compute.\n" +
	    				"Are you sure you want to start?";
	    		n = JOptionPane.showConfirmDialog(mainWindow, question, "Confirm", JOptionPane.YES_NO_OPTION);
    		}
    		if (n == JOptionPane.YES_OPTION) {
	    		// The bar and log are cleared so a repeated run starts from zero and does not add
	    		// to the previous run's output.
	    		this.jProgressBar1.setValue(0);
	    		this.jTextArea1.setText("");
	    		SwingWorker worker = new SwingWorker<Void, Integer>() {
					@Override
					protected Void doInBackground() throws Exception {
						// The wait cursor is set back to the default one in done().
						PageSix.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						// Events MainTask fires through this support object go to the listeners
						// registered on the worker, which include this page from the registration
						// below.
						mainTask.addPropertyChangeSupport(this.getPropertyChangeSupport());
						mainTask.execute();
						return null;
					}
	    		
	    			// Runs after doInBackground ends. get() rethrows any failure of
	    			// mainTask.execute() wrapped in an ExecutionException, so finish and Finish
	    			// are set only on success. Either way, the finally block turns Prev and Start
	    			// back on and restores the cursor.
	    			protected void done() {
	    				try {
	    					get();
	    					finish = true;
	    					_controller.setFinishEnabled(true);
	    				} catch (InterruptedException ex){
	    					log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
	    					jProgressBar1.setValue(0);
	    				} catch (ExecutionException ex) {
	    					Throwable cause = ex.getCause();
	    					log.log(Level.SEVERE, "Error: " + cause.getClass().getName() + ". " + cause.getMessage(), ex);
	    					String errMsg = "";
	    					// The memory advice is shown when the exception thrown by the task has
	    					// an OutOfMemoryError as its own cause. Every other failure gets the
	    					// generic text with the cause's message.
	    					if (cause.getCause() != null && cause.getCause() instanceof OutOfMemoryError) {
	    						errMsg = "Sorry, an out of memory error has occurred."
	    								+ System.getProperty("line.separator")
	    								+ "To solve this problem you must increase the maximum allowable memory."
	    								+ System.getProperty("line.separator")
	    								+ "This can be done by running the program with the -Xmx command-line option."
	    								+ System.getProperty("line.separator")
	    								+ "Consult the \"Troubleshooting\" section of the user's manual for more details.";
	    					} else {
	    						errMsg = "Sorry, an unexpected error has occurred."
	    								+ System.getProperty("line.separator")
	    								+ "Details: " + cause.getMessage();
	    					}
	    					JOptionPane.showMessageDialog(PageSix.this, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
	    					jProgressBar1.setValue(0);
	    				} finally {
	    					_controller.setPrevEnabled(true);
	    					startBtn.setEnabled(true);
	    					PageSix.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    				}
	    			}
	    		};
	    		// The listener is registered before execute() so the first events from the task
	    		// are not lost.
	    		worker.addPropertyChangeListener(this);
    			worker.execute();
    			
    			// Both this handler and done() run on the event dispatch thread, so done() cannot
    			// run before these controls are disabled, even if the task ends at once.
    			_controller.setPrevEnabled(false);
    			_controller.setFinishEnabled(false);
    			startBtn.setEnabled(false);
    			// finish stays false until a run completes without error.
    			finish = false;
    		}
    	} catch (Throwable ex) {
    		log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
    		JOptionPane.showMessageDialog(this, ex.getClass().getName() + ". " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	}
    }
    
    /**
     * Finish is disabled when leaving backwards; it is enabled again only by a successful run on
     * this page.
     */
    public void onPrev(List<WizardPage> path) {
    	_controller.setFinishEnabled(false);
    	super.onPrev(path);
    }

	/**
	 * Yes opens the result explorer for the task's databases and output directory and hides the
	 * wizard. No ends the JVM. Cancel or closing the dialog leaves the wizard as it is.
	 */
	@Override
	public void onFinish(List<WizardPage> path) {
		int n = JOptionPane.showConfirmDialog(mainWindow, "Do you want to open the result explorer window?", "Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
		if (n == JOptionPane.YES_OPTION){
	        try {
	        	File outputDir = mainTask.getOutputDir();
	            ResultExplorer resultExplorer = new ResultExplorer(mainTask.getDatabases(), outputDir);
	            RefineryUtilities.centerFrameOnScreen(resultExplorer);
	            resultExplorer.setVisible(true);
	            mainWindow.setVisible(false);
	        }
	        catch (Exception ex) {
	            // setDefaultLocale is static, so the English locale also applies to every option
	            // pane shown later.
	            JOptionPane.setDefaultLocale(Locale.ENGLISH);
	            JOptionPane.showMessageDialog(mainWindow, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	            Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
	        }
		} else if (n == JOptionPane.NO_OPTION) {
			System.exit(0);
		}
	}
	
    /**
     * "size" sets the bar maximum, "text" renames the stage label and restarts the bar at 0, and
     * "progress" is treated as an increment rather than an absolute value. For example, a bar at
     * 40 that receives 5 moves to 45. Other property names, such as the worker's "state", are
     * ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
  	   switch (evt.getPropertyName()) {
		case "progress":
			// The new value is cast without checks, so "progress" and "size" events must carry
			// Integer values and "text" events a String.
			int progress = (Integer)evt.getNewValue();
			this.jProgressBar1.setValue(this.jProgressBar1.getValue() + progress);
			log.fine("Progress: " + this.jProgressBar1.getValue());
			break;
		case "size":
			int size = (Integer)evt.getNewValue();
			this.jProgressBar1.setMaximum(size);
			log.fine("Size of progress bar: " + size);
			break;
		case "text":
			String text = (String)evt.getNewValue();
			this.jLabel1.setText(text);
			this.jProgressBar1.setValue(0);
			break;
		default:
			break;
		}
    }
    
    /**
     * The directory counts as holding old results when ResultExplorer.Option.values returns at
     * least one option for it. Answering anything but Yes throws, and the caller turns that into
     * an error dialog that cancels the run. After Yes, every option's file and the three fixed
     * names below are deleted if present, and the finally block restores the cursor even when a
     * deletion throws.
     */
    public void validateOutputDir() throws Exception {
    	File file = mainTask.getOutputDir();
    	ResultExplorer.Option[] opts = ResultExplorer.Option.values(file);
    	if (opts.length > 0) {
    		int option = JOptionPane.showConfirmDialog(mainWindow, 
    				String.format("The directory %s contains some computed results.", file.getCanonicalPath()) + System.getProperty("line.separator") +
    				"Do you want to clean up the directory from old computed results?",
    				"Confirm",
    				JOptionPane.YES_NO_OPTION);
    		
    		if (option != JOptionPane.YES_OPTION) {
    			throw new Exception("The output directory contains some computed results." + System.getProperty("line.separator") +
    					"Please, clean up the directory before using it again as output.");
    		}
    		
    		try {
	    		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    		
	    		for (ResultExplorer.Option opt : opts) {
	    			File f = opt.getFile(file);
	    			if (f.exists()) {
	    				this.delete(f);
	    			}
	    		}
	    		
	    		// These three entries are removed as well, besides the files tied to result
	    		// options.
	    		String[] others = new String[] {"customdb", "pwidmtx", "DoverAnalyzer.log"};
	    		for (String fName : others) {
			        File f = new File(file, fName);
			        if (f.exists()) {
			            this.delete(f);
			        }
	    		}
	    		
    		} finally {
    			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    		}
    	}
    }
    
    /**
     * Deletes recursively: children first, then the directory itself. The result of deleting a
     * directory is not checked, so only a regular file that cannot be deleted raises an exception
     * and stops the cleanup.
     */
    private void delete(File file) throws Exception {
        if (file.isDirectory()) {
            if (file.list().length == 0) {
                file.delete();
            }
            else {
                File[] files = file.listFiles();
                for (File f : files) {
                    this.delete(f);
                }
                file.delete();
            }
        }
        else if (!file.delete()) {
        	throw new Exception(String.format("The file %s cannot be deleted.", file.getCanonicalPath()));
        }
    }
    
    private JProgressBar jProgressBar1;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
    private JButton startBtn;
    private JLabel jLabel1;
}
