package com.lorromex.capture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the upload file; each open rewinds the one shared stream instead of opening a new one.
 */
class FileStreamSource implements ClipStreamProvider {
	final FileInputStream in;
	final UploadThread uploadThread;

	FileStreamSource(UploadThread uploadThread, FileInputStream in) {
		this.uploadThread = uploadThread;
		this.in = in;
	}

	@Override
	public InputStream openStream(int resumePos) {
		try {
			// Positioning the channel also moves this stream, so a retry resumes at resumePos.
			this.in.getChannel().position(resumePos);
		} catch (IOException e) {
			throw new RuntimeException(
					"Failed to set file position to 0 for upload file: "
							+ this.uploadThread.uploadTask.file);
		}
		return this.in;
	}
}
