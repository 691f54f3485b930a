/*
 * Marks a Runnable as a task without adding any methods of its own.
 */
package com.lorromex.capture.tasks;

public abstract interface RunnableTask extends Runnable
{
}
