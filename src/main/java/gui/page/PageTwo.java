/*
 * Builds a wizard page for the output directory and two analysis check boxes, both checked at
 * first. A browse button fills the directory field from a directory chooser. The check boxes are
 * read while leaving the page to choose the next pages, and onNext then copies the trimmed
 * directory and both choices into the task. validatePage needs an existing directory and at least
 * one analysis.
 */
package gui.page;

import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.MainTask;

/**
 * Wizard page to choose the output directory and the analyses to compute.
 *
 */
public class PageTwo extends WizardPage implements IWizardValidation {

    /**
     * The output directory and both analyses are copied to the task when the user moves on with
     * Next.
     */
    public PageTwo(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        super(mainWindow, title, description, mainTask);

        this.initComponents();
    }

    private void initComponents() {
        this.dirLabel = new JLabel();
        this.dirField = new JTextField();
        this.browseBtn = new JButton();
        this.analysisLabel = new JLabel();
        this.idenCheckBox = new JCheckBox();
        this.simCheckBox = new JCheckBox();
        this.setPreferredSize(new Dimension(600, 420));
        this.dirLabel.setText("Output directory:");
        this.browseBtn.setText("Browse...");
        this.browseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageTwo.this.browseBtnActionPerformed(evt);
            }
        });
        this.analysisLabel.setText("Analyses to compute:");
        // Both analyses start checked, so by default both follow-up pages are shown.
        this.idenCheckBox.setSelected(true);
        this.idenCheckBox.setText("Identical string comparison of sequences");
        this.idenCheckBox.setToolTipText("Sequences are compared as identical strings");
        this.simCheckBox.setSelected(true);
        this.simCheckBox.setText("Pairwise sequence identity above a threshold");
        this.simCheckBox.setToolTipText("Sequences are compared by their pairwise identity");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The directory field grows from 400 pixels next to the browse button; the check boxes are
        // indented 18 pixels under their label.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(this.dirLabel)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(this.dirField, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.browseBtn))
                                .addComponent(this.analysisLabel)
                                .addGroup(layout.createSequentialGroup().addGap(18, 18, 18)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(this.idenCheckBox)
                                                .addComponent(this.simCheckBox))))
                        .addContainerGap()));
        // The trailing gap may grow without limit, which keeps the controls at the top when the
        // page is taller.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.dirLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.dirField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.browseBtn))
                        .addGap(18, 18, 18)
                        .addComponent(this.analysisLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.idenCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.simCheckBox)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * The chooser starts in the directory typed in the field when it exists, else in the working
     * directory.
     */
    private void browseBtnActionPerformed(ActionEvent evt) {
        // A blank, missing or non-directory path falls back to the working directory.
        File dir = new File(this.dirField.getText().trim());
        if (!dir.isDirectory()) {
            dir = new File(System.getProperty("user.dir"));
        }
        JFileChooser jfc = new JFileChooser(dir);
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setMultiSelectionEnabled(false);
        jfc.setDialogTitle("Select the output directory");
        // "Select" is the text of the approve button; cancelling leaves the field as it was.
        if (jfc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            // Writes the absolute path, which validatePage then sees as an existing directory.
            this.dirField.setText(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Read by WizardMain.createPage while this page is being left, before onNext, to decide
     * whether PageThree follows.
     */
    public boolean isPageThreeSelected() {
        return this.idenCheckBox.isSelected();
    }

    /**
     * Read by WizardMain.createPage like isPageThreeSelected, to decide whether PageFive follows.
     */
    public boolean isPageFiveSelected() {
        return this.simCheckBox.isSelected();
    }

    @Override
    public void onNext(List<WizardPage> path) {
        super.onNext(path);

        // The text is trimmed as in validatePage, so the path stored in the task is the one that
        // passed validation.
        mainTask.setOutputDir(new File(this.dirField.getText().trim()));
        mainTask.setIdenComp(this.idenCheckBox.isSelected());
        mainTask.setSimComp(this.simCheckBox.isSelected());
    }

    /**
     * The output directory must exist, and at least one analysis must be checked.
     */
    public void validatePage() throws Exception {
        String dir = this.dirField.getText().trim();
        if (dir.isEmpty()) {
            throw new Exception("You must choose an output directory.");
        }
        // A path that names a file, not a directory, fails here too: "/tmp/x.txt" gives "The
        // output directory /tmp/x.txt does not exist.".
        if (!new File(dir).isDirectory()) {
            throw new Exception(String.format("The output directory %s does not exist.", dir));
        }
        // Both unchecked would leave the wizard no analysis to run.
        if (!this.idenCheckBox.isSelected() && !this.simCheckBox.isSelected()) {
            throw new Exception("You must select at least one analysis to compute.");
        }
    }

    private JLabel dirLabel;
    /**
     * Read in browseBtnActionPerformed, onNext and validatePage; the page keeps no other copy of
     * the path.
     */
    JTextField dirField;
    JButton browseBtn;
    private JLabel analysisLabel;
    JCheckBox idenCheckBox;
    JCheckBox simCheckBox;
}
