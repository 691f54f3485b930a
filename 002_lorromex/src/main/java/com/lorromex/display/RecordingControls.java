/*
 * Builds and runs the bar of recording controls that sits next to the capture frame. It also
 * drives the webcam preview and the audio level monitors that the bar's items depend on.
 * `buildControls` reads numbered item entries from the frame's config into two parallel lists, the
 * `DisplayItem`s and the gap after each one, and attaches handlers by item type.
 * `resizeToControls` sizes the bar window from those lists and the current skin's end caps, and
 * `renderControls` paints everything into `cachedImage`. Any change of state reruns the build,
 * resize, render and window refresh in that order, as `refresh()` does. Webcam switching, frame
 * visibility and bar placement share the webcam and skin fields below, so they must stay in step
 * with each rebuild.
 */
package com.lorromex.display;

import com.lorromex.AudioUtil;
import com.lorromex.FrameConsumer;
import com.lorromex.LevelListener;
import com.lorromex.MouseEventRecorder;
import com.lorromex.Native;
import com.lorromex.ProgressListener;
import com.lorromex.capture.AudioDeviceManager;
import com.lorromex.capture.CaptureMarker;
import com.lorromex.capture.CaptureSettings;
import com.lorromex.capture.ConfigService.LastWebCamState;
import com.lorromex.capture.MicMonitor;
import com.lorromex.common.AppConstants;
import com.lorromex.common.Logger;
import com.lorromex.common.StatusListener;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Owns one bar window and the audio lines, monitors and webcam preview opened for it; `release()`
 * is the single teardown path.
 */
public class RecordingControls {

    /**
     * Fallback webcam capture size, restored whenever a camera closes or a saved size is not among
     * the sizes the camera reports.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(320, 240);
    public String frameName = "controlframe";
    Frame frame;
    MainFrame mainFrame;
    ComponentPanel controlWindow;
    CaptureFrame captureFrame;
    FrameDisplayProperties config;
    private CaptureMarker captureService;
    /**
     * Extra vertical gap in pixels between the capture frame and the bar, read once from the
     * frame's "margin" setting.
     */
    int margin;
    /**
     * Skin in use now; every width and offset calculation reads its left and right caps, so it
     * must only change together with a resize and a re-render.
     */
    private ImageSet currentSkin;
    /**
     * Skin used while the bar sits below the capture frame.
     */
    private ImageSet normalSkin;
    /**
     * Skin used while the bar sits above the capture frame; it may be null, in which case the
     * normal skin stays in place.
     */
    private ImageSet onTopSkin;
    /**
     * Items in left-to-right order; index i here matches index i in `controlSpacings`.
     */
    List controls = new ArrayList();
    /**
     * Gap in pixels after each control, kept parallel to `controls`; the last entry is subtracted
     * again when the bar is sized.
     */
    private List controlSpacings = new ArrayList();
    /**
     * Last full rendering of the bar, replaced on every `renderControls()` call.
     */
    BufferedImage cachedImage;
    /** Drawn over the bar's items; null for none. */
    BufferedImage overlayImage;
    AudioDeviceManager audioLines;
    CaptureSettings recordingOptions;
    private Font font;
    List extras = new ArrayList();
    /**
     * Mic input line, opened from the configured device name outside capture state and closed
     * through `audioLines` on release.
     */
    TargetDataLine micLine;
    TargetDataLine systemLine;
    DisplayController recorder;
    long rangeStart;
    long rangeEnd;
    long duration;
    private String timeFormat;
    List timeListeners = new ArrayList();
    com.lorromex.common.StatusListener listener;
    /**
     * Device names of mic lines opened by this bar.
     */
    Set usedDevices = new HashSet();
    com.lorromex.LevelListener micSelector;
    com.lorromex.LevelListener systemAudioSelector;
    MicMonitor micMonitor;
    MicMonitor systemMonitor;
    private StateChangeListener keyListener;
    private String alignment;
    WebcamPreviewWindow webCamWindow;
    /**
     * Index into the webcam names reported by `Native`, or -1 while no webcam is open.
     */
    int webCamIndex = -1;
    private String webCamName = null;
    boolean needsRefresh;
    boolean enabled = true;
    /**
     * Suffix of the "message." key that supplies the Status item's text.
     */
    private String statusKey = "init";
    /**
     * When false, items whose config marks them "advanced" are left out of the bar, apart from the
     * audio and FPS exceptions handled in `buildControls`.
     */
    boolean advancedMode = false;
    boolean webCamOnly = false;
    boolean unusedFlag = false;
    /**
     * Set when entering webcam-only mode hid a visible capture frame, so leaving that mode shows
     * the frame again instead of switching to frameless mode.
     */
    private boolean frameHidden;
    /**
     * Webcam window position saved on entering webcam-only mode and restored on leaving it.
     */
    private Point webCamPoint;

    /**
     * Sizes reported for the open webcam, sorted; filled only while webcam-only mode is being set
     * up.
     */
    List webCamSizes = new ArrayList();
    // defaults
    Dimension webCamSize = DEFAULT_SIZE;
    /**
     * Size-to-name map for the SizeSelect entries accepted in the last build.
     */
    private Map sizeNames = new HashMap();
    com.lorromex.ProgressListener fpsSelector;
    /**
     * The frame listener added for the current SizeSelect item, kept so a rebuild can remove it
     * before adding a new one.
     */
    private FrameListener2 sizeListener;
    /**
     * Capture size that percentage entries in SizeSelect are scaled from.
     */
    Dimension originalSize;
    com.lorromex.display.TooltipManager tooltips;
    DisplayItem highlightedControl;
    /**
     * Guards `release()` so its teardown runs only once.
     */
    boolean released;
    /** Webcam-only as it was when the webcam was turned off, restored when it is turned on. */
    boolean savedWebCamOnly;



    /**
     * Builds the items first, then creates the bar window one pixel wide. It sizes and renders the
     * bar from the items, then places it below the capture frame, centred, or in the middle of the
     * screen, depending on alignment and frame visibility.
     */
    public RecordingControls(String name, Frame screenFrame,
        CaptureFrame captureFrame, AudioDeviceManager audioLines,
        CaptureSettings recordingOptions, CaptureMarker captureService,
        FrameDisplayProperties config, long start, long end, long playDuration,
        Dimension originalSize, DisplayController recorder) {
        // A failure to set the system look and feel is only logged; the dialogs then use the
        // default one.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            Logger.error(e);
        }
        // A null name keeps the default "controlframe", which prefixes every config lookup made
        // for the bar.
        if(name != null) {
            frameName = name;
        }
        frame = screenFrame;
        mainFrame = new MainFrame();
        this.config = config;
        this.captureService = captureService;
        this.captureFrame = captureFrame;
        this.audioLines = audioLines;
        this.recordingOptions = recordingOptions;
        // The setting is parsed with `Integer.valueOf`, so a non-numeric value throws
        // `NumberFormatException` and stops construction.
        margin = Integer.valueOf(this.config.getString(frameName, "margin",
                   "0"));

