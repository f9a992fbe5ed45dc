package de.mimeren.fleppo.lib.os.folders;

import java.io.File;

/**
 * This class gets the getAppData folder for Windows platform
 */
 public class DirectoriesWindows extends Directories {

    //Get "Application Data"
    private final File APPDATA;
    
    private  final File appDataPath ;
    
    
    public DirectoriesWindows() {
        if(System.getenv("APPDATA")!= null){
            APPDATA = new File(System.getenv("APPDATA"));
        } else {
            APPDATA = getHomeDirectory();
        }
        
        File appDataPathTmp = new File(APPDATA,getPublisherName() + "\\" + getApplicationName() );
       
        appDataPathTmp.mkdirs();
        appDataPath =appDataPathTmp;
    }

     @Override
    public File getApplicationDataPath() {
        return appDataPath;
    }
}
