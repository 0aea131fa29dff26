/*
 * Shows the result directories of a finished run in a window and exports their contents. The frame
 * scans the chosen output directory for known result subfolders and lists them in a combo box. On
 * each selection it builds the matching panel once, caches it, refreshes it and places it in the
 * scroll pane. Each panel reports changes through an observable target; the frame observes it and
 * rebinds the Save button to a FASTA, CSV or PNG action, adding zoom buttons for charts. Table
 * panels also get a right-click menu that saves one cell's data. The New and Open buttons replace
 * this frame with a wizard or with another explorer.
 */
package gui.explorer;

import gui.WizardMain;
import gui.explorer.handler.DataHandler;
import gui.explorer.handler.FastaWrapper;
import gui.explorer.panel.DiversityPanel;
import gui.explorer.panel.DoverPanel;
import gui.explorer.panel.ExtOverlapPanel;
import gui.explorer.panel.HistogramPanel;
import gui.explorer.panel.ISaveTableCell;
import gui.explorer.panel.IdenOverlapPanel;
import gui.explorer.panel.NonDuplicatePanel;
import gui.explorer.panel.NrdbPanel;
import gui.explorer.panel.ObservableTarget;
import gui.explorer.panel.SimOverlapPanel;
import gui.explorer.panel.VennDiagramPanel;
import gui.explorer.panel.action.CsvSaveAction;
import gui.explorer.panel.action.FastaSaveAction;
import gui.explorer.panel.action.PngSaveAction;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import model.AMPEntry;
import model.MainTask;

import org.jfree.ui.RefineryUtilities;

/**
 * Builds its panels lazily and acts as the observer of every panel it creates, so `update` always
 * reflects the panel that last notified.
 */
public class ResultExplorer extends JFrame implements Observer {

    /**
     * Cache of panels keyed by option, so returning to an option reuses its panel instead of
     * rebuilding it; filled only by the combo-box listener.
     */
    HashMap<Option, DoverPanel> panels;
    //Directory provided by the user to store results or load existing ones.
    private File outputDir;
    //Original data set loaded in the wizard.
    private final LinkedHashMap<String, List<AMPEntry>> databases;
    //Copy of the data sets used by the panels and their save actions.
    private final LinkedHashMap<String, List<AMPEntry>> dataSets;
    //Option selected in the toolbar by the user.
    private Option selectedItem;
    /**
     * Has no text or action of its own; `update` installs a new action each time a panel notifies.
     */
    private JButton buttonSave;
    /**
     * Created anew by `update` for each chart target and removed again on the next notification,
     * so they exist only while a chart is shown.
     */
    private JButton buttonZoomIn;
    private JButton buttonZoomOut;
    private JScrollPane jScrollPane1;
    private JComboBox optionsBox;
    private JToolBar toolbar;

    /**
     * Updated by the combo-box listener each time a selection is processed on the event thread.
     */
    public Option getSelectedItem() {
        return selectedItem;
    }

    public File getOutputDir() {
        return outputDir;
    }

