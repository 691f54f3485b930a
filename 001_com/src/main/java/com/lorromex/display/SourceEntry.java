/*
 * Pairs a skin and a position looked up under the same key in the display settings.
 */
package com.lorromex.display;

class SourceEntry {
  FrameSkin icon;
  PositionSpec info;
  final AudioLevelIndicator owner;

  SourceEntry(AudioLevelIndicator owner, String key) {
    this.owner = owner;
    icon = owner.display.settings.getSkin(key, true);
    info = owner.display.settings.getPosition(key);
  }
}
