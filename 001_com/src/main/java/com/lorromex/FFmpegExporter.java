/*
 * Exports a recording by running a downloaded external encoder as a child process, writing raw
 * frames to its standard input and serving audio to it through a local server URL, to produce a
 * video file, an audio file or an RTMP stream. start() stores the export parameters, opens default
 * frame and audio sources and runs run() on a new thread; stop() sets a flag, wakes a paused
 * encoder and joins that thread. run() builds one command line from the type, output size,
 * bitrate, quality and frame rate, then feeds frames while padding or repeating them so each
 * second holds frameRate frames, and can tile thumbnails into contact sheets. MP4, M4A and AAC
 * output goes to a temporary file that a second downloaded tool rewrites into the final file. The
 * download locks, the pause flag and the last-export statistics are static, so every instance
 * shares them.
 */
package com.lorromex;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.lorromex.common.AppPaths;
import com.lorromex.common.FileUtils;
import com.lorromex.common.HttpUtil;
import com.lorromex.common.ImageBlur;
import com.lorromex.common.ImageFit;
import com.lorromex.common.LocalAudioServer;
import com.lorromex.common.Log;
import com.lorromex.common.OsUtil;
import com.lorromex.common.ProcessRunner;
import com.lorromex.common.ProgressListener;
import com.lorromex.common.ThreadUtil;
import com.lorromex.common.Warnings;
import com.lorromex.common.ZipUtil;
import com.lorromex.common.recording.Recorder;

/**
 * run() executes on the thread made by start() and reads the fields set by the setters, so those
 * setters must be called before start().
 */
public class FFmpegExporter implements Recorder, Runnable {
   /**
    * One thumbnail cell; the static block sets THUMB_GRID_SIZE to a 5x5 sheet of these cells,
    * 540x300.
    */
   private static final Dimension THUMB_SIZE = new Dimension(108, 60);
   private static final Dimension THUMB_GRID_SIZE;
   /**
    * Written only at the end of an export that reaches the faststart step or finishes without it,
    * and shared by every instance.
    */
   private static long lastFileSize;
   private static long lastDuration;
   private Thread t;
   /**
    * Set by stop() and polled by the frame loop, the end padding and the final abort branch.
    */
   private boolean stop;
   private String outputBaseName;
   private String encoderUrl;
   private String encoderName;
   private String faststartUrl;
   private String faststartName;
   /**
    * Values below zero mean run() picks the rate: 5, or the frame-rate source's maximum when one
    * is set.
    */
   private int frameRate;
   /**
    * Zero means one write per source frame; otherwise the starting count of writes per frame is
    * frameRate / frameDivisor.
    */
   private int frameDivisor;
   private Dimension outputSize;
   private long duration;
   private FFmpegEncoder$Type type;
   private ProgressListener progressListener;
   private boolean logOutput;
   private String outputPath;
   private String rtmpUrl;
   AudioSource audioSource;
   private FrameSource frameSource;
   private int bitrate;
   private int audioBitrateKbps;
   /**
    * The keyframe interval is frameRate * gopMultiplier; Low quality doubles this field in place.
    */
   private int gopMultiplier;
   private boolean overwrite;
   /**
    * When set, the encoder writes to standard output and this sink receives that stream instead of
    * a file.
    */
   private PipeSink pipeTarget;
   private boolean noAudio;
   /**
    * Separate locks, so an encoder download and a faststart download never block each other.
    */
   private static final Object downloadLock = new Object();
   private static final Object faststartLock = new Object();
   private FrameRateSource frameRateSource;
   private FrameWriter2 frameWriter;
   private FFmpegEncoder$Quality quality;
   private boolean thumbsEnabled;
   private List thumbFiles;
   /**
    * The frame loop waits on pauseLock while paused is true; stop() notifies it so a paused export
    * can end.
    */
   private static final Object pauseLock = new Object();
   private static boolean paused = false;

