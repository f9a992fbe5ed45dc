/*
 * Builds a menu panel that shows one of two clickable picture maps, small or large, picked from
 * the panel's size on each resize, beside a column with options and exit buttons. In one edition
 * of the app that column also gets a user selector. Each map draws a base picture and repaints the
 * allowed regions with an "active" picture. The region under the mouse gets a "highlight" picture
 * and a red frame. Releasing the mouse on an allowed region sends "menu:" plus the region key to
 * the inherited onActionPerformed on the Swing event thread. The constructor builds both variants
 * once as CardLayout cards in maps, and onResize only switches between them.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.dialogs.UserSelector;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.helpers.ImageMapListener;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SimpleText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.ImageScaler;
import de.mimeren.tools.listeners.FleppoListeners;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import info.clearthought.layout.TableLayout;

public class MapMenu extends BaseMenu {

    /**
     * Constant names double as the CardLayout card names through toString(), so they must stay
     * unique.
     */
    private static enum MapNames {

        SmallMap, LargeMap
    }
    /**
     * Rectangles are in pixel coordinates of the matching map picture and are shifted by the
     * centering offset only when hit-testing and painting. Both tables use the same five keys,
     * which are the keys the constructor's activeButtons set is matched against.
     */
    private static final Map<String, Rectangle> largeMapButtons = new HashMap<String, Rectangle>();
    private static final Map<String, Rectangle> smallMapButtons = new HashMap<String, Rectangle>();

    static {
        largeMapButtons.put("th-auditiv", new Rectangle(40, 79, 206, 68));
        largeMapButtons.put("th-visuell", new Rectangle(858, 80, 206, 68));
        largeMapButtons.put("th-semantisch", new Rectangle(413, 263, 278, 74));
        largeMapButtons.put("th-orthographisch", new Rectangle(586, 403, 205, 68));
        largeMapButtons.put("th-graphematisch", new Rectangle(680, 505, 223, 70));
        smallMapButtons.put("th-auditiv", new Rectangle(22, 44, 114, 37));
        smallMapButtons.put("th-visuell", new Rectangle(477, 44, 114, 38));
        smallMapButtons.put("th-semantisch", new Rectangle(230, 146, 154, 41));
        smallMapButtons.put("th-orthographisch", new Rectangle(326, 224, 113, 37));
        smallMapButtons.put("th-graphematisch", new Rectangle(378, 280, 124, 40));
    }
    /**
     * Every key in the two rectangle tables needs an entry here, because the ImageMap constructor
     * calls toArray on the looked-up set without a null check.
     */
    public static final Map<String, Set<String>> mapCategories = new HashMap<String, Set<String>>();

    static {
        mapCategories.put("th-auditiv", new HashSet(Arrays.asList("hoeren1", "hoeren2")));
        mapCategories.put("th-visuell", new HashSet(Arrays.asList("lesen1", "lesen2")));
        mapCategories.put("th-semantisch", new HashSet(Arrays.asList("hoeren3", "hoeren4", "hoeren5", "hoeren6", "lesen3", "lesen4", "lesen5")));
        mapCategories.put("th-orthographisch", new HashSet(Arrays.asList("schreiben1", "schreiben2", "schreiben3", "schreiben4", "schreiben6", "schreiben8", "schreiben10", "schreiben12", "schreiben14")));
        mapCategories.put("th-graphematisch", new HashSet(Arrays.asList("schreiben5", "schreiben7", "schreiben9", "schreiben11", "schreiben13", "schreiben15")));
    }
    private static final Color buttonBackgroundColor = new Color(255, 12, 12);
    /**
     * Holds the small and large cards, and its show/resize events drive onResize.
     */
    private JPanel maps;
    /**
     * Narrow column with the vertical logo; it sits in the 40-pixel first column of the small
     * card.
     */
    private JPanel leftSidebarMenu;
    private Button logo;
    private Button verticalLogo;
    private JPanel theBackground;
    private JPanel menu;

    /**
     * Reads the size of the whole menu, not of maps. For example, 1600x1000 selects the large
     * card, while 1600x998 falls back to the small one. In the small card the sidebar is shown
     * only below 650 pixels of height, and the horizontal logo is shown exactly when the sidebar
     * is hidden, so just one logo is visible: 1200x700 gives no sidebar, the horizontal logo and
     * the small map.
     */
    private synchronized void onResize() {
        if (getSize().height >= 999 && getSize().width >= 1530) {
            showImageMap(MapNames.LargeMap);
        } else {
            if (getSize().height >= 650) {
                leftSidebarMenu.setVisible(false);
            } else {
                leftSidebarMenu.setVisible(true);
            }
            // Must come after the setVisible calls above, because it reads the sidebar state they
            // just set.
            logo.setVisible(!leftSidebarMenu.isVisible());
            showImageMap(MapNames.SmallMap);
        }

    }

    /**
     * revalidate and repaint make the card switch take effect at once rather than at the next
     * layout pass.
     */
    private synchronized void showImageMap(MapNames mapName) {
        CardLayout cl = (CardLayout) maps.getLayout();
        cl.show(maps, mapName.toString());
        maps.revalidate();
        maps.repaint();
    }

    /**
     * Each button's action is split at the first colon and the part after it is kept as a region
     * key, so "menu:th-auditiv" enables "th-auditiv". Because of the limit of 2, "menu:a:b" yields
     * "a:b". An action with no colon makes index 1 throw ArrayIndexOutOfBoundsException. Only
     * regions named in this set are enabled on either map.
     */
    public MapMenu(Button... buttonsOnly) {
        Set<String> activeButtons = new HashSet<String>();
        for (Button b : buttonsOnly) {
            activeButtons.add(b.getAction().split(":", 2)[1]);
        }

        setLayout(new BorderLayout());
        theBackground = new JPanel();
        theBackground.setLayout(new BorderLayout());
        theBackground.setOpaque(false);
        add(theBackground);
        menu = new JPanel();
        menu.setLayout(new BoxLayout(menu, BoxLayout.Y_AXIS));
        menu.setOpaque(false);
        // The side menu goes to the west edge, and maps, added below without a constraint, takes
        // BorderLayout's center.
        theBackground.add(menu, BorderLayout.WEST);
        JPanel buttons = new JPanel();
        buttons.setMinimumSize(new Dimension(200, 100));
        buttons.setPreferredSize(new Dimension(250, Integer.MAX_VALUE));
        buttons.setOpaque(false);
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // The 200-pixel strut pushes the side buttons down below the top of the column.
        menu.add(Box.createVerticalStrut(200));
        menu.add(buttons);
        maps = new JPanel();
        theBackground.add(maps);
        maps.setOpaque(false);
        maps.setLayout(new CardLayout());
        // Both showing and resizing re-run onResize, so the chosen card follows every size change.
        maps.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                onResize();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                onResize();
            }
        });
        leftSidebarMenu = new JPanel();
        leftSidebarMenu.setOpaque(false);
        leftSidebarMenu.setLayout(null);// the verticalLogo needs absolute positioning

        LayoutContainer largeContainer, smallContainer;
        smallContainer = new LayoutContainer();
        // TableLayout column sizes are a fixed 40 pixels for the sidebar and -1 (fill) for the
        // map. There is one row, which also fills.
        smallContainer.setLayout(new TableLayout(new double[][]{{40, -1}, {-1}}));
        smallContainer.add(leftSidebarMenu, "0,0");

        largeContainer = new LayoutContainer();
        // One fill column. The rows are a fixed 900-pixel map row between two 0.5 rows that share
        // the height left over: 1100 pixels of height gives 100 each for the logo and the text.
        largeContainer.setLayout(new TableLayout(new double[][]{{-1}, {0.5, 900, 0.5}}));

        maps.add(smallContainer, MapNames.SmallMap.toString());
        maps.add(largeContainer, MapNames.LargeMap.toString());

        Border buttonNormalBorder = BorderFactory.createLineBorder(Color.black, 2),
                buttonHoverBorder = BorderFactory.createLineBorder(Color.red, 3);
        InsetsD buttonMargins = new InsetsD(6.0);
        // Minimum, maximum and preferred are all equal so the vertical BoxLayout keeps every side
        // button at exactly 300x50.
        Dimension sideMenuSize = new Dimension(300, 50);

        Button back = new Button();
        back.setText("Beenden");
        back.setAction("menu:return");
        Button options = new Button();
        options.setText("Optionen");
        options.setAction("menu:options");
        Button[] buttons_local;
        buttons_local = new Button[]{back, options};
        for (Button button : buttons_local) {
            button.setBackgroundImage(Resources.imgBackgroundButtons);
            button.setNormalBorder(buttonNormalBorder);
            button.setHoverBorder(buttonHoverBorder);
            button.setMargin(buttonMargins);
            button.setMinimumSize(sideMenuSize);
            button.setMaximumSize(sideMenuSize);
            button.setPreferredSize(sideMenuSize);
            button.setSize(sideMenuSize);

            // Centers each button horizontally within the vertical BoxLayout column.
            button.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        }
        // The user label and combo box are only added in this edition, and they go above the
        // options and exit buttons.
        if (FleppoPlayerApp.getApplication().isOfficeEdition()) {
            JComponent userLabel = new javax.swing.JLabel();
            ((JLabel) userLabel).setText("Ausgew\u00e4hlter Benutzer: ");
            ((JLabel) userLabel).setHorizontalAlignment(SwingConstants.LEFT);
            ((JLabel) userLabel).setVerticalAlignment(SwingConstants.CENTER);
            userLabel.setMinimumSize(new Dimension(250, 20));
            userLabel.setPreferredSize(new Dimension(280, 20));
            userLabel.setMaximumSize(new Dimension(300, 30));
            // The float cast matters: deriveFont(float) sets the size, while deriveFont(int) would
            // set the style.
            userLabel.setFont(FontSizeScaler.getFleppoFont().deriveFont((float) 16));

            JComboBox userCombo = new UserSelector();
            userCombo.setFont(FontSizeScaler.getFleppoFont().deriveFont((float) 16));
            userCombo.setMaximumSize(new Dimension(300, 30));
            userLabel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            userCombo.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            buttons.add(userLabel);
            buttons.add(Box.createVerticalStrut(10));
            buttons.add(userCombo);
            buttons.add(Box.createVerticalStrut(30));

        }
        // Vertical order is options, a 10-pixel gap, exit, and another 10-pixel gap.
        buttons.add(options);
        buttons.add(Box.createVerticalStrut(10));
        buttons.add(back);
        buttons.add(Box.createVerticalStrut(10));
        registerButton(back);
        registerButton(options);

        final JPanel simpleMap = new JPanel();
        simpleMap.setOpaque(false);
        // Rows are fill, a 10-pixel gap, the 500-pixel map and fill: the logo goes in row 0, the
        // map in row 2 and the hint text in row 3.
        simpleMap.setLayout(new TableLayout(new double[][]{{-1}, {-1, 10, 500, -1}}));
        smallContainer.add(simpleMap, "1,0");

        verticalLogo = new Button();
        verticalLogo.setPictureDrawer(new ImageScaler(Resources.imgLogoVertical, 2577));
        verticalLogo.setType(1);
        // Absolute bounds are required because the sidebar has no layout manager; the 40-pixel
        // width matches the sidebar column.
        verticalLogo.setBounds(0, 0, 40, 180);
        leftSidebarMenu.add(verticalLogo);

        LayoutContainer logoContainer = new LayoutContainer();
        logoContainer.setLayout(new BoxLayout(logoContainer, BoxLayout.X_AXIS));
        logo = new Button();
        logo.setPictureDrawer(new ImageScaler(Resources.imgLogo, 2577));
        logo.setType(1);
        logo.setMaximumSize(new Dimension(800, 100));
        // Glue on both sides centers the logo horizontally inside the X-axis box.
        logoContainer.add(javax.swing.Box.createGlue());
        logoContainer.add(logo);
        logoContainer.add(javax.swing.Box.createGlue());
        simpleMap.add(logoContainer, "0,0");

        // Arguments are the base picture, the picture for enabled regions and the picture for the
        // hovered region, in that order.
        ImageMapResources simpleMapResources = new ImageMapResources(Resources.imgTherapistModelYellowSmall, Resources.imgTherapistModelGreenSmall, Resources.imgTherapistModelHighlightSmall);
        ImageMap smallImageMap = new ImageMap(smallMapButtons, simpleMapResources);
        simpleMap.add(smallImageMap, "0,2");
        // Clicks are forwarded unchanged, so the menu receives "menu:" plus the region key.
        smallImageMap.addImageMapListener(new ImageMapListener() {
            @Override
            public void elementClicked(String action) {
                onActionPerformed(action);
            }
        });
        // Both maps get the same set, so the same regions are enabled whichever card is shown.
        smallImageMap.setActiveButtons(activeButtons);

        SingleLineText smallMapProposal = new SingleLineText("Bitte klicken Sie auf einen der gr\u00fcnen Bereiche.");
        // The hint text may only shrink to fit, never grow.
        smallMapProposal.setAutoScaling(EnumSet.of(AutoSizeLabel.SCALE.DOWN));
        LayoutContainer textContainer = new LayoutContainer();
        textContainer.setLayout(new BoxLayout(textContainer, BoxLayout.X_AXIS));
        smallMapProposal.setPreferredSize(new Dimension(500, 60));
        smallMapProposal.setMaximumSize(new Dimension(500, 100));
        textContainer.add(javax.swing.Box.createGlue());
        textContainer.add(smallMapProposal);
        textContainer.add(javax.swing.Box.createGlue());
        simpleMap.add(textContainer, "0,3");
        showImageMap(MapNames.SmallMap);
        // A fixed 1000x120 strip carries the logo above the large map.
        LayoutContainer large = new LayoutContainer();
        large.setLayout(new BoxLayout(large, BoxLayout.X_AXIS));
        large.setPreferredSize(new Dimension(1000, 120));
        large.setMaximumSize(new Dimension(1000, 120));
        Button button = new Button();
        button.setPictureDrawer(new ImageScaler(Resources.imgLogo, 2577));
        button.setType(1);
        large.add(javax.swing.Box.createGlue());
        large.add(button);
        large.add(javax.swing.Box.createGlue());

        largeContainer.add(large, "0,0");
        ImageMapResources largeMapResources = new ImageMapResources(Resources.imgTherapistModelYellow, Resources.imgTherapistModelGreen, Resources.imgTherapistModelHighlight);
        ImageMap largeImageMap = new ImageMap(largeMapButtons, largeMapResources);
        largeImageMap.addImageMapListener(new ImageMapListener() {
            @Override
            public void elementClicked(String action) {
                onActionPerformed(action);
            }
        });
        largeImageMap.setActiveButtons(activeButtons);
        largeContainer.add(largeImageMap, "0,1");
        SimpleText largeMapProposal = new SimpleText("Bitte klicken Sie auf einen der gr\u00fcnen Bereiche.");
        textContainer = new LayoutContainer();
        textContainer.setLayout(new BoxLayout(textContainer, BoxLayout.X_AXIS));
        largeMapProposal.setMaximumSize(new Dimension(2000, 60));
        textContainer.add(javax.swing.Box.createGlue());
        textContainer.add(largeMapProposal);
        textContainer.add(javax.swing.Box.createGlue());
        largeContainer.add(textContainer, "0,2");

        // This leaves the large card selected until the first show or resize event, when onResize
        // picks the card from the actual size.
        showImageMap(MapNames.LargeMap);

    }

    /**
     * Panel that paints a composited copy of the map picture centered in itself, tracks which
     * enabled region the mouse is over, and notifies ImageMapListeners when a region is clicked.
     */
    private static class ImageMap extends JPanel {

        /**
         * The parallel arrays below are indexed in the iteration order of this map's keySet().
         * setActiveButtons iterates the same map again and relies on that order staying the same,
         * which holds while the map is not modified.
         */
        private final Map<String, Rectangle> mapButtons;
        private Rectangle[] buttonAreas;
        private String[] buttonAction;
        private String[][] buttonCategories;
        private boolean[] buttonEnabled;
        /**
         * Number of one-pixel red rectangles drawn around the hovered region; each region gets 3.
         */
        private int[] thickness;
        /**
         * -1 means no region is hovered.
         */
        private int hovered_area = -1;
        private final FleppoListeners listeners = new FleppoListeners();
        private Dimension mapModelSize;
        private ImageMapResources mapModels;
        /**
         * Offscreen copy the size of the base picture, rebuilt by recreateBuffer whenever the
         * enabled set or the hover changes.
         */
        private BufferedImage buffer;
        /**
         * Pixels of background filled on each side of the picture in paintComponent.
         */
        private static final int marginLeftRight = 8;

        public ImageMap(Map<String, Rectangle> mapButtons, ImageMapResources mapModels) {
            setBackground(Color.white);
            setOpaque(false);
            this.mapButtons = mapButtons;
            this.mapModels = mapModels;

            // Image.getWidth(null) returns -1 for an image whose size is not yet known, and
            // BufferedImage rejects non-positive sizes, so the base picture must already be
            // loaded.
            mapModelSize = new Dimension(mapModels.base.getWidth(null), mapModels.base.getHeight(null));

            buffer = new BufferedImage(mapModelSize.width, mapModelSize.height, BufferedImage.TYPE_INT_BGR);
            Graphics g = buffer.getGraphics();

            g.setColor(getBackground());
            g.fillRect(0, 0, mapModelSize.width, mapModelSize.height);
            g.drawImage(mapModels.base, 0, 0, null);

            int count = mapButtons.size();
            buttonAreas = new Rectangle[count];
            buttonAction = new String[count];
            buttonCategories = new String[count][];
            buttonEnabled = new boolean[count];
            thickness = new int[count];
            // Starts at -1 because the loop increments before it uses the index.
            int i = -1;
            for (String key : mapButtons.keySet()) {
                i++;
                // Uses the same "menu:" prefix form that the MapMenu constructor strips from
                // button actions.
                buttonAction[i] = "menu:" + key;
                buttonAreas[i] = mapButtons.get(key);
                thickness[i] = 3;
                Set<String> categories = mapCategories.get(key);
                buttonCategories[i] = categories.toArray(new String[categories.size()]);
                buttonEnabled[i] = true;
            }

            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    OnMouseMove(e);
                }
            });

            // Uses mouseReleased rather than mouseClicked, which Swing suppresses if the mouse
            // moved between press and release.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    OnMouseClicked(e);
                }
            });
            // Builds the composited buffer before the first paint.
            recreateBuffer();
        }

        /**
         * Additions and removals are serialized on the listener list object.
         */
        public void addImageMapListener(ImageMapListener l) {
            synchronized (listeners) {
                listeners.add(ImageMapListener.class, l);
            }
        }

        public void removeImageMapListener(ImageMapListener l) {
            synchronized (listeners) {
                listeners.remove(ImageMapListener.class, l);
            }
        }

        /**
         * The hover is recomputed from the release point first, so a click counts even without a
         * preceding move, and disabled regions yield -1 so nothing fires. The index is copied into
         * a final local so later hover changes cannot change which action is sent. invokeLater
         * runs the listeners after the current mouse event has been handled.
         */
        private void OnMouseClicked(MouseEvent e) {
            markArea(e);
            if ((hovered_area >= 0) && (hovered_area < buttonAction.length)) {
                final int clickedArea = hovered_area;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ImageMapListener[] l = listeners.getListeners(ImageMapListener.class);
                        for (ImageMapListener l1 : l) {
                            l1.elementClicked(buttonAction[clickedArea]);
                        }

                    }
                });
            }

        }

        private synchronized void OnMouseMove(MouseEvent e) {
            markArea(e);
        }

        /**
         * Uses the same centering offset as paintComponent, clamped at 0 so a panel smaller than
         * the picture aligns it top-left. Comparisons are strict, so border pixels do not count.
         * With a 700-wide panel and a 600-wide picture, xOfs is 50, and the small th-auditiv
         * region (x 22, width 114) is hit for x from 73 to 185.
         */
        private void markArea(MouseEvent e) {
            int xOfs = (this.getSize().width - mapModelSize.width) / 2, yOfs = (this.getSize().height - mapModelSize.height) / 2;
            xOfs = Math.max(0, xOfs);
            yOfs = Math.max(0, yOfs);
            int before_hovering = hovered_area;
            hovered_area = -1;
            int i = 0;
            for (Rectangle rectangle : buttonAreas) {
                if ((e.getPoint().x > xOfs + rectangle.x) && (e.getPoint().x < xOfs + rectangle.x + rectangle.width)) {
                    if ((e.getPoint().y > yOfs + rectangle.y) && (e.getPoint().y < yOfs + rectangle.y + rectangle.height)) {
                        hovered_area = i;
                        // When rectangles overlap, the first one in keySet order wins.
                        break;
                    }
                }
                i++;
            }
            // Disabled regions can never become hovered, so they get neither the highlight nor a
            // click.
            if ((hovered_area >= 0) && (!buttonEnabled[hovered_area])) {
                hovered_area = -1;
            }
            // The buffer is rebuilt only when the hovered region changes, not on every mouse move.
            if (hovered_area != before_hovering) {
                recreateBuffer();
                invalidate();
                repaint();
            }
        }

        /**
         * Layers, in order, are a white fill, the base picture, the active picture clipped to each
         * enabled rectangle, then the highlight picture clipped to the hovered one. Every picture
         * is drawn at 0,0, so all three must share the base picture's pixel coordinates. The clip
         * is widened by 1 so the right and bottom edge pixels are included.
         */
        private void recreateBuffer() {
            Graphics2D g = ((Graphics2D) buffer.getGraphics());
            g.setColor(new Color(255, 255, 255, 255));
            g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            g.drawImage(mapModels.base, 0, 0, this);

            for (int i = 0; i < buttonAreas.length; i++) {
                if (buttonEnabled[i]) {
                    g.setClip(buttonAreas[i].x, buttonAreas[i].y, buttonAreas[i].width + 1, buttonAreas[i].height + 1);
                    g.drawImage(mapModels.active, 0, 0, this);
                }
            }
            if (hovered_area >= 0) {
                g.setClip(buttonAreas[hovered_area].x, buttonAreas[hovered_area].y, buttonAreas[hovered_area].width + 1, buttonAreas[hovered_area].height + 1);
                g.drawImage(mapModels.highlight, 0, 0, this);
            }
        }

        /**
         * The parameter holds region keys, not categories. Each region is enabled exactly when its
         * key is in the set, and an empty set disables all regions.
         */
        public void setActiveButtons(Set<String> buttonCategories) {
            int i = 0;
            for (String key : mapButtons.keySet()) {
                buttonEnabled[i] = buttonCategories.contains(key);
                i++;
            }
            recreateBuffer();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The same centering offset as markArea keeps hit-testing and drawing aligned.
            int xOfs = (this.getSize().width - mapModelSize.width) / 2, yOfs = (this.getSize().height - mapModelSize.height) / 2;
            xOfs = Math.max(0, xOfs);
            yOfs = Math.max(0, yOfs);
            g.setColor(getBackground());
            // Fills the picture area plus marginLeftRight on each side with the background, which
            // the constructor sets to white.
            g.fillRect(xOfs - marginLeftRight, yOfs, buffer.getWidth() + 2 * marginLeftRight, buffer.getHeight());
            g.drawImage(buffer, xOfs, yOfs, this);
            if (hovered_area >= 0) {
                g.setColor(java.awt.Color.red);
                // Each pass moves one pixel inward and shrinks by two. A region 114 wide gets
                // rectangles 114, 112 and 110 wide at offsets 0, 1 and 2, giving a 3-pixel frame
                // drawn inside the region.
                for (int i = 0; i < thickness[hovered_area]; i++) {
                    g.drawRect(xOfs + buttonAreas[hovered_area].x + i, yOfs + buttonAreas[hovered_area].y + i, -2 * i + buttonAreas[hovered_area].width, -2 * i + buttonAreas[hovered_area].height);
                }
            }
        }

        /**
         * Sets a SimpleImageMapLayout and adds a button. The layout places the
         * first component at the bottom right of the map and a second one
         * directly above it.
         *
         * @param button the button to add
         */
        public void setSingleButton(Button button) {
            setLayout(new SimpleImageMapLayout());
            add(button);
        }

        /**
         * Adds another button to the map.
         *
         * @param button the button to add
         */
        public void addButton(Button button) {
            add(button);
        }

        /**
         * A simple layout to position a single button inside an {@link ImageMap}
         * at the bottom right position.
         */
        private class SimpleImageMapLayout implements LayoutManager {

            @Override
            public void addLayoutComponent(String name, Component comp) {
            }

            @Override
            public void removeLayoutComponent(Component comp) {
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                // Both preferred and minimum size are the base picture size, so the panel asks for
                // room for the whole picture.
                if (mapModels.base != null) {
                    return new Dimension(mapModelSize.width, mapModelSize.height);
                } else {
                    return new Dimension();
                }
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                if (mapModels.base != null) {
                    return new Dimension(mapModelSize.width, mapModelSize.height);
                } else {
                    return new Dimension();
                }
            }

            /**
             * Offsets come from the ImageMap's own size, which is the parent here because the
             * layout is installed only on this panel. With a 600x400 picture in an 800x500 panel,
             * the offsets are 100 and 50 and the first component lands at 580,350 with a size of
             * 100x60. The second component goes 70 pixels higher, at 580,280.
             */
            @Override
            public void layoutContainer(Container parent) {
                if (parent.getComponentCount() == 0) {
                    return;
                }
                Component button = parent.getComponent(0);
                int offsetX = (getSize().width - mapModelSize.width) / 2;
                int offsetY = (getSize().height - mapModelSize.height) / 2;
                offsetX = Math.max(0, offsetX);
                offsetY = Math.max(0, offsetY);
                button.setBounds(offsetX - 120 + mapModelSize.width, offsetY - 100 + mapModelSize.height, 100, 60);
                button.invalidate();
                button.repaint();
                try {
                    // The exception from getComponent is how the one-component case is detected.
                    // Components after the second are not given bounds.
                    parent.getComponent(1).setBounds(button.getX(), button.getY() - 70, 100, 60);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    //do nothing, there is only one component
                }
            }
        }
    }

    //Resources
    private class ImageMapResources {

        /**
         * The three pictures are drawn over one another at the same origin, so they must share
         * size and alignment.
         */
        private final Image base;
        private final Image active;
        private final Image highlight;

        public ImageMapResources(Image base, Image active, Image highlight) {
            this.base = base;
            this.active = active;
            this.highlight = highlight;
        }
    }
}
