package com.lorromex.common;

/**
 * Stops and waits for threads by name, so the log tells which thread was waited for.
 */
public final class ThreadUtil
{
	/**
	 * How long a stopped thread is waited for before it is left to end by itself.
	 */
	static final long STOP_WAIT_MS = 5000;

	private ThreadUtil() {
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Interrupts the thread and waits for it to end, at most STOP_WAIT_MS.
	 */
	public static void stopThread(Thread t, String name, boolean log) {
		if (t == null || t == Thread.currentThread())
			return;
		if (log)
			Logger.info("Stopping thread: " + name);
		t.interrupt();
		try {
			t.join(STOP_WAIT_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (t.isAlive())
			Logger.warn("Thread did not stop: " + name);
		else if (log)
			Logger.info("Thread stopped: " + name);
	}

	public static void stopThread(Thread t, String name) {
		stopThread(t, name, false);
	}

	/**
	 * Waits until the thread has ended.
	 */
	public static void joinThread(Thread t, String name, boolean log) {
		if (t == null || t == Thread.currentThread())
			return;
		if (log)
			Logger.info("Waiting for thread: " + name);
		try {
			t.join();
		} catch (InterruptedException e) {
			Logger.warn("Interrupted while waiting for thread: " + name);
			Thread.currentThread().interrupt();
		}
	}

	public static void joinThread(Thread t, String name) {
		joinThread(t, name, false);
	}

	public static void join(Thread t, String name, boolean log) {
		joinThread(t, name, log);
	}

	public static void join(Thread t, String name) {
		joinThread(t, name, false);
	}

	public static void waitFor(Thread t, String name) {
		joinThread(t, name, false);
	}
}
