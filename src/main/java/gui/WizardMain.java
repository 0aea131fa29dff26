/*
 * Application entry point and page factory. main picks the Nimbus look and feel and a logging
 * setup, then on the Swing event thread loads every .fasta file in the db directory into a map
 * from database name to entries. It asks whether to start from scratch, which opens this wizard
 * over a MainTask, or from computed results, which opens a ResultExplorer on a chosen directory.
 * As the page factory it keeps an ordered list of pages; choices on PageTwo and PageThree insert
 * or remove optional pages. createPage returns the page whose index equals the path length and
 * titles pages as Step n of m.
 */
package gui;

import gui.explorer.ResultExplorer;
import gui.page.PageFive;
import gui.page.PageFour;
import gui.page.PageOne;
import gui.page.PageSix;
import gui.page.PageThree;
import gui.page.PageTwo;
import gui.template.TitledPageTemplate;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import model.AMPEntry;
import model.MainTask;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;
import org.jfree.ui.RefineryUtilities;

public class WizardMain extends JFrame implements IPageFactory {

	private WizardContainer wc;
	/**
	 * Pages in the current flow; the page at index i is shown at path position i. The optional
	 * pages are also kept in fields of their own so they can be put back after removal.
	 */
	private ArrayList<WizardPage> pages;
	private PageThree pageThree;
	private PageFive pageFive;
	private PageFour pageFour;
	private MainTask mainTask;
	public static final String programName = "Dover Analyzer v0.1.2";

