/*
 * Paints an audio level meter over a toolbar button. The constructor reads numbered level images
 * from settings into a map sorted by threshold. setLevel queues a LevelUpdateTask on the event
 * thread. decorate either paints a no-audio variant of the button or draws the level images whose
 * threshold lies below the current level.
 */
package com.lorromex.display;

import com.lorromex.Callback;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class AudioLevelIndicator implements ItemDecorator, Callback
{
    ToolbarButton button;
    private ToolbarButton noAudioButton;
    /**
     * The current meter value, compared against each percent threshold in decorate; it starts at
     * 0, so nothing is drawn until a level arrives.
     */
    int level;
    /**
     * Set by useInternalAudio; once true, decorate judges "no audio" by internalAudioLine instead
     * of the configured audio source.
     */
    private boolean active;
    private SortedMap levels;
    final ControlBar controlBar;
    
    AudioLevelIndicator(final ControlBar controlBar, final ToolbarButton button) {
        this.controlBar = controlBar;
        this.level = 0;
        this.levels = new TreeMap();
        this.button = button;
        // The no-audio variant is optional; without its resource, noAudioButton stays null and the
        // meter is always drawn.
        if (ToolbarButton.hasResource(button.getKey() + ".noaudio", controlBar.settings)) {
            this.noAudioButton = new ToolbarButton(button.getKey() + ".noaudio", controlBar.settings);
        }
        final String key = button.getKey();
        // Reads level0, level1, ... until one has no percent value
        String percent;
        for (int n = 0; (percent = controlBar.settings.getString(key + ".level" + n, "percent")) != null; ++n) {
            // Integer.valueOf throws on a non-numeric percent, and two levels with the same
            // percent leave only the later one in the map.
            this.levels.put(Integer.valueOf(percent), new SourceEntry(this, key + ".level" + n));
        }
    }
    
    public void useInternalAudio() {
        this.active = true;
    }
    
    public void setLevel(final int level) {
        // With no window yet there is nothing to repaint, so the level is dropped.
        if (this.controlBar.window == null) {
            return;
        }
        EventQueue.invokeLater(new LevelUpdateTask(this, level));
    }
    
    public void decorate(final ToolbarButton toolbarButton, final Graphics graphics) {
        boolean noAudio;
        if (this.controlBar.recordingState.getAudioSource() == null || this.controlBar.recordingState.getAudioSource().equals("NONE")) {
            noAudio = true;
        }
        else {
            noAudio = false;
        }
        if (this.active) {
            noAudio = (this.controlBar.internalAudioLine == null);
        }
        // The variant copies the real button's pressed, hovered and selected states so it looks
        // the same apart from its image.
        if (this.noAudioButton != null && noAudio) {
            this.noAudioButton.setPressed(this.button.isPressed());
            this.noAudioButton.setHovered(this.button.isHovered());
            this.noAudioButton.setSelected(this.button.isSelected());
            this.noAudioButton.updateText(new String[0]);
            this.noAudioButton.paint(graphics);
            return;
        }
        // Draws every level image whose threshold lies below the current level
        for (final Map.Entry entry : (Set<Map.Entry>) this.levels.entrySet()) {
            // Example: with thresholds 0, 30 and 60 and level 45, the images for 0 and 30 are
            // drawn in ascending order; at level 0 none are drawn, because 0 < 0 is false.
            if (((Integer) entry.getKey()).intValue() < this.level) {
                int x = 0;
                int y = 0;
                final SourceEntry sourceEntry = (SourceEntry)entry.getValue();
                // Without position info the image is drawn at the button's origin.
                if (sourceEntry.info != null) {
                    x = sourceEntry.info.getX();
                    y = sourceEntry.info.getY();
                }
                graphics.drawImage(sourceEntry.icon.getImage(), x, y, null);
            }
        }
    }
}
