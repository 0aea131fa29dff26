/*
 * Shows the diversity results stored as CSV files in the "diversity" subfolder of an output
 * directory, with one selectable dataset per file. The constructor lists the files into the combo
 * box and connects the combo box, the "All datasets" check box and the tab pane to updateContent.
 * updateContent reloads the selected file into a DataHandler, then either fills the Data table or
 * builds a chart on the event thread. The chart uses columns 0 and 2 of each row, collected by
 * getValues from the selected file or from every listed file. The loaded handler or chart becomes
 * the observable target inherited from DoverPanel, and cells in column 1 can be saved through
 * ClusterSaveCell.
 */
package gui.explorer.panel;

import gui.explorer.handler.ChartPanelFactory;
import gui.explorer.handler.DataHandler;
import gui.explorer.panel.action.ClusterSaveCell;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import model.AMPEntry;

import org.jfree.chart.ChartPanel;

/**
 * Panel for diversity analysis
 */

public class DiversityPanel extends DoverPanel implements ISaveTableCell {

	/**
	 * Handler for the currently selected file; it is rebuilt on every updateContent call and read
	 * by getValues when only one dataset is charted.
	 */
	private DataHandler dataHandler;
	private JCheckBox allDatasets;
	private JComboBox jComboBox1;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollChart;
	private JScrollPane jScrollPane1;
	private JTabbedPane jTabbedPane1;
	private JTable table;
	private JLabel tableInfoLabel;

