/*
 * Deletes a file or a whole directory tree depth-first: delete dispatches on isDirectory, and
 * deleteDirectory deletes each child before removing the emptied directory.
 */
package com.gmail.louis1234567890987654321.datamanagerapi;

import java.io.File;

class FileUtils {
    protected static void delete(File f) {
        if (f.isDirectory()) {
            deleteDirectory(f);
        } else {
            deleteFile(f);
        }
    }

    private static void deleteDirectory(File f) {
        File[] subF = f.listFiles();
        for (File subFile : subF) {
            delete(subFile);
        }
        f.delete();
    }

    private static void deleteFile(File f) {
        f.delete();
    }
}
