/*
 * Builds and drives a floating control bar for a screen capture region. Items come from numbered
 * settings under configPrefix, and each item's type decides the listeners it gets. The bar lays
 * the items out left to right, paints them into one cached image, and places itself just below or
 * above the capture area. The constructor calls rebuildControls before the window exists, then
 * calls resizeWindow and renderImage. Any change to the items, the skin or the webcam mode must
 * repeat the rebuild, resize and render steps. The bar also owns the microphone and internal audio
 * lines, their level monitors and the webcam preview window, and release frees all of them.
 */
package com.lorromex.display;

import com.lorromex.AnnotationModel;
import com.lorromex.Callback;
import com.lorromex.FrameReceiver;
import com.lorromex.InternalAudio;
import com.lorromex.MouseRecorder;
import com.lorromex.Native;
import com.lorromex.capture.AudioSource;
import com.lorromex.capture.CaptureCallback;
import com.lorromex.capture.CaptureConfig;
import com.lorromex.capture.MicMonitor;
import com.lorromex.capture.ConfigService$LastWebCamState;
import com.lorromex.common.Log;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ControlBar {
   /**
    * Fallback webcam size. It is used whenever no stored size matches a size the camera reports,
    * and it is restored when webcam-only mode ends.
    */
   private static final Dimension DEFAULT_SIZE = new Dimension(320, 240);
   Frame frame;
   MainFrame mainFrame;
   DraggableFrame window;
   FrameDisplay captureFrame;
   FrameDisplayProperties settings;
   private CaptureCallback captureConfig;
   /**
    * Extra gap in pixels between the capture area and the bar. It is read as an integer under
    * configPrefix with a default of 0, and non-numeric text makes Integer.valueOf throw during
    * construction.
    */
   int margin;
   /**
    * The skin in use. It starts as skinNormal, and updatePosition switches it to skinOnTop when
    * the bar is placed above the capture area.
    */
   private FrameSkin skin;
   private FrameSkin skinNormal;
   private FrameSkin skinOnTop;
   /**
    * Parallel to spacings: spacings.get(k) is the gap after items.get(k). Every layout walk
    * (findItemAt, getItemOffset, renderImage) reads both lists in step, so they are always filled
    * and cleared together.
    */
   private List items;
   private List spacings;
   /**
    * Last full rendering of the bar, replaced as a whole by each renderImage call.
    */
   BufferedImage image;
   private Font font;
   AudioSource audioDevices;
   CaptureConfig recordingState;
   List extraItems;
   TargetDataLine micLine;
   TargetDataLine internalAudioLine;
   CaptureSession webCamController;
   /**
    * Times in milliseconds, as the formatting methods divide them by 1000 and take the remainder
    * for tenths.
    */
   long startTime;
   long endTime;
   long duration;
   private String timeOverride;
   /**
    * Per-item objects that rebuildControls creates for PositionTime and ShowPosition items; the
    * list is emptied on every rebuild.
    */
   List updaters;
   com.lorromex.common.ProgressListener handler;
   /**
    * Device ids opened for the microphone line while building the mic selector.
    */
   Set usedDevices;
   Callback micSelector;
   Callback internalAudioSelector;
   MicMonitor micCapture;
   MicMonitor internalAudioCapture;
   private StateListener hookListener;
   private String alignment;
   WebcamPreviewFrame webCamWindow;
   /**
    * Position in Native.getWebCamNames() of the selected camera; -1 means no camera, which is what
    * hasWebCam tests.
    */
   int webCamIndex;
   private String webCamName;
   boolean webCamReady;
   boolean initialized;
   private String stateKey;
   /**
    * When false, rebuildControls drops every item whose "advanced" setting is "true".
    */
   boolean advancedMode;
   boolean webCamOnly;
   boolean pendingWebCam;
   /**
    * Records that entering webcam-only mode took the captureFrame branch in updateCaptureState.
    * Leaving the mode then calls captureFrame.a(true) and updatePosition instead of
    * webCamController.a(true).
    */
   private boolean resizedForWebCam;
   /**
    * Preview window location taken on entering webcam-only mode and given back to the preview on
    * leaving it.
    */
   private Point savedLocation;
   /**
    * Sizes reported for the selected camera, cleared, refilled and sorted by loadWebCamSizes.
    * SizeSelect offers only these while webCamOnly is set.
    */
   List webCamSizes;
   Dimension webCamSize;
   /**
    * Maps a kept configured size to its menu name. It is refilled in the SizeSelect branch of
    * rebuildControls.
    */
   private Map sizeNames;
   AnnotationModel fpsControl;
   private NativeRunner sizeSelector;
   /**
    * Reference size for percentage entries in SizeSelect; it is also handed to MouseRecorder.
    */
   Dimension maxSize;
   /**
    * Root settings key for all of this bar's entries; a non-null constructor argument replaces it.
    */
   public String configPrefix = "controlframe";

/**
 * The collections and webcam fields are set first because rebuildControls, called below, reads
 * them. The window is created only after rebuildControls, since resizeWindow sums its width from
 * the item list. All times are in milliseconds.
 */
public ControlBar(String configPrefix, Frame mainFrame, FrameDisplay captureFrame, AudioSource audioDevices, CaptureConfig recordingState, CaptureCallback captureConfig, FrameDisplayProperties settings, long startTime, long endTime, long duration, Dimension maxSize, CaptureSession webCamController) {
      this.items = new ArrayList();
      this.spacings = new ArrayList();
      this.extraItems = new ArrayList();
      this.updaters = new ArrayList();
      this.usedDevices = new HashSet();
      // -1 marks that no camera is selected yet.
      this.webCamIndex = -1;
      this.webCamName = null;
      this.initialized = true;
      // Selects the Status item's text: rebuildControls reads the key "message." + stateKey, so
      // "message.init" here.
      this.stateKey = "init";
      this.advancedMode = false;
      this.webCamOnly = false;
      this.pendingWebCam = false;
      this.webCamSizes = new ArrayList();
      this.webCamSize = DEFAULT_SIZE;
      this.sizeNames = new HashMap();

      // The system look and feel affects the JOptionPane dialogs shown later; if it cannot be set,
      // the error is only logged.
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception ex) {
         Log.a(ex);
      }

      if(configPrefix != null) {
         this.configPrefix = configPrefix;
      }

      this.frame = mainFrame;
      this.mainFrame = new MainFrame();
      this.settings = settings;
      this.captureConfig = captureConfig;
      this.captureFrame = captureFrame;
      this.audioDevices = audioDevices;
      this.recordingState = recordingState;
      this.margin = Integer.valueOf(this.settings.a(this.configPrefix, "margin", "0"));
      this.skinNormal = this.settings.a(this.configPrefix, true);
      this.skinOnTop = this.settings.a(this.configPrefix + ".ontop", false);
      this.skin = this.skinNormal;
      this.font = this.settings.e(this.configPrefix);
      this.webCamController = webCamController;
      this.startTime = startTime;
      this.endTime = endTime;
      this.duration = duration;
      this.maxSize = maxSize;
      MouseRecorder.setReferenceSize(maxSize);
      // Runs while window is still null, so no rendering happens here; renderImage returns early
      // without a window.
      this.rebuildControls();
      this.alignment = this.settings.a(this.configPrefix, "align", "left");
      final Rectangle captureArea = this.captureFrame.c(false);
      Point location = captureArea.getLocation();
      // Starts just below the capture area, shifted left and down by the value from
      // captureFrame.g() plus margin. Capture at (100,50) sized 640x480 with g() 4 and margin 0
      // gives (96,538).
      final Point point = new Point(location.x - this.captureFrame.g(), location.y + captureArea.height + this.captureFrame.g() + margin);
      // The window starts 1 pixel wide at the skin's height; resizeWindow on the next lines sets
      // the real width from the items.
      this.window = new ControlBarWindow(this, mainFrame, new Dimension(1, this.skin.j().height), point, this.skin);
      this.window.a(new ControlBarMouseHandler(this));
      this.resizeWindow();
      this.renderImage();
      // Centres the bar under the area. With the numbers above and a 200-pixel bar, x becomes
      // 96+320+4-100 = 320, so the bar's middle (420) lines up with the area's middle (100+320).
      if(this.alignment.equalsIgnoreCase("center")) {
         point.setLocation(point.x + captureArea.width / 2 + this.captureFrame.g() - this.window.g() / 2, point.y);
         this.window.a(point);
      }

      // When captureFrame.b() is false and the saved state is not WebCamOnly, the bar goes to the
      // screen centre horizontally and 80 pixels below mid-height. On a 1920x1080 screen a
      // 400-pixel bar lands at (760,620).
      if(!this.captureFrame.b() && this.recordingState.g() != ConfigService$LastWebCamState.WebCamOnly) {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         Point centered = new Point(screenSize.width / 2 - this.window.i().width / 2, screenSize.height / 2 + 80);
         this.window.a(centered);
         this.webCamController.a(true);
      }

      this.window.e(true);
      this.captureFrame.a(this.window);
      this.captureFrame.a(new FrameResizeListener(this));
      // The availHeight setting, default 0, goes to PositionAnimator. The animator is registered
      // with settings and kept in hookListener so that release can unregister it.
      int availHeight = this.settings.a(this.configPrefix, "availHeight", Integer.valueOf(0));
      this.settings.a(this.hookListener = new PositionAnimator(this, availHeight));
      // Can move the bar above the capture area and switch the skin; it returns without moving
      // anything when the capture area is the size of the screen.
      this.updatePosition();
      this.handler = new ControlBarProgressListener(this);
   }

   public boolean isWebCamOnly() {
      return this.webCamOnly;
   }

   public boolean hasWebCam() {
      return this.webCamIndex != -1;
   }

   public String getWebCamName() {
      return this.webCamName;
   }

   /**
    * Compares the name case-sensitively against Native.getWebCamNames() and uses the first match;
    * an unknown name changes nothing. With immediate set, it stores the index and name and flips
    * webcam-only mode, so a bar already in that mode leaves it. Otherwise applyWebCamSelection
    * restarts the preview and rebuilds the bar.
    */
   public void selectWebCam(String name, boolean immediate) {
      String[] webCamNames = Native.getWebCamNames();

      for(int index = 0; index < webCamNames.length; ++index) {
         String s = webCamNames[index];
         if(s.equals(name)) {
            if(immediate) {
               this.webCamIndex = index;
               this.webCamName = name;
               this.toggleWebCamOnly();
               // Runs after the toggle: whenever the rectangle from recordingState.a() differs
               // from the screen size, this overrides the flag that updateCaptureState just set.
               if(!this.recordingState.a().getSize().equals(Toolkit.getDefaultToolkit().getScreenSize())) {
                  this.resizedForWebCam = true;
               }
            } else {
               this.applyWebCamSelection(index, s);
            }
            break;
         }
      }

   }

   public Dimension getWebCamSize() {
      return this.webCamSize;
   }

   public WebcamPreviewFrame getWebCamWindow() {
      return this.webCamWindow;
   }

   public void setVisible(boolean visible) {
      this.window.e(visible);
   }

   public Dimension getWindowSize() {
      return this.window.i();
   }

   public void setWindowSize(int width, int height) {
      this.window.c(width, height);
   }

   public void bringToFront() {
      this.window.m().toFront();
   }

   /**
    * Finds the first item, in bar order, whose c() type is exactly "RecordButton" (case-sensitive,
    * unlike the equalsIgnoreCase dispatch in rebuildControls) and calls l() on it. It returns
    * false when no such item was built, for example when it was dropped as advanced.
    */
   public boolean pressRecordButton() {
      Iterator itemIter = this.items.iterator();

      ToolbarButton toolbarButton;
      do {
         if(!itemIter.hasNext()) {
            return false;
         }

         toolbarButton = (ToolbarButton)itemIter.next();
      } while(!toolbarButton.c().equals("RecordButton"));

      toolbarButton.l();
      return true;
   }

   /**
    * Same search as pressRecordButton, matching whichever PauseButton or PlaybackButton comes
    * first in bar order.
    */
   public boolean pressPlayPause() {
      Iterator itemIter = this.items.iterator();

      ToolbarButton toolbarButton;
      do {
         if(!itemIter.hasNext()) {
            return false;
         }

         toolbarButton = (ToolbarButton)itemIter.next();
      } while(!toolbarButton.c().equals("PauseButton") && !toolbarButton.c().equals("PlaybackButton"));

      toolbarButton.l();
      return true;
   }

   /**
    * On the event dispatch thread release runs at once. Elsewhere a ReinvokeTask is queued with
    * invokeLater, and release runs on the calling thread only when queuing throws. The result is
    * false on every path.
    */
   public boolean stopRecording() {
      if(EventQueue.isDispatchThread()) {
         this.release();
      } else {
         try {
            EventQueue.invokeLater(new ReinvokeTask(this));
         } catch (Exception ex) {
            Log.b((Object)"Failed to execute action in event queue so doing here.");
            this.release();
         }
      }

      return false;
   }

   /**
    * When non-null, formatTime returns this text in place of the total time whenever tenths are
    * not shown.
    */
   public void setTimeOverride(String timeOverride) {
      this.timeOverride = timeOverride;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public long getDuration() {
      return this.duration;
   }

   /**
    * Repeats the layout walk of renderImage so hits match what is drawn. X starts at the width of
    * the image from skin.b(), or 0 without one. Each item occupies its own size at that x, centred
    * vertically when skin.i() is true. With a 10-pixel left image, item widths 30 and 40 and
    * spacing 5, the second item covers x 45 to 84. A hit on an item whose g() is false gives null.
    */
   private ToolbarButton findItemAt(Point point) {
      int offset = this.skin.b() != null?this.skin.b().getWidth(null):0;
      int index = 0;
      Iterator itemIter = this.items.iterator();

      while(itemIter.hasNext()) {
         ToolbarButton item = (ToolbarButton)itemIter.next();
         int offsetY = 0;
         if(this.skin.i()) {
            offsetY = (this.skin.j().height - item.j().height) / 2;
         }

         if(new Rectangle(new Point(offset, offsetY), item.j()).contains(point)) {
            if(!item.g()) {
               return null;
            }

            return item;
         }

         offset += item.j().width + ((Integer)this.spacings.get(index++)).intValue();
      }

      return null;
   }

   /**
    * Width = left image + all item widths + all spacings - the last spacing + right image. For
    * example 10 + (30+40) + (5+5) - 5 + 10 = 95. The last-spacing lookup needs at least one item
    * in the bar.
    */
   final void resizeWindow() {
      int newWidth = this.skin.b() != null?this.skin.b().getWidth(null):0;

      Integer spacing;
      // The widths are summed in the loop's update clause, so the body is empty.
      for(Iterator itemIter = this.items.iterator(); itemIter.hasNext(); newWidth += ((ToolbarButton)itemIter.next()).j().width) {
         ;
      }

      for(Iterator spacingIter = this.spacings.iterator(); spacingIter.hasNext(); newWidth += spacing.intValue()) {
         spacing = (Integer)spacingIter.next();
      }

      // the last item has no spacing after it
      newWidth -= ((Integer)this.spacings.get(this.spacings.size() - 1)).intValue();
      if(this.skin.c() != null) {
         newWidth += this.skin.c().getWidth(null);
      }

      this.window.b(newWidth, this.skin.j().height);
   }

   /**
    * The item must be one of items, because getItemOffset returns null for anything else.
    */
   private Point getItemScreenLocation(ToolbarButton item) {
      Point windowPoint = this.window.j();
      Point point = this.getItemOffset(item);
      point.translate(windowPoint.x, windowPoint.y);
      return point;
   }

   /**
    * Gives the item's top-left corner inside the bar by summing the widths and spacings of the
    * items before it, using the same vertical centring as renderImage.
    */
   private Point getItemOffset(ToolbarButton item) {
      int newWidth = this.skin.b() != null?this.skin.b().getWidth(null):0;
      int index = 0;
      Iterator itemIter = this.items.iterator();

      while(itemIter.hasNext()) {
         ToolbarButton currentItem = (ToolbarButton)itemIter.next();
         if(currentItem == item) {
            int offsetY = 0;
            if(this.skin.i()) {
               offsetY = (this.skin.j().height - currentItem.j().height) / 2;
            }

            return new Point(newWidth, offsetY);
         }

         newWidth += currentItem.j().width + ((Integer)this.spacings.get(index++)).intValue();
      }

      return null;
   }

   /**
    * Reads "item0.id", "item1.id", and so on under configPrefix until the first missing index, so
    * a gap in the numbering ends the bar. The counter i counts settings slots, not added items.
    * Every skip path increments i before continue, or the loop would read the same slot forever.
    * An unrecognised type throws IllegalArgumentException with the lists partly filled.
    */
   final void rebuildControls() {
      this.items.clear();
      this.spacings.clear();
      this.updaters.clear();
      // Default gap after each item, used when the item's own ".space" setting is absent.
      int itemSpacing = Integer.valueOf(this.settings.a(this.configPrefix, "itemspacing", "5"));
      // Only the FpsSelect branch in capture state sets this again, so it stays null otherwise.
      this.fpsControl = null;
      int i = 0;

      String id;
      while((id = this.settings.b(this.configPrefix, "item" + i + ".id")) != null) {
         ToolbarButton item = new ToolbarButton("item." + id, this.settings);
         String advanced = this.settings.a(item.b(), "advanced", "false");
         // skipped items are neither added nor given a spacing
         if(!this.advancedMode && advanced.equals("true")) {
            ++i;
            continue;
         }

         String type = item.c();
         if(type.equalsIgnoreCase("RecordButton")) {
            item.a(new RecordButtonAction(this, item));
         } else if(type.equalsIgnoreCase("PlaybackButton")) {
            item.a(new PlaybackAction(this));
         } else if(type.equalsIgnoreCase("SeekFFButton")) {
            item.a(new SeekForwardHandler(this));
         } else if(type.equalsIgnoreCase("SeekRWButton")) {
            item.a(new SeekBackHandler(this));
         } else if(type.equalsIgnoreCase("PauseButton")) {
            item.a(new PauseAction(this));
         } else if(type.equalsIgnoreCase("ToggleDragbox")) {
            item.a(new PauseToggleHandler(this));
            // Toggled skins are optional. Only when a ".toggled" skin exists are its hover and
            // down variants looked up, and either of those may be null.
            FrameSkin toggledSkin = this.settings.d(item.b() + ".toggled");
            if(toggledSkin != null) {
               FrameSkin hoverSkin = this.settings.d(item.b() + ".toggled.hover");
               FrameSkin downSkin = this.settings.d(item.b() + ".toggled.down");
               item.a(new ToggledSkinProvider(this, downSkin, hoverSkin, toggledSkin));
            }
         } else if(type.equalsIgnoreCase("Status")) {
            String message = this.settings.b(item.b(), "message." + this.stateKey);
            item.a(new String[]{message});
         } else if(type.equalsIgnoreCase("PositionTime")) {
            // Outside capture state the total is endTime capped by duration; in capture state it
            // is duration. For endTime 90000 and duration 60000, the total is 60000, shown as
            // "1:00" with the default "%d:%02d".
            boolean notCapturing = this.settings.d() != ScreencastFrameDisplay.State.capture;
            long totalTime = Math.min(notCapturing?this.endTime:this.duration, this.duration);
            item.a(this.formatCurrentTime(this.startTime, item), this.formatTotalTime(totalTime, item));
            this.updaters.add(new RepaintScheduler(this, item, totalTime));
         } else if(type.equalsIgnoreCase("ShowPosition")) {
            // playing holds only when the item's "withplay" setting is true and the state is not
            // capture. The position is startTime capped by duration, or when playing, capped by
            // endTime and snapped to endTime within 200 ms of it. Start 59850 and end 60000 give
            // 60000. A start past the end also gives endTime, because the difference is negative.
            boolean withPlay = this.settings.a(item.b(), "withplay", Boolean.valueOf(false));
            boolean playing = withPlay && this.settings.d() != ScreencastFrameDisplay.State.capture;
            long total = Math.min(playing?this.endTime:this.duration, this.duration);
            long position = Math.min(this.startTime, this.duration);
            if(playing) {
               position = Math.min(this.startTime, this.endTime);
               if(this.endTime - this.startTime < 200L) {
                  position = this.endTime;
               }
            }

            // Passes three strings: the position clock, the total clock, and formatTime of the
            // total, which is timeOverride when set and not playing.
            item.a(this.formatClock(position, playing), this.formatClock(total, playing), this.formatTime(total, playing));
            // The fill runs between the left and right images of the item's own skin. For a
            // 200-pixel item with 8-pixel ends, the fill starts at 8 and is 184 wide.
            int leftWidth = item.a().b() != null?item.a().b().getWidth(null):0;
            int rightWidth = item.a().c() != null?item.a().c().getWidth(null):0;
            int fillOffset = leftWidth;
            int fillWidth = item.j().width - leftWidth - rightWidth;
            FrameSkin fillSkin = this.settings.a(item.b() + ".fill", true);
            item.a(new PositionFillPainter(this, withPlay, fillWidth, fillSkin, fillOffset));
            this.updaters.add(new PositionUpdater(this, playing, item));
            // Click and drag seeking is attached only outside capture state, with the same end
            // insets as the fill.
            if(this.settings.d() != ScreencastFrameDisplay.State.capture) {
               int leftInset = item.a().b() != null?item.a().b().getWidth(null):0;
               int rightInset = item.a().c() != null?item.a().c().getWidth(null):0;
               item.a(new PositionClickListener(this, item, leftInset, rightInset));
               item.a(new PositionDragListener(this, item, leftInset, rightInset));
            }
         } else if(type.equalsIgnoreCase("MicMonitorSelect")) {
            // Any monitor left from an earlier rebuild is stopped first, so rebuilding never
            // leaves two monitors feeding the item.
            if(this.micCapture != null) {
               this.micCapture.stop();
               this.micCapture = null;
            }

            // Outside the setup state the selector appears only if a microphone line is already
            // open.
            if(this.micLine == null && this.settings.d() != ScreencastFrameDisplay.State.setup) {
               Log.b((Object)"Not adding mic select since they didn't turn on in setup.");
               ++i;
               continue;
            }

            AudioLevelCallback micSelector = new AudioLevelCallback(this, item);
            item.a(micSelector);
            this.micSelector = micSelector;
            if(this.settings.d() == ScreencastFrameDisplay.State.setup) {
               String itemId = item.b();
               String none = this.settings.a(itemId + ".menu.entry.noaudio", new String[0]);
               // Falls back to "None Found." and "Detecting..." when the settings give no text.
               String nonefound = this.settings.a(itemId + ".menu.entry.nonefound", new String[0]) != null?this.settings.a(itemId + ".menu.entry.nonefound", new String[0]):"None Found.";
               FrameSkin nonefoundSkin = this.settings.d(itemId + ".menu.entry.nonefound");
               final String detecting = this.settings.a(itemId + ".menu.entry.detecting", new String[0]) != null?this.settings.a(itemId + ".menu.entry.detecting", new String[0]):"Detecting...";
               FrameSkin detectingSkin = this.settings.d(itemId + ".menu.entry.detecting");
               item.a(new MicSelectMenu(this, item, detecting, detectingSkin, none, nonefound, nonefoundSkin, micSelector));
            }

            // Outside capture state, a line is opened from the id from recordingState.b() unless
            // that id is null or "NONE". A monitor is then started only if a line exists and none
            // is running.
            if(this.settings.d() != ScreencastFrameDisplay.State.capture) {
               if(this.micLine == null) {
                  String deviceId = this.recordingState.b();
                  if(deviceId != null && !deviceId.equals("NONE")) {
                     this.micLine = this.audioDevices.b(deviceId);
                     this.usedDevices.add(deviceId);
                  }
               }

               if(this.micLine != null && this.micCapture == null) {
                  this.micCapture = new MicMonitor(this.micLine, micSelector);
                  this.micCapture.start();
               }
            }
         } else if(type.equalsIgnoreCase("InternalAudioSelect")) {
            // Stops any earlier internal audio monitor, for the same reason as the mic branch.
            if(this.internalAudioCapture != null) {
               this.internalAudioCapture.stop();
               this.internalAudioCapture = null;
            }

            if(!InternalAudio.isInternalAudioSupported()) {
               Log.b((Object)"Not adding InternalAudioSelect since this platform can\'t handle it.");
               ++i;
               continue;
            }

            if(this.internalAudioLine == null && this.settings.d() != ScreencastFrameDisplay.State.setup) {
               Log.b((Object)"Not adding InternalAudioSelect since they didn\'t turn on in setup.");
               ++i;
               continue;
            }

            // In non-advanced mode "true" items were already dropped, so this only catches values
            // other than "true" and "false". Such an item stays only when recordingState.c() is
            // true.
            if(!this.advancedMode && !advanced.equals("false") && !this.recordingState.c()) {
               ++i;
               continue;
            }

            AudioLevelCallback internalAudioSelector = new AudioLevelCallback(this, item);
            internalAudioSelector.a();
            item.a(internalAudioSelector);
            this.internalAudioSelector = internalAudioSelector;
            if(this.settings.d() == ScreencastFrameDisplay.State.setup) {
               String itemId = item.b();
               item.a(new InternalAudioToggle(this, internalAudioSelector, itemId));
            }

            if(this.settings.d() != ScreencastFrameDisplay.State.capture) {
               // If creating the line throws, the error is logged and recordingState.a(false) is
               // called. The line stays null, so no monitor starts below.
               if(this.recordingState.c() && this.internalAudioLine == null) {
                  try {
                     this.internalAudioLine = InternalAudio.createDefaultLine();
                  } catch (Exception ex) {
                     Log.a("Failed to start internal audio capture even though its setup in prefs to start recording.", ex);
                     this.recordingState.a(false);
                  }
               }

               if(this.internalAudioLine != null && this.internalAudioCapture == null) {
                  this.internalAudioCapture = new MicMonitor(this.internalAudioLine, internalAudioSelector);
                  this.internalAudioCapture.start();
               }
            }
         } else if(type.equalsIgnoreCase("SizeSelect")) {
            // Dropped when captureFrame.c() is false, when webcam-only mode has no reported sizes,
            // or while annotating.
            if(!this.captureFrame.c()) {
               Log.b((Object)"Not adding SizeSelect since capture frame isn\'t resizeable.");
               ++i;
               continue;
            }

            if(this.webCamOnly && this.webCamSizes.isEmpty()) {
               Log.b((Object)"Not adding SizeSelect since web cam only and we don\'t have sizes.");
               ++i;
               continue;
            }

            if(this.settings.e() == ScreencastFrameDisplay.Exceptional.annotating) {
               Log.b((Object)"Not adding SizeSelect since annotating active.");
               ++i;
               continue;
            }

            // sizes maps each name to a Dimension. keys keeps the names in settings order, because
            // the HashMap has no order.
            HashMap sizes = new HashMap();
            List keys = new ArrayList();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension maxResize = this.captureFrame.d();
            this.sizeNames.clear();
            String key;
            if(!this.webCamOnly) {
               int selectIndex = 0;

               // Each ".select<n>" entry has a "name" and a "size". The size is FULLSCREEN, a
               // percentage of maxSize, or "WxH" with optional spaces around the x.
               while((key = this.settings.b(item.b() + ".select" + selectIndex, "name")) != null) {
                  String sizeValue = this.settings.b(item.b() + ".select" + selectIndex, "size");
                  // selectIndex is advanced before any continue below, so dropped entries do not
                  // stall the loop.
                  ++selectIndex;
                  Dimension val = null;
                  boolean fullScreen = sizeValue.equalsIgnoreCase("FULLSCREEN");
                  if(fullScreen) {
                     val = screenSize;
                  } else if(sizeValue.endsWith("%")) {
                     // "50%" with a 1920x1080 maxSize gives 960x540. A percentage that lands
                     // exactly on the screen size is dropped without a log line.
                     float percent = Integer.valueOf(sizeValue.substring(0, sizeValue.length() - 1)).intValue() / 100.0F;
                     val = new Dimension((int)((float)this.maxSize.width * percent), (int)((float)this.maxSize.height * percent));
                     if(val.equals(screenSize)) {
                        continue;
                     }
                  } else {
                     // "1280 x 720" splits into "1280" and "720".
                     String[] parts = sizeValue.split("\\s*x\\s*");
                     val = new Dimension(Integer.valueOf(parts[0]).intValue(), Integer.valueOf(parts[1]).intValue());
                  }

                  // An entry is kept only if it fits on the screen and is not exactly the screen
                  // size, unless it is FULLSCREEN. It must also fit within the value from
                  // captureFrame.d() when that is non-null.
                  if(val.width <= screenSize.width && val.height <= screenSize.height && (!val.equals(screenSize) || fullScreen)) {
                     if(maxResize != null && (val.width > maxResize.width || val.height > maxResize.height)) {
                        Log.b((Object)("Ignoring size select that is bigger than our max resize: " + key + " (max: " + maxResize.width + "x" + maxResize.height + ")"));
                        continue;
                     }

                     this.sizeNames.put(val, key);
                     sizes.put(key, val);
                     keys.add(key);
                     continue;
                  }

                  Log.b((Object)("Ignoring size select that is too big or equal to current display: " + key));
               }
            } else {
               // In webcam-only mode the menu lists the camera's sorted sizes, each named "W x H"
               // unless sizeNames holds a name for it.
               Iterator sizeIter = this.webCamSizes.iterator();

               while(sizeIter.hasNext()) {
                  Dimension size = (Dimension)sizeIter.next();
                  key = size.width + " x " + size.height;
                  if(this.sizeNames.containsKey(size)) {
                     key = (String)this.sizeNames.get(size);
                  }

                  sizes.put(key, size);
                  keys.add(key);
               }
            }

            if(sizes.isEmpty()) {
               Log.b((Object)"Not adding SizeSelect since there are no SizeSelect params set.");
               ++i;
               continue;
            }

            // The label starts as "W x H" of the current size and is replaced by a configured name
            // whose size equals it.
            Dimension currentSize = this.webCamOnly?this.webCamSize:this.captureFrame.e().getSize();
            item.a(new String[]{currentSize.width + " x " + currentSize.height});
            Iterator entryIter = sizes.entrySet().iterator();

            while(entryIter.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIter.next();
               if(((Dimension)entry.getValue()).equals(currentSize)) {
                  item.a(new String[]{(String)entry.getKey()});
               }
            }

            SizeSelectMenu sizeMenu = new SizeSelectMenu(this, item, keys, sizes, item);
            item.a(sizeMenu);
            // The previous SizeSelectUpdater is unregistered from captureFrame before the new one
            // is added, so repeated rebuilds do not pile up listeners.
            if(this.sizeSelector != null) {
               this.captureFrame.b(this.sizeSelector);
            }

            this.sizeSelector = new SizeSelectUpdater(this, item);
            this.captureFrame.a(this.sizeSelector);
         } else if(type.equalsIgnoreCase("FpsSelect")) {
            // Never shown in webcam-only mode.
            if(this.webCamOnly) {
               ++i;
               continue;
            }

            // As with InternalAudioSelect, this only catches "advanced" values other than "true"
            // and "false". Such an item stays only when recordingState.a(10) is not 10.
            if(!this.advancedMode && !advanced.equals("false") && this.recordingState.a(10) == 10) {
               ++i;
               continue;
            }

            // In capture state the item shows "0" next to the configured rate, and the FpsCounter
            // kept in fpsControl handles it; no menu is built.
            if(this.settings.d() == ScreencastFrameDisplay.State.capture) {
               int fps = this.recordingState.a(10);
               item.a(String.valueOf(0), String.valueOf(fps));
               this.fpsControl = new FpsCounter(this, item, fps);
            } else {
               // Otherwise a menu is built from ".select<n>" entries with "name", "fps" and
               // "display". A missing or non-numeric fps makes Integer.valueOf throw. Entries that
               // share an fps keep the last display text.
               HashMap fpsByName = new HashMap();
               HashMap displayByFps = new HashMap();
               ArrayList names = new ArrayList();
               int selectIndex = 0;

               String name;
               while((name = this.settings.b(item.b() + ".select" + selectIndex, "name")) != null) {
                  String fps = this.settings.b(item.b() + ".select" + selectIndex, "fps");
                  String display = this.settings.b(item.b() + ".select" + selectIndex, "display");
                  ++selectIndex;
                  fpsByName.put(name, Integer.valueOf(fps));
                  displayByFps.put(Integer.valueOf(fps), display);
                  names.add(name);
               }

               // The menu lists the names in reverse settings order.
               Collections.reverse(names);
               if(fpsByName.isEmpty()) {
                  Log.b((Object)"Not adding FpsSelect since there are no SizeSelect params set.");
                  ++i;
                  continue;
               }

               int currentFps = this.recordingState.a(10);
               // The label is the display text for the current rate, or null when that rate
               // matches no entry.
               item.a(new String[]{(String)displayByFps.get(Integer.valueOf(currentFps))});
               FpsSelectMenu fpsSelect = new FpsSelectMenu(this, item, names, fpsByName, item, displayByFps);
               item.a(fpsSelect);
            }
         } else if(!type.equalsIgnoreCase("RestartButton") && !type.equalsIgnoreCase("CancelButton")) {
            if(type.equalsIgnoreCase("DoneButton")) {
               item.a(new StopHandler(this));
            } else if(type.equalsIgnoreCase("MicVolume")) {
               item.a(new MicVolumeAction(this, item));
               // The no-audio overlay is a second item built from the ".noaudio" resource, and
               // only when ToolbarButton.hasResource finds it.
               ToolbarButton noaudio = ToolbarButton.hasResource(item.b() + ".noaudio", this.settings)?new ToolbarButton(item.b() + ".noaudio", this.settings):null;
               if(noaudio != null) {
                  item.a(new NoAudioOverlay(this, noaudio, item));
               }
            } else {
               FrameSkin offSkin;
               if(type.equalsIgnoreCase("ScreenShot")) {
                  item.a(new ScreenShotAction(this));
               } else if(type.equalsIgnoreCase("WebCamOnly")) {
                  offSkin = this.settings.d(item.b() + ".off");
                  item.d(this.webCamOnly);
                  item.a(new WebCamOnlySkin(this, offSkin));
                  item.a(new WebCamOnlyAction(this));
               } else if(type.equalsIgnoreCase("WebCamSelect")) {
                  item.a(new WebCamMenu(this, item));
               } else if(type.equalsIgnoreCase("PlaceHolder")) {
                  item.a(new String[0]);
               } else if(type.equalsIgnoreCase("Skip")) {
                  // A "Skip" slot adds nothing and gets no spacing.
                  ++i;
                  continue;
               } else if(type.equalsIgnoreCase("ControlButton")) {
                  String controlId = this.settings.b(item.b(), "controlId");
                  item.a(new String[0]);
                  item.a(new ControlButtonAction(this, controlId));
               } else if(type.equalsIgnoreCase("ToggleAdvanced")) {
                  item.a(new String[0]);
                  item.d(this.advancedMode);
                  item.a(new ToggleAdvancedAction(this));
               } else if(type.equalsIgnoreCase("ConfigButton")) {
                  item.a(new String[0]);
                  item.a(new RecordAction(this));
               } else {
                  // ToggleAnnotate is the last accepted type; any other type ends the rebuild with
                  // an exception.
                  if(!type.equalsIgnoreCase("ToggleAnnotate")) {
                     throw new IllegalArgumentException("Control type isn\'t recognized: " + type);
                  }

                  if(this.webCamOnly) {
                     ++i;
                     continue;
                  }

                  item.a(new String[0]);
                  item.d(this.webCamController.d());
                  ToggleAnnotateAction annotator = new ToggleAnnotateAction(this);
                  item.a(annotator);
               }
            }
         } else {
            item.a(new DeleteConfirmHandler(this, item));
         }

         this.items.add(item);
         // The gap is read from the settings slot number i, not the position in items, defaulting
         // to itemspacing.
         this.spacings.add(Integer.valueOf(this.settings.a(this.configPrefix, "item" + i + ".space", String.valueOf(itemSpacing))));
         ++i;
      }

   }

   /**
    * Unregisters the listener added in the constructor, then stops both monitors before their
    * lines are handed back or closed. The microphone line goes back through audioDevices.a, while
    * the internal audio line is closed directly. Fields are set to null, so a second call skips
    * the lines.
    */
   final void release() {
      this.settings.b(this.hookListener);
      if(this.micCapture != null) {
         this.micCapture.stop();
         this.micCapture = null;
      }

      if(this.internalAudioCapture != null) {
         this.internalAudioCapture.stop();
         this.internalAudioCapture = null;
      }

      this.webCamController.e();
      Log.b((Object)"Checking if target line should be closed.");
      if(this.micLine != null) {
         this.audioDevices.a(this.micLine);
         this.micLine = null;
      }

      if(this.internalAudioLine != null) {
         this.internalAudioLine.close();
         this.internalAudioLine = null;
      }

      if(this.mainFrame != null) {
         this.mainFrame.dispose();
      }

   }

   /**
    * Does nothing until window exists, which is why the constructor's early rebuildControls is
    * harmless. Type 2 is BufferedImage.TYPE_INT_ARGB, so areas the skin leaves unpainted stay
    * transparent.
    */
   final void renderImage() {
      if(this.window != null) {
         BufferedImage image = new BufferedImage(this.window.g(), this.window.h(), 2);
         Graphics2D g = (Graphics2D)image.getGraphics();
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         // The skin paints the full window area first, and the items are drawn over it.
         this.skin.a(g, 0, 0, this.window.g(), this.window.h());
         int offsetX = this.skin.b() != null?this.skin.b().getWidth(null):0;
         int index = 0;
         Iterator itemIter = this.items.iterator();

         while(itemIter.hasNext()) {
            ToolbarButton item = (ToolbarButton)itemIter.next();
            int offsetY = 0;
            if(this.skin.i()) {
               offsetY = (this.skin.j().height - item.j().height) / 2;
            }

            // Each item draws at its own origin. The graphics are shifted there and shifted back
            // before advancing by its width plus spacing, the same walk findItemAt uses.
            g.translate(offsetX, offsetY);
            item.a(g);
            g.translate(-offsetX, -offsetY);
            offsetX += item.j().width + ((Integer)this.spacings.get(index++)).intValue();
         }

         g.dispose();
         this.image = image;
      }
   }

   /**
    * Tick time always shows tenths; otherwise timeOverride wins when set.
    */
   private String formatTime(long millis, boolean showTickTime) {
      return showTickTime?this.formatClock(millis, true):(this.timeOverride != null?this.timeOverride:this.formatClock(millis, false));
   }

   /**
    * For 3725400 ms: totalSeconds 3725, seconds 5, minutes 62, tenths 4. That becomes 1 hour and 2
    * minutes, giving "1:02:05", or "1:02:05.4" with tick time. For 65300 ms the result is "1:05"
    * or "1:05.3".
    */
   private String formatClock(long millis, boolean showTickTime) {
      int totalSeconds = (int)millis / 1000;
      int seconds = totalSeconds % 60;
      int minutes = totalSeconds / 60;
      int tenths = (int)(millis % 1000L) / 100;
      if(minutes >= 60) {
         int hours = minutes / 60;
         minutes %= 60;
         return !showTickTime?String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}):String.format("%d:%02d:%02d.%d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
      } else {
         return !showTickTime?String.format("%d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}):String.format("%d:%02d.%d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
      }
   }

   /**
    * Uses the ".current" setting "format.withhours" above 3600000 ms and "format" otherwise, with
    * the default pattern "%d:%02d".
    */
   private String formatCurrentTime(long millis, ToolbarButton item) {
      String name = millis > 3600000L?"format.withhours":"format";
      name = this.settings.a(item.b() + ".current", name, "%d:%02d");
      return this.formatWithPattern(millis, name);
   }

   /**
    * Same key choice as formatCurrentTime, read from the ".total" settings.
    */
   private String formatTotalTime(long millis, ToolbarButton item) {
      String name = millis > 3600000L?"format.withhours":"format";
      name = this.settings.a(item.b() + ".total", name, "%d:%02d");
      return this.formatWithPattern(millis, name);
   }

   /**
    * The pattern gets hours, minutes, seconds and tenths, or minutes, seconds and tenths under an
    * hour. String.format ignores unused trailing arguments, so "%d:%02d" with 125000 ms gives
    * "2:05".
    */
   private String formatWithPattern(long millis, String pattern) {
      int totalSeconds = (int)millis / 1000;
      int seconds = totalSeconds % 60;
      int minutes = totalSeconds / 60;
      int tenths = (int)(millis % 1000L) / 100;
      if(minutes >= 60) {
         int hours = minutes / 60;
         minutes %= 60;
         return String.format(pattern, new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
      } else {
         return String.format(pattern, new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds), Integer.valueOf(tenths)});
      }
   }

   final void updatePosition() {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle captureArea = this.captureFrame.c(false);
      Point baseLocation = captureArea.getLocation();
      Dimension captureSize = captureArea.getSize();
      int gap = this.captureFrame.g();
      // With the capture area as large as the screen there is no room outside it, so the bar stays
      // where it is.
      if(screenSize.equals(captureSize)) {
         return;
      }

      Point alignedPosition = new Point(baseLocation.x - gap, baseLocation.y + captureSize.height + gap + this.margin);
      FrameSkin chosenSkin = this.skinNormal;
      // Given the first test, the second test's overflow clause cannot hold, so the bar stays
      // below exactly when it fits and recordingState.e() is false. Otherwise it moves above when
      // there is room there, or when the lower spot is off screen. If neither holds, it stays
      // below and left-aligned. Example: screen height 1080, a 40-pixel bar, and a capture area at
      // y 600 that is 460 high with g() 4 and margin 0. Below would be 1064 to 1104, so the bar
      // goes to 600-40-4 = 556.
      if(alignedPosition.y + this.window.h() <= screenSize.height && (alignedPosition.y + this.window.h() > screenSize.height || !this.recordingState.e())) {
         if(this.alignment.equalsIgnoreCase("center")) {
            // Only the lower placement honours "center"; the upper placement is always
            // left-aligned.
            alignedPosition.setLocation(alignedPosition.x + captureArea.width / 2 + gap - this.window.g() / 2, alignedPosition.y);
         }
      } else if(baseLocation.y - this.window.h() - this.margin > 0 || alignedPosition.y - this.margin >= screenSize.height) {
         // place the bar above the capture area
         alignedPosition = new Point(baseLocation.x - gap, baseLocation.y - this.window.h() - gap - this.margin);
         if(this.skinOnTop != null) {
            chosenSkin = this.skinOnTop;
         }
      }

      // The cached image depends on the skin, so a change forces a repaint. Moving back below
      // restores skinNormal.
      if(chosenSkin != this.skin) {
         this.skin = chosenSkin;
         this.renderImage();
      }

      this.window.a(alignedPosition);
   }

   public int askOption(String caption, String[] options, int defaultValue) {
      return this.askOptionAt(caption, options, defaultValue, false);
   }

   /**
    * Shows nothing and returns defaultValue unless there is a caption and at least two non-null
    * options; defaultValue must then index options. The dialog is anchored on an undecorated,
    * always-on-top frame at the bar's centre, or with center set, the capture area's centre.
    * Option type 0 is YES_NO_OPTION and message type 3 is QUESTION_MESSAGE. The result is the
    * chosen index or -1 when the dialog is closed.
    */
   public int askOptionAt(String caption, String[] options, int defaultValue, boolean center) {
      if(caption != null && options.length > 1 && options[0] != null && options[1] != null) {
         Point windowCenter = this.window.j();
         Point location;
         if(!center) {
            windowCenter.translate(this.window.i().width / 2, this.window.i().height / 2);
            location = windowCenter;
         } else {
            Rectangle captureArea = this.captureFrame.e();
            location = new Point(captureArea.x + captureArea.width / 2, captureArea.y + captureArea.height / 2);
         }

         Frame dialog = new Frame();
         dialog.setAlwaysOnTop(true);
         dialog.setResizable(false);
         dialog.setUndecorated(true);
         dialog.setLocation(location);
         dialog.setVisible(true);

         try {
            return JOptionPane.showOptionDialog(dialog, caption, "", 0, 3, null, options, options[defaultValue]);
         } finally {
            dialog.setVisible(false);
            dialog.dispose();
         }
      } else {
         return defaultValue;
      }
   }

   /**
    * Blocks until dismissed. Message type 1 is INFORMATION_MESSAGE, and the dialog is anchored at
    * the bar's centre on a throwaway frame.
    */
   public void showInfo(String info) {
      Point windowCenter = this.window.j();
      windowCenter.translate(this.window.i().width / 2, this.window.i().height / 2);
      Frame dialog = new Frame();
      dialog.setAlwaysOnTop(true);
      dialog.setResizable(false);
      dialog.setUndecorated(true);
      dialog.setLocation(windowCenter);
      dialog.setVisible(true);
      JOptionPane.showMessageDialog(dialog, info, "", 1);
      dialog.setVisible(false);
      dialog.dispose();
   }

   /**
    * Same as showInfo but with message type 0, ERROR_MESSAGE, and the title "Error".
    */
   public void showError(String error) {
      Point windowCenter = this.window.j();
      windowCenter.translate(this.window.i().width / 2, this.window.i().height / 2);
      Frame dialog = new Frame();
      dialog.setAlwaysOnTop(true);
      dialog.setResizable(false);
      dialog.setUndecorated(true);
      dialog.setLocation(windowCenter);
      dialog.setVisible(true);
      JOptionPane.showMessageDialog(dialog, error, "Error", 0);
      dialog.setVisible(false);
      dialog.dispose();
   }

   /**
    * Any existing preview is torn down first: the native listener stops, the controller's receiver
    * is set to null, and the window is closed. Index -1 in webcam-only mode also leaves that mode
    * and resets the size. For a real index a new preview is built, using the saved location only
    * outside webcam-only mode. Native.startWebCamListener then gets 15 in webcam-only mode and 10
    * otherwise, plus the current size.
    */
   private void switchWebCam(int index) {
      if(this.webCamWindow != null) {
         Native.stopWebCamListener();
         this.webCamController.a(this.webCamName, (FrameReceiver)null);
         this.webCamWindow.e(false);
         this.webCamWindow.o();
         this.webCamWindow = null;
      }

      if(index == -1 && this.webCamOnly) {
         this.webCamOnly = false;
         this.updateCaptureState();
         this.webCamSize = DEFAULT_SIZE;
      }

      this.webCamIndex = index;
      if(this.webCamIndex != -1) {
         Point savedLocation = null;
         if(!this.webCamOnly) {
            savedLocation = this.recordingState.h();
         }

         // Cleared before the listener starts.
         this.webCamReady = false;
         this.webCamWindow = new WebcamPreviewFrame(this.frame, this.captureFrame, this.webCamSize, savedLocation);
         this.webCamWindow.e(true);
         this.webCamWindow.f(this.webCamOnly);
         this.webCamController.a(this.webCamName, new FrameUpdateListener(this));
         Native.startWebCamListener(new WebcamFrameListener(this), this.webCamIndex, this.webCamOnly?15:10, this.webCamSize.width, this.webCamSize.height);
      }

   }

   /**
    * Entering webcam-only mode calls captureFrame.a(false) when captureFrame.b() is true, and
    * webCamController.a(false) otherwise. resizedForWebCam records which path ran, so leaving the
    * mode undoes the same one.
    */
   final void updateCaptureState() {
      if(this.webCamOnly) {
         if(this.captureFrame.b()) {
            this.resizedForWebCam = true;
            this.captureFrame.a(false);
         } else {
            this.resizedForWebCam = false;
            this.webCamController.a(false);
         }
      } else if(this.resizedForWebCam) {
         this.captureFrame.a(true);
         this.updatePosition();
      } else {
         this.webCamController.a(true);
      }

   }

   /**
    * Centres the preview on screen with its top at least 20 pixels down. The bar goes 10 pixels
    * below it, centred, and is lifted to 50 pixels above the screen bottom if it would overflow.
    * On 1920x1080 with a 640x480 preview the preview goes to (640,300); a 400-pixel bar goes to
    * (760,790).
    */
   final void centerWebCamWindow() {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Point webCamPoint = new Point(screenSize.width / 2 - this.webCamWindow.g() / 2, screenSize.height / 2 - this.webCamWindow.h() / 2);
      if(webCamPoint.y < 20) {
         webCamPoint.y = 20;
      }

      this.webCamWindow.a(webCamPoint);
      webCamPoint.y += this.webCamWindow.h() + 10;
      webCamPoint.x = screenSize.width / 2 - this.window.i().width / 2;
      if(webCamPoint.y + this.window.i().height > screenSize.height) {
         webCamPoint.y = screenSize.height - 50 - this.window.i().height;
      }

      this.window.a(webCamPoint);
      this.window.e(true);
   }

   /**
    * Empties the list and asks Native to report sizes for the camera through
    * ResolutionPresetListener, then sorts the list with DimensionComparator.
    */
   private void loadWebCamSizes(int index) {
      this.webCamSizes.clear();
      ResolutionPresetListener sizeListener = new ResolutionPresetListener(this);
      Native.findWebCamSizes(sizeListener, index);
      Collections.sort(this.webCamSizes, new DimensionComparator(this));
   }

   /**
    * Resets to the default size and clears the name when the index is -1. In webcam-only mode with
    * a camera, the stored size from recordingState is kept only if the camera reports it. Turning
    * the camera off outside webcam-only mode first saves the preview location. The bar is rebuilt
    * afterwards because SizeSelect, FpsSelect and ToggleAnnotate depend on webCamOnly and
    * webCamSizes.
    */
   private void applyWebCamSelection(int index, String name) {
      this.webCamSize = DEFAULT_SIZE;
      this.webCamName = index == -1?null:name;
      if(index != -1 && this.webCamOnly) {
         this.loadWebCamSizes(index);
         this.webCamSize = this.recordingState.a(DEFAULT_SIZE);
         if(!this.webCamSizes.contains(this.webCamSize)) {
            this.webCamSize = DEFAULT_SIZE;
         }
      }

      if(this.webCamWindow != null && !this.webCamOnly && index == -1) {
         this.recordingState.a(this.webCamWindow.j());
      }

      this.switchWebCam(index);
      if(this.webCamOnly) {
         this.centerWebCamWindow();
      }

      this.rebuildControls();
      this.resizeWindow();
      this.renderImage();
      this.window.k();
   }

   /**
    * Does nothing without a selected camera. Entering the mode saves the preview location and
    * updates the capture state. It then loads and checks sizes and restarts the preview at the
    * chosen size, which builds a new window, and centres it. Leaving the mode restarts the preview
    * only if the size was not already the default. It then restores the capture state and puts the
    * preview back at savedLocation. Both paths end with the full rebuild, resize and render
    * sequence.
    */
   final void toggleWebCamOnly() {
      if(this.webCamIndex != -1) {
         if(this.webCamWindow != null && !this.webCamOnly) {
            this.recordingState.a(this.webCamWindow.j());
         }

         this.webCamOnly = !this.webCamOnly;
         if(this.webCamWindow != null) {
            this.webCamWindow.f(this.webCamOnly);
         }

         if(this.webCamOnly) {
            this.updateCaptureState();
            this.loadWebCamSizes(this.webCamIndex);
            this.webCamSize = this.recordingState.a(DEFAULT_SIZE);
            if(!this.webCamSizes.contains(this.webCamSize)) {
               this.webCamSize = DEFAULT_SIZE;
            }

            if(this.webCamWindow != null) {
               // Taken before switchWebCam replaces the preview window, whose location would
               // otherwise be lost.
               this.savedLocation = this.webCamWindow.j();
            }

            this.switchWebCam(this.webCamIndex);
            this.centerWebCamWindow();
         } else {
            if(!this.webCamSize.equals(DEFAULT_SIZE)) {
               this.webCamSize = DEFAULT_SIZE;
               this.switchWebCam(this.webCamIndex);
            }

            this.updateCaptureState();
            if(this.webCamWindow != null) {
               this.webCamWindow.c(this.savedLocation);
            }
         }

         this.rebuildControls();
         this.resizeWindow();
         this.renderImage();
         this.window.k();
      }
   }
}
