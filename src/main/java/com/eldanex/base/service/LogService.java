package com.eldanex.base.service;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logs through java.util.logging, to a file in the folder setLogger names.
 */
public class LogService {
	private static Logger logger = Logger.getLogger(IEldanex.loggername);

	/** Logs from now on to dir/name.log, at level and above. */
	public static synchronized void setLogger(File dir, String name, Level level) {
		try {
			dir.mkdirs();
			Logger l = Logger.getLogger(name);
			for (Handler h : l.getHandlers()) {
				l.removeHandler(h);
				h.close();
			}
			FileHandler handler = new FileHandler(new File(dir, name + ".log").getAbsolutePath(), true);
			handler.setFormatter(new SimpleFormatter());
			l.addHandler(handler);
			l.setLevel(level);
			logger = l;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "cannot log to " + dir + ": " + e);
		}
	}

	public static void log(String message, Level level) {
		logger.log(level, message);
	}

	/** The current thread's call stack, at most depth frames, one a line. */
	public static String getCallTrace(int depth) {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (int i = 2; i < trace.length && i < depth + 2; i++) {
			sb.append(trace[i]).append('\n');
		}
		return sb.toString();
	}
}
