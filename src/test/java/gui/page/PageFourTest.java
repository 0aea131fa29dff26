/*
 * Walks the wizard to the Venn diagram page, PageFour, and checks which sets it hands to an
 * IdenticalComparison on Next. The comparison is replaced by a subclass that records clearDataSet
 * and addDataSet calls in calls. It also checks that the database lists lack a database dropped
 * after the page was built, and checks the page's refusal messages.
 */
package gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.Dialogs;
import gui.WizardMain;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

import model.MainTask;
import model.TestData;
import model.identical.IdenticalComparison;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageFourTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WizardMain main;
    private final List<String> calls = new ArrayList<>();

    @After
    public void close() {
        Wizard.close(main);
    }

    /**
     * Reads the names in the database list of the set at the given index, A being 0.
     */
    private static List<String> names(PageFour page, int set) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.dbList[set].getModel().getSize(); i++) {
            names.add(page.dbList[set].getModel().getElementAt(i));
        }
        return names;
    }

    @Test
    public void handsTheSetsInUseToTheComparison() throws Exception {
        MainTask task = new MainTask(TestData.databases()) {
            {
                idenCompTask = new IdenticalComparison(dataSets) {
                    @Override
                    public void clearDataSet() {
                        calls.add("clear");
                    }

                    @Override
                    public void addDataSet(String legend, Color color, ArrayList<String> keys) {
                        calls.add(legend + " " + color + " " + keys);
                    }
                };
            }
        };
        main = Wizard.show(task);
        // PageOne leaves a database out after PageFour was built.
        task.remove("beta");
        Wizard.next(main);
        ((PageTwo) Wizard.current(main)).dirField.setText(tmp.getRoot().getPath());
        Wizard.next(main);
        PageThree pageThree = (PageThree) Wizard.current(main);
        // Finds the "Venn diagram" check box on PageThree by its text and clicks it, so Next leads
        // to PageFour.
        for (Component c : pageThree.getComponents()) {
            if (c instanceof JCheckBox && ((JCheckBox) c).getText().equals("Venn diagram")) {
                Dialogs.onEdt(((JCheckBox) c)::doClick);
            }
        }
        Wizard.next(main);
        PageFour page = (PageFour) Wizard.current(main);
        // beta is missing from the lists of set A and set D even though it was removed after the
        // page was built.
        assertEquals(Arrays.asList("alpha", "gamma"), names(page, 0));
        assertEquals(Arrays.asList("alpha", "gamma"), names(page, 3));

        Dialogs.onEdt(() -> {
            page.legendField[0].setText("A1");
            page.dbList[0].setSelectedIndex(0);
            // These clicks turn set B off and set C on. By default A and B are in use and C and D
            // are not, as the last refusal test below shows.
            page.useCheckBox[1].doClick();
            page.useCheckBox[2].doClick();
            page.legendField[2].setText("C1");
            page.dbList[2].setSelectedIndices(new int[] {0, 1});
        });
        // The colour button opens a JColorChooser dialog, so the click is queued and the chooser
        // is answered from the test thread.
        SwingUtilities.invokeLater(page.colorBtn[2]::doClick);
        JColorChooser chooser = Dialogs.find(JColorChooser.class);
        Dialogs.onEdt(() -> {
            chooser.setColor(Color.MAGENTA);
            // The dialog's default button accepts the chosen colour.
            SwingUtilities.getRootPane(chooser).getDefaultButton().doClick();
        });
        Wizard.next(main);
        assertTrue(Wizard.current(main) instanceof PageFive);
        // clear comes first, then one addDataSet per set in use, in set order. A keeps its default
        // red, and C gets magenta and both selected databases.
        assertEquals(Arrays.asList("clear", "A1 " + Color.RED + " [alpha]",
                "C1 " + Color.MAGENTA + " [alpha, gamma]"), calls);
    }

    @Test
    public void refusesSetsWithoutLegendOrDatabase() throws Exception {
        PageFour page = new PageFour(null, "", "", new MainTask(new LinkedHashMap<>()));
        // A new page starts with empty legends, so set A is refused for its legend before anything
        // else is checked.
        assertEquals("You must give a legend for set A.", Wizard.refusal(page));
        page.legendField[0].setText("A1");
        assertEquals("You must select at least one database for set A.", Wizard.refusal(page));
        // Turning A and B off leaves no set in use, since C and D are off by default.
        page.useCheckBox[0].setSelected(false);
        page.useCheckBox[1].setSelected(false);
        assertEquals("You must use at least one set for the Venn diagram.", Wizard.refusal(page));
    }
}
