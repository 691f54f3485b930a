/*
 * Asks a Yes/No question through the toggle's controller and runs the stored action command only
 * when the first option, Yes, is chosen.
 */
package com.lorromex.display;

import com.lorromex.common.Actions;

class ConfirmActionRunnable implements Runnable {
	public void run() {
		if (div.controller.askOption(body, new String[]{"Yes", "No"}, 0) == 0)
			Actions.perform(command);
	}

	ConfirmActionRunnable(final InternalAudioToggle d, final String body, final String commandIn) {
		super();
		this.div = d;
		this.body = body;
		this.command = commandIn;
	}

	final InternalAudioToggle div;
	final String body;
	final String command;
}