    /**
     * Throws when `output` holds no non-empty known result folder; in that case the frame is
     * disposed before the exception leaves.
     */
    public ResultExplorer(LinkedHashMap<String, List<AMPEntry>> databases, File output) throws Exception {
        this.databases = databases;

        // Shallow map copy: the panels and save actions work on this map, while the New and Open
        // buttons pass the original `databases` on.
        this.dataSets = new LinkedHashMap<>();
        this.dataSets.putAll(databases);

        // Must run first, because it creates the components used below and sets the title template
        // that the format call fills in.
        initComponents();
        setExtendedState(Frame.MAXIMIZED_BOTH);
        this.setIconImage(new ImageIcon(this.getClass().getResource("/img/icono.png")).getImage());
        this.outputDir = output;
        // The template from `initComponents` holds two `%s` slots, filled with the program name
        // and the canonical output path.
        setTitle(String.format(this.getTitle(), WizardMain.programName, this.outputDir.getCanonicalPath()));
        this.panels = new HashMap<>();

        // Registered before `createToolbar` installs the model, so the initial
        // `setSelectedIndex(0)` below already reaches this listener.
        optionsBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Deferred to a later event so the combo box finishes its own selection handling
                // before panels are built or file errors open dialogs.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        selectedItem = (Option) optionsBox.getSelectedItem();
                        try {

                            // A missing key means this option has never been shown, so its panel
                            // is created here and cached below.
                            if (panels.get(selectedItem) == null) {
                                DoverPanel newPanel;

                                /* First time for selected option */
                                if (selectedItem == Option.NonDuplicate) {
                                    newPanel = new NonDuplicatePanel(outputDir);
                                } else if (selectedItem == Option.VennDiagram) {
                                    newPanel = new VennDiagramPanel(ResultExplorer.this, outputDir, dataSets);
                                } else if (selectedItem == Option.Identical) {
                                    newPanel = new IdenOverlapPanel(ResultExplorer.this, outputDir);
                                } else if (selectedItem == Option.Extended) {
                                    newPanel = new ExtOverlapPanel(ResultExplorer.this, outputDir);
                                } else if (selectedItem == Option.Diversity) {
                                    newPanel = new DiversityPanel(outputDir);
                                } else if (selectedItem == Option.Similarity) {
                                    newPanel = new SimOverlapPanel(ResultExplorer.this, outputDir);
                                } else if (selectedItem == Option.Histogram) {
                                    newPanel = new HistogramPanel(outputDir);
                                } else if (selectedItem == Option.NRDB) {
                                    newPanel = new NrdbPanel(outputDir);
                                } else {
                                    // Any option without a panel class gets a placeholder label in
                                    // the view.
                                    newPanel = null;
                                    JLabel nodata = new JLabel("No data");
                                    jScrollPane1.setViewportView(nodata);
                                }

                                // Observer registration and the table menu happen only once per
                                // panel, because creation happens only once per option.
                                if (newPanel != null) {
                                    //Register the explorer as observer to be notified when the panel changes.
                                    newPanel.getObservableTarget().addObserver(ResultExplorer.this);

                                    JTable table = newPanel.getTable();
                                    if (newPanel instanceof ISaveTableCell && table != null) {
                                        // Columns keep their own widths instead of shrinking to
                                        // fit, so wide tables scroll horizontally in the scroll
                                        // pane.
                                        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                                        table.addMouseListener(new MouseAdapter() {
                                            @Override
                                            public void mouseClicked(MouseEvent e) {
                                                super.mouseClicked(e);
                                                // Only the right mouse button opens the save menu;
                                                // other clicks fall through to the table's normal
                                                // behavior.
                                                if (e.getButton() == MouseEvent.BUTTON3) {
                                                    //If the table shows the wait cursor, the context menu is not displayed.
                                                    if (table.getCursor().getType() == Cursor.WAIT_CURSOR) {
                                                        // The panel signals ongoing work through the table's
                                                        // cursor, so no save can be started on data still
                                                        // being computed.
                                                        return;
                                                    }
                                                    // Mouse coordinates are turned into the cell under
                                                    // the pointer; the panel decides through `isSaved`
                                                    // whether that cell has data to export.
                                                    int row = table.rowAtPoint(e.getPoint());
                                                    int col = table.columnAtPoint(e.getPoint());
                                                    if (((ISaveTableCell) newPanel).isSaved(row, col)) {
                                                        JPopupMenu popup = new JPopupMenu();
                                                        JMenuItem itemFASTA = new JMenuItem("Save data as FASTA");
                                                        // The panel builds the action for the clicked cell;
                                                        // the last argument selects the format, so the two
                                                        // items differ only in that string.
                                                        itemFASTA.addActionListener(((ISaveTableCell) newPanel).getSaveAction(e, dataSets, outputDir, row, col, "FASTA"));
                                                        popup.add(itemFASTA);
                                                        JMenuItem itemCSV = new JMenuItem("Save data as CSV");
                                                        itemCSV.addActionListener(((ISaveTableCell) newPanel).getSaveAction(e, dataSets, outputDir, row, col, "CSV"));
                                                        popup.add(itemCSV);

                                                        popup.show(e.getComponent(), e.getX(), e.getY());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // Cached even when null, so the lookup below uses whatever was
                                // stored for this option.
                                panels.put(selectedItem, newPanel);
                            }
                            // Refreshed on every selection, not only the first, so a cached panel
                            // rereads its data before it is shown again.
                            panels.get(selectedItem).updateContent();
                            jScrollPane1.setViewportView(panels.get(selectedItem));
                        } catch (FileNotFoundException fnfe) {
                            JOptionPane.showMessageDialog(ResultExplorer.this, "File not found." + System.getProperty("line.separator")
                                    + "Details: " + fnfe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            // A null cache entry means the panel was never built, so the view is
                            // replaced with a placeholder. If the panel exists but refreshing
                            // failed, the view is left as it was.
                            if (panels.get(selectedItem) == null) {
                                JLabel nodata = new JLabel("No data");
                                jScrollPane1.setViewportView(nodata);
                            }
                            fnfe.printStackTrace();
                        } catch (Throwable error) {
                            JOptionPane.showMessageDialog(ResultExplorer.this, "Sorry, an unexpected error has occurred."
                                    + System.getProperty("line.separator")
                                    + "Details: " + error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            // Same recovery as for a missing file: the placeholder replaces the
                            // view only when no panel could be built for this option.
                            if (panels.get(selectedItem) == null) {
                                JLabel nodata = new JLabel("No data");
                                jScrollPane1.setViewportView(nodata);
                            }
                            error.printStackTrace();
                        }
                    }
                });
            }
        });
        // Must follow the listener registration and the `outputDir` assignment, since it reads
        // `outputDir` and installs the model the listener reads from.
        createToolbar();
        // Selects the first result in the sorted list, which fires the listener to build and show
        // that option's panel when the frame opens.
        optionsBox.setSelectedIndex(0);
    }

    private void createToolbar() throws Exception {
        // An empty array means no known, non-empty result folder exists; the exception propagates
        // out of the constructor.
        Option[] values = Option.values(this.outputDir);
        if (values.length == 0) {
            // The frame was made displayable by pack(), so it is released before failing.
            dispose();
            throw new Exception("The selected directory does not contain result.");
        }
        this.toolbar.add(new JLabel("Computed results: "));
        // Nine equals the number of `Option` constants, so the drop-down can list every entry
        // without a scroll bar.
        optionsBox.setMaximumRowCount(9);
        // A fresh scan of the directory feeds the model. The overridden setter keeps the
        // placeholder option from being selected more than once.
        optionsBox.setModel(new DefaultComboBoxModel(Option.values(this.outputDir)) {

            private static final long serialVersionUID = 1L;
            boolean selectionAllowed = true;

            @Override
            public void setSelectedItem(Object anObject) {
                // Workaround to avoid selecting the NOT_SELECTABLE_OPTION option
                if (!Option.NOT_SELECTABLE_OPTION.equals(anObject)) {
                    super.setSelectedItem(anObject);
                    // Any real selection also drops the placeholder entry, so the user cannot
                    // return to it.
                    optionsBox.removeItem(Option.NOT_SELECTABLE_OPTION);
                } else if (selectionAllowed) {
                    // The flag lets the placeholder be selected only on the first attempt; later
                    // attempts leave the current selection unchanged.
                    selectionAllowed = false;
                    super.setSelectedItem(anObject);
                }
            }
        });

        this.toolbar.add(optionsBox);
        this.toolbar.addSeparator();

        JButton buttonNew = new JButton("New");
        buttonNew.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/wizard.png")));
        buttonNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a confirmed answer starts over; the wizard is built from the original
                // `databases`, not from `dataSets`.
                if (JOptionPane.showConfirmDialog(ResultExplorer.this,
                        "Are you sure you want to start from scratch a new wizard?",
                        "Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    MainTask mainTask = new MainTask(databases);
                    WizardMain wMain = new WizardMain(mainTask);
                    wMain.setLocationRelativeTo(null);
                    wMain.setIconImage(ResultExplorer.this.getIconImage());
                    // This frame is disposed before the wizard is shown, so only one window stays
                    // open.
                    ResultExplorer.this.dispose();
                    wMain.setVisible(true);
                }
            }
        });
        this.toolbar.add(buttonNew);

        JButton buttonOpen = new JButton("Open");
        buttonOpen.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/open.gif")));
        buttonOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Starts browsing in the folder that contains the current output directory, where
                // other result directories are likely siblings.
                JFileChooser jfc = new JFileChooser(ResultExplorer.this.outputDir.getParentFile());
                jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                jfc.setMultiSelectionEnabled(false);
                jfc.setDialogTitle("Open directory with computed results");

                if (jfc.showDialog(ResultExplorer.this, "Select") == JFileChooser.APPROVE_OPTION) {
                    try {
                        // Built with the original databases; if the chosen folder has no results,
                        // the constructor throws and this frame stays open.
                        ResultExplorer resultExplorer = new ResultExplorer(ResultExplorer.this.databases, jfc.getSelectedFile());
                        RefineryUtilities.centerFrameOnScreen(resultExplorer);
                        // Replaced only after the new explorer was built without error, so a
                        // failed open leaves the current window in use.
                        ResultExplorer.this.dispose();
                        resultExplorer.setVisible(true);
                    } catch (Exception ex) {
                        JOptionPane.setDefaultLocale(Locale.ENGLISH);
                        JOptionPane.showMessageDialog(ResultExplorer.this,
                                ex.getMessage(),
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        Logger.getLogger(ResultExplorer.class
                                .getName()).log(Level.SEVERE, null, ex);
                        // Reopens the chooser after the error dialog, so the user can pick again
                        // until a valid folder is chosen or the dialog is cancelled.
                        this.actionPerformed(e);
                    }
                }
            }
        });
        this.toolbar.add(buttonOpen);

