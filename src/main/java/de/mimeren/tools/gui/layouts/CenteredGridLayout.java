/*
 * Lays components out on a fixed grid of equal cells, filled row by row. Each component is shrunk
 * to fit its cell while keeping its aspect ratio, then centered in it. The two size queries walk
 * the same row-major order but size the grid from the children: they sum widths along a row and
 * add up row heights. layoutContainer instead divides the parent's actual size evenly. Each size
 * query resets and returns a field of this object, so one instance holds one answer of each kind
 * at a time.
 */
package de.mimeren.tools.gui.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class CenteredGridLayout
        implements LayoutManager {

    /*the number of rows*/
    private int rows;
    /*the number of columns*/
    private int columns;
    /*the layout preferences*/
    Dimension minSize = new Dimension(0, 0), prefSize = new Dimension(0, 0);

    public CenteredGridLayout(int rows, int columns) {
        // Both values must be positive; the cell sizes below divide by each value separately.
        if (rows <= 0 || columns <= 0) {
            throw new IllegalArgumentException("rows and columns must be positive");
        }
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int nr = parent.getComponentCount();

        // calculate the necessary size:
        // w= max( sum_perRow( widthes ) )
        // h = sum( max_perRow( heightes)
        int i = 0;
        // Reset first because the same Dimension is reused on every call. With row one holding
        // 40x30 and 60x10 and row two holding 80x20, the result is 100 wide and 30 + 20 = 50 tall
        // before insets.
        prefSize.width = prefSize.height = 0;
        Dimension d3 = prefSize;
        for (int r = 0; r < rows; r++) {
            int g = 0;
            int heightmax = 0;
            for (int c = 0; c < columns; c++) {
                // Components past rows * columns are not counted, and a short last row adds only
                // the components it has.
                if (i < nr) {
                    Component c1 = parent.getComponent(i);
                    heightmax = Math.max(heightmax, c1.getPreferredSize().height);
                    g += c1.getPreferredSize().width;
                    i++;
                }
            }
            d3.height += heightmax;
            d3.width = Math.max(d3.width, g);
        }
        d3.height += parent.getInsets().top + parent.getInsets().bottom;
        d3.width += parent.getInsets().left + parent.getInsets().right;

        return d3;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        int nr = parent.getComponentCount();
        // calculate the necessary size:
        // w= max( sum_perRow( widthes ) )
        // h = sum( max_perRow( heightes)
        int i = 0;
        minSize.width = minSize.height = 0;
        Dimension d3 = minSize;
        for (int r = 0; r < rows; r++) {
            int g = 0;
            int heightmax = 0;
            for (int c = 0; c < columns; c++) {
                if (i < nr) {
                    Component c1 = parent.getComponent(i);
                    // Same walk as the preferred size, but using each child's minimum size.
                    heightmax = Math.max(heightmax, c1.getMinimumSize().height);
                    g += c1.getMinimumSize().width;
                    i++;
                }
            }
            d3.height += heightmax;
            d3.width = Math.max(d3.width, g);
        }
        d3.height += parent.getInsets().top + parent.getInsets().bottom;
        d3.width += parent.getInsets().left + parent.getInsets().right;

        return d3;
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int nr = parent.getComponentCount();

            // fetch widht and h of parent
            int w = parent.getSize().width;
            int h = parent.getSize().height;
            // From here on prefSize and minSize are separate objects, each holding the parent's
            // size until the next size query.
            prefSize = parent.getSize();
            minSize = parent.getSize();
            // Integer division leaves any remainder pixels unused at the right and bottom edges.
            int cellWidth = w / columns;
            int cellHeight = h / rows;
            for (int i = 0; i < nr; i++) {
                Component c = parent.getComponent(i);
                Dimension d = c.getPreferredSize();
                // Height is clamped first and width second, and both use the preferred ratio, so a
                // component too large in both directions still ends up inside the cell. With
                // 100x100 cells, a preferred size of 200x50 keeps height 50 and then becomes 100
                // wide and 25 tall.
                if (d.height > cellHeight) {
                    d.setSize((int) (((double) c.getPreferredSize().width / c.getPreferredSize().height) * cellHeight), cellHeight);
                }
                if (d.width > cellWidth) {
                    d.setSize(cellWidth, (int) (((double) c.getPreferredSize().height / c.getPreferredSize().width) * cellWidth));
                }
                int dw = (cellWidth - d.width) / 2;
                int dh = (cellHeight - d.height) / 2;
                // Index i maps to column i % columns and row i / columns. For the example above at
                // index 4 with 3 columns, dh is 37, so x = 100 and y = 100 + 37 = 137.
                c.setBounds((i % columns) * cellWidth + dw, (i / columns) * cellHeight + dh,
                        d.width, d.height);
            }
        }
    }
}
