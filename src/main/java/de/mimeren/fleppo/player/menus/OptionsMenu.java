/*
 * Builds the options screen: a column of menu buttons on the left and, on the right, a container
 * using CardLayout that switches between user settings, license texts with the EULA, the
 * installed-package list and, in the office edition only, user management. Every menu and copy
 * button shares one listener that passes the button's "type:cmd" action string to
 * onDetermineAction, which either flips the card or hands the action to onActionPerformed. Each
 * package row pairs a label with a YesNoButton; a toggle recolours the label at once and saves the
 * enabled state through DataFileManager on the application's executor service.
 * datafileDescriptions must be filled by getInstalledPackagesDescriptions before the rows are
 * built, because each toggle looks up its raw description there.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.YesNoButton;
import de.mimeren.fleppo.player.panel.elements.helpers.LayoutContainer;
import de.mimeren.fleppo.player.panel.elements.helpers.YesNoStateChangeAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;
import de.mimeren.fleppo.player.panel.exercises.animation.AnimationAdapter;
import de.mimeren.fleppo.player.panel.exercises.animation.Animator;
import de.mimeren.fleppo.player.panel.exercises.animation.BorderAnimation;
import de.mimeren.tools.InsetsD;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import info.clearthought.layout.TableLayout;

public class OptionsMenu extends CenteredMenu {
    /**
     * Filled once at class load by the static block below; if a read fails partway, it keeps only
     * the lines read before the failure.
     */
    private static final String EULA;
    private Button settingsButton;
    private Button licenseButton;
    private Button packageButton;
    private Button statisticsButton;
    private Button userControlButton;
    /**
     * Container using CardLayout whose cards are keyed by CardLayoutNames strings; the show calls
     * in the click handlers must use the same names that were used in add.
     */
    private LayoutContainer card;
    /**
     * One entry per package row, in display order; OnNoSelected counts how many are still set to
     * yes.
     */
    private List<YesNoButton> yesNoButtons = new LinkedList<>();
    private SettingsPanel settingsPanel;

    /**
     * Maps each package label to the plain description it was built from, which is the key
     * DataFileManager expects; it is cleared and refilled by getInstalledPackagesDescriptions.
     */
    private Map<XLabel, String> datafileDescriptions = new HashMap<>();

    static {
        // 12000 is only the starting capacity; the builder grows if the EULA is longer.
        StringBuilder sb = new StringBuilder(12000);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(OptionsMenu.class.getResourceAsStream("resources/EULA.txt"), Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line gets a "\n", and the EULA ends up
                // with uniform line breaks.
                sb.append(line).append("\n");
            }
        } catch (IOException ex) {
            // The exception is logged and loading goes on, so EULA is still assigned from whatever
            // was read.
            Logger.getLogger(OptionsMenu.class.getName()).log(Level.SEVERE, null, ex);
        }
        EULA = sb.toString();
    }

    /**
     * toString of each constant serves as the card name in the container using CardLayout.
     */
    private enum CardLayoutNames {
        LICENSES, PACKAGES, SETTINGS, USERCONTROL
    }

    public OptionsMenu() {
        super();
        setTitle("Optionen");
        setReturnCaption("Zurück");

        // Shared by every menu button and every copy button; the cast to Button assumes only
        // Buttons register it.
        ElementAdapter menuButtonListener = new ElementAdapter() {
            @Override
            public void elementClicked(Element sender) {
                OptionsMenu.this.onDetermineAction(((Button) sender).getAction(), sender);
            }
        };

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        Panel p0 = new Panel();
        Panel p1 = new Panel();
        Panel p2 = new Panel();
        // Stays null outside the office edition; the null check before adding the card relies on
        // this.
        UserControlPanel userControlPanel = null;
        if (FleppoPlayerApp.getApplication().isOfficeEdition()) {
            userControlPanel = new UserControlPanel();
        }

        p0.setMargin(new InsetsD(10));
        p1.setMargin(new InsetsD(10));
        p2.setMargin(new InsetsD(10));

        card = new LayoutContainer(new CardLayout());
        settingsPanel = new SettingsPanel();
        // p0 is placed in cell "0,0" and the card container in "1,0" of this split layout.
        panel.setLayout(FleppoLayout.splitQuotaX(0.25));

        p0.setLayout(new BoxLayout(p0, BoxLayout.Y_AXIS));
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
        // The widths are Integer.MAX_VALUE so BoxLayout stretches each button across the full
        // column; only the heights of 40, 70 and 100 differ.
        Dimension minD = new Dimension(Integer.MAX_VALUE, 40);
        Dimension prefD = new Dimension(Integer.MAX_VALUE, 70);
        Dimension maxD = new Dimension(Integer.MAX_VALUE, 100);
        
        // Raw list handed to every selectable button so they share one group; the statistics
        // button is built with createDefaultMenuButton and is not part of it.
        LinkedList rbGroup = new LinkedList<>();
        // The first three buttons each get a fresh scaler; the user control and statistics buttons
        // reuse the one made for the package button.
        FontSizeScaler scaler = new FontSizeScaler();
        scaler.setType(6);

        settingsButton = MenuBuilder.createSelectableMenuButton("", null, rbGroup, false);
        settingsButton.setText("Nutzereinstellungen", scaler);
        // Actions have the form "type:cmd"; onDetermineAction splits at the first colon, so
        // "info:settings" gives type "info" and cmd "settings".
        settingsButton.setAction("info:settings");
        settingsButton.setMinimumSize(minD);
        settingsButton.setPreferredSize(prefD);
        settingsButton.setMaximumSize(maxD);
        settingsButton.addElementListener(menuButtonListener);
        p0.add(settingsButton);
        p0.add(Box.createVerticalStrut(10));


        scaler = new FontSizeScaler();
        scaler.setType(6);

        licenseButton = MenuBuilder.createSelectableMenuButton("", null, rbGroup, false);
        licenseButton.setText("Lizenzinformationen", scaler);
        licenseButton.setAction("info:license");
        licenseButton.setMinimumSize(minD);
        licenseButton.setPreferredSize(prefD);
        licenseButton.setMaximumSize(maxD);
        licenseButton.addElementListener(menuButtonListener);
        p0.add(licenseButton);
        p0.add(Box.createVerticalStrut(10));

        scaler = new FontSizeScaler();
        scaler.setType(6);
        packageButton = MenuBuilder.createSelectableMenuButton("", null, rbGroup, false);
        packageButton.setText("Installierte Pakete", scaler);
        packageButton.setAction("info:package");
        packageButton.setMinimumSize(minD);
        packageButton.setPreferredSize(prefD);
        packageButton.setMaximumSize(maxD);
        packageButton.addElementListener(menuButtonListener);
        p0.add(packageButton);
        p0.add(Box.createVerticalStrut(10));

        //office
        if (FleppoPlayerApp.getApplication().isOfficeEdition()) {
            userControlButton = MenuBuilder.createSelectableMenuButton("", null, rbGroup, false);
            userControlButton.setText("Benutzerverwaltung", scaler);
            userControlButton.setAction("info:usercontrol");
            userControlButton.setMinimumSize(minD);
            userControlButton.setPreferredSize(prefD);
            userControlButton.setMaximumSize(maxD);
            userControlButton.addElementListener(menuButtonListener);
            p0.add(userControlButton);
            p0.add(Box.createVerticalStrut(10));
        }
        
        //statistics
        if (FleppoPlayerApp.getApplication().isStatistics()) {
            statisticsButton = MenuBuilder.createDefaultMenuButton("", null);
            statisticsButton.setText("Statistiken", scaler);
            // Its type is "menu", not "info", so onDetermineAction forwards it unchanged to
            // onActionPerformed.
            statisticsButton.setAction("menu:statistics");
            statisticsButton.setMinimumSize(minD);
            statisticsButton.setPreferredSize(prefD);
            statisticsButton.setMaximumSize(maxD);
            statisticsButton.addElementListener(menuButtonListener);
            p0.add(statisticsButton);
            p0.add(Box.createVerticalStrut(10));
        }
        XLabel versionLabel = new XLabel(FleppoPlayerApp.getApplication().getAppName() + " Version: " + FleppoPlayerApp.getApplication().getFleppoVersion());
        versionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        versionLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        XLabel installedPackagesLabel = new XLabel("Installierte Pakete:");
        installedPackagesLabel.setHorizontalAlignment(SwingConstants.LEFT);
        installedPackagesLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        XLabel licenseHeaderLabel = new XLabel("Lizenzdaten:");
        licenseHeaderLabel.setHorizontalAlignment(SwingConstants.LEFT);
        licenseHeaderLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

        // Produces one text area per license string; index i later links each copy button to the
        // text it copies.
        String licenseTexts[] = getLicenseStrings();
        JTextArea licenseTextArea[] = new JTextArea[licenseTexts.length];

        for (int i = 0; i < licenseTexts.length; i++) {
            // Anonymous subclass that turns on antialiasing on the Graphics before the normal
            // painting.
            JTextArea ta = new JTextArea() {
                @Override
                public void paint(Graphics grphcs) {
                    Graphics2D g2 = (Graphics2D) grphcs;
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    super.paint(grphcs);
                }
            };
            ta.setText(licenseTexts[i]);
            ta.setEditable(false);
            ta.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            // Caps the area at 700x600 inside the vertical BoxLayout of p1.
            ta.setMaximumSize(new Dimension(700, 600));
            ta.setFont(FontSizeScaler.getFleppoFont().deriveFont(20F));
            licenseTextArea[i] = ta;
        }

        versionLabel.setTextFont(FontSizeScaler.getFleppoFont().deriveFont(20F));
        licenseHeaderLabel.setTextFont(FontSizeScaler.getFleppoFont().deriveFont(20F));
        installedPackagesLabel.setTextFont(FontSizeScaler.getFleppoFont().deriveFont(20F));

        // Must run before the row loop below, because it fills datafileDescriptions, which the
        // rows read.
        List<XLabel> installedPackages = getInstalledPackagesDescriptions();
        for (XLabel installedPackage : installedPackages) {
            installedPackage.setTextFont(FontSizeScaler.getFleppoFont().deriveFont(20F));
        }

        // Sorts by getText, which is the full HTML markup; every label shares the same prefix, so
        // the order follows the description text, for example "Alpha" before "Beta".
        Collections.sort(installedPackages, new Comparator<XLabel>() {
            @Override
            public int compare(XLabel o1, XLabel o2) {
                return o1.getText().compareTo(o2.getText());
            }
        });
        p1.add(versionLabel);
        p1.add(Box.createVerticalStrut(5));
        p2.add(installedPackagesLabel);

        // Tracks the viewport width, so the package rows fit the scroll pane's width and scroll
        // only vertically.
        final LayoutContainer innerPanel = new ScrollableLayoutContainer();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
        /* im Panel p2 innerhalb eines scrollpanes: innerPanel.
         * in innerPanel: für jedes XLabel: ein Panel, welches links die Überschrift und rechts den Schalter enthält */
        JScrollPane scrollPane = new JScrollPane(innerPanel);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        scrollPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        p2.add(scrollPane);
        p2.add(Box.createVerticalStrut(5));
        for (final XLabel installedPackage : installedPackages) {
            // The initial switch state comes from DataFileManager for the raw description: an
            // enabled package gets a black label and starts on yes, a disabled one a gray label
            // and no.
            boolean needsLicense = DataFileManager.isDatafileEnabled(datafileDescriptions.get(installedPackage));
            installedPackage.setForeground(needsLicense ? Color.BLACK : Color.gray);
            YesNoButton yesNoButton = new YesNoButton(needsLicense);
            yesNoButtons.add(yesNoButton);
            yesNoButton.addStateChangedListener(new YesNoStateChangeAdapter() {
                @Override
                public void OnYesSelected(YesNoButton source) {
                    OptionsMenu.this.onEnablePackage(installedPackage);

                }

                // Counts the buttons still set to yes; if the count is zero, the package is not
                // disabled and setYes is posted with invokeLater so it runs after the current
                // state change has finished, which keeps the last enabled package switched on.
                @Override
                public void OnNoSelected(final YesNoButton source) {
                    int i = 0;
                    for (YesNoButton yesNoButton1 : yesNoButtons) {
                        if (yesNoButton1.isYesSelected()) {
                            i++;
                        }
                    }

                    if (i > 0) {
                        OptionsMenu.this.onDisablePackage(installedPackage);
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                source.setYes();
                            }
                        });
                    }
                }
            });
            Panel yesNoPanel = new Panel();
            yesNoPanel.setOpaque(false);
            // One fill column; rows of fill, 40 and fill keep the 40 px switch centred vertically
            // in cell "0,1".
            yesNoPanel.setLayout(new TableLayout(new double[][]{
                {TableLayout.FILL},
                {TableLayout.FILL, 40, TableLayout.FILL},}));
            yesNoPanel.add(yesNoButton, "0,1");

            LayoutContainer flg = new LayoutContainer();
            // Label in a fill column, switch in a fixed 135 px column, then a 5 px right gap.
            flg.setLayout(new TableLayout(new double[][]{
                {TableLayout.FILL, 135, 5},
                {TableLayout.FILL
                },
            }));
            flg.setOpaque(false);
            flg.add(installedPackage, "0,0");
            flg.add(yesNoPanel, "1,0");
            innerPanel.add(flg);
            innerPanel.add(Box.createVerticalStrut(5));

        }

        // The license card lists the header first, then each license text with its copy button,
        // then the EULA.
        p1.add(licenseHeaderLabel);
        for (int i = 0; i < licenseTextArea.length; i++) {
            p1.add(licenseTextArea[i]);

            p1.add(Box.createVerticalStrut(5));

            FontSizeScaler fontSizeScaler = new FontSizeScaler();
            fontSizeScaler.setType(4);

            Button b = MenuBuilder.createDefaultMenuButton("", null);
            b.setText("Lizenz in Zwischenablage kopieren", fontSizeScaler);
            // Becomes "info:copy:0", "info:copy:1" and so on; onDetermineAction parses the number
            // back out to pick the license.
            b.setAction("info:copy:" + i);
            b.setMinimumSize(new Dimension(400, 60));
            b.setMaximumSize(new Dimension(400, 100));
            b.setPreferredSize(new Dimension(400, 80));
            b.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            b.addElementListener(menuButtonListener);
            p1.add(b);
            p1.add(Box.createVerticalStrut(10));
        }

        p1.add(Box.createVerticalStrut(30));
        XLabel licenseLabel = new XLabel("Endbenutzer-Lizenzvertrag (EULA):");
        licenseLabel.setTextFont(FontSizeScaler.getFleppoFont().deriveFont(18F));
        licenseLabel.setHorizontalAlignment(SwingConstants.LEFT);
        licenseLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        p1.add(licenseLabel);

        p1.add(Box.createVerticalStrut(10));
        JTextArea eulaTextArea = new JTextArea();
        eulaTextArea.setEditable(false);
        eulaTextArea.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        eulaTextArea.setFont(FontSizeScaler.getFleppoFont().deriveFont(18F));
        eulaTextArea.setText(EULA);
        // Width is capped at 700 but height is unlimited, so the whole EULA is laid out and the
        // surrounding scroll pane handles its length.
        eulaTextArea.setMaximumSize(new Dimension(700, Integer.MAX_VALUE));
        p1.add(eulaTextArea);

        p1.add(Box.createVerticalGlue());

        // Horizontal scrolling is turned off, so the license card scrolls only vertically.
        JScrollPane licenseScrollPane = new JScrollPane(p1, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        licenseScrollPane.setOpaque(false);
        licenseScrollPane.getViewport().setOpaque(false);
        licenseScrollPane.getVerticalScrollBar().setBlockIncrement(50);
        licenseScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        // CardLayout shows the first card added, so the settings panel is visible until another
        // button is clicked.
        card.add(settingsPanel, CardLayoutNames.SETTINGS.toString());
        card.add(licenseScrollPane, CardLayoutNames.LICENSES.toString());
        card.add(p2, CardLayoutNames.PACKAGES.toString());
        // Adds the user management card only when the panel was created, which happens only in the
        // office edition.
        if (userControlPanel != null) {
            card.add(userControlPanel, CardLayoutNames.USERCONTROL.toString());
        }

        panel.add(p0, "0,0");
        panel.add(card, "1,0");

        // Hands the finished split panel to the inherited setMenuContainer.
        setMenuContainer(panel);
    }
    /**
     * Recolours the label and repaints on the calling thread at once, then submits the
     * DataFileManager write to the executor so the caller does not wait for it.
     */
    private void onEnablePackage(final XLabel label){
        label.setForeground(Color.black);
        repaint();
        FleppoPlayerApp.getApplication().getExecutorService().submit(new Runnable() {

            @Override
            public void run() {
                DataFileManager.setDatafileEnabled(datafileDescriptions.get(label), true);
            }
        });
    }
    /**
     * Mirror of onEnablePackage: grays the label at once and saves the disabled state on the
     * executor.
     */
    private void onDisablePackage(final XLabel label){
        label.setForeground(Color.gray);
        repaint();
        FleppoPlayerApp.getApplication().getExecutorService().submit(new Runnable() {

            @Override
            public void run() {
               DataFileManager.setDatafileEnabled(datafileDescriptions.get(label), false);
            }
        });
    }

    /**
     * Splits at the first colon only, so "info:copy:2" gives type "info" and cmd "copy:2"; the
     * copy branch then splits cmd again and parses "2". Unknown info commands are logged at INFO,
     * every other type goes to onActionPerformed, and a null action is ignored.
     */
    protected void onDetermineAction(String action, Element sender) {
        if (action != null) {
            String[] s = action.split(":", 2);
            String type = s[0];
            String cmd = s[1];
            if ("info".equals(type)) {
                if (cmd.contains("copy")) {
                    onClipboardButtonClicked((Button) sender, Integer.parseInt(cmd.split(":")[1]));
                } else if ("license".equals(cmd)) {
                    onLicenseButtonClicked();
                } else if ("package".equals(cmd)) {
                    onPackageButtonClicked();
                } else if ("settings".equals(cmd)) {
                    onSettingsButtonClicked();
                } else if ("usercontrol".equals(cmd)) {
                    onUserControlButtonClicked();
                } else {
                    Logger.getLogger(OptionsMenu.class.getName()).log(Level.INFO, "Action {0} nicht definiert!", action);
                }
            } else {
                onActionPerformed(action);
            }
        }
    }

    /**
     * Like the three handlers after it, this only changes which card is visible; no content is
     * rebuilt.
     */
    private void onLicenseButtonClicked() {
        ((CardLayout) card.getLayout()).show(card, CardLayoutNames.LICENSES.toString());
    }

    private void onPackageButtonClicked() {
        ((CardLayout) card.getLayout()).show(card, CardLayoutNames.PACKAGES.toString());
    }

    private void onSettingsButtonClicked() {
        ((CardLayout) card.getLayout()).show(card, CardLayoutNames.SETTINGS.toString());
    }

    /**
     * This card exists only in the office edition, the only edition that has the button that leads
     * here.
     */
    private void onUserControlButtonClicked() {
        ((CardLayout) card.getLayout()).show(card, CardLayoutNames.USERCONTROL.toString());
    }

    /**
     * Puts a Transferable on the system clipboard with no owner, then flashes a border on the
     * clicked button as feedback.
     */
    private void onClipboardButtonClicked(Button sender, final int i) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {

            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.stringFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.equals(DataFlavor.stringFlavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                if (isDataFlavorSupported(flavor)) {
                    // Fetches the license strings again on each request, so the copied text is
                    // read when it is pasted rather than when the button was clicked.
                    return OptionsMenu.this.getLicenseStrings()[i];
                } else {
                    // Returns null for unsupported flavors instead of throwing
                    // UnsupportedFlavorException.
                    return null;
                }
            }
        }, null);

        // Saved before the animation starts so it can be restored when the animation ends.
        final Border hoverBorder = sender.getHoverBorder();
        BorderAnimation borderAnimation = new BorderAnimation(BorderAnimation.createBorderSet(new Color[]{Color.black, Color.green}, 2), 100, 350);

        Animator animator = new Animator(50, sender);
        animator.addAnimation(borderAnimation);
        animator.addAnimationListener(new AnimationAdapter() {
            @Override
            public void OnAnimationFinished() {
                // Puts back the hover border saved before the animation.
                sender.setHoverBorder(hoverBorder);
            }
        });
        animator.startAnimation();
    }

    /**
     * Converts "<br>" markers into newlines for display in the plain JTextArea, for example
     * "A<br>B" becomes "A\nB"; the copy buttons use the same converted text.
     */
    private String[] getLicenseStrings() {
        String[] strings = FleppoPlayerApp.getApplication().getDataFileManager().getLicenseOwners();

        String[] s = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            s[i] = strings[i].replace("<br>", "\n");
        }
        return s;
    }
    /**
     * Wraps each package description in a single-row table: a bullet cell followed by the
     * description cell.
     */
    private static final String HTML_INTRO = "<html><body><font face=\"Free Sans\"><table><tr>";
    private static final String HTML_OUTRO = "</tr></table></font></body></html>";

    /**
     * Builds one label per description and records it in datafileDescriptions; a Set has no
     * guaranteed iteration order, which is why the caller sorts the result. The description is put
     * into the HTML without escaping.
     */
    private List<XLabel> getInstalledPackagesDescriptions() {
        datafileDescriptions.clear();
        Set<String> descriptions = FleppoPlayerApp.getApplication().getDataFileManager().getDatabaseDescriptions();
        List<XLabel> installedPackages = new ArrayList<>(10);
        // Fixed 25 px cell holding a dash indented with non-breaking spaces, placed in front of
        // each description.
        final String bullitPoint = "<td width=\"25px\" valign=\"middle\">&nbsp;&nbsp;&nbsp;-</td>";
        for (String s : descriptions) {
            StringBuilder sb = new StringBuilder(HTML_INTRO);
            sb.append(bullitPoint).append("<td valign=\"middle\">").append(s).append("</td>");
            sb.append(HTML_OUTRO);
            XLabel l = new XLabel(sb.toString());
            datafileDescriptions.put(l, s);
            installedPackages.add(l);
        }
        for (XLabel l : installedPackages) {
            l.setHorizontalAlignment(SwingConstants.LEFT);
            l.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        }
        return installedPackages;
    }

    /**
     * Scroll view for the package rows: a preferred viewport width of 0 with width tracking means
     * no horizontal scrolling, and the height follows the preferred height; unit and block steps
     * are 3 and 8 pixels.
     */
    private class ScrollableLayoutContainer extends LayoutContainer implements Scrollable {

        public ScrollableLayoutContainer() {
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return new Dimension(0, getPreferredSize().height);
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 3;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 8;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