	/**
	 * Diversity analysis panel
	 * 
	 * @param outputDir
	 *            Path to the set of files
	 */
	public DiversityPanel(final File outputDir) throws Exception {

		// initComponents must run first so the table exists before setTable stores it in
		// DoverPanel. The listeners are attached only afterwards, so adding the tabs does not call
		// updateContent while the combo box is still empty.
		initComponents();
		setTable(table);

		/* Get files with the data */
		File file = new File(outputDir, "diversity");
		// A missing folder stops construction, with the folder's canonical path as the message.
		if (!file.exists()) {
			throw new FileNotFoundException(file.getCanonicalPath());
		}

		// The match ignores case, so "a.CSV" is accepted as well as "a.csv". Files come in the
		// order listFiles returns them, which is not guaranteed to be sorted, and that order
		// becomes the combo box order.
		File[] files = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".csv");
			}
		});

		// An empty list would leave the combo box with no item to select at the end of the
		// constructor.
		if (files.length == 0) {
			throw new Exception(String.format("The folder %s is empty",
					file.getCanonicalPath()));
		}

		/* Set the combo box */
		Item[] items = new Item[files.length];

		// One Item per file; its display text is the file name without the extension.
		for (int i = 0; i < files.length; i++) {
			items[i] = new Item(files[i]);
		}

		jComboBox1.setModel(new DefaultComboBoxModel(items));
		// Picking a dataset, toggling the check box and switching tabs all lead to the same full
		// refresh.
		jComboBox1.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				updateContent();
			}
		});

		allDatasets.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				updateContent();
			}
		});

		jTabbedPane1.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				updateContent();
			}
		});

		// This runs after every listener is attached, so the selection fires the combo action
		// listener and loads the first dataset into whichever tab is showing.
		jComboBox1.setSelectedIndex(0);
	}

	@Override
	public void updateContent() {
		// The handler is rebuilt even when the Chart tab is showing, because getValues(false)
		// reads its rows.
		try {
			dataHandler = new DataHandler(
					((Item) jComboBox1.getSelectedItem()).getFile());

			// The tab is identified by the component itself: jPanel1 is the Data tab, and anything
			// else is treated as the Chart tab.
			if (jTabbedPane1.getSelectedComponent().equals(jPanel1)) {
				/* Update data table */
				table.setModel(dataHandler.getDataModel());
				// While the Data tab is shown, the observable target is the handler itself rather
				// than the table.
				getObservableTarget().setTarget(dataHandler);
			} else {
				/* Update chart */
				final boolean showAllLines = allDatasets.isSelected();

				// The check box state is read before the work is queued, so the chart uses the
				// value present when the refresh was triggered.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {

						// This block runs later on the event thread, outside the surrounding try,
						// so it reports its own errors. If getValues fails, the previous chart
						// stays in place.
						try {
							// The value is -1 when all datasets are plotted; otherwise it is the
							// combo index of the current dataset, for example 2 for the third
							// listed file.
							int pos = -1;

							if (!showAllLines) {
								pos = jComboBox1.getSelectedIndex();
							}

							ChartPanel chart = ChartPanelFactory
									.getDiversityChartpanel(getValues(showAllLines), pos, "Diversity ratio for each database");

							getObservableTarget().setTarget(chart);
							jScrollChart.setViewportView(chart);

						} catch (FileNotFoundException fnfe) {
							JOptionPane.showMessageDialog(
									DiversityPanel.this,
									"File not found."
											+ System.getProperty("line.separator")
											+ "Details: " + fnfe.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);
						} catch (Throwable error) {
							JOptionPane.showMessageDialog(
									DiversityPanel.this,
									"Sorry, an unexpected error has occurred."
											+ System.getProperty("line.separator")
											+ "Details: " + error.getMessage(),
									"Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			}
		} catch (FileNotFoundException fnfe) {
			// Reached when creating the DataHandler for the selected file fails with
			// FileNotFoundException; any other failure goes to the generic dialog below.
			JOptionPane.showMessageDialog(this,
					"File not found."
							+ System.getProperty("line.separator")
							+ "Details: " + fnfe.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		} catch (Throwable error) {
			JOptionPane.showMessageDialog(this,
					"Sorry, an unexpected error has occurred."
							+ System.getProperty("line.separator")
							+ "Details: " + error.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Builds two tabs and a row above them holding the "Dataset:" label and the combo box. The
		// "Data" tab has the info label above the table, and the "Chart" tab has the check box
		// centred above the chart scroll pane.
		jTabbedPane1 = new JTabbedPane();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		table = new JTable();
		tableInfoLabel = new JLabel();
		jPanel2 = new JPanel();
		jScrollChart = new JScrollPane();
		allDatasets = new JCheckBox();
		jComboBox1 = new JComboBox();
		jLabel1 = new JLabel();

		table.setModel(new javax.swing.table.DefaultTableModel());
		jScrollPane1.setViewportView(table);

		tableInfoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		tableInfoLabel.setIcon(new ImageIcon(getClass().getResource("/gui/explorer/images/info.png"))); // NOI18N
		tableInfoLabel.setToolTipText("<html>You can save the clusters by " +
                        "right clicking on a cell of the <strong>No. of clusters</strong> column</html> ");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addGap(0, 0, 0)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																jScrollPane1,
																GroupLayout.DEFAULT_SIZE,
																95,
																Short.MAX_VALUE)
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addComponent(
																				tableInfoLabel)
																		.addGap(0,
																				0,
																				Short.MAX_VALUE)))));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addComponent(tableInfoLabel)
										.addGap(0, 0, 0)
										.addComponent(
												jScrollPane1,
												GroupLayout.DEFAULT_SIZE, 52,
												Short.MAX_VALUE)));

		// The Data tab is added first, so it is the selected tab when construction finishes.
		jTabbedPane1.addTab("Data", jPanel1);

		allDatasets.setText("All datasets");

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel2Layout
										.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addComponent(allDatasets)
										.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(
								jPanel2Layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(jScrollChart)
										.addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								jPanel2Layout
										.createSequentialGroup()
										.addComponent(allDatasets)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jScrollChart)
										.addContainerGap()));

		jTabbedPane1.addTab("Chart", jPanel2);

		jLabel1.setLabelFor(jComboBox1);
		jLabel1.setText("Dataset:");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																jTabbedPane1)
														.addContainerGap())
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(jLabel1)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jComboBox1,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addGap(0, 0,
																Short.MAX_VALUE)))));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGap(6, 6, 6)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(jComboBox1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel1))
						.addGap(0, 0, 0).addComponent(jTabbedPane1)
						.addContainerGap()));
	}


	/**
	 * Get the dataset values for the chart
	 * 
	 * @param all
	 *            True if all values are needed
	 * @throws Exception
	 */
	private LinkedHashMap<String, Double[][]> getValues(boolean all) throws Exception {

		// LinkedHashMap keeps insertion order, so series appear in combo order; the keys are the
		// datasets' display names.
		LinkedHashMap<String, Double[][]> data = new LinkedHashMap<String, Double[][]>();
		Double[][] values;

		if (!all) {
			// Single-dataset mode reuses the handler that updateContent already loaded.
			values = new Double[dataHandler.data.length][2];

			for (int i = 0; i < dataHandler.data.length; i++) {
				values[i] = new Double[2];
				// Column 0 becomes x and column 2 becomes y, for example a row {"10", "4", " 0,75
				// "} yields {10.0, 0.75}. Commas are turned into dots so decimal-comma cells
				// parse. A cell that still does not parse throws NumberFormatException, which ends
				// in the Runnable's error dialog.
				values[i][0] = new Double(dataHandler.data[i][0].toString().replace(",", ".").trim());
				values[i][1] = new Double(dataHandler.data[i][2].toString().replace(",", ".").trim());
			}

			data.put(jComboBox1.getSelectedItem().toString(), values);

		} else {
			DataHandler aux;
			int n = jComboBox1.getModel().getSize();
			Item item;

			// All-datasets mode reads every listed file from disk, whichever one is selected.
			for (int i = 0; i < n; i++) {
				item = (Item) jComboBox1.getModel().getElementAt(i);
				aux = new DataHandler(item.getFile());

				values = new Double[aux.data.length][2];

				for (int j = 0; j < aux.data.length; j++) {

					values[j] = new Double[2];
					values[j][0] = new Double(aux.data[j][0].toString().replace(",", ".").trim());
					values[j][1] = new Double(aux.data[j][2].toString().replace(",", ".").trim());
				}

				// Two files whose names differ only in the case of the extension, such as "a.csv"
				// and "a.CSV", share the key "a", and the later one replaces the earlier one.
				data.put(item.toString(), values);
			}
		}

		return data;
	}

	@Override
	public boolean isSaved(int row, int col) {
		// Only cells in model column 1 offer a save action, in any row.
		return col == 1;
	}

	@Override
	public ActionListener getSaveAction(MouseEvent e, LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, int row, int col, String format) {
		// The selected dataset's display name is passed on together with the current table model
		// and the clicked cell.
		return new ClusterSaveCell(this, e, table.getModel(), dataSets, outputDir, jComboBox1.getSelectedItem().toString(), row, col, format);
	}

	/**
	 * Combo box entry wrapping one CSV file; both its display text and its ordering use the name
	 * without the extension.
	 */
	private class Item implements Comparable {

		private final File file;

		public Item(File file) {
			this.file = file;
		}

		@Override
		public String toString() {
			/*
			 * Get the file's name without extension
			 */
			String name = file.getName();
			// Returns the text before the last dot, so "sample.csv" shows as "sample"; the .csv
			// filter guarantees a dot exists.
			return name.substring(0, name.lastIndexOf('.'));
		}

		public File getFile() {
			return file;
		}

		@Override
		public int compareTo(Object o) {
			// Compares display names; the cast throws ClassCastException if o is not an Item.
			return toString().compareTo(((Item) o).toString());
		}
	}
}
