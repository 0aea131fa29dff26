/*
 * Offers four comparison options as check boxes, each with its number fields, checks those numbers
 * and passes them to the similarity comparison of the main task. One listener shared by the check
 * boxes enables a field only while an option using it is checked. validatePage parses the enabled
 * fields into the fields bins, thresholds, from, to and step, or throws an Exception whose message
 * is meant for the user. onNext reads those parsed values rather than the text fields, so it
 * relies on validatePage having run with the same boxes checked.
 */
package gui.page;

import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import model.MainTask;
import model.similarity.SimilarityComparison;

/**
 * Wizard page for the pairwise sequence identity options.
 *
 */
public class PageFive extends WizardPage implements IWizardValidation {

    /**
     * Options for the pairwise sequence identity. validatePage reads the numbers, and onNext
     * copies them with the options to the task.
     */
    public PageFive(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        super(mainWindow, title, description, mainTask);

        // All four check boxes start selected, so every field starts enabled and
        // checkBoxActionPerformed need not run here to set the initial state.
        this.initComponents();
    }

    private void initComponents() {
        this.histogramCheckBox = new JCheckBox();
        this.binsLabel = new JLabel();
        this.binsField = new JTextField();
        this.overlapCheckBox = new JCheckBox();
        this.thresholdsLabel = new JLabel();
        this.thresholdsField = new JTextField();
        this.diversityCheckBox = new JCheckBox();
        this.representativesCheckBox = new JCheckBox();
        this.rangeLabel = new JLabel();
        this.fromField = new JTextField();
        this.toLabel = new JLabel();
        this.toField = new JTextField();
        this.stepLabel = new JLabel();
        this.stepField = new JTextField();
        this.setPreferredSize(new Dimension(600, 420));
        // Shared by all four check boxes, so toggling any one recomputes the enabled state of
        // every field at once.
        ActionListener enabler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageFive.this.checkBoxActionPerformed(evt);
            }
        };
        this.histogramCheckBox.setSelected(true);
        this.histogramCheckBox.setText("Histogram of the pairwise sequence identity");
        this.histogramCheckBox.setToolTipText("Number of pairs of sequences in each bin of the pairwise identity");
        this.histogramCheckBox.addActionListener(enabler);
        this.binsLabel.setText("Numbers of bins:");
        // The default parses to the bins 10 and 20.
        this.binsField.setText("10, 20");
        this.binsField.setToolTipText("Whole numbers separated by commas, at least 1");
        this.overlapCheckBox.setSelected(true);
        this.overlapCheckBox.setText("Similarity overlap");
        this.overlapCheckBox.setToolTipText("Sequences shared between two databases above an identity threshold");
        this.overlapCheckBox.addActionListener(enabler);
        this.thresholdsLabel.setText("Thresholds (%):");
        // Each default value lies within 1 to 100, so the defaults pass checkThreshold.
        this.thresholdsField.setText("70, 80, 90");
        this.thresholdsField.setToolTipText("Whole numbers separated by commas, from 1 to 100");
        this.diversityCheckBox.setSelected(true);
        this.diversityCheckBox.setText("Diversity ratio");
        this.diversityCheckBox.setToolTipText("Number of clusters per sequence at each threshold");
        this.diversityCheckBox.addActionListener(enabler);
        this.representativesCheckBox.setSelected(true);
        this.representativesCheckBox.setText("Non-redundant databases of cluster representatives");
        this.representativesCheckBox.setToolTipText("Databases with one representative sequence per cluster");
        this.representativesCheckBox.addActionListener(enabler);
        this.rangeLabel.setText("Cluster thresholds (%) from:");
        // The defaults from 50, to 100 and step 10 pass validatePage, since 50 is not above 100
        // and the step is at least 1.
        this.fromField.setText("50");
        this.toLabel.setText("to:");
        this.toField.setText("100");
        this.stepLabel.setText("step:");
        this.stepField.setText("10");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Gives both labels the same width, so the bins and thresholds fields start at the same x
        // position.
        layout.linkSize(SwingConstants.HORIZONTAL, this.binsLabel, this.thresholdsLabel);
        // Each check box sits at the left, and its fields form a row indented 18 pixels beneath
        // it; PREFERRED_SIZE as minimum and maximum keeps the text fields at 200 or 50 pixels
        // instead of stretching, and the trailing gap with Short.MAX_VALUE takes up any extra
        // width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(this.histogramCheckBox)
                                .addGroup(layout.createSequentialGroup().addGap(18, 18, 18)
                                        .addComponent(this.binsLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.binsField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                .addComponent(this.overlapCheckBox)
                                .addGroup(layout.createSequentialGroup().addGap(18, 18, 18)
                                        .addComponent(this.thresholdsLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.thresholdsField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                .addComponent(this.diversityCheckBox)
                                .addComponent(this.representativesCheckBox)
                                .addGroup(layout.createSequentialGroup().addGap(18, 18, 18)
                                        .addComponent(this.rangeLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.fromField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.toLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.toField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.stepLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(this.stepField, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // BASELINE groups line up the label and field text of each row, and the 18-pixel gaps
        // separate the histogram, overlap and cluster option groups; the diversity and
        // representatives boxes share the one range row below them.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.histogramCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.binsLabel)
                                .addComponent(this.binsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(this.overlapCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.thresholdsLabel)
                                .addComponent(this.thresholdsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(this.diversityCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.representativesCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.rangeLabel)
                                .addComponent(this.fromField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.toLabel)
                                .addComponent(this.toField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(this.stepLabel)
                                .addComponent(this.stepField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * Each field is enabled only while an option that uses it is checked; the threshold range
     * serves both the diversity ratio and the cluster representatives.
     */
    private void checkBoxActionPerformed(ActionEvent evt) {
        this.binsField.setEnabled(this.histogramCheckBox.isSelected());
        this.thresholdsField.setEnabled(this.overlapCheckBox.isSelected());
        // Either of the two options needs the range, so its three fields stay enabled until both
        // boxes are cleared.
        boolean range = this.diversityCheckBox.isSelected() || this.representativesCheckBox.isSelected();
        this.fromField.setEnabled(range);
        this.toField.setEnabled(range);
        this.stepField.setEnabled(range);
    }

    /**
     * Hands over the numbers read by validatePage, which runs before Next leaves the page; the
     * numbers of an unchecked option are not read and not handed over.
     */
    @Override
    public void onNext(List<WizardPage> path) {
        super.onNext(path);

        // Both check box flags are set on the task even when unchecked, so clearing a box after an
        // earlier Next turns that option off.
        SimilarityComparison simCompTask = mainTask.getSimCompTask();
        simCompTask.setHistogram(this.histogramCheckBox.isSelected());
        // Same condition as in validatePage, so bins holds the list parsed there; had validation
        // never parsed it, bins would still be null.
        if (this.histogramCheckBox.isSelected()) {
            simCompTask.setBins(this.bins);
        }
        simCompTask.setSimOverlap(this.overlapCheckBox.isSelected());
        if (this.overlapCheckBox.isSelected()) {
            simCompTask.setOverlapThresholds(this.thresholds);
        }
        simCompTask.setDiversity(this.diversityCheckBox.isSelected());
        simCompTask.setRepresentatives(this.representativesCheckBox.isSelected());
        // Same combined condition as range in validatePage, so from, to and step were parsed by
        // it; otherwise they stay 0.
        if (this.diversityCheckBox.isSelected() || this.representativesCheckBox.isSelected()) {
            simCompTask.setClusterThresholds(this.from, this.to, this.step);
        }
    }

    /**
     * At least one option must be checked. The fields of the checked options must hold whole
     * numbers: bins at least 1, thresholds from 1 to 100, from not above to and a step of at
     * least 1.
     */
    public void validatePage() throws Exception {
        boolean histogram = this.histogramCheckBox.isSelected();
        boolean overlap = this.overlapCheckBox.isSelected();
        // Mirrors the condition that enables the three range fields in checkBoxActionPerformed.
        boolean range = this.diversityCheckBox.isSelected() || this.representativesCheckBox.isSelected();
        if (!histogram && !overlap && !range) {
            throw new Exception("You must select at least one option to compute.");
        }
        if (histogram) {
            // An empty field fails here: splitting "" yields one empty piece, which parseInt
            // rejects.
            this.bins = parseList(this.binsField, "Numbers of bins");
            // The first value below 1 stops validation, so "10, 0" fails even though 10 is valid.
            for (int bin : this.bins) {
                if (bin < 1) {
                    throw new Exception("The number of bins must be at least 1.");
                }
            }
        }
        if (overlap) {
            // Every listed threshold must lie in 1 to 100, so "70, 150" fails on 150.
            this.thresholds = parseList(this.thresholdsField, "Thresholds");
            for (int threshold : this.thresholds) {
                checkThreshold(threshold);
            }
        }
        if (range) {
            // The three fields are parsed before any range check, so a non-number in step is
            // reported even when from and to are also out of range.
            this.from = parseInt(this.fromField.getText(), "from");
            this.to = parseInt(this.toField.getText(), "to");
            this.step = parseInt(this.stepField.getText(), "step");
            // Both ends are inclusive, so 1 and 100 pass while 0 and 101 fail.
            checkThreshold(this.from);
            checkThreshold(this.to);
            // Equal ends pass, so from 80 to 80 is accepted.
            if (this.from > this.to) {
                throw new Exception("The first cluster threshold must not be above the last one.");
            }
            // Only a lower bound: a step larger than the distance from from to to, such as 200,
            // still passes.
            if (this.step < 1) {
                throw new Exception("The step of the cluster thresholds must be at least 1.");
            }
        }
    }

    /**
     * Reads comma-separated whole numbers; for example "10, 20" gives 10 and 20.
     */
    private static LinkedList<Integer> parseList(JTextField field, String name) throws Exception {
        LinkedList<Integer> values = new LinkedList<>();
        // String.split drops trailing empty pieces, so "10, 20," gives 10 and 20, whereas "10,,20"
        // keeps an empty middle piece that parseInt rejects.
        for (String text : field.getText().split(",")) {
            values.add(parseInt(text, name));
        }
        return values;
    }

    private static int parseInt(String text, String name) throws Exception {
        try {
            // trim allows spaces around the commas, so " 20" reads as 20; Integer.parseInt still
            // rejects decimals like "2.5" and values beyond the int range.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            // Replaces the NumberFormatException with a message that names the field in quotes,
            // such as 'step'; the original exception is not attached.
            throw new Exception("Only whole numbers are allowed in '" + name + "'.");
        }
    }

    private static void checkThreshold(int threshold) throws Exception {
        // Serves the overlap thresholds and both ends of the cluster range, so all of them share
        // this message.
        if (threshold < 1 || threshold > 100) {
            throw new Exception("The thresholds must be from 1 to 100.");
        }
    }

    /**
     * Written only by validatePage and read only by onNext; each stays null or 0 until its option
     * has been validated once.
     */
    private LinkedList<Integer> bins;
    private LinkedList<Integer> thresholds;
    private int from;
    private int to;
    private int step;
    /**
     * Components without the private modifier can be reached from other classes in the package
     * gui.page.
     */
    JCheckBox histogramCheckBox;
    private JLabel binsLabel;
    JTextField binsField;
    JCheckBox overlapCheckBox;
    private JLabel thresholdsLabel;
    JTextField thresholdsField;
    JCheckBox diversityCheckBox;
    JCheckBox representativesCheckBox;
    private JLabel rangeLabel;
    JTextField fromField;
    private JLabel toLabel;
    JTextField toField;
    private JLabel stepLabel;
    JTextField stepField;
}
