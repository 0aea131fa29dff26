/*
 * Builds a wizard page that splits the task's databases into a selected list and a left-out list,
 * with buttons that move the highlighted entry between them. It can also add a database read from
 * a FASTA file, or one holding all sequences of the selected databases, after asking for its name.
 * Every action calls the task first and then rebuilds both lists from the task, so the lists only
 * mirror the task's state and never hold a state of their own. validatePage asks the task, not the
 * lists, whether any database is selected.
 */
package gui.page;

import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import model.MainTask;

/**
 * Wizard page to choose the databases to compare.
 *
 */
public class PageOne extends WizardPage implements IWizardValidation {

    /**
     * The lists show the task's selected and left-out databases. Every change goes to the task at
     * once, so onNext has nothing to copy.
     */
    public PageOne(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        // initComponents must run first, because updateLists fills the models it creates.
        super(mainWindow, title, description, mainTask);

        this.initComponents();
        this.updateLists();
    }

    private void initComponents() {
        // The models are made before the lists, which are built on them, and the lists before the
        // scroll panes that wrap them.
        this.selectedModel = new DefaultListModel<>();
        this.nonSelectedModel = new DefaultListModel<>();
        this.selectedList = new JList<>(this.selectedModel);
        this.nonSelectedList = new JList<>(this.nonSelectedModel);
        this.selectedScroll = new JScrollPane(this.selectedList);
        this.nonSelectedScroll = new JScrollPane(this.nonSelectedList);
        this.selectedLabel = new JLabel();
        this.nonSelectedLabel = new JLabel();
        this.removeBtn = new JButton();
        this.recoverBtn = new JButton();
        this.addFileBtn = new JButton();
        this.addOverAllBtn = new JButton();
        this.setPreferredSize(new Dimension(600, 420));
        // Single selection means getSelectedValue in the move handlers names the one database to
        // move.
        this.selectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.nonSelectedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.selectedLabel.setText("Selected databases:");
        this.nonSelectedLabel.setText("Databases left out:");
        this.removeBtn.setText("Leave out >");
        this.removeBtn.setToolTipText("Leave the selected database out of the comparison");
        this.removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageOne.this.removeBtnActionPerformed(evt);
            }
        });
        this.recoverBtn.setText("< Select");
        this.recoverBtn.setToolTipText("Take the database back into the comparison");
        this.recoverBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageOne.this.recoverBtnActionPerformed(evt);
            }
        });
        this.addFileBtn.setText("Add database from FASTA file...");
        this.addFileBtn.setToolTipText("Add a database read from a file in FASTA format");
        this.addFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageOne.this.addFileBtnActionPerformed(evt);
            }
        });
        this.addOverAllBtn.setText("Add database of all selected sequences...");
        this.addOverAllBtn.setToolTipText("Add a database holding all sequences of the selected databases");
        this.addOverAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageOne.this.addOverAllBtnActionPerformed(evt);
            }
        });
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Gives the two move buttons the same size, so the shorter label does not make a narrower
        // button.
        layout.linkSize(this.removeBtn, this.recoverBtn);
        // Places the selected list, the move buttons and the left-out list side by side, both
        // lists growing from 220 pixels, with the two add buttons in a row underneath.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(this.selectedLabel)
                                                .addComponent(this.selectedScroll, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(this.removeBtn)
                                                .addComponent(this.recoverBtn))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(this.nonSelectedLabel)
                                                .addComponent(this.nonSelectedScroll, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)))
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(this.addFileBtn)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(this.addOverAllBtn)))
                        .addContainerGap()));
        // The move buttons sit vertically centred between the two lists, which grow from 300
        // pixels; the add buttons follow after an 18-pixel gap.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.selectedLabel)
                                .addComponent(this.nonSelectedLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(this.selectedScroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(this.removeBtn)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.recoverBtn))
                                .addComponent(this.nonSelectedScroll, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.addFileBtn)
                                .addComponent(this.addOverAllBtn))
                        .addContainerGap()));
    }

    /**
     * Rebuilds both lists from the task's maps, in their order.
     */
    private void updateLists() {
        // Clearing and refilling drops any highlighted entry, so after each move nothing is
        // selected in either list.
        this.selectedModel.clear();
        // getDataSets gives the selected databases and getNonSelected the left-out ones.
        for (String ds : mainTask.getDataSets().keySet()) {
            this.selectedModel.addElement(ds);
        }
        this.nonSelectedModel.clear();
        for (String ds : mainTask.getNonSelected().keySet()) {
            this.nonSelectedModel.addElement(ds);
        }
    }

    private void removeBtnActionPerformed(ActionEvent evt) {
        String ds = this.selectedList.getSelectedValue();
        // Null when nothing is highlighted; the click then does nothing.
        if (ds != null) {
            // The task moves the database between its two maps; rebuilding the lists shows it on
            // the other side.
            mainTask.remove(ds);
            this.updateLists();
        }
    }

    private void recoverBtnActionPerformed(ActionEvent evt) {
        // Mirrors the remove handler in the other direction: null means nothing is highlighted and
        // nothing happens.
        String ds = this.nonSelectedList.getSelectedValue();
        if (ds != null) {
            mainTask.recover(ds);
            this.updateLists();
        }
    }

    /**
     * Asks for a FASTA file, then for the name of the new database, which defaults to the file
     * name without its extension ("x.fasta" gives "x"). Cancelling either dialog adds nothing.
     */
    private void addFileBtnActionPerformed(ActionEvent evt) {
        // The chooser opens in the working directory.
        JFileChooser jfc = new JFileChooser(new File(System.getProperty("user.dir")));
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setMultiSelectionEnabled(false);
        jfc.setDialogTitle("Add a database from a FASTA file");
        // Cancelling, closing or a chooser error all end here without changes.
        if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = jfc.getSelectedFile();
        String name = file.getName();
        // A position above 0 keeps names that only start with a dot, such as ".fasta", whole,
        // while "a.b.fasta" becomes "a.b".
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // The derived name is only a suggestion the user can edit; a blank or cancelled answer
        // adds nothing.
        name = this.askName("Name of the new database:", name);
        if (name != null) {
            try {
                mainTask.addDataSetFromFile(name, file);
            } catch (Exception ex) {
                // A failure reading the file or adding the database is logged and shown in a
                // dialog instead of propagating out of the button handler.
                this.showError(ex);
            }
            // The lists are rebuilt even after an error, so they show whatever the task now holds.
            this.updateLists();
        }
    }

    /**
     * The new database holds all sequences of the databases selected now.
     */
    private void addOverAllBtnActionPerformed(ActionEvent evt) {
        // No name is suggested here; the user must type one.
        String name = this.askName("Name of the database with all sequences of the selected databases:", "");
        if (name != null) {
            try {
                // The new database is built by the task from what is selected now, not from the
                // lists.
                mainTask.addOverAll(name);
            } catch (Exception ex) {
                this.showError(ex);
            }
            this.updateLists();
        }
    }

    /**
     * Returns the trimmed name, or null when the dialog is cancelled or the name is blank.
     */
    private String askName(String message, String initial) {
        // showInputDialog returns null when cancelled.
        String name = JOptionPane.showInputDialog(this, message, initial);
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        // Surrounding spaces are dropped: "  x  " becomes "x".
        return name.trim();
    }

    private void showError(Exception ex) {
        // Only the exception's message is logged, at WARNING, and the same message is shown to the
        // user.
        log.log(Level.WARNING, "Error: " + ex.getMessage());
        JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public void validatePage() throws Exception {
        // Checks the task directly; since every change already went to the task, its state equals
        // what the lists show.
        if (mainTask.getDataSets().isEmpty()) {
            throw new Exception("You must select at least one database.");
        }
    }

    /**
     * Both models are filled only by updateLists.
     */
    private DefaultListModel<String> selectedModel;
    private DefaultListModel<String> nonSelectedModel;
    JList<String> selectedList;
    JList<String> nonSelectedList;
    private JScrollPane selectedScroll;
    private JScrollPane nonSelectedScroll;
    private JLabel selectedLabel;
    private JLabel nonSelectedLabel;
    JButton removeBtn;
    JButton recoverBtn;
    JButton addFileBtn;
    JButton addOverAllBtn;
}
