/*
 * Mirrors the plugin logger's messages into plugins/TeamPlugin/log.txt, which is emptied each time
 * the hook is installed. hookIntoLogger opens the file and registers a handler that writes each
 * record. unhookIntoLogger, which also runs when the handler is closed, detaches the handler and
 * closes the file.
 */
package com.gmail.louis1234567890987654321.teams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

class FileLogger {
	private static final File logFile = new File("plugins/TeamPlugin/log.txt");
	private static Handler handler;
	private static PrintWriter toFile;
	protected static void hookIntoLogger() {
		// Deleting and recreating the file means each hook starts with an empty log.
		if (logFile.exists()) logFile.delete();
		try {
			logFile.createNewFile();
			toFile = new PrintWriter(logFile);
		} catch (FileNotFoundException ex) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Could not open " + logFile, ex);
			return;
		} catch (IOException ex) {
			TeamPlugin.inst.getLogger().log(Level.WARNING, "Could not open " + logFile, ex);
			return;
		}
		Handler h = new Handler() {

			@Override
			public void publish(LogRecord record) {
				publishR(record);
			}
			
			@Override
			public void flush() {}

			@Override
			public void close() throws SecurityException {
				unhookIntoLogger();
			}
		};
		TeamPlugin.inst.getLogger().addHandler(h);
		handler = h;
	}
	/**
	 * Does nothing unless hookIntoLogger succeeded.
	 */
	protected static void unhookIntoLogger() {
		if (handler == null) return;
		TeamPlugin.inst.getLogger().removeHandler(handler);
		toFile.flush();
		toFile.close();
		handler = null;
		toFile = null;
	}
	protected static void publishR(LogRecord r) {
		// Writes only the raw message, with no level, time or parameter substitution, and flushes
		// after each line.
		toFile.println(r.getMessage());
		toFile.flush();
	}
}