   /**
    * The type string must match an enum constant name exactly, because valueOf is case-sensitive;
    * any other value throws a RuntimeException that lists the valid names.
    */
   public FFmpegExporter(String type) {
      // Every "OS" in these URLs is replaced by the platform name when a download starts.
      this.encoderUrl = "https://downloads.example/encoder-OS-2.zip";
      this.encoderName = "media_encoder_2";
      this.faststartUrl = "https://downloads.example/mp4-OS-faststart.zip";
      this.faststartName = "media_fs";
      this.frameRate = -1;
      this.bitrate = -1;
      this.audioBitrateKbps = 96;
      this.gopMultiplier = 5;
      this.noAudio = false;
      this.quality = FFmpegEncoder$Quality.Normal;
      this.thumbsEnabled = false;
      this.thumbFiles = new ArrayList();

      try {
         this.type = FFmpegEncoder$Type.valueOf(type);
      } catch (IllegalArgumentException e) {
         throw new RuntimeException("Can\'t encode to type: " + type + " (possible types: " + Arrays.toString(FFmpegEncoder$Type.values()) + ")");
      }
   }

   public void setFrameWriter(FrameWriter2 frameWriter) {
      this.frameWriter = frameWriter;
   }

   public void setEncoderName(String encoderName) {
      this.encoderName = encoderName;
   }

   public void setEncoderUrl(String encoderUrl) {
      this.encoderUrl = encoderUrl;
   }

   public void setFaststartName(String faststartName) {
      this.faststartName = faststartName;
   }

   public void setFaststartUrl(String faststartUrl) {
      this.faststartUrl = faststartUrl;
   }

   public void setFrameRate(int frameRate) {
      this.frameRate = frameRate;
   }

   public void setOverwrite(boolean overwrite) {
      this.overwrite = overwrite;
   }

   public void setNoAudio(boolean noAudio) {
      this.noAudio = noAudio;
   }

   /**
    * Holding the static lock, so that two exporters never extract into the same path. A
    * zero-length leftover is deleted first. The zip is then extracted to a ".tmp" path and
    * renamed, so that a partly written file never carries the final name. On non-Windows systems
    * the file is made executable, and any cached zip is removed afterwards.
    */
   public void downloadEncoder() throws IOException {
      synchronized(downloadLock) {
         File exe = this.getEncoderFile();
         this.prepareOutputFile(exe);
         if(!exe.exists()) {
            String url = this.encoderUrl.replaceAll("OS", OsUtil.getPlatformName());
            String path = exe.getPath() + ".tmp";
            // openDownload uses a zip already in the app directory before going to the network.
            ZipUtil.extract(this.openDownload(url), path);
            File tmp = new File(path);
            if(!tmp.renameTo(exe)) {
               throw new RuntimeException("Failed to rename: " + path + " to: " + exe);
            }

            if(!OsUtil.isWindows()) {
               this.makeExecutable(exe);
            }

            this.deleteDownloadedZip(url);
         }
      }

   }

   /**
    * Same sequence as downloadEncoder, for the faststart tool and under its own lock.
    */
   public void downloadFaststart() throws IOException {
      synchronized(faststartLock) {
         File exe = this.getFaststartFile();
         this.prepareOutputFile(exe);
         if(!exe.exists()) {
            String url = this.faststartUrl.replaceAll("OS", OsUtil.getPlatformName());
            String path = exe.getPath() + ".tmp";
            ZipUtil.extract(this.openDownload(url), path);
            File tmp = new File(path);
            if(!tmp.renameTo(exe)) {
               throw new RuntimeException("Failed to rename: " + path + " to: " + exe);
            }

            if(!OsUtil.isWindows()) {
               this.makeExecutable(exe);
            }

            this.deleteDownloadedZip(url);
         }
      }

   }

   /**
    * The URL's file part, which is its path plus any query, is appended to the app directory
    * string; for example a URL path "/pkg/tool.zip" becomes appDir + "/pkg/tool.zip".
    */
   public InputStream openDownload(String url) throws FileNotFoundException, MalformedURLException {
      String file = (new URL(url)).getFile();
      File downloadedZip = new File(AppPaths.getInstance().getAppDir() + file);
      if(downloadedZip.exists()) {
         Log.info("Found zip already downloaded so using it: " + downloadedZip);
         return new FileInputStream(downloadedZip);
      } else {
         return HttpUtil.openStream(url);
      }
   }

