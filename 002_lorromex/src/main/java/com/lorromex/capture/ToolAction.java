package com.lorromex.capture;

import com.lorromex.Annotation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools menu entry: draws with the given tool from now on, and remembers it.
 */
class ToolAction implements ActionListener {
	final AnnotationPlayImageContainer aipic;
	final Annotation.Type tool;

	ToolAction(AnnotationPlayImageContainer aipic, Annotation.Type tool) {
		this.aipic = aipic;
		this.tool = tool;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.aipic.m_shapeDraw = tool;
		this.aipic.m_annotatingState.set("drawTool", tool);
		this.aipic.m_annotatingState.save();
		this.aipic.loadDrawSettings();
	}
}