	public static void main(String[] args) {
		/* Set the Nimbus look and feel; if it is not available, stay with the default look and feel. */
		try {
			// Uses Nimbus only if it is installed; otherwise the default look and feel stays.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
		}
		String logFile = System.getProperty("java.util.logging.config.file");
		// Only when no logging config file is given as a system property is logging.properties
		// read from the classpath.
		if (logFile == null) {
			try {
				LogManager.getLogManager().readConfiguration(
						WizardMain.class.getClassLoader().getResourceAsStream("logging.properties"));
			} catch (IOException | SecurityException ex) {
				Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		/* Create and display the form */
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// getSplashScreen returns null when no splash image is set, and then nothing is
				// drawn.
				SplashScreen splash = SplashScreen.getSplashScreen();
				Graphics2D g = null;
				if (splash != null) {
					g = splash.createGraphics();
					g.setComposite(AlphaComposite.Clear);
					g.setPaintMode();
					g.setColor(Color.BLACK);
					g.drawString("Loading", 10, 33);
					splash.update();
				}
				try {
					// The db directory is resolved against the working directory, and the error
					// message reports that directory's full path.
					File dbFile = new File("db");
					if (!dbFile.exists()) {
						throw new Exception("The directory 'db' is not found in " + new File(".").getCanonicalPath());
					}
					ImageIcon icon = new ImageIcon(getClass().getResource("/img/icono.png"));
					LinkedHashMap<String, List<AMPEntry>> databases = load(dbFile);
					if (splash != null) {
						splash.close();
					}
					launchStartDialog(databases, icon);
				} catch (Throwable ex) {
					// The error dialog is shown only when a splash screen was present; without one
					// the failure is only logged.
					if (g != null) {
						g.setColor(Color.RED);
						g.drawString("Error", 20, 46);
						if (splash != null && splash.isVisible()) {
							splash.update();
						}
						JOptionPane.setDefaultLocale(Locale.ENGLISH);
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
					}
					Logger.getLogger(WizardMain.class.getName()).log(Level.SEVERE, null, ex);
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex1) {
					}
				}
			}
		});
	}

	/**
	 * Each file's entries are stored under the file name up to .fasta, so alpha.fasta becomes the
	 * key alpha. A database gets a key only once its file yields at least one entry. A failing
	 * file is reported with its name, and every error is wrapped again with a loading prefix.
	 */
	private static LinkedHashMap<String, List<AMPEntry>> load(File dbFile) throws Exception {
		try {
			LinkedHashMap<String, List<AMPEntry>> databases = new LinkedHashMap<>();
			File[] fastaFiles = dbFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".fasta");
				}
			});
			for (File f : fastaFiles) {
				try {
					LinkedHashMap<String, ProteinSequence> entries = FastaReaderHelper.readFastaProteinSequence(f);
					String ds = f.getName().substring(0, f.getName().indexOf(".fasta"));
					for (Map.Entry<String, ProteinSequence> entry : entries.entrySet()) {
						if (!databases.containsKey(ds)) {
							databases.put(ds, new LinkedList<AMPEntry>());
						}
						// Each entry records the database it came from.
						AMPEntry amp = new AMPEntry(entry.getValue());
						amp.setOwnerDb(ds);
						databases.get(ds).add(amp);
					}
				} catch (Throwable ex) {
					String msg = "Error reading file: " + f.getName() + "\n" + ex.getMessage();
					throw new Exception(msg, ex);
				}
			}
			return databases;
		} catch (Throwable ex) {
			String msg = "Error loading database...\n" + ex.getMessage();
			throw new Exception(msg, ex);
		}
	}

	private static void launchStartDialog(LinkedHashMap<String, List<AMPEntry>> databases, ImageIcon icon) {
		Object[] options = {"scratch", "computed results"};
		JOptionPane.setDefaultLocale(Locale.ENGLISH);
		String s = (String) JOptionPane.showInputDialog(null, "Start analysis from:\n", programName,
				JOptionPane.PLAIN_MESSAGE, icon, options, "scratch");
		// A null result means the dialog was closed or cancelled, and the program exits.
		if (s == null) {
			System.exit(0);
		}
		switch (s) {
			case "scratch":
				MainTask mainTask = new MainTask(databases);
				WizardMain wMain = new WizardMain(mainTask);
				wMain.setLocationRelativeTo(null);
				wMain.setIconImage(icon.getImage());
				wMain.setVisible(true);
				break;
			case "computed results":
				launchResultExplorer(databases, icon);
				break;
			default:
				System.exit(0);
				break;
		}
	}

	/**
	 * Asks for a single directory of computed results. If ResultExplorer fails to open, the error
	 * is shown and the chooser opens again; cancelling returns to the start dialog, so the two
	 * methods call each other until one of them succeeds or exits.
	 */
	private static void launchResultExplorer(LinkedHashMap<String, List<AMPEntry>> databases, ImageIcon icon) {
		JFileChooser jfc = new JFileChooser(new File(System.getProperty("user.dir")));
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfc.setMultiSelectionEnabled(false);
		jfc.setDialogTitle("Open the directory with computed results");
		int returnValue = jfc.showDialog(null, "Select");
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			try {
				ResultExplorer resultExplorer = new ResultExplorer(databases, jfc.getSelectedFile());
				RefineryUtilities.centerFrameOnScreen(resultExplorer);
				resultExplorer.setVisible(true);
			} catch (Exception ex) {
				JOptionPane.setDefaultLocale(Locale.ENGLISH);
				JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				Logger.getLogger(ResultExplorer.class.getName()).log(Level.SEVERE, null, ex);
				launchResultExplorer(databases, icon);
			}
		} else {
			launchStartDialog(databases, icon);
		}
	}

	public WizardMain(MainTask mainTask) {
		this.mainTask = mainTask;
		// The pages are built before the container because the WizardContainer constructor calls
		// next at once, which calls createPage with an empty path and needs the list. The initial
		// order is PageOne, PageTwo, PageThree, PageFive, PageSix; PageFour is inserted only when
		// PageThree asks for it.
		pageThree = new PageThree(this, "", 
				"Output options for the identical string comparison of sequences", mainTask);
		pageFive = new PageFive(this, "", 
				"Output options for the pairwise sequence identity above a threshold", mainTask);
		pages = new ArrayList<>();
		pages.add(new PageOne(this, "", "Input options", mainTask));
		pages.add(new PageTwo(this, "", "Output options", mainTask));
		pages.add(pageThree);
		pages.add(pageFive);
		pages.add(new PageSix(this, "", "Computing output results", mainTask));
		pageFour = new PageFour(this, "", "Customize Venn diagram", mainTask);
		wc = new WizardContainer(this, new TitledPageTemplate());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.getContentPane().add(wc);
		setSize(600, 580);
		this.setResizable(false);
		// The title comes from the first page, which createPage has already titled during the
		// container's construction.
		this.setTitle(this.pages.get(0).getTitle());
	}

	public WizardContainer getWizardContainer() {
		return wc;
	}

	public MainTask getMainTask() {
		return mainTask;
	}

	@Override
	public WizardPage createPage(List<WizardPage> path) {
		boolean pagesChanged = false;
		// The list is adjusted from the page being left. After PageTwo, PageThree goes back in at
		// index 2 or is removed together with PageFour, and PageFive goes back in just before the
		// last page or is removed. After PageThree, PageFour goes in at index 3, right after
		// PageThree.
		if ((path.size() > 0)) {
			if (path.get(path.size() - 1) instanceof PageTwo) {
				PageTwo pageTwo = (PageTwo) path.get(path.size() - 1);
				boolean isPageThree = pageTwo.isPageThreeSelected();
				boolean isPageFive = pageTwo.isPageFiveSelected();
				if (isPageThree) {
					if (!pages.contains(pageThree)) {
						pages.add(2, pageThree);
						// pagesChanged is set on every removal, even when the page was already
						// absent, which only leads to the pages being retitled.
						pagesChanged = true;
					}
				} else {
					pages.remove(pageThree);
					pages.remove(pageFour);
					pagesChanged = true;
				}
				if (isPageFive) {
					if (!pages.contains(pageFive)) {
						pages.add(pages.size() - 1, pageFive);
						pagesChanged = true;
					}
				} else {
					pages.remove(pageFive);
					pagesChanged = true;
				}
			} else if (path.get(path.size() - 1) instanceof PageThree) {
				boolean isPageFour = pageThree.isPageFourSelected();
				if (isPageFour) {
					if (!pages.contains(pageFour)) {
						pages.add(3, pageFour);
						pagesChanged = true;
					}
				} else {
					pages.remove(pageFour);
					pagesChanged = true;
				}
			}
			if (pagesChanged) {
				// The visited pages are renumbered so their totals match the new list size.
				int step = 1;
				Iterator<WizardPage> it = path.iterator();
				while (it.hasNext()) {
					WizardPage wizardPage = it.next();
					wizardPage.setTitle(programName + ": Step " + step + " of " + pages.size());
					step++;
				}
			}
		}
		// For example, with the path [PageOne, PageTwo] and neither option chosen, the list is
		// [PageOne, PageTwo, PageSix], so PageSix is returned as Step 3 of 3.
		WizardPage page = pages.get(path.size());
		page.setTitle(programName + ": Step " + (path.size() + 1) + " of " + pages.size());  
		return page;
	}
}