   /**
    * Uses the same URL-to-path mapping as openDownload; a failed delete is only logged.
    */
   public void deleteDownloadedZip(String url) throws MalformedURLException {
      String file = (new URL(url)).getFile();
      File downloadedZip = new File(AppPaths.getInstance().getAppDir() + file);
      if(downloadedZip.exists()) {
         Log.info("Removing zip now that its expanded: " + downloadedZip);
         if(!downloadedZip.delete()) {
            Log.warn("Failed to remove zip: " + downloadedZip);
         }
      }

   }

   /**
    * A zero-length file is treated as a failed earlier download and removed so the caller
    * downloads again; a non-empty file is kept and only logged.
    */
   private void prepareOutputFile(File exe) {
      if(exe.exists() && exe.length() == 0L) {
         if(!exe.delete()) {
            throw new RuntimeException("Failed to delete empty file: " + exe);
         }

         Log.info("Deleted empty file: " + exe);
      } else if(exe.exists()) {
         Log.info("Found existing exe file: " + exe + " (size: " + exe.length() + ")");
      }

   }

   public void setLogOutput(boolean logOutput) {
      this.logOutput = logOutput;
   }

   public void setAudioSource(AudioSource audioSource) {
      this.audioSource = audioSource;
   }

   public void setFrameSource(FrameSource frameSource) {
      this.frameSource = frameSource;
   }

   /**
    * Returns at once, after starting the export thread. An odd height is rounded up in place on
    * the caller's Dimension, so 721 becomes 722; the width is not adjusted here. Audio is opened
    * from the base name only when audio is enabled, no source was set and an audio file exists.
    */
   public void start(String outputBaseName, long duration, Dimension outputSize, ProgressListener progressListener) {
      this.outputBaseName = outputBaseName;
      this.stop = false;
      this.outputSize = outputSize;
      this.progressListener = progressListener;
      this.duration = duration;
      if(this.outputSize.height % 2 != 0) {
         this.outputSize.setSize(this.outputSize.width, this.outputSize.height + 1);
      }

      if(!this.noAudio && this.audioSource == null && AudioFileReader.fileExists(this.outputBaseName)) {
         this.audioSource = InternalAudio.openAudio(this.outputBaseName, 0L);
      }

      if(this.frameSource == null) {
         this.frameSource = new FrameReader(this.outputBaseName, 0L);
      }

      this.t = new Thread(this);
      this.t.start();
   }

   /**
    * Repeated calls do nothing once the flag is set. The first call blocks until run() has
    * finished, including its cleanup.
    */
   public void stop() {
      if(!this.stop) {
         this.stop = true;
         synchronized(pauseLock) {
            pauseLock.notifyAll();
         }

         ThreadUtil.join(this.t, "Encoder thread");
      }

   }

   public void setOutputName(String path) {
      this.outputPath = path;
   }

   /**
    * With no explicit path, the output is the base name plus the type's extension; an explicit
    * path is normalised through withExtension and stored back.
    */
   public File getOutputFile() {
      if(this.outputPath == null) {
         return FileUtils.getFile(this.outputBaseName, "." + this.type.getExtension());
      } else {
         this.outputPath = this.type.withExtension(this.outputPath);
         return new File(this.outputPath);
      }
   }

   /**
    * On Windows ".exe" is appended; the name is joined directly to the app directory string.
    */
   protected File getEncoderFile() {
      return new File(AppPaths.getInstance().getAppDir() + (!OsUtil.isWindows()?this.encoderName:this.encoderName + ".exe"));
   }

   protected File getFaststartFile() {
      return new File(AppPaths.getInstance().getAppDir() + (!OsUtil.isWindows()?this.faststartName:this.faststartName + ".exe"));
   }

   public void setBitrate(int bitrate) {
      this.bitrate = bitrate;
   }

