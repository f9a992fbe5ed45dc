/*
 * Downloads an update archive in the background: a daemon thread takes the first binary server
 * that yields an input stream, buffers the response in a temp file, then copies it to
 * update/update.zip under the application data path. The single enum constant owns the thread, and
 * start() replaces a finished thread so the download can run again.
 */
package de.mimeren.fleppo.player;

import de.mimeren.fleppo.lib.io.FileUsage;
import de.mimeren.fleppo.player.lang.Language;
import de.mimeren.fleppo.player.materials.MaterialHandler;
import de.mimeren.tools.os.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the update material files in backgrund
 *
 */
public enum BackgroundUpdateLoader {
    INSTANCE;
    
    private Thread myThread = new Thread(new Runnable() {

        @Override
        public void run() {
            doRun();
        }
    });

    private void doRun(){
        Set binaryServers = MaterialHandler.getInstance().getBinaryServers();
        if(binaryServers.isEmpty()){
            return;
        }
        URLConnection connect = null;
        InputStream stream = null;
        for (URI uri : (Set<URI>) binaryServers) {
            try {
                connect = uri.toURL().openConnection();
                stream = connect.getInputStream();
                // stop at the first reachable server
                break;
            } catch (IOException ex) {
                connect = null;
                stream = null;
                Logger.getLogger(BackgroundUpdateLoader.class.getName()).log(Level.INFO,"IO Exception beim Verbinden zum Update Server: "+uri.getHost(), ex);
            }
        }
        // Both stay null when every server failed, so nothing is written.
        if(connect == null || stream == null){
            return;
        }
        File temp = null;
        try {
            temp = File.createTempFile("fleppo-updater", ".tmp");
        } catch (IOException ex) {
            Logger.getLogger(BackgroundUpdateLoader.class.getName()).log(Level.SEVERE, Language.get(Language.LANG_TEMP_FILE_CREATION_ERROR), ex);
            return;
        }
        // The copy to update.zip only begins after toFile has returned, so the target is not
        // written while the download is still being read.
        FileUsage.toFile(stream,temp);
        stream=null;
        File appDataDir = new File(FileUtils.getInstance().getApplicationDataPath());
        File updateDir = new File(appDataDir,"update");
        updateDir.mkdirs();
        File updateFile = new File(updateDir,"update.zip");
        FileUsage.copyFile(temp,updateFile);
        temp.delete();
    }
    
    /**
     * Start the thread
     */
    public void start(){
        if(myThread.isAlive()){
            return;
        }
        // A Java Thread cannot be started twice, so a terminated one is replaced by a fresh thread
        // running the same doRun.
        if(myThread.getState() == Thread.State.TERMINATED){
            myThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    doRun();
                }
            });
        }
        // Daemon status has to be set before start; it keeps this download from holding the JVM
        // open at exit.
        myThread.setDaemon(true);
        myThread.start();
    }
}
