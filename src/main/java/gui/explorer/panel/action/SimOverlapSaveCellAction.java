/*
 * Saves, as FASTA or CSV, those sequences of a table cell's row data set that reach a chosen
 * identity with at least one sequence of its column data set, then checks their number against the
 * number table stored for that identity. actionPerformed asks for a file and hands the work to a
 * SwingWorker: doInBackground builds the list off the event thread, and done() writes it, compares
 * the count and shows the outcome. The row and column names, cell indices, format and output
 * directory come from the superclasses, and done() resets the cursor and wait dialog on every
 * path.
 */
package gui.explorer.panel.action;

import gui.explorer.handler.DataHandler;
import gui.explorer.panel.SimOverlapPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import model.AMPEntry;
import model.MainTask;
import model.common.DuplicatedEliminator;
import model.similarity.PairwiseIdentityMatrix;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * The {@link SimOverlapSaveCellAction} class implements an Action for saving sequences
 * that overlap with similarity between two sets.
 * 
 *
 */
public class SimOverlapSaveCellAction extends TableModelSaveCellAction {
	/**
	 * Identity threshold as a whole percentage, so a threshold of 0.857 is kept as 86; the file
	 * name and the per-pair test both use this rounded value.
	 */
	protected int threshold;
	
	public SimOverlapSaveCellAction(JComponent parent, MouseEvent e, TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets, float threshold, File outputDir, int row, int col, String format) {
		super(parent, e, model, dataSets, outputDir, row, col, format);
		this.threshold = Math.round(threshold*100);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Turned back into a fraction for labels: 86 gives 0.86, which also names the number
			// table read in done().
			float identity = this.threshold / 100f;
			// Locale.ENGLISH keeps a dot as the decimal separator, giving for example "simOverlap
			// (A-B)_0.86".
			String fileName = String.format(Locale.ENGLISH, "simOverlap (%s-%s)_%.2f", rowValue, colValue, identity);
			String title = String.format("Saving data (%s-%s) as %s", rowValue, colValue, this.format);
			// A null file means none was chosen, and then nothing runs.
			File file = chooseFile(fileName, title);
			if (file != null) {
				SwingWorker<List<ProteinSequence>, Integer> sw = new SwingWorker<List<ProteinSequence>, Integer>() {
					@Override
					protected List<ProteinSequence> doInBackground() throws Exception {
						PairwiseIdentityMatrix idMatrix = getIdMatrix();
						LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<String, List<AMPEntry>>();
						data.put(rowValue, getDatabase(rowValue));
						data.put(colValue, getDatabase(colValue));
						// Only the row and column sets are passed, keyed by their names, and the
						// loops below use the lists from getNonDuplicated, not the raw sets.
						DuplicatedEliminator deTask = new DuplicatedEliminator(data, new String[] {rowValue, colValue});
						MainTask.fjPool.invoke(deTask);
						LinkedHashMap<String, List<AMPEntry>> nonDuplicated = deTask.getNonDuplicated();
						List<AMPEntry> dbRow = nonDuplicated.get(rowValue);
						List<AMPEntry> dbCol = nonDuplicated.get(colValue);
						List<ProteinSequence> result = new LinkedList<>();
						// Each row entry is added at most once, because the break stops at the
						// first column entry whose identity times 100 reaches the threshold: 0.86
						// passes for 86 but 0.855 does not. Output follows row order, and the
						// search costs up to rows times columns lookups.
						for (AMPEntry entry1 : dbRow) {
							for (AMPEntry entry2 : dbCol) {
								if ((idMatrix.get(entry1.getSequence(), entry2.getSequence()) * 100.0) >= threshold) {
									result.add(entry1.getProteinSequence());
									break;
								}
							}
						}
						return result;
					}
					
					@Override
					protected void done() {
						PrintWriter out = null;
						try {
							// get() rethrows any failure of doInBackground wrapped in an
							// ExecutionException, so the catch below looks at its cause to find an
							// out-of-memory error.
							List<ProteinSequence> seqs = get();
							if (format.equals("FASTA")) {
								FastaWriterHelper.writeProteinSequence(file, seqs);
							} else if (format.equals("CSV")) {
								out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
								// The first line names the separator for spreadsheet readers, and
								// semicolons inside headers become commas so every row keeps
								// exactly two fields.
								out.println("sep=;");
								out.println("Header;Sequence");
								for (ProteinSequence seq : seqs) {
									out.format("%s;%s", seq.getOriginalHeader().replace(';', ','), seq.getSequenceAsString());
									out.println();
								}
								checkWritten(out, file);
							}
							// verification number of computed data and real data
							File numberFile = SimOverlapPanel.Option.Number.getFile(outputDir, String.format(Locale.ENGLISH, "%.2f", identity));
							// The expected count comes from the number table saved for the same
							// two-decimal identity, at the clicked row and column; a non-numeric
							// cell makes parseInt throw into the error path.
							DataHandler dataHandler = new DataHandler(numberFile);
							String cellValue = dataHandler.getDataModel().getValueAt(row, col).toString().trim();
							int no_of_sequences = Integer.parseInt(cellValue);
							// The wait dialog is closed before the result message box appears.
							waitDialog.dispose();
							if (no_of_sequences == seqs.size()) {
								JOptionPane.showMessageDialog(parent, "The sequences were saved successfully.", "Information", JOptionPane.INFORMATION_MESSAGE);
							} else {
								String message = 
									String.format("The amount of saved sequences (%s) is in conflict with the reported number (%s) in the selected table cell." + 
											 System.getProperty("line.separator") + "Maybe because the databases have changed." + 
											 System.getProperty("line.separator") + "Please, try to recompute these numbers through the Dover Analyzer wizard.", 
											 seqs.size(), no_of_sequences);
								JOptionPane.showMessageDialog(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
							}
						} catch (Exception ex) {
							String errMsg;
							Throwable cause = ex.getCause();
							if (cause != null && cause instanceof OutOfMemoryError) {
								errMsg = "Sorry, an out of memory error has occurred." + System.getProperty("line.separator")
								+ "To solve this problem you must increase the maximum allowable memory." + System.getProperty("line.separator")
								+ "This can be done by running the program with the -Xmx command-line option." + System.getProperty("line.separator")
								+ "Consult the \"Troubleshooting\" section of the user's manual for more details.";
							} else {
								errMsg = "Sorry, an unexpected error has occurred." + System.getProperty("line.separator")
								+ "Details: " + ex.getMessage();
							}
							JOptionPane.showMessageDialog(parent, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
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
				// event thread, which disposes the dialog shown next.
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
