/*
 * Serves the upload file by seeking one shared FileInputStream to the requested offset and
 * returning that same stream. Each call therefore moves the position for every holder of the
 * stream.
 */
package com.lorromex.capture;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class FileStreamSource implements ImageStreamSource {
    final FileInputStream stream;
    final UploadSession owner;

    FileStreamSource(UploadSession uploadSession, FileInputStream fileinputstream) {
        owner = uploadSession;
        stream = fileinputstream;
    }

    @Override
    public InputStream openStreamAt(int offset) {
        try {
            stream.getChannel().position(offset);
            return stream;
        } catch (IOException ioe) {
            // An IO failure is rethrown unchecked, with the upload file named in the message.
            throw new RuntimeException("Failed to set file position to 0 for upload file: " + owner.upload.file);
        }
    }
}
