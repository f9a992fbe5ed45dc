/*
 * Resolves Mac data folders: per-user data goes into a hidden publisher folder under the home
 * directory, created on demand, and shared data goes under /Library/Application Support.
 */
package de.mimeren.fleppo.lib.os.folders;

import java.io.File;

/**
 *
 * Get the Application Data folder for Mac platform
 */
public class DirectoriesMac extends Directories {

     @Override
    public File getApplicationDataPath() {
        File appDataPath = new File(getHomeDirectory(),"."+getPublisherName() + "/" + getApplicationName());
        appDataPath.mkdirs();
        return appDataPath;
    }

    @Override
    public File getCommonApplicationDataPath() {
        return new File("/Library/Application Support", getPublisherName() + "/" + getApplicationName());
    }
}