        // Gets no action here; it stays inert until a panel notifies and `update` binds a save
        // action.
        this.buttonSave = new JButton();
        buttonSave.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/save.gif")));
        buttonSave.setFocusable(false);
        this.toolbar.add(buttonSave);

        this.toolbar.add(Box.createGlue());
    }

    @Override
    public void update(Observable o, Object arg) {
        // Clears every listener, not only the current action, so actions bound for earlier targets
        // cannot also fire on the next click.
        for (ActionListener al : buttonSave.getActionListeners()) {
            buttonSave.removeActionListener(al);
        }

        //Remove if necessary the zoom actions.
        if (toolbar.getComponentIndex(buttonZoomIn) >= 0) {
            // On the first call the zoom fields are still null, and a null lookup returns -1, so
            // this removal is skipped.
            toolbar.remove(buttonZoomIn);
        }
        if (toolbar.getComponentIndex(buttonZoomOut) >= 0) {
            toolbar.remove(buttonZoomOut);
        }
        toolbar.revalidate();
        toolbar.repaint();

        // The target's type picks the save format. Types are checked in the order FASTA wrapper,
        // data handler, panel, and the first match wins; any other target leaves the button
        // without an action.
        Object target = ((ObservableTarget) o).getTarget();
        if (target instanceof FastaWrapper) {
            FastaSaveAction action = new FastaSaveAction(this, ((FastaWrapper) target).getDataHandler());
            buttonSave.setAction(action);
        } else if (target instanceof DataHandler) {
            CsvSaveAction action = new CsvSaveAction(this, (DataHandler) target);
            buttonSave.setAction(action);
        } else if (target instanceof JPanel) {
            // A chart is saved as an image and also gets zoom buttons bound to this particular
            // panel.
            PngSaveAction action = new PngSaveAction(this, (JPanel) target);
            buttonSave.setAction(action);
            //Zoom buttons for the chart.
            final JPanel chartPanel = (JPanel) target;
            buttonZoomIn = new JButton("Zoom in");
            buttonZoomIn.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/zoomin.gif")));
            buttonZoomIn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.out.println("Prev chart: " + chartPanel.getSize().toString());
                    // Grows the preferred size by 50 in each dimension, based on the current size.
                    // For example, width 3150 grows to 3200, but 3160 would reach 3210 and is
                    // refused.
                    if (chartPanel.getWidth() + 50 <= 3200) {
                        chartPanel.setPreferredSize(new Dimension(chartPanel.getWidth() + 50, chartPanel.getHeight() + 50));
                        chartPanel.revalidate();
                    }
                }
            });

            buttonZoomOut = new JButton("Zoom out");
            buttonZoomOut.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/zoomout.gif")));
            buttonZoomOut.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Shrinks by 50 only if both results stay above 640 by 480. For example,
                    // 700x540 becomes 650x490, while 690x530 would give width 640 and is refused.
                    if (chartPanel.getWidth() - 50 > 640 && chartPanel.getHeight() - 50 > 480) {
                        chartPanel.setPreferredSize(new Dimension(chartPanel.getWidth() - 50, chartPanel.getHeight() - 50));
                        chartPanel.revalidate();
                    }
                }
            });
            toolbar.add(buttonZoomIn);
            toolbar.add(buttonZoomOut);
        }
    }

    private void initComponents() {

        // Only creates the components; the model is set later in `createToolbar`, once the output
        // directory is known.
        optionsBox = new JComboBox<Option>();
        jScrollPane1 = new JScrollPane();
        toolbar = new JToolBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Format template, not a final title; the constructor replaces both `%s` slots.
        setTitle("%s - Result Explorer (%s)");
        setMinimumSize(new java.awt.Dimension(540, 420));

        toolbar.setFloatable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1)
                .addComponent(toolbar, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE));
        // The toolbar keeps a fixed height of 25 at the top, and the scroll pane sits directly
        // below it with no gap and takes all remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(toolbar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, 0)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)));

        // Makes the frame displayable, which is why `createToolbar` disposes it before throwing.
        pack();
    }

    /**
     * Lists every kind of result the explorer can show. `toString` supplies the combo-box labels,
     * and the folder name of each option is kept in matching pairs by `values(File)` and
     * `getFile`.
     */
    public static enum Option {

        NOT_SELECTABLE_OPTION,
        NonDuplicate,
        VennDiagram,
        Identical,
        Extended,
        NRDB,
        Histogram,
        Similarity,
        Diversity;

        @Override
        public String toString() {
            switch (this) {
                case NOT_SELECTABLE_OPTION:
                    return " - Select an option - ";
                case NonDuplicate:
                    return "Non-duplicate";
                case VennDiagram:
                    return "Venn diagram";
                case Identical:
                    return "Identical overlap";
                case Extended:
                    return "Extended overlap";
                case NRDB:
                    return "Non-redundant sequence database";
                case Histogram:
                    return "Pairwise sequence identity";
                case Similarity:
                    return "Similarity overlap";
                case Diversity:
                    return "Diversity ratio";
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Checks each direct child of the directory and adds an option for every non-empty
         * subfolder with a known name. Other names are ignored, and each option appears at most
         * once because folder names are unique.
         */
        public static Option[] values(File outputDir) {
            List<Option> opts = new ArrayList<>();
            for (File file : outputDir.listFiles()) {
                String name = file.getName();
                //Only non-empty result directories are offered.
                if (file.isDirectory() && file.listFiles().length > 0 && null != name) {
                    // Each case here must match the folder name in `getFile`, or an option would
                    // be listed but read from a different directory.
                    switch (name) {
                        case "diversity":
                            opts.add(Diversity);
                            break;
                        case "extOverlap":
                            opts.add(Extended);
                            break;
                        case "histogram":
                            opts.add(Histogram);
                            break;
                        case "idenOverlap":
                            opts.add(Identical);
                            break;
                        case "nonDuplication":
                            opts.add(NonDuplicate);
                            break;
                        case "nrdb":
                            opts.add(NRDB);
                            break;
                        case "simOverlap":
                            opts.add(Similarity);
                            break;
                        case "vennDiagram":
                            opts.add(VennDiagram);
                            break;
                    }
                }
            }
            Option[] result = opts.toArray(new Option[opts.size()]);
            // Enum sorting uses declaration order, so the combo box order stays the same whatever
            // order the file system returns.
            Arrays.sort(result);
            return result;
        }

        /**
         * Inverse of the scan in `values(File)`; the placeholder option has no folder, so it
         * returns null.
         */
        public File getFile(File outputDir) {
            switch (this) {
                case NonDuplicate:
                    return new File(outputDir, "nonDuplication");
                case VennDiagram:
                    return new File(outputDir, "vennDiagram");
                case Identical:
                    return new File(outputDir, "idenOverlap");
                case Extended:
                    return new File(outputDir, "extOverlap");
                case NRDB:
                    return new File(outputDir, "nrdb");
                case Histogram:
                    return new File(outputDir, "histogram");
                case Similarity:
                    return new File(outputDir, "simOverlap");
                case Diversity:
                    return new File(outputDir, "diversity");
                default:
                    return null;
            }
        }
    }
}
