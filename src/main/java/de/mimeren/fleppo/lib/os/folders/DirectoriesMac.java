package de.mimeren.fleppo.lib.os.folders;

import java.io.File;

/**
 *
 * Get the Application Data folder for Mac platform
 */
public class DirectoriesMac extends Directories {

    private final File appDataPath;
    
    public DirectoriesMac() {
        appDataPath = new File(getHomeDirectory(),"."+getPublisherName() + "/" + getApplicationName());
        appDataPath.mkdirs();
    }

     @Override
    public File getApplicationDataPath() {
        return appDataPath;
    }
}
