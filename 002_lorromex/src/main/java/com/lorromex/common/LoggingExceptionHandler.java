/*
 * Writes any uncaught exception from a thread to the error log, with that thread's name.
 */
package com.lorromex.common;

final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler
{
	public void uncaughtException(Thread t, Throwable e)
	{
		Logger.error("Uncaught exception in thread: "+t.getName(), e);
	}
}
