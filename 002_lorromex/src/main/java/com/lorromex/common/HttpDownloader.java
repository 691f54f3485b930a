package com.lorromex.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens a download over HTTP.
 */
public class HttpDownloader {
    public static InputStream openStream(String url) {
        try {
            return new URL(url).openStream();
        } catch (IOException e) {
            throw new RuntimeException("Failed to open download: " + url, e);
        }
    }
}
