package com.lorromex;

/**
 * The upload's side that a custom uploader (Handler) is handed; no members of its own.
 */
public interface UploadHandler {
}
