/*
 * Builds a popup list of text entries that opens upward from an origin point, optionally above a
 * separate riser window. Entries are DisplayItems kept in insertion order in entries, with key
 * lookups in entriesByKey and their values in values. Layout, hit testing and painting all walk
 * entries top to bottom, adding each height plus itemSpacing to a running y that starts at the top
 * padding. renderImage paints the whole menu into image. Adding, removing or selecting while
 * visible relays out, re-renders and repaints, and setVisible always lays out and renders before
 * showing.
 */
package com.lorromex.display;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupMenu {
    private DraggableFrame window;
    private DraggableFrame riserWindow;
    private String keyPrefix;
    private FrameDisplayProperties settings;
    private int itemSpacing;
    private int padding;
    private int paddingTop;
    private int paddingBottom;
    private FrameSkin decorations;
    /**
     * Display order of the entries; a repeated key is appended again while the two maps keep only
     * its latest entry and value.
     */
    List entries;
    Map values;
    Map entriesByKey;
    BufferedImage image;
    PropertyListener styles;
    Point origin;
    /**
     * Base width for the menu: entries get it minus padding and borders as minimum width, and the
     * window is never narrower than it.
     */
    int scrollOffset;
    int leftMargin;
    /**
     * The entry last selected; cleared when that entry is removed.
     */
    DisplayItem selectedItem;

    public PopupMenu(final Frame frame, final String prefix, final Point origin, final FrameDisplayProperties settings, final PropertyListener styles) {
        this.entries = new ArrayList();
        this.values = new HashMap();
        this.entriesByKey = new HashMap();
        this.scrollOffset = 0;
        this.leftMargin = 0;
        this.keyPrefix = prefix + ".menu";
        this.styles = styles;
        this.settings = settings;
        // Missing settings default to 0, except padding, which defaults to 5.
        this.itemSpacing = this.settings.getInteger(this.keyPrefix, "itemspacing", 0);
        this.padding = this.settings.getInteger(this.keyPrefix, "padding", 5);
        this.paddingTop = this.settings.getInteger(this.keyPrefix, "padding.top", 0);
        this.paddingBottom = this.settings.getInteger(this.keyPrefix, "padding.bottom", 0);
        this.leftMargin = this.settings.getInteger(this.keyPrefix, "margin.left", 0);
        // The menu opens above the origin, so the vertical margin is applied upwards
        final int marginY = -1 * this.settings.getInteger(this.keyPrefix, "margin", this.settings.getInteger(this.keyPrefix, "margin.y", 0));
        final int marginX = this.settings.getInteger(this.keyPrefix, "margin.x", 0);
        // Unlike the riser skin, decorations is used without a null check in layout and painting.
        this.decorations = FrameSkin.of(this.settings.getBackground(this.keyPrefix, true));
        this.origin = origin;
        final FrameSkin riserSkin = FrameSkin.of(this.settings.getBackground(this.keyPrefix + ".riser"));
        if (riserSkin != null) {
            // Example: origin y 400 and riser height 30 put the riser and the menu's origin at y
            // 370, so the menu sits above the riser.
            this.origin = new Point(this.origin.x, this.origin.y - riserSkin.getSize().height);
            (this.riserWindow = new DraggableFrame(frame, this.origin, riserSkin)).setLocked(true);
            this.riserWindow.enableTransparency();
        }
        // Margins shift only the menu window, not the riser.
        this.origin = new Point(this.origin.x + marginX, this.origin.y + marginY);
        (this.window = new OverlayCanvas(this, frame, new Dimension(1, 1), this.origin, this.decorations)).setLocked(true);
        this.window.enableTransparency();
    }

    public void setScrollOffset(final Integer n) {
        // Example: n = 200 with leftMargin 10 stores 190.
        this.scrollOffset = n - this.leftMargin;
    }

    public Rectangle getBounds() {
        return new Rectangle(this.window.getWindowLocation(), this.window.getWindowSize());
    }

    public DisplayItem addEntry(final String key, final Object value) {
        return this.addEntryWithAction(key, value, true, null);
    }

    public DisplayItem addEntryWithAction(final String key, final Object value, final boolean fireOnClick, final ImageSet skin) {
        final DisplayItem entry = new DisplayItem(this.keyPrefix + ".entry", this.settings);
        // Example: scrollOffset 190, padding 5 and side images 4 wide give a minimum width of 190
        // - 10 - 4 - 4 = 172.
        int entryWidth = this.scrollOffset - this.padding * 2;
        if (this.decorations.getLeft() != null) {
            entryWidth -= this.decorations.getLeft().getWidth(null);
        }
        if (this.decorations.getRight() != null) {
            entryWidth -= this.decorations.getRight().getWidth(null);
        }
        entry.setMinWidth(entryWidth);
        entry.setText(new String[]{key});
        entry.setAction(new FireSelectionAction(this, fireOnClick, key));
        if (skin != null) {
            // The skin-based decorator is set only when a skin is given; addEntry passes none.
            entry.setDecorator(new MenuBackgroundPainter(this, skin));
        }
        this.entries.add(entry);
        this.entriesByKey.put(key, entry);
        this.values.put(key, value);
        // A hidden menu defers layout and rendering until setVisible.
        if (this.window.isWindowVisible()) {
            this.layoutEntries();
            this.renderImage();
            this.window.repaintWindow();
        }
        return entry;
    }

    public void removeEntry(final String key) {
        // An unknown key gives null, which is simply not found in the list; only the list entry is
        // removed, and the maps keep the key and value.
        final DisplayItem entry = (DisplayItem) this.entriesByKey.get(key);
        if (this.selectedItem == entry) {
            this.selectedItem = null;
        }
        this.entries.remove(entry);
        if (this.window.isWindowVisible()) {
            this.layoutEntries();
            this.renderImage();
            this.window.repaintWindow();
        }
    }

    public void selectEntry(final String key) {
        final DisplayItem entry = (DisplayItem) this.entriesByKey.get(key);
        // Unknown keys are ignored; earlier selections are not cleared here.
        if (entry == null) {
            return;
        }
        entry.setSelected(true);
        this.selectedItem = entry;
        if (this.window.isWindowVisible()) {
            this.layoutEntries();
            this.renderImage();
            this.window.repaintWindow();
        }
    }

    public boolean isVisible() {
        return this.window.isWindowVisible();
    }

    public void setVisible(final boolean visible) {
        this.layoutEntries();
        this.renderImage();
        this.window.setWindowVisible(visible);
        if (this.riserWindow != null) {
            this.riserWindow.setWindowVisible(visible);
        }
    }

    private DisplayItem findEntryAt(final Point point) {
        // Hit testing starts each row at x 0 and the same running y used by renderImage.
        final int left = 0;
        int topPadding = this.topPadding();
        for (final Object next : this.entries) {
            if (new Rectangle(new Point(left, topPadding), ((DisplayItem) next).getSize()).contains(point)) {
                return (DisplayItem) next;
            }
            topPadding += ((DisplayItem) next).getSize().height + this.itemSpacing;
        }
        return null;
    }

    private void layoutEntries() {
        int height = this.topPadding() + this.bottomPadding();
        // Horizontal chrome is the padding on both sides plus the widths of the left and right
        // border images, if present.
        final int chromeWidth = this.padding * 2 + ((this.decorations.getLeft() != null) ? this.decorations.getLeft().getWidth(null) : 0) + ((this.decorations.getRight() != null) ? this.decorations.getRight().getWidth(null) : 0);
        int maxWidth = 0;
        for (final Object next : this.entries) {
            final Dimension size = ((DisplayItem) next).getSize();
            maxWidth = Math.max(maxWidth, size.width);
            height += size.height;
        }
        for (final Object next2 : this.entries) {
            ((DisplayItem) next2).setMinWidth(maxWidth);
        }
        final int width = chromeWidth + maxWidth;
        // Example: top and bottom padding 5, two entries 20 high and itemSpacing 2 give 5 + 5 + 40
        // + 2 = 52.
        final int totalHeight = height + this.itemSpacing * (this.entries.size() - 1);
        // With chrome 18 and widest entry 100, the width is max(118, scrollOffset).
        final int windowWidth = Math.max(width, this.scrollOffset);
        this.window.setWindowSizeXY(windowWidth, totalHeight);
        // The window's bottom edge stays at the origin and it grows upward as entries are added.
        final Point location = new Point(this.origin.x, this.origin.y - this.window.getWindowHeight());
        this.window.setWindowLocation(location);
    }

    final void renderImage() {
        // Image type 1 is TYPE_INT_RGB, which has no alpha channel, so the border painting fills
        // the full background.
        final BufferedImage image = new BufferedImage(this.window.getWindowWidth(), this.window.getWindowHeight(), 1);
        final Graphics2D graphics2D = (Graphics2D) image.getGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        this.decorations.paintBorder(graphics2D, 0, 0, this.window.getWindowWidth(), this.window.getWindowHeight());
        // Entries start after the padding and the left border image.
        final int left = this.padding + ((this.decorations.getLeft() != null) ? this.decorations.getLeft().getWidth(null) : 0);
        int topPadding = this.topPadding();
        for (final Object next : this.entries) {
            graphics2D.translate(left, topPadding);
            ((DisplayItem) next).paint(graphics2D);
            // The translation is undone after each entry, so the next one is placed from the
            // original coordinates.
            graphics2D.translate(-left, -topPadding);
            topPadding += ((DisplayItem) next).getSize().height + this.itemSpacing;
        }
        graphics2D.dispose();
        this.image = image;
    }

    private int topPadding() {
        // A top padding of zero or less falls back to the general padding; bottomPadding below
        // follows the same rule.
        return (this.paddingTop > 0) ? this.paddingTop : this.padding;
    }

    private int bottomPadding() {
        return (this.paddingBottom > 0) ? this.paddingBottom : this.padding;
    }

    // Gives the other display classes access to the private hit test
    static DisplayItem itemAt(final PopupMenu sink, final Point point) {
        return sink.findEntryAt(point);
    }
}
