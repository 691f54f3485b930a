/*
 * Holds one call to invoke on a JsBridge, with its name, flag and arguments, so it can run later
 * as a Runnable.
 */
package com.lorromex.common;

class DeferredCall implements Runnable
{
	final String name;
	final boolean flag;
	final String[] args;
	final JsBridge target;
	
	DeferredCall(JsBridge target, String name, boolean flag, String[] args)
	{
		this.target = target;
		this.name = name;
		this.flag = flag;
		this.args = args;
	}
	
	public void run()
	{
		target.invoke(name, flag, args);
	}
}
