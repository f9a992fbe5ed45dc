/*
 * Frame for menus: a five-row TableLayout holding the logo, a title label, a content cell, a gap
 * and a bottom bar. The bottom bar has five columns, with the return button in the middle and
 * optional info or small buttons at the sides. Subclasses fill the content cell and change the
 * title and caption through the protected methods. Buttons added here are registered with
 * BaseMenu, so their action strings reach the MenuListeners.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Picture;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.FleppoLabel;
import de.mimeren.tools.gui.ImageScaler;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import info.clearthought.layout.TableLayout;

public class CenteredMenu extends BaseMenu {

    private final FleppoLabel lblTitle;
    private final Button butReturn;
    private final JPanel bottomPanel;

    public CenteredMenu() {
        // Row heights are fractions of the panel: 12% logo, 8% title, the rest for content, 6% gap
        // and 10% bottom bar; with 380 px inside the border the logo row gets about 46 px.
        setLayout(new TableLayout(new double[][]{
                    {TableLayout.FILL},
                    {0.12, 0.08, TableLayout.FILL, 0.06, 0.1}
                }));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // TOP Row 0
        Picture pic = new Picture();
        pic.setDrawer(new ImageScaler(Resources.imgLogo, 2577));
        add(pic, "0,0");
        lblTitle = FleppoLabel.newDownscaleLabel(new FontSizeScaler());
        lblTitle.setText("Hauptmenu");
        add(lblTitle, "0,1");

        // BOTTOM Row 4
        bottomPanel = new JPanel(new TableLayout(new double[][]{
                    {0.29, 0.01, TableLayout.FILL, 0.15, 0.15},
                    {TableLayout.FILL}
                }));
        bottomPanel.setOpaque(false);
        add(bottomPanel, "0,4");

        butReturn = new Button();
        butReturn.setType(2);
        butReturn.setText("Beenden");
        butReturn.setBackgroundImage(Resources.imgBackgroundButtons);
        butReturn.setNormalBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
        butReturn.setHoverBorder(BorderFactory.createLineBorder(Color.RED, 3));
        // This action is parsed by BaseMenu into returnFromMenu calls on the listeners.
        butReturn.setAction("menu:return");

        registerButton(butReturn);
        bottomPanel.add(butReturn, "2,0");
    }

    /**
     * Adds into content row 2; a second call places another component in the same cell.
     */
    protected final void setMenuContainer(JPanel content) {
        add(content, "0,2");
    }

    protected final void setTitle(String title) {
        lblTitle.setText(title);
    }

    protected final void setReturnCaption(String caption) {
        butReturn.setText(caption);
    }

    /**
     * Left-aligns both components and stacks them in cell 0 of the bottom bar, the same cell the
     * left small button uses.
     */
    protected final void addAdditionalInfoLeft(JComponent top, JComponent bottom) {
        top.setAlignmentX(0F);
        bottom.setAlignmentX(0F);
        JPanel pnlInfo = new JPanel(FleppoLayout.splitVertically(2));
        pnlInfo.add(top, "0,0");
        pnlInfo.add(bottom, "0,1");
        pnlInfo.setOpaque(false);
        bottomPanel.add(pnlInfo, "0,0");
    }

    /**
     * The button goes into bottom cell 0, shared with addAdditionalInfoLeft.
     */
    protected final void addAdditionalButtonLeft(final String caption, final String action) {
        addAdditionalButtonSmall(caption, action, "0,0");
    }

    protected final void addAdditionalButtonRight(final String caption, final String action) {
        addAdditionalButtonSmall(caption, action, "4,0");
    }

    private void addAdditionalButtonSmall(final String caption, final String action, String position) {
        Button additional = new Button();
        additional.setType(2);
        additional.setBackgroundImage(Resources.imgBackgroundButtons);
        additional.setNormalBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
        additional.setHoverBorder(BorderFactory.createLineBorder(Color.RED, 3));
        additional.setAction(action);
        additional.setText(caption);

        // The small button is placed in cell 0,1 of its own container, not directly in the bottom
        // bar.
        JPanel buttonContainer = new JPanel(FleppoLayout.splitQuotaY(0.5));
        buttonContainer.setOpaque(false);
        bottomPanel.add(buttonContainer, position);
        buttonContainer.add(additional, "0,1");
        registerButton(additional);
    }

    /**
     * Shows an empty menu in a frame; pack replaces the 400x400 size with the preferred size.
     */
    public static void main(String[] args) {
        final JFrame frm = new JFrame();
        frm.getContentPane().setLayout(new BorderLayout());
        frm.getContentPane().add(new CenteredMenu());
        frm.setSize(400, 400);
        frm.pack();
        frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frm.setVisible(true);
            }
        });
    }
}
