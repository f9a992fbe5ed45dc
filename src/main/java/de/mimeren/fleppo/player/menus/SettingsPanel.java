/*
 * Builds a scrollable user-settings screen with a headline above a scroll pane whose view is a
 * two-column grid of caption and control rows. initComponents creates the base structure; the
 * constructor then replaces the scroll pane's view with a ScrollContainer and adds rows through
 * addSettingAsTriState and addSettingAsNumber, which both hand layout to addSetting. The field pos
 * is the shared row counter: each addSetting call places its pair at row pos and then increments
 * it. Every control takes its starting value from UserSettings and writes changes back under the
 * same key.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.YesNoQuestionButton;
import de.mimeren.fleppo.player.panel.elements.helpers.YesNoQuestionmarkStateChangeAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.XLabel;
import de.mimeren.fleppo.player.settings.UserSettings;
import de.mimeren.tools.InsetsD;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

public class SettingsPanel extends Panel {

    /**
     * Prefix and suffix that wrap label text in an HTML body with a font face; the headline and
     * the slider captions are built by concatenating text between them.
     */
    private final static String HTML_INTRO = "<html><body><font face=\"Free Sans\">";
    private final static String HTML_OUTRO = "</font></body></html>";
    
    private final static String HEADLINE = 
            HTML_INTRO
            + "<b>Nutzereinstellungen:</b><br>Hier lassen sich Einstellungen zum Übungsablauf ändern:"
            + HTML_OUTRO;

    /**
     * Tooltips for the tri-state buttons, passed to setTooltips in the order yes, no, question
     * mark.
     */
    private final static String TOOLTIP_YES = "Feedback einschalten";
    private final static String TOOLTIP_NO = "Feedback ausschalten";
    private final static String TOOLTIP_QM = "Feedback nutzen, wie von Übung vorgegeben (Standard: Feedback ist eingeschaltet )";
    /**
     * Next free row in the pnlSettings grid; it starts at 0, rises by one per addSetting call, and
     * after all rows it is the row given to the closing glue.
     */
    private int pos = 0;
    private JPanel jPanel1;
    private JPanel pnlSettings;
    private JPanel pnlText;
    private JScrollPane scrollableSettings;

    /**
     * initComponents must run first because pnlText, scrollableSettings and pnlSettings are only
     * created there.
     */
    public SettingsPanel() {
        initComponents();
        setMargin(new InsetsD(10));
        // The scroll pane, its viewport and the view panel are all non-opaque, so the background
        // image set below shows through the settings area.
        scrollableSettings.getViewport().setOpaque(false);
        
        XLabel text = new XLabel(HEADLINE);
        text.setHorizontalAlignment(SwingConstants.LEFT);
        text.setHorizontalTextPosition(SwingConstants.LEFT);
        text.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        text.setVerticalTextPosition(SwingConstants.TOP);
        text.setVerticalAlignment(SwingConstants.TOP);
        text.setTextFont(FontSizeScaler.getFleppoFont().deriveFont(20f));
        
        pnlText.add(text);
        
        setBackgroundImage(Resources.imgBackgroundArea);
        // The plain JPanel from initComponents is swapped for a ScrollContainer, and
        // setViewportView installs the new panel as the view.
        scrollableSettings.remove(pnlSettings);
        pnlSettings = new ScrollContainer();
        scrollableSettings.setViewportView(pnlSettings);
        
        // Replaces the ScrollContainer's BoxLayout because addSetting adds every component with
        // GridBagConstraints.
        pnlSettings.setLayout( new GridBagLayout());
        pnlSettings.add(Box.createVerticalStrut(5));
        
        // The second argument is the UserSettings key the row reads and writes; each call fills
        // one grid row.
        addSettingAsTriState( "Visuelles Feedback", "settings.exercises.feedback.visual");
        addSettingAsTriState( "Auditives Feedback", "settings.exercises.feedback.audio");
        
        // With ticks every 200 from 400 and snapping on, the selectable values are 400, 600, ...,
        // 3000, since 3000 - 400 = 2600 is 13 steps.
        addSettingAsNumber(HTML_INTRO
                + "Übung <i>Schreiben von Neologismen</i>: Anzeigedauer der korrekten Lösung nach"
                + " Falscheingabe (in Millisekunden)"
                + HTML_OUTRO, 
                "settings.elements.inputbox.blinktime", 
                400, 3000, 200);
        
        addSettingAsNumber(HTML_INTRO                
                +"Zeit zwischen einzelnen Audioausgaben (in Millisekunden)"
                + HTML_OUTRO, 
                "settings.sound.pause-time", 
                400, 10000, 200);
               
        
        // Placed at row pos (4 after the four settings) across both columns, with the only nonzero
        // weighty, so it takes all extra height and keeps the rows at the top.
        pnlSettings.add(Box.createVerticalGlue(),
                new GridBagConstraints(0, pos, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Adds one row: the caption goes in column 0 and the control, wrapped in a holder, in column
     * 1, both at row pos.
     */
    private void addSetting(String name, JComponent content, int minWidth) {
        SingleLineText lbl = new SingleLineText(name);
        lbl.setFontSize(20);
        lbl.setText(name); //html label
        lbl.setLabelFor(content);
        lbl.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        lbl.setHorizontalTextPosition(SwingConstants.LEFT);
        lbl.setVerticalAlignment(SwingConstants.CENTER);
        lbl.setVerticalTextPosition(SwingConstants.CENTER);
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        
        lbl.setFont(FontSizeScaler.getFleppoFont().deriveFont(20f));
        lbl.setOpaque(false);
        
        Panel ctrlHolder = new Panel();
        ctrlHolder.setOpaque(false);
        // TableLayout with one filling column and rows fill, 40, fill (-1 is TableLayout.FILL)
        // keeps the control 40 pixels high and centred vertically in its cell.
        ctrlHolder.setLayout(new TableLayout(new double[][]{{-1}, {-1, 40, -1}}));
        ctrlHolder.add(content, "0,1");

        GridBagConstraints lblConstraints = new GridBagConstraints();
        lblConstraints.anchor = GridBagConstraints.WEST;
        lblConstraints.fill = GridBagConstraints.HORIZONTAL;
        lblConstraints.gridheight = 1;
        lblConstraints.gridwidth = 1;
        lblConstraints.gridx = 0;
        lblConstraints.gridy = pos;
        lblConstraints.weightx = 1;
        lblConstraints.weighty = 0;
        lblConstraints.insets = new Insets(10, 10, 10, 10);

        // The clone keeps row, span, weights and insets shared with the caption, so only column,
        // anchor and fill have to be changed.
        GridBagConstraints controlConstraints = (GridBagConstraints) lblConstraints.clone();
        controlConstraints.anchor = GridBagConstraints.EAST;
        controlConstraints.fill = GridBagConstraints.NONE;
        controlConstraints.gridx = 1;
        // Both columns have weightx 1, so extra width is split evenly between caption and control.
        controlConstraints.weightx = 1;
        controlConstraints.weighty = 0;

        // The 40-pixel height matches the fixed middle row of the holder's TableLayout.
        content.setMinimumSize(new Dimension(minWidth, 40));

        pnlSettings.add(lbl, lblConstraints);
        pnlSettings.add(ctrlHolder, controlConstraints);
        // Must come after both adds so that the next call uses a fresh row.
        pos++;
    }

    /**
     * Builds a row holding a 50-pixel value label followed by a slider filling the rest, bounded
     * by min and max and snapping to multiples of stepSize counted from min.
     */
    private void addSettingAsNumber(String name, final String settingName, 
            int min, int max, int stepSize) {
        
        Font f = FontSizeScaler.getFleppoFont().deriveFont(16f);
        
        Panel ctrlHolder = new Panel();
        ctrlHolder.setLayout(new TableLayout(new double[][]{{50, -1}, {-1}}));

        final XLabel lblValue = new XLabel();
        lblValue.setTextFont(f);

        JSlider slider = new JSlider();
        slider.setMinimum(min);
        slider.setMaximum(max);
        slider.setPaintTicks(true);
        slider.setMinorTickSpacing(stepSize);
        slider.setMajorTickSpacing(stepSize);
        // Called after setMinimum and setMaximum, so a stored value outside the range is clamped
        // by the slider's model to the nearest bound.
        slider.setValue(UserSettings.getSettingAsInt(settingName));
        slider.setOpaque(false);

        // The label follows every change, including during a drag, but the setting is stored only
        // once the adjustment ends, so intermediate drag values are never written.
        slider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent ce) {
                JSlider slider = (JSlider) ce.getSource();
                int value = slider.getValue();
                lblValue.setText(Integer.toString(value));
                if (slider.getValueIsAdjusting()) {
                    return;
                }
                UserSettings.setSetting(settingName, value);
            }
        });
        
        // The earlier setValue ran before any listener existed, so it left the label empty.
        // lblValue is filled here from the slider's current value.
        lblValue.setText(Integer.toString(slider.getValue()));
        slider.setSnapToTicks(true);
        slider.setFont(f);
        slider.setFocusable(false);

        ctrlHolder.add(lblValue, "0,0");
        ctrlHolder.add(slider, "1,0");

        // 265 is the minimum width used for slider rows.
        addSetting(name, ctrlHolder, 265);
    }

    /**
     * Adds a row with a yes/no/question-mark button bound to a TriState setting.
     */
    private void addSettingAsTriState(String name, final String setting) {
        YesNoQuestionButton btn = new YesNoQuestionButton();
        btn.setTooltips(TOOLTIP_YES, TOOLTIP_NO, TOOLTIP_QM);
        // Each button state maps to one TriState value and is written straight away under the
        // given key.
        btn.addStateChangedListener(new YesNoQuestionmarkStateChangeAdapter() {

            @Override
            public void OnYesSelected(YesNoQuestionButton ynb) {
                UserSettings.setSetting(setting, UserSettings.TriState.True);
            }

            @Override
            public void OnNoSelected(YesNoQuestionButton ynb) {
                UserSettings.setSetting(setting, UserSettings.TriState.False);
            }

            @Override
            public void OnQuestionmarkSelected(YesNoQuestionButton ynb) {
                UserSettings.setSetting(setting, UserSettings.TriState.Default);
            }
        });

        // The stored state picks the initial button state: True gives yes, False gives no, and any
        // other value, Default included, gives the question mark.
        UserSettings.TriState state = UserSettings.getSetting(setting);
        
        switch (state) {
            case True:
                btn.setYes();
                break;
            case False:
                btn.setNo();
                break;
            default:
                btn.setQuestionmark();
                break;
        }

        // 215 is the minimum width used for tri-state rows.
        addSetting(name, btn, 215);
    }

    /**
     * Sets up the top-level vertical stack of the text panel and the scroll pane, in that order.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        pnlText = new JPanel();
        scrollableSettings = new JScrollPane();
        pnlSettings = new JPanel();

        jPanel1.setName("jPanel1"); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The text panel is held at 100 to 120 pixels high, so the vertical BoxLayout leaves the
        // remaining height to the scroll pane.
        pnlText.setMaximumSize(new Dimension(2000, 120));
        pnlText.setName("pnlText"); // NOI18N
        pnlText.setOpaque(false);
        pnlText.setPreferredSize(new Dimension(2000, 100));
        pnlText.setLayout(new BorderLayout());
        add(pnlText);

        // A horizontal scroll bar is never shown; the ScrollContainer tracks the viewport width,
        // so its content is narrowed to fit instead.
        scrollableSettings.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollableSettings.setAutoscrolls(true);
        scrollableSettings.setName("scrollableSettings"); // NOI18N
        scrollableSettings.setOpaque(false);

        pnlSettings.setName("pnlSettings"); // NOI18N
        pnlSettings.setOpaque(false);
        // This BoxLayout only lasts until the constructor replaces pnlSettings with a
        // ScrollContainer.
        pnlSettings.setLayout(new BoxLayout(pnlSettings, BoxLayout.Y_AXIS));
        scrollableSettings.setViewportView(pnlSettings);

        add(scrollableSettings);

    }

    // <editor-fold defaultstate="collapsed" desc="Nur zum nutzen innerhalb des SettingsPanels">
    private static class ScrollContainer extends JPanel implements Scrollable {

        /**
         * View panel for the scroll pane: it follows the viewport's width but keeps its own
         * preferred height, so only vertical scrolling happens.
         */
        public ScrollContainer() {
            super();
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }

        //<editor-fold desc=" Scrollable: ">
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Scrolls 3 pixels per unit step, such as one arrow click, in either direction.
            return 3;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Scrolls 7 pixels per block step, such as a click in the scroll bar track.
            return 7;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Returning true forces the panel to the viewport's width, so long captions never
            // widen the view.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // Returning false lets the panel keep its preferred height, so a vertical scroll bar
            // appears when the rows are taller than the viewport.
            return false;
        }
        //</editor-fold>
    }
    // </editor-fold>
}
