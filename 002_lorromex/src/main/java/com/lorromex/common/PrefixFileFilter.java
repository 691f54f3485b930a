/*
 * Accepts names starting with the prefix plus a dot, so prefix log matches log.1 but not logfile.
 */
package com.lorromex.common;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFileFilter implements FilenameFilter {

    PrefixFileFilter(String prefix) {
        this.prefix = prefix;
    }

    public boolean accept(File parent, String name) {
        return name.startsWith(prefix + ".");
    }

    final String prefix;
}
