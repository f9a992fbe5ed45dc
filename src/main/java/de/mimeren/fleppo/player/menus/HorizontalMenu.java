/*
 * Menu that lays out its buttons in a grid of up to three per row inside the CenteredMenu content
 * cell. A button named "options" is left out of the grid and shown instead as a small bottom-right
 * button with the same text and action. A last row with one or two buttons is centered using
 * layouts that differ from the full rows. All grid buttons are registered, so their actions reach
 * the MenuListeners through BaseMenu.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;

import java.util.ArrayList;
import java.util.List;

import info.clearthought.layout.TableLayout;

public class HorizontalMenu extends CenteredMenu {

    public HorizontalMenu(String title, String caption, Button... buttons) {
        super();
        setTitle(title);
        setReturnCaption(caption);
        // With no buttons only the title and the return caption are set.
        if (buttons.length == 0) {
            return;
        }

        Button optionsButton = null;
        // Every button named "options" is removed from the grid; if there are several, only the
        // last one becomes the options button.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getName() != null && buttons[i].getName().equals("options")) {
                optionsButton = buttons[i];
                buttons[i] = null;
            }
        }

        final List<Button> buttonList = new ArrayList<>(buttons.length);
        for (Button button : buttons) {
            if (button != null) {
                buttonList.add(button);
            }
        }
        buttons = buttonList.toArray(new Button[buttonList.size()]);
        
        
        if (optionsButton != null) {
            // A new small button is built from the options button's text and action; the original
            // is not added to the menu.
            addAdditionalButtonRight(optionsButton.getText(), optionsButton.getAction());
        }
        if (buttons.length == 0) {
            return;
        }
        
        // Example: 7 buttons give rows = 3 and lastCols = 3 - (9 - 7) = 1; 5 give 2 and 2; 6 give
        // 2 and 3.
        int cols = 3;
        int rows = (int) Math.ceil((double) buttons.length / 3d);
        int lastCols = cols - (rows * cols - buttons.length);
        
        double rowHeight = 1d / (double) rows;

        double[][] outerAlignment = new double[2][];
        outerAlignment[0] = new double[]{TableLayout.FILL};
        outerAlignment[1] = new double[rows * 2];
        for (int i = 0; i < (rows * 2); i++) {
            // Even rows share the height and odd rows are 10 px gaps; with rows = 2 this gives
            // {0.5, 10, 0.5, 10}, and a single row uses FILL.
            outerAlignment[1][i] = ((i % 2) == 0) ? (rowHeight == 1d ? TableLayout.FILL : rowHeight) : 10.;
        }
        LayoutContainer container = new LayoutContainer(new TableLayout(outerAlignment));
        LayoutContainer[] rowPanels = new LayoutContainer[rows];
        // Full rows get three equal thirds at columns 0, 2 and 4, with 10 px gaps between.
        for (int i = 0; i < rows - 1; i++) {
            rowPanels[i] = new LayoutContainer(new TableLayout(new double[][]{{0.3333333333333333, 10., 0.3333333333333333, 10., 0.3333333333333333},
                                                                             {TableLayout.FILL}}));
        }
        double[][] rainbow = new double[2][];
        // SPECIALFALL =============================================================================
        rainbow[1] = new double[] {TableLayout.FILL};
        rainbow[0] = new double[lastCols * 2 - 1];
        // One leftover button uses the full-row columns and is placed in middle column 2.
        if (lastCols == 1 && cols == 3) {
        	rainbow[0] = new double[] {0.3333333333333333, 10.0, 0.3333333333333333, 10.0, 0.3333333333333333};
        	rowPanels[rowPanels.length - 1] = new LayoutContainer(new TableLayout(rainbow));
        } else if (lastCols == 2 && cols == 3) {
        	// Two leftover buttons get sixth-width margins and sit in columns 2 and 4, centered
        	// under the row above.
        	rainbow[0] = new double[] {0.16666666666666666, 10.0, 0.3333333333333333, 10.0, 0.3333333333333333, 10.0, 0.16666666666666666};
        	rowPanels[rowPanels.length - 1] = new LayoutContainer(new TableLayout(rainbow));
        } else {
        	// A full last row (lastCols 3) gives {1/3, 10, 1/3, 10, 1/3}.
        	for (int i = 0; i < (lastCols * 2) - 1; i++) {
                rainbow[0][i] = ((i % 2) == 0) ? (1d / (double) lastCols) : 10.;
                if (rainbow[0][i] == 1d) rainbow[0][i] = TableLayout.FILL;
            }
        }
        // END OF SPECIALFALL ------------------------------------------------------------------	
        
        
        rowPanels[rowPanels.length - 1] = new LayoutContainer(new TableLayout(rainbow));
        
        
        // Row r goes into outer row r*2, leaving the odd rows as gaps.
        for (int r = 0; r < rows; r++) {
            container.add(rowPanels[r], "0," + (r * 2));
        }
        // SPECIALFALL
        if (lastCols == 1 && cols == 3) {
        	// Example with 7 buttons: buttons 0-5 fill rows 0 and 1 by b / 3 and (b % 3) * 2, and
        	// button 6 goes to column 2 of row 2.
        	for (int b = 0; b < buttons.length - 1; b++) {
                int row = b / cols;
                int col = b % cols;
                rowPanels[row].add(buttons[b], (col * 2) + ",0");
            }
            rowPanels[rowPanels.length - 1].add(buttons[buttons.length - 1], "2,0");
        } else if (lastCols == 2 && cols == 3) {
        	// Example with 5 buttons: buttons 0-2 fill row 0, button 3 goes to column 2 and button
        	// 4 to column 4 of row 1.
        	for (int b = 0; b < buttons.length - 2; b++) {
                int row = b / cols;
                int col = b % cols;
                rowPanels[row].add(buttons[b], (col * 2) + ",0");
            }
            rowPanels[rowPanels.length - 1].add(buttons[buttons.length - 2], "2,0");
            rowPanels[rowPanels.length - 1].add(buttons[buttons.length - 1], "4,0");
        } else {
        	for (int b = 0; b < buttons.length; b++) {
                int row = b / cols;
                int col = b % cols;
                rowPanels[row].add(buttons[b], (col * 2) + ",0");
            }
        }
        

        // Registered after placement; the options button removed above is not among these.
        for (Button button : buttons) {
            registerButton(button);
        }

        setMenuContainer(container);
    }
}
