/*
 * Serializes a venn diagram description as a sectioned text file, where each section starts with a
 * bracketed header and lists one line per set labelled A to D. compute writes the sections in a
 * fixed order: type, legend, colors, databases, then the region counts. setNumber drives every
 * per-set loop, so setLegend, setColor and setData must each hold at least setNumber items.
 */
package model.identical.out;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RecursiveAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.identical.VennDiagramType;

/**
 * Writes the type, legend, colors, databases and counts of a venn diagram
 * to vennData.txt.
 */
public class VennDiagramOutput extends RecursiveAction {

    /**
     * Only four labels exist, so setNumber must be between 1 and 4.
     */
    protected String[] setChar = {"A", "B", "C", "D"};
    protected String[] setLegend;
    protected Color[] setColor;
    protected ArrayList<ArrayList<String>> setData;
    protected TreeMap<String, Integer> vennDiagramResults;
    protected int setNumber;
    protected File outputDir;

    static Logger log = Logger.getLogger(VennDiagramOutput.class.getName());

    public VennDiagramOutput (int setNumber, String[] setLegend, Color[] setColor, ArrayList<ArrayList<String>> setData, TreeMap<String, Integer> vennDiagramResults, File outputDir){
        this.setNumber = setNumber;
        this.setLegend = setLegend;
        this.setColor = setColor;
        this.setData = setData;
        this.vennDiagramResults = vennDiagramResults;
        this.outputDir = outputDir;
    }

    @Override
    protected void compute() {

        PrintWriter out = null;

        try{
            out = new PrintWriter(new BufferedWriter(new FileWriter(new File(outputDir, "vennData.txt"))));

            // The diagram type is chosen by ordinal: setNumber 3 picks the third VennDiagramType
            // constant.
            VennDiagramType type = VennDiagramType.values()[setNumber-1];
            out.println("[Type]");
            out.println(type.toString());
            out.println("[Legend]");
            for(int i=0;i<setNumber; i++){
                out.format("%s: %s", setChar[i], setLegend[i]);
                out.println();
            }
            out.println("[Color(r,g,b)]");
            for(int i=0;i<setNumber; i++){
                out.format("%s: %d,%d,%d", setChar[i],setColor[i].getRed(),setColor[i].getGreen(),setColor[i].getBlue());
                out.println();
            }
            out.println("[Databases]");
            for(int i=0;i<setNumber;i++){
                out.format("%s: %s", setChar[i],listofDbs(setData.get(i)));
                out.println();
            }
            out.println("[VennData]");
            // TreeMap iteration writes the region counts sorted by key.
            for(Map.Entry<String,Integer> entry : vennDiagramResults.entrySet()){
                out.format("%s: %d",entry.getKey(), entry.getValue());
                out.println();
            }
        }catch (Exception ex) {
            // Failures are logged rather than propagated, and the partly written file is still
            // closed in finally.
            log.log(Level.SEVERE, "Error: "+ ex.getMessage(), ex);
        }finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Joins database names with a comma and a space, so a list of x and y becomes "x, y"; an empty
     * list yields an empty string.
     */
    private String listofDbs(ArrayList<String> keys) {
        StringBuilder sb = new StringBuilder("");
        for (int j = 0; j < keys.size(); j++) {
            sb.append(keys.get(j));
            if (j < keys.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
