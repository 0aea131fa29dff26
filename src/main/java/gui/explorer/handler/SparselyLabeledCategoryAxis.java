package gui.explorer.handler;

import java.awt.Graphics2D;
import java.util.List;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.text.TextBlock;
import org.jfree.ui.RectangleEdge;

/**
 * A {@link CategoryAxis} that labels at most about <code>maxLabels</code> of its categories,
 * evenly spread from the first one, and leaves the others unlabelled.
 */
public class SparselyLabeledCategoryAxis extends CategoryAxis {

    private final int maxLabels;

    public SparselyLabeledCategoryAxis(int maxLabels, String label) {
        super(label);
        this.maxLabels = maxLabels;
    }

    @Override
    protected TextBlock createLabel(Comparable category, float width, RectangleEdge edge, Graphics2D g2) {
        List categories = ((CategoryPlot) getPlot()).getCategoriesForAxis(this);
        // Every step-th category keeps its label, so 100 categories and 20 labels label every
        // fifth one.
        int step = Math.max(1, (int) Math.ceil(categories.size() / (double) maxLabels));
        if (categories.indexOf(category) % step != 0) {
            return new TextBlock();
        }
        return super.createLabel(category, width, edge, g2);
    }
}
