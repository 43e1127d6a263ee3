package org.torvitia.generic;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Adds to files every file under root, at any depth, that the filter accepts. Folders are
     * descended into and never added themselves.
     */
    public static void getAllMatchingFiles(File root, ArrayList<File> files, FilenameFilter filter) {
        File[] children = root.listFiles();
        // listFiles gives null for a file or a folder that cannot be read
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                getAllMatchingFiles(child, files, filter);
            } else if (filter.accept(root, child.getName())) {
                files.add(child);
            }
        }
    }
}
