/*
 * Starts the Fleppo player as a Swing single-frame application. main chooses between a file-copy
 * tool, an updater mode and the normal launch. For a normal launch, initialize sets up logging,
 * runs a pending update, checks the VM vendor, writes a lock file, parses arguments, reacts to
 * license validation and opens the statistics database; startup then builds the main window and
 * shows the start menu or exercise, and shutdown logs the end and closes the database. When
 * statistics are disabled, a writer that discards events and a reader with no entries are used, so
 * callers need no null checks for them.
 */
package de.mimeren.fleppo.player;

import de.mimeren.fleppo.lib.io.FileUsage;
import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.helpers.DialogExceptionHandler;
import de.mimeren.fleppo.player.helpers.ReportError;
import de.mimeren.fleppo.player.helpers.SimpleFormatter;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.fleppo.player.materials.MaterialLoader;
import de.mimeren.fleppo.player.menus.Menu;
import de.mimeren.fleppo.player.settings.UserSettings;
import de.mimeren.fleppo.player.statistics.DataStoreChangeListener;
import de.mimeren.fleppo.player.statistics.DataStoreChanger;
import de.mimeren.fleppo.player.statistics.DataStoreReader;
import de.mimeren.fleppo.player.statistics.DataStoreWriter;
import de.mimeren.fleppo.player.statistics.EventCode;
import de.mimeren.fleppo.player.statistics.SqlDataStore;
import de.mimeren.fleppo.player.statistics.StatisticEntry;
import de.mimeren.fleppo.player.statistics.StatisticUser;
import de.mimeren.tools.NotImplementedException;
import de.mimeren.tools.ogg.Player;
import de.mimeren.tools.ogg.Sound;
import de.mimeren.tools.os.FileUtils;

