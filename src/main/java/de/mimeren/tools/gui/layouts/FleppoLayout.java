/*
 * Builds ready-made layout managers. Most methods return a new TableLayout whose column and row
 * arrays split a panel into equal fractions, fixed gaps, or a quota beside a filling remainder.
 * The two add methods instead set a layout on the given panel and add one component centered in
 * it. No state is kept between calls.
 */
package de.mimeren.tools.gui.layouts;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;

public class FleppoLayout {

    public static LayoutManager splitVertically(int count) {
        // One column and count rows; splitHorizantally swaps the two counts.
        return FleppoLayout.split(1, count);
    }

    public static LayoutManager splitHorizantally(int count) {
        return split(count, 1);
    }

    /**
     * A single column or row uses FILL rather than the fraction 1.0. For example, split(4, 1)
     * gives four columns of 0.25 each and one filling row.
     */
    public static LayoutManager split(int w, int h) {
        double widthw = 1.0 / w;
        double heighth = 1.0 / h;
        if (w == 1) {
            widthw = TableLayout.FILL;
        }
        if (h == 1) {
            heighth = TableLayout.FILL;
        }
        double size[][] = new double[2][];
        size[0] = new double[w];
        size[1] = new double[h];

        for (int i = 0; i < w; i++) {
            size[0][i] = widthw;
        }
        for (int i = 0; i < h; i++) {
            size[1][i] = heighth;
        }

        return new TableLayout(size);
    }

    public static LayoutManager splitQuotaX(double quota) {
        // The first column takes quota and the second fills the rest; splitQuotaY does the same
        // for rows.
        double size[][] = new double[][]{{quota, TableLayout.FILL}, {TableLayout.FILL}};

        return new TableLayout(size);
    }

    public static LayoutManager splitQuotaY(double quota) {
        double size[][] = new double[][]{{TableLayout.FILL}, {quota, TableLayout.FILL}};

        return new TableLayout(size);
    }

    public static LayoutManager splitWithSpace(int w, int h, int space) {
        double size[][] = new double[2][0];
        double widthw = 1.0 / w;
        double heighth = 1.0 / h;
        if (w == 1) {
            widthw = TableLayout.FILL;
        }
        if (h == 1) {
            heighth = TableLayout.FILL;
        }
        // Content columns sit at even indices and gaps at odd ones. splitWithSpace(3, 1, 5) gives
        // columns {1/3, 5, 1/3, 5, 1/3}, so content cells are columns 0, 2 and 4.
        size[0] = new double[2 * w - 1];
        size[1] = new double[2 * h - 1];

        for (int i = 0; i < w; i++) {
            size[0][2 * i] = widthw;

        }
        for (int i = 1; i < 2 * w - 1; i += 2) {
            size[0][i] = space;
        }
        for (int i = 0; i < h; i++) {
            size[1][2 * i] = heighth;
        }
        for (int i = 1; i < 2 * h - 1; i += 2) {
            size[1][i] = space;
        }

        return new TableLayout(size);
    }

    public static void addCenter(JPanel p, JComponent c) {
        // Replaces any layout p already has. With default constraints, GridBagLayout keeps c at
        // its own size in the middle of p.
        p.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.CENTER;
        (((GridBagLayout) p.getLayout())).setConstraints(c, constraints);
        p.add(c);


    }

    public static void addHCenter(JPanel parent, JComponent comp) {
        parent.setLayout(new BoxLayout(parent, BoxLayout.PAGE_AXIS));
        // Glue above and below shares the spare height equally, and CENTER_ALIGNMENT places comp
        // in the middle of the width.
        parent.add(Box.createVerticalGlue());
        parent.add(comp);
        parent.add(Box.createVerticalGlue());
        comp.setAlignmentX(JComponent.CENTER_ALIGNMENT);

    }

    public static LayoutManager HorizontalSpacer(double size) {
        // Three columns with equal margins of the given size on both sides and a middle column
        // that fills the rest.
        double s[][] = new double[][]{{size, TableLayout.FILL, size}, {TableLayout.FILL}};
        return new TableLayout(s);
    }

    public static LayoutManager VerticalSpacer(double size) {
        double s[][] = new double[][]{{TableLayout.FILL}, {size, TableLayout.FILL, size}};
        return new TableLayout(s);
    }
}
