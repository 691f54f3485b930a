/*
 * Shows a countdown overlay before capture and tells a FrameListener when it ends. show reads
 * sizes, messages and timing from the "countdown" settings and builds the cancel-key text. It then
 * reuses or creates an ImageOverlayWindow and starts a PlaybackController that drives a
 * CountdownOverlay from an ElapsedTimer. When the countdown is skipped, disabled or fails to
 * start, listener.onFinish is called at once. show and stop synchronize on the instance, and
 * fitFont sizes a font for a target height and width.
 */
package com.lorromex.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import com.lorromex.ElapsedTimer;
import com.lorromex.PlaybackController;
import com.lorromex.PlaybackState;
import com.lorromex.common.Logger;
import com.lorromex.common.OsInfo;

public class CountdownOverlay2 {
  /**
   * Reset on every show from the "msbetween" setting, which defaults to 1000.
   */
  public int msBetween;
  Frame frame;
  int countdownSeconds = 0;
  private int defaultCountdownSeconds = 0;
  String message;
  FrameDisplayProperties settings;
  private PlaybackState playbackCapture;
  private PlaybackController countdownTask;
  ImageOverlayWindow playbackFrame;
  boolean frameCreated;
  BufferedImage backgroundImage;
  Color textColor;
  boolean messageOnTop;
  private boolean visible = true;
  
  public CountdownOverlay2(Frame mainFrame, FrameDisplayProperties settings) {
    this.frame = mainFrame;
    this.settings = settings;
  }
  
  public void setVisible(boolean visible) {
    this.visible = visible;
  }
  
  public void setCountdownSeconds(int seconds) {
    this.countdownSeconds = seconds;
    this.defaultCountdownSeconds = seconds;
  }

  public void setPlaybackFrame(ImageOverlayWindow f) {
    playbackFrame = f;
  }
  
