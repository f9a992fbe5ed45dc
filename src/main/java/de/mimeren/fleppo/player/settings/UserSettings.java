package de.mimeren.fleppo.player.settings;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.settings.mobile.DummyClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public final class UserSettings {

    public enum TriState {

        True, False, Default
    }

    private static final String MOBILE_SETTINGS_NAME = "mobile-settings.xml";
    private static Preferences settings;
    private static final Map<String, String> defaults = new HashMap<String, String>();
    public static final String SETTING_BLINKTIME = "settings.elements.inputbox.blinktime";
    public static final String SETTING_VISUAL_FEEDBACK = "settings.exercises.feedback.visual";
    public static final String SETTING_AUDIO_FEEDBACK = "settings.exercises.feedback.audio";
    public static final String SETTING_PAUSE_TIME = "settings.sound.pause-time";
    public static final String SETTING_IGNORE_WRONG_VM = "settings.app.ignore-wrong-vm";
    public static final String GENERICSETTING_ENABLE_DATAFILE = "settings.datafile.activation-state.%s";

    /**
     * Prevent instantiation of this class
     */
    private UserSettings() {
    }

    static {
        File finalMobileSettingsFile = null;
        //mobile usage: settings are kept in a file next to the application
        if (FleppoPlayerApp.getApplication().isMobile()) {
            // Mobile settings use the node of the mobile package, and it is this node's subtree
            // that gets exported to the file next to the application.
            settings = Preferences.userNodeForPackage(DummyClass.class);
            try {
                finalMobileSettingsFile = new File(MOBILE_SETTINGS_NAME);
                // Any failure here, such as a missing file on first start, is ignored, so the
                // application starts with the built-in defaults.
                FileInputStream in = new FileInputStream(finalMobileSettingsFile);
                try {
                    Preferences.importPreferences(in);
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
            }

            // The anonymous listener below can only capture a final local, so the file is copied
            // here.
            final File finalMobileSettingsFile1 = finalMobileSettingsFile;
            // Every change rewrites the whole subtree to the file. Preferences delivers change
            // events on its own event thread, not on the thread that made the change.
            settings.addPreferenceChangeListener(new PreferenceChangeListener() {

                @Override
                public void preferenceChange(PreferenceChangeEvent evt) {
                    try {
                        FileOutputStream out = new FileOutputStream(finalMobileSettingsFile1);
                        try {
                            settings.exportSubtree(out);
                        } finally {
                            out.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(UserSettings.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (BackingStoreException ex) {
                        Logger.getLogger(UserSettings.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        } else {
            settings = Preferences.userNodeForPackage(UserSettings.class);
        }
        // This put comes after the listener is registered, so on mobile it also triggers the first
        // export of the file.
        settings.put("settings.init", "yes");

        // Only the getSetting* getters read this map. Keys without an entry fall back to 0, false
        // or True depending on the getter.
        defaults.put(SETTING_VISUAL_FEEDBACK, TriState.Default.toString());
        defaults.put(SETTING_AUDIO_FEEDBACK, TriState.Default.toString());
        defaults.put(SETTING_BLINKTIME, "1000");
        defaults.put(SETTING_PAUSE_TIME, "400");
        defaults.put(SETTING_IGNORE_WRONG_VM, Boolean.FALSE.toString());
    }

    /**
     * Return the blink time for flashing input elements.
     */
    public static int getBlinkTime() {
        // Falls back to the 1000 ms default from the defaults map.
        return getSettingAsInt(SETTING_BLINKTIME);
    }

    /**
     * Set the blink time for flashing input elements.
     *
     * @param blinkTime The new blinktime in ms.
     */
    public static void setBlinkTime(int blinkTime) {
        settings.putInt(SETTING_BLINKTIME, blinkTime);
    }

    /**
     * Get the enabled setting for visual feedback effects.
     */
    public static TriState isVisualFeedbackEnabled() {
        // Falls back to TriState.Default. A stored string that is not an exact enum name makes
        // valueOf throw IllegalArgumentException.
        return getSetting(SETTING_VISUAL_FEEDBACK);
    }

    /**
     * Set the enabled setting for visual feedback effects.
     *
     * @param triState false=feedback will be disabled. true=feedback will be
     * enabled.
     */
    public static void setVisualFeedbackEnabled(TriState triState) {
        // The enum name is stored, such as "Default". A null triState throws NullPointerException.
        settings.put(SETTING_VISUAL_FEEDBACK, triState.toString());
    }

    /**
     * Get the enabled setting for audio feedback effects.
     */
    public static TriState isAudioFeedbackEnabled() {
        return getSetting(SETTING_AUDIO_FEEDBACK);
    }

    /**
     * Set the enabled setting for audio feedback effects.
     *
     * @param triState false=feedback will be disabled. true=feedback will be
     * enabled.
     */
    public static void setAudioFeedbackEnabled(TriState triState) {
        settings.put(SETTING_AUDIO_FEEDBACK, triState.toString());
    }

    /**
     * Returns if the user wants the application to start even if the wrong Java
     * VM was detected.
     *
     * @return True if the user wants the application to start even if the wrong
     * Java VM was detected.
     */
    public static boolean isIgnoreWrongVM() {
        return getSettingAsBool(SETTING_IGNORE_WRONG_VM);
    }

    /**
     * Change the setting if the user wants the application to start even if the
     * wrong Java VM was detected.
     *
     * @param ignoreWrongVm True to start even if the wrong Java VM was detected.
     */
    public static void setIgnoreWrongVM(boolean ignoreWrongVm) {
        settings.putBoolean(SETTING_IGNORE_WRONG_VM, ignoreWrongVm);
    }

    /**
     * Sets the time (in ms) the player will pause between playing eg.
     * SystemSound{@code ss1.play(true);
     * Thread.sleep(pauseTime)
     * ss2.play(true);
     * }.
     *
     * @param pauseTime The new pause time in ms.
     */
    public static void setPauseTime(int pauseTime) {
        settings.putInt(SETTING_PAUSE_TIME, pauseTime);
    }

    /**
     * Gets the time (in ms) the player will pause between playing eg.
     * SystemSound{@code ss1.play(true);
     * Thread.sleep(pauseTime)
     * ss2.play(true);
     * }.
     *
     * @return The pause time in ms.
     */
    public static int getPauseTime() {
        // This getter reads with its own fallback of 500 ms and does not consult the defaults map,
        // which holds 400.
        return settings.getInt(SETTING_PAUSE_TIME, 500);
    }

    /**
     * Sets the activation state of a datafile.
     *
     * @param datafileName The name of the datafile.
     * @param activated True if the datafile should be present in the player.
     */
    public static void setDatafileActivation(String datafileName, boolean activated) {
        // For example, "foo" becomes "settings.datafile.activation-state.foo".
        String settingName = String.format(GENERICSETTING_ENABLE_DATAFILE, datafileName);
        settings.putBoolean(settingName, activated);
    }

    /**
     * Returns if a datafile is activated.
     *
     * @param datafileName The datafiles name that is to be checked.
     * @return True if datafile is activated.
     */
    public static boolean isDatafileActive(String datafileName) {
        String settingName = String.format(GENERICSETTING_ENABLE_DATAFILE, datafileName);
        // A datafile that has never been set counts as active.
        return settings.getBoolean(settingName, true);
    }

    /**
     * Get the value of a specific key as a integervalue.
     *
     * @param key The identifier for the setting.
     * @return The value that is associated with the identifier.
     */
    public static int getSettingAsInt(String key) {
        // A key without a default falls back to 0. A stored value that is not an int also yields
        // the fallback.
        int result = 0;
        if (defaults.containsKey(key)) {
            result = Integer.parseInt(defaults.get(key));
        }
        return settings.getInt(key, result);
    }

    /**
     * Get the value of a specific key as a boolean value.
     *
     * @param key The identifier for the setting.
     * @return The value that is associated with the identifier.
     */
    public static boolean getSettingAsBool(String key) {
        // Boolean.parseBoolean gives true only for "true", ignoring case. Anything else gives
        // false.
        boolean result = false;
        if (defaults.containsKey(key)) {
            result = Boolean.parseBoolean(defaults.get(key));
        }
        return settings.getBoolean(key, result);
    }

    /**
     * Set the value of a specific key (as a int value).
     *
     * @param key The identifier for the setting.
     * @param value The new value of the setting.
     */
    public static void setSetting(String key, int value) {
        settings.putInt(key, value);
    }

    /**
     * Get the value of a specific key.
     *
     * @param key The identifier for the setting.
     * @return The value that is associated with the identifier.
     */
    public static TriState getSetting(String key) {
        // A key without an entry in defaults falls back to True.
        String defaultValue = TriState.True.toString();
        if (defaults.containsKey(key)) {
            defaultValue = defaults.get(key);
        }
        return TriState.valueOf(settings.get(key, defaultValue));
    }

    /**
     * Set the value of a specific key (as a TriState value).
     *
     * @param key The identifier for the setting.
     * @param value The new value of the setting.
     */
    public static void setSetting(String key, TriState value) {
        settings.put(key, value.toString());
    }
}
