package de.mimeren.fleppo.lib.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files, and directories such as Mac's ".app" bundles, whose name ends with the given
 * extension (case-insensitive).
 */
public class FileExtensionFilter implements FileFilter {

    private final String suffix;

    public FileExtensionFilter(String extension) {
        this.suffix = "." + extension.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return file.getName().toLowerCase().endsWith(suffix);
    }
}
