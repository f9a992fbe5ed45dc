/*
 * Fills a caller-supplied map with the German message texts, keyed by the integer IDs declared in
 * Language. Each of the 36 IDs receives exactly one text, and the order of the puts is independent
 * of the ID order, because lookups go by key.
 */
package de.mimeren.fleppo.player.lang;

import de.mimeren.tools.os.FileUtils;

import java.util.Map;

public class LangGerman {
	
	/**
	 * Clears the map first, so calling this again on the same map gives the same contents rather
	 * than leftovers from an earlier fill. A key put twice would keep only the later text.
	 */
	public static void initMap(Map<Integer,String> map) {
		map.clear();
		// Texts containing \n carry their own line breaks for multi-line display.
		map.put(Language.LANG_USING_WRONG_VM, "Sie benutzen eine Java VM, die nicht von Oracle ist, dies könnte zu Problemen führen!\nProgramm starten?");
		map.put(Language.LANG_EXCLAMATION, "Achtung");
		map.put(Language.LANG_ERROR, "Fehler");
		map.put(Language.LANG_WARNING, "Warnung");
		map.put(Language.LANG_NO_EXERCISES_IN_DATABASE, "In der Datendatei befinden sich keine Aufgaben.");
		map.put(Language.LANG_READ_ERROR_ON_DATABASE_FILE, "Die Datendatei konnte nicht gelesen werden.");
		map.put(Language.LANG_CORRUPTED_DATABASE, "Datendatei ist korrupt. Bitte wenden Sie sich an den Hersteller.");
		map.put(Language.LANG_SQL_ERROR_READING_HASH, "SQL Fehler beim Auslesen des Hash");
		map.put(Language.LANG_EXERCISE_DOWNLOAD_FAILURE, "Download der Übung fehlgeschlagen.");
		
		
		map.put(Language.LANG_MD5_NOT_SUPPORTED,"MD5 nicht vorhanden!");
		map.put(Language.LANG_SQL_ERROR_READING_LEVEL,"SQL Fehler beim Auslesen der Schwierigkeit");
		map.put(Language.LANG_SQL_ERROR_MISSING_LICENSE,"SQL Fehler beim Auslesen der Lizenz");
		map.put(Language.LANG_SQL_ERROR_MENU_FAILURE,"SQL Fehler - Das Menü konnte nicht geladen werden!");
		map.put(Language.LANG_COMMANDLINE_FAILURE,"Ungültiger Programmaufruf");
		map.put(Language.LANG_COMMANDLINE_MISSING_DATABASE,"Ungültiger Programmaufruf: Keine Datendatei angegeben");
		map.put(Language.LANG_QUESTION_CONTINUE_PROGRAM,"Möchten Sie das Programm weiter fortführen?");
		map.put(Language.LANG_EXITING_PROGRAM,"Das Programm wird jetzt beendet!");
		map.put(Language.LANG_SQL_ERROR_READING_EXERCISE_DEF,"SQL-Fehler beim auslesen der Übungsinformation");
		map.put(Language.LANG_CLASSLOADER_MISSING_CLASSNAME,"ClassLoader: Keine Klasse angebeben.");
		map.put(Language.LANG_CLASSLOADER_INSTANTIATION_FAILURE,"ClassLoader: Die Klasse konnte nicht instanziiert werden.");
		map.put(Language.LANG_URL_SYNTAX_FAILURE,"Fehlerhafte URL Adresse.");
		map.put(Language.LANG_HOST_NOT_REACHABLE,"Die Verbindung zum Server konnte nicht hergestellt werden.");
		map.put(Language.LANG_ERROR_READING_STREAM,"Fehler beim Lesen des Eingabestreams");
		map.put(Language.LANG_ERROR_CLOSING_FILES,"Fehler beim Schließen der Dateien.");
		map.put(Language.LANG_FILE_NOT_FOUND,"Datei nicht gefunden.");
		map.put(Language.LANG_ERROR_WRITING_FILE,"Fehler beim Schreibzugriff.");
		map.put(Language.LANG_FILE_DOWNLOAD_FAILURE,"Download der Datei fehlgeschlagen.");
		map.put(Language.LANG_PROGRESS_TITLE,"Dateien werden geladen");
		
		// The application title is read from FileUtils once, when the map is filled, so it is
		// fixed for all later lookups of this message.
		map.put(Language.LANG_FILE_ACCESS_ERROR,FileUtils.getInstance().getAppTitle() + " konnte eine benötigte Resourcen-Datei nicht speichern.\n Dies könnte an fehlenden Schreibberechtigungen und/oder einer vollen Festplatte liegen.");
		map.put(Language.LANG_SETTINGS_FILE_ACCESS_ERROR,"Zugriff auf pers. Einstellungen ist fehlgeschlagen.");
		map.put(Language.LANG_MENU_INSTANTIATION_ERROR,"Das Laden des Menüs ist fehlgeschlagen.");
		map.put(Language.LANG_DATABASE_LOAD_SUCCESS, "Datenbank wurde erfolgreich geöffnet.");
		map.put(Language.LANG_DATABASE_LOAD_FAILURE, "Datenbank konnte nicht geöffnet werden.");
		map.put(Language.LANG_DATABASE_LICENSES_DIFFER, "Verschiedene Lizenzen gefunden.");
		map.put(Language.LANG_SQL_GENERAL_ERROR, "Zugriffsfehler auf Datenbank.");
		map.put(Language.LANG_TEMP_FILE_CREATION_ERROR, "Fehler beim Erzeugen einer temporären Datei.");

		
	}
}
