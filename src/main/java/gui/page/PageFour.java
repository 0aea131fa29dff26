/*
 * Builds a wizard page with four side-by-side columns, one per Venn diagram set A to D, each
 * holding a use check box, a legend field, a colour swatch with its chooser button and a list of
 * databases. The columns are built in one loop and indexed by set number, so every per-set array
 * and the handlers share that index. addNotify refills each column's list from the task's
 * currently selected databases while keeping earlier choices. validatePage checks the checked
 * sets, and onNext writes them into the task's identical-comparison part in order A to D.
 */
package gui.page;

import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.MainTask;
import model.identical.IdenticalComparison;

/**
 * Wizard page to customize the sets of the Venn diagram.
 *
 */
public class PageFour extends WizardPage implements IWizardValidation {

    /**
     * Indexed by set number; used for the check box text, tooltips, dialog titles and error
     * messages.
     */
    private static final String[] SET_NAMES = {"A", "B", "C", "D"};
    /**
     * Starting colour of each set, same index as SET_NAMES; afterwards the swatch's background is
     * the only place the chosen colour is kept.
     */
    private static final Color[] DEFAULT_COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};

    /**
     * Up to four sets, A to D, each made of one or more of the selected databases. Sets A and B
     * start in use. The sets are copied to the task when the user moves on with Next.
     */
    public PageFour(WizardMain mainWindow, String title, String description, MainTask mainTask) {
        super(mainWindow, title, description, mainTask);

        this.initComponents();
    }

    private void initComponents() {
        this.setPreferredSize(new Dimension(600, 420));
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        GroupLayout.SequentialGroup columns = layout.createSequentialGroup().addContainerGap();
        GroupLayout.ParallelGroup useRow = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup legendLabelRow = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup legendRow = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup colorRow = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
        GroupLayout.ParallelGroup dbLabelRow = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup dbRow = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        // The bound 4 must match the length of SET_NAMES, DEFAULT_COLORS and every component array
        // below.
        for (int i = 0; i < 4; i++) {
            // The loop variable changes on each pass, so the anonymous listeners capture this
            // final copy to know which column they belong to.
            final int set = i;
            this.useCheckBox[i] = new JCheckBox();
            this.legendLabel[i] = new JLabel();
            this.legendField[i] = new JTextField();
            this.colorLabel[i] = new JLabel();
            this.colorBtn[i] = new JButton();
            this.dbLabel[i] = new JLabel();
            this.dbModel[i] = new DefaultListModel<>();
            this.dbList[i] = new JList<>(this.dbModel[i]);
            this.dbScroll[i] = new JScrollPane(this.dbList[i]);
            // Only sets A and B (i = 0 and 1) start checked.
            this.useCheckBox[i].setSelected(i < 2);
            this.useCheckBox[i].setText("Set " + SET_NAMES[i]);
            this.useCheckBox[i].setToolTipText("Use set " + SET_NAMES[i] + " in the Venn diagram");
            this.useCheckBox[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    PageFour.this.useCheckBoxActionPerformed(set);
                }
            });
            this.legendLabel[i].setText("Legend:");
            // A JLabel does not paint its background unless opaque, so without this the colour
            // swatch would be invisible.
            this.colorLabel[i].setOpaque(true);
            this.colorLabel[i].setBackground(DEFAULT_COLORS[i]);
            this.colorLabel[i].setBorder(BorderFactory.createLineBorder(Color.BLACK));
            this.colorBtn[i].setText("Colour...");
            this.colorBtn[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    PageFour.this.colorBtnActionPerformed(set);
                }
            });
            this.dbLabel[i].setText("Databases:");
            this.dbList[i].setToolTipText("Select one or more databases (Ctrl+click)");
            // setSelected does not fire an action event, so the handler is called directly to
            // apply the starting enabled state: C and D start with their fields disabled.
            this.useCheckBoxActionPerformed(i);

            // Puts a gap between neighbouring columns but not before the first one, whose left
            // edge gets the container gap.
            if (i > 0) {
                columns.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
            }
            // Stacks one set's components in a single column; the legend field and list may shrink
            // to 0, prefer 120 and grow without limit, so the four columns share the page width.
            columns.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.useCheckBox[i])
                    .addComponent(this.legendLabel[i])
                    .addComponent(this.legendField[i], 0, 120, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                            .addComponent(this.colorLabel[i], 24, 24, 24)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(this.colorBtn[i]))
                    .addComponent(this.dbLabel[i])
                    .addComponent(this.dbScroll[i], 0, 120, Short.MAX_VALUE));
            // Each row group collects the same kind of component from all four columns, so those
            // components line up at one height across the columns.
            useRow.addComponent(this.useCheckBox[i]);
            legendLabelRow.addComponent(this.legendLabel[i]);
            legendRow.addComponent(this.legendField[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            // The swatch is held at 24 by 24 pixels: 24 wide in the column group, 24 tall here.
            colorRow.addComponent(this.colorLabel[i], 24, 24, 24).addComponent(this.colorBtn[i]);
            dbLabelRow.addComponent(this.dbLabel[i]);
            dbRow.addComponent(this.dbScroll[i], GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE);
        }
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(columns.addContainerGap()));
        // Stacks the rows top to bottom: check boxes, legend label, legend field, colour row,
        // database label and lists, with fixed 18-pixel gaps before the legend label and before
        // the database label.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(useRow)
                        .addGap(18, 18, 18)
                        .addGroup(legendLabelRow)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(legendRow)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(colorRow)
                        .addGap(18, 18, 18)
                        .addGroup(dbLabelRow)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(dbRow)
                        .addContainerGap()));
    }

    /**
     * The template adds the page again each time it is shown, so the lists always hold the
     * databases selected now on PageOne. Chosen databases that are still selected stay chosen.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        for (int i = 0; i < 4; i++) {
            // Read before clear, because clearing the model also drops the list's selection.
            List<String> chosen = this.dbList[i].getSelectedValuesList();
            this.dbModel[i].clear();
            // Databases left out since the last visit are not added again, so any choice of them
            // is lost.
            for (String ds : mainTask.getDataSets().keySet()) {
                this.dbModel[i].addElement(ds);
                if (chosen.contains(ds)) {
                    // Selects the element just added, whose index is size - 1: with keys w, x, y
                    // and x chosen before, x is added at index 1 and the interval 1..1 is
                    // selected.
                    this.dbList[i].addSelectionInterval(this.dbModel[i].size() - 1, this.dbModel[i].size() - 1);
                }
            }
        }
    }

    /**
     * The fields of a set are enabled only while the set is in use.
     */
    private void useCheckBoxActionPerformed(int set) {
        // Unchecking only disables the fields and keeps their legend, colour and selection; onNext
        // and validatePage skip unchecked sets, so checking again restores them as they were.
        boolean inUse = this.useCheckBox[set].isSelected();
        this.legendField[set].setEnabled(inUse);
        this.colorBtn[set].setEnabled(inUse);
        this.dbList[set].setEnabled(inUse);
    }

    private void colorBtnActionPerformed(int set) {
        // The dialog opens on the swatch's current colour and returns null when cancelled, in
        // which case the old colour stays.
        Color color = JColorChooser.showDialog(this, "Colour of set " + SET_NAMES[set],
                this.colorLabel[set].getBackground());
        if (color != null) {
            this.colorLabel[set].setBackground(color);
        }
    }

    /**
     * The sets in use are handed over in order, A first; a set left out is skipped.
     */
    @Override
    public void onNext(List<WizardPage> path) {
        super.onNext(path);

        IdenticalComparison idenCompTask = mainTask.getIdenCompTask();
        // The task's sets are cleared before adding, so they match only the sets checked now.
        idenCompTask.clearDataSet();
        for (int i = 0; i < 4; i++) {
            if (this.useCheckBox[i].isSelected()) {
                // The trimmed legend matches what validatePage tested; the database names are
                // copied into a new list in list order.
                idenCompTask.addDataSet(this.legendField[i].getText().trim(), this.colorLabel[i].getBackground(),
                        new ArrayList<>(this.dbList[i].getSelectedValuesList()));
            }
        }
    }

    /**
     * At least one set must be in use, and each set in use needs a legend and a database.
     */
    public void validatePage() throws Exception {
        boolean inUse = false;
        // Sets are checked from A to D and the first failing set's message is thrown: A checked
        // with a legend but no database gives "You must select at least one database for set A.".
        for (int i = 0; i < 4; i++) {
            if (this.useCheckBox[i].isSelected()) {
                inUse = true;
                if (this.legendField[i].getText().trim().isEmpty()) {
                    throw new Exception("You must give a legend for set " + SET_NAMES[i] + ".");
                }
                if (this.dbList[i].isSelectionEmpty()) {
                    throw new Exception("You must select at least one database for set " + SET_NAMES[i] + ".");
                }
            }
        }
        // Reached only when all four check boxes are unchecked.
        if (!inUse) {
            throw new Exception("You must use at least one set for the Venn diagram.");
        }
    }

    /**
     * Every component array has one slot per set, indexed as in SET_NAMES.
     */
    JCheckBox[] useCheckBox = new JCheckBox[4];
    private JLabel[] legendLabel = new JLabel[4];
    JTextField[] legendField = new JTextField[4];
    private JLabel[] colorLabel = new JLabel[4];
    JButton[] colorBtn = new JButton[4];
    private JLabel[] dbLabel = new JLabel[4];
    /**
     * Java cannot create an array of a generic type, so a raw array is created and the unchecked
     * warning suppressed.
     */
    @SuppressWarnings("unchecked")
    private DefaultListModel<String>[] dbModel = new DefaultListModel[4];
    @SuppressWarnings("unchecked")
    JList<String>[] dbList = new JList[4];
    private JScrollPane[] dbScroll = new JScrollPane[4];
}
