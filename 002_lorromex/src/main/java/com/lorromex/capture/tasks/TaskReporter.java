/*
 * Declares the status, progress, error, result and cancel callbacks through which a task reports
 * to its caller.
 */
package com.lorromex.capture.tasks;

public abstract interface TaskReporter
{
	public abstract void setStatus(String statusText);

	public abstract void setProgress(int percent);

	public abstract void showError(int errorCode);

	public abstract void reportResult(int errorCode, String result);

	public abstract void cancel();
}
