/*
 * Defines integer message IDs and resolves them to display text through a map that is built
 * lazily. The constants number themselves from a shared counter in declaration order, and get
 * fills the map on first use through LangGerman.
 */
package de.mimeren.fleppo.player.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Sprachklasse - IDs der Übersetzungen
 *
 */
public class Language {
	
	/**
	 * This counter must be declared before the constants, because static initializers run in
	 * textual order. Starting at 1 gives LANG_USING_WRONG_VM the value 1, LANG_EXCLAMATION 2, and
	 * so on up to LANG_TEMP_FILE_CREATION_ERROR at 36.
	 */
	private static int id = 1;
	/**
	 * Inserting a constant in the middle of this list shifts the values of every constant after
	 * it. Because of that, the values should not be stored outside the running program.
	 */
	public static final int LANG_USING_WRONG_VM                 = id++;
	public static final int LANG_EXCLAMATION                    = id++;
	public static final int LANG_ERROR                          = id++;
	public static final int LANG_WARNING                        = id++;
	public static final int LANG_NO_EXERCISES_IN_DATABASE       = id++;
	public static final int LANG_READ_ERROR_ON_DATABASE_FILE    = id++;
	public static final int LANG_CORRUPTED_DATABASE             = id++;
	public static final int LANG_SQL_ERROR_READING_HASH         = id++;
	public static final int LANG_MD5_NOT_SUPPORTED              = id++;
	public static final int LANG_SQL_ERROR_READING_LEVEL        = id++;
	public static final int LANG_SQL_ERROR_MISSING_LICENSE      = id++;
	public static final int LANG_SQL_ERROR_MENU_FAILURE         = id++;
	public static final int LANG_COMMANDLINE_FAILURE            = id++;
	public static final int LANG_COMMANDLINE_MISSING_DATABASE   = id++;
	public static final int LANG_QUESTION_CONTINUE_PROGRAM      = id++;
	public static final int LANG_EXITING_PROGRAM                = id++;
	public static final int LANG_SQL_ERROR_READING_EXERCISE_DEF = id++;
	public static final int LANG_EXERCISE_DOWNLOAD_FAILURE      = id++;
	public static final int LANG_CLASSLOADER_MISSING_CLASSNAME        = id++;
	public static final int LANG_CLASSLOADER_INSTANTIATION_FAILURE    = id++;
	public static final int LANG_URL_SYNTAX_FAILURE             = id++;
	public static final int LANG_HOST_NOT_REACHABLE             = id++;
	public static final int LANG_ERROR_READING_STREAM           = id++;
	public static final int LANG_ERROR_CLOSING_FILES            = id++;
	public static final int LANG_FILE_NOT_FOUND                 = id++;
	public static final int LANG_ERROR_WRITING_FILE             = id++;
	public static final int LANG_FILE_DOWNLOAD_FAILURE          = id++;
	public static final int LANG_FILE_ACCESS_ERROR              = id++;
	public static final int LANG_PROGRESS_TITLE                 = id++;
	public static final int LANG_SETTINGS_FILE_ACCESS_ERROR     = id++;
	public static final int LANG_MENU_INSTANTIATION_ERROR       = id++;
	public static final int LANG_DATABASE_LOAD_SUCCESS          = id++;
	public static final int LANG_DATABASE_LOAD_FAILURE          = id++;
	public static final int LANG_DATABASE_LICENSES_DIFFER       = id++;
	public static final int LANG_SQL_GENERAL_ERROR              = id++;
	public static final int LANG_TEMP_FILE_CREATION_ERROR       = id++;
  
	/**
	 * Stays null until the first call to get, then holds the filled map for the rest of the run.
	 */
	private static Map<Integer,String> lang;  
	
	/**
	 * On the first call this builds the map; later calls only look up the key. A key with no entry
	 * returns null.
	 */
	public static String get(int key) {
		if(lang == null) {
			lang = new HashMap<Integer,String>();
			boolean allInited = false;
			// If user.language is de, the German texts are loaded and allInited is set, so the
			// block below does not fill the map a second time.
			if("de".equals(System.getProperty("user.language"))) {
				//look for localized version
				allInited = true;
				LangGerman.initMap(lang);
			}
			// For every other language, the map is also filled with the German texts.
			if(!allInited) {
				//fall back to German
				LangGerman.initMap(lang);
			}
		}
		return lang.get(key);
	}
	
}
