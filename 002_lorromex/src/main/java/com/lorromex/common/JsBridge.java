/*
 * Calls JavaScript functions in the page hosting an applet. The constructor starts a ScriptThread
 * and fetches the page window through JSObject.getWindow. call and callAsync only queue a
 * DeferredCall carrying this bridge, the function name, the silent flag and the arguments on that
 * thread. invoke makes the call directly, through fallbackCaller when one is set and otherwise
 * through the window. close shuts the thread down and drops both references, after which callAsync
 * silently does nothing.
 */
package com.lorromex.common;

import java.applet.Applet;
import java.util.Arrays;

import netscape.javascript.JSObject;

public class JsBridge {
    private JSObject window;
    private ScriptThread callback;
    private MethodInvoker fallbackCaller;

    public JsBridge(Applet applet) {
        try {
            callback = new ScriptThread("JSCallBack");
            callback.setLogging(false);

            if (applet != null) {
                // Looked up by reflection, so any failure lands in the catch below and is only
                // printed. window then stays null, and invoke returns null.
                window = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, applet);
                if (window == null) {
                    System.err.println("Failed to get mainWindow for javascript.");
                }
            }

        } catch (Exception e) {
            System.err.println("Exception while getting mainWindow for javascript: " + e.getMessage());
        }
    }

    public void close() {
        if (callback != null) {
            callback.shutdown();
        }
        window = null;
        callback = null;
    }

    /**
     * Always returns null, since the call is only queued and its script result is not available
     * here.
     */
    public Object call(String func, String... args) {
        callAsync(func, false, args);
        return null;
    }

    //Queues a js function call on the callback thread; no result is returned.
    public void callAsync(String func, boolean silentCall, String... args) {
        if (callback == null)
            return;
        callback.queue(new DeferredCall(this, func, silentCall, args));
    }

    public Object invoke(String func, boolean silentCall, String... args) {
        if (func == null) {
            Logger.debug((Object) "Can't call js since func is null.");
            return null;
        }
        if (window == null && fallbackCaller == null) {
            Logger.debug((Object) "No window so can't call function.");
            return null;
        }

        if (!silentCall)
            Logger.debug((Object) ("Calling: " + func + "(" + Arrays.toString(args) + ")"));

        try {
            if (fallbackCaller != null) {
                Object result = fallbackCaller.invoke(func, args);
                return result;
            } else {
                Object result = window.call(func, args);
                return result;
            }
        } catch (Exception e) {
            // Errors from the script call are logged and turned into a null result instead of
            // propagating.
            Logger.failure("Error calling js function: " + func, e);
        }
        return null;
    }
}
