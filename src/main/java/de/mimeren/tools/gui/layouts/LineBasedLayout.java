package de.mimeren.tools.gui.layouts;

import info.clearthought.layout.TableLayout;

/**
 * The Line based Layout manager is a fixed layout for
 * 8 rows with space in between and 3 column one for space
 * and one is for capacity.
 * <p>
 * In combination with Layer in the parent container
 * this results in a layered structure defining the
 * new layout.
 */
public class LineBasedLayout extends TableLayout {

    /**
     * Constraints in "column,row" form: the middle FILL column and the relative rows 0, 2, 4 and
     * 6. The odd rows are fixed-pixel gaps, and the last row is 50 pixels.
     */
    public static final String LINE_0 = "1,0";
    public static final String LINE_1 = "1,2";
    public static final String LINE_2 = "1,4";
    public static final String LINE_3 = "1,6";

    public LineBasedLayout() {
        // Gap rows default to 20 pixels.
        super(new double[][]{{0.2, FILL, 0.2}, {0.4, 20, 0.2, 20, 0.2, 20, 0.2, 50}});
    }

    public LineBasedLayout(int size) {
        super(new double[][]{{0.2, FILL, 0.2}, {0.4, size, 0.2, size, 0.2, size, 0.2, 50}});
    }

    /**
     * width sets both side columns.
     */
    public LineBasedLayout(double width, int size) {
        super(new double[][]{{width, FILL, width}, {0.4, size, 0.2, size, 0.2, size, 0.2, 50}});
    }
}
