/*
 * Each getImage call returns a new screen capture of boundsSource's current bounds, taken by the
 * service's robot.
 */
package com.lorromex;

import java.awt.image.BufferedImage;

class ResumeAction implements ImageSupplier{

	final LineListener2 boundsSource;
	final RecordingService service;
	ResumeAction(RecordingService service, LineListener2 boundsSource) {
		this.service = service;
		this.boundsSource = boundsSource;
	}
	public BufferedImage getImage() {
		return service.robot.createScreenCapture(boundsSource.getBounds());
	}
	
}
