/*
 * Contract for panels whose table cells can be saved: isSaved tells whether a cell qualifies, and
 * getSaveAction builds the listener that saves it.
 */
package gui.explorer.panel;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import model.AMPEntry;

public interface ISaveTableCell {

    public boolean isSaved(int row, int col);

    public ActionListener getSaveAction(final MouseEvent e, final LinkedHashMap<String, List<AMPEntry>> dataSets,
        final File outputDir, final int row, final int col, final String format);
}
