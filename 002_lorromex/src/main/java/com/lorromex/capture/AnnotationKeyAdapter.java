package com.lorromex.capture;

import com.lorromex.Annotation;
import com.lorromex.common.OsInfo;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

 /**
  * Keyboard shortcuts for annotating; they act on key release.
  */
 class AnnotationKeyAdapter extends KeyAdapter {
	final DeferredInit owner;

	AnnotationKeyAdapter(DeferredInit owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (this.owner.container.m_showingHelp)
				return;
			// An escape within 1 second of closing the draw chooser is ignored, so the key that
			// closed the chooser does not also leave.
			if (System.currentTimeMillis()
					- this.owner.container.m_lastClosedDrawChooser < 1000L)
				return;
			// Escape closes the innermost thing first: popup, then exit prompt, then the whole
			// session.
			if (this.owner.container.m_popup != null) {
				this.owner.container.m_popup.setVisible(false);
				return;
			}
			if (this.owner.container.m_popupExit) {
				this.owner.container.m_popupExit = false;
				if (this.owner.container.m_popupExitTimer != null) {
					this.owner.container.m_popupExitTimer.stop();
					this.owner.container.m_popupExitTimer = null;
				}
				return;
			}
			this.owner.container.m_callback.onStateReset();
		} else if (e.getKeyCode() == KeyEvent.VK_E
				|| e.getKeyCode() == KeyEvent.VK_DELETE)
			this.owner.container.clearDrawings();
		else if (e.getKeyCode() == KeyEvent.VK_C)
			this.owner.container.showColorChooser();
		else if (e.getKeyCode() == KeyEvent.VK_T)
			this.owner.container.showToolMenu();
		else if (e.getKeyCode() == KeyEvent.VK_I)
			this.owner.container.zoomAt(
					this.owner.container.getMousePosition(), true);
		else if (e.getKeyCode() == KeyEvent.VK_O)
			this.owner.container.zoomAt(
					this.owner.container.getMousePosition(), false);
		else if (e.getKeyCode() == KeyEvent.VK_H)
			this.owner.container.showHelp();
		else if (e.getKeyCode() == KeyEvent.VK_Z
				&& (OsInfo.isMacOsX() && e.isMetaDown() || OsInfo.isWindows()
						&& e.isControlDown()))
			this.owner.container.undo();
		else if (e.getKeyCode() == KeyEvent.VK_Y
				&& (OsInfo.isMacOsX() && e.isMetaDown() || OsInfo.isWindows()
						&& e.isControlDown()))
			this.owner.container.redo();
		// Key '1' selects free drawing, the following digit keys select the draw tools in order
		else if (e.getKeyCode() > '0'
				&& e.getKeyCode() <= '1' + this.owner.container.m_drawTools
						.size()) {
			if (e.getKeyCode() == '1') {
				this.owner.container.m_shapeDraw = null;
				this.owner.container.m_annotatingState.remove("drawTool");
				this.owner.container.m_annotatingState.save();
			} else {
				this.owner.container.m_shapeDraw = this.owner.container.m_drawTools
						.get(e.getKeyCode() - '1' - 1);
				this.owner.container.m_annotatingState.set("drawTool",
						this.owner.container.m_shapeDraw);
				this.owner.container.m_annotatingState.save();
			}
			this.owner.container.loadDrawSettings();
			this.owner.container.repaint();
		} else if (this.owner.container.m_zoom != null
				&& this.owner.container.m_zoomDestination == null) {
			// The zoom is moved as a copy and assigned only after clamping, so it never goes past
			// the image edges.
			Rectangle rZoom = new Rectangle(this.owner.container.m_zoom);
			if (e.getKeyCode() == KeyEvent.VK_RIGHT)
				rZoom.x += 5;
			else if (e.getKeyCode() == KeyEvent.VK_LEFT)
				rZoom.x -= 5;
			else if (e.getKeyCode() == KeyEvent.VK_UP)
				rZoom.y -= 5;
			else if (e.getKeyCode() == KeyEvent.VK_DOWN)
				rZoom.y += 5;
			else
				return;

			// The left and top limits are applied first, then right and bottom; a zoom larger than
			// the image ends with a negative origin.
			if (rZoom.x < 0)
				rZoom.x = 0;
			if (rZoom.y < 0)
				rZoom.y = 0;
			if (rZoom.x + rZoom.width > this.owner.container.m_currentImage
					.getWidth())
				rZoom.x = this.owner.container.m_currentImage.getWidth()
						- rZoom.width;
			if (rZoom.y + rZoom.height > this.owner.container.m_currentImage
					.getHeight())
				rZoom.y = this.owner.container.m_currentImage.getHeight()
						- rZoom.height;
			this.owner.container.m_zoom = rZoom;

			((List) this.owner.container.getCurrentMark().obj)
					.add(Annotation.ofZoom(this.owner.container.m_zoom));
			this.owner.container.m_drawPositions.save();

			this.owner.container.paint(this.owner.container.getGraphics());
		}
	}
}
