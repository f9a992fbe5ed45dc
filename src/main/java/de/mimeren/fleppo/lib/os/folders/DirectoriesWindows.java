/*
 * Resolves Windows data folders from environment variables, joining publisher and application
 * names with a backslash; the per-user base is read once at construction, while the shared base is
 * read again on each call.
 */
package de.mimeren.fleppo.lib.os.folders;

import java.io.File;

/**
 * This class gets the getAppData folder for Windows platform
 */
 public class DirectoriesWindows extends Directories {

    //Get "Application Data"
    private final File APPDATA;
    

    public DirectoriesWindows() {
        if(System.getenv("APPDATA")!= null){
            APPDATA = new File(System.getenv("APPDATA"));
        } else {
            // Without APPDATA the per-user folder falls back to the home directory.
            APPDATA = getHomeDirectory();
        }
    }

     @Override
    public File getApplicationDataPath() {
        File appDataPathTmp = new File(APPDATA,getPublisherName() + "\\" + getApplicationName() );
        appDataPathTmp.mkdirs();
        return appDataPathTmp;
    }

    @Override
    public File getCommonApplicationDataPath() {
        return new File(System.getenv("ALLUSERSPROFILE"), getPublisherName() + "\\" + getApplicationName());
    }
}
