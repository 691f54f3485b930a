package com.lorromex.common;

import java.util.LinkedList;

/**
 * A queue of tasks run one after another on this thread, in the order they were added. The thread
 * is a daemon unless set otherwise, and starts with the first task.
 */
public class ScriptThread extends Thread
{
	private final LinkedList queue = new LinkedList();
	private Runnable currentTask;
	private boolean logging = true;
	private boolean stopped;

	public ScriptThread(String name)
	{
		super(name);
		setDaemon(true);
	}

	public void setLogging(boolean logging)
	{
		this.logging = logging;
	}

	/**
	 * Adds a task behind the others; after shutdown, tasks are dropped.
	 */
	public synchronized void enqueue(Runnable task)
	{
		if (stopped)
		{
			Logger.warn("Dropping task on stopped queue " + getName() + ": " + task);
			return;
		}
		queue.addLast(task);
		if (getState() == State.NEW)
			start();
		notifyAll();
	}

	public void submit(Runnable task)
	{
		enqueue(task);
	}

	public void queue(Runnable task)
	{
		enqueue(task);
	}

	/**
	 * The tasks not yet done: those waiting and the one running.
	 */
	public synchronized int getQueueSize()
	{
		return queue.size() + (currentTask == null ? 0 : 1);
	}

	public synchronized Runnable getCurrentTask()
	{
		return currentTask;
	}

	/**
	 * Interrupts the running task; the tasks behind it still run.
	 */
	public synchronized void interruptCurrentTask()
	{
		if (currentTask != null)
			interrupt();
	}

	public void cancel()
	{
		interruptCurrentTask();
	}

	/**
	 * Takes no more tasks and ends the thread once those already queued are done (so the calls to
	 * the page that JsBridge queued before it closes still go out).
	 */
	public synchronized void shutdown()
	{
		stopped = true;
		queue.addLast(new NoOpTask(this));
		notifyAll();
	}

	/**
	 * Drops the waiting tasks, shuts the queue down and waits for the thread to end. A task still
	 * running after STOP_WAIT_MS is interrupted: JDK code it calls (font loading) can clear the
	 * interrupt that was to stop it.
	 */
	public void release()
	{
		synchronized (this)
		{
			queue.clear();
			shutdown();
		}
		if (getState() != State.NEW)
		{
			try
			{
				join(ThreadUtil.STOP_WAIT_MS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			interruptCurrentTask();
			ThreadUtil.joinThread(this, getName());
		}
	}

	public void run()
	{
		while (true)
		{
			Runnable task;
			synchronized (this)
			{
				while (queue.isEmpty())
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						// an interrupt meant for a task that already ended
					}
				}
				task = (Runnable) queue.removeFirst();
				if (task instanceof NoOpTask && stopped)
					return;
				currentTask = task;
			}
			try
			{
				if (logging)
					Logger.debug("Running task on " + getName() + ": " + task);
				task.run();
			}
			catch (Throwable t)
			{
				Logger.error("Task failed on " + getName() + ": " + task, t);
			}
			finally
			{
				synchronized (this)
				{
					currentTask = null;
					Thread.interrupted();
				}
			}
		}
	}
}
