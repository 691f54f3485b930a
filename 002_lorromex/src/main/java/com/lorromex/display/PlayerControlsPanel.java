package com.lorromex.display;

import java.awt.Graphics;
import java.awt.Panel;

/**
 * The bar under the player image: shows the image the player controls render.
 */
class PlayerControlsPanel extends Panel {

	final PlayerControls owner;

	PlayerControlsPanel(PlayerControls owner) {
		this.owner = owner;
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (g == null)
			return;
		if (owner.buffer != null)
			g.drawImage(owner.buffer, 0, 0, null);
	}
}
