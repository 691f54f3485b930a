/*
 * Logging target that takes either one leveled message or varargs info, warn and error messages.
 */
package com.lorromex.common;

public interface LogSink {
    void logWithLevel(String msg, int level);

    void info(String... msgs);
    void warn(String... msgs);
    void error(String... msgs);
}
