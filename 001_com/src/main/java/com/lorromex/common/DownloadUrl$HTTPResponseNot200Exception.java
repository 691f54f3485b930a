/*
 * Unchecked exception that keeps the HTTP status code alongside its message.
 */
package com.lorromex.common;

public class DownloadUrl$HTTPResponseNot200Exception extends RuntimeException {
        private int m_httpError;

        public DownloadUrl$HTTPResponseNot200Exception(String message, int httpError) {
            super(message);
            m_httpError = httpError;  
        }
    }
