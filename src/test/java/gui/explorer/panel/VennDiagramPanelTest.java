/*
 * Runs the program's identical comparison over one to four sets of the example databases, opens
 * the result explorer on the output and checks the Venn diagram it draws. It checks the number in
 * each region, the legends, the right-click menu that saves a region's sequences as FASTA, and the
 * zoom and PNG export. compute writes results into a fresh temporary folder, open polls until the
 * diagram has a non-empty data area, and disposeExplorer closes the window after each test.
 * Expected values come from the sets themselves: sequences unions the entries of a set's
 * databases, and region turns a bitmask of sets into letters.
 */
package gui.explorer.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gui.Dialogs;
import gui.explorer.ResultExplorer;
import gui.explorer.component.venn.VennDiagram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import model.AMPEntry;
import model.MainTask;
import model.TestData;
import model.identical.IdenticalComparison;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.plot.XYPlot;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VennDiagramPanelTest {

    /**
     * Databases of the sets A to D; the last set joins two databases.
     */
    private static final String[][] SETS = {{"alpha"}, {"beta"}, {"gamma"}, {"alpha", "beta"}};
    /**
     * Colours by set index, matching SETS; compute hands the colour of each set to addDataSet.
     */
    private static final Color[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE};

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * Loaded once for the class and handed both to MainTask and to ResultExplorer.
     */
    private static LinkedHashMap<String, List<AMPEntry>> DATABASES;
    private ResultExplorer explorer;

    @BeforeClass
    public static void loadDatabases() throws Exception {
        DATABASES = TestData.databases();
    }

    @After
    public void disposeExplorer() {
        if (explorer != null) {
            Dialogs.onEdt(explorer::dispose);
        }
    }

    @Test
    public void everyRegionShowsTheNumberOfSequencesInExactlyItsSets() throws Exception {
        // Each pass uses the first n sets, so for n = 3 the sets are A = alpha, B = beta and C =
        // gamma.
        for (int n = 1; n <= 4; n++) {
            VennDiagram venn = open(compute(n));
            Map<String, Integer> expected = new HashMap<>();
            List<String> legends = new ArrayList<>();
            Set<String> union = new HashSet<>();
            // Legends follow set order; for n = 4 they are alpha, beta, gamma and alpha+beta, the
            // same strings compute gives as legends.
            for (int set = 0; set < n; set++) {
                union.addAll(sequences(set));
                legends.add(String.join("+", SETS[set]));
            }
            // Every non-empty mask, 2^n − 1 of them, starts at 0, so a region with no sequence
            // must still show 0. For n = 3, mask 5 (binary 101) is region "AC".
            for (int mask = 1; mask < 1 << n; mask++) {
                expected.put(region(mask, n), 0);
            }
            for (String sequence : union) {
                // Bit i is set when set i holds the sequence. With n = 4, a sequence found only in
                // alpha is in A and D, giving mask 1001 = 9, region "AD". Every sequence of the
                // union is in some set, so the mask is never 0.
                int mask = 0;
                for (int set = 0; set < n; set++) {
                    mask |= sequences(set).contains(sequence) ? 1 << set : 0;
                }
                expected.merge(region(mask, n), 1, Integer::sum);
            }

            // A number stands inside the ellipses of its region; a legend stands outside them all.
            Map<String, Integer> drawn = new HashMap<>();
            List<String> drawnLegends = new ArrayList<>();
            for (Object annotation : venn.getChartPanel().getChart().getXYPlot().getAnnotations()) {
                if (annotation instanceof XYTextAnnotation) {
                    XYTextAnnotation text = (XYTextAnnotation) annotation;
                    // getRegion returns null for a point outside every ellipse, which is where
                    // legends are drawn.
                    String region = venn.getRegion(text.getX(), text.getY());
                    if (region == null) {
                        drawnLegends.add(text.getText());
                    } else {
                        // put returns the earlier value, so anything but null means one region got
                        // two numbers.
                        assertNull("two numbers in " + region, drawn.put(region, Integer.valueOf(text.getText())));
                    }
                }
            }
            // Map equality also fails when a region has no number at all or has a wrong count.
            assertEquals(n + " sets", expected, drawn);
            assertEquals(legends, drawnLegends);
            // Closes this pass's explorer before the next n opens another.
            disposeExplorer();
        }
    }

    @Test
    public void rightClickInARegionSavesTheSequencesOfItsIntersection() throws Exception {
        VennDiagram venn = open(compute(3));
        ChartPanel chartPanel = venn.getChartPanel();

        // (2, 2) lies in the panel's top-left corner, outside the ellipses.
        rightClick(chartPanel, new Point(2, 2));
        // An empty task on the event thread lets the dispatched click finish before the menu state
        // is read.
        Dialogs.onEdt(() -> { });
        // An empty selected path means no popup menu is open.
        assertEquals("no menu outside the ellipses", 0, MenuSelectionManager.defaultManager().getSelectedPath().length);

        // The expected set below is all of A ∩ B, so sequences that are also in C count as part of
        // region AB's intersection.
        rightClick(chartPanel, pointOf(venn, "AB"));
        // The first element of the selected path is the open popup menu.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        JMenuItem fasta = (JMenuItem) popup.getComponent(0);
        assertEquals("Save data as FASTA", fasta.getText());
        // The click is queued rather than run and waited for, so the test thread stays free to
        // find and answer the file chooser it opens. The popup is hidden first so the menu is
        // closed when the item acts.
        SwingUtilities.invokeLater(() -> {
            popup.setVisible(false);
            fasta.doClick();
        });
        JFileChooser chooser = Dialogs.find(JFileChooser.class);
        File file = new File(TMP.getRoot(), "ab.fasta");
        Dialogs.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Dialogs.answer presses OK on the confirmation dialog and returns its message.
        assertEquals("The sequences were saved successfully.", Dialogs.answer(JOptionPane.OK_OPTION, null));

        Set<String> saved = new HashSet<>();
        for (ProteinSequence sequence : FastaReaderHelper.readFastaProteinSequence(file).values()) {
            saved.add(sequence.getSequenceAsString());
        }
        // sequences returns a new set each call, so retainAll changes only this copy.
        Set<String> expected = sequences(0);
        expected.retainAll(sequences(1));
        assertEquals(expected, saved);
    }

    @Test
    public void saveWritesTheZoomedDiagramAsPng() throws Exception {
        VennDiagram venn = open(compute(2));
        // Size before zooming, used as the base for both checks below.
        Dimension size = venn.getSize();

        Dialogs.onEdt(() -> {
            // validate lays the explorer out again, so getSize reflects the zoom: one Zoom in adds
            // 50 pixels to each side.
            button("Zoom in").doClick();
            explorer.validate();
        });
        assertEquals(new Dimension(size.width + 50, size.height + 50), venn.getSize());

        // Queued for the same reason as the FASTA menu item: the chooser must be answered from the
        // test thread.
        SwingUtilities.invokeLater(button("Save as png...")::doClick);
        JFileChooser chooser = Dialogs.find(JFileChooser.class);
        Dialogs.onEdt(() -> {
            // The name has no extension, and the image is read back from venn.png, so the save
            // adds ".png".
            chooser.setSelectedFile(new File(TMP.getRoot(), "venn"));
            chooser.approveSelection();
        });
        // Waits for the save to finish on the event thread before the file is read.
        Dialogs.onEdt(() -> { });
        BufferedImage image = ImageIO.read(new File(TMP.getRoot(), "venn.png"));
        assertEquals(size.width + 50, image.getWidth());
        assertEquals(size.height + 50, image.getHeight());
    }

    /**
     * Runs the program's identical comparison with the first n sets into a new folder.
     */
    private static File compute(int n) throws Exception {
        // A new folder per call keeps the outputs of different runs apart.
        File outputDir = TMP.newFolder();
        MainTask task = new MainTask(DATABASES);
        IdenticalComparison comparison = task.getIdenCompTask();
        comparison.setVennDiagram(true);
        for (int set = 0; set < n; set++) {
            // A set's legend joins its database names, as in "alpha+beta" for set D, and its key
            // list is the same names.
            comparison.addDataSet(String.join("+", SETS[set]), COLORS[set], new ArrayList<>(Arrays.asList(SETS[set])));
        }
        task.setIdenComp(true);
        return TestData.execute(task, outputDir);
    }

    /**
     * Opens the explorer on the results; the Venn diagram, their only option, is shown first.
     */
    private VennDiagram open(File outputDir) throws Exception {
        Dialogs.onEdt(() -> {
            try {
                explorer = new ResultExplorer(DATABASES, outputDir);
            } catch (Exception ex) {
                // The lambda cannot throw checked exceptions, so a failing constructor is rethrown
                // as an AssertionError.
                throw new AssertionError(ex);
            }
            explorer.setBounds(0, 0, 1000, 800);
            explorer.setVisible(true);
        });
        // Polls every 50 ms for up to 10 seconds until a VennDiagram is showing and its chart has
        // been drawn. pointOf needs the data area of that drawing.
        long end = System.currentTimeMillis() + 10000;
        VennDiagram venn;
        while ((venn = Dialogs.child(explorer, VennDiagram.class, v -> true)) == null || !venn.isShowing()
                || venn.getChartPanel().getChartRenderingInfo().getPlotInfo().getDataArea().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No Venn diagram was drawn");
            }
            Dialogs.sleep(50);
        }
        return venn;
    }

    private static Set<String> sequences(int set) {
        Set<String> sequences = new HashSet<>();
        // A set's sequences are the union over its databases, so set D holds every sequence of
        // alpha and of beta.
        for (String database : SETS[set]) {
            for (AMPEntry entry : DATABASES.get(database)) {
                sequences.add(entry.getSequence());
            }
        }
        return sequences;
    }

    /**
     * Bit i of the mask adds letter 'A' + i, in ascending order; mask 6 with n = 3 gives "BC".
     * Bits at or above n are ignored.
     */
    private static String region(int mask, int n) {
        StringBuilder region = new StringBuilder();
        for (int set = 0; set < n; set++) {
            if ((mask & 1 << set) != 0) {
                region.append((char) ('A' + set));
            }
        }
        return region.toString();
    }

    /**
     * Point of the chart panel where the number of the region is drawn.
     */
    private static Point pointOf(VennDiagram venn, String region) {
        ChartPanel chartPanel = venn.getChartPanel();
        XYPlot plot = chartPanel.getChart().getXYPlot();
        // The data area is that of the last rendering, which is why open waits until it is not
        // empty.
        Rectangle2D area = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
        for (Object annotation : plot.getAnnotations()) {
            if (annotation instanceof XYTextAnnotation) {
                XYTextAnnotation text = (XYTextAnnotation) annotation;
                if (region.equals(venn.getRegion(text.getX(), text.getY()))) {
                    // The axes turn the annotation's data coordinates into Java2D coordinates in
                    // the data area. translateJava2DToScreen then maps them into the panel's own
                    // coordinates, which rightClick dispatches.
                    return chartPanel.translateJava2DToScreen(new Point2D.Double(
                            plot.getDomainAxis().valueToJava2D(text.getX(), area, plot.getDomainAxisEdge()),
                            plot.getRangeAxis().valueToJava2D(text.getY(), area, plot.getRangeAxisEdge())));
                }
            }
        }
        throw new AssertionError("No number in " + region);
    }

    private static void rightClick(Component component, Point point) {
        // Sends a single MOUSE_CLICKED with button 3 and popupTrigger false, dispatched on the
        // event thread.
        Dialogs.onEdt(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, point.x, point.y, 1, false, MouseEvent.BUTTON3)));
    }

    private JButton button(String text) {
        // Takes the explorer's child button whose text matches exactly, and fails the test when
        // there is none.
        JButton button = Dialogs.child(explorer, JButton.class, b -> text.equals(b.getText()));
        if (button == null) {
            throw new AssertionError("No button " + text);
        }
        return button;
    }
}
