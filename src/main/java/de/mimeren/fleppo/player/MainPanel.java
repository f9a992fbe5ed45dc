/*
 * Builds the main window: a layered pane with a menu panel on the lowest layer and an exercise
 * loop added two layers above it. The constructor starts validating the data files, and
 * showExercises waits for that validation before it uses the data. showMenu stores the menu and
 * forwards the ids the menu selects to showExercises. showExercises hides the menu, shuffles the
 * ids and either starts the loop at once or first shows one license panel per owner on the glass
 * pane, each step run by a one-shot Swing timer. When the loop asks to return, the menu is shown
 * again and the loop removed, or the application exits if the loop is the only component.
 */
package de.mimeren.fleppo.player;

import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.events.ExerciseLoopListener;
import de.mimeren.fleppo.player.helpers.InstanceLoader;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.menus.Menu;
import de.mimeren.fleppo.player.panel.ElementResources;
import de.mimeren.fleppo.player.panel.GlobalResources;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.SingleLineText;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.AutoSizeLabel;
import de.mimeren.fleppo.player.panel.exercises.BaseExercise;
import de.mimeren.fleppo.player.panel.exercises.events.ExerciseEventAdapter;
import de.mimeren.tools.gui.layouts.LayeredFullScreenLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.jdesktop.application.Application;

public class MainPanel extends JFrame {

    /**
     * Menus go on the layered pane's default layer; higher layers paint above lower ones, so
     * EXERCISE_LAYER, two above it, keeps an added exercise loop over the menu.
     */
    private final Integer MENU_LAYER = JLayeredPane.DEFAULT_LAYER;
    private final Integer EXERCISE_LAYER = MENU_LAYER + 2;
    /**
     * Both contains variants answer true, so this panel reports every point as inside itself, even
     * points outside its bounds.
     */
    private final JPanel interceptorPanel = new JPanel() {
        @Override
        public boolean contains(Point point) {
            return true;
        }

        @Override
        public boolean contains(int x, int y) {
            return true;
        }
    };
    private JLayeredPane mainPanel;
    /**
     * Guards workingCounter so that calls from several threads each count exactly once.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Number of setCursorWorking(true) calls not yet matched by a false call; zero means the
     * default cursor is shown.
     */
    private int workingCounter = 0;
    /**
     * Set by showMenu; while it is null, showExercises has no menu to hide and returnToMenu has
     * none to show again.
     */
    private Menu menu = null;

    public MainPanel(boolean windowed) {
        // Validation begins here; showExercises calls waitForValidation before it reads the
        // validation code or license owners.
        FleppoPlayerApp.getApplication().datafiles.beginValidation();
        setTitle("MimeRen " + FleppoPlayerApp.getApplication().getAppName());
        setMinimumSize(new Dimension(1024, 600));
        // Without the window flag the frame has no title bar or border, and setVisible then
        // maximizes it.
        setUndecorated(!windowed);
        // Closing the window does nothing by itself; the application ends through
        // Application.exit, as in returnToMenu.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        mainPanel = new JLayeredPane();
        mainPanel.setLayout(new LayeredFullScreenLayout());

        getContentPane().add(mainPanel);
    }

    /**
     * Zeigt als Cursor eine Sanduhr, solange mindestens ein Arbeitsvorgang läuft.
     * Jeder Aufruf mit true muss durch einen Aufruf mit false aufgehoben werden.
     *
     * @param working true to signalize "working" with a wait cursor, false to
     * end one working state; the default cursor returns when none is left.
     */
    public void setCursorWorking(boolean working) {
        Logger.getLogger(MainPanel.class.getName()).log(Level.FINEST, "CursorWorking: {0}", working);
        try {
            lock.lock();
            if (working) {
                workingCounter++;
            } else {
                workingCounter--;
            }
            // Example: the calls true, true, false leave the counter at 1, so the wait cursor
            // stays; only the second false brings it to 0 and restores the default cursor.
            if (workingCounter == 0) {
                getContentPane().setCursor(Cursor.getDefaultCursor());
            } else {
                getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Shows the Main Panel
     *
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Only the undecorated start is maximized; in windowed mode the frame keeps its own
            // size of at least 1024x600.
            if (!FleppoPlayerApp.getApplication().isWindowed()) {
                if (this.getToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH)) {
                    this.setExtendedState(JFrame.MAXIMIZED_BOTH);
                } else {
                    Logger.getLogger(MainPanel.class.getName()).info("Toolkit unterstützt keinen Full-Screen-Modus");
                    // setUndecorated may only be called while the frame is not displayable, so
                    // dispose runs first; the frame then opens as a normal decorated window.
                    this.dispose();
                    this.setUndecorated(false);
                }
            }
        }
        super.setVisible(visible);
    }

