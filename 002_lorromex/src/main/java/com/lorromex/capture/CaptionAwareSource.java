/*
 * Wraps a media source so that screen frames and webcam frames pass through caption-aware wrapper
 * sources. The reported size grows when a captions name is set on the applet.
 */
package com.lorromex.capture;

import com.lorromex.ForwardingMediaSource;
import com.lorromex.FrameSource2;
import com.lorromex.StreamInfo;

import java.awt.Dimension;

class CaptionAwareSource extends ForwardingMediaSource {

  final ActionApplet applet;

  CaptionAwareSource(ActionApplet applet_, StreamInfo streamInfo) {
    super(streamInfo);
    applet = applet_;
  }

  @Override
  public FrameSource2 getScreenSource() {
    FrameSource2 base = super.getScreenSource();
    return new CaptionedFrameSource(this, base);
  }

  @Override
  public FrameSource2 getWebCamSource() {
    FrameSource2 base = super.getWebCamSource();
    return new SecondaryFrameSource(this, base);
  }

  @Override
  public Dimension getSize() {
    Dimension base = super.getSize();
    // The base size is copied, so the height change below never alters the parent's Dimension.
    Dimension result = new Dimension(base);
    if (applet.m_captionsName == null) {
      return result;
    }
    // extra room for the captions area
    result.height += 78;
    return result;
  }
}
