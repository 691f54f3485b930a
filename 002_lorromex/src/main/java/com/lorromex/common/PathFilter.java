/*
 * Decides whether a file name is accepted and evaluates a condition string.
 */
package com.lorromex.common;

public interface PathFilter {
    public boolean accepts(String fileName);
    public boolean evaluate(String condition);
}
