package com.lorromex.capture;

/**
 * Opens the container's tool menu; queued by DeferredQueryListener.
 */
class QueryRunnable implements Runnable {
	final DeferredQueryListener owner;

	QueryRunnable(DeferredQueryListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.aipic.showToolMenu();
	}
}