  public synchronized void show(Rectangle frameBounds, String message, boolean firstOnly, FrameListener listener) {
    // Only an exact match with the screen size counts as fullscreen, so bounds one pixel smaller
    // are treated as a framed window.
    boolean fullScreen = frameBounds.getSize().equals(Toolkit.getDefaultToolkit().getScreenSize());
    // With "firstonly" set, any call not flagged firstOnly finishes at once and shows no overlay.
    if(settings.getBoolean("countdown", "firstonly", Boolean.valueOf(false)) && !firstOnly) {
      listener.onFinish();
      return;
    }
    
    // These parsings happen before the try block, so a non-numeric size setting throws out of show
    // before any listener call.
    float goSize = Float.valueOf(settings.getString("countdown", "go.percentSize", "1"));
    float preSize = Float.valueOf(settings.getString("countdown", "pre.percentSize", "1"));
    float countSize = Float.valueOf(settings.getString("countdown", "count.percentSize", "1"));
    
    String preMessage = settings.getText("countdown.pre", null, new String[0]);
    String goMessage = settings.getText("countdown.go", null, new String[0]);
    
    boolean messageOnTop = settings.getBoolean("countdown", "message.ontop", Boolean.valueOf(false));
    
    int goLength = goMessage != null ? goMessage.length() : 0;
    int preLength = preMessage != null ? preMessage.length() : 0;
    
    int maxLength = Math.max(goLength, preLength);

    String maxString = maxLength == 0 ? "0" : maxLength == preLength ? preMessage : goMessage;
        
    // Read again on every show, falling back to the value last given to setCountdownSeconds.
    this.countdownSeconds = settings.getInteger("countdown", "time", Integer.valueOf(this.defaultCountdownSeconds));
    this.msBetween = settings.getInteger("countdown", "msbetween", Integer.valueOf(1000));
    
    // Only the parameter is defaulted here; an empty message yields empty cancel keys below.
    if(message == null)
      message = "";
    
    // Modifier names in the message are rewritten for the platform, so "CTRL" becomes "Command" on
    // macOS and "Ctrl" elsewhere.
    if(OsInfo.isMacOsX()) {
      message = message.replace("ALT", "Option").replace("SHIFT", "Shift").replace("CTRL", "Command");
    } else {
      message = message.replace("ALT", "Alt").replace("SHIFT", "Shift").replace("CTRL", "Ctrl");
    }
    
    // The first key is the message minus its last two characters and the second is its last
    // character: "Ctrl+X" gives "Ctrl" and "X". A one-character message gives "" and that
    // character.
    String cancelKey1 = message.length() > 0 ? message.substring(0,  Math.max(0, message.length()-2)) : "";
    String cancelKey2 = message.length() > 0 ? message.substring(message.length()-1, message.length()) : "";
    
    // The field is filled only while it is still null, so text built on the first show is kept on
    // later calls even if the message or screen mode changes.
    if(this.message == null)
      this.message = fullScreen ? settings.getText("countdown.message.fullscreen", new String[]{cancelKey1, cancelKey2, message}) : settings.getText("countdown.message.withframe", new String[]{cancelKey1, cancelKey2, message});
    // A zero countdown or a hidden overlay skips the window entirely and finishes at once.
    if(this.visible && this.countdownSeconds != 0) {
  
      // An existing window is reused across shows; frameCreated records that this class built it.
      if(playbackFrame == null) {
        playbackFrame = new ImageOverlayWindow(frame, frameBounds.getLocation(), frameBounds.getSize());
        playbackFrame.setFullscreen(fullScreen);
        frameCreated = true;
      }
      // The listener receives the window before the countdown starts.
      listener.onFrameReady(playbackFrame);
  
      Logger.info("Creating playback frame for countdown.");  
  
      // Each configured pre or go message adds one tick, so a time of 3 with both messages counts
      // 5.
      if(goMessage != null)
        countdownSeconds++;
      if(preMessage != null)
        countdownSeconds++;
  
      Font font = settings.getFont("countdown");

      try {               
        final Rectangle final_frameBounds = frameBounds;
        final String final_goMessage = goMessage;
        final Font final_font = font;
        final float final_goSize = goSize;
        final String final_preMessage = preMessage;
        final float final_preSize = preSize;
        final float final_countSize = countSize;
        final boolean final_messageOnTop = messageOnTop;
        final FrameListener final_listener = listener;
        
        this.playbackCapture = new ElapsedTimer(0);
        
        countdownTask = new PlaybackController(playbackCapture, new CountdownOverlay(this, final_frameBounds, final_goMessage, final_font, final_goSize, final_preMessage, final_preSize, final_countSize, final_messageOnTop, final_listener), null);
        countdownTask.start();
        
      } catch(Exception e) {
        Logger.error(e);  
        listener.onFinish();
      }
    } else { // Countdown hidden or disabled
      listener.onFinish();
    }
  }
  
  public synchronized void stop() {
    // Does nothing when show has never started a countdown.
    if(countdownTask != null)
      countdownTask.stop();
  }
  
  
  // Grows the font until its ascent reaches the given height, then shrinks it until the test text fits the width.
  final FontSpec fitFont(Graphics2D g, Font f, int size, int width, String test) {

    // The returned height keeps the value from the growing phase even if the width loop later
    // shrinks the font.
    FontSpec metrics = new FontSpec();

    Font temp = f;
    int i = f.getSize();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int textHeight = 0;
    // textHeight starts at 0, so at least one font is built even when the starting size is already
    // tall enough. Afterwards i is one above the size of the font in use: starting at 10 and
    // stopping at 14 leaves i at 15.
    while(textHeight < size) {
      temp = new Font(f.getName(), f.getStyle(), i);
      g.setFont(temp);
      FontMetrics fm = g.getFontMetrics();
      // Height minus (height minus ascent) equals the ascent, so the loop compares the ascent with
      // size.
      textHeight = fm.getHeight() - (fm.getHeight()-fm.getAscent());
      i++;
    }
    metrics.height = textHeight;

    // The width is measured before each shrink, so on exit it belongs to the font that fits. A
    // null test skips shrinking and leaves width unset.
    while(test != null && (metrics.width = g.getFontMetrics().stringWidth(test)) > width) {
      i--;
      temp = new Font(f.getName(), f.getStyle(), i);
      g.setFont(temp);
    }
    metrics.font = temp;
    return metrics;
  }
  

}
