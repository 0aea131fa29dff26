/*
 * Saves, as FASTA or CSV, each pair of non-duplicate entries of one database whose pairwise
 * identity falls in the histogram bin given by the clicked table row. actionPerformed asks for a
 * target file. A SwingWorker then removes duplicates and scans all pairs off the event thread.
 * done() writes the file on the event thread and compares the pair count with the number in the
 * clicked cell. Pairs travel as two parallel lists: position k of "set1" and position k of "set2"
 * form one pair.
 */
package gui.explorer.panel.action;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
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
import model.similarity.out.HistogramOutput;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;

/**
 * This class is responsible for implementing the saving of results available in the HistogramPanel.
 *
 */
public class HistogramSaveCellAction extends TableModelSaveCellAction {

	protected String dbName;
	/**
	 * Pairs are assigned to bins with this count, so a row index selects the same identity range
	 * as the displayed histogram only when both counts agree.
	 */
	protected int numBins;

	public HistogramSaveCellAction(JComponent parent, MouseEvent e, TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets,
			 File outputDir, String dbName, int numBins, int row, int col, String format) {
		super(parent, e, model, dataSets, outputDir, row, col, format);

		this.dbName = dbName;
		this.numBins = numBins;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			File file = chooseFile(String.format(Locale.ENGLISH, "pair_of_sequences_%s", this.rowValue), String.format("Saving data (%s-%s) as %s", this.rowValue, this.colValue, this.format));
			if (file != null) {
				SwingWorker sw = new SwingWorker<LinkedHashMap<String, List<AMPEntry>>, Integer>() {
					@Override
					protected LinkedHashMap<String, List<AMPEntry>> doInBackground() throws Exception {
						PairwiseIdentityMatrix idMatrix = getIdMatrix();

						//Get non-duplicate sequences for dbName database
						LinkedHashMap<String, List<AMPEntry>> data = new LinkedHashMap<>();
						data.put(dbName, getDatabase(dbName));

						DuplicatedEliminator deTask = new DuplicatedEliminator(data, new String[]{dbName});
						// invoke blocks the worker thread until deduplication ends, so
						// getNonDuplicated() below sees the finished result.
						MainTask.fjPool.invoke(deTask);

						LinkedHashMap<String, List<AMPEntry>> nonDuplicated = deTask.getNonDuplicated();
						// An ArrayList gives constant-time indexed reads for the nested loops
						// below.
						ArrayList<AMPEntry> db = new ArrayList<>();
						db.addAll(nonDuplicated.get(dbName));

						LinkedHashMap<String, List<AMPEntry>> result = new LinkedHashMap<>();
						result.put("set1", new LinkedList<AMPEntry>());
						result.put("set2", new LinkedList<AMPEntry>());


						//Extract pairs of entries whose identity falls in the selected bin
						for (int i = 0; i < db.size() - 1; i++) {
							AMPEntry entry1 = db.get(i);
							if (idMatrix.contains(entry1.getSequence())) {

								for (int j = i + 1; j < db.size(); j++) {

									AMPEntry entry2 = db.get(j);
									if (idMatrix.contains(entry2.getSequence())) {

										double identity = idMatrix.get(entry1.getSequence(), entry2.getSequence());
										// The bin number is compared with the clicked row index,
										// not with its label.
										if (HistogramOutput.bin(identity, numBins) == row) {
											//Add the pair of entries to the list
											result.get("set1").add(entry1);
											result.get("set2").add(entry2);
										}

									}
								}

							}
						}

						return result;
					}

					@Override
					protected void done() {
						PrintWriter out = null;
						try {
							// get() throws an ExecutionException wrapping whatever doInBackground
							// threw, which is why the catch below inspects the cause.
							LinkedHashMap<String, List<AMPEntry>> result = get();

							List<AMPEntry> set1 = result.get("set1");
							List<AMPEntry> set2 = result.get("set2");

							if (format.equals("FASTA")) {

								//Convert the pair of entries to protein sequences
								List<ProteinSequence> seqs = new LinkedList<>();
								// Both members of a pair go in back to back, so the first pair
								// becomes FASTA records 1 and 2, the second records 3 and 4.
								for (int i = 0; i < set1.size(); i++) {
									seqs.add(set1.get(i).getProteinSequence());
									seqs.add(set2.get(i).getProteinSequence());
								}

								FastaWriterHelper.writeProteinSequence(file, seqs);
							} else if (format.equals("CSV")) {
								out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
								out.println("sep=;");
								out.println("Header1;Sequence1;Header2;Sequence2");

								//Write the pair of entries to the disk
								for (int i = 0; i < set1.size(); i++) {
									// Semicolons in headers become commas so a header cannot spill
									// into extra columns.
									out.format("%s;%s;%s;%s", set1.get(i).getProteinSequence().getOriginalHeader().replace(';', ','), set1.get(i).getProteinSequence().getSequenceAsString(),
											set2.get(i).getProteinSequence().getOriginalHeader().replace(';', ','), set2.get(i).getProteinSequence().getSequenceAsString());
									out.println();
								}
								checkWritten(out, file);
							}

							waitDialog.dispose();

							//Verify if the number of generated pairs of sequences is consistent with the number shown in the main table
							int no_of_pairs = Integer.parseInt(model.getValueAt(row, col).toString().trim());
							if (no_of_pairs == set1.size()) {
								JOptionPane.showMessageDialog(parent, "The pairs of sequences were saved successfully.",
										"Information", JOptionPane.INFORMATION_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(parent, String.format("The amount of pairs of sequences (%s) is in conflict with the reported number (%s) in the selected table cell." + System.getProperty("line.separator")
										+ "Maybe because the databases have changed." + System.getProperty("line.separator") + "Please, try to recompute these numbers through the Dover Analyzer wizard.", set1.size(), no_of_pairs),
										"Warning", JOptionPane.WARNING_MESSAGE);
							}
						} catch (Exception ex) {
							String errMsg;

							Throwable cause = ex.getCause();
							// An OutOfMemoryError from the pair scan arrives as the cause of the
							// exception from get(), so it gets its own message about raising -Xmx.
							if (cause != null && cause instanceof OutOfMemoryError) {
								errMsg = "Sorry, an out of memory error has occurred." + System.getProperty("line.separator")
										+ "To solve this problem you must increase the maximum allowable memory." + System.getProperty("line.separator")
										+ "This can be done by running the program with the -Xmx command-line option." + System.getProperty("line.separator")
										+ "Consult the \"Troubleshooting\" section of the user's manual for more details.";

							} else {
								errMsg = "Sorry, an unexpected error has occurred." + System.getProperty("line.separator")
										+ "Details: " + ex.getMessage();

							}
							JOptionPane.showMessageDialog(parent, errMsg,
									"Error", JOptionPane.ERROR_MESSAGE);

							ex.printStackTrace();
						} finally {
							// Runs on every path: closes the CSV writer if opened, restores the
							// cursor and closes the wait dialog when an error skipped the earlier
							// dispose.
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

				// The worker starts before the wait dialog is shown, so if showing it blocks, the
				// work is already running and done() can close it.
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
