package de.mimeren.fleppo.lib.os.folders;

import java.io.File;

/**
 *
 * This class gets the application data path according to the XDG standard
 */
public class DirectoriesLinux extends Directories {

    // This is set to null if inexistent
    private static final String XDG_DATA_HOME = System.getenv("XDG_DATA_HOME");
    private final File APP_DATA;
    
    public DirectoriesLinux() {
         if (XDG_DATA_HOME != null) {
            APP_DATA = new File(XDG_DATA_HOME);
         }else {
            APP_DATA = new File(getHomeDirectory(),".local/share");
         }
    }

    @Override
    public File getApplicationDataPath() {
        File appDataPath = new File(APP_DATA,getPublisherName() + "/" + getApplicationName());
        appDataPath.mkdirs();
        return appDataPath;
    }

    @Override
    public File getCommonApplicationDataPath() {
        return new File("/usr/share", getPublisherName() + "/" + getApplicationName());
    }
 

}
