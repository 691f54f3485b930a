/*
 * Shares one SourceDataLine across the whole process. openSourceLine opens it on the first request
 * and returns that same line for later requests in an equal format. Callers register with addUser
 * and removeUser. Removing the last user stops, flushes and closes the line and clears both
 * fields, so a later open may use a new format. A shutdown hook, registered when the class loads,
 * closes a line still open at exit.
 */
package com.lorromex.common;

import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioLineManager {
    //One source line that is shared by all users.

    static SourceDataLine sourceLine;
    static AudioFormat sourceFormat;
    static {
        Runtime.getRuntime().addShutdownHook(new Thread(new MainLineShutdownHook()));
    }

    public synchronized static SourceDataLine openSourceLine(AudioFormat format) throws LineUnavailableException {
        // Formats are matched by their toString text, so separate but equivalent AudioFormat
        // objects share the line. A different format while the line is open is refused rather than
        // reopened.
        if (sourceLine != null && sourceFormat.toString().equals(format.toString())) {
            return sourceLine;
        } else if (sourceLine != null) {
            throw new LineUnavailableException("Can't get main source line since its open with another format: " + sourceFormat + " != " + format);
        }

        sourceFormat = format;
        Logger.debug((Object) ("Opening main source line with format: " + sourceFormat));
        SourceDataLine line = AudioSystem.getSourceDataLine(sourceFormat);
        // The line is opened here but not started, so starting playback is left to callers.
        line.open(sourceFormat);
        sourceLine = line;
        return sourceLine;
    }

    private static Set users = new HashSet();

    public synchronized static void addUser(Object user) {
        Logger.debug((Object) ("Marking that this user wants main source line: " + user + " (current num users: " + users.size() + ")"));
        users.add(user);
    }

    public synchronized static void removeUser(Object user) {
        if (users.remove(user)) {
            Logger.debug((Object) ("Marking that this user no longer wants main source line: " + user));
        } else {
            Logger.warn("Trying to remove user that isn't in our set: " + user);
        }
        if (!users.isEmpty()) {
            Logger.debug((Object) ("NOT closing main source line since we still have users: " + users.size()));
            return;
        }

        if (sourceLine != null) {
            Logger.debug((Object) ("Closing main source line: " + sourceLine));
            sourceLine.stop();
            sourceLine.flush();
            sourceLine.close();
            sourceLine = null;
            sourceFormat = null;
        }
    }
}
