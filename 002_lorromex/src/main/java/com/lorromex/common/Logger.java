package com.lorromex.common;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The program's log: every message goes to standard error, in the LogFormatter layout. It works
 * in a sandboxed applet too: an anonymous logger needs no logging permission.
 */
public final class Logger
{
	private static final java.util.logging.Logger log = java.util.logging.Logger.getAnonymousLogger();

	static {
		final Formatter formatter = new LogFormatter();
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.err.print(formatter.format(record));
			}

			public void flush() {
				System.err.flush();
			}

			public void close() {
			}
		});
		log.setLevel(Level.ALL);
		try {
			Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler());
		} catch (SecurityException e) {
			warn("Uncaught exceptions are not logged here: " + e.getMessage());
		}
	}

	private Logger() {
	}

	public static void debug(Object message) {
		log.log(Level.FINE, String.valueOf(message));
	}

	public static void info(Object message) {
		log.log(Level.INFO, String.valueOf(message));
	}

	public static void log(Object message) {
		info(message);
	}

	public static void warn(Object message) {
		log.log(Level.WARNING, String.valueOf(message));
	}

	public static void warn(String message, Throwable t) {
		log.log(Level.WARNING, message, t);
	}

	public static void error(Object message) {
		if (message instanceof Throwable)
			error("", (Throwable)message);
		else
			log.log(Level.SEVERE, String.valueOf(message));
	}

	public static void error(String message, Throwable t) {
		log.log(Level.SEVERE, message, t);
	}

	public static void exception(Throwable t) {
		error("", t);
	}

	public static void logException(Throwable t) {
		error("", t);
	}

	public static void logException(String message, Throwable t) {
		error(message, t);
	}

	public static void failure(String message, Throwable t) {
		error(message, t);
	}

	public static void logError(String message) {
		error(message);
	}

	public static void logError(String message, Throwable t) {
		error(message, t);
	}
}