    public void showExercise(final String uid) {
        System.exit(0);
        ElementResources resources;
        BaseExercise exercise;
        {
            GlobalResources roResources = null;
            try {
                roResources = FleppoPlayerApp.getApplication().datafiles.getExerciseResourcesByUID(uid);
            } catch (SQLException ex) {
                Logger.getLogger(MainPanel.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            resources = new ElementResources(roResources);
            
            exercise = (BaseExercise) InstanceLoader.load(resources.getString("classname"));
            exercise.load(resources);

        }        
        exercise.addExerciseEventListener(new ExerciseEventAdapter() {
            
            @Override
            public void Skip(int hits) {
                System.out.println("DEBUG -- " + "Im " + hits + ". Versuch!" + " - Abbrechen ist aber nicht erlaubt!");
            }

            @Override
            public void Success(int hits) {
                System.out.println("DEBUG -- " + "SEHR GUT!" + " im "+ hits + ". Versuch!");
            }

            @Override
            public void Fail(int hits) {
                System.out.println("DEBUG -- " + "SCHLECHT!" + " im "+ hits + ". Versuch!");
            }

            @Override
            public void next() {
                System.out.println("DEBUG -- " + "NEXT");
                MainPanel.this.showExercise(uid);
            }

            @Override
            public void exit() {
                System.out.println("DEBUG -- " + "EXIT");
                Application.getInstance().exit(new EventObject(MainPanel.this));
            }
        });
        getContentPane().removeAll();
        getContentPane().add(exercise);
        exercise.revalidate();
    }

    public void showExercises(List<String> exerciseIds) {
        // Hides the menu panel while the exercises run; returnToMenu shows it again.
        if (menu != null) {
            menu.getPanel().setVisible(false);
        }
        // Pairs with beginValidation in the constructor; the validation code and license owners
        // are read only after this call.
        FleppoPlayerApp.getApplication().datafiles.waitForValidation();
        // A null or empty list is only logged and no loop is created.
        if (exerciseIds == null || exerciseIds.isEmpty()) {
            Logger.getLogger(MainPanel.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_NO_EXERCISES_IN_DATABASE));
            return;
        }

        // Shuffles the caller's list in place, so the exercises run in random order and the caller
        // also sees the new order.
        Collections.shuffle(exerciseIds);

        final ExerciseLoop exerciseLoop = new ExerciseLoop(exerciseIds, new ExerciseLoopListener() {

            @Override
            public void returnToMenu(ExerciseLoop loop) {
                // without a menu beside the loop there is nothing to return to
                if (mainPanel.getComponentCount() == 1) {
                    Application.getInstance().exit();
                } else {
                    if (menu != null) {
                        menu.getPanel().setVisible(true);
                    }

                    // Removing the loop and repainting uncovers the menu layer again.
                    mainPanel.remove(loop);
                    mainPanel.repaint();
                }
            }
        });

        // With the show-somebody flag, license panels are shown one after another before the loop
        // is added; otherwise the loop starts at once.
        if (FleppoPlayerApp.getApplication().getShowSomebody()) {
            // A failed data-file validation ends the process with status -1 before any license
            // panel is built.
            if (FleppoPlayerApp.getApplication().getDataFileManager().getValidationCode() != DataFileManager.ValidationState.Success) {
                Logger.getAnonymousLogger().severe(Language.get(Language.LANG_CORRUPTED_DATABASE));
                System.exit(-1);
            }
            String[] licenseOwners = FleppoPlayerApp.getApplication().datafiles.getLicenseOwners();

            // One LicensePanel per license owner, shown in array order.
            Queue<LicensePanel> panels = new LinkedList<LicensePanel>();
            for (String owner : licenseOwners) {
                panels.add(new LicensePanel(owner));
            }

            ActionListener actionListener = new ActionListener() {

                private Queue<LicensePanel> lps = new LinkedList<LicensePanel>();

                {
                    // The instance initializer replaces the empty queue with the owner panels, so
                    // each run of this listener polls the next panel.
                    lps = panels;
                }

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Runs on the event dispatch thread, as every javax.swing.Timer action does.
                    // When no panel is left it marks the show as done, resets the glass pane
                    // cursor, adds the loop on the exercise layer, hides the glass pane and starts
                    // the first exercise.
                    if (lps.isEmpty()) {
                        FleppoPlayerApp.getApplication().ShowSomebodyDone();
                        getGlassPane().setCursor(Cursor.getDefaultCursor());
                        mainPanel.add(exerciseLoop, EXERCISE_LAYER);
                        getGlassPane().setVisible(false);
                        exerciseLoop.nextExercise();
                    } else {
                        getGlassPane().setVisible(false);
                        // The next license panel becomes the glass pane and covers the whole
                        // frame.
                        setGlassPane(lps.poll());
                        getGlassPane().setVisible(true);
                        getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        getGlassPane().repaint();
                        // Schedules this same listener again after 2222 ms. Example with two
                        // owners: panel one appears at about 0 ms, panel two at about 2222 ms and
                        // the loop at about 4444 ms.
                        Timer t = new Timer(2222, this);
                        t.setRepeats(false);
                        t.start();
                    }
                }
            };
            // A zero-delay one-shot timer runs the first step on the event dispatch thread.
            Timer t = new Timer(0, actionListener);
            t.setInitialDelay(0);
            t.setRepeats(false);
            t.start();

        } else {
            // Adds the loop above the menu and starts its first exercise right away.
            mainPanel.add(exerciseLoop, EXERCISE_LAYER);
            exerciseLoop.nextExercise();
        }
    }

