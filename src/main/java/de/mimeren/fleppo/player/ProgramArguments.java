/*
 * Parses the command line into final fields with the jargs CmdLineParser, using false or empty
 * strings for options that are absent. A parse error is only logged, and the option values are
 * still read afterwards. Of the menu, exercise and category options, the first one found in that
 * order sets startAction and startItem; without any of them the start action is autodetect. The
 * offline flag is not stored; it switches MaterialLoader to offline mode at once.
 */
package de.mimeren.fleppo.player;

import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.materials.MaterialLoader;

import jargs.gnu.CmdLineParser;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ProgramArguments {

    /**
     * Values of startAction; -1 means no start option was given.
     */
    public final static int ACTION_AUTODETECT = -1;
    public final static int ACTION_MENU = 0;
    public final static int ACTION_EXERCISE = 1;
    public final static int ACTION_CATEGORY = 2;
    public final boolean windowed;
    public final boolean debug;
    public final int startAction;
    public final String startItem;
    public final boolean crashReport;
    public final boolean updateFromFHI;
    public final boolean mobileVersion;
    /**
     * Unlike the other option fields it is not final, so code holding this object can still change
     * it after parsing.
     */
    public boolean disableStatistics;
    public final boolean copyFile;
    public final String from;
    public final String to;

    /**
     * Analysiert die mit dem Programm übergebenen Parameter.
     *
     * @param args die Kommandozeilenargumente
     */
    public ProgramArguments(String[] args) {
        // Set up the option parser
        CmdLineParser parser = new CmdLineParser();
        // The w, d, m, e, c, o and r options have a short and a long form; the remaining options
        // are long-only.
        CmdLineParser.Option windowOption = parser.addBooleanOption('w', "window");
        CmdLineParser.Option debugOption = parser.addBooleanOption('d', "debug");
        CmdLineParser.Option menuOption = parser.addStringOption('m', "menu");
        CmdLineParser.Option exerciseOption = parser.addStringOption('e', "exercise");
        CmdLineParser.Option categoryOption = parser.addStringOption('c', "category");
        CmdLineParser.Option workOfflineOption = parser.addBooleanOption('o', "offline");
        CmdLineParser.Option crashreportOption = parser.addBooleanOption('r', "crashreport");
        CmdLineParser.Option updateFromFHIOption = parser.addBooleanOption("updateFromFH1");
        CmdLineParser.Option mobileVersionOption = parser.addBooleanOption("mobileVersion");
        CmdLineParser.Option disableStatisticsOption = parser.addBooleanOption("disableStatistics");
        CmdLineParser.Option copyOption = parser.addBooleanOption("copy");
        CmdLineParser.Option fromOption = parser.addStringOption("from");
        CmdLineParser.Option toOption = parser.addStringOption("to");


        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException ex) {
            // Logged under the FleppoPlayerApp logger; no exception leaves the constructor, so
            // startup continues.
            Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_COMMANDLINE_FAILURE), ex);
        }
        // get all arguments

        debug = (Boolean) parser.getOptionValue(debugOption, false);
        // getOptionValue with a default returns that default when the option was not given, so
        // these casts never see null.
        windowed = (Boolean) parser.getOptionValue(windowOption, false);
        crashReport = (Boolean) parser.getOptionValue(crashreportOption, false);
        copyFile = (Boolean) parser.getOptionValue(copyOption, false);
        // from and to become empty strings when they are not given.
        from = (String) parser.getOptionValue(fromOption, "");
        to = (String) parser.getOptionValue(toOption, "");

        updateFromFHI = (Boolean) parser.getOptionValue(updateFromFHIOption, false);
        mobileVersion = (Boolean) parser.getOptionValue(mobileVersionOption, false);
        disableStatistics = (Boolean) parser.getOptionValue(disableStatisticsOption, false);

        // Only sets a static switch in MaterialLoader; no field of this class records it.
        if (((Boolean) parser.getOptionValue(workOfflineOption, false))) {
            MaterialLoader.setWorkOffline(true);
        }

        String menu;

        // Example: -m main -e x1 yields ACTION_MENU with startItem main, because the menu option
        // is checked first and the exercise option is then ignored.
        if ((menu = (String) parser.getOptionValue(menuOption)) != null) {
            startAction = ACTION_MENU;
            startItem = menu;
        } else {
            String exercise;
            if ((exercise = (String) parser.getOptionValue(exerciseOption)) != null) {
                startAction = ACTION_EXERCISE;
                startItem = exercise;
            } else {
                String category;
                if ((category = (String) parser.getOptionValue(categoryOption)) != null) {
                    startAction = ACTION_CATEGORY;
                    startItem = category;
                } else {
                    // With no start option, startAction is ACTION_AUTODETECT and startItem is an
                    // empty string.
                    startAction = ACTION_AUTODETECT;
                    startItem = "";
                }
            }
        }
    }
}