   /**
    * On every return path the finally block closes the sources and tells the listener whether the
    * output was saved. This includes early returns and exceptions.
    */
   public void run() {
      boolean saved = false;
      LocalAudioServer memAudioSource = null;

      try {
         // RTMP has no output file, so "." stands in and the existence checks are skipped.
         File outputFile = new File(".");
         if(this.type != FFmpegEncoder$Type.rtmp) {
            outputFile = this.getOutputFile();
            // If the old file cannot be deleted, the export ends with saved false.
            if(outputFile.exists() && this.overwrite) {
               Log.info("Found previous encoding and we\'re set to override so deleting: " + outputFile);
               if(!outputFile.delete()) {
                  Log.info("Failed to remove an existing file: " + outputFile);
                  saved = false;
                  return;
               }
            }

            // An existing output that is not overwritten counts as finished: progress jumps to the
            // full duration and nothing is encoded.
            if(outputFile.exists()) {
               if(this.progressListener != null) {
                  this.progressListener.onTimeChanged(this.duration);
               }

               saved = true;
               return;
            }
         }

         File exe = this.getEncoderFile();
         this.downloadEncoder();
         // The encoder's directory is the working directory for both child processes.
         File extraOpts = exe.getParentFile();
         String frameRateOpt = "";
         // Scales the source to fit inside the output while keeping its aspect ratio. The smaller
         // of the height and width ratios, compared in thousandths, decides the fit. For an
         // 800x600 source and 640x360 output the ratios are 0.6 and 0.8, so the result is 480x360.
         if(this.outputSize != null) {
            Dimension audioInputArgs = new Dimension();
            Dimension completeCmds = this.frameSource.getSize();
            float audioOutputOpts = (float)this.outputSize.height / (float)completeCmds.height;
            float outputOpts = (float)this.outputSize.width / (float)completeCmds.width;
            if(audioOutputOpts == 1.0F && outputOpts == 1.0F) {
               audioInputArgs = completeCmds;
            } else if((int)(audioOutputOpts * 1000.0F) < (int)(outputOpts * 1000.0F)) {
               audioInputArgs.width = (int)((float)completeCmds.width * audioOutputOpts);
               audioInputArgs.height = this.outputSize.height;
            } else {
               audioInputArgs.height = (int)((float)completeCmds.height * outputOpts);
               audioInputArgs.width = this.outputSize.width;
            }

            // Odd sizes are made even, moving toward the output size; 481 within a width of 640
            // becomes 482.
            int afterW = audioInputArgs.width % 2 == 0?audioInputArgs.width:(audioInputArgs.width < this.outputSize.width?audioInputArgs.width + 1:audioInputArgs.width - 1);
            int afterH = audioInputArgs.height % 2 == 0?audioInputArgs.height:(audioInputArgs.height < this.outputSize.height?audioInputArgs.height + 1:audioInputArgs.height - 1);
            Dimension leftOver = new Dimension(afterW, afterH);
            frameRateOpt = "-s " + leftOver.width + "x" + leftOver.height;
            int diff;
            // The leftover space is rounded down to a multiple of 4 and split between the two
            // sides. For example 640 - 480 = 160 gives 80 on each side, while 640 - 482 = 158
            // rounds to 156 and gives 78. Leftovers under 4 add no padding.
            if(this.outputSize.width > leftOver.width) {
               diff = this.outputSize.width - leftOver.width;
               diff -= diff % 4;
               if(diff >= 4) {
                  frameRateOpt = frameRateOpt + " -padleft " + diff / 2 + " -padright " + diff / 2;
               }
            }

            if(this.outputSize.height > leftOver.height) {
               diff = this.outputSize.height - leftOver.height;
               diff -= diff % 4;
               if(diff >= 4) {
                  frameRateOpt = frameRateOpt + " -padtop " + diff / 2 + " -padbottom " + diff / 2;
               }
            }
         }

         // The path the encoder writes to; for the MP4 family this is the temporary file.
         String audioInputArgs1 = outputFile.getPath();
         // MP4 output goes to a temporary file that faststart rewrites afterwards
         if(this.type == FFmpegEncoder$Type.mp4 || this.type == FFmpegEncoder$Type.m4a || this.type == FFmpegEncoder$Type.aac) {
            audioInputArgs1 = audioInputArgs1 + ".ns.mp4";
         }

         String completeCmds1 = "";
         String audioOutputOpts1 = "";
         // Audio goes in as raw signed 16-bit little-endian samples at the source rate, served by
         // AudioFeedTask over a local URL. The output is resampled to 44100 Hz at audioBitrateKbps
         // * 1000 bits per second, so 96 gives 96000.
         if(!this.noAudio && this.audioSource != null) {
            memAudioSource = new LocalAudioServer(new AudioFeedTask(this));
            String outputOpts1 = String.valueOf(this.audioSource.getFormat().getSampleRate());
            completeCmds1 = "-f s16le -ar " + outputOpts1 + " -i " + memAudioSource.getUrl("audio");
            audioOutputOpts1 = "-ab " + this.audioBitrateKbps * 1000 + " -ar 44100 ";
            if(this.type == FFmpegEncoder$Type.avi) {
               audioOutputOpts1 = audioOutputOpts1 + "-acodec libmp3lame";
            } else if(this.type == FFmpegEncoder$Type.m4a || this.type == FFmpegEncoder$Type.aac) {
               audioOutputOpts1 = audioOutputOpts1 + "-acodec libfaac";
            }
         }

         // Keeps the source quality unless a positive bitrate is set.
         String outputOpts2 = "-sameq";
         if(this.bitrate > 0) {
            outputOpts2 = "-b " + this.bitrate;
         }

         // With a pipe target the container is named by the type's extension and the output goes
         // to "-", the encoder's standard output.
         String qualityOpt = ProcessRunner.quote(audioInputArgs1);
         if(this.pipeTarget != null) {
            qualityOpt = "-f " + this.type.getExtension() + " -";
         }

         // The chosen rate is written back to the field, so later runs on this instance reuse it.
         if(this.frameRate < 0) {
            this.frameRate = 5;
            if(this.frameRateSource != null) {
               this.frameRate = this.frameRateSource.getMaxRate();
               Log.info("Taking export frame rate from max captured rate: " + this.frameRate);
            }
         }

         String completeCmds2;
         // There are three command shapes: a video stream to RTMP, video to a file, and audio-only
         // M4A/AAC, which takes no video input.
         if(this.type != FFmpegEncoder$Type.m4a && this.type != FFmpegEncoder$Type.aac) {
            if(this.type == FFmpegEncoder$Type.rtmp) {
               // The RTMP keyframe interval is three seconds of frames, for example 15 at 5 fps;
               // bitrate and quality are not used.
               completeCmds2 = ProcessRunner.quote(exe.getPath()) + " -f yuv4mpegpipe -r " + this.frameRate + " -i - " + completeCmds1 + " -y " + frameRateOpt + " -g " + this.frameRate * 3 + " -vcodec libx264 -preset fast -profile:v baseline -f flv " + this.rtmpUrl;
            } else {
               // Because this doubles the field, each further run on the same instance doubles it
               // again.
               if(this.quality == FFmpegEncoder$Quality.Low) {
                  this.gopMultiplier *= 2;
               }

               // At 5 fps with the default multiplier the keyframe interval is 25 frames.
               completeCmds2 = ProcessRunner.quote(exe.getPath()) + " -f yuv4mpegpipe -r " + this.frameRate + " -i - " + completeCmds1 + " -y " + outputOpts2 + " " + frameRateOpt + " -g " + this.frameRate * this.gopMultiplier + " ";
               String crf;
               // Case numbers come from the generated switch table of the encoder type
               switch(EncoderTypeSwitchMap.caseIndex[this.type.ordinal()]) {
               case 1:
                  completeCmds2 = completeCmds2 + "-vcodec flv " + audioOutputOpts1 + " " + qualityOpt;
                  break;
               case 2:
                  completeCmds2 = completeCmds2 + audioOutputOpts1 + " " + qualityOpt;
                  break;
               case 3:
                  completeCmds2 = completeCmds2 + audioOutputOpts1 + " " + qualityOpt;
                  break;
               case 4:
                  completeCmds2 = completeCmds2 + "-vcodec msmpeg4v2 " + audioOutputOpts1 + " " + qualityOpt;
                  break;
               case 5:
               case 6:
               case 7:
                  // High gives CRF 23 and Low gives CRF 42; Normal and Upload leave the encoder's
                  // default.
                  crf = "";
                  if(this.quality == FFmpegEncoder$Quality.High) {
                     crf = " -crf 23 ";
                  } else if(this.quality != FFmpegEncoder$Quality.Normal && this.quality != FFmpegEncoder$Quality.Upload && this.quality == FFmpegEncoder$Quality.Low) {
                     crf = " -crf 42 ";
                  }

                  completeCmds2 = completeCmds2 + "-vcodec libx264 " + crf + audioOutputOpts1 + " " + qualityOpt;
                  break;
               default:
                  break;
               }
            }
         } else {
            completeCmds2 = ProcessRunner.quote(exe.getPath()) + " " + completeCmds1 + " -y " + audioOutputOpts1 + " -f mp4 " + qualityOpt;
         }

         ProcessRunner ffmpeg = new ProcessRunner(completeCmds2, extraOpts, this.logOutput);
         if(this.type == FFmpegEncoder$Type.avi) {
            ffmpeg.ignoreOutputLine("dct coefficients to -127..127");
         }

         // pos is the encoder's standard input; a pipe target is connected to the encoder's
         // standard output.
         OutputStream pos = ffmpeg.getOutputStream();
         if(this.pipeTarget != null) {
            this.pipeTarget.connect(ffmpeg.getInputStream());
         }

         // The default writer is sized to the source frames; scaling to the output happens through
         // the -s option.
         if(this.frameWriter == null) {
            this.frameWriter = new FrameWriter2(this.frameSource.getSize(), this.frameRate);
         }

         BufferedImage thumbImage = null;
         int numFiles = 0;
         int fileNum = 0;
         if(this.thumbsEnabled) {
            // Image type 1 is TYPE_INT_RGB; one sheet holds 25 cells.
            thumbImage = new BufferedImage(THUMB_GRID_SIZE.width, THUMB_GRID_SIZE.height, 1);
         }

         // The stream header must go out before any frame data.
         pos.write(this.frameWriter.getHeader());
         // frames is the number of writes made for each source frame.
         int frames = this.frameDivisor == 0?1:this.frameRate / this.frameDivisor;
         int lastTimeFrameRepeats = 0;
         int numWrites = 0;
         int framesThisSec = 0;
         // -1 means no frame has been handled yet.
         long framePos = -1L;

         Frame2 f;
         while((f = this.frameSource.nextFrame()) != null && !this.stop) {
            // Waits once and is woken by stop() or by another notify; it does not loop on the
            // flag.
            synchronized(pauseLock) {
               if(paused) {
                  Log.info("Pausing encoder!");
                  pauseLock.wait();
                  Log.info("UnPausing encoder!");
               }
            }

            // Frame positions are in milliseconds, so curSec is the whole second the frame falls
            // in.
            int curSec = (int)(f.position / 1000L);
            int lastSec = framePos == -1L?-1:(int)(framePos / 1000L);
            // On a new second, pad the previous one up to the frame rate and fill whole missing seconds
            if(framePos != -1L && curSec > lastSec && this.type != FFmpegEncoder$Type.m4a && this.type != FFmpegEncoder$Type.aac) {
               // At 5 fps, if the previous second got 3 writes, 2 more copies of the last image
               // fill it. If the gap then spans seconds 2 to 5, writeEnd is 2 and 10 more copies
               // are written.
               while(framesThisSec < this.frameRate) {
                  Log.info("Filling in unexpected frames missing for rate!!! want: " + this.frameRate + " got: " + framesThisSec);
                  ++numWrites;
                  pos.write(this.frameWriter.nextFrame());
                  ++framesThisSec;
               }

               framesThisSec = 0;
               int writeEnd = curSec - lastSec - 1;
               if(writeEnd > 0) {
                  Log.info("Missing over a sec of frames: " + writeEnd);

                  for(int ix = 0; ix < writeEnd * this.frameRate; ++ix) {
                     ++numWrites;
                     pos.write(this.frameWriter.nextFrame());
                  }
               }
            }

            // The newest image is set before the skip check, so frames that are dropped still
            // update what later filler writes repeat.
            this.frameWriter.setFrame(f);
            // Once a second has frameRate writes, any further frames in that same second are
            // dropped.
            if(framePos != -1L && curSec == lastSec && framesThisSec >= this.frameRate) {
               Log.info("Not using pos: " + f.position);
               continue;
            }

            // Repeat frames when the captured rate for this second is below the export rate
            if(this.frameRateSource != null) {
               // On the first frame of a new second, frames becomes frameRate / capturedRate, at
               // least 1. When capture is slower, it is forced to at least 2 and
               // lastTimeFrameRepeats holds the shortfall. For example, at 10 fps with 4 captured,
               // frames is 2 and the budget is 6. Each later frame in that second spends frames -
               // 1 of the budget, giving 5, 4, 3. When the budget runs out, frames drops to 1. A
               // captured rate of 0 or less leaves frames unchanged.
               if(curSec != lastSec) {
                  int capturedRate = this.frameRateSource.getRate(curSec);
                  if(capturedRate > 0) {
                     frames = Math.max(1, this.frameRate / capturedRate);
                     if(this.frameRate > capturedRate) {
                        lastTimeFrameRepeats = this.frameRate - capturedRate;
                        if(frames == 1) {
                           frames = 2;
                        }
                     }
                  }
               } else if(lastTimeFrameRepeats > 0) {
                  lastTimeFrameRepeats -= frames - 1;
                  if(lastTimeFrameRepeats == 0) {
                     frames = 1;
                  } else if(frames - 1 > lastTimeFrameRepeats) {
                     frames = 1 + lastTimeFrameRepeats;
                  }
               }
            }

            if(this.type != FFmpegEncoder$Type.m4a && this.type != FFmpegEncoder$Type.aac) {
               // Writes up to frames copies, stopping once the count for this second has passed
               // frameRate; audio-only types write no video.
               for(int written = 0; written < frames && framesThisSec <= this.frameRate; ++framesThisSec, ++written) {
                  ++numWrites;
                  pos.write(this.frameWriter.nextFrame());
               }
            }

            framePos = f.position;
            if(this.progressListener != null) {
               this.progressListener.onTimeChanged(f.position);
            }

            // A thumbnail is taken for each frame whose position is an exact multiple of 1000 ms.
            // The cell index numFiles maps to column numFiles % 5 and row numFiles / 5, so index 7
            // lands at x = 216, y = 60, offset by the fitted bounds. When all 25 cells are filled,
            // the sheet is written and cleared and a new sheet number begins.
            if(thumbImage != null && framePos % 1000L == 0L) {
               BufferedImage paddedTo5Frames = this.frameWriter.getImage();
               Graphics2D g = thumbImage.createGraphics();
               ImageFit t = ImageBlur.fit(paddedTo5Frames, THUMB_SIZE.width, THUMB_SIZE.height);
               g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
               Rectangle r = t.bounds;
               int x = THUMB_SIZE.width * (numFiles % 5);
               int y = THUMB_SIZE.height * (numFiles / 5);
               g.drawImage(paddedTo5Frames, x + r.x, y + r.y, r.width, r.height, null);
               g.dispose();
               ++numFiles;
               if(numFiles == 25) {
                  this.writeThumbnails(thumbImage, fileNum);
                  thumbImage.getGraphics().clearRect(0, 0, thumbImage.getWidth(), thumbImage.getHeight());
                  numFiles = 0;
                  ++fileNum;
               }
            }
         }

         // The last sheet is written after the loop, whether or not it is full.
         if(thumbImage != null) {
            this.writeThumbnails(thumbImage, fileNum);
         }

         // The remaining time is divided by the whole-millisecond frame period. For example
         // duration 10000, last position 9000 and 5 fps give 1000 / 200 = 5 extra frames.
         long missingFrames = (this.duration - framePos) / (long)(1000 / this.frameRate);
         if(missingFrames > 0L && !this.stop) {
            Log.info("--- Missing frames at end so adding: " + missingFrames + " (duration: " + (this.duration - framePos) + ")");

            for(int i = 0; (long)i < missingFrames; ++i) {
               ++numWrites;
               pos.write(this.frameWriter.nextFrame());
            }
         }

         // Pads the total to whole seconds; 47 writes at 5 fps get 3 more, making 50.
         while(numWrites % this.frameRate != 0 && !this.stop) {
            ++numWrites;
            pos.write(this.frameWriter.nextFrame());
         }

         // When stopped, the encoder's input is closed, the process is killed and awaited, and its
         // partial output is deleted. saved stays false and the finally block still runs.
         if(this.stop) {
            Log.info("Interrupted while exporting so stopping encoder.");
            pos.close();
            ffmpeg.destroy();
            ffmpeg.waitFor();
            Log.info("Deleting output file: " + audioInputArgs1);
            if(!(new File(audioInputArgs1)).delete()) {
               Log.info("Failed to remove output file after being interrupted: " + audioInputArgs1);
            }

            return;
         }

         Log.info("Num Writes: " + numWrites + " duration: " + this.duration + " lastPos: " + framePos);
         if(framePos < this.duration && this.progressListener != null) {
            this.progressListener.onTimeChanged(this.duration);
         }

         // Closing standard input ends the encoder's input so it can finish and exit.
         pos.close();

         try {
            ffmpeg.waitFor();
         } catch (InterruptedException e) {
            Log.exception(e);
            throw new IOException("Interrupted while exporting.");
         }

         // Non-MP4 types count as saved once the encoder exits. MP4-family output is saved only if
         // faststart produces the final file, after which the temporary file is deleted.
         saved = this.type != FFmpegEncoder$Type.mp4 && this.type != FFmpegEncoder$Type.m4a && this.type != FFmpegEncoder$Type.aac;
         if(this.type == FFmpegEncoder$Type.mp4 || this.type == FFmpegEncoder$Type.m4a || this.type == FFmpegEncoder$Type.aac) {
            Log.info("MP4 so running faststart.");
            this.downloadFaststart();
            ProcessRunner faststart = new ProcessRunner(ProcessRunner.quote(this.getFaststartFile().getPath()) + " " + ProcessRunner.quote(audioInputArgs1) + " " + ProcessRunner.quote(outputFile.getPath()), extraOpts, this.logOutput);

            try {
               faststart.waitFor();
            } catch (InterruptedException e) {
               Log.exception(e);
               throw new IOException("Interrupted while waiting for faststart.");
            }

            Log.info("Done with faststart.");
            (new File(audioInputArgs1)).delete();
            saved = outputFile.exists();
         }

         lastFileSize = outputFile.length();
         lastDuration = this.duration;
      } catch (Exception e) {
         Log.exception(e);
         String message = e.getMessage();
         if(message != null && message.contains("error=1260")) {
            Warnings.show("exeRestricted");
            return;
         }

         if(message != null && message.contains("error=193")) {
            Warnings.show("exeNotValid");
         }

         return;
      } finally {
         // Stopping the audio server is guarded separately, so a failure there does not prevent
         // the sources from being closed or the listener from being told.
         try {
            if(memAudioSource != null) {
               memAudioSource.stop();
            }
         } catch (Exception e) {
            Log.error("Failed to stop local audio server after encode is done. ", e);
         }

         if(this.audioSource != null) {
            this.audioSource.close();
         }

         if(this.frameSource != null) {
            this.frameSource.close();
         }

         if(this.progressListener != null) {
            this.progressListener.onSaveOrDiscard(saved);
         }

      }

   }

