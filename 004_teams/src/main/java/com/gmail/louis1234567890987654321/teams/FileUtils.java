/*
 * Deletes a file or a directory tree recursively, emptying each directory before deleting it,
 * since File.delete fails on a non-empty directory.
 */
package com.gmail.louis1234567890987654321.teams;

import java.io.File;

class FileUtils {
	protected static void delete(File f) {
		if (f.isDirectory()) deleteDirectory(f);
		else deleteFile(f);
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