import java.awt.Component;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class FleppoPlayerApp extends SingleFrameApplication {

	/** Globaler Logger */
	public static final Logger fleppoRootLoger;
	static {
		// Handlers attached to this logger receive records from every logger below
		// "de.mimeren", as well as from this logger itself.
		fleppoRootLoger = Logger.getLogger("de.mimeren");
	}
	
	public File datafilePath;
	/**
	 * Created in initialize; getAppName and isOfficeEdition dereference it, so they need
	 * initialize to have run first.
	 */
	public DataFileManager datafiles;

	private MainPanel mainPanel;
	
	/**
	 * Static so that main can fill it before launch; initialize keeps that value unless the
	 * therapist demo replaces it, and every is* getter reads it.
	 */
	private static ProgramArguments arguments;
	
	/**
	 * Starts true and only ShowSomebodyDone clears it; nothing here sets it back.
	 */
	private boolean showSomebodyString=true;

	/**
	 * Lock file in the application data path; finding it at start means the previous run ended
	 * without the deleteOnExit at 223 taking effect.
	 */
	private File APP_MUTEX;
	
	/**
	 * Setting the flag first makes the exit listener's canExit return true without asking; closing
	 * the main window uses this path.
	 */
	public void forceExit(EventObject event) {
		forceExit = true;
		exit(event);
	}

	private void removeExitListener() {
		removeExitListener(exitListener);
	}
	
	private boolean forceExit = false;

	/**
	 * Registered as the last step of initialize, so exits requested earlier are not confirmed.
	 */
	private Application.ExitListener exitListener = new Application.ExitListener() {

		@Override
		public boolean canExit(EventObject e) {
			// Force exit
			if (forceExit) return true;

			boolean exit = false;
			Component src = null;
			
			// The dialog is parented to the event source only when that source is a Component;
			// otherwise it gets a null parent.
			if (e != null && e.getSource() instanceof Component) src = (Component) e.getSource();
			else FleppoPlayerApp.fleppoRootLoger.info("Exitlistener ohne ui-source aufgerufen!");
		    int answer =
						JOptionPane.showConfirmDialog(src,
												"M\u00f6chten Sie " + getAppName() + " wirklich beenden?",
												getAppName()+" beenden",
												JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the dialog, keeps the application
			// running.
			if (answer == JOptionPane.YES_OPTION) exit = true;
			return exit;
		}

		@Override
		public void willExit(EventObject e) {
		}
	};

	public void ShowSomebodyDone() {
		showSomebodyString=false;
	}

	public boolean getShowSomebody() {
		return showSomebodyString;
	}

	public String getAppName() {
		if (isOfficeEdition()) {
			return "Fleppo Praxis";
		}
		return "Fleppo Home";
	}
	
	public String getFleppoVersion() {
		// Read from the "Application.version" key of the framework's resource map.
		return getContext().getResourceMap().getString("Application.version");
	}

	public ProgramArguments getArguments() {
		return arguments;
	}

	private ExecutorService executor;
	public ExecutorService getExecutorService() { return this.executor; }
	 
 	public FleppoPlayerApp() {
		// Cached pool whose threads are named by a running counter, e.g. Executor-Thread-0, then
		// Executor-Thread-1.
		this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			 int id = 0;
			 
			 @Override
			 public Thread newThread(Runnable r) {
				 Thread t = new Thread(r);
				 t.setName("Executor-Thread-"+this.id);
				 this.id++;
				 return t;
			 }
		 });
		 
		 // Prüfen ob die GUI genutzt werden kann
		 try {
			 // Checks that Swing can be loaded; if not, the error is logged and the JVM ends with
			 // status 0.
			 Class.forName("javax.swing.JOptionPane");
		 } catch (ClassNotFoundException tr) {
			 Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.SEVERE, null, tr);
			 System.exit(0);
		 }
	} 
		
	
	/** Setzt das Log-Level aller Ausgabe-Messenger.
	 *  Initiales Level ist FINER.
	 * @param l Priorität */
	protected static void setLoggingLevel(Level l) {
		// Changes only the handlers attached directly to "de.mimeren"; the logger's own level is
		// FINEST, so these handler levels decide what is written. The DialogExceptionHandler on
		// the root logger is not touched.
		for (Handler ha : fleppoRootLoger.getHandlers())
		ha.setLevel(l);
	}

	// Datenbank
	private SqlDataStore datastore;
	/**
	 * After initializeStatistics this is never null: either the datastore's writer or one that
	 * discards everything.
	 */
	private DataStoreWriter statisticsWriter;
	/**
	 * Stays null when statistics are disabled.
	 */
	private StatisticUser user = null;

	@Override
	protected void initialize(String[] args) {
		super.initialize(args);

		// App details must be set before logging and the update check, because both use the
		// application data path.
		initializeApplicationDetails();
		initializeLogging();

		// An update loaded at an earlier start is installed first; this ends the program.
		if (FleppoUpdater.INSTANCE.isUpdatePossible()) FleppoUpdater.INSTANCE.startUpdate();

		// Warnung bei falscher VM
		String vmVendor = System.getProperty("java.vm.vendor");
		// Case-insensitive substring test, so a vendor such as "Oracle Corporation" passes without
		// a dialog.
		if (!(vmVendor.toLowerCase().contains("oracle") || vmVendor.toLowerCase().contains("sun") || vmVendor.toLowerCase().contains("apple"))) {
			boolean ignoreVM = UserSettings.isIgnoreWrongVM();
			fleppoRootLoger.log(Level.INFO, "Genutzte VM: {0}", vmVendor);

			if (!ignoreVM) {
				// mainPanel is still null here because it is only created in startup, so the
				// dialog has no parent.
				int option = JOptionPane.showConfirmDialog(
						mainPanel,
						Language.get(Language.LANG_USING_WRONG_VM),
						Language.get(Language.LANG_EXCLAMATION),
						JOptionPane.OK_CANCEL_OPTION);

				// Only Cancel exits, with status -2; OK or closing the dialog stores the ignore
				// flag so the question is not asked again.
				if (option == JOptionPane.CANCEL_OPTION) {
					System.exit(-2);
				} else {
					UserSettings.setIgnoreWrongVM(true);
				}
			}
		}

    APP_MUTEX = new File(FileUtils.getInstance().getApplicationDataPath(), "FLEPPO_HOME.lock");
    if( APP_MUTEX.exists() ) {
      // A lock left over from an unclean end raises the handler levels to FINEST for this run.
      setLoggingLevel(Level.FINEST);
      Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.INFO,"Fleppo Home wurde nicht korrekt beendet.");
    }
    try {
      // createNewFile returns false without error when the lock already exists; an IOException is
      // only logged.
      APP_MUTEX.createNewFile();
    } catch( IOException tr ) {
      Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.INFO,"APP Mutex konnte nicht erstellt werden.",tr);
    }
    APP_MUTEX.deleteOnExit();

		// The therapist demo replaces whatever arguments were given with "-m TherapistModel".
		if (isTherapistDemo())
			arguments = new ProgramArguments(new String[]{"-m", "TherapistModel"});
		
		// main normally parsed the arguments already; this only parses the framework's args when
		// it did not.
		if (arguments == null)
			arguments = new ProgramArguments(args);
		
		if (arguments.debug)
			setLoggingLevel(Level.FINEST);

		// DEBUG Optionen
		if (arguments.debug) Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.FINEST,"FLAG: --debug is set");
		if (arguments.mobileVersion) Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.FINEST, "FLAG: --mobileVersion is set");
		if (arguments.disableStatistics) Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.FINEST, "FLAG: --disableStatistics is set");
		if (arguments.windowed) Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.FINEST, "FLAG: --window is set");

		// The license listener can fire while datastore is null, so it checks that before
		// renaming.
		this.datafiles = new DataFileManager();
		this.datafiles.addLicenseListener(new DataFileManager.LicenseListener() {

			@Override
			public void validationFinished(DataFileManager.ValidationState result) {
				// ohne Statistik-Datenbank gibt es keinen Benutzer umzubenennen
				if (FleppoPlayerApp.this.datastore == null) return;
				// nur bei einem erfolg weitermachen
				if (result != DataFileManager.ValidationState.Success) return;

				// Takes the first license owner and keeps the text before the first "<br>",
				// trimmed; e.g. "Name <br>City" becomes "Name".
				String owner = FleppoPlayerApp.this.getDataFileManager().getLicenseOwners()[0];
				// Lizenz owner ist in html formatiert, also müssen wir den kram ersteinmal etwas aufräumen
				owner = owner.substring(0, owner.indexOf("<br>")).trim();

				// Only the first stored user is renamed, and only while it still has the default
				// name and the edition is not the office one.
				StatisticUser anonymous = FleppoPlayerApp.this.datastore.getUsers().get(0);
				// prüfen, ob der erste user noch den sonst von uns vergebenen namen
				// trägt (also "Anonymer Benutzer")
				if (!"Anonymer Benutzer".equals(anonymous.getUsername())) return;
				// in der office version wird nicht umbenannt
				if (FleppoPlayerApp.this.isOfficeEdition()) return;

				FleppoPlayerApp.this.datastore.getChanger().updateUsername(anonymous, owner);
			}

		});

		// getResourceAsStream with a relative path resolves against FleppoPlayerApp's package, so
		// the jingle is read from resources/jingle.ogg beside this class.
		Sound.SoundLoader sndJingle = new Sound.SoundLoader() {

			final Class from = FleppoPlayerApp.class;
			@Override
			public String getPath() {
				return "resources/jingle.ogg";
			}

			@Override
			public InputStream load() {
				return from.getResourceAsStream(this.getPath());
			}
		};
		// The jingle is skipped in debug mode.
		if (!isDebug())
		Player.getInstance().play(new Sound(sndJingle));
		
		// Runs after the arguments are set, because isStatistics reads them.
		initializeStatistics();

		this.addExitListener(exitListener);
	}

	/**
	* Ist Demo der Therapistenversion.
	*
	* Die Therapistenversion wird daran erkannt,
	* ob die Klasse demo.DemoTherapist vorhanden ist.
	* @return true, wenn wir Therapist-Demo eingebunden haben
	*/
	public boolean isTherapistDemo() {
		boolean isTherapistVersion = false;
		try {
			Class.forName("demo.DemoTherapist");
			isTherapistVersion = true;
		} catch (ClassNotFoundException ignored) { /*common case*/ }

		return isTherapistVersion;
	}

	/**
	 * Statistik-Datenbank einrichten
	 */
	private void initializeStatistics() {
		// With statistics off, datastore and user stay null and events are dropped by this writer.
		if (!isStatistics()) {
			this.statisticsWriter = new DataStoreWriter() {

				@Override
				public void log(EventCode eventName, Object... data) {
				}

				@Override
				public void flush() { }
			};
			return;
		} else {

			File statpath;
			// Mobile and debug runs keep the database in the working directory.
			if (isMobile() || isDebug()) {
				statpath = new File("statistics.db");
			} else {
				statpath = new File(FileUtils.getInstance().getApplicationDataPath(), "statistics.db");
			}

			// Kann die Datenbank nicht angelegt werden, wird sie
			// im gemeinsamen Anwendungsdatenpfad abgelegt.

			if (!statpath.exists() || !statpath.canWrite()) {
				// createNewFile does nothing for an existing but unwritable file; only an
				// IOException switches to the shared application data path, where no file is
				// created beforehand.
				try {
					statpath.createNewFile();
				} catch (IOException ex) {
					Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.INFO, "Konnte Statistikedatenbank nicht anlegen!", ex);
					statpath = new File(FileUtils.getInstance().getCommonApplicationDataPath(), "statistics.db");
				}
			}

			fleppoRootLoger.log(Level.INFO, "Pfad zur Statistik-Datenbank: {0}", statpath.getAbsolutePath());

			try {
				// On an SQLException statistics are switched off and the method runs again, which
				// then takes the disabled branch, so it recurses only once.
				this.datastore = new SqlDataStore(statpath);
			} catch (SQLException ex) {
				Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.SEVERE, null, ex);
				// ohne Datenbank wird ohne Statistik weitergearbeitet
				arguments.disableStatistics = true;
				initializeStatistics();
				return;
			}

			// The user named "Anonymer Benutzer" is preferred, then the first stored user; an
			// empty store gets a new user with that name.
			if (!this.datastore.getUsers().isEmpty()) {
				for(StatisticUser su : this.datastore.getUsers()) {
					// es gibt bereits user, bevorzugt wird der anonyme benutzer
					if ("Anonymer Benutzer".equals(su.getUsername())) {
						this.user = su;
						break;
					}
				}

				if (this.user == null)
					this.user = this.datastore.getUsers().get(0);
			} else {
				this.user = this.datastore.createAndAddUser("Anonymer Benutzer");
			}

			// The writer must be assigned before setSelectedUser, which logs USER_CHANGE through
			// it; PLAYER_START is therefore logged first.
			this.statisticsWriter = this.datastore.getWriter();

			this.statisticsWriter.log(EventCode.PLAYER_START);
			this.setSelectedUser(this.user);

			this.datastore.addChangeListener(new DataStoreChangeListener() {

				@Override
				public void userAdded(StatisticUser user) { }

				@Override
				public void userRemoved() {
					// If the removed user was the selected one, the first remaining user is
					// selected, or a new anonymous user when none is left, so a selected user
					// always exists.
					List<StatisticUser> users = FleppoPlayerApp.this.getUsers();

					if (!users.contains(FleppoPlayerApp.this.getSelectedUser())) {
						if (users.isEmpty()) {
							StatisticUser nuser = FleppoPlayerApp.this.datastore.createAndAddUser("Anonymer Benutzer");
							FleppoPlayerApp.this.setSelectedUser(nuser);
						} else {
							FleppoPlayerApp.this.setSelectedUser(users.get(0));
						}
					}
				}

				@Override
				public void userChanged(StatisticUser user) { }
			});

		}
	}

	// Statistik-user
	public List<StatisticUser> getUsers(){
		// Empty list rather than null when statistics are off.
		if (this.datastore == null)
			return Collections.emptyList();
		return this.datastore.getUsers();
	}
	public StatisticUser addUser(String name) {
		// Returns null when statistics are off.
		if (this.datastore == null) return null;
		return this.datastore.createAndAddUser(name);
	}

	public void setSelectedUser(StatisticUser u) {
		this.user = u;
		// u must not be null; the change is logged with name and id, and is dropped when
		// statistics are off.
		this.getStatisticsWriter().log(EventCode.USER_CHANGE, u.getUsername(), u.userid);
	}
	public StatisticUser getSelectedUser() { return this.user; }
	public void addDataStoreChangeListener(DataStoreChangeListener cbl) {
		if (this.datastore == null) return;
		this.datastore.addChangeListener(cbl);
	}

	// Statistik nutzen
	/**
	 * Statistiken entfernen
	 * @return the changer
	 */
	public DataStoreChanger getStatisticsChanger() { return this.datastore.getChanger(); }
	public DataStoreWriter getStatisticsWriter() { return this.statisticsWriter; }
	public DataStoreReader getStatisticsReader() { 
		// With statistics off a reader with no entries is returned; traverse ignores its filter
		// and delegates to traverseAll.
		if (!isStatistics()) {
			return new DataStoreReader() {

				@Override
				public Iterable<StatisticEntry> traverseAll() {
					return new Iterable<StatisticEntry>() {

						@Override
						public Iterator<StatisticEntry> iterator() {
							return new Iterator<StatisticEntry>() {

								@Override
								public boolean hasNext() { return false; }

								// hasNext is always false, so a for-each loop never reaches next.
								@Override
								public StatisticEntry next() { return null; }

								@Override
								public void remove() { }
							};
						}
					};
				}

				@Override
				public Iterable<StatisticEntry> traverse(EnumSet<EventCode> events) {
					return this.traverseAll();
				}
			};
		}

		// datastore is non-null here, because a failed open switches statistics off.
		return this.datastore.getReader();
	}

	// Statistics Import-Export
	public void exportUsers(List<StatisticUser> users, File target) {
		// Runs on the calling thread, so the busy cursor shows for the whole export.
		this.getMainPanel().setCursorWorking(true);
		this.datastore.exportUsers(users, target);
		this.getMainPanel().setCursorWorking(false);
	}
	/**
	 * Fenster anzeigen und Programmstart aufrufen.
	 */
	@Override
	protected void startup() {
		// Created only here, after initialize has finished.
		mainPanel = new MainPanel(isWindowed());
		mainPanel.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window forces the exit and skips the confirmation dialog.
				forceExit(new EventObject(mainPanel));
			}
		});

		Logger.getLogger(FleppoPlayerApp.class.getName()).info("Programmstart");
		
		// -1 and 0 show a menu, 1 shows an exercise, and 2 or any other value throws
		// NotImplementedException; e.g. action 0 with an empty startItem opens Menu("main").
		switch (arguments.startAction) {
			case -1:
			case 0: {
				String fpropName = arguments.startItem.isEmpty() ? "main" : arguments.startItem;
				fleppoRootLoger.log(Level.INFO, "Hauptmen\u00fc: {0}", arguments.startItem);
				Menu main = new Menu(fpropName, this.datafiles);
				mainPanel.showMenu(main);
				break;
			}
			case 1:
				fleppoRootLoger.log(Level.INFO, "Aufgabe: {0}", arguments.startItem);
				mainPanel.showExercise(arguments.startItem);
				break;
			case 2:
				fleppoRootLoger.log(Level.INFO, "Kategorie: {0}", arguments.startItem);
				throw new NotImplementedException();
			default:
				throw new NotImplementedException();
		}
		
		MaterialHandler.getInstance();
		// The background update loader starts only when materials are not in offline mode.
		if (!MaterialLoader.isWorkOffline()) BackgroundUpdateLoader.INSTANCE.start();
		show(mainPanel);
		// started after a crash: offer to send the problem report
		if (arguments.crashReport) new ReportError().setVisible(true);
	}

	/**
	 * Shutdown
	 */
	@Override
	protected void shutdown() {
		// END is logged and flushed before the datastore is closed. The writer is null only when
		// the program ends before initializeStatistics ran (update mode, or a stop during the start).
		if (this.statisticsWriter != null) {
			this.statisticsWriter.log(EventCode.PLAYER_END);
			this.statisticsWriter.flush();
		}

		if (this.datastore != null)
			this.datastore.close();
		super.shutdown();
	}

	/**
	 * Basisdaten für das programm setzen
	 */
	private void initializeApplicationDetails() {
		FileUtils.getInstance().setAppDetails("MimeRen", "Fleppo Home");
	}

	/**
	 * Logging einrichten
	 */
	private static void initializeLogging() throws SecurityException {
		fleppoRootLoger.finer("Initialisiere Logging");
		
		// Loggeranpassen
		Logger logger = Logger.getLogger("");
		// Removes the default root handlers so records propagating from "de.mimeren" are not
		// printed twice. Handlers added to the root afterwards, such as at 547, are kept.
		while (logger.getHandlers().length > 0) {
			logger.removeHandler(logger.getHandlers()[0]);
		}

		// Ausgabe in Datei
		try {
			File logfile = new File(FileUtils.getInstance().getApplicationDataPath(), "problems.log");
			// Because the count is above one and the path has no %g, FileHandler appends a
			// generation number, giving problems.log.0 to problems.log.2.
			FileHandler fileHandler = new java.util.logging.FileHandler(logfile.getPath(), 1024 * 1000, 3, true); // max 1024000 Bytes pro Datei, max 3 Dateien, anhängen
			fileHandler.setEncoding("UTF-8");
			fileHandler.setFormatter(new SimpleFormatter());
			fleppoRootLoger.addHandler(fileHandler);
		} catch (Exception tr) {
			Logger.getLogger(FleppoPlayerApp.class.getName()).log(Level.INFO, "Die Logdatei konnte nicht erstellt werden.", tr);
		}
		
		
		// Ausgabe auf der Konsole
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.ALL);
		fleppoRootLoger.addHandler(consoleHandler);
		// The logger passes everything; setLoggingLevel(FINER) below makes FINER the starting
		// threshold for the file and console handlers.
		LogManager.getLogManager().getLogger("de.mimeren").setLevel(Level.FINEST);

		setLoggingLevel(Level.FINER);

		// Attached to the root logger, it receives records propagated from every logger, and
		// setLoggingLevel never changes its level.
		Logger.getLogger("").addHandler(new DialogExceptionHandler());

		fleppoRootLoger.finer("Logging initialisiert");
	}

	/**
	 * A convenient static getter for the application instance.
	 * 
	 * @return the instance of FleppoApp
	 */
	public static FleppoPlayerApp getApplication() {
		return Application.getInstance(FleppoPlayerApp.class);
	}
	
	/**
	 * Beenden des Programmes
	 * 
	 * @param message Parameter an Benutzer
	 */
	 public void terminate(String message) {
		 fleppoRootLoger.info("Fleppo Player muss beendet werden.");
		 JOptionPane.showMessageDialog(this.getMainFrame(),
									   message,
									   "Programmabbruch",
									   JOptionPane.ERROR_MESSAGE);
		 
		 // Errors while flushing are caught so the exit calls below still run.
		 try {
			 if (isStatistics()) {
				 getStatisticsWriter().flush();
			 }
		 } catch (Throwable err)
		 {
			 fleppoRootLoger.log(Level.INFO, "Fehler beim Aufr\u00e4umen der Statistik aufgetreten", err);
		 }
                
                 // exit() goes through the framework's exit path; System.exit(-1) then ends the
                 // JVM if that call returns.
                 exit();
		 System.exit(-1);
	 }
	 
   public MainPanel getMainPanel() {
     return mainPanel;
   }
   
   public boolean isDebug() { return arguments.debug; }
   public boolean isWindowed() { return arguments.windowed; }
   public boolean isMobile() { return arguments.mobileVersion; }
   public boolean isStatistics() { return !arguments.disableStatistics; }
   
   public boolean isOfficeEdition() {
	   // The edition follows the license held by the data file manager.
	   return this.getDataFileManager().hasOfficeLicense();
   }

   public DataFileManager getDataFileManager() {
	   return this.datafiles;
   }

   // überwacht die angegebenen dateien, z.b. wenn der player von einem
   // wechseldatenträger oder über eine netzwerkverbindung läuft.
   // verschwindet eine der dateien, wird das programm beendet.
   private Thread fileMonitorThread = null;
   public void setFileMonitor(Set<File> files) {
	   // unmodifiableSet is a view, not a copy, so later changes to the caller's set are seen by
	   // the monitor thread.
	   final Set<File> monitorFiles = Collections.unmodifiableSet(files);

		// Interrupting ends the earlier monitor at its next sleep, so only one keeps running.
		if (this.fileMonitorThread != null)
			this.fileMonitorThread.interrupt();

		this.fileMonitorThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						for (File f : monitorFiles) {
							// Files are checked every two seconds; a missing file ends the program
							// through terminate.
							if (!f.exists()) {
								FleppoPlayerApp.this.terminate("Fehler beim Zugriff auf ben\u00f6tigte Resourcen. \nFleppo wird beendet!");
							}
						}
						TimeUnit.SECONDS.sleep(2);
					}
				} catch (InterruptedException ex) {
					// Überwachung beendet
				}
			}
		});

		// Daemon, so the monitor does not keep the JVM alive.
		this.fileMonitorThread.setDaemon(true);
		this.fileMonitorThread.start();
   }

	public static void main(String[] args) {
		// These properties are set before the Toolkit is first used at 660.
		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");

		Map<Object, Object> h = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
		// The desktop property may be null, in which case the hint is not added.
		if (h != null) h.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Argumente auslesen
		arguments = new ProgramArguments(args);
		
		// Three modes: with copyFile the file is copied from "from" to "to" and no window opens;
		// updateFromFHI only sets the app details and logging and creates a DataFileManager;
		// otherwise the application is launched.
		if (arguments.copyFile)
			// Werkzeug
			FileUsage.copyFile(new File(arguments.from), new File(arguments.to));
		else if (arguments.updateFromFHI) {
			// Updater
			FileUtils.getInstance().setAppDetails("MimeRen", "Fleppo Home");
			initializeLogging();
			new DataFileManager();
		} else
			// Fleppo Home
			launch(FleppoPlayerApp.class, args);
	}
}
