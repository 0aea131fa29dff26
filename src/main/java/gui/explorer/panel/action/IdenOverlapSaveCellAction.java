/*
 * Saves the sequences shared by the two databases of the clicked cell, named by its row and column
 * labels, as FASTA or CSV. A SwingWorker deduplicates both databases in one pass, then keeps the
 * row database entries that the column database also contains. done() writes the file on the event
 * thread. It checks the count against the Number result file under outputDir rather than against
 * the displayed table.
 */
package gui.explorer.panel.action;

import gui.explorer.handler.DataHandler;
import gui.explorer.panel.IdenOverlapPanel;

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
 * This class is responsible for implementing the saving of results available in the IdenOverlapPanel.
 *
 */
public class IdenOverlapSaveCellAction extends TableModelSaveCellAction {

	public IdenOverlapSaveCellAction(JComponent parent, MouseEvent e, TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets,
			 File outputDir, int row, int col, String format) {
		super(parent, e, model, dataSets, outputDir, row, col, format);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			File file = chooseFile(String.format("idenOverlap (%s-%s)", this.rowValue, this.colValue), String.format("Saving data (%s-%s) as %s", this.rowValue, this.colValue, this.format));
			if (file != null) {
				SwingWorker sw = new SwingWorker<List<ProteinSequence>, Integer>() {
					@Override
					protected List<ProteinSequence> doInBackground() throws Exception {
						LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<>();
						data.put(rowValue, getDatabase(rowValue));
						data.put(colValue, getDatabase(colValue));

						// Both databases go to one DuplicatedEliminator, and invoke blocks until
						// it finishes, so both lists below are complete.
						DuplicatedEliminator deTask = new DuplicatedEliminator(data, new String[]{rowValue, colValue});
						MainTask.fjPool.invoke(deTask);

						LinkedHashMap<String, List<AMPEntry>> nonDuplicated = deTask.getNonDuplicated();
						List<AMPEntry> dbRow = nonDuplicated.get(rowValue);
						List<AMPEntry> dbCol = nonDuplicated.get(colValue);

						//Get the list of common entries in each database.
						List<ProteinSequence> result = new LinkedList<>();
						// List.contains relies on AMPEntry equality and scans dbCol once per row
						// entry, so cost grows with the product of the two sizes; output keeps
						// dbRow order.
						for (AMPEntry entry : dbRow) {
							if (dbCol.contains(entry)) {
								result.add(entry.getProteinSequence());
							}
						}

						return result;
					}

					@Override
					protected void done() {
						PrintWriter out = null;
						try {
							// get() rethrows any background failure wrapped in an
							// ExecutionException, which ends in the generic error dialog below.
							List<ProteinSequence> seqs = get();
							if (format.equals("FASTA")) {
								FastaWriterHelper.writeProteinSequence(file, seqs);
							} else if (format.equals("CSV")) {
								out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
								// The first line names ';' as the separator for spreadsheet
								// programs, and ';' in headers becomes ',' so each row keeps two
								// columns.
								out.println("sep=;");
								out.println("Header;Sequence");
								for (ProteinSequence seq : seqs) {
									out.format("%s;%s", seq.getOriginalHeader().replace(';', ','), seq.getSequenceAsString());
									out.println();
								}
								checkWritten(out, file);
							}

							//Verify if the number of generated sequences is consistent with the number shown in the main table
							File numberFile = IdenOverlapPanel.Option.Number.getFile(outputDir);
							DataHandler dataHandler = new DataHandler(numberFile);
							// The Number file fills only its lower half (column - 1 <= row); the
							// overlap of two databases is the same either way round.
							Object cell = col - 1 <= row ? dataHandler.getDataModel().getValueAt(row, col)
									: dataHandler.getDataModel().getValueAt(col - 1, row + 1);
							String cellValue = cell.toString().trim();
							int no_of_sequences = Integer.parseInt(cellValue);

							// The wait dialog stays up while the Number file is parsed and closes
							// only before the result message.
							waitDialog.dispose();
							if (no_of_sequences == seqs.size()) {
								JOptionPane.showMessageDialog(parent, "The sequences were saved successfully.",
										"Information", JOptionPane.INFORMATION_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(parent, String.format("The amount of saved sequences (%s) is in conflict with the reported number (%s) in the selected table cell." + System.getProperty("line.separator")
										+ "Maybe because the databases have changed." + System.getProperty("line.separator") + "Please, try to recompute these numbers through the Dover Analyzer wizard.", seqs.size(), no_of_sequences),
										"Warning", JOptionPane.WARNING_MESSAGE);
							}

						} catch (Exception ex) {
							JOptionPane.showMessageDialog(parent, "Sorry, an unexpected error has occurred." + System.getProperty("line.separator") + "Details: " + ex.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);

							ex.printStackTrace();
						} finally {
							// On every path the writer is closed if opened, the cursor restored
							// and the dialog closed if an error left it visible.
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

				// The worker starts before the dialog is shown, so if showing it blocks, done()
				// can still close it.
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
