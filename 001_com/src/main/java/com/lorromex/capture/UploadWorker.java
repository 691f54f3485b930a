/*
 * Runs one upload job on its own thread. It renders JPEG previews of the job's preview image,
 * uploads each one, then uploads the job's file. Every job.upload call gets a start position and
 * one shared total size, so byte offsets run across previews and file in order. job.active is
 * checked between steps to stop early, and doneListener gets one uploadFinished call with the
 * result.
 */
package com.lorromex.capture;

import com.lorromex.ImageFrameWriter;
import com.lorromex.common.Log;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

class UploadWorker extends Thread {
    final UploadJob job;

    UploadWorker(UploadJob uploadjob) {
        super();
        job = uploadjob;
    }

    public void run() {
        boolean success = false;
        // Stays -1 unless an HTTPResponseNot200Exception supplies the status.
        int httpError = -1;
        String url = "";

        try {
            long fileSize = job.file.length();
            // Becomes the file size plus every rendered preview's size, and is passed unchanged to
            // every upload call.
            long totalSize = fileSize;

            Map<String, byte[]> previewData = new HashMap<String, byte[]>();
            Map<String, Integer> previewHeights = new HashMap<String, Integer>();

            if (job.previewImage != null) {
                for (Entry<Integer, String> previewSize : job.previewSizes
                        .entrySet()) {

                    // Keys are the requested sizes and values are the upload paths; a key of zero
                    // or less keeps the image's own size.
                    int heightToGenerate = previewSize.getKey();
                    Dimension dimension = new Dimension(
                            job.previewImage.getWidth(),
                            job.previewImage.getHeight());

                    // The key becomes the new width, and the height is scaled by integer division
                    // to keep the aspect ratio: an 800x600 image with key 200 gives 200x150.
                    if (heightToGenerate > 0) {
                        dimension = new Dimension(heightToGenerate,
                                (dimension.height * heightToGenerate)
                                        / dimension.width);
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream(
                            100000);
                    Log.info((Object) ("Preparing upload for preview with dimension: "
                            + dimension));
                    ImageFrameWriter writer = new ImageFrameWriter(baos,
                            dimension, "jpeg");
                    totalSize += writer
                            .writeFrameAndGetSize(job.previewImage);

                    // Previews are keyed by path, so two sizes sharing one path leave only the
                    // last one rendered.
                    previewData.put(previewSize.getValue(),
                            baos.toByteArray());

                    previewHeights.put(previewSize.getValue(),
                            heightToGenerate);

                    writer.close();
                }
            }

            long startPosition = 0;

            // HashMap order is unspecified, so previews may go up in any order. startPosition
            // grows by each preview's byte count, so the file starts after all of them.
            for (Entry<String, byte[]> entry : previewData.entrySet()) {
                final String path = entry.getKey();
                final byte[] dataBytes = entry.getValue();
                final Integer height = previewHeights.get(path);

                // With a key of 200, the name ends in 200.jpg.
                String filename = "preview" + job.prefix + height + ".jpg";
                ByteArrayStreamSource streamSource = new ByteArrayStreamSource(
                        this, dataBytes);
                job.upload(path, filename, streamSource,
                        dataBytes.length, "image/jpeg",
                        startPosition, totalSize);
                startPosition += dataBytes.length;
                // A cancelled job stops here, skipping the remaining previews and, through the
                // check below, the main file.
                if (!job.active) {
                    break;
                }
            }

            if (job.active) {
                FileInputStream fileInputStream = new FileInputStream(
                        job.file);
                try {
                    FileStreamSource streamSource = new FileStreamSource(
                            this, fileInputStream);
                    url = job.upload(job.uploadPath,
                            job.file.getName(), streamSource,
                            fileSize, job.contentType,
                            startPosition, totalSize);
                } finally {
                    // Closing in finally releases the file even when upload throws.
                    fileInputStream.close();
                }
            }
            // Read after the uploads, so a job whose active flag was cleared before this point
            // reports failure.
            success = job.active;
        } catch (UploadScreencast$HTTPResponseNot200Exception e) {
            Log.error(e);
            httpError = e.getHttpError();
        } catch (Exception e) {
            Log.error(e);
        } finally {
            // Runs on success, cancellation and every caught failure; url stays empty unless the
            // file upload returned one.
            job.doneListener.uploadFinished(success, url, httpError);
        }
    }
}
