/*
 * Keeps capture settings in memory and in one file in the application's temp directory, stored as
 * a fixed sequence of serialized values. The constructor reads the values back in the same order
 * that save writes them, and each setter updates its field and then rewrites the whole file. Reads
 * after the first few are each guarded, so a file holding fewer values loads with defaults for the
 * rest.
 */
package com.lorromex.capture;

import com.lorromex.capture.ConfigService.LastWebCamState;
import com.lorromex.common.AppTmpDir;
import com.lorromex.common.Logger;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Preferences implements CaptureSettings {

    private Rectangle bounds;
    private String path;
    /**
     * Never left null after loading, so isEnabledFlag can unbox it.
     */
    private Boolean enabled = false;
    private Integer intSetting;
    private String nameSetting;
    /**
     * These initial hotkeys apply when no file exists or when the stream ends before these
     * entries.
     */
    private String hotkeyStart = "SHIFT-ALT-D";
    private String hotkeyNext = "ALT-N";
    private Integer intSetting2;
    private Boolean showTips = true;
    private Boolean hidden = false;
    private String title = null;
    private LastWebCamState webCamState = LastWebCamState.Off;
    private Point position = null;
    private Dimension size;
    private boolean visible = true;

    /**
     * Name of the preferences file itself, unlike path, which is the setting returned by
     * getFileName.
     */
    private String fileName;

    public Preferences() {
        // Uses the file named prefs.
        this("prefs");
    }

    public Preferences(String fileName) {
        this.fileName = fileName;
        File prefs = AppTmpDir.getTmpDir().fileIn(this.fileName, "");
        // With no file every field keeps its initial value; a failure while opening or reading
        // path, bounds or past the guarded reads is logged and leaves the remaining fields at
        // their defaults.
        if(prefs.exists()) {
            try {
                FileInputStream fin = new FileInputStream(prefs);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fin);
                    path = (String) ois.readObject();
                    bounds = (Rectangle) ois.readObject();
                    // From here each read has its own catch: once the stream ends, every following
                    // read also fails and falls back to its default.
                    try {
                        enabled = (Boolean) ois.readObject();
                        if(enabled == null) {
                            enabled = false;
                        }
                    } catch (Exception e) {
                        // no enabled flag, default to false.
                        enabled = false;
                    }

                    // Some later settings could bomb if older format
                    try {
                        // Empty catches leave the field at its initial value, here null, so the
                        // getters' default arguments apply.
                        intSetting = (Integer) ois.readObject();
                    } catch (Exception e) {

                    }
                    try {
                        size = (Dimension)ois.readObject();
                    } catch (Exception e) {

                    }
                    try {
                        nameSetting = (String) ois.readObject();
                    } catch (Exception e) {

                    }
                    try {
                        intSetting2 = (Integer) ois.readObject();
                    } catch (Exception e) {

                    }
                    try {
                        hotkeyNext = (String) ois.readObject();
                        if(hotkeyNext == null) {
                            hotkeyNext = "ALT-N";
                        }
                    } catch (Exception e) {

                    }
                    try {
                        showTips = (Boolean) ois.readObject();
                    } catch (Exception e) {
                        // we'll default on
                        showTips = true;
                    }
                    try {
                        // A stored null becomes "!CTRL-ALT-A", while a missing entry keeps the
                        // initial "SHIFT-ALT-D".
                        hotkeyStart = (String) ois.readObject();
                        if(hotkeyStart == null) {
                            hotkeyStart = "!CTRL-ALT-A";
                        }
                    } catch (Exception e) {

                    }
                    try {
                        hidden = (Boolean) ois.readObject();
                    } catch (Exception e) {
                        // we'll default off
                        hidden = false;
                    }
                    try {
                        title = (String) ois.readObject();
                    } catch (Exception e) {
                        title = null;
                    }
                    try {
                        // Stored as an ordinal int; an ordinal outside LastWebCamState's range
                        // throws and falls back to Off.
                        webCamState = LastWebCamState.values()[ois.readInt()];
                    } catch (Exception e) {
                        webCamState = LastWebCamState.Off;
                    }
                    try {
                        position = (Point) ois.readObject();
                    } catch (Exception e) {
                        position = null;
                    }
                    try {
                        // A stored null cannot unbox into the primitive field, so it also lands in
                        // the catch and becomes true.
                        visible = (Boolean) ois.readObject();
                    } catch (Exception e) {
                        visible = true;
                    }

                } finally {
                    fin.close();
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Returns path, the stored setting, not the name of the preferences file.
     */
    public String getFileName() {
        return path;
    }

    public void setFileName(String fileName) {
        this.path = fileName;
        save();
    }

    public Rectangle getRegion() {
        return bounds;
    }

    public void setRegion(Rectangle r) {
        this.bounds = r;
        save();
    }

    public boolean isEnabledFlag() {
        return enabled;
    }

    public void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
        save();
    }

    /**
     * defaultValue is returned only while no number has been set or loaded.
     */
    public int getIntSetting(int defaultValue) {
        return intSetting == null ? defaultValue : intSetting;
    }

    public void setIntSetting(int intSetting) {
        this.intSetting = intSetting;
        save();
    }

    /**
     * Returns the stored Dimension itself, so a caller changing it changes the cached setting
     * without saving; setSize stores a copy.
     */
    public Dimension getSizeFor(Dimension defaultValue) {
        return size == null ? defaultValue : size;
    }

    public void setSize(final Dimension d) {
        this.size = new Dimension(d);
        save();
    }

    public boolean isOption() {
        return showTips;
    }

    /**
     * Reports the hidden setting under this name.
     */
    public boolean isActive() {
        return hidden;
    }

    public String getLabel() {
        return title;
    }

    public void setLabel(String text) {
        title = text;
        save();
    }

    public LastWebCamState getWebCamState() {
        return webCamState;
    }

    public void setWebCamState(LastWebCamState state) {
        this.webCamState = state;
        save();
    }

    public Point getLocation() {
        return position;
    }

    public void setLocation(Point p) {
        position = new Point(p);
        save();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The write order has to match the read order in the constructor exactly; a new setting must
     * be appended at the end of both so older files still load. The stream is opened without
     * append, so each save replaces the file; an IOException is logged and the in-memory values
     * stay as they are.
     */
    private void save() {
        File prefs = AppTmpDir.getTmpDir().fileIn(this.fileName, "");
        try {
            FileOutputStream fout = new FileOutputStream(prefs, false);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(path);
                oos.writeObject(bounds);
                oos.writeObject(enabled);
                oos.writeObject(intSetting == null ? null : intSetting);
                oos.writeObject(size != null ? size : null);
                oos.writeObject(nameSetting);
                oos.writeObject(intSetting2 == null ? null : intSetting2);
                oos.writeObject(hotkeyNext);
                oos.writeObject(showTips);
                oos.writeObject(hotkeyStart);
                oos.writeObject(hidden);
                oos.writeObject(title);
                // Written as a primitive int, which is why the constructor reads it with readInt
                // rather than readObject.
                oos.writeInt(webCamState.ordinal());
                oos.writeObject(position);
                oos.writeObject(visible);
                oos.flush();
            } finally {
                fout.close();
            }
        } catch (IOException e) {
            Logger.exception(e);
        }
    }

}
