/*
 * Shows a day-by-day stacked bar chart of exercise outcomes read from the statistics log, and lets
 * the user narrow it by therapist box, exercise and difficulty. A static block parses a
 * menu-definition XML once into lookup maps. These maps turn the exercise and difficulty ids in
 * log entries into the display names that the filter works with. Each refresh goes through
 * updateDataPanel, which cancels the previous SwingWorker and replays the whole log in
 * updateDataPanelWorker off the event thread. That worker builds a fresh ChartData, stores it in
 * the shared data field and pushes new listings to the StatisticsFilter; done() then rebuilds the
 * chart panel from data. Successes stack above zero by trial count, while failures and aborts
 * stack below it as negative values.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.menus.dialogs.UserSelector;
import de.mimeren.fleppo.player.menus.dialogs.UserSingleImporter;
import de.mimeren.fleppo.player.menus.panels.StatisticsFilter;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.statistics.DataStoreChanger;
import de.mimeren.fleppo.player.statistics.DataStoreReader;
import de.mimeren.fleppo.player.statistics.EventCode;
import de.mimeren.fleppo.player.statistics.StatisticEntry;
import de.mimeren.fleppo.player.statistics.StatisticUser;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import info.clearthought.layout.TableLayout;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.time.DateRange;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeTableXYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class StatisticsMenu extends CenteredMenu {

    /**
     * Maps each therapist box title to the src-id values of the menu leaves listed under it;
     * filled by the static block and only read afterwards.
     */
    private static final Map<String,Set<String>> therapistBox = new HashMap<String,Set<String>>();
    /**
     * Maps each exercise button id to its trimmed menu-title text, filled by the static block;
     * getExerciseName returns "--NULL--" for ids missing here.
     */
    private static final Map<String,String> exerciseNames = new HashMap<String,String>();
    /**
     * Maps each exercise button id to a map from difficulty sql-value to caption, so a log entry's
     * raw difficulty value can be shown and filtered by its caption.
     */
    private static final Map<String,Map<String,String>> difficultyNames = new HashMap<String,Map<String,String>>();

    /**
     * Parsed menu-definition resource; stays null if parsing throws, since the static block
     * swallows both exceptions.
     */
    private static final Document menuDefintion;

    /** This is the default width of the element.
     */
    private static final int defaultWidth = 270;

    /**
     * Left column holding the optional user selector and the StatisticsFilter, wrapped in a scroll
     * pane by the constructor.
     */
    private JPanel selectionPanel = new JPanel();

    /**
     * Right column; createDataPanel empties it and puts in a fresh ChartPanel for data after each
     * completed refresh.
     */
    private JPanel dataPanel = new JPanel();

    private StatisticsFilter statsFilter;

    /**
     * Set by the ancestor listener while the menu is in a shown hierarchy. updateDataPanel only
     * switches the main panel's working cursor on when this is true, and done() only resets the
     * cursor when it was switched on.
     */
    private boolean isOnDisplay = false;

    /**
     * The three filter sets hold display names (box titles, exercise captions, difficulty
     * captions) copied in by the filter listener; an empty set means that dimension is not
     * restricted.
     */
    private Set<String> filter_TherapistBox = new HashSet<String>();
    private Set<String> filter_Exercise = new HashSet<String>();
    private Set<String> filter_Difficulty = new HashSet<String>();

    /**
     * Chart currently shown; replaced by the worker at the end of each uncancelled refresh and
     * read by createDataPanel.
     */
    private ChartData data = new ChartData("");

    /**
     * Per-exercise state gathered while replaying the log. EXERCISE_START sets the three ids,
     * TRIAL, SUCCESS and FAILURE entries set the trial count and outcome, and END or ABORT reads
     * it. A new, empty instance is made at every start, user change and player end.
     */
    private static class ExerciseCounter {
        String uid = "";
        String type = "";
        String difficulty = "";

        int trialCount = 0;
        boolean wasSuccess = false;

        /**
         * A freshly made counter has all three ids empty and is invalid, so END or ABORT entries
         * arriving after a user change or player end without a new EXERCISE_START are skipped.
         */
        public boolean isValid() {
            return !type.isEmpty() || !difficulty.isEmpty() || !uid.isEmpty();
        }

    }

    /**
     * Looks up the caption cached by the static block; all unknown ids share the placeholder
     * "--NULL--" and so fall under one name when filtering.
     */
    private static String getExerciseName(String exId) {
        if(exerciseNames.containsKey(exId)) {
            return exerciseNames.get(exId);
        }
        else {
            return "--NULL--";
        }
    }

    /**
     * Scans every box for one whose id set contains the given id. The first hit in HashMap
     * iteration order wins, so an id listed in two boxes can map to either. No hit gives
     * "--NULL--".
     */
    private static String getTherapistBoxName(String exId) {
        for(String key : therapistBox.keySet()) {
            if(therapistBox.get(key).contains(exId)){
                return key;
            }
        }
        return "--NULL--";
    }

    /**
     * Queries the XML directly instead of the cache and returns the captions of the exercise's
     * difficulties in document order. Each run of two or more spaces is collapsed to one, e.g.
     * "Stufe   2" becomes "Stufe 2". An XPath error is logged and yields an empty list.
     */
    private static List<String> getDifficultyNames(String exId) {
        final List<String> names = new ArrayList<String>(5);

        try {
            final List difficultyList = XPath.selectNodes(menuDefintion, String.format("/menu-definition/menu-leaves/button[@id = '%s']/difficulties/difficulty", exId));
            for(Object obj: difficultyList) {
                final Element difficultyElement = (Element) obj;
                names.add(difficultyElement.getAttributeValue("caption").replaceAll(" [ ]+", " "));
            }
        }
        catch(JDOMException ex) {
            Logger.getLogger(StatisticsMenu.class.getName()).log(Level.SEVERE, null, ex);
        }

        return names;
    }

    /**
     * Uses the static cache when the exercise id is known; in that case an unknown difficulty
     * value yields null from the inner map, not the raw value. Only for exercise ids missing from
     * the cache does it query the XML, returning the caption or, when nothing matches or the query
     * fails, diffId itself.
     */
    private static String getDifficultyName(String exId, String diffId) {
        if(difficultyNames.containsKey(exId)) {
            return difficultyNames.get(exId).get(diffId);
        }
        else {
            try {
                Element difficulty = (Element) XPath.selectSingleNode(menuDefintion,
                                                                      String.format("/menu-definition/menu-leaves/button[@id = '%s']/difficulties/difficulty[@sql-value = '%s']", exId, diffId));
                return difficulty != null ? difficulty.getAttributeValue("caption") : diffId;
            }
            catch(JDOMException ex) {
                Logger.getLogger(StatisticsMenu.class.getName()).log(Level.SEVERE, null, ex);
                return diffId;
            }
        }
    }

    /**
     * Holds one JFreeChart over a TimeTableXYDataset with seven series, keyed by the label strings
     * below. Values are counts per Day: positive for successes, and negative for failures and
     * aborts, so that the stacked renderer draws them below the zero line.
     */
    private static class ChartData {

        /** The colors of the bars.
         * <ol start="0">
         *   <li> Erfolgreich – 1. Versuch
         *   <li> Erfolgreich – 2. Versuch
         *   <li> Erfolgreich – 3. Versuch
         *   <li> Erfolgreich – 4. Versuch
         *   <li> Erfolgreich – 5. Versuch oder später
         *   <li> Nicht erfolgreich
         *   <li> Übungsabbruch
         * </ol>
         */
        public static final Color[] colors = new Color[] {
            new Color(  0, 230,   0), // green
            new Color(  0, 170,   0), // dark green
            new Color(230, 230,   0), // yellow
            new Color(255, 128,   0), // light orange
            new Color(200,  80,   0), // dark orange
            Color.red, // red
            Color.blue // blue
        };

        /**
         * Series keys and legend labels for success by trial count. The worker picks entry
         * trialCount - 1, capped at the last index, so the fifth entry also covers every later
         * trial. The trailing spaces are part of the keys and also show in the legend.
         */
        public static final String[] successNames = new String[] {
            "Erfolgreich im 1. Versuch  ",
            "Erfolgreich im 2. Versuch  ",
            "Erfolgreich im 3. Versuch  ",
            "Erfolgreich im 4. Versuch  ",
            "Erfolgreich im 5. Versuch oder später  ",
        };

        public static final String failName = "Nicht erfolgreich  ";

        public static final String abortName = "Übungsabbruch  ";

        private static final String rangeAxisName = "Anzahl Übungen";

        /**
         * One row per Day and one column per series name; add replaces the value at a given day
         * and series, which is what lets setValueForDate overwrite a count.
         */
        private TimeTableXYDataset collection = new TimeTableXYDataset();

        /**
         * Package-visible so that createDataPanel can wrap it in a panel and the worker can reach
         * its domain axis.
         */
        JFreeChart theChart;

        /**
         * The read half of the read-modify-write the worker does for each counted exercise. It
         * finds the dataset row whose time period equals d (the last match if several) and returns
         * that series' value there. It returns 0 when the day has no row or no value. The
         * constructor creates all seven columns, so the names used by the worker are always found.
         */
        public int getValueForDate(Day d, String column) {
            int columnIndex = collection.indexOf(column);
            int count = collection.getItemCount(columnIndex);
            int index = -1;
            for(int i=0; i < count; i++) {
                if(d.equals(collection.getTimePeriod(i))) {
                    index = i;
                }
            }

            if(index < 0) {
                return 0; // Neutral value
            }

            // All series share one time axis in this dataset, so the row index found for d is
            // valid for every column.
            Number value = collection.getY(columnIndex, index); // The times of x and y must be identical!
            if(value == null) {
                return 0;
            }
            else {
                return value.intValue();
            }
        }

        /**
         * Overwrites rather than adds, so callers pass the old value plus or minus one; e.g. a
         * second abort on a day turns -1 into -2.
         */
        public void setValueForDate(Day d, String column, int value) {
            collection.add(d, value, column);
        }

        public ChartData(String exerciseName) {
            // Seeding every series with 0 for today creates all seven columns up front in a fixed
            // order. This lets getValueForDate always find its column, and makes the series
            // indexes match the paint loop below. It also puts today on the date axis even without
            // data.
            Day today = new Day(new Date());

            for(int i=0; i < successNames.length; ++i) {
                // Added in reverse, so series 0 is the fifth-or-later trial and series 4 the first
                // trial; failure then becomes series 5 and abort series 6.
                collection.add(today, 0.0, successNames[successNames.length - 1 - i]);
            }

            collection.add(today, 0.0, failName);
            collection.add(today, 0.0, abortName);

            XYPlot plot = new XYPlot();

            theChart = new JFreeChart(plot);

            plot.setDataset(collection);

            // Use background of theChart
            plot.setBackgroundPaint(theChart.getBackgroundPaint());

            // Positive values pile up from zero and negative ones pile downwards. This puts
            // successes above the marker line and failures and aborts below it.
            StackedXYBarRenderer barRenderer = new StackedXYBarRenderer() {
                {
                    // no gradient transformer
                    setGradientPaintTransformer(null);
                    // turn off shadow
                    setShadowVisible(false);
                    // spacing between entries
                    setMargin(0.1);
                    // paints and colors
                    for(int i=0; i < 5; i++) {
                        // Because the series were added in reverse, series i gets colors[4 - i].
                        // For example, series 0 (fifth trial or later) takes colors[4], dark
                        // orange, and series 4 (first trial) takes colors[0], green. Start and end
                        // colours are equal, so each bar is filled flat.
                        setSeriesPaint(i, new GradientPaint(0.0f, 0.0f,
                                                            colors[4 - i],
                                                            0.0f, 100.0f,
                                                            colors[4-i]));
                    }
                    // Failure and abort sit at the same index as their colours, so index i maps
                    // directly.
                    for(int i=5; i < colors.length; i++) {
                        setSeriesPaint(i, new GradientPaint(0.0f, 0.0f,
                                                            colors[i],
                                                            0.0f, 100.0f,
                                                            colors[i]));
                    }
                    // flat bars
                    setBarPainter(new StandardXYBarPainter());
                }

                @Override
                public Font lookupLegendTextFont(int index) {
                    // Legend text uses the Fleppo font at 14 points.
                    return FontSizeScaler.getFleppoFont().deriveFont(14f);
                }

            };

            plot.setRenderer(barRenderer);

            // Range axis counting exercises per day; its label font is fixed at 11 points, and its
            // tick labels are rewritten so the part below zero reads as positive counts.
            NumberAxis axis = new NumberAxis(rangeAxisName) {
                private TickUnitSource ticks = NumberAxis.createIntegerTickUnits();

                @Override
                public Font getLabelFont() {
                    return FontSizeScaler.getFleppoFont().deriveFont(11f);
                }

                @Override
                public NumberTickUnit getTickUnit() {
                    // The anonymous unit keeps the size, ordering and minor tick count of the unit
                    // the axis picked and changes only the label text. For example, a tick at -3
                    // is labelled "3", so three failures below the line read as a count.
                    final NumberTickUnit unit = super.getTickUnit();

                    // Same tick unit, but labels are shown without a minus sign
                    return new NumberTickUnit(unit.getSize()) {
                        @SuppressWarnings("unchecked")
                        @Override
                        public int compareTo(Object t) {
                            return unit.compareTo(t);
                        }

                        @Override
                        public int getMinorTickCount() {
                            return unit.getMinorTickCount();
                        }

                        @Override
                        public String valueToString(double value) {
                            String stringValue = super.valueToString(value);
                            if(stringValue.startsWith("-")) {
                                stringValue = stringValue.substring(1);
                            }
                            return stringValue;
                        }

                    };
                }
            };

            // Integer tick units only, since every value is a whole exercise count.
            axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            plot.setRangeAxis(axis);

            // Date axis for the exercise days, using the tick set from
            // createDayMonthYearDateTickUnits, with tick marks placed in the middle of each tick
            // period.
            DateAxis domainAxis = new DateAxis("Übungsdatum");
            domainAxis.setStandardTickUnits(createDayMonthYearDateTickUnits());
            domainAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
            plot.setDomainAxis(domainAxis);

            // Black line at zero separating the upward success stack from the downward failure and
            // abort stack.
            ValueMarker valMark = new ValueMarker(0);
            valMark.setPaint(ChartColor.BLACK);
            valMark.setStroke(new BasicStroke(1.0f));
            plot.addRangeMarker(valMark);

            // A custom legend source replaces the automatic one, so the items read first trial to
            // fifth, then failure and abort, instead of following the reversed series order.
            LegendTitle legend = new LegendTitle(new LegendItemSource() {
                // Field initialisers run before the instance block below, so pos starts at 0 and
                // col exists when the items are added.
                private int pos = 0;
                private LegendItemCollection col = new LegendItemCollection();

                {
                    for(int i=0; i < successNames.length; ++i) {
                        col.add(getLegendItem(successNames[i]));
                    }
                    col.add(getLegendItem(failName));
                    col.add(getLegendItem(abortName));
                }

                @Override
                public LegendItemCollection getLegendItems() {
                    return col;
                }

                private LegendItem getLegendItem(String name) {
                    LegendItem result = new LegendItem(name);
                    // Each call takes the next colour, so an item's colour depends only on call
                    // order. The five success names get colours 0 to 4, matching the paint loop's
                    // reversed mapping, then failure gets 5 and abort 6.
                    result.setFillPaint(colors[pos++]);
                    return result;
                }
            });

            legend.setMargin(new RectangleInsets(1, 1, 1, 1));
            legend.setFrame(new LineBorder());
            legend.setBackgroundPaint(Color.white);
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(FontSizeScaler.getFleppoFont().deriveFont(14f));

            // Drops the legend created by the JFreeChart constructor, so only the custom one
            // shows, at the bottom.
            theChart.removeLegend();
            theChart.addSubtitle(legend);

            // Reset chart and plot backgrounds to white
            theChart.setBackgroundPaint(Color.white);

            // Set again after the chart background changed, because the earlier call only copied
            // the chart's previous paint.
            plot.setBackgroundPaint(Color.white);

        }
    }

    /**
     * Returns candidate tick units from smallest to largest, and the date axis chooses among them
     * so that labels fit the visible range. Days are labelled "d-MMM" up to 15 days, months
     * "MMM-yyyy" up to six months, and years "yyyy" up to 100 years, all in the default zone and
     * locale. Each unit also gives the step for its minor ticks.
     */
    public static TickUnitSource createDayMonthYearDateTickUnits() {

        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();

        TickUnits units = new TickUnits();

        // date formatters
        DateFormat d = new SimpleDateFormat("d-MMM", locale);
        DateFormat m = new SimpleDateFormat("MMM-yyyy", locale);
        DateFormat y = new SimpleDateFormat("yyyy", locale);

        d.setTimeZone(zone);
        m.setTimeZone(zone);
        y.setTimeZone(zone);

        // days up to 15 days
        units.add(new DateTickUnit(DateTickUnitType.DAY, 1, DateTickUnitType.HOUR,
                                   1, d));
        units.add(new DateTickUnit(DateTickUnitType.DAY, 2, DateTickUnitType.HOUR,
                                   1, d));
        units.add(new DateTickUnit(DateTickUnitType.DAY, 7, DateTickUnitType.DAY,
                                   1, d));
        units.add(new DateTickUnit(DateTickUnitType.DAY, 15, DateTickUnitType.DAY,
                                   1, d));

        // months up to 6 months
        units.add(new DateTickUnit(DateTickUnitType.MONTH, 1, DateTickUnitType.DAY,
                                   1, m));
        units.add(new DateTickUnit(DateTickUnitType.MONTH, 2, DateTickUnitType.DAY,
                                   1, m));
        units.add(new DateTickUnit(DateTickUnitType.MONTH, 3, DateTickUnitType.MONTH,
                                   1, m));
        units.add(new DateTickUnit(DateTickUnitType.MONTH, 4, DateTickUnitType.MONTH,
                                   1, m));
        units.add(new DateTickUnit(DateTickUnitType.MONTH, 6, DateTickUnitType.MONTH,
                                   1, m));

        // years up to 100 years
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 1, DateTickUnitType.MONTH,
                                   1, y));
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 2, DateTickUnitType.MONTH,
                                   3, y));
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 5, DateTickUnitType.YEAR,
                                   1, y));
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 10, DateTickUnitType.YEAR,
                                   1, y));
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 25, DateTickUnitType.YEAR,
                                   5, y));
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 50, DateTickUnitType.YEAR,
                                   10, y));
        units.add(new DateTickUnit(DateTickUnitType.YEAR, 100, DateTickUnitType.YEAR,
                                   20, y));

        return units;
    }

    static {
        // Loads the menu definition from a class-relative resource once, when the class loads;
        // every name map and lookup method depends on it.
        URL menufile = StatisticsMenu.class.getResource("resources/menu-definition.xml");

        // menuDefintion is final, so the parse result goes through this local and is assigned
        // exactly once, even when parsing fails.
        Document tmpDoc = null;
        try {
            tmpDoc = new SAXBuilder().build(menufile);
        }
        catch(JDOMException ex) {
        }
        catch(IOException ex) {
        }
        menuDefintion = tmpDoc;

        // Fill the therapistBox and exerciseName sets. We need all exercises.
        try {
            // Each menu under the root-menu named TherapistModel is a therapist box: its title is
            // the key, and the src-id of each menu-leaf child goes into its set. A later menu with
            // the same title replaces the earlier set.
            final List boxes = XPath.selectNodes(menuDefintion, "/menu-definition/root-menu[@name='TherapistModel']/menu");
            for(Object box : boxes) {
                Element elem = (Element) box;
                String boxName = elem.getAttributeValue("title");
                therapistBox.put(boxName, new HashSet<String>());

                List leaves = elem.getChildren("menu-leaf");
                for(Object leaf: leaves) {
                    Element leafElem = (Element) leaf;
                    therapistBox.get(boxName).add(leafElem.getAttributeValue("src-id"));
                }
            }

            // Each button under menu-leaves is one exercise, keyed by its id attribute.
            final List leafList = XPath.selectNodes(menuDefintion, "/menu-definition/menu-leaves/button");
            for(Object leaf: leafList) {
                Element leafElem = (Element) leaf;

                // Add the exercise name into the list of known exercise names.

                exerciseNames.put(leafElem.getAttributeValue("id"), leafElem.getChild("menu-title").getTextTrim());
            }

            // A second pass over the same buttons builds each exercise's difficulty map from
            // sql-value to caption; the worker looks up a log entry's difficulty parameter against
            // these sql-values.
            for(Object leaf: leafList) {
                Element leafElem = (Element) leaf;

                // Add the difficulty name to the list of known difficulties

                final String exId = leafElem.getAttributeValue("id");
                final List difficultyList = XPath.selectNodes(menuDefintion, String.format("/menu-definition/menu-leaves/button[@id = '%s']/difficulties/difficulty", exId));

                // Every exercise gets a map, even one without difficulties, so getDifficultyName
                // takes the cached path for every exercise id found here.
                difficultyNames.put(exId, new HashMap<String, String>());

                for(Object difficulty : difficultyList) {
                    Element diffElem = (Element) difficulty;

                    final String sqlVal = diffElem.getAttributeValue("sql-value");
                    final String caption = diffElem.getAttributeValue("caption");

                    difficultyNames.get(exId).put(sqlVal, caption);
                }
            }
        }
        catch(JDOMException ex) {
            // Simply leave the maps as they are in this case.
        }
    }

    /**
     * Builds the two-column layout and the selection and chart panels. Outside the office edition
     * it adds single-user export and import buttons. It also adds an ancestor listener that
     * refreshes the chart whenever the menu is shown.
     */
    public StatisticsMenu() {

        setTitle("Statistiken");
        setReturnCaption("Zurück");

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        // Columns are a 300-pixel selection column, a 20-pixel gap and the chart filling the rest;
        // a single row fills the height.
        double layoutBounds[][] = {{300, 20, TableLayout.FILL}, {TableLayout.FILL}};
        panel.setLayout(new TableLayout(layoutBounds));


        // The selection panel is put into a scroll pane, so it stays reachable
        // even if the window gets too small.
        final JScrollPane scrollPane = new JScrollPane(selectionPanel);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel.add(scrollPane, "0,0");
        panel.add(dataPanel, "2,0");

        selectionPanel.setOpaque(false);
        dataPanel.setOpaque(false);

        setMenuContainer(panel);

        createSelectionPanel();
        createDataPanel();

        // These two buttons exist only outside the office edition and are placed on the left by
        // addAdditionalInfoLeft.
        if(!FleppoPlayerApp.getApplication().isOfficeEdition()) {

            final Button userExportBtn = MenuBuilder.createDefaultMenuButton("Benutzerdaten speichern", null);
            final Button userImportBtn = MenuBuilder.createDefaultMenuButton("Benutzerdaten einlesen", null);
            userExportBtn.setToolTipText("Die Benutzerdaten auf einem externen Datenträger (z.B. USB-Stick) speichern.");
            userImportBtn.setToolTipText(UserControlPanel.Action.userImport.tooltip);

            // Both buttons get the same FontSizeScaler settings, so their captions scale together.
            FontSizeScaler fs = new FontSizeScaler();
            fs.setType(4);
            userExportBtn.setText(userExportBtn.getText(), fs);
            userImportBtn.setText(userImportBtn.getText(), fs);

            JPanel exportPanel = new JPanel(new BorderLayout());
            exportPanel.setOpaque(false);
            exportPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
            exportPanel.add(userExportBtn);

            JPanel importPanel = new JPanel(new BorderLayout());
            importPanel.setOpaque(false);
            importPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
            importPanel.add(userImportBtn);

            addAdditionalInfoLeft(exportPanel, importPanel);

            userExportBtn.addElementListener(new ElementAdapter() {

                FleppoPlayerApp theApp = FleppoPlayerApp.getApplication();

                @Override
                public void elementClicked(de.mimeren.fleppo.player.panel.elements.lowlevel.Element element) {
                    File dest = UserControlPanel.queryDestinationFile("Statistik speichern");
                    // With no destination, the click ends without exporting.
                    if(dest == null) {
                        return;
                    }

                    StatisticUser user = theApp.getUsers().get(0); // Since NOT office edition, there has to be exact 1

                    theApp.exportUsers(Arrays.asList(user), dest);
                }

            });

            userImportBtn.addElementListener(new ElementAdapter() {

                FleppoPlayerApp theApp = FleppoPlayerApp.getApplication();

                @Override
                public void elementClicked(de.mimeren.fleppo.player.panel.elements.lowlevel.Element element) {
                    final StatisticUser localUser = theApp.getUsers().get(0); // Since NOT office edition, there has to be exact 1

                    // The import dialog receives the local user; the listener below handles either
                    // abort or the chosen store and user.
                    final UserSingleImporter importPanel = new UserSingleImporter(localUser);
                    final JDialog dialog = UserControlPanel.createDialog("Benutzerdaten importieren", importPanel);

                    importPanel.addUserImporterActionListener(new UserSingleImporter.UserSingleImporterActionListener() {

                        @Override
                        public void abort() {
                            dialog.setVisible(false);
                            dialog.dispose();
                        }

                        @Override
                        public void importUsers(final File datastore, final StatisticUser user) {

                            (new SwingWorker() {

                                // While the import runs, a transparent glass pane with a wait
                                // cursor covers the dialog. Its empty mouse and key listeners make
                                // it take those events, so the dialog's controls cannot be used
                                // until done() disposes the dialog.
                                final JPanel emptyGlass = new JPanel();

                                DataStoreChanger changer;

                                {
                                    emptyGlass.setOpaque(false);
                                    emptyGlass.addMouseListener(new MouseAdapter() {
                                    });
                                    emptyGlass.addKeyListener(new KeyAdapter() {
                                    });
                                    emptyGlass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                                    // This initialiser runs on the event thread when the worker is
                                    // created, before execute, so the glass pane is shown before
                                    // any background work starts.
                                    changer = theApp.getStatisticsChanger();

                                    dialog.setGlassPane(emptyGlass);
                                    dialog.getGlassPane().setVisible(true);
                                }

                                @Override
                                protected Object doInBackground() throws Exception {

                                    // Importing a different user replaces every local user, so the
                                    // single-user store ends up holding only the imported one. The
                                    // import comes first, so the imported user is then selected.
                                    final List<StatisticUser> set = theApp.getUsers();
                                    changer.importUserFromDatabase(datastore, Arrays.asList(user));
                                    if(!user.equals(localUser)) {
                                        // Since the menu is NOT in office edition, we only have one user here.
                                        for(StatisticUser user : set) {
                                            changer.removeUser(user);
                                        }
                                    }

                                    return null;
                                }

                                // Refreshes the chart and closes the dialog whether or not the
                                // import succeeded; a failed import is reported first.
                                @Override
                                protected void done() {
                                    try {
                                        get();
                                    }
                                    catch(Exception e) {
                                        Logger.getLogger(StatisticsMenu.class.getName()).log(Level.SEVERE, null, e);
                                        JOptionPane.showMessageDialog(dialog, "Die Benutzerdaten konnten nicht eingelesen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
                                    }
                                    updateDataPanel();
                                    dialog.dispose();
                                }

                            }).execute();
                        }
                    });

                    dialog.setVisible(true);
                }
            });
        }

        // Refreshes each time the menu is added to a shown hierarchy, so returning to the menu
        // picks up log entries written in the meantime; removal only clears the flag.
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                isOnDisplay = true;
                updateDataPanel();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                isOnDisplay = false;
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                // Do nothing.
            }
        });
    }

    /**
     * Stacks the selection column from top to bottom. The user selector, a black separator and the
     * filter heading appear only in the office edition. The StatisticsFilter is always added last,
     * and its changes are copied into the filter sets before refreshing.
     */
    private void createSelectionPanel() {

        selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.Y_AXIS));

        // Message, only interesting for office edition, as the non-office will always have only one entry

        if(FleppoPlayerApp.getApplication().isOfficeEdition()) {
            // Equal minimum, preferred and maximum sizes keep BoxLayout from stretching the label
            // and the combo beyond 270 by 30 pixels.
            Dimension elemSize = new Dimension(defaultWidth, 30);
            JLabel usrLabel = new JLabel("Ausgewählter Benutzer:");
            usrLabel.setFont(FontSizeScaler.getFleppoFont().deriveFont(16f));
            usrLabel.setMinimumSize(elemSize);
            usrLabel.setPreferredSize(elemSize);
            usrLabel.setMaximumSize(elemSize);
            usrLabel.setHorizontalAlignment(SwingConstants.LEFT);
            usrLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

            UserSelector theCombo = new UserSelector();

            theCombo.setMinimumSize(elemSize);
            theCombo.setPreferredSize(elemSize);
            theCombo.setMaximumSize(elemSize);
            theCombo.setAlignmentX(Component.LEFT_ALIGNMENT);

            theCombo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // A selection change fires both DESELECTED and SELECTED, so filtering on
                    // SELECTED refreshes only once, after UserSelector has set the selected user.
                    if(e.getStateChange() == ItemEvent.SELECTED) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                updateDataPanel();
                            }
                        });
                    }
                }
            });

            selectionPanel.add(usrLabel);
            selectionPanel.add(Box.createVerticalStrut(10));
            selectionPanel.add(theCombo);
            selectionPanel.add(Box.createVerticalStrut(10));

            // A 3-pixel strut painted black serves as a separator line; a strut only paints its
            // background once opaque, and that setter needs the JComponent cast.
            Component c = Box.createVerticalStrut(3);
            c.setBackground(Color.BLACK);

            if(c instanceof JComponent) {
                ((JComponent) c).setOpaque(true);
                ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
            }

            selectionPanel.add(c);
            selectionPanel.add(Box.createVerticalStrut(20));

            // Filter box

            Dimension labelSize = new Dimension(defaultWidth, 30);
            JLabel selectionLabel = new JLabel("Statistikbetrachtung einschränken:");
            selectionLabel.setFont(FontSizeScaler.getFleppoFont().deriveFont(16f));
            selectionLabel.setMinimumSize(labelSize);
            selectionLabel.setPreferredSize(labelSize);
            selectionLabel.setMaximumSize(labelSize);
            selectionLabel.setHorizontalAlignment(SwingConstants.LEFT);
            selectionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

            selectionPanel.add(selectionLabel);
            selectionPanel.add(Box.createVerticalStrut(10));
        }

        statsFilter = new StatisticsFilter();
        statsFilter.addFilterChangeListener(new StatisticsFilter.FilterChangeAdapter() {

            @Override
            public void filterChanged(Set<String> therapistBox, Set<String> exercise, Set<String> difficulty) {
                // The listener's sets are copied, not kept, and clearing first drops entries
                // deselected since the last change.
                filter_TherapistBox.clear();
                filter_Exercise.clear();
                filter_Difficulty.clear();

                filter_TherapistBox.addAll(therapistBox);
                filter_Exercise.addAll(exercise);
                filter_Difficulty.addAll(difficulty);

                updateDataPanel();
            }

        });

        statsFilter.setAlignmentX(Component.LEFT_ALIGNMENT);

        selectionPanel.add(statsFilter);
    }

    /**
     * Replaces whatever chart panel was there with a new buffered, mouse-wheel-zoomable ChartPanel
     * for the current data. It is called from the constructor and after each completed refresh.
     */
    private void createDataPanel() {
        dataPanel.removeAll();
        dataPanel.setLayout(new BorderLayout());

        ChartPanel chartPanel = new ChartPanel(data.theChart, true); // set useBuffer to true
        chartPanel.setMouseWheelEnabled(true);

        dataPanel.add(chartPanel);
        chartPanel.requestFocus();

    }

    /**
     * Latest refresh worker; each call to updateDataPanel cancels the worker stored here before
     * starting a new one.
     */
    private volatile SwingWorker lastWorker = null;

    /**
     * Starts a background refresh after cancelling the previous one with interruption, so rapid
     * filter or user changes leave only the newest worker to finish. A cancelled worker's done()
     * returns early without touching the chart.
     */
    private synchronized void updateDataPanel() {

        if(lastWorker != null) {
            lastWorker.cancel(true);
            lastWorker = null;
        }

        // The instance block runs at once on the calling thread and turns on the working cursor
        // only while the menu is shown; resetCursor records this so that done() can turn it off
        // again.
        lastWorker = new SwingWorker() {

            FleppoPlayerApp theApp = FleppoPlayerApp.getApplication();
            boolean resetCursor = false;

            {
                if(isOnDisplay) {
                    resetCursor = true;
                    theApp.getMainPanel().setCursorWorking(true);
                }
            }

            @Override
            protected Object doInBackground() throws Exception {
                updateDataPanelWorker();
                return null;
            }


            @Override
            protected void done() {

                // The cursor is reset before the result check, so this also happens for cancelled
                // and failed runs.
                if(resetCursor) {
                    theApp.getMainPanel().setCursorWorking(false);
                }

                // get() rethrows whatever the worker threw. Cancellation and interruption just end
                // here, and any other failure is logged at INFO and keeps the old chart.
                try {
                    get();
                }
                catch(InterruptedException e) {
                    return;
                }
                catch(CancellationException e) {
                    return;
                }
                catch(Exception e) {
                    Logger.getLogger(StatisticsMenu.class.getName()).log(Level.INFO, "", e);
                    return;
                }

                // Only a successful run reaches this point, with data already replaced by the
                // worker; the new panel is then laid out and painted.
                createDataPanel();
                dataPanel.revalidate();
                dataPanel.repaint();
            }
        };

        lastWorker.execute();
    }

    /**
     * Replays every log entry in order as a small state machine. PLAYER_START sets the current
     * day, EXERCISE_START opens a counter, and TRIAL, SUCCESS and FAILURE fill it. END and ABORT
     * add to the chart for the current day when the filters and user match, while USER_CHANGE and
     * PLAYER_END reset state. Afterwards it derives the filter listings, widens the date axis,
     * publishes the listings and swaps in the new chart.
     */
    private void updateDataPanelWorker() {

        final Set<String> tmpDifficulties = new HashSet<String>();
        // Box name to exercise names, and exercise name to difficulty names, collected for the
        // filter listings without applying the filters; they are narrowed after the loop.
        final Map<String,Set<String>> tmpExerciseBoxes = new HashMap<String,Set<String>>();
        final Map<String,Set<String>> tmpExercises = new HashMap<String,Set<String>>();

        // A fresh chart for each run, so a cancelled run never alters the one on screen.
        ChartData chartData = new ChartData("");
        DataStoreReader theReader = FleppoPlayerApp.getApplication().getStatisticsReader();

        // Entries count only while no user is active (before any USER_CHANGE, or after PLAYER_END)
        // or while the active user id equals this user's userid.
        final StatisticUser theUser = FleppoPlayerApp.getApplication().getSelectedUser();
        String activeUser = null;
        // Day of the most recent PLAYER_START. Each exercise is charted on this day, not on its
        // own timestamp; e.g. a session started at 23:50 whose exercise ends at 00:10 counts on
        // the earlier day.
        GregorianCalendar lastDate = null;

        ExerciseCounter ec = new ExerciseCounter();

        // READ "file " and insert into datasets
        entryloop:
        for(StatisticEntry entry: theReader.traverseAll()) {

            if(EventCode.PLAYER_START == entry.eventCode) {
                if(lastDate == null) {
                    lastDate = new GregorianCalendar();
                    lastDate.setTime(entry.getTimestamp());
                }
                else {
                    GregorianCalendar tmpDate = new GregorianCalendar();
                    tmpDate.setTime(entry.getTimestamp());

                    // Keep order: value[0] == year and value[1] == dayOfYear
                    int[] lastValues = {
                        lastDate.get(Calendar.YEAR), lastDate.get(Calendar.DAY_OF_YEAR)
                    };
                    int[] currValues = {
                        tmpDate.get(Calendar.YEAR), tmpDate.get(Calendar.DAY_OF_YEAR)
                    };

                    // If year or dayOfYear is not the same anymore, update the date.
                    if(currValues[0] != lastValues[0] || currValues[1] != lastValues[1]) {
                        // Within the same day the earlier timestamp is kept; Day uses only the
                        // date, so the charted day is the same either way.
                        lastDate = tmpDate;
                    }
                }
            }

            // Gather data statistics
            if(EventCode.EXERCISE_START == entry.eventCode) {

                // Collect the used exercises and difficulty levels in order to add them to the corresponding sets after having read the complete log file.
                final String exId = entry.parameters[0];
                // The type parameter, not the uid, is the key for all box, name and difficulty
                // lookups.
                final String exType = entry.parameters[1];
                final String exDiff = entry.parameters[2];

                // Starting a new exercise drops any unfinished counter, so trials never carry over
                // from one exercise to the next.
                ec = new ExerciseCounter();
                ec.uid = exId;
                ec.type = exType;
                ec.difficulty = exDiff;

                final String exBoxName = getTherapistBoxName(exType);
                final String exName = getExerciseName(exType);
                final String exDiffName = getDifficultyName(exType, exDiff);

                if(activeUser == null || theUser.userid.equals(activeUser)) {
                    if(!tmpExerciseBoxes.containsKey(exBoxName)) {
                        tmpExerciseBoxes.put(exBoxName, new HashSet<String>());
                    }

                    tmpExerciseBoxes.get(exBoxName).add(exName);

                    if(!tmpExercises.containsKey(exName)) {
                        tmpExercises.put(exName, new HashSet<String>());
                    }

                    tmpExercises.get(exName).add(exDiffName);
                }
            }

            // -- Count an aborted exercise
            if(EventCode.EXERCISE_ABORT == entry.eventCode) {

                if(!ec.isValid()) {
                    continue entryloop;
                }

                final String exName = getExerciseName(ec.type);
                final String exDiff = getDifficultyName(ec.type, ec.difficulty);
                final String exBox = getTherapistBoxName(ec.type);

                // Each filter compares display names, and an empty set lets everything through.
                // Since this is the innermost loop, continue simply moves on to the next log
                // entry.
                if(!filter_TherapistBox.isEmpty() && !filter_TherapistBox.contains(exBox)) {
                    continue; // entryloop
                }
                if(!filter_Exercise.isEmpty() && !filter_Exercise.contains(exName)) {
                    continue; // entryloop
                }
                if(!filter_Difficulty.isEmpty() && !filter_Difficulty.contains(exDiff)) {
                    continue; // entryloop
                }

                if(activeUser == null || theUser.userid.equals(activeUser)) {
                    // Data are "valid", update bars for abort
                    Day date = new Day(lastDate.getTime());
                    int oldValue = chartData.getValueForDate(date, ChartData.abortName);
                    // Aborts count downwards; e.g. a day with two aborts holds -2 in the abort
                    // series.
                    chartData.setValueForDate(date, ChartData.abortName, oldValue - 1);
                }
            }

            // -- Count a finished exercise as success or failure
            if(EventCode.EXERCISE_END == entry.eventCode) {

                if(!ec.isValid()) {
                    continue entryloop; // -> entryloop
                }

                final String exBox = getTherapistBoxName(ec.type);

                final String exName = getExerciseName(ec.type);
                final String exDiff = getDifficultyName(ec.type, ec.difficulty);

                if(!filter_TherapistBox.isEmpty() && !filter_TherapistBox.contains(exBox)) {
                    continue; // entryloop
                }
                if(!filter_Exercise.isEmpty() && !filter_Exercise.contains(exName)) {
                    continue; // entryloop
                }
                if(!filter_Difficulty.isEmpty() && !filter_Difficulty.contains(exDiff)) {
                    continue; // entryloop
                }

                if(activeUser == null || theUser.userid.equals(activeUser)) {

                    // Data are "valid", update bars for success and failure

                    Day date = new Day(lastDate.getTime());
                    if(ec.wasSuccess) {
                        // For example, trialCount 1 gives index 0, the first-trial series;
                        // trialCount 7 gives index 6, which is capped to 4, the fifth-or-later
                        // series.
                        int index = ec.trialCount - 1;
                        if(index >= ChartData.successNames.length) {
                            index = ChartData.successNames.length - 1;
                        }

                        int oldValue = chartData.getValueForDate(date, ChartData.successNames[index]);

                        chartData.setValueForDate(date, ChartData.successNames[index], oldValue + 1);
                    }
                    else {
                        int oldValue = chartData.getValueForDate(date, ChartData.failName);
                        // Failures, like aborts, are stored as negative counts so they stack below
                        // zero.
                        chartData.setValueForDate(date, ChartData.failName, oldValue - 1);
                    }
                }
            }

            if(EventCode.EXERCISE_TRIAL == entry.eventCode) {
                // TRIAL only increments; SUCCESS and FAILURE overwrite the count with their own
                // first parameter, so the logged count wins when one arrives.
                ec.trialCount++;
            }

            if(EventCode.EXERCISE_SUCCESS == entry.eventCode) {
                // parseInt throws NumberFormatException on a non-numeric parameter. That fails the
                // whole refresh, and done() then logs it and keeps the old chart.
                ec.trialCount = Integer.parseInt(entry.parameters[0]);
                ec.wasSuccess = true;
            }

            if(EventCode.EXERCISE_FAILURE == entry.eventCode) {
                ec.trialCount = Integer.parseInt(entry.parameters[0]);
                ec.wasSuccess = false;
            }

            if(EventCode.USER_CHANGE == entry.eventCode) {
                // When changing the user, clear exercise counter
                activeUser = entry.parameters[1];
                ec = new ExerciseCounter();
            }

            if(EventCode.PLAYER_END == entry.eventCode) {
                // When closing the player, clear active user and exerciser counter
                activeUser = null;
                ec = new ExerciseCounter();
            }

            /* If there is an outstanding cancellation request, this method
             * clears the interrupted status and returns true. If not, it
             * just returns false.
             */
            if(Thread.interrupted()) {
                // Returning here skips the listing update and the assignment to data, so a
                // cancelled run changes nothing visible.
                return;
            }
        }

        // The box listing is copied before any filtering, so every box seen for this user stays
        // selectable.
        final Set<String> tmpTherapistBoxes = new HashSet<String>(tmpExerciseBoxes.keySet());

        // With a box filter, only the exercises of the selected boxes remain; e.g. picking one box
        // leaves only that box's exercise names for the listings below.
        if(!filter_TherapistBox.isEmpty()) {
            // NOT just reading
            tmpExerciseBoxes.keySet().retainAll(filter_TherapistBox);

            final Set<String> tmpExeName = new HashSet<String>();
            for(Set<String> exSet: tmpExerciseBoxes.values()) {
                tmpExeName.addAll(exSet);
            }

            tmpExercises.keySet().retainAll(tmpExeName);
        }

        // The exercise listing is taken after the box filter but before the exercise filter, so
        // all exercises of the chosen boxes stay selectable.
        final Set<String> tmpExercisesOnly = new HashSet<String>(tmpExercises.keySet());

        if(!filter_Exercise.isEmpty()) {
            // NOT just reading
            // Be careful to only remove the exercise form the menu box, that contained it
            for(String exe: filter_Exercise) {
                String boxName = getTherapistBoxName(exe);
                if(tmpExerciseBoxes.containsKey(boxName)) {
                    tmpExerciseBoxes.get(boxName).remove(exe);
                }
            }

            // We can simply retain for the separate list
            tmpExercises.keySet().retainAll(filter_Exercise);
        }

        // The difficulty listing is built from what survives both filters, so it only offers
        // difficulties of the chosen exercises.
        tmpDifficulties.clear();

        for(Set<String> exSet: tmpExercises.values()) {
            tmpDifficulties.addAll(exSet);
        }

        // Widen the axis to about 3 weeks if its range is shorter.
        final long maxRange = TimeUnit.MILLISECONDS.convert(21, TimeUnit.DAYS);
        ValueAxis currentAxis = chartData.theChart.getXYPlot().getDomainAxis();
        Range currentRange = currentAxis.getRange();
        if(currentRange instanceof DateRange) {
            DateRange dateRange = (DateRange) currentRange;
            final long minDate = dateRange.getLowerMillis();
            final long maxDate = dateRange.getUpperMillis();
            // A range shorter than 21 days is recentred on its midpoint with a width of 21 days.
            // For example, data spanning a single day end up with 10.5 days on either side of that
            // day's midpoint. Both ends are clamped so they never go below 0 ms.
            if(maxDate - minDate < maxRange) {
                long newMiddle = minDate + (maxDate - minDate) / 2;
                long halfRange = maxRange / 2;
                long newMinDate = Math.max(0, newMiddle - halfRange);
                long newMaxDate = Math.max(0, newMiddle + halfRange);
                DateRange newRange = new DateRange(new Date(newMinDate), new Date(newMaxDate));
                ((DateAxis) currentAxis).setRange(newRange);
            }
        }

        // Update selections

        statsFilter.updateListings(tmpTherapistBoxes, tmpExercisesOnly, tmpDifficulties);

        // Published last, after every entry has been read, so done() builds the panel from a
        // complete dataset.
        data = chartData;
    }
}
