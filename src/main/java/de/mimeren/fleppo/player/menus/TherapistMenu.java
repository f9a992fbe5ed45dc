/*
 * Builds a three-step panel in which the user picks an exercise, then one of its difficulties,
 * then presses a start button that reports the choice as an action command. The constructor
 * re-lays the generated panels with FleppoLayout. It fills one card of difficulty buttons per
 * exercise and one description card per difficulty, then preselects the first exercise in the
 * map's iteration order together with its first difficulty. Selection state lives in
 * selectedExercise and exerciseSelectedDifficulty; the latter remembers each exercise's chosen
 * difficulty, so switching back to an exercise restores it. Listeners registered through
 * addActionListener receive the command when the start button is clicked.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.SimpleList;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SimpleText;
import de.mimeren.tools.gui.layouts.FleppoLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TherapistMenu extends javax.swing.JPanel {

    /**
     * Maps each exercise button to its difficulties; the constructor iterates the same map passed
     * in, so its key order decides which exercise is preselected and the order of the exercise
     * buttons.
     */
    private Map<Button,List<MenuBuilder.Difficulty>> exerciseButtons;
    /**
     * Both CardLayouts are installed on pnlDifficulties and pnlDescriptions in the constructor;
     * CardLayout.show throws when the container's layout is a different instance, which is why the
     * layouts set in initComponents are replaced.
     */
    private CardLayout cardsDifficulties = new CardLayout();
    private CardLayout cardsDescriptions = new CardLayout();

    /**
     * Exercise button currently highlighted; set while the first exercise is processed and stays
     * null when the map is empty.
     */
    private Button selectedExercise;
    /**
     * Per exercise, the difficulty button last chosen; each exercise with at least one difficulty
     * starts with its first difficulty, while exercises without difficulties get no entry, so
     * launching does nothing for them.
     */
    private Map<Button,Button> exerciseSelectedDifficulty;

    /**
     * Background for the next panel from newLayoutPanel; the four calls in the constructor receive
     * (255,2,3), (127,3,9), (63,4,27) and (31,6,81) in turn.
     */
    private Color color = new Color(255,2,3);

    /**
     * Creates a non-opaque container panel, so its background is not filled by default painting;
     * each call derives the next color by halving red, scaling green by 1.5 with truncation and
     * tripling blue.
     */
    private JPanel newLayoutPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setBackground(color);
        color = new Color(color.getRed() / 2, (int) (color.getGreen() * 1.5), color.getBlue() * 3);
        return panel;
    }

    /** Creates new form TherapistMenu */
    public TherapistMenu(Map<Button,List<MenuBuilder.Difficulty>> exerciseButtons) {
        // initComponents creates the seven named panels with GridBag placement; removeAll then
        // detaches them so they can be re-added into the FleppoLayout tree below, keeping their
        // own layouts, maximum sizes and opacity.
        initComponents();
        this.removeAll();

        // Empty panels
        JPanel pnlBackground = newLayoutPanel();
        JPanel pnlContent = newLayoutPanel();
        // Replacing the layout drops the GridBagLayout set by initComponents; the string
        // constraints name cells, with the caption row at 0,0 and the content at 0,1.
        this.setLayout(FleppoLayout.splitQuotaY(75));
        this.add(pnlBackground, "0,0");
        this.add(pnlContent, "0,1");


        // Three cells hold the captions for exercise, difficulty and start in that order, matching
        // the three content columns below.
        pnlBackground.setLayout(FleppoLayout.splitHorizantally(3));
        // pnlContent takes the exercise list in cell 0,0 and pnlRight in cell 1,0.
        pnlContent.setLayout(FleppoLayout.splitQuotaX(1.0/3.0));

        // pnlRight stacks the difficulty and start row in cell 0,0 above the descriptions in cell
        // 0,1.
        JPanel pnlRight = newLayoutPanel();
        pnlRight.setLayout(FleppoLayout.splitVertically(2));
        pnlContent.add(pnlRight, "1,0");

        JPanel pnlRRBox = newLayoutPanel();
        pnlRRBox.setLayout(FleppoLayout.splitHorizantally(2));
        pnlRight.add(pnlRRBox, "0,0");

        // Move forms to layout
        pnlBackground.add(pnlCaptionExercise, "0,0");
        pnlBackground.add(pnlCaptionDifficulties, "1,0");
        pnlBackground.add(pnlCaptionLaunch, "2,0");
        pnlContent.add(pnlExercises, "0,0");
        pnlRRBox.add(pnlDifficulties, "0,0");
        pnlRRBox.add(pnlLaunch, "1,0");
        pnlRight.add(pnlDescriptions, "0,1");
        pnlExercises.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        pnlLaunch.setBorder( BorderFactory.createEmptyBorder( 0, 20, 0, 0) );
        pnlDescriptions.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));

        // Display exercise buttons
        this.exerciseButtons = exerciseButtons;
        // Installs the field CardLayouts so that cardsDifficulties.show and cardsDescriptions.show
        // act on these panels.
        pnlDifficulties.setLayout(cardsDifficulties);
        pnlDescriptions.setLayout(cardsDescriptions);
        exerciseSelectedDifficulty = new HashMap<Button,Button>();

        // Captions get equal minimum and maximum sizes, which pins them at 500x40 wherever the
        // layout honours these bounds.
        Dimension miniSize = new Dimension(500, 40);
        Dimension maxiSize = new Dimension(500, 40);
        Dimension difminiSize = new Dimension(400, 25);
        Dimension difmaxiSize = new Dimension(400, 50);
        Dimension miniSize2 = new Dimension(400, 30);
        Dimension maxiSize2 = new Dimension(400, 80);

        FontSizeScaler fss1 = new FontSizeScaler(800, 1280, 15, 22, 26);
        fss1.setType(8);
        FontSizeScaler fss2 = new FontSizeScaler(800, 1280, 15, 22, 26);
        fss2.setType(8);

        SimpleText st1 = new SimpleText("1. Übungsart wählen", fss1);
        SimpleText st2 = new SimpleText("2. Schwierigkeit wählen", fss1);
        SimpleText st3 = new SimpleText("3. Übung starten", fss1);
        st1.setMinimumSize(miniSize);
        st1.setMaximumSize(maxiSize);
        st2.setMinimumSize(miniSize);
        st2.setMaximumSize(maxiSize);
        st3.setMinimumSize(miniSize);
        st3.setMaximumSize(maxiSize);

        pnlCaptionExercise.add(st1);
        pnlCaptionDifficulties.add(st2);
        pnlCaptionLaunch.add(st3);

        // first1 marks the exercise to preselect; first2 stays true until one difficulty has been
        // preselected, and first2b, reset for each exercise, lets only that exercise's first
        // difficulty become its remembered default.
        boolean first1 = true;
        boolean first2 = true;
        for (Button b : exerciseButtons.keySet()) {
            b.setText(b.getText(), fss2);
            b.setMinimumSize(miniSize2);
            b.setMaximumSize(maxiSize2);
            b.setBackgroundImage(Resources.imgBackgroundButtons);
            b.setNormalBorder(BorderFactory.createLineBorder(Color.black, 2));
            b.setHoverBorder(BorderFactory.createLineBorder(Color.red, 3));
            b.addElementListener(new ElementAdapter() {
                @Override
                public void elementClicked(Element e) {
                    onExerciseSelected((Button) e);
                }
            });
            // This runs before the exercise's difficulty box and map entry exist, so
            // onDifficultySelected receives null and returns. The visible difficulty card is then
            // simply the first one added, which CardLayout leaves showing.
            if (first1) {
                this.onExerciseSelected(b);
                first1 = false;
            }
            pnlExercises.add(b);
            pnlExercises.add(Box.createVerticalStrut(10));

            boolean first2b = true;
            List<MenuBuilder.Difficulty> difficulties = exerciseButtons.get(b);
            Box box = new Box(BoxLayout.PAGE_AXIS);
            // The card name is the exercise button's hashCode as a decimal string, the same key
            // onExerciseSelected passes to show.
            pnlDifficulties.add(box, Integer.toString(b.hashCode()));
            box.setOpaque(false);
            for (MenuBuilder.Difficulty d : difficulties) {

                Button b2 = this.createDefaultButton();

                // This is the command onLaunchButtonClicked sends; an exercise named X with
                // sqlValue Y yields exercise:type=X:difficulty=Y.
                b2.setAction(String.format("exercise:type=%s:difficulty=%s",b.getName(), d.sqlValue));
                b2.setMinimumSize(difminiSize);
                b2.setMaximumSize(difmaxiSize);
                b2.setText(d.caption, fss2);
                b2.addElementListener(new ElementAdapter() {
                    @Override
                    public void elementClicked(Element e) {
                        onDifficultySelected((Button) e);
                    }
                });

                box.add(b2);
                box.add(Box.createVerticalStrut(2));

                // Each difficulty gets its own list of description lines, wrapped in a scroll pane
                // that scrolls only vertically.
                FontSizeScaler scaler2 = new FontSizeScaler(800, 1280, 10, 18, 22);
                SimpleList simpleList = new SimpleList(scaler2);
                for (String s : d.descriptions) {
                    simpleList.addLine(s);
                }
                simpleList.setNormalBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
                
                JScrollPane sp = new JScrollPane(simpleList);

                sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                // Viewport and scroll pane are made non-opaque with fully transparent backgrounds
                // so the parent shows through behind the list.
                sp.getViewport().setOpaque(false);
                sp.setOpaque(false);
                sp.getViewport().setBackground(new Color(0,0,0,0));
                sp.setBackground(new Color(0,0,0,0));

                // The description card key is exerciseHash:difficultyHash, the format
                // onDifficultySelected rebuilds to show it.
                pnlDescriptions.add(sp, String.format("%d:%d", b.hashCode(), b2.hashCode()));

                // For the first exercise, its first difficulty is stored and, because first2 is
                // still true, first2b stays true so the next block highlights it. For later
                // exercises first2b turns false right after storing, so their first difficulty
                // becomes the default without being shown.
                if (first2b) {
                    this.exerciseSelectedDifficulty.put(b, b2);
                    if (!first2) {
                        first2b = false;
                    }
                }
                // Runs once overall; selectedExercise is still the first exercise here, so the
                // entry just stored is looked up, re-put and highlighted, and its description card
                // is shown.
                if (first2 && first2b) {
                    this.onDifficultySelected(b2);
                    first2 = false;
                    first2b = false;
                }
            }
        }

        // A CardLayout reports the largest card minimum plus insets as its minimum size, including
        // the 20-pixel top and bottom border; 100 pixels are added in each direction.
        int newHeight = pnlDescriptions.getMinimumSize().height + 100;
        int newWidth = pnlDescriptions.getMinimumSize().width + 100;

        pnlDescriptions.setMinimumSize(new Dimension(newWidth,newHeight));
        pnlDescriptions.setMaximumSize(new Dimension(1200,1000));

        // One start button serves every exercise; the vertical glue under it keeps it at the top
        // of the page-axis BoxLayout set in initComponents.
        Button b2 = this.createDefaultButton();
        b2.setText("Übung starten", fss2);
        b2.setMinimumSize(difminiSize);
        b2.setMaximumSize(difmaxiSize);
        pnlLaunch.add(b2);
        pnlLaunch.add(Box.createVerticalGlue());
        b2.addElementListener(new ElementAdapter() {
            @Override
            public void elementClicked(Element e) {
                onLaunchButtonClicked();
            }
        });

    }

    /**
     * Builds a button with the shared background image and line borders for normal and hover
     * state; callers add the text, sizes, action and listeners.
     */
    private Button createDefaultButton() {
        Button b2 = new Button();
        b2.setBackgroundImage(Resources.imgBackgroundButtons);
        b2.setNormalBorder(BorderFactory.createLineBorder(Color.black, 2));
        b2.setHoverBorder(BorderFactory.createLineBorder(Color.red, 3));
        return b2;
    }

    /**
     * Listeners are kept in JComponent's listenerList and receive the selected difficulty's action
     * command when the start button is clicked.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Looks up the remembered difficulty of the selected exercise; with an empty map
     * selectedExercise is null and HashMap.get(null) yields null. Each listener gets a new
     * ActionEvent with id 0, carrying the difficulty button's action string as its command.
     */
    private void onLaunchButtonClicked() {
        Button selectedDifficulty = this.exerciseSelectedDifficulty.get(this.selectedExercise);
        // Nothing selected (no exercises or no difficulties): nothing to launch
        if (selectedDifficulty == null) return;
        String cmd = selectedDifficulty.getAction();
        ActionListener[] l = listenerList.getListeners(ActionListener.class);
        for (int i=0; i<l.length; i++) {
            l[i].actionPerformed(new ActionEvent(this, 0, cmd));
        }
    }

    /**
     * Moves the active background from the previous exercise to b and shows b's difficulty card.
     * It then reapplies b's remembered difficulty so the matching description appears; without
     * one, the description card stays as it was.
     */
    private void onExerciseSelected(Button b) {
        if (this.selectedExercise != null) {
            this.selectedExercise.setBackgroundImage(Resources.imgBackgroundButtons);
        }
        this.selectedExercise = b;
        b.setBackgroundImage(Resources.imgBackgroundActive);
        cardsDifficulties.show(pnlDifficulties, Integer.toString(b.hashCode()));
        this.onDifficultySelected(this.exerciseSelectedDifficulty.get(this.selectedExercise));
    }
    /**
     * Moves the active background from the selected exercise's previous difficulty to b, records b
     * as that exercise's choice and shows the card keyed by both hashCodes. selectedExercise must
     * be set before a non-null b arrives, since its hashCode builds the key. When b is already the
     * remembered button, as on calls from onExerciseSelected, the reset and re-highlight cancel
     * out.
     */
    private void onDifficultySelected(Button b) {
        if (b==null) return;

        Button b2 = this.exerciseSelectedDifficulty.get(this.selectedExercise);
        if (b2 != null) {
            b2.setBackgroundImage(Resources.imgBackgroundButtons);
        }
        this.exerciseSelectedDifficulty.put(this.selectedExercise, b);
        b.setBackgroundImage(Resources.imgBackgroundActive);
        cardsDescriptions.show(pnlDescriptions, String.format("%d:%d", this.selectedExercise.hashCode(), b.hashCode())); 

    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The panels get names, opacity, box or card layouts and maximum sizes here, and the
        // constructor keeps these. Their GridBag constraints only matter until removeAll detaches
        // them, and their resource-map backgrounds are not painted because the panels are
        // non-opaque.
        pnlCaptionExercise = new javax.swing.JPanel();
        pnlCaptionDifficulties = new javax.swing.JPanel();
        pnlCaptionLaunch = new javax.swing.JPanel();
        pnlExercises = new javax.swing.JPanel();
        pnlDifficulties = new javax.swing.JPanel();
        pnlLaunch = new javax.swing.JPanel();
        pnlDescriptions = new javax.swing.JPanel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(de.mimeren.fleppo.player.FleppoPlayerApp.class).getContext().getResourceMap(TherapistMenu.class);
        pnlCaptionExercise.setBackground(resourceMap.getColor("pnlCaptionExercise.background")); // NOI18N
        pnlCaptionExercise.setName("pnlCaptionExercise"); // NOI18N
        pnlCaptionExercise.setOpaque(false);
        pnlCaptionExercise.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        add(pnlCaptionExercise, gridBagConstraints);

        pnlCaptionDifficulties.setBackground(resourceMap.getColor("pnlCaptionExercise.background")); // NOI18N
        pnlCaptionDifficulties.setName("pnlCaptionDifficulties"); // NOI18N
        pnlCaptionDifficulties.setOpaque(false);
        pnlCaptionDifficulties.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        add(pnlCaptionDifficulties, gridBagConstraints);

        pnlCaptionLaunch.setBackground(resourceMap.getColor("pnlCaptionExercise.background")); // NOI18N
        pnlCaptionLaunch.setName("pnlCaptionLaunch"); // NOI18N
        pnlCaptionLaunch.setOpaque(false);
        pnlCaptionLaunch.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 20);
        add(pnlCaptionLaunch, gridBagConstraints);

        pnlExercises.setBackground(resourceMap.getColor("pnlExercises.background")); // NOI18N
        pnlExercises.setMaximumSize(new java.awt.Dimension(1000, 10000));
        pnlExercises.setName("pnlExercises"); // NOI18N
        pnlExercises.setOpaque(false);
        // The page-axis BoxLayout stacks the exercise buttons and their 10-pixel struts
        // vertically.
        pnlExercises.setLayout(new javax.swing.BoxLayout(pnlExercises, javax.swing.BoxLayout.PAGE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        add(pnlExercises, gridBagConstraints);

        pnlDifficulties.setBackground(resourceMap.getColor("pnlDifficulties.background")); // NOI18N
        pnlDifficulties.setName("pnlDifficulties"); // NOI18N
        pnlDifficulties.setOpaque(false);
        // The constructor replaces this CardLayout with cardsDifficulties.
        pnlDifficulties.setLayout(new java.awt.CardLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
        add(pnlDifficulties, gridBagConstraints);

        pnlLaunch.setBackground(resourceMap.getColor("pnlLaunch.background")); // NOI18N
        pnlLaunch.setMaximumSize(new java.awt.Dimension(10000, 10000));
        pnlLaunch.setName("pnlLaunch"); // NOI18N
        pnlLaunch.setOpaque(false);
        pnlLaunch.setLayout(new javax.swing.BoxLayout(pnlLaunch, javax.swing.BoxLayout.PAGE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 20, 20);
        add(pnlLaunch, gridBagConstraints);

        pnlDescriptions.setBackground(resourceMap.getColor("pnlDescriptions.background")); // NOI18N
        pnlDescriptions.setMaximumSize(new java.awt.Dimension(1000, 800));
        pnlDescriptions.setName("pnlDescriptions"); // NOI18N
        pnlDescriptions.setOpaque(false);
        // The constructor replaces this CardLayout with cardsDescriptions.
        pnlDescriptions.setLayout(new java.awt.CardLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        add(pnlDescriptions, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Standalone preview with an empty exercise map: only the captions and the start button
     * appear, and clicking start fires nothing because no exercise is selected.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame("Test Screen");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new TherapistMenu(java.util.Collections.EMPTY_MAP));
        frame.setBounds(300, 300, 400, 400);
        // pack replaces the 400x400 size from setBounds with the preferred size and keeps the
        // 300,300 location.
        frame.pack();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel pnlCaptionDifficulties;
    private javax.swing.JPanel pnlCaptionExercise;
    private javax.swing.JPanel pnlCaptionLaunch;
    private javax.swing.JPanel pnlDescriptions;
    private javax.swing.JPanel pnlDifficulties;
    private javax.swing.JPanel pnlExercises;
    private javax.swing.JPanel pnlLaunch;
    // End of variables declaration//GEN-END:variables

}
