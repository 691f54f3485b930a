package com.lorromex.capture;

import com.lorromex.FrameImageWriter;
import com.lorromex.common.Logger;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Uploads the JPEG previews first and the recording file last, reporting all of them as one
 * combined progress range.
 */
class UploadThread extends Thread {
	final ScreencastUploader uploadTask;

	UploadThread(ScreencastUploader uploadTask) {
		this.uploadTask = uploadTask;
	}

	@Override
	public void run() {
		boolean success = false;
		int errorCode = -1;
		String response = "";
		try {
			// The file size is the starting point of the total, and each preview's encoded size is
			// added to it.
			long fileSize = uploadTask.file.length();
			long totalSize = fileSize;

			// Prepare previews, if necessary
			Map<String, byte[]> previewDataByUrl = new HashMap<String, byte[]>();
			Map<String, Integer> widthByUrl = new HashMap<String, Integer>();
			if (uploadTask.thumbnailImage != null) {
				Set<Map.Entry<Integer, String>> entrySet = uploadTask.previewUrls
						.entrySet();
				for (Map.Entry<Integer, String> previewEntry : entrySet) {
					final int maxWidth = previewEntry.getKey().intValue();
					int width = uploadTask.thumbnailImage.getWidth();
					int height = uploadTask.thumbnailImage.getHeight();
					final Dimension previewSize = new Dimension(width, height);
					// A key of 0 or less keeps the thumbnail size; otherwise the height is scaled
					// to keep the aspect ratio, e.g. 1280x720 at 640 gives 640x360.
					if (maxWidth > 0) {
						previewSize.setSize(maxWidth, previewSize.height
								* maxWidth / previewSize.width);
					}
					ByteArrayOutputStream buffer = new ByteArrayOutputStream(
							100000);
					Logger.info("Preparing upload for preview with dimension: "
							+ previewSize);
					FrameImageWriter writer = new FrameImageWriter(buffer,
							previewSize, "jpeg");
					// The previews are encoded before any upload starts, so totalSize is final
					// before the first performUpload call.
					totalSize += writer.writeFrameAndGetSize(uploadTask.thumbnailImage);
					previewDataByUrl.put(previewEntry.getValue(),
							buffer.toByteArray());
					// The width is stored per URL so the file name can be rebuilt later; two keys
					// that share one URL leave only the last preview.
					widthByUrl.put(previewEntry.getValue(), maxWidth);
					writer.close();
				}
			}

			// Upload the previews, if we have any.
			long uploadOffset = 0;
			Set<Map.Entry<String, byte[]>> previewEntrySet = previewDataByUrl
					.entrySet();
			for (Map.Entry<String, byte[]> uploadEntry : previewEntrySet) {
				String url = uploadEntry.getKey();
				byte[] previewData = uploadEntry.getValue();
				Integer width = widthByUrl.get(url);
				String previewFileName = "preview" + uploadTask.uploadName
						+ width + ".jpg";
				PreviewUploadSource src = new PreviewUploadSource(this,
						previewData);
				uploadTask.performUpload(url, previewFileName, src,
						previewData.length, "image/jpeg", uploadOffset,
						totalSize);
				// Each upload begins where the previous one ended, so progress rises steadily
				// across previews and the file.
				uploadOffset += previewData.length;

				// A stop request skips the remaining previews and also the file upload below.
				if (!uploadTask.running)
					break;
			}

			// Upload the file
			if (uploadTask.running) {
				FileInputStream in = new FileInputStream(uploadTask.file);
				try {
					FileStreamSource src = new FileStreamSource(this, in);
					response = uploadTask.performUpload(uploadTask.url,
							uploadTask.file.getName(), src, fileSize,
							uploadTask.contentType, uploadOffset,
							totalSize);
				} finally {
					in.close();
				}
			}
			// The upload counts as a success only if it was not stopped along the way.
			success = uploadTask.running;
		} catch (UploadScreencast.HTTPResponseNot200Exception e) {
			Logger.error(e);
			errorCode = e.getHttpError();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			// The listener is always told the outcome; errorCode stays -1 unless the server
			// returned a non-200 status.
			uploadTask.listener.onComplete(success, response, errorCode);
		}
	}
}