    public void showMenu(Menu menu) {
        // Kept so that showExercises can hide this menu and returnToMenu can show it again.
        this.menu = menu;
        menu.setMenuEventListener(new Menu.MenuEventListener() {

            @Override
            public void showExercises(List<String> ls) {
                MainPanel.this.showExercises(ls);
            }
        });
        // The menu panel sits on the lowest layer, below any exercise loop.
        mainPanel.add(menu.getPanel(), MENU_LAYER);
    }

    /**
     * Full-frame glass pane that shows a heading and the owner as text lines above a fixed gap at
     * the bottom.
     */
    class LicensePanel extends JPanel {

        /**
         * One label per text line; the listeners in the constructor set each label's size and
         * font.
         */
        private SingleLineText[] text;
        /**
         * Pixels kept free below the text; used for the vertical strut and subtracted from the
         * height shared among the lines.
         */
        private final int bottomDistance = 150;

        public LicensePanel(final String owner) {
            
            
            // Registering even an empty mouse listener makes this panel take mouse events once it
            // is the glass pane, so clicks do not reach the components beneath.
            this.addMouseListener(new MouseAdapter() {
            });
            
            this.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 60));
            
            // Splits on <br>, so an owner given as A<br>B yields three lines: the heading, A and
            // B.
            String[] lines = ("Dieses Fleppo Home ist registriert für:<br>" + owner).split("<br>");
            text = new SingleLineText[lines.length];
            for (int i = 0; i < lines.length; i++) {
                final int index = i;
                text[i] = new SingleLineText(lines[i]);
                // Automatic scaling is off, so font sizes come only from the listener below.
                text[i].setAutoScaling(EnumSet.noneOf(AutoSizeLabel.SCALE.class));
                text[i].addTextEventListener(new SingleLineText.TextEventListener() {

                    @Override
                    public void MaximumFontSize(Element sender, float maximumFontSize) {
                        // Takes the smallest of the reported size and every line's maximum size
                        // and applies it to this line; because every line does the same, all lines
                        // end up at one common, smallest size.
                        double mfs = maximumFontSize;

                        for (SingleLineText slt : text) {
                            if (slt.getMaximumFontSize() < mfs) {
                                mfs = slt.getMaximumFontSize();
                            }
                        }
                        text[index].setFontSize(mfs);
                }
                });
            }
            // Lines are stacked top to bottom, followed by the bottom strut.
            this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            for (SingleLineText slt : text) {
                this.add(slt);
            }
            add(Box.createVerticalStrut(bottomDistance));

            //on resize adjust text sizes
            addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
                @Override
                public void ancestorResized(HierarchyEvent e) {
                    // Example: a panel 600 pixels high with two lines gives each line (600 - 150)
                    // / 2 = 225 pixels of height at full panel width; integer division drops any
                    // remainder.
                    Dimension size = getSize();
                    size.height -= bottomDistance;
                    size.height /= text.length;
                    for (SingleLineText singleLineText : text) {
                        singleLineText.setSize(size);
                    }
                }
            });
            // The same sizing also runs when this panel itself is resized, not only when an
            // ancestor is.
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    Dimension size = getSize();
                    size.height -= bottomDistance;
                    size.height /= text.length;
                    for (SingleLineText singleLineText : text) {
                        singleLineText.setSize(size);
                    }
                }
            });
        }
    }
}
