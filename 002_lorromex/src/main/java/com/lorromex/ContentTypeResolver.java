/*
 * Serves every requested path as a generic binary stream that reads from the owning encoder's
 * audio source, whatever path is asked for.
 */
package com.lorromex;

import java.io.InputStream;

import com.lorromex.common.ResourceProvider;

class ContentTypeResolver implements ResourceProvider {
    final FFmpegEncoder owner;

    ContentTypeResolver(FFmpegEncoder owner) {
        this.owner = owner;
	}

    @Override
    public String getContentType(String path) {
        return "application/binary";
	}

    @Override
    public InputStream openResource(String path) {
        return new SourceInputStream(owner.audioSource);
	}

}
