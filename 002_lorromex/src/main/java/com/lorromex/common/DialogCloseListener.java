/*
 * Closes the HtmlDialog it was built with whenever the control it listens to fires an action.
 */
package com.lorromex.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener
{
	final HtmlDialog dialog;

	DialogCloseListener(HtmlDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.close();
	}
	
	
}
