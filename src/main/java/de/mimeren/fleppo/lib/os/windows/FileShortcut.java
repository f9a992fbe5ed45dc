package de.mimeren.fleppo.lib.os.windows;

import de.mimeren.fleppo.lib.io.FileUsage;

import java.io.File;
import java.io.IOException;

/**
 * A class used to resolve .lnk file in the windows shell
 */
 
 public class FileShortcut {

    
    private static final int OFF_ID = 0x0;
    private static final int OFF_GUID = 0x4;
    private static final int OFF_FLAGS_SHORTCUT = 0x14;
    private static final int OFF_FLAGS_TARGET = 0x34;
    private static final int OFF_TIME_CREATION = 0x54;
    private static final int OFF_TIME_LAST_ACCESS = 0x74;
    private static final int OFF_TIME_MODIFICATION = 0x94;
    private static final int OFF_FILE_LENGTH = 0xb4;
   
    private static final int FLAG_SHORTCUT_HAS_SHELL_ITEM_ID_LIST = 0x0;
    private static final int FLAG_SHORTCUT_TARGET_IS_FILE_OR_DIR = 0x1;
    private static final int FLAG_SHORTCUT_HAS_DESCRIPTION = 0x1;

    private FileShortcut() {
    }

    private static boolean isset(int value, int mask) {
        return ((value & mask) > 0);
    }

 
    /**
     * Get the absolute path to the target of a windows shortcut
     * @param lnk the .lnk file to be resolved
     * @return  the target path ,  null if the not resolved
     */
    public static File resolveLink(File lnk){
        // get the bytes from the file
        try {
            byte[] content;
             content =FileUsage.readFile(lnk);
             byte shortcutFlags = content[OFF_FLAGS_SHORTCUT];
             int settingsLength = 0x0; // an offset that can change between different shortcuts
             // check if file/dir is present
             if (isset(shortcutFlags, FLAG_SHORTCUT_TARGET_IS_FILE_OR_DIR)) {
                 // getting size of item id list
                 settingsLength = bytes2short(content, 0x4c) + 0x2; // retrieve 2-byte value indicating length of LinkTargetIDList
             }
              // getting size of fileinfo structure
            int filenameStart = 0x4c + settingsLength;
            int offset = bytes2short(content, filenameStart+0x10) + filenameStart; // file info size + file info offset + item size
            String path = getNullDelimitedString(content, offset); // obtain null-delimited string containing path
            return new File(path);
        } catch (IOException | ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }
    
    static String getNullDelimitedString(byte[] bytes, int offset){
        int len = 0;
        // read up to the terminating null byte
        while (bytes[offset + len] != (byte) 0)
          len++;
        return new String(bytes, offset, len);
    }

    
    private static int bytes2short(byte[] bytes, int offset) {
        int b1 = bytes[offset] < 0 ? bytes[offset] + 256 : bytes[offset];
        int b2 = (bytes[offset + 1] < 0 ? bytes[offset + 1] + 256 : bytes[offset + 1]) << 8;
        return b1 | b2;
    }
}
