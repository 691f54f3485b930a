package com.lorromex.capture;

/**
 * Unchecked, and it carries the HTTP status so the upload thread can report it.
 */
public class UploadScreencast$HTTPResponseNot200Exception extends RuntimeException {

    private int m_httpError;

    public int getHttpError() {
        return m_httpError;
    }

    public UploadScreencast$HTTPResponseNot200Exception(String msg, int httpError) {
        super(msg);
        m_httpError = httpError;
    }
}
