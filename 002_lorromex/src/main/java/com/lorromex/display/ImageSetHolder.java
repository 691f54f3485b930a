/*
 * At construction, fetches the image set and image region for one level name from the painter's
 * owner config.
 */
package com.lorromex.display;

class ImageSetHolder {

    ImageSet imageSet;
    ImageRegion imageRegion;
    final AudioLevelPainter painter;

    ImageSetHolder(AudioLevelPainter audioLevelPainter, String level) {
        painter = audioLevelPainter;
        imageSet = painter.owner.config.getImageSet(level, true);
        imageRegion = painter.owner.config.getImageRegion(level);
    }
}
