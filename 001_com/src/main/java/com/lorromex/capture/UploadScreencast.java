package com.lorromex.capture;

/**
 * Holds the upload's failure for an HTTP status outside 2xx.
 */
public class UploadScreencast {

/**
 * Unchecked, and it carries the HTTP status so the upload thread can report it.
 */
public static class HTTPResponseNot200Exception extends RuntimeException {

    private int m_httpError;

    public int getHttpError() {
        return m_httpError;
    }

    public HTTPResponseNot200Exception(String msg, int httpError) {
        super(msg);
        m_httpError = httpError;
    }
}
}
