/*
 * Builds and runs the player's control bar. It reads the item definitions from the settings, lays
 * the items out left to right in a skinned strip below the video image, draws them into an
 * off-screen buffer, and answers hit tests against the same layout. The constructor reads the cut
 * marks, builds the items, wires up the panel, the mouse handler, the key listener and the media
 * controller, and records itself as the static instance. renderBuffer, itemAt, itemLocation and
 * layoutItem all walk the items in the same order from the skin's left edge with the same
 * spacings, so they must stay in step. Seeks and cut edits go through seekClamped, setLeadIn and
 * setTrailIn, which keep the lead-in and end-cut offsets used to map slider time to media time.
 */
package com.lorromex.display;

import com.lorromex.PlayImageContainer;
import com.lorromex.common.EventBus;
import com.lorromex.common.Logger;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.MarkPositions.Mark;
import com.lorromex.common.TimeFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerControls {
    Container parentContainer;
    Container controlsPanel;
    FrameDisplayProperties settings;
    ImageSet skin;
    /**
     * Items in left-to-right order. itemSpacings holds the gap after the item at the same index,
     * and buildItems always adds to both lists together.
     */
    List items = new ArrayList();
    List itemSpacings = new ArrayList();
    /**
     * Off-screen image of the whole strip, replaced by each renderBuffer call and read when the
     * panel paints.
     */
    BufferedImage buffer;
    MediaController mediaController;
    PlayImageContainer imageContainer;
    long currentMS;
    long durationMS;
    /**
     * Length of the starting cut as read from the marks at construction; setLeadIn changes
     * leadInLengthMS but not this field.
     */
    int leadInMS = 0;
    /**
     * Length of the end cut as read from the marks at construction; it is subtracted when the
     * remaining time is shown.
     */
    int trimLengthMS = 0;
    /**
     * Current length of the starting cut, kept by setLeadIn and subtracted in seekClamped.
     */
    private long leadInLengthMS = 0L;
    /**
     * Media time where the end cut begins; 0 means there is no end cut, and seekClamped then does
     * not cap the seek.
     */
    private long trimStartMS = 0L;
    int dragStartX;
    int dragStartY;
    PlayerControls$Dragging dragging;
    int dragMinX;
    int dragMaxX;
    boolean resumeAfterDrag;
    boolean dragActive;
    long dragStartMS;
    long lastDragMS;
    Point mousePoint;
    /**
     * -1 means no seek is waiting; each seek and each cut change sets it back to -1.
     */
    long pendingSeekMS = -1L;
    long lastSeekMS;
    List listeners = new ArrayList();
    private Dimension displayDimension;
    StateChangeListener progressListener;
    KeyListener keyListener;
    /**
     * Maps an item index to a stored position in ms, read by getItemPosition.
     */
    Map itemPositions = new HashMap();
    Rectangle overlayBounds;
    int overlayPadding;
    boolean showTimeOverlay = false;
    HtmlFloatingWindow htmlWindow;
    String htmlTemplate;
    int htmlWindowOffset;
    DisplayItem focusedItem;
    /**
     * The most recently constructed instance; each construction overwrites it.
     */
    static PlayerControls instance;

    public PlayerControls(Container parentContainer, FrameDisplayProperties settings, long currentMS, long durationMS, Dimension displayDimension, MarkPositions markPositions, MediaController mediaController) {
        instance = this;
        this.parentContainer = parentContainer;
        this.settings = settings;
        this.currentMS = currentMS;
        this.durationMS = durationMS;
        this.mediaController = mediaController;
        // A mark that starts at 0 ms is the lead-in cut, and any other mark is taken as the end
        // cut, so when there are several later marks the last one wins.
        if(markPositions != null) {
            Iterator it = markPositions.getMarks().iterator();
            while(it.hasNext()) {
                Mark m = (Mark)it.next();
                if(m.startMS == 0L) {
                    this.leadInMS = (int)m.lenMS;
                    this.leadInLengthMS = m.lenMS;
                } else {
                    this.trimStartMS = m.startMS;
                    this.trimLengthMS = (int)m.lenMS;
                }
            }
        }

        this.imageContainer = new PlayImageContainer();
        this.imageContainer.setBorderColor(this.settings.getColor("playercontrols", "picborder.color"));
        this.imageContainer.setPaused(true);
        this.skin = this.settings.getBackground("playercontrols", true);
        this.showTimeOverlay = this.settings.getBoolean("playercontrols", "timeoverlay", Boolean.valueOf(false));
        this.htmlTemplate = this.settings.getString("playercontrols", "time.window.html");
        // When an HTML time template is configured, the time overlay is turned off even if the
        // settings ask for it.
        if(this.htmlTemplate != null) {
            this.showTimeOverlay = false;
        }

        this.displayDimension = displayDimension;
        // Items are built here, before renderBuffer below walks them to draw the first frame.
        this.buildItems();
        this.controlsPanel = new PlayerControlsPanel(this);
        ControlsMouseHandler mouseHandler = new ControlsMouseHandler(this);
        this.controlsPanel.addMouseListener(mouseHandler);
        this.controlsPanel.addMouseMotionListener(mouseHandler);
        this.keyListener = new PlayerKeyListener(this);
        EventBus.addKeyListener(this.keyListener);
        // The width is kept at least 1 so that a parent with no size yet still gives a usable
        // size; the height always follows the skin.
        Dimension size = new Dimension(Math.max(1, this.parentContainer.getWidth()), this.skin.getDimension().height);
        Logger.log("Player controls size: " + size);
        this.controlsPanel.setSize(size.width, size.height);
        this.controlsPanel.setPreferredSize(size);
        this.imageContainer.setPreferredSize(this.displayDimension);
        Logger.log("Player image size: " + this.displayDimension);
        this.parentContainer.setLayout(new BorderLayout(0, 0));
        this.parentContainer.add(this.imageContainer, "Center");
        this.parentContainer.add(this.controlsPanel, "South");
        EventBus.listenTo(this.parentContainer, this.imageContainer, this.controlsPanel);
        this.parentContainer.setBackground(Color.GRAY);
        this.parentContainer.validate();
        // Renders the strip once so that buffer holds an image before the first repaint.
        this.renderBuffer();
        this.controlsPanel.repaint();
        // progressListener keeps a reference to the StateListener registered with the settings.
        this.settings.addListener(this.progressListener = new StateListener(this));
        this.mediaController.attach(this.imageContainer, new PlaybackTimeListener(this));
        this.imageContainer.setResizeListener(new PlaybackListener(this));
        // With the overlay on, the progress decorator is put on the image container right away.
        if(this.showTimeOverlay) {
            this.startPlayback();
        }

    }

    public void refreshLater() {
        EventQueue.invokeLater(new CleanupTask(this));
    }

    /**
     * Length left after both cuts, in whole seconds, rounded up only when the remainder is over
     * 100 ms. Example: 65,150 ms with a 2,000 ms lead-in and no end cut leaves 63,150 ms, which
     * gives 64; 63,080 ms would give 63.
     */
    public int getRemainingSeconds() {
        long remainingMS = this.durationMS - (long)this.leadInMS - (long)this.trimLengthMS;
        int remaining = (int)(remainingMS / 1000L);
        if(remainingMS % 1000L > 100L) {
            ++remaining;
        }

        return remaining;
    }

    public void updateLater() {
        EventQueue.invokeLater(new ResetScrollTask(this));
    }

    /**
     * Rebuilds items and itemSpacings from the settings keys item0.id, item1.id and so on,
     * stopping at the first missing index. Each item's type decides its listeners, text or
     * painter, and an unknown type throws IllegalArgumentException.
     */
    final void buildItems() {
        this.items.clear();
        this.itemSpacings.clear();
        // The default gap is 5 pixels unless itemspacing is set; a value that is not a number
        // throws NumberFormatException.
        int defaultSpace = Integer.valueOf(this.settings.getString("playercontrols", "itemspacing", "5")).intValue();

        String id;
        for(int i = 0; (id = this.settings.getString("playercontrols", "item" + i + ".id")) != null; ++i) {
            DisplayItem item = new DisplayItem("item." + id, this.settings);
            String type = item.getType();
            if(type.equalsIgnoreCase("PlayButton")) {
                item.addListener(new RefreshHandler(this));
            } else if(type.equalsIgnoreCase("PauseButton")) {
                item.addListener(new ControlEventHandler(this));
            } else if(type.equalsIgnoreCase("PositionTime")) {
                // Two text fields: the current position and the length left after both cuts.
                item.setText(new String[]{this.formatCurrent(this.currentMS, item), this.formatTotal(this.durationMS - (long)this.leadInMS - (long)this.trimLengthMS, item)});
            } else if(type.equalsIgnoreCase("EmptySpace")) {
                item.setText(new String[0]);
                item.setFillWidth(true);
            } else if(type.equalsIgnoreCase("PlaceHolder")) {
                item.setText(new String[0]);
            } else if(type.equalsIgnoreCase("ControlButton")) {
                String separator = this.settings.getString(item.getKey(), "controlId");
                item.setText(new String[0]);
                item.addListener(new ScreenPreviewUpdater(this, separator));
            } else if(type.equalsIgnoreCase("PositionSlider")) {
                item.setText(new String[]{this.formatCurrent(this.currentMS, item), this.formatTotal(this.durationMS - (long)this.leadInMS - (long)this.trimLengthMS, item)});
                ImageSet timeMarkSubMin = this.settings.getBackground(item.getKey() + ".timemark.submin", false);
                ImageSet timeMarkMin = this.settings.getBackground(item.getKey() + ".timemark.min", false);
                Font timeMarkFont = this.settings.getFont(item.getKey() + ".timemark.min");
                Color timeMarkFontColor = this.settings.getColor(item.getKey(), "timemark.min.font.color");
                int timeMarkMinY = this.settings.getInteger(item.getKey(), "timemark.min.y", Integer.valueOf(16));
                ImageSet fillImages = this.settings.getBackground(item.getKey() + ".fill", false);
                ImageSet headImageSet = this.settings.getBackground(item.getKey() + ".head", false);
                ImageSet underLeft = this.settings.getBackground(item.getKey() + ".under.left", false);
                ImageSet underRight = this.settings.getBackground(item.getKey() + ".under.right", false);
                ImageSet underFill = this.settings.getBackground(item.getKey() + ".under.fill", false);
                // The track underneath is drawn only when all three of its images are configured.
                boolean hasUnder = underLeft != null && underRight != null && underFill != null;
                // startLeft and endRight are the pixel widths of the item's own left and right
                // edge images; both the painter and the drag handler receive them.
                int startLeft = item.getImages().getLeftImage().getWidth((ImageObserver)null);
                int endRight = item.getImages().getRightImage().getWidth((ImageObserver)null);
                item.setPainter(new PositionSliderBar(this, startLeft, endRight, underLeft, underFill, fillImages, headImageSet, timeMarkSubMin, timeMarkMin, timeMarkFont, timeMarkFontColor, timeMarkMinY, underRight));
                item.addListener(new SliderDragHandler(this, item));
                item.addListener(new DragMoveHandler(this, item, startLeft, endRight, hasUnder));
                item.setFillWidth(true);
            } else if(type.equalsIgnoreCase("ResetTrim")) {
                item.addListener(new CloseAction(this));
            } else if(type.equalsIgnoreCase("SizeSelect")) {
                HashMap names = new HashMap();
                ArrayList sizeNames = new ArrayList();
                // The space left for the image: the parent's size minus the skin's height.
                Dimension size = this.parentContainer.getSize();
                size.height -= this.skin.getDimension().height;
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                int index = 0;

                String name;
                while((name = this.settings.getString(item.getKey() + ".select" + index, "name")) != null) {
                    String sizeText = this.settings.getString(item.getKey() + ".select" + index, "size");
                    ++index;
                    Dimension selected = null;
                    // A size entry is FULLSCREEN (the screen size), FULLSIZE (the display size), a
                    // single width, or width x height with optional spaces around the x.
                    if(sizeText.equalsIgnoreCase("FULLSCREEN")) {
                        selected = screenSize;
                    } else if(sizeText.equalsIgnoreCase("FULLSIZE")) {
                        selected = new Dimension(this.displayDimension);
                    } else {
                        String[] widthHeight = sizeText.split("\\s*x\\s*");
                        if(widthHeight.length == 1) {
                            // A single value is a width in pixels, or a fraction of the display width when it starts with "0" or "."
                            int width;
                            if(!sizeText.startsWith("0") && !sizeText.startsWith(".")) {
                                width = Integer.valueOf(sizeText).intValue();
                            } else {
                                // Example: "0.5" with a 1280 x 720 display gives a width of 640
                                // and a height of 720 * 640 / 1280 = 360.
                                Float target = Float.parseFloat(sizeText);
                                width = (int)(target * (float)this.displayDimension.width);
                            }

                            selected = new Dimension(width, (int)((float)this.displayDimension.height * ((float)width * 1.0F / (float)this.displayDimension.width)));
                        } else {
                            selected = new Dimension(Integer.valueOf(widthHeight[0]).intValue(), Integer.valueOf(widthHeight[1]).intValue());
                        }
                    }

                    // Sizes as wide or as tall as the display are skipped; only an entry whose
                    // text is exactly FULLSIZE is kept anyway, and FULLSCREEN is skipped whenever
                    // the screen is at least that large.
                    if(selected.width >= this.displayDimension.width || selected.height >= this.displayDimension.height) {
                        if(!sizeText.equals("FULLSIZE")) {
                            Logger.log("Ignoring size select that is too big or equal to current display: " + name);
                            continue;
                        }
                    }

                    names.put(name, selected);
                    sizeNames.add(name);
                }

                // The selector is added only when two or more distinct names remain; otherwise
                // continue drops the item and its spacing.
                if(!names.isEmpty() && names.size() != 1) {
                    // The label starts as the current width x height and is replaced by the name
                    // whose size equals it, if any.
                    item.setText(new String[]{size.width + " x " + size.height});
                    Iterator entryIterator = names.entrySet().iterator();

                    while(entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)entryIterator.next();
                        if(((Dimension)entry.getValue()).equals(size)) {
                            item.setText(new String[]{(String)entry.getKey()});
                        }
                    }

                    item.addListener(new SizeSelectListener(this, item, sizeNames, names, item));
                } else {
                    Logger.log("Not adding SizeSelect there are no params set or there is only fullsize.");
                    continue;
                }
            } else {
                throw new IllegalArgumentException("Control type isn\'t recognized: " + type);
            }

            this.items.add(item);
            // The gap after this item comes from itemN.space and falls back to the shared default.
            this.itemSpacings.add(Integer.valueOf(this.settings.getString("playercontrols", "item" + i + ".space", String.valueOf(defaultSpace))));
        }

    }

    /**
     * Returns the stored position for the index plus the lead-in from construction, or defaultMS
     * when no position is stored.
     */
    long getItemPosition(long defaultMS, int idx) {
        return this.itemPositions.containsKey(Integer.valueOf(idx))?((Long)this.itemPositions.get(Integer.valueOf(idx))).longValue() + (long)this.leadInMS:defaultMS;
    }

    /**
     * Maps a slider time to media time by removing the lead-in, never going below 0, and when
     * there is an end cut it stops 1 ms before it. Example: 12,000 ms with a 2,000 ms lead-in and
     * an end cut at 8,000 gives 10,000, which is capped to 7,999.
     */
    long seekClamped(long ms, boolean exact) {
        this.pendingSeekMS = -1L;
        long adjusted = Math.max(0L, ms - this.leadInLengthMS);
        // The slider and its release read the position asked for.
        this.seekMS = ms;
        this.requestedMS = ms;
        if(this.trimStartMS > 0L) {
            adjusted = Math.min(adjusted, this.trimStartMS - 1L);
        }

        return this.mediaController.seek(adjusted, exact);
    }

    // Replaces the cut at the start of the recording with one of the given length.
    void setLeadIn(int ms) {
        this.pendingSeekMS = -1L;
        // The old mark is removed first so that at most one starting mark exists; a length of 0
        // adds no mark and so leaves no cut.
        if(this.leadInLengthMS != 0L) {
            this.mediaController.removeMark(0L);
        }

        if(ms > 0) {
            this.mediaController.addMark(0L, ms);
        }

        this.leadInLengthMS = (long)ms;
    }

    // Replaces the cut at the end of the recording with one of the given length.
    void setTrailIn(int ms) {
        this.pendingSeekMS = -1L;
        if(this.trimStartMS != 0L) {
            this.mediaController.removeMark(this.trimStartMS);
        }

        if(ms > 0) {
            this.mediaController.addMark(this.durationMS - (long)ms, ms);
        }

        // Example: a 60,000 ms recording and ms 5,000 add a 5,000 ms mark at 55,000 and set
        // trimStartMS to 55,000.
        this.trimStartMS = this.durationMS - (long)ms;
    }

    /**
     * Draws the skin and every item into a new image, then puts that image in buffer.
     */
    final void renderBuffer() {
        // Type 1 is TYPE_INT_RGB. The width is kept at least 1 because a BufferedImage can't be
        // zero wide.
        BufferedImage buf = new BufferedImage(Math.max(1, this.controlsPanel.getWidth()), this.controlsPanel.getHeight(), 1);
        Graphics2D g = (Graphics2D)buf.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        this.skin.paintFrame(g, 0, 0, this.controlsPanel.getWidth(), this.controlsPanel.getHeight());
        int pos = this.skin.getLeftImage() != null?this.skin.getLeftImage().getWidth((ImageObserver)null):0;
        int index = 0;

        int x;
        // pos starts after the skin's left image and grows by each item's width plus its spacing;
        // x first holds the vertical offset and is then reused for the width.
        for(Iterator it = this.items.iterator(); it.hasNext(); pos += x + ((Integer)this.itemSpacings.get(index++)).intValue()) {
            DisplayItem item = (DisplayItem)it.next();
            // Fill-width items are resized to the remaining width before they are painted, so
            // later hit tests use the new width.
            if(item.isFillWidth()) {
                this.layoutItem(item);
            }

            // Centres the item vertically: a skin 40 high and an item 24 high give an offset of 8.
            x = (this.skin.getDimension().height - item.getSize().height) / 2;
            g.translate(pos, x);
            item.paint(g);
            g.translate(-pos, -x);
            x = item.getSize().width;
        }

        g.dispose();
        this.buffer = buf;
    }

    /**
     * Uses the same walk as renderBuffer and returns the first item whose box holds the point. It
     * gives null for gaps and for a disabled item.
     */
    DisplayItem itemAt(Point pt) {
        int pos = this.skin.getLeftImage() != null?this.skin.getLeftImage().getWidth((ImageObserver)null):0;
        int index = 0;

        int y;
        for(Iterator it = this.items.iterator(); it.hasNext(); pos += y + ((Integer)this.itemSpacings.get(index++)).intValue()) {
            DisplayItem item = (DisplayItem)it.next();
            y = (this.skin.getDimension().height - item.getSize().height) / 2;
            Rectangle bounds = new Rectangle(new Point(pos, y), item.getSize());
            if(bounds.contains(pt)) {
                return item.isEnabled()?item:null;
            }

            // y is reused for the item's width to move pos forward.
            y = item.getSize().width;
        }

        return null;
    }

    /**
     * Adds the panel's screen origin to the item's position within the panel.
     */
    Point itemScreenLocation(DisplayItem item) {
        Point origin = this.controlsPanel.getLocationOnScreen();
        Point pt = this.itemLocation(item);
        pt.translate(origin.x, origin.y);
        return pt;
    }

    /**
     * Top-left corner of the item in panel coordinates, found by the same walk, or null when the
     * item is not in the list.
     */
    Point itemLocation(DisplayItem item) {
        int pos = this.skin.getLeftImage() != null?this.skin.getLeftImage().getWidth((ImageObserver)null):0;
        int index = 0;

        int width;
        for(Iterator it = this.items.iterator(); it.hasNext(); pos += width + ((Integer)this.itemSpacings.get(index++)).intValue()) {
            DisplayItem i = (DisplayItem)it.next();
            if(i == item) {
                int y = (this.skin.getDimension().height - i.getSize().height) / 2;
                return new Point(pos, y);
            }

            width = i.getSize().width;
        }

        return null;
    }

    // Gives the item all panel width not taken by the other items, the spacings and the skin's edges.
    private void layoutItem(DisplayItem c) {
        int staticSize = this.skin.getLeftImage() != null?this.skin.getLeftImage().getWidth((ImageObserver)null):0;
        int index = 0;

        // Every spacing is counted, including the one after c. Example: a panel 600 wide, left and
        // right images 10 wide each, other items 200 wide in all and spacings 20 in all give c a
        // width of 360.
        for(Iterator it = this.items.iterator(); it.hasNext(); staticSize += ((Integer)this.itemSpacings.get(index++)).intValue()) {
            DisplayItem i = (DisplayItem)it.next();
            if(i != c) {
                staticSize += i.getSize().width;
            }
        }

        if(this.skin.getRightImage() != null) {
            staticSize += this.skin.getRightImage().getWidth((ImageObserver)null);
        }

        c.setWidth(this.controlsPanel.getWidth() - staticSize);
    }

    /**
     * The format.withhours key is used only above one hour, so exactly 3,600,000 ms uses the plain
     * format; the default shows minutes and seconds.
     */
    String formatCurrent(long ms, DisplayItem c) {
        String section = ms > 3600000L?"format.withhours":"format";
        String format = this.settings.getString(c.getKey() + ".current", section, "%2d:%02d");
        return this.formatTime(ms, format);
    }

    /**
     * Chooses the format key the same way as formatCurrent, but roundTotal rounds the time first.
     */
    String formatTotal(long ms, DisplayItem c) {
        String section = ms > 3600000L?"format.withhours":"format";
        String format = this.settings.getString(c.getKey() + ".total", section, "%d:%02d");
        ms = this.roundTotal(ms, c);
        return this.formatTime(ms, format);
    }

    // Rounds up to the next whole second when the total format has only two fields.
    private long roundTotal(long ms, DisplayItem c) {
        String format = this.settings.getString(c.getKey() + ".total", "format", "%2d:%02d");
        // Fields are counted by splitting on %: "%2d:%02d" splits into three parts, so it has two
        // fields. Only the plain format key is read here, even when formatTotal picked
        // format.withhours. Example: 63,150 ms becomes 64,000, and 63,080 stays as it is.
        String[] splitTime = format.split("%");
        int numTimes = splitTime.length - 1;
        if(numTimes == 2 && ms % 1000L > 100L) {
            ms = ms / 1000L * 1000L + 1000L;
        }

        return ms;
    }

    /**
     * Splits ms into hours, minutes, seconds and tenths and passes them in that order. Under an
     * hour the hours are left out, so the format's first field gets minutes, and String.format
     * ignores arguments beyond the format's fields. Example: 3,725,400 ms gives 1, 2, 5, 4.
     */
    private String formatTime(long ms, String format) {
        int time = (int)ms / 1000;
        int seconds = time % 60;
        time /= 60;
        int tenths = (int)(ms % 1000L) / 100;
        int minutes = 0;
        if(time < 60) {
            minutes = time;
            return String.format(format, new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
        } else {
            int hours = time / 60;
            minutes = time % 60;
            return String.format(format, new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
        }
    }

    /**
     * Puts the time overlay decorator on the image container and asks for a redraw.
     */
    private void startPlayback() {
        this.imageContainer.setDecorator(new ProgressOverlayAction(this));
        this.imageContainer.redrawLater();
    }

    /**
     * Uses fixed formats, m:ss or h:mm:ss, and adds .t tenths when asked. Example: 65,340 ms with
     * tenths gives 1:05.3.
     */
    String formatTimeText(long ms, boolean showTenths) {
        int time = (int)ms / 1000;
        int seconds = time % 60;
        time /= 60;
        int tenths = (int)(ms % 1000L) / 100;
        int minutes = 0;
        if(time >= 60) {
            int hours = time / 60;
            minutes = time % 60;
            return !showTenths?String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}):String.format("%d:%02d:%02d.%d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
        } else {
            minutes = time;
            return !showTenths?String.format("%d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}):String.format("%d:%02d.%d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
        }
    }

    /**
     * Fills the HTML template with the current position. The text before the first dot of the
     * formatted duration replaces POS_SEC, and the text after it replaces POS_SUB_SEC, or 0 when
     * there is no dot.
     */
    final String formatHtmlWindow() {
        String time = TimeFormat.formatDuration(this.currentMS, true);
        String[] times = time.split("\\.");
        String pos = times[0];
        String subPos = "0";
        if(times.length > 1) {
            subPos = times[1];
        }

        String html = this.htmlTemplate.replace("POS_SUB_SEC", subPos).replace("POS_SEC", pos);
        return html;
    }

    // ****************************** Slider drag state (set and read by the slider helpers) ****************************** //

    int sliderStartX;
    int sliderWidth;
    int thumbX;
    int nudgeX;
    int dragOffset;
    /**
     * seekClamped gives seekMS and requestedMS the time asked for, before the lead-in is removed.
     */
    long seekMS;
    long requestedMS;
    long lastClickTimeMS;
    long dragStartTimeMS;
    boolean markerDragged;
    boolean dragHandled;
    boolean trimSnapped;
    boolean trimChanged;
    int dragStartValueMS;
    Rectangle spareRect;

    /**
     * These static forwarders give callers that hold a PlayerControls the same operations as the
     * instance methods.
     */
    static void setLeadIn(PlayerControls c, int ms) {
        c.setLeadIn(ms);
    }

    static void setTrailIn(PlayerControls c, int ms) {
        c.setTrailIn(ms);
    }

    static long seekClamped(PlayerControls c, long ms, boolean exact) {
        return c.seekClamped(ms, exact);
    }

    static long getItemPosition(PlayerControls c, long defaultMS, int idx) {
        return c.getItemPosition(defaultMS, idx);
    }

    static Point getItemOffset(PlayerControls c, DisplayItem item) {
        return c.itemLocation(item);
    }

    static Point getItemScreenLocation(PlayerControls c, DisplayItem item) {
        return c.itemScreenLocation(item);
    }

    static String formatTimeText(PlayerControls c, long ms, boolean tenths) {
        return c.formatTimeText(ms, tenths);
    }
}
