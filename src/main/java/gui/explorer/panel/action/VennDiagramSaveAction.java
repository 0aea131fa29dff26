/*
 * Saves, as FASTA or CSV, the sequences of one region of a Venn diagram of one to four sets, then
 * checks how many were saved against the count shown for that region. The region is a string of
 * one-letter set keys: legend turns each key into a display name, databases lists the data sets
 * merged under that key, and vennData holds the reported count per region. actionPerformed builds
 * the merged lists on the calling thread. A SwingWorker then picks the overlap task that fits the
 * number of keys in doInBackground, and writes the file and reports the result in done().
 */
package gui.explorer.panel.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import model.AMPEntry;
import model.MainTask;
import model.common.DuplicatedEliminator;
import model.common.OverlapTwoSets;
import model.identical.OverlapFourSets;
import model.identical.OverlapThreeSets;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * The {@link VennDiagramSaveAction} class implements an Action for saving sequences
 * of a Venn Diagram.
 * 
 *
 */
public class VennDiagramSaveAction extends AbstractSaveCellAction {
	/**
	 * Keys of the chosen region, one character per set, so "AB" is the overlap of sets A and B;
	 * the same string is the key into vennData.
	 */
	protected String selectedData;
	protected HashMap<String, String[]> databases;
	protected HashMap<String, String> legend;
	protected HashMap<String, Integer> vennData;
	
	
	public VennDiagramSaveAction(JComponent parent, MouseEvent e, HashMap<String, String> legend, HashMap<String, Integer> vennData, String selectedData, 
								 HashMap<String, String[]> databases, LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, String format) {
		super(parent, e, dataSets, outputDir, format);
		this.selectedData = selectedData;
		this.databases = databases;
		this.legend = legend;
		this.vennData = vennData;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			StringBuilder sb = new StringBuilder();
			// Joins the legend names with dashes, so "AB" with A named X and B named Y gives the
			// file name "X-Y"; a key missing from legend appends "null".
			for (int i = 0; i < selectedData.length(); i++) {
				sb.append(legend.get(String.valueOf(selectedData.charAt(i))));
				if (i < selectedData.length()-1) sb.append("-");
			}
			String fileName = sb.toString();
			String title = String.format("Saving Venn Diagram data as %s", this.format);
			File file = chooseFile(fileName, title);
			
			if (file != null) {
				// Each key gets one list that holds the entries of all its data sets in order,
				// with names trimmed before lookup; a key absent from databases makes the loop
				// throw into the outer catch.
				final LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<String, List<AMPEntry>>();
				for (int i = 0; i < selectedData.length(); i++) {
					String ch = String.valueOf(selectedData.charAt(i));
					data.put(ch, new LinkedList<AMPEntry>());
					for (String dbName : databases.get(ch)) {
						data.get(ch).addAll(getDatabase(dbName.trim()));
					}
				}
				
				SwingWorker<List<AMPEntry>, Integer> sw = new SwingWorker<List<AMPEntry>, Integer>() {
					@Override
					protected List<AMPEntry> doInBackground() throws Exception {
						// Unlike the pairwise action, no key order is passed here, and the tasks
						// below read their lists from getNonDuplicated.
						DuplicatedEliminator deTask = new DuplicatedEliminator(data);
						MainTask.fjPool.invoke(deTask);
						LinkedHashMap<String, List<AMPEntry>> nonDuplicated = deTask.getNonDuplicated();
						List<AMPEntry> result = null;
						RecursiveTask<List<AMPEntry>> overlapTask;
						// The number of keys picks the task. A single key saves that set's list as
						// it is, while an empty string or more than four keys reach the exception
						// in default, which done() reports.
						switch (selectedData.length()) {
							case 1:
								result = nonDuplicated.get(String.valueOf(selectedData.charAt(0)));
								break;
							case 2:
								// Two entries count as equal when their sequence strings compare
								// equal.
								Comparator<AMPEntry> comparator = new Comparator<AMPEntry>() {
									@Override
									public int compare(AMPEntry entry1, AMPEntry entry2) {
										return entry1.getSequence().compareTo(entry2.getSequence());
									}
								};
								overlapTask = new OverlapTwoSets(nonDuplicated.get(String.valueOf(selectedData.charAt(0))), 
																 nonDuplicated.get(String.valueOf(selectedData.charAt(1))),
																 comparator);
								// invoke runs the task in the shared pool and waits for it, so
								// join only returns the result already computed.
								MainTask.fjPool.invoke(overlapTask);
								result = overlapTask.join();
								break;
							case 3:
								overlapTask = new OverlapThreeSets(nonDuplicated.get(String.valueOf(selectedData.charAt(0))), 
																   nonDuplicated.get(String.valueOf(selectedData.charAt(1))),
																   nonDuplicated.get(String.valueOf(selectedData.charAt(2))));
								MainTask.fjPool.invoke(overlapTask);
								result = overlapTask.join();
								break;
							case 4:
								overlapTask = new OverlapFourSets(nonDuplicated.get(String.valueOf(selectedData.charAt(0))),
																  nonDuplicated.get(String.valueOf(selectedData.charAt(1))),
																  nonDuplicated.get(String.valueOf(selectedData.charAt(2))),
																  nonDuplicated.get(String.valueOf(selectedData.charAt(3))));
								MainTask.fjPool.invoke(overlapTask);
								result = overlapTask.join();
								break;
							default:
								throw new Exception(String.format("The Venn Diagram is not available for: %d sets", selectedData.length()));
						}
						return result;
					}
					
					@Override 
					protected void done() {
						PrintWriter out = null;
						try {
							// A failure in doInBackground, including the default case, comes back
							// here wrapped in an ExecutionException.
							List<AMPEntry> result = get();
							List<ProteinSequence> seqs = new LinkedList<ProteinSequence>();
							for (AMPEntry entry : result) {
								seqs.add(entry.getProteinSequence());
							}
							if (format.equals("FASTA")) {
								FastaWriterHelper.writeProteinSequence(file, seqs);
							} else if (format.equals("CSV")) {
								out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
								out.println("sep=;");
								out.println("Header;Sequence");
								for (ProteinSequence seq : seqs) {
									out.format("%s;%s", seq.getOriginalHeader().replace(';', ','), seq.getSequenceAsString());
									out.println();
								}
								checkWritten(out, file);
							}
							// verification number of computed data and real data
							int no_of_nd = vennData.get(selectedData);
							// The wait dialog is closed before the result message box appears.
							waitDialog.dispose();
							if (no_of_nd == seqs.size()) {
								JOptionPane.showMessageDialog(parent, "The sequences were saved successfully.", "Information", JOptionPane.INFORMATION_MESSAGE);
							} else {
								String message = 
									String.format("The amount of saved sequences (%s) is in conflict with the reported number (%s) in the selected table cell." + 
											 System.getProperty("line.separator") + "Maybe because the databases have changed." + 
											 System.getProperty("line.separator") + "Please, try to recompute these numbers through the Dover Analyzer wizard.", 
											 seqs.size(), no_of_nd);
								JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
							}
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(parent, "Sorry, an unexpected error has occurred." + System.getProperty("line.separator")
								+ "Details: " + ex.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
							ex.printStackTrace();
						} finally {
							// Runs on every path: it closes the CSV writer, restores the cursor
							// and closes the wait dialog if an error left it open.
							if (out != null) {
								out.close();
							}
							parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							if (waitDialog.isVisible()) waitDialog.dispose();
						}
					}
				};
				// execute() runs doInBackground on a worker thread and later runs done() on the
				// event thread, where the dialog shown next is disposed.
				parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				sw.execute();
				waitDialog.setVisible(true);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent, "Sorry, an unexpected error has occurred." + System.getProperty("line.separator")
				+ "Details: " + ex.getMessage(),
			"Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
}
