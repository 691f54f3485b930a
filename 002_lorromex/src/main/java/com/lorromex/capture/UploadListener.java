/*
 * Callback for upload progress as a percentage and for the final outcome.
 */
package com.lorromex.capture;

public interface UploadListener {
    public void onProgress(int percent);
    public void onComplete(boolean success, String response, int code);
}