   /**
    * Copies the current environment into "KEY=VALUE" strings and runs chmod on the bare file name
    * inside its own directory, waiting for it. Any exception becomes a RuntimeException.
    */
   private void makeExecutable(File exe) {
      String[] env = new String[System.getenv().size()];
      int index = 0;

      for(Map.Entry entry : System.getenv().entrySet()) {
         env[index++] = (String)entry.getKey() + "=" + (String)entry.getValue();
      }

      try {
         Runtime.getRuntime().exec("chmod +x " + exe.getName(), env, exe.getParentFile()).waitFor();
      } catch (Exception e) {
         throw new RuntimeException("Failed to chmod encoder exe: " + exe);
      }
   }

   /**
    * Writes the sheet beside the output file as the base name plus ".thumbsNNNN.jpg", so sheet 3
    * becomes ".thumbs0003.jpg". The file is added to thumbFiles before writing, and errors are
    * only logged.
    */
   private void writeThumbnails(BufferedImage img, int fileNum) {
      try {
         String outFile = this.getOutputFile().getParentFile().getPath() + File.separator + String.format("%s.thumbs%04d.jpg", new Object[]{this.outputBaseName, Integer.valueOf(fileNum)});
         this.thumbFiles.add(new File(outFile));
         FileOutputStream s = new FileOutputStream(outFile, false);
         Log.info("Writing thumbs file: " + outFile);

         try {
            ImageFrameWriter writer = new ImageFrameWriter(s);
            writer.writeFrameAndGetSize(img);
            writer.close();
         } finally {
            s.close();
         }
      } catch (Exception e) {
         Log.warn("Failed to write out thumbs.");
      }

   }

   static {
      // Five cells across and five down: 540x300.
      THUMB_GRID_SIZE = new Dimension(5 * THUMB_SIZE.width, 5 * THUMB_SIZE.height);
   }

}
