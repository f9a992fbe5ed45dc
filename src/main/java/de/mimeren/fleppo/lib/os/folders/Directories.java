package de.mimeren.fleppo.lib.os.folders;

import de.mimeren.fleppo.lib.os.PlatformUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Class used for getting OS specific Data directories
 * Each OS has its own implementation
 *
 */
public abstract class Directories {

    private static  Directories INSTANCE;
    public static Directories getInstance() {
        return INSTANCE;
    }
    static {
        if (PlatformUtilities.isWindows()) {
            INSTANCE = new DirectoriesWindows();
        } else if (PlatformUtilities.isLinux()) {
            INSTANCE = new DirectoriesLinux();
        } else if (PlatformUtilities.isMacintosh()) {
            INSTANCE = new DirectoriesMac();
        } else {
            throw new UnsupportedOperationException("OS not supported");
        }
    }

    // to read application name & publisher name from configuration file
    public static final String KEY_APPLICATION_NAME = "APPLICATION_NAME";
    public static final String KEY_PUBLISHER_NAME = "PUBLISHER_NAME";

    private String applicationName = "Fleppo";
    private String publisherName = "MimeRen";

    protected Directories() {
        InputStream configuration = Directories.class.getResourceAsStream("configuration.properties");
        Properties props = new Properties();
        try (InputStream in = configuration) {
            if (configuration != null) {
                props.load(configuration);
            }
            if (props.containsKey(KEY_APPLICATION_NAME)) {
                applicationName = props.getProperty(KEY_APPLICATION_NAME);
            }
            if (props.containsKey(KEY_PUBLISHER_NAME)) {
                publisherName = props.getProperty(KEY_PUBLISHER_NAME);
            }
        } catch (IOException ex) {
            Logger.getLogger(Directories.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Sets the names the data folders are named after.
     */
    public void setApplicationDetails(String publisher, String application) {
        publisherName = publisher;
        applicationName = application;
    }

    public String getApplicationName() {
        return applicationName;
    }

    protected String getPublisherName() {
        return publisherName;
    }

   
    
    
    /**
     *  Get known folders for respective OS
     * @return Absolute path to the directory 
     */
    public abstract File getApplicationDataPath();

    /**
     * @return Absolute path to the data directory shared by all users
     */
    public abstract File getCommonApplicationDataPath();

    /**
     * 
     * @return The user's home directory 
     */
    public File getHomeDirectory(){
        File home = new File(System.getProperty("user.home"));
        return home;
    }
    /**
     * 
     * @return The user's working directory 
     */
    
    public File getWorkingDirectory(){
        File wd = new File(System.getProperty("user.dir"));
        return wd;
    }

    public static void main(String[] args) {
         System.out.println(Directories.getInstance().getWorkingDirectory());
         System.out.println(Directories.getInstance().getHomeDirectory());
         System.out.println(Directories.getInstance().getApplicationDataPath());
    }
}
