package com.lorromex;

/**
 * A custom uploader: uploads with the given callback, upload handler and store.
 */
public interface Handler {
    void upload(CaptureCallback cb, UploadHandler handler, Marker frame);
}
