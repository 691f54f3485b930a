/*
 * Paints an audio level meter for a display item from configured level images. The constructor
 * reads config entries "levelN" from N = 0 upward, each with a "percent" threshold, into a map
 * kept sorted by threshold. onLevel hands each reading to an AudioLevelTask on the event queue.
 * paint draws the images whose threshold is below currentLevel. When a "noaudio" item is
 * configured and no mic is selected (or, after markFinished, no system line exists), paint shows
 * that item instead.
 */
package com.lorromex.display;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import com.lorromex.LevelListener;

class AudioLevelPainter implements LevelListener, ItemPainter {
  DisplayItem item;

  private DisplayItem noAudioItem;

  private String originalText;
  int currentLevel;
  private boolean finished;
  private SortedMap levelImages;
  final RecordingControls owner;

  AudioLevelPainter(RecordingControls owner, DisplayItem item) {
    this.owner = owner;

    currentLevel = 0;
    levelImages = new TreeMap();

    this.item = item;
    originalText = item.getText();

    if(DisplayItem.exists(item.getKey() + "." + "noaudio", owner.config))
      noAudioItem = new DisplayItem(item.getKey() + "." + "noaudio", owner.config);

    String itemKey = item.getKey();

    String temp = null;
    int i = 0;
    // The scan stops at the first index with no "percent" value, so levels must be numbered
    // without gaps: with level0, level1 and level3 only the first two load. A non-numeric percent
    // throws NumberFormatException, and a repeated percent replaces the earlier image.
    while((temp = owner.config.getString(itemKey + "." + "level" + i, "percent")) != null) {
      levelImages.put((Integer.valueOf(temp)), new ImageSetHolder(this, itemKey + "." + "level" + i));
      i++;
    }
  }

  public void markFinished() {
    this.finished = true;
  }

  public void onLevel(int level) {
    if(owner.controlWindow == null) return;

    EventQueue.invokeLater(new AudioLevelTask(this, level));
  }

  public void paint(DisplayItem w, Graphics g) {
    // A null mic and the "NONE" value both count as no microphone.
    boolean shouldUseAlt = (owner.recordingOptions.getSelectedMic() == null || owner.recordingOptions.getSelectedMic().equals("NONE"));
    if(finished) {
      // After markFinished, the mic choice no longer matters and only a missing systemLine selects
      // the no-audio item.
      shouldUseAlt = owner.systemLine == null;
    }
    if(noAudioItem != null && shouldUseAlt) {
      item.setText(noAudioItem.getText());
      noAudioItem.setX(item.getX());
      noAudioItem.setY(item.getY());
      noAudioItem.setWidth(item.getWidth());
      noAudioItem.setLines(new String[0]);
      noAudioItem.paint(g);
      return;
    }
    item.setText(originalText);

    // Draw every level image whose threshold lies below the current level.
    Iterator i = levelImages.entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      // The test is strict, so with thresholds 0 and 50 and a current level of 50 only the 0 image
      // is drawn. Images are drawn in ascending threshold order, so higher ones paint over lower
      // ones.
      if(((Integer)entry.getKey()).intValue() < currentLevel) {
        int x = 0;
        int y = 0;
        ImageSetHolder holder = (ImageSetHolder)entry.getValue();
        // Without an image region the image is drawn at the graphics origin.
        if(holder.imageRegion != null) {
          x = holder.imageRegion.getX();
          y = holder.imageRegion.getY();
        }
        g.drawImage(holder.imageSet.getCenterImage(), x, y, null);
      }
    }
  }
}
