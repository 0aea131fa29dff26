/*
 * Saves the non-duplicate entries of the database named by the clicked row as FASTA or CSV. A
 * SwingWorker removes duplicates from that database alone, off the event thread. done() converts
 * the entries to protein sequences and writes the file. It then compares how many were written
 * with the integer in the clicked cell of the table model.
 */
package gui.explorer.panel.action;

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

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import model.AMPEntry;
import model.MainTask;
import model.common.DuplicatedEliminator;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * This class is responsible for implementing the saving of results available in the NonDuplicatePanel.
 *
 */
public class NonDuplicateSaveCellAction extends TableModelSaveCellAction {

	public NonDuplicateSaveCellAction(JComponent parent, MouseEvent e, TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets,
			 File outputDir, int row, int col, String format) {
		super(parent, e, model, dataSets, outputDir, row, col, format);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			File file = chooseFile(String.format("non-duplicate (%s)", this.rowValue), String.format("Saving non-duplicate data as %s", this.format));
			if (file != null) {
				SwingWorker sw = new SwingWorker<List<AMPEntry>, Integer>() {
					@Override
					protected List<AMPEntry> doInBackground() throws Exception {
						LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<>();
						data.put(rowValue, getDatabase(rowValue));

						DuplicatedEliminator deTask = new DuplicatedEliminator(data, new String[]{rowValue});
						// invoke blocks the worker thread until deduplication completes, so the
						// list returned below is final.
						MainTask.fjPool.invoke(deTask);

						LinkedHashMap<String, List<AMPEntry>> nonDuplicated = deTask.getNonDuplicated();

						return nonDuplicated.get(rowValue);
					}

					@Override
					protected void done() {
						PrintWriter out = null;
						try {
							List<AMPEntry> result = get();

							// Entries are converted once, and the same list feeds both output
							// formats and the count check.
							List<ProteinSequence> seqs = new LinkedList<>();
							for (AMPEntry entry : result) {
								seqs.add(entry.getProteinSequence());
							}

							if (format.equals("FASTA")) {
								FastaWriterHelper.writeProteinSequence(file, seqs);

							} else if (format.equals("CSV")) {
								out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
								// 'sep=;' names the separator for spreadsheet programs; ';' in
								// headers becomes ',' so each row keeps exactly two columns.
								out.println("sep=;");
								out.println("Header;Sequence");

								for (ProteinSequence seq : seqs) {
									out.format("%s;%s", seq.getOriginalHeader().replace(';', ','), seq.getSequenceAsString());
									out.println();
								}
								checkWritten(out, file);
							}
							waitDialog.dispose();

							//Verify if the number of generated sequences is consistent with the number shown in the main table
							int no_of_nd = Integer.parseInt(model.getValueAt(row, col).toString().trim());
							if (no_of_nd == seqs.size()) {
								JOptionPane.showMessageDialog(parent, "The sequences were saved successfully.", "Information", JOptionPane.INFORMATION_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(parent, String.format("The amount of saved sequences (%s) is in conflict with the reported number (%s) in the selected table cell." + System.getProperty("line.separator")
										+ "Maybe because the databases have changed." + System.getProperty("line.separator") + "Please, try to recompute these numbers through the Dover Analyzer wizard.", seqs.size(), no_of_nd),
										"Warning", JOptionPane.WARNING_MESSAGE);
							}
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(parent, "Sorry, an unexpected error has occurred." + System.getProperty("line.separator") + "Details: " + ex.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);

							ex.printStackTrace();
						} finally {
							// On every path the writer is closed if opened, the cursor restored
							// and the wait dialog closed if an error skipped the earlier dispose.
							if (out != null) {
								out.close();
							}

							parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							if (waitDialog.isVisible()) {
								waitDialog.dispose();
							}
						}
					}
				};

				// The worker starts before the dialog is shown, so if showing it blocks, the work
				// is already running and done() can close it.
				parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				sw.execute();
				waitDialog.setVisible(true);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent, "Sorry, an unexpected error has occurred." + System.getProperty("line.separator") + "Details: " + ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);

			ex.printStackTrace();
		}
	}
}
