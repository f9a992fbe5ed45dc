package de.mimeren.fleppo.player.datafile;

import de.mimeren.fleppo.lib.installation.InstallDirectory;
import de.mimeren.fleppo.lib.io.FileExtensionFilter;
import de.mimeren.fleppo.lib.io.FileUsage;
import de.mimeren.fleppo.lib.io.FlashDrive;
import de.mimeren.fleppo.lib.io.FleppoFile;
import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.MainPanel;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.panel.GlobalResources;
import de.mimeren.fleppo.player.settings.UserSettings;
import de.mimeren.tools.Crypto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

/**
 * Class for managing database files. This includes locating files in the file
 * system, selecting subsets of databases based on user preferences, 
 * validating database files and looking up objects within this set of
 * database files.
 * 
 */
public class DataFileManager {

    public void addLicenseListener(LicenseListener listener) {
        listenerList.add(LicenseListener.class, listener);
    }

    private void fireValidationFinished(ValidationState state) {
        for (LicenseListener listener : listenerList.getListeners(LicenseListener.class)) {
            try {
                listener.validationFinished(state);
            } catch (Exception e) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO, e.getMessage());
            }
        }
    }
    
    private static final String dataFilePathes[] = {".", "./exercises/"};
    private EventListenerList listenerList = new EventListenerList();
    private Map<File, Integer> flpFilesVersion; // contains all flp files to open
    private Set<DataFile> dataFilesInstalled;      // contains all opened data files. (= files in flpFilesVersion (except unopenable ones))
    private List<DataFile> dataFilesEnabled;      // contains all enabled data files
    private DataFile newestDataFile;
    private GlobalResources mainMenu;
    private GlobalResources globalExerciseResources;
    private Map<String, GlobalResources> subMainMenues;
    private Thread validationThread;

    private ValidationState validation = ValidationState.Pending;
    private String[] licenseOwners;
    private ValidationState officeValidation = ValidationState.Pending;
    
    /**
     * Constructor initializing a new DataFileManager.
     * The instance consists of the following steps:
     *  1. Find flp files, 
     *  2. Update old fleppo datafiles to version 3, 
     *  3. Load data files (may fail)
     *  4. Create menus and global exercise resources
     */
    public DataFileManager() {
        flpFilesVersion = new HashMap<File, Integer>();

        Logger.getLogger(DataFileManager.class.getName()).log(Level.FINE, "Initialisierung der Datenbankdateien");

        findFlpFiles();
        if (updateDataFiles()) {
            findFlpFiles();
        }

        initDataFiles();
        readLicenseOwners();
        createMenus();
        createGlobalExerciseResources();
    }

    /**
     * Creates a new DataFileManager instance without reloading certain steps.
     * Some of the tasks performed when creating a new DataFileManager are cpu
     * intensive, which means they should not be instantiated too often.
     * Other parts of this constructor do not work if the file graph has
     * changed. If the change did not yet happen and we reuse the old graph,
     * the functions may (and usually do) return outdated data
     * (especially concerning enabled/disabled flags).
     * This constructor does reuse parts of the old manager and prohibits
     * outdated data in the new instance.
     * @param oldManager The old manager whose contents will be reused.
     * The old manager should not be used afterwards as it results in undefined
     * behaviour.
     * @return A new manager with data possibly reused by the old manager.
     */
    public static DataFileManager newInstance(DataFileManager oldManager) {
        for (DataFile dataFile : oldManager.dataFilesInstalled) {
            dataFile.close();
        }

        DataFileManager newInstance = new DataFileManager();

        if (newInstance.dataFilesInstalled.size() == oldManager.dataFilesInstalled.size()) {
            newInstance.validation = oldManager.validation;
            newInstance.licenseOwners = oldManager.licenseOwners;
            newInstance.officeValidation = oldManager.officeValidation;
        }

        if (newInstance.validation == ValidationState.Success) {
            // File valid, need not be revalidated.
            for (DataFile dataFile : newInstance.dataFilesInstalled) {
                dataFile.getExerciseTable().enable();
            }
            newInstance.validationThread = oldManager.validationThread;
            newInstance.officeValidation = oldManager.officeValidation;
        }

        if (newInstance.validation == ValidationState.Pending) {
            if (oldManager.validationThread != null) {
                // File validation in progress. Discard progress and start anew.
                oldManager.validationThread.interrupt();
                newInstance.beginValidation();
            }
            newInstance.officeValidation = oldManager.officeValidation;
        }
        return newInstance;
    }

    /**
     * List FLP files currently accessible by Fleppo.
     * @return A list of files that are believed to be FLP files.
     */
    public static Set<File> listFLP() {
        Set<File> flpFiles = new LinkedHashSet<File>();

        // DEMO
        Class demoClass = null;
        try {
            demoClass = Class.forName("demo.Demo");
        } catch (ClassNotFoundException ex) {
            // works fine, standard fleppo
        }
        if (demoClass != null) {
            Logger.getLogger(DataFileManager.class.getName()).info("DEMO");
            // temporaeres File-Objekt erzeugen
            File demoFlp = FleppoFile.createTempFile("flp");
            // sicherstellen, dass es am Ende weggeworfen wird
            demoFlp.deleteOnExit();
            try {
                // origin und destination streams
                InputStream sourceFlp = demoClass.getResource("demo.flp").openStream();
                OutputStream destinationFlp = new BufferedOutputStream(new FileOutputStream(demoFlp));
                // kopieren
                FileUsage.copyFile(sourceFlp, destinationFlp);
                // source und destination schliessen
                sourceFlp.close();
                destinationFlp.close();

                flpFiles.add(demoFlp);

                return flpFiles;
            } catch (IOException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO, "Failure in loading the demo!", ex);
            }
        }

        // path where Fleppo is started from
        String applicationPath = System.getProperty("user.dir");

        for (String path : DataFileManager.dataFilePathes) {
            File dataFilePath = new File(applicationPath, path);
            File[] foundFiles = dataFilePath.listFiles(new FileExtensionFilter("flp"));
            if (foundFiles != null) {
                flpFiles.addAll(Arrays.asList(foundFiles));
            }
        }

        if (FleppoPlayerApp.getApplication().isMobile()) {
            // installiert
            Set<File> installPaths = InstallDirectory.list();
            for (File installPath : installPaths) {
                for (String path : DataFileManager.dataFilePathes) {
                    File dataFilePath = new File(installPath, path);
                    File[] foundFiles = dataFilePath.listFiles(new FileExtensionFilter("flp"));
                    if (foundFiles != null) {
                        flpFiles.addAll(Arrays.asList(foundFiles));
                    }
                }
            }

            // .Fleppo Ordner
            List<File> flashDrives = FlashDrive.listMostLikely();
            for (File flashPath : flashDrives) {
                File dataFilePath = new File(flashPath, ".Fleppo");
                File[] foundFiles = dataFilePath.listFiles(new FileExtensionFilter("flp"));
                if (foundFiles != null) {
                    flpFiles.addAll(Arrays.asList(foundFiles));
                }
            }

        }

        // make canonical and reduce duplicates
        Set<File> canonicalSet = new LinkedHashSet<File>();
        for (File f : flpFiles) {
            try {
                canonicalSet.add(f.getCanonicalFile());
            } catch (Exception ex) {
                canonicalSet.add(f);
            }
        }
        return canonicalSet;
    }

    /**
     * Lookup flp files.
     * Files will be evaluated in @see #updateDataFiles.
     */
    private void findFlpFiles() {
        Logger.getLogger(DataFileManager.class.getName()).log(Level.FINE, "Suche FLP-Datendateien");
        Set<File> flpFiles = listFLP();
        for (File flpFile : flpFiles) {
            int version = DataFile.getDatafileVersion(flpFile);

            // On Mobile platforms we only allow compatible versions!
            if (FleppoPlayerApp.getApplication().isMobile() && version > 3) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO,
                        "Fleppo hat eine neuere Datenversion vorgefunden. Um sie zu nutzen, muss Fleppo aktualisiert werden!");
                continue;
            }

            if (version >= 0) {
                flpFilesVersion.put(flpFile, version);
            }
        }
    }

    /**
     * Updates fleppo databases older than version 3.
     * @return True if something has been updated, false otherwise.
     */
    private boolean updateDataFiles() {
        Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO, "Update alter FLPs");
        boolean updated = false;
        for (File file : flpFilesVersion.keySet()) {
            if (flpFilesVersion.get(file) < 3) {
                DatabaseUpdater updater = new DatabaseUpdater(file, flpFilesVersion.get(file));
                updated = updater.update() || updated;
            }
        }
        return updated;
    }

    /** @return The validation code. If a validation thread exists and the validation
     * is pending one has to wait for the thread to finish before this method can
     * be called. */
    public ValidationState getValidationCode() {
        return validation;
    }

    /** 
     * Waits for the validation thread to finish.
     */
    public void waitForValidation() {
        if (validationThread == null) {
            Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO, "Kein Val-Thread vorhanden!");
            return;
        }
        try {
            validationThread.join();
        } catch (InterruptedException ex) {
            Logger.getLogger(DataFileManager.class.getName()).log(Level.FINER, "Warten auf Thread schlug fehl!", ex);
        }
    }

    /** 
     * Starts a validation thread if none is already running or validation finished.
     */
    public synchronized void beginValidation() {
        if (validationThread != null) return;

        // Validate
        Logger.getLogger(DataFileManager.class.getName()).log(Level.FINER, "Validiere FLP-Dateien");

        validationThread = new Thread(new Runnable() {

            @Override
            public void run() {
                validate();
                fireValidationFinished(validation);
            }
        });
        validationThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.WARNING,
                        "Validation-Thread wurde unerwartet beendet!", e);
            }
        });
        validationThread.setPriority(Thread.MIN_PRIORITY);
        validationThread.setDaemon(true);
        validationThread.start();
    }
    
    /**
     * Reads the distinct licence owners of the installed files (oldest file first), which the
     * options and the notices before the exercises show.
     */
    private List<DataFile> readLicenseOwners() {
        List<String> bienieCodes = new LinkedList<String>();
        List<DataFile> datafiles = new ArrayList<DataFile>(dataFilesInstalled);
        Collections.sort(datafiles, new Comparator<DataFile>() {
            @Override
            public int compare(DataFile o1, DataFile o2) {
                if (o1.getLastModifiedDate() < o2.getLastModifiedDate()) {
                    return -1;
                } else if (o1.getLastModifiedDate() > o2.getLastModifiedDate()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        for (DataFile dataFile : datafiles) {

            // Bienie Code speichern
            String bienie = null;
            try {
                bienie = dataFile.getMeta().getLicenseOwner();
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
            boolean addBienie = true;
            for (String code : bienieCodes) {
                if (code.equalsIgnoreCase(bienie)) {
                    addBienie = false;
                }
            }

            if (addBienie) {
                bienieCodes.add(bienie);
            }
        }

        licenseOwners = bienieCodes.toArray(new String[bienieCodes.size()]);
        return datafiles;
    }

    /**
     * Actually performs the validation of the installed FLP files.
     */
    private void validate() {
        List<DataFile> datafiles = readLicenseOwners();

        for (DataFile dataFile : datafiles) {

            // erst ohne, dann mit fester Sortierung der Datensätze versuchen
            String queries[] = {
                "SELECT value FROM exercises",
                "SELECT value FROM exercises ORDER BY id,key,value"
            };

            for (int i = 0; i < queries.length; i++) {
                try {
                    String query = queries[i];
                    String observedHash = dataFile.getMeta().getHash();

                    Connection connect = dataFile.getExerciseTable().getDatabaseConnection();
                    Statement st = connect.createStatement(); // Erstelle Anweisung
                    ResultSet res = st.executeQuery(query); // Anfrage an Datenbank

                    MessageDigest digester = MessageDigest.getInstance("md5");
                    digester.reset();
                    Charset utf8set = Charset.forName("UTF-8");
                    digester.update("Examplesoft GbR".getBytes(utf8set));

                    List<String> codeQue = new LinkedList<String>();
                    while (res.next()) {
                        String inSql = res.getString(1);
                        codeQue.add(inSql);
                    }

                    for (String codeZeile : codeQue) {
                        digester.update(codeZeile.getBytes(utf8set));
                    }

                    // Auch der Besitzer soll einberechnet werden
                    int bienieLen = dataFile.getMeta().getLicenseOwner().length();

                    if (bienieLen == 0) {
                        digester.reset();
                        digester.update("Examplesoft GbR".getBytes(utf8set));
                    }

                    for (int j = 0; j < bienieLen; j++) {                        
                        digester.update(dataFile.getMeta().getLicenseOwner().getBytes(utf8set));
                    }

                    String result = Crypto.convertHash(digester.digest());

                    if (result.equals(observedHash)) {
                        dataFile.getExerciseTable().enable();
                        break;
                    } else {
                        if (i >= queries.length - 1) {
                            Logger.getAnonymousLogger().severe(Language.get(Language.LANG_CORRUPTED_DATABASE));
                            validation = ValidationState.HashFailure;
                            System.exit(-1);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(MainPanel.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_SQL_ERROR_READING_HASH), ex);
                } catch (NoSuchAlgorithmException ex) {
                    Logger.getLogger(MainPanel.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_MD5_NOT_SUPPORTED), ex);
                }
            }
        }
        
        validation = ValidationState.Success;
    }

    /**
     * @return The files of the installed data files.
     */
    public List<File> getInstalledDataFilePathes() {
        List<File> files = new ArrayList<File>();
        for (DataFile datafile : dataFilesInstalled) {
            files.add(new File(datafile.getFilename()));
        }
        return files;
    }

    /**
     * Initializes data files.
     */
    private void initDataFiles() {
        Logger.getLogger(DataFileManager.class.getName()).log(Level.FINE, "Initialisiere FLP-Datendateien");

        List<DataFile> dataFilesInstalledList = new LinkedList<DataFile>();
        for (File flpFile : flpFilesVersion.keySet()) {
            DataFile dataFile = openDataFile(flpFile); // open database connection
            if (dataFile != null) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.FINER,
                        "{0}({1})",
                        new Object[]{Language.get(Language.LANG_DATABASE_LOAD_SUCCESS), flpFile.getName()});
            } else {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.FINER,
                        "{0}({1})",
                        new Object[]{Language.get(Language.LANG_DATABASE_LOAD_FAILURE), flpFile.getName()});
            }
            Logger.getLogger(DataFileManager.class.getName()).log(Level.FINEST, "Path to datafile: {0}", flpFile.getAbsolutePath());

            // if file was loaded successfully, add it to installed DataFile list
            if (dataFile != null) {
                dataFilesInstalledList.add(dataFile);
            }
        }
        
        if (dataFilesInstalled == null) dataFilesInstalled = new HashSet<DataFile>();
        dataFilesInstalled.addAll(dataFilesInstalledList);
        if (FleppoPlayerApp.getApplication().isMobile()) {
            FleppoPlayerApp.getApplication().setFileMonitor(new HashSet<File>(getInstalledDataFilePathes()));
        }

        if (dataFilesInstalled.isEmpty()) {
            throw new IllegalStateException("Keine Übungen gefunden.");
        }

        // Finde alle tatsächlich aktiven Datendateien und ignoriere die anderen
        dataFilesEnabled = getEnabledDataFiles();
        if (dataFilesEnabled.isEmpty()) {
            Logger.getLogger(DataFileManager.class.getName()).info("Alle Übungen wurden deaktiviert, reaktiviere alle.");
            dataFilesEnabled = new ArrayList<DataFile>(dataFilesInstalled);
        }

        Set<String> categories = new HashSet<String>();
        for (DataFile dFile : dataFilesEnabled) {
            categories.addAll(dFile.getExerciseTable().getCategories());
        }

        // Praxislizenz validieren
        Charset utf8set = Charset.forName("UTF-8");
        for (DataFile oneDataFile : dataFilesInstalled) {
            /* Praxislizenz */
            try {
                String pLicense = oneDataFile.getMeta().getPraxisLicense();
                if (!pLicense.isEmpty()) {
                    MessageDigest digester = MessageDigest.getInstance("SHA-256");
                    digester.update("ExampleSoft GbR".getBytes(utf8set));
                    digester.update("Office Edition".getBytes(utf8set));

                    for (int i = 0; i < oneDataFile.getMeta().getLicenseOwner().length(); i++) {                       
                        digester.update(oneDataFile.getMeta().getLicenseOwner().getBytes(utf8set));
                    }

                    if (Crypto.convertHash(digester.digest()).equalsIgnoreCase(pLicense)) {
                        officeValidation = ValidationState.Success;
                    }
                }
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns a list of enabled data files.
     * @return The installed data files enabled in the user settings.
     */
    private List<DataFile> getEnabledDataFiles() {
        // Finde alle tatsächlich aktiven Datendateien und ignoriere die anderen
        List<DataFile> dataFilesEnabled = new ArrayList<DataFile>();
        for (DataFile df : dataFilesInstalled) {
            // Kennung der Datenbankdatei
            String dataFileIdentification = df.getMeta().getDescription();
            if (dataFileIdentification == null) {
                dataFileIdentification = df.getFilename(); // Fallback: Dateiname
            }
            // Datenbank Aktivierungsstatus abfragen
            if (isDatafileEnabled(dataFileIdentification)) {
                dataFilesEnabled.add(df);
            }
        }
        return dataFilesEnabled;
    }

    /**
     * Create global exercise resources based on enabled data files.
     */
    private void createGlobalExerciseResources() {
        globalExerciseResources = new GlobalResources();
        for (DataFile dataFile : getEnabledDataFiles()) {
            try {
                Map<String, String> properties = dataFile.getExercises().getProperties("*");
                if (properties != null) {
                    globalExerciseResources.addResources(properties);
                }
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_SQL_GENERAL_ERROR), ex);
            }
        }
    }

    /**
     * Opens a data file if possible. If not (for example because of the wrong datafile version) null will
     * be returned.
     * @param file The file to be opened.
     * @return A data file object or null if file could not be opened.
     */
    private DataFile openDataFile(File file) {
        DataFile dataFile;
        try {
            dataFile = new DataFile(file.getAbsolutePath()); // read data
        } catch (DataFile.WrongVersionException ex) {
            Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO,
                    "Database is outdated: " + file.getName(), ex);
            dataFile = null;
        } catch (Exception ex) {
            Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO,
                    Language.get(Language.LANG_READ_ERROR_ON_DATABASE_FILE), ex);
            dataFile = null;
        }
        return dataFile;
    }

    /**
     * Creates the main menu entries from the installed data files.
     */
    private void createMenus() {
        // Finde Menüdatei in der am neuesten konfiguriert ist
        int version = -1;
        DataFile menuDataFile = null;
        for (DataFile df : dataFilesEnabled) {
            if (df == null) {
                continue; // corrupted data file
            }
            if (version < 0) {
                menuDataFile = df;
            }
            String tmpVersion;
            try {
                tmpVersion = df.getMenus().getProperties("main").get("version");
                if (tmpVersion == null) {
                    continue;
                }
                int tmpVersionInt = Integer.parseInt(tmpVersion);
                if (tmpVersionInt > version) {
                    version = tmpVersionInt;
                    menuDataFile = df;
                }
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        newestDataFile = menuDataFile;

        mainMenu = new GlobalResources();
        Set<String> mod_buttons = new HashSet<String>();
        for (DataFile df : dataFilesEnabled) {
            try {
                Map<String, String> tmpProperties = df.getMenuTable().getProperties("main");
                GlobalResources resources = new GlobalResources(tmpProperties);
                mainMenu.addResources(tmpProperties);
                mod_buttons.addAll(Arrays.asList(resources.getArrayItems("mod_button", "", "")));
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // füge Styles aus neustem data file ein
        try {
            Map<String, String> tmpProperties = menuDataFile.getMenuStyles().getProperties("main");
            mainMenu.addResources(tmpProperties);
        } catch (SQLException ex) {
            Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Create Submenu entries
        subMainMenues = new HashMap<String, GlobalResources>();
        for (String buttonId : mod_buttons) {
            GlobalResources submenuResources = new GlobalResources();
            Map<String, String> tmpProperties;
            String style = buttonId;
            int count = 0;
            for (DataFile df : dataFilesEnabled) {
                tmpProperties = null;
                try {
                    tmpProperties = df.getMenuTable().getProperties(buttonId);
                    if (tmpProperties.containsKey("style")) {
                        style = tmpProperties.get("style");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                submenuResources.addResources(tmpProperties);
            }
            try {
                tmpProperties = menuDataFile.getMenuStyles().getProperties(style);
                submenuResources.addResources(tmpProperties);
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
            subMainMenues.put(buttonId, submenuResources);
        }


    }

    public GlobalResources getMenuResources(String menuID) {
        return getMenuResources(menuID, false);
    }

    /**
     * 
     * Liefert die globalen MenueResourcen
     * 
     * @param menuID
     * @param ignoreNewestDataFile Do not consider properties residing in newest DataFile.
     * @return The resources of the given menu.
     */
    public GlobalResources getMenuResources(String menuID, boolean ignoreNewestDataFile) {
        if ("main".equals(menuID)) {
            return mainMenu;
        }
        if (subMainMenues.containsKey(menuID)) {
            return subMainMenues.get(menuID);
        }

        Map<String, String> tmpProperties;
        GlobalResources resources = new GlobalResources();
        String style = menuID;
        for (DataFile df : dataFilesEnabled) {
            try {
                tmpProperties = df.getMenuTable().getProperties(menuID);
                resources.addResources(tmpProperties);
                if (tmpProperties.containsKey("style")) {
                    style = tmpProperties.get("style");
                }
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!ignoreNewestDataFile) {
            try {
                tmpProperties = newestDataFile.getMenuTable().getProperties(menuID);
                resources.addResources(tmpProperties);
                if (tmpProperties.containsKey("style")) {
                    style = tmpProperties.get("style");
                }
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        try {
            tmpProperties = newestDataFile.getMenuStyles().getProperties(style);
            resources.addResources(tmpProperties);
        } catch (SQLException ex) {
            Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return resources;
    }

    public GlobalResources getExerciseResources(String id) throws SQLException {
        if (dataFilesEnabled.size() == 1 && !id.contains("-")) {
            id = 0 + "-" + id; // wenn nur eine Datendatei existiert, suche genau dort nach der übung
        }

        int dataFileNumber = Integer.parseInt(id.split("-")[0]);
        id = id.split("-")[1];

        return getExerciseResourcesFromDatafile(dataFilesEnabled.get(dataFileNumber), id);
    }

    /**
     * Retrieves exercise resources using the exercise's UID.
     * @param uid The UID to search.
     * @return Exercise resources.
     * @throws SQLException
     */
    public GlobalResources getExerciseResourcesByUID(String uid) throws SQLException {
        for (DataFile dataFile : dataFilesInstalled) {
            List<String> ids = dataFile.getExerciseTable().getItems("uid", uid);
            if (!ids.isEmpty()) {
                return getExerciseResourcesFromDatafile(dataFile, ids.get(0));
            }
        }
        return null;
    }

    /**
     * Retrieves exercise resources using given datafile and exercise id.
     * @param dataFile
     * @param id
     * @return The resources of the exercise.
     * @throws SQLException
     */
    private GlobalResources getExerciseResourcesFromDatafile(DataFile dataFile, String id) throws SQLException {
        if (!dataFile.getFile().exists()) {
            // Datendatei wurde entfernt
            Logger.getLogger(DataFileManager.class.getName()).log(Level.INFO, "Datendatei im Betrieb entfernt!");
            FleppoPlayerApp.getApplication().terminate("Fehler beim Zugriff auf benötigte Resourcen. \nFleppo muss neu gestartet werden!");
        }
        Map<String, String> tmpProperties;
        tmpProperties = dataFile.getExercises().getProperties(id);
        return new GlobalResources(tmpProperties);
    }

    /**
     * Lookup a list of exercises.
     * @param key
     * @param value
     * @return A list of exercise ids
     */
    public List<String> getExerciseList(String key, String value) {
        List<String> idList = new ArrayList<String>(150);
        List<String> uidList = new ArrayList<String>(150);
        for (int i = 0; i < dataFilesEnabled.size(); i++) {
            DataFile dataFile = dataFilesEnabled.get(i);
            try {
                List<String> exerciseList = dataFile.getExerciseTable().getExercises(key, value); // mögliche übungsauswahl (von key oder all)
                Map<String, String> dupTmp = dataFile.getExerciseTable().getIDsToField(exerciseList, "uid");
                for (String id : exerciseList) {
                    // Prevent duplicate exercises
                    if (dupTmp.get(id) == null || !uidList.contains(dupTmp.get(id))) {
                        idList.add(Integer.toString(i) + "-" + id); // add id plus datafile number
                        uidList.add(dupTmp.get(id));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NullPointerException ex) {
                // skip data files with incomplete data
            }
        }
        return idList;
    }

    /**
     * Gets all database descriptions of installed databases.
     * @return The descriptions of the installed databases.
     */
    public Set<String> getDatabaseDescriptions() {
        Set<String> names = new HashSet<String>();
        for (DataFile df : dataFilesInstalled) {
            names.add(df.getMeta().getDescription());
        }
        return names;
    }

    /**
     * Gets all categories available in the databases.
     * @return The categories of the enabled data files.
     */
    public List<String> getAllCategories() {
        List<String> categories = new LinkedList<String>();
        for (DataFile df : dataFilesEnabled) {
            categories.addAll(df.getExerciseTable().getCategories());
        }
        return categories;
    }

    /**
     * Gets the license owners of the loaded data files.
     * @return The distinct license owners.
     */
    public String[] getLicenseOwners() {
        return licenseOwners;
    }

    public boolean hasOfficeLicense() {
        return officeValidation == ValidationState.Success;
    }

    /**
     * Returns the resources stored under the wildcard exercise id of the enabled data files.
     * @return The global exercise resources.
     */
    public GlobalResources getGlobalExerciseResources() {
        return globalExerciseResources;
    }

    /**
     * Provides access to preferences api for storing datafile preferences.
     * @param name Name of the datafile to be enabled/disabled.
     * @param enabled Boolean flag setting whether to enable or disable the current datafile.
     */
    public static void setDatafileEnabled(String name, boolean enabled) {
        String key = "PACKAGE_" + name.replace(" ", "_").toUpperCase();
        UserSettings.setDatafileActivation(key, enabled);
    }

    /** 
     * @see #setDatafileEnabled(java.lang.String, boolean) 
     */
    public static boolean isDatafileEnabled(String name) {
        String key = "PACKAGE_" + name.replace(" ", "_").toUpperCase();
        return UserSettings.isDatafileActive(key);
    }

    public Map<String, Map<String, Integer>> countExercises() {
        Map<String, Map<String, Integer>> sessionCounts = new HashMap<String, Map<String, Integer>>();

        List<DataFile> usedDatafiles = getEnabledDataFiles();

        for (DataFile df : usedDatafiles) {
            try {
                // Anzahl Übungen abfragen
                Statement st = df.getConnection().createStatement(); // Erstelle Anweisung
                String query0 = "SELECT E1.value, E2.value, COUNT(E1.id) "
                        + "FROM exercises AS E1, exercises AS E2 "
                        + "WHERE E1.key='type' AND E2.key='difficulty' "
                        + "AND E1.id = E2.id "
                        + "GROUP BY E1.value,E2.value";

                ResultSet res = st.executeQuery(query0);

                while (res.next()) {
                    String thisType = res.getString(1);
                    String thisDifficulty = res.getString(2);
                    int count = res.getInt(3);

                    if (!sessionCounts.containsKey(thisType)) {
                        sessionCounts.put(thisType, new HashMap<String, Integer>());
                    }

                    if (!sessionCounts.get(thisType).containsKey(thisDifficulty)) {
                        sessionCounts.get(thisType).put(thisDifficulty, 0);
                    }
                    sessionCounts.get(thisType).put(thisDifficulty, sessionCounts.get(thisType).get(thisDifficulty) + count);
                }
                res.close();
                st.close();
            } catch (SQLException ex) {
                Logger.getLogger(DataFileManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return sessionCounts;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        System.out.println(DataFileManager.listFLP().toString()
                .replaceAll("[\\]]|[\\[]", "").replaceAll(",", "\n"));
    }
    
    /** Indicates the licensing state. */
    public static enum ValidationState {
        Pending,
        DifferentOwners,
        HashFailure,
        Success
    };

    public static class DataFileRemovedException extends Exception {}
    
    public static interface LicenseListener extends EventListener {
        public void validationFinished(ValidationState validationCode);
    }
}
