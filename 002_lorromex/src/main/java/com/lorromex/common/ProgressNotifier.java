package com.lorromex.common;

// forwards progress to a channel of the sink, only when the message or the percent changes;
// error, cancelled and done states are sent with their type as the first value
public class ProgressNotifier implements LogSink {
    private JsBridge sink;
    private String channel;
    /**
     * A new message resets lastPercent and takes a fresh token, so its first percent is always
     * sent.
     */
    private String lastValue;
    private int lastPercent = -1;
    private SessionToken token;
    private boolean doneEnabled;

    public ProgressNotifier(JsBridge sink, String channel, boolean doneEnabled) {
        this.sink = sink;
        this.channel = channel;
        this.doneEnabled = doneEnabled;
    }

    public void logWithLevel(String val, int percent) {
        if (lastValue == null || !lastValue.equals(val)) {
            lastValue = val;
            lastPercent = -1;
            token = new SessionToken();
        }
        // Repeats of the same percent for the same message are dropped.
        if (percent == lastPercent) {
            return;
        }
        sink.call(channel, new String[]{val, String.valueOf(percent), token.getToken()});
        lastPercent = percent;
    }

    public void info(String... params) {
        // info reports the "error" type, warn reports "cancelled", and error reports "done".
        sink.call(channel, withType("error", params));
    }

    public void warn(String... params) {
        sink.call(channel, withType("cancelled", params));
    }

    public void error(String... params) {
        // When done is disabled, the done state is not sent at all.
        if (doneEnabled) {
            sink.call(channel, withType("done", params));
        }
    }

    private String[] withType(String type, String[] rest) {
        String[] newArgs = new String[rest.length + 1];
        newArgs[0] = type;
        // The params keep their order after the type; e.g. ("x","y") becomes ("done","x","y").
        System.arraycopy(rest, 0, newArgs, 1, rest.length);
        return newArgs;
    }
}
