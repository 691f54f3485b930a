/*
 * Runnable that keeps a CommandHandler but does nothing when run.
 */
package com.lorromex.proxy;

class IdleTask implements Runnable {
	
	final CommandHandler owner;
	IdleTask(CommandHandler owner) {
		this.owner = owner;
	}

	public void run() {
	}

}
