/*
 * Declares a single callback, onComplete, with no arguments and no result.
 */
package com.lorromex.capture.tasks;

public abstract interface CompletionListener {
	public abstract void onComplete();
}
