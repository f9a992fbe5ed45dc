package de.mimeren.tools.os;

import de.mimeren.fleppo.lib.os.folders.Directories;

/**
 * The folders of the application: its per-user data folder (named after vendor and title), the
 * folder shared by all users and the folder it runs from.
 */
public class FileUtils {

    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    public void setAppDetails(String vendor, String title) {
        Directories.getInstance().setApplicationDetails(vendor, title);
    }

    public String getAppTitle() {
        return Directories.getInstance().getApplicationName();
    }

    /**
     * @return the per-user data folder, created if missing.
     */
    public String getApplicationDataPath() {
        return Directories.getInstance().getApplicationDataPath().getAbsolutePath();
    }

    public String getCommonApplicationDataPath() {
        return Directories.getInstance().getCommonApplicationDataPath().getAbsolutePath();
    }

    /**
     * @return the folder the program runs from.
     */
    public static String getApplicationPath() {
        return Directories.getInstance().getWorkingDirectory().getAbsolutePath();
    }
}
