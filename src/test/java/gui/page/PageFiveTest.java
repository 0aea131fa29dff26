/*
 * Drives the wizard to PageFive and checks which options the page hands to a SimilarityComparison,
 * then checks the page's refusal messages for bad input. The comparison is an anonymous subclass
 * whose setters only record their arguments in calls, so the test sees the order and values the
 * page passes on when Next is pressed. refusal builds a PageFive outside any window, changes it
 * and runs its check through Wizard.refusal.
 */
package gui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.Dialogs;
import gui.WizardMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import model.MainTask;
import model.TestData;
import model.similarity.SimilarityComparison;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageFiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WizardMain main;
    /**
     * Filled by the overridden setters, in the order the page calls them.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void close() {
        Wizard.close(main);
    }

    @Test
    public void handsTheCheckedOptionsToTheComparison() throws Exception {
        MainTask task = new MainTask(TestData.databases()) {
            {
                // The instance initializer runs after MainTask's constructor and replaces
                // simCompTask before Wizard.show builds the pages.
                simCompTask = new SimilarityComparison(dataSets) {
                    public void setHistogram(boolean histogram) {
                        calls.add("histogram " + histogram);
                    }

                    public void setBins(LinkedList<Integer> bins) {
                        calls.add("bins " + bins);
                    }

                    public void setSimOverlap(boolean simOverlap) {
                        calls.add("overlap " + simOverlap);
                    }

                    public void setOverlapThresholds(LinkedList<Integer> thresholds) {
                        calls.add("thresholds " + thresholds);
                    }

                    public void setDiversity(boolean diversity) {
                        calls.add("diversity " + diversity);
                    }

                    public void setRepresentatives(boolean representatives) {
                        calls.add("representatives " + representatives);
                    }

                    public void setClusterThresholds(int from, int to, int step) {
                        calls.add("range " + from + " " + to + " " + step);
                    }
                };
            }
        };
        main = Wizard.show(task);
        Wizard.next(main);
        PageTwo pageTwo = (PageTwo) Wizard.current(main);
        Dialogs.onEdt(() -> {
            pageTwo.dirField.setText(tmp.getRoot().getPath());
            // Unchecking the identical comparison makes Next go straight from PageTwo to PageFive.
            pageTwo.idenCheckBox.doClick();
        });
        Wizard.next(main);
        PageFive page = (PageFive) Wizard.current(main);
        Dialogs.onEdt(() -> {
            // The spaces around the list are trimmed, and " 5,15 " arrives as bins [5, 15].
            page.binsField.setText(" 5,15 ");
            // Clicking unchecks overlap, so the thresholds text is not read, and no thresholds
            // call appears in the expected list.
            page.overlapCheckBox.doClick();
            page.thresholdsField.setText("not read");
            // Diversity is unchecked too, while histogram and representatives keep their checked
            // default.
            page.diversityCheckBox.doClick();
            page.fromField.setText("60");
            page.toField.setText("90");
            page.stepField.setText("15");
        });
        Wizard.next(main);
        assertTrue(Wizard.current(main) instanceof PageSix);
        // Going back shows PageFive again, seen by the window taking the page's title.
        Wizard.prev(main);
        assertEquals(page.getTitle(), main.getTitle());
        assertEquals(Arrays.asList("histogram true", "bins [5, 15]", "overlap false", "diversity false",
                "representatives true", "range 60 90 15"), calls);
    }

    private static String refusal(Consumer<PageFive> change) {
        // A standalone page with a null parent, empty strings and a task with no databases is
        // enough for its check.
        PageFive page = new PageFive(null, "", "", new MainTask(new LinkedHashMap<>()));
        change.accept(page);
        return Wizard.refusal(page);
    }

    @Test
    public void refusesWrongNumbers() {
        // With all four options unchecked there is nothing to compute.
        assertEquals("You must select at least one option to compute.", refusal(p -> {
            p.histogramCheckBox.setSelected(false);
            p.overlapCheckBox.setSelected(false);
            p.diversityCheckBox.setSelected(false);
            p.representativesCheckBox.setSelected(false);
        }));
        // 2.5 is not a whole number, so the whole list is refused.
        assertEquals("Only whole numbers are allowed in 'Numbers of bins'.", refusal(p -> p.binsField.setText("10, 2.5")));
        // An empty field also counts as not a whole number.
        assertEquals("Only whole numbers are allowed in 'step'.", refusal(p -> p.stepField.setText("")));
        assertEquals("The number of bins must be at least 1.", refusal(p -> p.binsField.setText("10, 0")));
        // 0 lies outside the 1 to 100 range. The same message for a last cluster threshold of 101
        // shows both kinds of threshold share that range.
        assertEquals("The thresholds must be from 1 to 100.", refusal(p -> p.thresholdsField.setText("0, 80")));
        assertEquals("The thresholds must be from 1 to 100.", refusal(p -> p.toField.setText("101")));
        assertEquals("The first cluster threshold must not be above the last one.", refusal(p -> {
            p.fromField.setText("90");
            p.toField.setText("80");
        }));
        assertEquals("The step of the cluster thresholds must be at least 1.", refusal(p -> p.stepField.setText("0")));
    }
}
