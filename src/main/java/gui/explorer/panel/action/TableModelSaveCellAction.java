package gui.explorer.panel.action;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

import model.AMPEntry;

/**
 * The {@link TableModelSaveCellAction} class is a super class for saving sequences
 * from the results table of Dover Explorer.
 * 
 *
 */
public abstract class TableModelSaveCellAction extends AbstractSaveCellAction {
	
	protected TableModel model;
	protected String rowValue;
	protected String colValue;
	protected int row;
	protected int col;
	
	public TableModelSaveCellAction(JComponent parent, MouseEvent e, TableModel model, LinkedHashMap<String, List<AMPEntry>> dataSets, File outputDir, int row, int col, String format) {
		super(parent, e, dataSets, outputDir, format);
		this.model = model;
		this.row = row;
		this.col = col;
		
		// The row label comes from column 0 and the column label from the header. Both are used
		// later as database names.
		rowValue = this.model.getValueAt(row, 0).toString();
		colValue = this.model.getColumnName(col);
	}
}
