package com.gmail.louis1234567890987654321.teams;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the given file or directory and all of its subdirectories and files<p>
     * If f is a directory, it will delete it's subdirectories and files recursively.
     * @param f the file or directory to delete
     */
    public static void delete(File f) {
        if (f.isDirectory()) deleteDirectory(f);
        else deleteFile(f);
    }

    /**
     * Children are deleted first, since File.delete only removes a directory once it is empty.
     */
    private static void deleteDirectory(File f) {
        File[] subFiles = f.listFiles();
        for (File subFile : subFiles) {
            delete(subFile);
        }
        f.delete();
    }

    private static void deleteFile(File f) {
        f.delete();
    }
    
}
