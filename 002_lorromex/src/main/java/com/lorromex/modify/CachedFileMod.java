/*
 * Keeps the last MediaPath it built, so repeated lookups for one name reuse that object; a
 * different name replaces the single cached entry.
 */
package com.lorromex.modify;

import com.lorromex.common.MediaPath;

public class CachedFileMod extends ModifierBase {
    protected String cachedPath;
    protected MediaPath cachedMedia;

    @Override
    public boolean isApplicable(String filename) {
        return MediaPath.isMediaPath(filename);
    }

    protected MediaPath getMediaPath(String name) {
        // Checking cachedMedia first keeps the first call from comparing against an unset
        // cachedPath.
        if (cachedMedia != null) {
            if (cachedPath.equals(name)) {
                return cachedMedia;
            }
        }
        cachedPath = name;
        cachedMedia = new MediaPath(name);
        return cachedMedia;
    }
}
