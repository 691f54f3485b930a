/*
 * Runnable that triggers the held display item's action each time it is run.
 */
package com.lorromex.display;

class ControlRefreshTask implements Runnable
{
	final DisplayItem control;

	ControlRefreshTask(DisplayItem control)
	{
		this.control = control;
	}
    public void run()
	{
		this.control.runAction();
	}
}
