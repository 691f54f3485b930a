/*
 * Logs any exception that escapes a thread, labelled with the name given at construction rather
 * than the thread's own name.
 */
package com.lorromex.common;

final class NamedExceptionHandler implements Thread.UncaughtExceptionHandler
{
	final String threadName;

	NamedExceptionHandler(String threadName)
	{
		this.threadName = threadName;
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		Logger.logException("Uncaught exception in thread: " + threadName, e);
	}
}
