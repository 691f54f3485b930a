/*
 * Opens a URL in a web browser by trying a chain of launch methods in turn until one works. A
 * named browser is tried first, by executable path on Windows or by application id with the open
 * command on Mac OS X, both looked up in browserPaths. If that is skipped or fails, control falls
 * through to rundll32, then java.awt.Desktop by reflection, then per-platform fallbacks that end
 * with a which search on other systems. preferredBrowser picks the browser that openUrl uses.
 */
package com.lorromex.common;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import com.lorromex.common.LaunchBrowser.Browser;

/**
 * <p>This class allows you to open native web browsers on various platforms.
 * </p>
 */
public class BrowserLauncher {
    /**
     * Browsers looked up with "which" when no other way of opening a url works
     */
    static final String[] knownBrowsers = {"google-chrome", "firefox", "opera", "konqueror", "epiphany",
                                   "seamonkey", "galeon", "kazehakase", "mozilla"};
    /**
     * Map from browser type to its path (Windows) or application id (Mac OS X)
     */
    static Map browserPaths;
    /**
     * DEFAULT skips the named-browser step and goes straight to the generic launchers.
     */
    static Browser preferredBrowser = Browser.DEFAULT;

    /**
     * Opens the url using the preferred browser.
     * @param url The url to open.
     */
    public static boolean openUrl(String url) {
        return openUrlIn(preferredBrowser, url);
    }

    /**
     * Returns true once a launcher has been started without throwing; whether the browser really
     * shows the page is not checked, since no launched process is awaited.
     */
    public static boolean openUrlIn(Browser browser, String url) {
        Logger.debug((Object) ("openUrl: " + browser + " url: " + url));
        if (browser != Browser.DEFAULT) {
            boolean result = false;
            try {
                if (OsInfo.isWindows()) {
                    result = openWithPath(browser, url);
                } else if (OsInfo.isMacOsX()) {
                    result = openWithAppId(browser, url);
                }
            } catch (Exception ex) {
                // Exceptions are logged and treated like a false result, so the generic chain
                // below still gets a chance.
                Logger.error(ex);
            }
            if (result) {
                return result;
            }
            Logger.debug((Object) "Failed to open using browser so using the default one.");
        }

        // When Java5Check.isJava5 is true, rundll32 is tried before Desktop; if it throws, control
        // continues to the Desktop attempt.
        if (Java5Check.isJava5()) {
            try {
                Logger.debug((Object) "Using rundll32 to launch since we're on XP.");
                openWithFileProtocolHandler(url);
                return true;
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }

        try {
            // java.awt.Desktop is reached through reflection, so a runtime without that class
            // throws here and control drops into the platform fallbacks in the catch block.
            Class desktopClass = Class.forName("java.awt.Desktop");
            Method browseMethod = desktopClass.getDeclaredMethod("browse", URI.class);
            Method getDesktopMethod = desktopClass.getDeclaredMethod("getDesktop");
            Object desktop = getDesktopMethod.invoke(null);
            // URI.create throws IllegalArgumentException on a malformed url, which also sends
            // control to the fallbacks.
            URI uri = URI.create(url);
            browseMethod.invoke(desktop, uri);
        } catch (Exception e) {
            try {
                if (OsInfo.isMacOsX()) {
                    Class fileMgr = Class.forName("com.apple.eio.FileManager");
                    Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[]{String.class});
                    openURL.invoke(null, url);
                } else if (OsInfo.isWindows())
                    openWithFileProtocolHandler(url);
                else { //assume Unix or Linux
                    boolean found = false;
                    // Only the first name for which which exits with 0 is launched, and the found
                    // flag stops later names from being probed: without google-chrome but with
                    // firefox, which fails once, firefox is run and the remaining seven names are
                    // skipped.
                    for (String knownBrowser : knownBrowsers) {
                        if (!found) {
                            found = Runtime.getRuntime().exec(new String[]{"which", knownBrowser}).waitFor() == 0;
                            if (found) {
                                Runtime.getRuntime().exec(new String[]{knownBrowser, url});
                            }
                        }
                    }
                    if (!found) {
                        // The message lists every browser name tried, so the log shows what was
                        // searched.
                        throw new Exception(Arrays.toString(knownBrowsers));
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex);
                return false;
            }
        }
        return true;
    }

    private static void openWithFileProtocolHandler(String url) throws IOException {
        Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
    }

    /**
     * Returns false without launching when browserPaths has no entry for the browser, letting
     * openUrlIn fall back.
     */
    private static boolean openWithPath(Browser browser, String url) throws IOException {
        String path = (String) browserPaths.get(browser);
        if (path == null) {
            return false;
        }
        Logger.debug((Object) ("Using open with path: " + path));
        String[] args = new String[]{path, url};
        Runtime.getRuntime().exec(args);
        return true;
    }

    /**
     * The map value is passed to the open command after -a, so on Mac OS X the same map holds
     * application ids rather than paths.
     */
    private static boolean openWithAppId(Browser browser, String url) throws IOException {
        String bundleId = (String) browserPaths.get(browser);
        if (bundleId == null) {
            return false;
        }
        Logger.debug((Object) ("Using open with id: " + bundleId));
        String[] args = new String[]{"open", "-a", bundleId, url};
        Runtime.getRuntime().exec(args);
        return true;
    }
}
