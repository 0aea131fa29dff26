/*
 * Standalone static routines that each print or save a result. main splits a fixed string and
 * prints its last piece. printTime formats a millisecond count as a clock time. saveLineChart
 * plots the 22 flat series from createDataSet and writes them to a PNG file. powerset lists every
 * non-empty subset of four letters, using intToBinary to turn each index into a bit mask.
 * printMatrix runs the recursive block split in matrix over a 10 by 10 grid and prints the counts
 * it leaves.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class NewClass {

	/**
	 * Formats a fixed 10 ms as hh:mm:ss by taking whole minutes minus the minutes already in the
	 * hours, and whole seconds minus the seconds already in the minutes; 10 ms gives 0, 0 and 0,
	 * so it prints 00:00:00.
	 */
	static void printTime() {
		DecimalFormat df = new DecimalFormat("#.##");
		long millis = 10;
		String time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS
						.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES
						.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
		System.out.println(time);
	}

	/**
	 * Draws the dataset as a vertical XY line chart with a legend and tooltips, then writes it to
	 * figure3.png in the working directory at 600 by 450 pixels; a write failure is only logged.
	 */
	static void saveLineChart() {
		XYDataset dataSet = createDataSet();
		// header
		String chartTitle = "";

		// labels
		String xAxisLabel = "identity threshold";
		String yAxisLabel = "no. of clusters / no. of entries";

		// orientation
		PlotOrientation orientation = PlotOrientation.VERTICAL;

		boolean show = true;
		boolean toolTips = true;
		boolean urls = false;
		JFreeChart chart = ChartFactory.createXYLineChart(chartTitle, xAxisLabel, yAxisLabel, dataSet, orientation, show,
				toolTips, urls);

		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		Stroke stroke = new BasicStroke(3f);
		// The first 15 series get a stroke of width 3 and any series from index 15 on get width
		// 1.2; with the 22 series built here, that gives 15 thick lines and 7 thin ones.
		for (int i = 0; i < Math.min(dataSet.getSeriesCount(), 15); i++) {
			plot.getRenderer().setSeriesStroke(i, stroke);
		}
		stroke = new BasicStroke(1.2f);
		for (int i = 15; i < dataSet.getSeriesCount(); i++) {
			plot.getRenderer().setSeriesStroke(i, stroke);
		}
		NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
		// The x axis is fixed to 0..1 with a tick every 0.1, whatever range the data covers.
		xAxis.setRange(0.0, 1.0);
		xAxis.setTickUnit(new NumberTickUnit(0.1));
		try {
			ChartUtilities.saveChartAsPNG(new File("figure3.png"), chart, 600, 450);
		} catch (IOException ex) {
			Logger.getLogger(NewClass.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		String a = "a|b|c";
		// split takes a regular expression, and "|" matches the empty string between characters,
		// so "a|b|c" splits into a, |, b, |, c and the last piece printed is c.
		String a2 = a.split("|")[a.split("|").length-1];
		System.out.println(a2);
	}
	
	private static void powerset() {
		String[] setChar = {"A","B","C","D"};
        LinkedHashSet<LinkedHashSet> power = new LinkedHashSet<>();
        int elements = setChar.length;
        // There are 2^n masks for n elements; starting at 1 skips the empty mask, so four letters
        // give 15 subsets.
        int powerElements = (int) Math.pow(2, elements);
        for (int i = 1; i < powerElements; i++) {
            String binary = intToBinary(i, elements);
            LinkedHashSet<String> innerSet = new LinkedHashSet<>();
            // Character j of the padded string selects setChar[j], so the leftmost bit maps to A;
            // for i = 5 the mask is 0101 and the subset is [B, D].
            for (int j = 0; j < binary.length(); j++) {
                if (binary.charAt(j) == '1') {
                	innerSet.add(setChar[j]);
                }
            }
            power.add(innerSet);
        }
        System.out.println(power.toString());
	}
	
	/**
	 * Left-pads the binary form of the first argument with zeros to the given number of digits; a
	 * longer string is returned unchanged. For example, (5, 4) gives 101, which is padded to 0101.
	 */
	private static String intToBinary(int binary, int digits) {
		String temp = Integer.toBinaryString(binary);    
        int foundDigits = temp.length();
        String returner = temp;

        for (int i = foundDigits; i < digits; i++) {
            returner = "0" + returner;
        }

        return returner; 
	}

	/**
	 * Splits the half-open block [xlow,xhigh) by [ylow,yhigh) in half, first along x until it
	 * spans at most 2, then along y, and increments the cells of each small block that lie above
	 * the diagonal.
	 */
	static void matrix(int xlow, int xhigh, int ylow, int yhigh, int[][] m) {
		int threshold = 2;
		// When xlow >= yhigh, every cell in the block has x >= y, so the block is skipped.
		if (xlow >= yhigh) {
			return;
		}
		if ((xhigh - xlow) <= threshold) {
			if ((yhigh - ylow) <= threshold) {
				for (int y = ylow; y < yhigh; y++) {
					// Only cells with x < y are counted. The leaf blocks cover the grid without
					// overlap, so each cell above the diagonal ends at 1 and all the others stay
					// 0.
					for (int x = xlow; x < Math.min(xhigh, y); x++) {
						m[x][y]++;
						System.out.format("(%d,%d)-(%d,%d)", xlow, ylow, xhigh, yhigh);
						System.out.println();
					}
				}
			} else {
				int middle = ylow + (yhigh - ylow) / 2;
				matrix(xlow, xhigh, ylow, middle, m);
				matrix(xlow, xhigh, middle, yhigh, m);
			}
		} else {
			// Midpoint written as low plus half the width; for 0..10 it is 5, which gives the
			// halves 0..5 and 5..10.
			int middle = xlow + (xhigh - xlow) / 2;
			matrix(xlow, middle, ylow, yhigh, m);
			matrix(middle, xhigh, ylow, yhigh, m);
		}
	}

	/**
	 * Builds 22 series, Serie1 to Serie22; series i is a flat line at y = i, with points from x =
	 * 0.0 in steps of 0.2 up to at most 1.0.
	 */
	private static XYDataset createDataSet() {

		XYSeriesCollection dataset = new XYSeriesCollection();

		for (int i = 1; i <= 22; i++) {
			XYSeries series = new XYSeries("Serie" + i);
			for (double j = 0.0; j <= 1.0; j += 0.2) {
				series.add(j, i);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Prints the grid with y as the row and x as the column, so row y shows y ones followed by
	 * zeros.
	 */
	private static void printMatrix() {
		int n = 10;
		int[][] m = new int[n][n];
		matrix(0, n, 0, n, m);
		for (int y = 0; y < m.length; y++) {
			for (int x = 0; x < m.length; x++) {
				System.out.print(m[x][y] + ", ");
			}
			System.out.println();
		}
	}
}