        // The normal and ".ontop" skins come from the same frame name; the second lookup passes
        // false where the first passes true.
        normalSkin = this.config.getBackground(frameName, true);
        onTopSkin = this.config.getBackground(frameName + ".ontop", false);
        currentSkin = normalSkin;
        font = this.config.getFont(frameName);
        this.recorder = recorder;
        rangeStart = start;
        rangeEnd = end;
        duration = playDuration;
        this.originalSize = originalSize;
        MouseEventRecorder.setSizeOverride(originalSize);
        // This runs before `controlWindow` exists; it only fills the lists, and the
        // window-dependent steps come after the window is made.
        buildControls();
        alignment = this.config.getString(frameName, "align", "left");
        tooltips = new com.lorromex.display.TooltipManager(frame, this.config);
        // Unscaled frame bounds; the bar's left edge is moved out by the border width so it lines
        // up with the outer edge of the border.
        Rectangle rect = this.captureFrame.getFrameBounds(false);
        Point location = rect.getLocation();
        // Example: frame bounds at (100, 50) and 600 high, border 2, margin 4 give a bar origin of
        // (98, 656).
        Point point = new Point(location.x - this.captureFrame.getBorderWidth(),
                                location.y + rect.height + this.captureFrame.getBorderWidth() + margin);
        // Created 1 pixel wide with the skin's height; `resizeToControls()` sets the real width
        // just after.
        controlWindow = new MenuOverlayWindow(this, frame, new Dimension(1,
                                        currentSkin.getDimension().height),
                                        point, currentSkin);
        controlWindow.addKeyHandler(new ScrubKeyListener(this));
        // Resize must come before render, because the render image is allocated at the panel's
        // size.
        resizeToControls();
        renderControls();
        // Example: frame x 100, width 800, border 2, bar 300 wide: 98 + 400 + 2 − 150 = 350, so
        // the bar's middle falls at 500, the frame's middle.
        if(alignment.equalsIgnoreCase("center")) {
            point.setLocation(point.x + rect.width / 2 +
                              this.captureFrame.getBorderWidth() - controlWindow.getPanelWidth() / 2,
                              point.y);
            controlWindow.moveTo(point);
        }

        // With no visible frame and no webcam-only mode, the bar is centred horizontally and
        // placed 80 pixels below the screen's vertical middle, and the recorder switches to
        // frameless mode.
        if(!this.captureFrame.isFrameVisible()
                && this.recordingOptions.getWebCamState() != LastWebCamState.WebCamOnly) {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            Point p = new Point(size.width / 2 -
                                controlWindow.getPanelSize().width / 2,
                                size.height / 2 + 80);
            controlWindow.moveTo(p);
            this.recorder.setFramelessMode(true);
        }
        controlWindow.setShown(true);
        this.captureFrame.attachControlWindow(controlWindow);
        // Keeps the bar following the capture frame when that frame's bounds change.
        this.captureFrame.addFrameListener(new ResizeBoundsListener(this));
        int availHeight = this.config.getInteger(frameName, "availHeight",
                             0);
        // The listener is stored so that `release()` can remove it from the config again.
        this.config.addListener(keyListener = new SlideInAnimator(this,
                                availHeight));
        // The below-or-above placement rules in `repositionControlFrame()` apply only when there
        // is a frame or webcam window to attach to.
        if(this.captureFrame.isFrameVisible()
                || this.recordingOptions.getWebCamState() == LastWebCamState.WebCamOnly) {
            repositionControlFrame();
        }

