/*
 * Opens a resource by relative path and names its content type.
 */
package com.lorromex.common;

import java.io.InputStream;

public interface ResourceProvider {
    InputStream openResource(String relativePath);

    String getContentType(String relativePath);
}
