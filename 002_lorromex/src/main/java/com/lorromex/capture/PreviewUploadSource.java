package com.lorromex.capture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Supplies an in-memory preview image to the uploader, restartable at any byte offset.
 */
class PreviewUploadSource implements ClipStreamProvider {
	final UploadThread uploadThread;
	final byte[] previewData;

	PreviewUploadSource(UploadThread uploadThread, byte[] previewData) {
		this.uploadThread = uploadThread;
		this.previewData = previewData;
	}

	@Override
	public InputStream openStream(int resumePos) {
		return new ByteArrayInputStream(previewData, resumePos,
				previewData.length - resumePos);
	}
}