        listener = new TimeBroadcaster(this);
    }

    /**
     * Chooses one of four tip keys. A mic counts as present when the configured file name is
     * neither null nor "NONE", and system audio counts when the enabled flag is set.
     */
    public void showAudioStartTip() {
        String name = recordingOptions.getFileName();
        boolean hasMic = name != null && !name.equals("NONE");
        boolean hasSystem = recordingOptions.isEnabledFlag();
        if(hasMic && hasSystem) {
            showStartTip("audioBoth");
        } else if(hasMic) {
            showStartTip("audioJustMic");
        } else if(hasSystem) {
            showStartTip("audioJustSystem");
        } else {
            showStartTip("audioNone");
        }
    }

    /**
     * Shows nothing unless both the ".html" and ".item" entries exist for the key; the tip task is
     * queued on the event thread.
     */
    private void showStartTip(final String key) {
        String htmlKey = config.getString(frameName, "starttip." + key + ".html");
        String itemKey = config.getString(frameName, "starttip." + key + ".item");
        if(htmlKey != null && itemKey != null) {
            EventQueue.invokeLater(new SelectRectTask(this, itemKey, htmlKey));
        }
    }

    /**
     * True while the bar runs in webcam-only mode, as toggled by `toggleWebCamOnly()`.
     */
    public boolean isWebCamOnly() {
        return webCamOnly;
    }

    public boolean isWebCamOpen() {
        return webCamIndex != -1;
    }

    public String getWebCamName() {
        return webCamName;
    }

    /**
     * Finds the camera's index by exact name among `Native.getWebCamNames()`. A name that is not
     * found leaves everything as it was.
     */
    public void selectWebCam(String name, boolean skipInit) {
        String[] names = Native.getWebCamNames();
        int idx = 0;
        for(String s : names) {
            if(s.equals(name)) {
                // With `skipInit`, the index and name are set directly and webcam-only mode is
                // toggled. When the capture region is not the full screen, `frameHidden` is set so
                // that leaving webcam-only mode shows the frame again.
                if(skipInit) {
                    webCamIndex = idx;
                    webCamName = name;
                    toggleWebCamOnly();
                    if(!recordingOptions.getRegion().getSize().equals(Toolkit.getDefaultToolkit().getScreenSize())) {
                        frameHidden = true;
                    }
                } else {
                    selectWebCamByIndex(idx, s);
                }
                return;
            }
            idx++;
        }
    }

    public Dimension getWebCamSize() {
        return webCamSize;
    }

    public WebcamPreviewWindow getWebCamWindow() {
        return webCamWindow;
    }

    /** Whether the bar's window is locked in place. */
    public boolean isLocked() {
        return controlWindow.isLocked();
    }

    /** Shows an image over the bar, or the bar alone for null. */
    public void setOverlay(BufferedImage image) {
        overlayImage = image;
        renderControls();
        if(controlWindow != null) controlWindow.repaintWindow();
    }

    public void setControlVisible(boolean visible) {
        controlWindow.setShown(visible);
    }

    public Dimension getControlSize() {
        return controlWindow.getPanelSize();
    }

    public void setControlPosition(int x, int y) {
        controlWindow.setPosition(x, y);
    }

    public void bringToFront() {
        controlWindow.getWindow().toFront();
    }

    /**
     * Clicks the first item of that type, if any, and reports whether one was found;
     * `pressPlayPause` and `pressAnnotateButton` work the same way.
     */
    public boolean pressRecordButton() {
        for(DisplayItem item : (List<DisplayItem>) controls) {
            if(item.getType().equals("RecordButton")) {
                item.click();
                return true;
            }
        }
        return false;
    }

    public boolean pressPlayPause() {
        for(DisplayItem item : (List<DisplayItem>) controls) {
            // Whichever of the pause and playback buttons comes first in bar order receives the
            // click.
            if(item.getType().equals("PauseButton") || item.getType().equals("PlaybackButton")) {
                item.click();
                return true;
            }
        }
        return false;
    }

    public boolean pressAnnotateButton() {
        for(DisplayItem item : (List<DisplayItem>) controls) {
            if(item.getType().equals("ToggleAnnotate")) {
                item.click();
                return true;
            }
        }
        return false;
    }

    /**
     * Releases at once when already on the event thread; otherwise it queues a
     * `PlayerRefreshTask`, falling back to releasing on this thread if queuing throws. The result
     * is false in every case.
     */
    public boolean releaseSafely() {
        if(EventQueue.isDispatchThread()) {
            release();
        } else {
            try {
                EventQueue.invokeLater(new PlayerRefreshTask(this));
            } catch(Exception e) {
                Logger.info("Failed to execute action in event queue so doing here.");
                release();
            }
        }
        return false;
    }

    public void setTimeFormat(String format) {
        timeFormat = format;
    }

    public void setDuration(long newDuration) {
        duration = newDuration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Walks the items left to right, adding each width plus its gap after the left cap, and
     * returns the item whose box holds the point. The point is in bar coordinates. A hit on a
     * non-clickable item returns null rather than going on to the next item.
     */
    private DisplayItem findControlAt(Point pt) {
        int curLeft = currentSkin.getLeftImage() != null ?
                      currentSkin.getLeftImage().getWidth(null) : 0;
        int idx = 0;
        for(java.util.Iterator iter = controls.iterator(); iter.hasNext(); idx++) {
            DisplayItem item = (DisplayItem)iter.next();
            // Items are centred vertically only when the skin has a centre image; otherwise they
            // are top-aligned. Example: a 40-pixel bar and a 24-pixel item give top 8.
            int top = currentSkin.hasCenterImage() ?
                      (currentSkin.getDimension().height - item.getItemSize().height) / 2
                      : 0;
            Rectangle bounds = new Rectangle(new Point(
                    curLeft, top), item.getItemSize());
            if(bounds.contains(pt)) {
                return (item.isClickable() ? item : null);
            }
            curLeft += item.getItemSize().width +
                       ((Integer)controlSpacings.get(idx)).intValue();
        }
        return null;
    }

    /**
     * Width is left cap + all item widths + all gaps − the last gap + right cap. Example: cap 10,
     * items 30 and 50, gaps 5 and 5, right cap 10 gives 10 + 80 + 10 − 5 + 10 = 105. At least one
     * control must be present, since the last gap is read without a check.
     */
    final void resizeToControls() {
        int totalWidth = currentSkin.getLeftImage() != null ?
                         currentSkin.getLeftImage().getWidth(null) : 0;
        for(java.util.Iterator iter = controls.iterator(); iter.hasNext(); ) {
            DisplayItem item = (DisplayItem)iter.next();
            totalWidth += item.getItemSize().width;
        }
        for(java.util.Iterator iter = controlSpacings.iterator(); iter.hasNext(); ) {
            int gap = ((Integer)iter.next()).intValue();
            totalWidth += gap;
        }
        // no spacing after the last control
        totalWidth
        -= ((Integer)controlSpacings.get(controlSpacings.size() - 1)).intValue();
        if(currentSkin.getRightImage() != null) {
            totalWidth += currentSkin.getRightImage().getWidth(null);
        }
        controlWindow.setPanelSize(totalWidth,
                        currentSkin.getDimension().height);

    }

    /**
     * Adds the bar window's screen position to the item's offset inside the bar.
     */
    private Point getControlScreenLocation(DisplayItem control) {
        Point windowLocation = controlWindow.getPanelLocation();
        Point location = getControlOffset(control);
        location.translate(windowLocation.x, windowLocation.y);
        return location;
    }

    /**
     * Uses the same left-to-right walk as `findControlAt` and `renderControls`, so the three
     * always agree on where an item is. Returns null for an item that is not in the bar.
     */
    Point getControlOffset(DisplayItem control) {
        int curLeft = currentSkin.getLeftImage() != null ?
                      currentSkin.getLeftImage().getWidth(null) : 0;
        int idx = 0;
        for(java.util.Iterator iter = controls.iterator(); iter.hasNext() ; ) {
            DisplayItem item = (DisplayItem)iter.next();
            if(item == control) {
                int top = currentSkin.hasCenterImage() ?
                          (currentSkin.getDimension().height - item.getItemSize().height)
                          / 2 : 0;
                return new Point(curLeft, top);
            }
            curLeft += item.getItemSize().width +
                       ((Integer)controlSpacings.get(idx++)).intValue();
        }
        return null;
    }

    /**
     * Rebuilds both parallel lists and the time listeners from the config entries "item0.id",
     * "item1.id", and so on, stopping at the first missing index. Each recognised type gets its
     * handlers; an unknown type throws `IllegalArgumentException`. This runs again after every
     * state change, so it stops monitors and removes listeners left over from the previous build.
     */
    final void buildControls() {
        controls.clear();
        controlSpacings.clear();
        timeListeners.clear();
        // Default gap between items, used when an item has no ".space" entry of its own.
        int spacing = Integer.valueOf(config.getString(frameName, "itemspacing",
                                      "5")).intValue();
        // Cleared so that only a capture-state FpsSelect item in this build sets it again.
        fpsSelector = null;
        int count = 0;
        String key;
        while((key = config.getString(frameName, "item" + count + ".id"))
            != null) {
            DisplayItem item = new DisplayItem("item." + key, config);
            String advanced = config.getString(item.getKey(), "advanced", "false");
            // Each skip still advances `count`, so the config index keeps moving while `controls`
            // gets no entry; spacing is added only for items that are kept.
            if(!advancedMode && advanced.equals("true")) {
                count++;
                continue;
            }

            String controlId = item.getType();
            item.addHandler(new TooltipHandler(this));
            if(controlId.equalsIgnoreCase("RecordButton")) {
                item.addHandler(new PlayerControlsRef(this, item));
            } else if(controlId.equalsIgnoreCase("PlaybackButton")) {
                item.addHandler(new ResumeAction(this));
            } else if(controlId.equalsIgnoreCase("SeekFFButton")) {
                item.addHandler(new SeekForwardHandler(this));
            } else if(controlId.equalsIgnoreCase("SeekRWButton")) {
                item.addHandler(new PlaybackSeeker(this));
            } else if(controlId.equalsIgnoreCase("PauseButton")) {
                item.addHandler(new PlaybackResumeAction(this));
            } else if(controlId.equalsIgnoreCase("ToggleDragbox")) {
                item.addHandler(new ToggleHandler(this));
                ImageSet background = config.getBackground(item.getKey() + ".toggled");
                if(background != null) {
                    ImageSet hoverBackground = config.getBackground(item.getKey()
                                               + ".toggled.hover");
                    ImageSet clickedBackground = config.getBackground(item.getKey()
                                                 + ".toggled.down");
                    item.addHandler(new ToggleStateListener(this, clickedBackground, hoverBackground,
                                                       background));
                }
            } else if(controlId.equalsIgnoreCase("Status")) {
                // The Status label is a single line taken from the "message." entry for the
                // current status key.
                String text = config.getString(item.getKey(), "message." + statusKey);
                String[] labels;
                labels = new String[]{text};
                item.setLabels(labels);
            } else if(controlId.equalsIgnoreCase("PositionTime")) {
                // Outside capture state, the total shown is the range end capped by the duration;
                // in capture state it is the duration itself.
                long adjustedDuration = Math.min( (config.getState() !=
                                                   ScreencastFrameDisplay.State.capture) ? rangeEnd : duration, duration);
                item.setLabels(formatCurrentTime(rangeStart, item), formatTotalTime(
                           adjustedDuration, item));
                timeListeners.add(new ItemTimerListener(this, item, adjustedDuration));
            } else if(controlId.equalsIgnoreCase("ShowPosition")) {
                // The play range is used only when the item asks for it with "withplay" and the
                // state is not capture.
                final boolean withPlay = config.getBoolean(item.getKey(), "withplay", false);
                final boolean usePlayRange = withPlay &&
                                             (config.getState() != ScreencastFrameDisplay.State.capture);
                final long adjustedDuration =
                    Math.min(usePlayRange ? rangeEnd : duration, duration);
                long start = Math.min(rangeStart, duration);
                // When the range is shorter than 200 ms the cursor starts at its end. Example:
                // range 5000 to 5100 starts at 5100.
                if(usePlayRange) {
                    start = Math.min(rangeStart, rangeEnd);
                    if(rangeEnd - rangeStart < 200) {
                        start = rangeEnd;
                    }
                }
                item.setLabels(formatClock(start, usePlayRange),
                                   formatClock(adjustedDuration, usePlayRange),
                                   formatTime(adjustedDuration, usePlayRange));
                // The track is the item's width minus its own skin caps; marker positions are
                // measured from the left cap.
                int leftWidth = (item.getSkin().getLeftImage()
                                 != null ? item.getSkin().getLeftImage().getWidth(null) : 0);
                int rightWidth = (item.getSkin().getRightImage() != null ? item.getSkin().getRightImage().getWidth(
                                      null) : 0);
                int left = leftWidth;
                int width = item.getItemSize().width - (leftWidth + rightWidth);
                final List<Long> targets = this.recorder.getMarkers();
                // Marker pixels scale linearly. Example: a 200-pixel track over 10,000 ms gives
                // 0.02 px/ms, so a marker at 2,500 ms lands at pixel 50.
                float pixelsPerMillis = width * 1.0F / adjustedDuration;
                final List<Integer> pixels = new ArrayList();
                for(Long millis : targets) {
                    pixels.add(Integer.valueOf(
                                   (int)(pixelsPerMillis * millis.longValue())));
                }
                ImageSet fillImg;
                fillImg = config.getBackground(item.getKey() + ".fill",
                                                       true);
                final ImageSet cursorImg = fillImg;
                fillImg = config.getBackground(item.getKey() +
                                                       ".fill.truncate", false);
                final ImageSet currentFill = fillImg;
                final String trimText = config.getString(item.getKey(),
                                        "fill.truncate.tooltip.html");
                item.addHandler(new TimelinePainter(this, withPlay, width, cursorImg, left, currentFill, pixels));
                timeListeners.add(new TimeUpdateListener(this, usePlayRange, item));
                // Seeking and truncation handlers are attached only outside capture state.
                if(config.getState() != ScreencastFrameDisplay.State.capture) {
                    final int _leftWidth = (item.getSkin().getLeftImage()
                                            != null ? item.getSkin().getLeftImage().getWidth(null) :
                                            0);
                    final int _rightWidth = (item.getSkin().getRightImage() != null ?
                                             item.getSkin().getRightImage().getWidth(null) : 0);
                    item.addHandler(new SeekPositionListener(this, item, _leftWidth, _rightWidth));
                    item.addHandler(new TruncatePositionCallback(this, item, _leftWidth, _rightWidth, pixels,
                            targets, trimText));
                }
            } else if(controlId.equalsIgnoreCase("MicMonitorSelect")) {
                // A monitor left from an earlier build is stopped before a new one is created for
                // the rebuilt item.
                if(micMonitor != null) {
                    micMonitor.stopMonitoring();
                    micMonitor = null;
                }
                // The mic item appears only when a mic line is already open or the bar is in setup
                // state.
                if(micLine != null || config.getState() == ScreencastFrameDisplay.State.setup) {
                    final AudioLevelPainter micLevel = new AudioLevelPainter(this,
                            item);
                    item.addHandler(micLevel);
                    micSelector = micLevel;
                    if(config.getState() == ScreencastFrameDisplay.State.setup) {
                        String id = item.getKey();
                        // Menu texts come from the item's ".menu.entry" keys; "None Found." and
                        // "Detecting..." are used when those keys are absent.
                        String noneKey = config.getText(id + ".menu.entry.noaudio");
                        String nfKey = (config.getText(id +
                                                       ".menu.entry.nonefound") != null) ?
                                       config.getText(id + ".menu.entry.nonefound")
                                       : "None Found.";
                        final ImageSet nfIcon = config.getBackground(id +
                                                ".menu.entry.nonefound");
                        String detectingKey = (config.getText(id +
                                               ".menu.entry.detecting") != null) ? config.getText(
                                                  id + ".menu.entry.detecting") : "Detecting...";
                        final ImageSet detectingIcon = config.getBackground(id + ".menu.entry.detecting");
                        item.addHandler(new MicMenuState(this, item,
                                detectingKey, detectingIcon, noneKey, nfKey,
                                nfIcon, micLevel));
                    }
                    // Outside capture state, a missing line is opened from the configured device
                    // when one is set. The level monitor starts only once per line, because
                    // `micMonitor` was just cleared.
                    if(config.getState() != ScreencastFrameDisplay.State.capture) {
                        if(micLine == null) {
                            String fileName = recordingOptions.getFileName();
                            if(fileName != null && !fileName.equals("NONE")) {
                                micLine = audioLines.openLine(fileName);
                                usedDevices.add(fileName);
                            }
                        }
                        if(micLine != null && micMonitor == null) {
                            micMonitor = new MicMonitor(micLine, micLevel);
                            micMonitor.startMonitoring();
                        }
                    }
                } else {
                    Logger.info(
                        "Not adding mic select since they didn't turn on in setup.");
                    count++;
                    continue;
                }
            } else if(controlId.equalsIgnoreCase("InternalAudioSelect")) {
                if(systemMonitor != null) {
                    systemMonitor.stopMonitoring();
                    systemMonitor = null;
                }
                // On a platform `AudioUtil` does not support, the item is always skipped.
                if(AudioUtil.isSupported()) {
                    // Without an open system line, the item is shown only in setup state, where
                    // the toggle handler can turn system audio on.
                    if(systemLine == null && !(config.getState() == ScreencastFrameDisplay.State.setup)) {
                        Logger.info(
                            "Not adding InternalAudioSelect since they didn't turn on in setup.");
                        count++;
                        continue;
                    } else if(advancedMode || advanced.equals("false") || recordingOptions.isEnabledFlag()) {
                        final AudioLevelPainter systemLevel = new AudioLevelPainter(this,
                                item);
                        systemLevel.markFinished();
                        item.addHandler(systemLevel);
                        systemAudioSelector = systemLevel;
                        if(config.getState() == ScreencastFrameDisplay.State.setup) {
                            String id = item.getKey();
                            item.addHandler(new InternalAudioToggle(this, systemLevel, id));
                        }
                        if(config.getState() != ScreencastFrameDisplay.State.capture) {
                            if(recordingOptions.isEnabledFlag()
                                    && systemLine == null) {
                                // If the default line cannot be opened, the enabled flag is
                                // cleared so the next build and the audio tip treat system audio
                                // as off.
                                try {
                                    systemLine = AudioUtil.openDefaultLine();
                                } catch(Exception e) {
                                    Logger.error(
                                        "Failed to start internal audio capture even though its setup in prefs to start recording.",
                                        e);
                                    recordingOptions.setEnabledFlag(false);
                                }
                            }
                            if(systemLine != null && systemMonitor == null) {
                                systemMonitor = new MicMonitor(systemLine, systemLevel);
                                systemMonitor.startMonitoring();
                            }
                        }
                    } else {
                        count++;
                        continue;
                    }
                } else {
                    Logger.info(
                        "Not adding InternalAudioSelect since this platform can't handle it.");
                    count++;
                    continue;
                }
            } else if(controlId.equalsIgnoreCase("SizeSelect")) {
                // SizeSelect is dropped when the frame can't be resized, when webcam-only mode has
                // no reported sizes, or while annotating.
                if(!captureFrame.isResizeable()) {
                    Logger.info(
                        "Not adding SizeSelect since capture frame isn't resizeable.");
                    count++;
                    continue;
                } else if(webCamOnly && webCamSizes.isEmpty()) {
                    Logger.info(
                        "Not adding SizeSelect since web cam only and we don't have sizes.");
                    count++;
                    continue;
                } else if(config.getExceptional() == ScreencastFrameDisplay.Exceptional.annotating) {
                    Logger.info("Not adding SizeSelect since annotating active.");
                    count++;
                    continue;
                } else {
                    Map sizeLookup = new HashMap();
                    List names = new ArrayList();

                    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    final Dimension maxSize = captureFrame.getMaxSize();
                    sizeNames.clear();

                    // In normal mode, sizes come from ".selectN" entries: "FULLSCREEN", a
                    // percentage of `originalSize`, or "W x H" with optional spaces around the x.
                    if(!webCamOnly) {
                        int x = 0;
                        while((key = config.getString(item.getKey() +
                                                              ".select" + x, "name")) != null) {
                            String size = config.getString(item.getKey() +
                                                                   ".select" + x, "size");
                            x++;
                            // A size without a "name" entry ends the loop, and `size` is read
                            // before any null check, so each named entry needs a "size" entry too.
                            boolean isFullscreen =  size.equalsIgnoreCase("FULLSCREEN");
                            Dimension disp;
                            if(isFullscreen) {
                                disp = screenSize;
                            } else if(size.endsWith("%")) {
                                // Example: "50%" of 1280x720 gives 640x360; a result that equals
                                // the screen size is dropped.
                                float factor = Integer.valueOf(size.substring(0, size.length() - 1)).intValue() / 100.f;
                                disp = new Dimension((int)(this.originalSize.width * factor),
                                        (int)(this.originalSize.height * factor));
                                if(disp.equals(screenSize)) {
                                    continue;
                                }
                            } else {
                                String[] parts = size.split("\\s*x\\s*");
                                disp = new Dimension(Integer.valueOf(parts[0]).intValue(),
                                                     Integer.valueOf(parts[1]).intValue());
                            }
                            // Accepted when the width fits the screen and the height plus the bar
                            // fits, or when it is fullscreen. Only the fullscreen entry may equal
                            // the screen size. Example: with a 1920x1080 screen and a 40-pixel
                            // bar, "1280 x 720" passes, while a non-fullscreen "1920 x 1080" is
                            // rejected.
                            if(disp.width <= screenSize.width && (disp.height +
                                                    currentSkin.getDimension().height <= screenSize.height || isFullscreen) &&
                                    (disp.equals(screenSize) == isFullscreen)) {
                                // A capture frame with no maximum size accepts any size that
                                // passed the screen checks.
                                if(maxSize == null || (disp.width <= maxSize.width
                                                       && disp.height <= maxSize.height)) {
                                    sizeNames.put(disp, key);
                                    sizeLookup.put(key, disp);
                                    names.add(key);
                                } else {
                                    Logger.info(
                                        "Ignoring size select that is bigger than our max resize: "
                                        + key + " (max: " + maxSize.width + "x"
                                        + maxSize.height + ")");
                                }
                            }
                            else {
                                Logger.info(
                                    "Ignoring size select that is too big or equal to current display: "
                                    + key);
                            }
                        }
                    } else {
                        // In webcam-only mode, the menu lists the camera's reported sizes, named
                        // "W x H".
                        for(Dimension size : (List<Dimension>) webCamSizes) {
                            String name = size.width + " x " + size.height;
                            if(sizeNames.containsKey(size)) {
                                name = (String) sizeNames.get(size);
                            }
                            sizeLookup.put(name, size);
                            names.add(name);
                        }
                    }
                    if(sizeLookup.isEmpty()) {
                        Logger.info(
                            "Not adding SizeSelect since there are no SizeSelect params set.");
                        count++;
                        continue;
                    } else {
                        // The label first shows the current size as text and is then replaced by
                        // the name of any entry with exactly that size.
                        Dimension currentSize = webCamOnly ? webCamSize
                                                : captureFrame.getCaptureArea().getSize();
                        String dimText = currentSize.width + " x " +
                                         currentSize.height;
                        item.setLabels(new String[]{dimText});

                        for(Map.Entry entry : (Set<Map.Entry>) sizeLookup.entrySet()) {
                            if(((Dimension)entry.getValue()).equals(currentSize)) {
                                item.setLabels(new String[]{(String)entry.getKey()});
                            }
                        }

                        item.addHandler(new ResolutionMenuBuilder(this, item, names, sizeLookup, item));
                        // The listener from the previous build is removed first, so rebuilds don't
                        // stack size listeners on the capture frame.
                        if(sizeListener != null) {
                            captureFrame.removeFrameListener(sizeListener);
                        }
                        captureFrame.addFrameListener(
                            sizeListener = new ResizeSizeLabelListener(this,
                                                                           item));
                    }
                }
            } else if(controlId.equalsIgnoreCase("FpsSelect")) {
                // The FPS item is hidden in webcam-only mode. Outside advanced mode, an advanced
                // FPS item still appears when the setting read with `getIntSetting(10)` is not 10.
                if(webCamOnly) {
                    count++;
                    continue;
                } else if(advancedMode || advanced.equals("false")
                          || recordingOptions.getIntSetting(10) != 10) {
                    if(config.getState() == ScreencastFrameDisplay.State.capture) {
                        int currentFPS = recordingOptions.getIntSetting(10);
                        // In capture state, the item shows a pair of labels, "0" and the current
                        // setting, and a `ProgressRelay` becomes `fpsSelector`.
                        item.setLabels(new String[]{String.valueOf(0),
                                                   String.valueOf(currentFPS)});
                        fpsSelector = new ProgressRelay(this, item,
                                                currentFPS);
                    } else {
                        Map fpsLookup = new HashMap();
                        Map dispLookup = new HashMap();
                        List fpsNames = new ArrayList();

                        int x = 0;
                        while((key = config.getString(item.getKey() +
                                                              ".select" + x, "name"))
                                != null) {
                            String fps = config.getString(item.getKey() + ".select" +
                                                                  x, "fps");
                            String disp = config.getString(item.getKey() +
                                                                   ".select" + x, "display");
                            x++;
                            // Names map to integer values and values map to display text; a
                            // non-numeric "fps" entry throws `NumberFormatException`.
                            fpsLookup.put(key, Integer.valueOf(fps));
                            dispLookup.put(Integer.valueOf(fps), disp);
                            fpsNames.add(key);
                        }
                        // The menu lists the entries in the reverse of their config order.
                        Collections.reverse(fpsNames);
                        if(fpsLookup.isEmpty()) {
                            Logger.info(
                                "Not adding FpsSelect since there are no SizeSelect params set.");
                            count++;
                            continue;
                        } else {
                            int fps = recordingOptions.getIntSetting(10);
                            // The label is the display text for the current value; a value with no
                            // matching entry gives a null label.
                            item.setLabels(new String[]{
                                                       (String)dispLookup.get(Integer.valueOf(fps))});
                            item.addHandler(new WebcamFpsOption(this, item, fpsNames,
                                    fpsLookup, item, dispLookup));
                        }
                    }
                } else {
                    count++;
                    continue;
                }
            } else if(controlId.equalsIgnoreCase("RestartButton")
                      || controlId.equalsIgnoreCase("CancelButton")) {
                item.addHandler(new DeleteConfirmAction(this, item));
            } else if(controlId.equalsIgnoreCase("DoneButton")) {
                item.addHandler(new ReloadListener(this));
            } else if(controlId.equalsIgnoreCase("MicVolume")) {
                item.addHandler(new MicVolumeAction(this, item));
                // The ".noaudio" variant is built only when the config has that key.
                final DisplayItem noAudio =
                    DisplayItem.key(item.getKey() + ".noaudio", config)
                    ? new DisplayItem(item.getKey() + ".noaudio", config) : null;
                if(noAudio != null) {
                    item.addHandler(new BackgroundPainter(this, noAudio, item));
                }
            } else if(controlId.equalsIgnoreCase("ScreenShot")) {
                item.addHandler(new ScreenCaptureAction(this));
            } else if(controlId.equalsIgnoreCase("WebCamOnly")) {
                final ImageSet offBackground = config.getBackground(item.getKey() + ".off");
                // The toggle state of these buttons is copied from this object's flags on every
                // rebuild, so rebuilding is what keeps them in step.
                item.setToggled(webCamOnly);
                item.addHandler(new PreviewPainter(this, offBackground));
                item.addHandler(new PlaybackPauseHandler(this));
            } else if(controlId.equalsIgnoreCase("WebCamSelect")) {
                item.addHandler(new WebCamMenu(this, item, item));
            } else if(controlId.equalsIgnoreCase("PlaceHolder")) {
                item.setLabels(new String[0]);
            } else if(controlId.equalsIgnoreCase("Skip")) {
                count++;
                continue;
            } else if(controlId.equalsIgnoreCase("ControlButton")) {
                String buttonId = config.getString(item.getKey(), "controlId");
                item.setLabels(new String[0]);
                item.addHandler(new NamedItemCallback(this, buttonId));
            } else if(controlId.equalsIgnoreCase("ToggleAdvanced")) {
                item.setLabels(new String[0]);
                item.setToggled(advancedMode);
                item.addHandler(new ToggleListener(this));
            } else if(controlId.equalsIgnoreCase("ConfigButton")) {
                item.setLabels(new String[0]);
                item.addHandler(new ItemActionHandler(this));
            } else if(controlId.equalsIgnoreCase("ToggleAnnotate")) {
                if(webCamOnly) {
                    count++;
                    continue;
                }
                item.setLabels(new String[0]);
                item.setToggled(recorder.isAnnotating());
                item.addHandler(new FrameWriter(this));
            } else {
                throw new IllegalArgumentException("Control type isn't recognized: "
                                                   + controlId);
            }
            // Adding the item and its gap together keeps `controls` and `controlSpacings` the same
            // length and in the same order.
            controls.add(item);
            controlSpacings.add(Integer.valueOf(config
                                                .getString(frameName, "item" + count
                                                           + ".space", String.valueOf(spacing))));
            count++;
        }
    }

    /**
     * Stops the monitors before closing their lines, shuts the recorder down, closes both audio
     * lines and disposes the main frame.
     */
    final void release() {
        // Releasing ends the session, which releases the controls again: that call does nothing.
        if(released) return;
        released = true;
        config.removeListener(keyListener);

        if(micMonitor != null) {
            micMonitor.stopMonitoring();
            micMonitor = null;
        }
        if(systemMonitor != null) {
            systemMonitor.stopMonitoring();
            systemMonitor = null;
        }
        recorder.shutdown();
        Logger.info("Checking if target line should be closed.");
        if(micLine != null) {
            audioLines.closeLine(micLine);
            micLine = null;
        }
        if(systemLine != null) {
            systemLine.close();
            systemLine = null;
        }
        if(mainFrame != null) {
            mainFrame.dispose();
        }
    }

    /**
     * Paints the skin across the whole panel, then each item translated to its slot using the same
     * walk as `findControlAt`, and finally the overlay at (0, 0). Does nothing before the bar
     * window exists.
     */
    final void renderControls() {
        if(controlWindow == null) return;
        BufferedImage img = new BufferedImage(controlWindow.getPanelWidth(),
                                              controlWindow.getPanelHeight(),
                                              BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        currentSkin.paintFrame(g, 0, 0, controlWindow.getPanelWidth(),
                               controlWindow.getPanelHeight());
        int curLeft = currentSkin.getLeftImage() != null ?
                      currentSkin.getLeftImage().getWidth(null) : 0;
        int idx = 0;
        for(java.util.Iterator iter = controls.iterator(); iter.hasNext(); idx++) {
            DisplayItem item = (DisplayItem)iter.next();
            int top = currentSkin.hasCenterImage() ?
                      (currentSkin.getDimension().height - item.getItemSize().height) / 2 : 0;
            g.translate(curLeft, top);
            item.paint(g);
            g.translate(-curLeft, -top);
            curLeft += item.getItemSize().width +
                       ((Integer)controlSpacings.get(idx)).intValue();
        }
        if(overlayImage != null) g.drawImage(overlayImage, 0, 0, null);
        g.dispose();
        cachedImage = img;
    }

    /**
     * The play range always uses clock text with tenths; otherwise a set `timeFormat` string is
     * returned as it is, and the clock text is used only when none is set.
     */
    private String formatTime(long millis, boolean usePlayingRange) {
        if(usePlayingRange) {
            return formatClock(millis, true);
        }
        if(timeFormat != null) {
            return timeFormat;
        }
        return formatClock(millis, false);
    }

    /**
     * The cast applies to `millis` before the division. Example: 75,300 ms gives 1:15, or 1:15.3
     * with tenths. Example: 3,725,000 ms gives 62 minutes, which splits into 1:02:05.
     */
    private String formatClock(long millis, boolean tenths) {
        int secs = (int) millis / 1000;
        int seconds = secs % 60;
        int mins = secs / 60;
        int extra = (int)(millis % 1000) / 100;
        int hours = 0;
        if(mins > 60) {
            hours = mins / 60;
            mins %= 60;
            return !tenths ? String.format("%d:%02d:%02d", hours, mins, seconds)
                   : String.format("%d:%02d:%02d.%d", hours, mins, seconds, extra);
        }
        return !tenths ? String.format("%d:%02d", mins, seconds) :
               String.format("%d:%02d.%d", mins, seconds, extra);
    }

    /**
     * Durations over one hour read the "format.withhours" pattern, and shorter ones read "format";
     * both fall back to "%d:%02d".
     */
    private String formatCurrentTime(long duration, com.lorromex.display.DisplayItem item) {
        final String expressionKey = (duration > 3600 * 1000) ? "format.withhours" : "format";
        return formatWithPattern(duration,
                                 config.getString(item.getKey() + ".current", expressionKey, "%d:%02d"));
    }

    private String formatTotalTime(long duration, com.lorromex.display.DisplayItem item) {
        final String expressionKey = (duration > 3600 * 1000) ? "format.withhours" : "format";
        return formatWithPattern(duration, config.getString(item.getKey() + ".total", expressionKey, "%d:%02d"));
    }

    /**
     * The pattern receives hours, minutes, seconds and tenths, or just minutes, seconds and tenths
     * below an hour. `String.format` ignores arguments the pattern does not use, so "%d:%02d"
     * shows only the first two.
     */
    private String formatWithPattern(long millis, String expression) {
        int secs = (int) millis / 1000;
        int seconds = secs % 60;
        int mins = secs / 60;
        int extra = (int)(millis % 1000) / 100;
        int hours = 0;
        if(mins >= 60) {
            hours = mins / 60;
            mins %= 60;
            return String.format(expression, hours, mins, seconds, extra);
        }
        return String.format(expression, mins, seconds, extra);
    }

    /**
     * Does nothing when the frame fills the screen. Otherwise it places the bar below the frame,
     * or above it when it does not fit below or recording is active and there is room above,
     * switching to the top skin if one exists.
     */
    final void repositionControlFrame() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle rect = captureFrame.getFrameBounds(false);
        Point location = rect.getLocation();
        Dimension size = rect.getSize();
        // This local is the frame's border width and shadows the field; `this.margin` is the
        // configured gap.
        int margin = captureFrame.getBorderWidth();
        if(screenSize.equals(size)) {
            return;
        }
        Point point = new Point(location.x - margin, location.y +
                                size.height + margin + this.margin);
        ImageSet skin = normalSkin;
        // move the controls above the capture frame when they don't fit below it or when active
        if(point.y + controlWindow.getPanelHeight() > screenSize.height || (point.y +
                controlWindow.getPanelHeight() <= screenSize.height && recordingOptions.isActive())) {
            // Example: screen height 1080, frame at y 100 and 900 high, border 2, margin 4, bar
            // 40. Below would be y 1006, which fits. While active, 100 − 40 − 4 = 56 > 0, so the
            // bar moves to y 54.
            if(location.y - controlWindow.getPanelHeight() - this.margin > 0
                    || point.y - this.margin >= screenSize.height) {
                point = new Point(location.x - margin,
                                  location.y - controlWindow.getPanelHeight() - margin - this.margin);
                if(onTopSkin != null) {
                    skin = onTopSkin;
                }
            }
        } else if(alignment.equalsIgnoreCase("center")) {
            point.setLocation(point.x + rect.width / 2 +
                              captureFrame.getBorderWidth() - controlWindow.getPanelWidth() / 2, point.y);
        }
        // Resize and re-render only on a skin change, since width and item positions depend on the skin caps.
        if(skin != currentSkin) {
            currentSkin = skin;
            resizeToControls();
            renderControls();
        }
        controlWindow.moveTo(point);
    }

    /**
     * Centres a modal choice over the bar; see `showOptions`.
     */
    public int showOptionDialog(String message, String[] options, int defaultOption) {
        return showOptions(message, options, defaultOption, false);
    }

    /**
     * Returns `defaultOption` without asking when there is no message or fewer than two usable
     * options. Otherwise it returns `JOptionPane`'s index, which is -1 if the dialog is closed.
     * `defaultOption` must be a valid index into `options`.
     */
    public int showOptions(String message, String[] options, int defaultOption, boolean atCaptureFrame) {
        if(message == null || options.length <= 1 || options[0] == null ||
                options[1] == null) {
            return defaultOption;
        }
        Point location = controlWindow.getPanelLocation();
        if(!atCaptureFrame) {
            location.translate(controlWindow.getPanelSize().width / 2,
                               controlWindow.getPanelSize().height / 2);
        } else {
            Rectangle bounds = captureFrame.getCaptureArea();
            location = new Point(bounds.x + bounds.width / 2,
                                 bounds.y + bounds.height / 2);
        }
        // An undecorated, always-on-top parent frame placed at the chosen centre lets
        // `JOptionPane` position the dialog there and keeps it above other windows.
        Frame pFrame = new Frame();
        pFrame.setAlwaysOnTop(true);
        pFrame.setResizable(false);
        pFrame.setUndecorated(true);
        pFrame.setLocation(location);
        pFrame.setVisible(true);
        try {
            int choice = JOptionPane.showOptionDialog(pFrame, message, "",
                             JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                             options, options
                             [defaultOption]);
            return choice;
        } finally {
            pFrame.setVisible(false);
            pFrame.dispose();
        }
    }

    /**
     * Blocks until dismissed, using the same temporary parent frame placed at the bar's centre.
     */
    public void showMessage(String message) {
        Point location = controlWindow.getPanelLocation();
        location.translate(controlWindow.getPanelSize().width / 2,
                           controlWindow.getPanelSize().height / 2);
        Frame pFrame = new Frame();
        pFrame.setAlwaysOnTop(true);
        pFrame.setResizable(false);
        pFrame.setUndecorated(true);
        pFrame.setLocation(location);
        pFrame.setVisible(true);
        JOptionPane.showMessageDialog(pFrame, message, "",
                                      JOptionPane.INFORMATION_MESSAGE);
        pFrame.setVisible(false);
        pFrame.dispose();
    }

    /**
     * Like `showMessage`, but with the "Error" title and the error icon.
     */
    public void showError(String message) {
        Point location = controlWindow.getPanelLocation();
        location.translate(controlWindow.getPanelSize().width / 2,
                           controlWindow.getPanelSize().height / 2);
        Frame pFrame = new Frame();
        pFrame.setAlwaysOnTop(true);
        pFrame.setResizable(false);
        pFrame.setUndecorated(true);
        pFrame.setLocation(location);
        pFrame.setVisible(true);
        JOptionPane.showMessageDialog(pFrame, message, "Error",
                                      JOptionPane.ERROR_MESSAGE);
        pFrame.setVisible(false);
        pFrame.dispose();
    }

    /**
     * Tears down any open preview: it stops the native listener, detaches the recorder's consumer
     * and closes the window. For an index other than -1 it opens a new preview at `webCamSize`.
     * Closing while in webcam-only mode also leaves that mode.
     */
    private void restartWebCam(int index) {
        if(webCamWindow != null) {
            Native.stopWebCamListener();
            recorder.setWebCamConsumer(webCamName, (com.lorromex.FrameListener)null);
            webCamWindow.setShown(false);
            webCamWindow.close();
            webCamWindow = null;
        }
        if(index == -1 && webCamOnly) {
            webCamOnly = false;
            updateFrameVisibility();
            webCamSize = DEFAULT_SIZE;
        }
        webCamIndex = index;
        if(webCamIndex != -1) {
            // In webcam-only mode no saved location is passed, because `positionWebCamWindow()`
            // centres the window afterwards.
            Point location = webCamOnly ? null : recordingOptions.getLocation();
            needsRefresh = false;
            webCamWindow = new WebcamPreviewWindow(frame, captureFrame,
                    webCamSize, location);
            webCamWindow.setShown(true);
            webCamWindow.setWebCamOnly(webCamOnly);
            recorder.setWebCamConsumer(webCamName, new FrameDataListener(this));
            // The third argument is 15 in webcam-only mode and `AppConstants.timeout` otherwise;
            // the size passed is the one chosen before this call.
            Native.startWebCamListener(new WebcamFrameHandler(this), webCamIndex,
            webCamOnly ? 15 : AppConstants.timeout, webCamSize.width, webCamSize.height);
        }
    }

    /**
     * Entering webcam-only mode hides a visible frame and remembers that it did so; otherwise it
     * turns frameless mode off. Leaving shows the frame again only if it was hidden that way, and
     * otherwise turns frameless mode on.
     */
    final void updateFrameVisibility() {
        if(webCamOnly) {
            if(captureFrame.isFrameVisible()) {
                frameHidden = true;
                captureFrame.setFrameVisible(false);
            } else {
                frameHidden = false;
                recorder.setFramelessMode(false);
            }
        } else {
            if(frameHidden) {
                captureFrame.setFrameVisible(true);
                repositionControlFrame();
            } else {
                recorder.setFramelessMode(true);
            }
        }
    }

    /**
     * Centres the webcam window on screen, with its top at least 20 pixels down, and centres the
     * bar 10 pixels below it. If the bar would pass the bottom edge, it is placed 50 pixels above
     * it instead. Example: a 1920x1080 screen and a 640x480 window put the window at (640, 300)
     * and the bar at y 790.
     */
    final void positionWebCamWindow() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Point location = new Point(screenSize.width / 2 -
                                   webCamWindow.getPanelWidth() / 2,
                                   screenSize.height / 2 - webCamWindow.getPanelHeight() / 2);
        if(location.y < 20) {
            location.y = 20;
        }
        webCamWindow.moveTo(location);
        location.y += webCamWindow.getPanelHeight() + 10;
        location.x = screenSize.width / 2 - controlWindow.getPanelSize().width / 2;
        if(location.y + controlWindow.getPanelSize().height > screenSize.height) {
            location.y = screenSize.height - 50 - controlWindow.getPanelSize().height;
        }
        controlWindow.moveTo(location);
        controlWindow.setShown(true);
    }

    /**
     * Refills `webCamSizes` for that camera and sorts it, so SizeSelect lists sizes in the order
     * `DimensionComparator` gives.
     */
    private void loadWebCamSizes(int webCamIndex) {
        webCamSizes.clear();
        Native.findWebCamSizes(new ResolutionRecorder(this), webCamIndex);
        Collections.sort(webCamSizes, new DimensionComparator(this));
    }

    /**
     * Switches to another camera or, with -1, closes the current one. It picks the size first,
     * because `restartWebCam` opens the stream at `webCamSize`.
     */
    private void selectWebCamByIndex(int index, String name) {
        webCamSize = DEFAULT_SIZE;
        webCamName = (index == -1) ? null : name;
        if(index != -1 && webCamOnly) {
            loadWebCamSizes(index);
            webCamSize = recordingOptions.getSizeFor(DEFAULT_SIZE);
            // A saved size the camera does not report falls back to `DEFAULT_SIZE`.
            if(!webCamSizes.contains(webCamSize)) {
                webCamSize = DEFAULT_SIZE;
            }
        }

        // Closing the preview in normal mode saves its position, and the next open reads it back
        // through `getLocation()`.
        if(webCamWindow != null && !webCamOnly && index == -1) {
            recordingOptions.setLocation(webCamWindow.getPanelLocation());
        }

        restartWebCam(index);

        if(webCamOnly) {
            positionWebCamWindow();
        }
        // The rebuild picks up item changes that depend on the camera and the mode.
        buildControls();
        resizeToControls();
        renderControls();
        controlWindow.refresh();
    }

    /**
     * Does nothing without an open camera. Otherwise it flips webcam-only mode, switches frame
     * visibility, reopens the stream at a size that suits the mode, and rebuilds the bar, since
     * several items are shown or hidden by this mode.
     */
    final void toggleWebCamOnly() {
        if(webCamIndex == -1) {
            return;
        }
        
        // The normal-mode position is saved before the flip, while `webCamOnly` still describes
        // the mode being left.
        if(webCamWindow != null && !webCamOnly) {
            recordingOptions.setLocation(webCamWindow.getPanelLocation());
        }
        webCamOnly = !webCamOnly;
        if(webCamWindow != null) {
            webCamWindow.setWebCamOnly(webCamOnly);
        }
        if(webCamOnly) {
            // The frame is hidden before the sizes load and the stream restarts, so `frameHidden`
            // reflects the frame's state from before the switch.
            updateFrameVisibility();

            loadWebCamSizes(webCamIndex);

            webCamSize = recordingOptions.getSizeFor(DEFAULT_SIZE);
            if(!webCamSizes.contains(webCamSize)) {
                webCamSize = DEFAULT_SIZE;
            }
            if(webCamWindow != null) {
                // Remembered so that leaving webcam-only mode can put the preview back where it
                // was.
                webCamPoint = webCamWindow.getPanelLocation();
            }
            restartWebCam(webCamIndex);
            positionWebCamWindow();
        } else {
            // The stream restarts only when the size actually changes back to the default.
            if(!webCamSize.equals(DEFAULT_SIZE)) {
                webCamSize = DEFAULT_SIZE;
                restartWebCam(webCamIndex);
            }
            updateFrameVisibility();
            if(webCamWindow != null) {
                webCamWindow.restoreLocation(webCamPoint);
            }
        }
        buildControls();
        resizeToControls();
        renderControls();
        controlWindow.refresh();
    }

    /**
     * Only hides any visible tooltip.
     */
    public void refreshTime() {
        tooltips.hide();
    }

    // ****************************** Used by the helpers ****************************** //

    /** Rebuilds and repaints the controls, e.g. after the state changed. */
    public void refresh() {
        buildControls();
        resizeToControls();
        renderControls();
        controlWindow.refresh();
    }

    DisplayItem controlAt(Point pt) {
        return findControlAt(pt);
    }

    Point getControlLocation(DisplayItem control) {
        return getControlScreenLocation(control);
    }

    /**
     * These static forwarders give helper classes access to the private layout and formatting
     * methods.
     */
    static Point getControlScreenLocation(RecordingControls owner, DisplayItem control) {
        return owner.getControlScreenLocation(control);
    }

    static Point controlScreenLocation(RecordingControls owner, DisplayItem control) {
        return owner.getControlScreenLocation(control);
    }

    static String formatTimeText(RecordingControls owner, long millis, boolean tenths) {
        return owner.formatClock(millis, tenths);
    }

    static String formatCurrent(RecordingControls owner, long millis, DisplayItem item) {
        return owner.formatCurrentTime(millis, item);
    }

    static String formatTotal(RecordingControls owner, long millis, DisplayItem item) {
        return owner.formatTotalTime(millis, item);
    }

    static String formatTime(RecordingControls owner, long millis, boolean usePlayRange) {
        return owner.formatTime(millis, usePlayRange);
    }

    /** Opens the webcam of that index again (-1 closes it). */
    void enableWebcam(int index) {
        restartWebCam(index);
    }

    /** Opens the webcam of that index (-1: none), as the webcam menu picks it. */
    void selectWebCam(int index, String name) {
        selectWebCamByIndex(index, name);
    }
}
