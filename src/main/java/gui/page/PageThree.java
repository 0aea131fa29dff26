/*
 * Lets the user choose which identical-sequence comparisons to run and copies the choices into the
 * task's IdenticalComparison when moving on. The overlap check box acts as a parent: its three
 * children (Venn diagram, identical overlap, extended overlap) are enabled only while it is
 * selected, and each child counts only when the parent is selected too. validatePage rejects a
 * selected overlap with no child chosen, and a page with nothing to compute. The Venn check box
 * also sets pageFourSelected, which other pages read through isPageFourSelected.
 */
package gui.page;

import gui.IWizardValidation;
import gui.WizardMain;
import gui.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.LayoutStyle;

import model.MainTask;
import model.identical.IdenticalComparison;

/**
 * Wizard page to identical sequences comparison options.
 *
 */
public class PageThree extends WizardPage implements IWizardValidation {
    
    public PageThree(WizardMain mainWindow, String title, String description, MainTask mainTask) {
    	super(mainWindow, title, description, mainTask);

        this.initComponents();
    }

    private void initComponents() {
        this.jCheckBox1 = new JCheckBox();
        this.jCheckBox2 = new JCheckBox();
        this.jCheckBox22 = new JCheckBox();
        this.jCheckBox23 = new JCheckBox();
        this.jCheckBox21 = new JCheckBox();
        this.jCheckBox3 = new JCheckBox();
        // All options except the Venn diagram start selected, matching pageFourSelected's default
        // of false.
        this.setPreferredSize(new Dimension(600, 420));
        this.jCheckBox1.setSelected(true);
        this.jCheckBox1.setText("Non-duplication analysis");
        this.jCheckBox1.setToolTipText("Number and percentage of unique sequences in the internal of each database");
        this.jCheckBox2.setSelected(true);
        this.jCheckBox2.setText("Overlap analysis");
        this.jCheckBox2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageThree.this.jCheckBox2ActionPerformed(evt);
            }
        });
        this.jCheckBox22.setSelected(true);
        this.jCheckBox22.setText("Identical overlap");
        this.jCheckBox22.setToolTipText("Number and percentage of identical sequences shared between two data sets");
        this.jCheckBox23.setSelected(true);
        this.jCheckBox23.setText("Extended overlap");
        this.jCheckBox23.setToolTipText("Number and percentage of sequences which are stored exclusively in a given number of databases");
        this.jCheckBox21.setText("Venn diagram");
        this.jCheckBox21.setToolTipText("Venn diagram to visualize the intersections among two, three or four sets");
        this.jCheckBox21.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PageThree.this.jCheckBox21ActionPerformed(evt);
            }
        });
        this.jCheckBox3.setSelected(true);
        this.jCheckBox3.setText("Non-redundant sequence database (without duplication)");
        this.jCheckBox3.setToolTipText("Databases without duplication");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The three overlap children sit 18 pixels to the right, under the overlap check box.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(this.jCheckBox1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jCheckBox21).addComponent(this.jCheckBox22).addComponent(this.jCheckBox23)))).addComponent(this.jCheckBox2).addComponent(this.jCheckBox3)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.jCheckBox1).addGap(18, 18, 18).addComponent(this.jCheckBox2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBox21).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBox22).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.jCheckBox23).addGap(18, 18, 18).addComponent(this.jCheckBox3).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * Children are only enabled or disabled here, never unselected. A disabled child can therefore
     * still read as selected, which is why onNext and validatePage also check the parent.
     */
    private void jCheckBox2ActionPerformed(ActionEvent evt) {
        this.jCheckBox22.setEnabled(this.jCheckBox2.isSelected());
        this.jCheckBox23.setEnabled(this.jCheckBox2.isSelected());
        this.jCheckBox21.setEnabled(this.jCheckBox2.isSelected());
    }

    /**
     * Updated only by clicks on the Venn box itself. Unchecking overlap leaves it unchanged, so
     * isPageFourSelected can stay true while the Venn diagram will not be computed.
     */
    private void jCheckBox21ActionPerformed(ActionEvent evt) {
    	this.pageFourSelected = this.jCheckBox21.isSelected();
    }
    
    /**
     * Package-private, and true only after the Venn box has been clicked into the selected state.
     */
    boolean pageFourSelected;
    
    public boolean isPageFourSelected() {
    	return this.pageFourSelected;
    }
    
    /**
     * super.onNext runs first; the options are then written from the current check box states.
     * Example: with overlap off and Venn still ticked, setVennDiagram receives false.
     */
    @Override
    public void onNext(List<WizardPage> path) {
    	super.onNext(path);
    	
    	IdenticalComparison idenCompTask = mainTask.getIdenCompTask();
    	idenCompTask.setNonDuplicationRate(this.jCheckBox1.isSelected());
    	idenCompTask.setVennDiagram(this.jCheckBox2.isSelected() && this.jCheckBox21.isSelected());
    	idenCompTask.setIdenOverlap(this.jCheckBox2.isSelected() && this.jCheckBox22.isSelected());
    	idenCompTask.setExtOverlap(this.jCheckBox2.isSelected() && this.jCheckBox23.isSelected());
    	idenCompTask.setNrdb(this.jCheckBox3.isSelected());
    }

    /**
     * Example: overlap ticked with none of its three children ticked throws the first exception.
     * Non-duplication, overlap and non-redundant database all unticked throws the second, because
     * nothing would be computed.
     */
    public void validatePage() throws Exception {
    	// <Non-duplication analysis>
    	boolean table1 = this.jCheckBox1.isSelected();
    	// <Overlap analysis>
    	boolean overlap = false;
    	if (this.jCheckBox2.isSelected()) {
    		overlap = this.jCheckBox21.isSelected()
    				|| this.jCheckBox22.isSelected()
    				|| this.jCheckBox23.isSelected();
    		if (!overlap) {
    			throw new Exception("You must select at least one option to compute for '" + this.jCheckBox2.getText() + "'");
    		}
    	}
    	// <Non-redundant sequence database (without duplication)>
    	boolean nrdb = this.jCheckBox3.isSelected();
    	
    	// overlap is true only when the parent and at least one child are selected, so a parent
    	// that is ticked with no children never reaches here.
    	boolean computing = table1 || overlap || nrdb;
    	if (!computing) {
    		throw new Exception("There is not option to compute.");
    	}
    }
    
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox21;
    private JCheckBox jCheckBox22;
    private JCheckBox jCheckBox23;
    private JCheckBox jCheckBox3;
}
