/*
 * Formats java.util.logging records as one line of localized date and time, level name and
 * message, followed by the stack trace of any attached throwable.
 */
package com.lorromex.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

final class LogFormatter extends Formatter {
    private MessageFormat timeFormat;

    private Date date;
    private Object[] dateArgs;
    private String lineSeparator;

    LogFormatter() {
        timeFormat = new MessageFormat("{0,date} {0,time}");
        date = new Date();
        dateArgs = new Object[] { date };

        lineSeparator = System.getProperty("line.separator");
    }

    /**
     * Synchronized because the Date and its argument array are reused across calls, so setting the
     * time and formatting it must not interleave between threads.
     */
    public synchronized String format(LogRecord record) {
        StringBuffer sb = new StringBuffer();

        //Date and time of message
        date.setTime(record.getMillis());
        StringBuffer text = new StringBuffer();
        timeFormat.format(dateArgs, text, null);
        sb.append(text);
        sb.append(" ");

        // formatMessage applies the record's parameters and resource bundle to its message text.
        String message = formatMessage(record);

        // Level indicator
        sb.append(record.getLevel().getLocalizedName());
        sb.append(": ");
        sb.append(message);
        sb.append(lineSeparator);

        //Thrown
        if (record.getThrown() != null) {
            // Any failure while printing the trace is dropped, so the header line is still
            // returned.
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString());
            }
            catch (Exception ex) {
            }
        }
        return sb.toString();
    }
}
