package org.tritonus.sampled.convert;

import javax.sound.sampled.AudioFormat;

/**
 * An AudioFormat whose frame rate always equals its sample rate and whose frame
 * size is computed from the channels and the sample size.
 */
public class b extends AudioFormat {
  /**
   * Our floating point sample rate.
   */
    private float a;
    
    /**
     * Frame size is channels times sample bits divided by 8 using integer math; 2 channels at 16
     * bits give 4 bytes, while 1 channel at 12 bits gives 1.
     */
    public b(AudioFormat format) {
      super(format.getEncoding(), format.getSampleRate(), format.getSampleSizeInBits(),
        format.getChannels(), format.getChannels() * format.getSampleSizeInBits()/8,
        format.getSampleRate(), format.isBigEndian());
      // The sample rate is stored again so both getters report it, whatever frame rate the source
      // format had.
      a = format.getSampleRate();
    }
    
    @Override
    public float getSampleRate() {
        return a;
    }
    
    @Override
    public float getFrameRate() {
        return a;
    }
}
