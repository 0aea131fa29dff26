package gui.explorer.handler;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import model.identical.VennDiagramType;

/**
 * Represents a set of data for a Venn Diagram from a text file. Given a file,
 * this instance provides and easy way to access the data.
 */
public class VennDataHandler {

    /**
     * Diagram type.
     */
    protected VennDiagramType type;
    /**
     * Color for each set in a RGB format.
     */
    protected HashMap<String, Color> color;
    /**
     * Short label for each set. Example: A.
     */
    protected HashMap<String, String> legend;
    /**
     * Text file.
     */
    protected File file;
    /**
     * Set of databases per set.
     */
    protected HashMap<String, String[]> databases;
    /**
     * The data. The number of clusters of each disjoint sets of the
     * intersection.
     */
    protected HashMap<String, Integer> vennData;

    /**
     * Creates a new instance from a text file.
     */
    public VennDataHandler(File file) throws Exception {
        this.file = file;
        this.color = new HashMap<>();
        this.legend = new HashMap<>();
        this.databases = new HashMap<>();
        this.vennData = new HashMap<>();
        readFile();
    }

    /**
     * Reads the data file and initialise the rest of parameters.
     */
    private void readFile() throws Exception {
        // Every top-level line must be a section header; anything else, including a blank line,
        // throws. Reading past the end inside a section gives a null line and a
        // NullPointerException.
        BufferedReader reader = new BufferedReader(new FileReader(this.file));
        String line;
        int setNumber = 0;
        try {
            while ((line = reader.readLine()) != null) {
                switch (line) {
                    case "[Type]":
                        // An unknown name throws IllegalArgumentException. The set count is
                        // ordinal + 1, so the enum constants must be ordered by set count. [Type]
                        // must come first: before it the count is 0, so sections read no lines and
                        // their entries hit the default branch.
                        this.type = VennDiagramType.valueOf(reader.readLine());
                        setNumber = type.ordinal() + 1;
                        break;
                    case "[Legend]": {
                        for (int i = 0; i < setNumber; i++) {
                            line = reader.readLine();
                            // The key is everything before the first ":" (not trimmed), and the
                            // value is the trimmed rest. A line without ":" makes substring throw.
                            int pos = line.indexOf(":");
                            String key = line.substring(0, pos);
                            String value = line.substring(pos + 1).trim();
                            legend.put(key, value);
                        }
                        break;
                    }
                    case "[Color(r,g,b)]": {
                        for (int i = 0; i < setNumber; i++) {
                            line = reader.readLine();
                            int pos = line.indexOf(":");
                            String key = line.substring(0, pos);
                            String value = line.substring(pos + 1).trim();
                            String[] s = value.split(",");
                            // There must be exactly three parts, each a whole number from 0 to
                            // 255. parseInt does not trim, so "255, 0, 0" fails on " 0".
                            if (s.length != 3) {
                                throw new Exception("There is unexpected color(r,g,b) for: " + key);
                            }
                            int red = Integer.parseInt(s[0]);
                            int green = Integer.parseInt(s[1]);
                            int blue = Integer.parseInt(s[2]);
                            color.put(key, new Color(red, green, blue));
                        }
                        break;
                    }
                    case "[Databases]": {
                        for (int i = 0; i < setNumber; i++) {
                            line = reader.readLine();
                            int pos = line.indexOf(":");
                            String key = line.substring(0, pos);
                            String value = line.substring(pos + 1).trim();
                            databases.put(key, value.split(","));
                        }
                        break;
                    }
                    case "[VennData]": {
                        // There is one line per non-empty subset of the sets, so 3 sets give 2^3 -
                        // 1 = 7 lines. A repeated key overwrites the earlier count.
                        int powerElements = (int) Math.pow(2, setNumber);
                        for (int i = 1; i < powerElements; i++) {
                            line = reader.readLine();
                            int pos = line.indexOf(":");
                            String key = line.substring(0, pos);
                            String value = line.substring(pos + 1).trim();
                            vennData.put(key, Integer.parseInt(value));
                        }
                        break;
                    }
                    default:
                        throw new Exception("Error reading " + file.getAbsolutePath()
                                + ". There is unexpected value: " + line);
                }
            }
        } finally {
            // The reader is closed even when parsing throws.
            reader.close();
        }
    }

    /**
     * Gets the diagram type.
     */
    public VennDiagramType getType() {
        return type;
    }

    /**
     * Gets the color for each set in a RGB format.
     */
    public HashMap<String, Color> getColor() {
        // The getters return the live maps, so changes made by callers show up here too.
        return color;
    }

    /**
     * Gets the short label for each set. Example: A.
     */
    public HashMap<String, String> getLegend() {
        return legend;
    }

    /**
     * Gets the set of databases per set.
     */
    public HashMap<String, String[]> getDatabases() {
        return databases;
    }

    /**
     * Gets the number of clusters of each disjoint sets of the intersection.
     */
    public HashMap<String, Integer> getVennData() {
        return vennData;
    }
}
