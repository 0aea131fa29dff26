package gui.explorer.panel;

import gui.explorer.ResultExplorer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import model.AMPEntry;

// SKELETON: to be written (issue 6)
public class VennDiagramPanel extends DoverPanel {

    public VennDiagramPanel(ResultExplorer parent, File outputDir, LinkedHashMap<String, List<AMPEntry>> dataSets) throws Exception {
    }

    @Override
    public void updateContent() {
    }
}
