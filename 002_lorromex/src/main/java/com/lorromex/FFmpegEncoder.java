/*
 * Encodes captured frames, with optional audio, into a video or audio file or an RTMP stream by
 * running a downloaded encoder executable as a child process with ffmpeg-style flags. writeFrame
 * stores the job parameters, fills in default frame and audio readers and starts a worker thread
 * running run(). run either reuses an existing output whose saved settings match, or downloads the
 * encoder, builds the command line, serves audio through a LocalServer URL and writes a
 * yuv4mpegpipe header plus raw frames to the process stdin, padding so each second gets frameRate
 * frames. finish cancels the worker; the listener receives progress and a final onDone.
 */
package com.lorromex;

import com.lorromex.common.AppTmpDir;
import com.lorromex.common.ErrorStore;
import com.lorromex.common.HttpDownloader;
import com.lorromex.common.ImageUtils;
import com.lorromex.common.LocalServer;
import com.lorromex.common.Logger;
import com.lorromex.common.MediaPath;
import com.lorromex.common.OsInfo;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;
import com.lorromex.common.ThreadUtil;
import com.lorromex.common.ZipExtractor;
import com.lorromex.common.ZoomState;
import com.lorromex.common.CommandRunner;
import com.lorromex.common.media.Recorder;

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
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FFmpegEncoder implements Recorder, Runnable {
    /**
     * One thumbnail cell; five by five cells make a sheet, so a sheet is 540x300 and holds 25
     * thumbnails.
     */
    private static final Dimension THUMB_SIZE = new Dimension(108, 60);
    private static final Dimension SHEET_SIZE = new Dimension(
            THUMB_SIZE.width * 5,
            THUMB_SIZE.height * 5);

    /**
     * Static and so shared by every instance: the latest output, set after a finished encode or
     * when an existing output is reused; the size and duration are set only after a real encode.
     */
    private static File LAST_OUTPUT;
    private static long lastFileSize,lastDuration;
    private Thread worker;
    private boolean cancelled;
    private String name;

    /**
     * Every literal "OS" in this URL is replaced with the platform name before downloading.
     */
    private String encoderUrl = "https://cdn.media-tools.example/app-com-OS-encoder-2.zip";
    private String encoderName = "som_com_encoder_2";
    private String faststartUrl= "http://cdn.media-tools.example/app-mp4-OS-faststart.zip";
    private String faststartName="som_fs";
    /**
     * Negative means unset; run then takes rateSource.size(), or 5 without a rate source, and
     * stores the result here.
     */
    private int frameRate = -1;
    /**
     * Only seeds rateFill as frameRate / sourceRate; zero gives one copy per frame.
     */
    private int sourceRate;

    private Dimension outputSize;
    private long duration;
    private Type type;
    private StatusListener listener;
    private boolean logging;
    private String outputPath;
    private String rtmpUrl;
    private int bitrate = -1;
    private int audioBitrate = 96;
    /**
     * Key frame interval in seconds: -g is frameRate * gopFactor, and Low quality doubles this
     * field.
     */
    private int gopFactor = 5;
    private boolean overwrite;
    private Serializable[] settings;
    private StreamLoader pipeSink;//receives the process stdout when piping
    private boolean skipAudio = false;
    
    /**
     * Static lock so only one instance at a time checks, extracts and renames the encoder
     * executable.
     */
    private static final Object FILE_LOCK = new Object();
    private static final Object monitor = new Object();
    /**
     * Per-second captured rates: size() supplies the default export frame rate and valueAt(second)
     * drives how much each frame in that second is repeated.
     */
    private IndexedIntSource rateSource;
    private YuvFrameEncoder frameWriter;
    private Quality quality = Quality.Normal;
    private boolean thumbnails = false;
    private List thumbFiles = new ArrayList();
    /**
     * Static, so pausing holds every running encoder before its next frame; finish notifies this
     * lock so a waiting worker wakes up and sees the cancel flag.
     */
    private static final Object pauseLock = new Object();
    private static boolean paused = false;

    ByteSource audioSource;
    private PlaybackSource frameSource;

    /**
     * The name must match a Type constant exactly, e.g. "mp4"; anything else becomes a
     * RuntimeException listing the valid names.
     */
    public FFmpegEncoder(String type) {
        try {
            this.type = Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Can't encode to type: " + type + " (possible types: " + Arrays.toString(Type.values()) + ")");
        }
    }

    public void setFrameWriter(YuvFrameEncoder frameWriter) {
        this.frameWriter = frameWriter;
    }

    public void setEncoderName(String encoderName){
    	this.encoderName=encoderName;
    }
    
    public void setEncoderUrl(String encoderUrl){
    	this.encoderUrl=encoderUrl;
    }

    public void setFaststartName(String faststartName){
    	this.faststartName = faststartName;
    }
    
    public void setFaststartUrl(String faststartUrl){
    	this.faststartUrl = faststartUrl;
    }
    
    /**
     * A negative value lets run choose the rate.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Compared element by element with the settings saved by the last successful encode to decide
     * whether an existing output is reused; null skips that check.
     */
    public void setSettings(Serializable ... settings) {
        this.settings = settings;
    }

    public void setSkipAudio(boolean value) {
        skipAudio = value;
    }
    
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * Set before writeFrame to take precedence over the audio file looked up by name.
     */
    public void setAudioSource(ByteSource src) {
        this.audioSource = src;
    }

    public void setFrameSource(PlaybackSource frameSource) {
        this.frameSource = frameSource;
    }

	public void setOutputName(String path) {
        outputPath = path;
    }

    /**
     * Under FILE_LOCK, a zero-length leftover is deleted first; when no executable exists the zip
     * is extracted to a .tmp path and renamed into place, so a partial extraction never sits at
     * the final name. On non-Windows systems the file is then made executable and the cached zip
     * removed.
     */
    public void downloadEncoder() throws IOException {
    	synchronized (FILE_LOCK) {
    		File file = getEncoderFile();
    		checkExistingFile(file);
    		if (!file.exists()) {
    			String url = encoderUrl.replaceAll("OS", OsInfo.getPlatform());

    			String tmpPath = file.getPath() + ".tmp";
    			ZipExtractor.extractZip(openDownload(url), tmpPath);
                if (!new File(tmpPath).renameTo(file)) {
                    throw new RuntimeException("Failed to rename: " + tmpPath + " to: " + file);
                }

    			if(!OsInfo.isWindows()) {
    				chmodExecutable(file);
    			}
    		    removeDownloadedZip(url);
    		}
		}
    }

    /**
     * Uses a zip already in the app temp dir at the URL's path, if present, instead of
     * downloading; otherwise opens an HTTP stream.
     */
    public InputStream openDownload(String urlStr) throws FileNotFoundException, MalformedURLException {
        URL url = new URL(urlStr);
        String zipName = url.getFile();

         File file = new File(AppTmpDir.getTmpDir().getDirectoryPath() + zipName);
        if(file.exists()){
            Logger.debug((Object) ("Found zip already downloaded so using it: " + file));
            return new FileInputStream(file);
        }else{
            return HttpDownloader.openStream(urlStr);
        }

	}

    public void removeDownloadedZip(String urlStr) throws MalformedURLException {
        URL url = new URL(urlStr);
        String zipName = url.getFile();

         File file = new File(AppTmpDir.getTmpDir().getDirectoryPath() + zipName);
        if(file.exists()){
            Logger.debug((Object) ("Removing zip now that its expanded: " + file));
            if(!file.delete()){
                Logger.warn("Failed to remove zip: " + file);
            }
        }

	}
	   
    /**
     * A zero-length file counts as a failed earlier download and is removed so it gets fetched
     * again; a failed delete aborts with a RuntimeException.
     */
    private void checkExistingFile(File file) {
        if (file.exists() && file.length() == 0) {

                if (!file.delete()) {
                    throw new RuntimeException("Failed to delete empty file: " + file);
                }
                Logger.debug((Object) ("Deleted empty file: " + file));
        } else if (file.exists()) {
            Logger.debug((Object) ("Found existing exe file: " + file + " (size: " + file.length() + ")"));
        }
    }

    /**
     * Starts an encode asynchronously and returns at once; results arrive through the listener.
     * The passed Dimension is changed in place: an odd height goes up by one, e.g. 640x481 becomes
     * 640x482. An audio file is looked up by name only when audio is not skipped and no audio
     * source was set.
     */
    public void writeFrame(String name, long duration, Dimension size, StatusListener listener) {
        this.name = name;
        this.cancelled = false;
        outputSize = size;
        this.listener=listener;
        this.duration = duration;
        if (outputSize.height % 2 != 0) {
            outputSize.setSize(outputSize.width, outputSize.height + 1);
        }

        if(!skipAudio) {
            if (audioSource == null && AudioFileReader.exists(this.name)) {
                audioSource = new AudioFileReader(this.name, 0L);
            }
        }

        // Default frame source: a FrameFileReader for the same name, starting at position 0.
        if (frameSource == null) {
            frameSource = new FrameFileReader(this.name, 0L);
        }

        worker = new Thread(this);

        worker.start();
    }

    /**
     * Sets the flag that run's loops check, wakes a worker waiting on pauseLock, then stops the
     * thread through ThreadUtil; a second call returns straight away.
     */
    public void finish() {
        if (cancelled) return;
        cancelled = true;
        //wake the encoder in case it is paused
        synchronized (pauseLock) {
        	pauseLock.notifyAll();
        }
        ThreadUtil.stopThread(worker, "Encoder thread");
    }

    /**
     * Without an explicit path the output sits in the temp directory as name plus the type's
     * extension; an explicit path gets the extension appended and stored back, e.g. "out" for mp4
     * becomes "out.mp4".
     */
    public File getOutputFile() {
        if (outputPath == null) {
            return TempDirectory.fileInDir(name, "." + type.extension());
        } else {
            outputPath = type.withExtension(outputPath);
            return new File(outputPath);
        }
    }

    /**
     * Lives in the app temp dir; on Windows ".exe" is appended to encoderName.
     */
    protected File getEncoderFile(){
    	return new File(AppTmpDir.getTmpDir().getDirectoryPath() + (!OsInfo.isWindows() ? encoderName : encoderName + ".exe"));
    }

    /**
     * Worker body. Exceptions are caught and logged, not rethrown; the finally block stops the
     * audio server, closes both sources and calls onDone with the success flag, which also covers
     * the early returns.
     */
    public void run() {
        boolean success = false;
        LocalServer audioServer = null;
        CommandRunner cmdRun = null;
        
        try{
        // RTMP has no output file; "." only fills saveFlag, which the rtmp command does not use.
        File filePath = new File(".");

        if(type != Type.rtmp) {
            filePath = getOutputFile();
            // With overwrite set an existing output is deleted; if the delete fails the encode is
            // abandoned.
            if(filePath.exists()) {
                if (overwrite) {
                    Logger.debug((Object) ("Found previous encoding and we're set to override so deleting: " + filePath));
                    if (!filePath.delete()) {
                        Logger.debug((Object) ("Failed to remove an existing file: " + filePath));
                        success = false;
                        return;
                    }
                }
            }


            // Otherwise an existing output survives only if the settings saved by the last
            // successful encode equal the current ones; a mismatch deletes it.
            if(filePath.exists() && settings != null) {
                Serializable[] lastSettings = (Serializable[])settingsStore().getOrDefault(
                        "lastSettings", (Object) new Serializable[0]);

                if(!Arrays.equals(lastSettings, settings)) {
                    Logger.debug((Object) ("Previous encoding details don't match so deleting: " + filePath + "last: " + Arrays.toString(lastSettings) + " current: " + Arrays.toString(settings)));
                    if (!filePath.delete()) {
                        Logger.debug((Object) ("Failed to remove an existing file: " + filePath));
                        success = false;
                        return;
                    }
                }else{
                    Logger.debug((Object) ("Using previous encoding since details match: " + filePath + " details: " + Arrays.toString(settings)));
                }
            }

            // Reuse path: report full progress and end without starting the encoder.
            if (filePath.exists()) {
                if (listener != null) {
                    listener.onProgress(duration);
                }
                success = true;
                LAST_OUTPUT = filePath;
                return;
            }
        }
        
        File encoderFile = getEncoderFile();
        downloadEncoder();
        
        File dir = encoderFile.getParentFile();

        String sizeFlags = "";
        // Fits the frame inside outputSize keeping its aspect ratio; the smaller scale factor,
        // compared in thousandths, decides which side fills the output. E.g. 1280x720 into
        // 640x482: scaleH 669 vs scaleW 500, so the height becomes (int)(720*0.5) = 360 and the
        // width 640.
        if (outputSize != null) {
            Dimension scaledSize = new Dimension();

            Dimension frameSize = frameSource.getSize();
            float scaleH = ((float) outputSize.height) / frameSize.height;
            float scaleW = ((float) outputSize.width) / frameSize.width;

            if (scaleH == 1 && scaleW == 1) {
                scaledSize = frameSize;
            } else if ((int) (1000 * scaleH) < (int) (1000 * scaleW)) {
                scaledSize.width = (int) (frameSize.width * scaleH);
                scaledSize.height = outputSize.height;
            } else {
                scaledSize.height = (int) (frameSize.height * scaleW);
                scaledSize.width = outputSize.width;
            }

            //round odd widths and heights to even ones
            int evenWidth = (scaledSize.width % 2) == 0 ? scaledSize.width :
                    scaledSize.width < outputSize.width ? scaledSize.width + 1 :
                            scaledSize.width - 1;

            // An odd side below the output size rounds up, otherwise down, so it never exceeds
            // outputSize; e.g. 361 against 482 becomes 362.
            int evenHeight = (scaledSize.height % 2) == 0 ? scaledSize.height :
                    scaledSize.height < outputSize.height ? scaledSize.height + 1 :
                            scaledSize.height - 1;

            Dimension evenSize = new Dimension(evenWidth, evenHeight);

            sizeFlags = "-s " + evenSize.width + "x" + evenSize.height;

            // Leftover space becomes equal padding on both sides, rounded down to a multiple of 4
            // so each side gets an even count, and nothing under 4. E.g. height 482 - 360 = 122,
            // rounded to 120, gives -padtop 60 -padbottom 60.
            if (outputSize.width > evenSize.width) {
                int padding = outputSize.width - evenSize.width;
                padding -= padding % 4;//padding must be multiple of 2

                sizeFlags += padding >= 4 ? " -padleft " + (padding / 2)
                        + " -padright " + (padding / 2) : "";
            }

            if (outputSize.height > evenSize.height) {
                int padding = outputSize.height - evenSize.height;
                padding -= padding % 4;//padding must be multiple of 2

                sizeFlags += padding >= 4 ? " -padtop " + (padding / 2)
                        + " -padbottom " + (padding / 2) : "";
            }
        }

        String saveFlag = filePath.getPath();

        String audioIn = "";
        String audioFlags = "";

        // Audio goes in as raw signed 16-bit little-endian PCM from a LocalServer URL at the
        // source sample rate, and is re-encoded at 44100 Hz and audioBitrate kbps (96 becomes -ab
        // 96000).
        if (!skipAudio && audioSource != null) {
            audioServer = new LocalServer(new ContentTypeResolver(this));

            String sampleRate = String.valueOf(audioSource.getFormat()
                    .getSampleRate());

            audioIn = "-f s16le -ar " + sampleRate + " -i " + audioServer
                    .buildUrl("audio");

            audioFlags = ("-ab " + (audioBitrate * 1000) + " -ar 44100 ");
            if(type == Type.avi){
                audioFlags += "-acodec libmp3lame";
            }else if(type == Type.m4a || type == Type.aac){
                audioFlags += "-acodec aac";
            }
        }

        // -b is passed only for a positive bitrate with Normal or Upload quality; High and Low get
        // no -b flag.
        String bitrateFlags = (bitrate > 0) ? (quality == Quality.Normal || quality == Quality.Upload) ? "-b " + bitrate : "" : "";
        // When pipeSink is set this is replaced below so the encoder writes to stdout in the
        // type's format.
        String outputFlag = CommandRunner.escapeArgument(saveFlag);

        //pipe the output to stdout when a sink has been assigned
        if (pipeSink != null) {
                outputFlag = "-f " + type.extension() + " -";
        }

        // Resolved once and kept in the field, so a later run on this instance reuses the same
        // rate.
        if (frameRate < 0) {
            frameRate = 5;
            if (rateSource != null) {
                frameRate = rateSource.size();
                Logger.debug((Object) ("Taking export frame rate from max captured rate: " + frameRate));
            }
        }

        String ffargs = "";
        // Audio-only types take no video input and are written in an mp4 container.
        if(type == Type.m4a || type == Type.aac){
            ffargs =  CommandRunner.escapeArgument(encoderFile.getPath()) + " " + audioIn + " -y " +
                    audioFlags + " -f mp4 " + outputFlag;
        }else if(type == Type.rtmp){
            // RTMP sends H.264 in FLV to rtmpUrl with a key frame every three seconds, e.g. -g 30
            // at 10 fps; no bitrate or audio codec flags are added.
            ffargs =  CommandRunner.escapeArgument(encoderFile.getPath()) +
                     " -f yuv4mpegpipe -r " + frameRate +
                     " -i - " + audioIn +
                     " -y " + sizeFlags + " -g " + (frameRate * 3) +
                     " -vcodec libx264 -preset fast -profile:v baseline -f flv " + rtmpUrl;
        }else{
            if(quality == Quality.Low){
                gopFactor*=2;//cut the key frame rate in half for low quality
            }
            // E.g. 10 fps with the default gopFactor of 5 gives -g 50, or -g 100 for Low.
            ffargs =  CommandRunner.escapeArgument(encoderFile.getPath()) +
                     " -f yuv4mpegpipe -r " + frameRate +
                     " -i - " + audioIn +
                     " -y " + bitrateFlags + " " + sizeFlags +
                     //NOTE: -g is key frame interval
                     " -g " + (frameRate * gopFactor) + " ";

                    switch(type){

                    case avi://MS AVI
                              ffargs += "-vcodec msmpeg4v2 " + audioFlags  + " " + outputFlag;
                            break;
                    case mov://QuickTime
                              ffargs += audioFlags + " " + outputFlag;
                            break;
                    case f4v://Flash video
                    case mp4://MPEG4
                    case flvmp4:

                        // Lower crf means higher quality: High 21, Normal and Upload 26, Low 30.
                        String extraFlags = "";
                        if(quality == Quality.High){
                            extraFlags = " -crf 21 ";
                        }else if(quality == Quality.Normal || quality == Quality.Upload){
                            extraFlags = " -crf 26 ";
                        }else if(quality == Quality.Low){
                            extraFlags = " -crf 30 ";
                        }

                        ffargs += "-vcodec libx264 " + extraFlags + " -preset fast -profile:v " +
                                "baseline -level 3.0" + " -" +
                                "movflags +faststart " + audioFlags + " " +
                                outputFlag;

                        break;

                    case flv://Flash Video (FLV) / Sorenson Spark / Sorenson H.263
                        ffargs += "-vcodec flv " + "" + audioFlags + " " + outputFlag;
                        break;
                    case swf://Shockwave Flash (SWF) / Sorenson Spark / Sorenson H.263
                         ffargs += "" + audioFlags + " " + outputFlag;
                        break;

            }
        }

        // The command runs from the encoder's directory; for AVI one known encoder message is
        // added as an ignore pattern.
        cmdRun = new CommandRunner(ffargs, dir, this.logging);
        

        if(type == Type.avi){
            cmdRun.addIgnorePattern("dct coefficients to -127..127");
        }
        OutputStream os = cmdRun.getStdin();
        
        if (pipeSink != null) {
            pipeSink.load(cmdRun.getStdout());
        }
        // The default writer is sized from the source frames, not outputSize; the -s and pad flags
        // do the resizing.
        if(frameWriter == null){
            frameWriter = new YuvFrameEncoder(frameSource.getSize(), frameRate);
        }
        
        BufferedImage thumbsImg = null;
        int numThumbs = 0, numSheets = 0;
        if(thumbnails){
        	thumbsImg = new BufferedImage(SHEET_SIZE.width, SHEET_SIZE.height,
                    BufferedImage.TYPE_INT_RGB);
        }

        // The yuv4mpegpipe header must precede the first frame written to stdin.
        os.write(frameWriter.getHeader());

        // rateFill is how many copies of each source frame get written; sleepFill counts the
        // copies still owed to reach frameRate in the current second.
        int rateFill = sourceRate == 0 ? 1 : frameRate / sourceRate;
        int sleepFill = 0;//frames still to drop at the current captured rate

        // numFrames counts every frame written, frameCount those in the current second, and
        // lastPos is the timestamp of the last used frame, -1 before the first.
        int numFrames = 0;
        int frameCount = 0;
        long lastPos = -1;

        int missingFrames = 0;
        FrameEntry buff;

        //only the frames that start within the duration are written (the source's grid can step past it)
        while ((buff = frameSource.getBuffer()) != null && !cancelled && buff.timeMS < duration) {
            // Checked once per frame: the worker waits on pauseLock until notified, as finish
            // does.
            synchronized (pauseLock) {
                if (paused) {
                    Logger.debug((Object) "Pausing encoder!");
                    pauseLock.wait();
                    Logger.debug((Object) "UnPausing encoder!");
                }
            }

            int currentSeconds = (int)(buff.timeMS / 1000);
            int lastSeconds = lastPos == -1 ? -1 : (int)(lastPos / 1000);


            //check to see if the frame rate fell off and we need to add filler frames
            if (lastPos != -1 && currentSeconds > lastSeconds && type != Type.m4a && type != Type.aac) {
                // On entering a new second the previous one is topped up to frameRate with the
                // writer's buffer, still holding the previous frame because encode comes later;
                // each fully skipped second then gets frameRate frames. E.g. frames at 1.9 s and
                // 4.2 s at 10 fps add 20 frames for seconds 2 and 3.
                while(frameCount < frameRate){
                    Logger.debug((Object) ("Filling in unexpected frames missing for rate!!! want: " + frameRate + " got: " + frameCount));
                    numFrames++;
                    os.write(frameWriter.getBuffer());
                    frameCount++;
                }

                frameCount = 0;

                //check for lost seconds of recording:
                missingFrames = currentSeconds - lastSeconds - 1;
                if(missingFrames>0){
                    Logger.debug((Object) ("Missing over a sec of frames: " + missingFrames));
                    final int missing = missingFrames * frameRate;
                    for(int i=0;i<missing;i++){
                        numFrames++;
                        os.write(frameWriter.getBuffer());
                    }
                }
            }


            // Encoded before the skip check, so the writer's buffer and image reflect the newest
            // frame even when it is not written.
            frameWriter.encode(buff);

            //this second already has all its frames
            if(lastPos != -1 && currentSeconds == lastSeconds && frameCount >= frameRate){
                // lastPos is not updated for a dropped frame, so the next one is still compared
                // against the last used one.
                Logger.debug((Object) ("Not using pos: " + buff.timeMS));
                continue;
            }

            //when the captured rate changes at a new second, update
            //rateFill and sleepFill to match it
            if (rateSource != null) {
                // At a new second with a positive captured rate, each frame is repeated frameRate
                // / userRate times (at least 2 when that rate is lower) and sleepFill holds the
                // deficit; e.g. 10 fps with userRate 4 gives rateFill 2 and sleepFill 6.
                if(currentSeconds != lastSeconds) {
                    int userRate = rateSource.valueAt(currentSeconds);
                    if(userRate > 0) {
                        rateFill = Math.max(1, frameRate / userRate);
                        if(frameRate > userRate) {
                            sleepFill = frameRate - userRate;
                            if(rateFill == 1) rateFill = 2;
                        }
                    }
                }else{
                    // Within a second each frame's extra copies are subtracted from sleepFill; at
                    // 0 copying returns to one per frame, and rateFill is cut so it cannot
                    // overshoot. E.g. frameRate 10, userRate 3: rateFill 3, sleepFill 7, then 5,
                    // 3, 1 (rateFill drops to 2), then 0 (rateFill 1).
                    if(sleepFill > 0) {
                        sleepFill -= rateFill - 1;
                        if(sleepFill == 0) {
                            rateFill = 1;
                        } else if(rateFill - 1 > sleepFill){
                            rateFill = 1 + sleepFill;
                        }
                    }
                }
            }

            if (type != Type.m4a && type != Type.aac) {
            	int fillNum = 0;

                //write rateFill copies of the frame, at most frameRate + 1 per second
                while(fillNum < rateFill && frameCount <= frameRate) {

                    ++numFrames;
                    frameCount++;
                    os.write(frameWriter.getBuffer());
                    ++fillNum;

                }
            }
            // Advances only for frames that reach this point.
            lastPos = buff.timeMS;

            if (listener != null) {
                listener.onProgress(buff.timeMS);
            }

            // Thumbnails come only from frames whose timestamp is an exact multiple of 1000 ms;
            // cells fill row by row, e.g. numThumbs 6 lands at x 108, y 60.
            if (thumbsImg != null && lastPos % 1000 == 0) {
                final BufferedImage img = frameWriter.getImage();

                Graphics2D g2 = thumbsImg.createGraphics();

                ZoomState zoomState = ImageUtils.getScaledFit(img,
                        THUMB_SIZE.width, THUMB_SIZE.height);

                g2.setRenderingHint(
                        RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);

                Rectangle bounds = zoomState.bounds;

                int dx = THUMB_SIZE.width * (numThumbs % 5);
                int dy = THUMB_SIZE.height * (numThumbs / 5);

                g2.drawImage(img, dx + bounds.x, dy + bounds.y, bounds.width, bounds.height, null);

                g2.dispose();

                // A full sheet of 25 is written and the same image is cleared for the next sheet.
                if (++numThumbs == 25)  {
                    writeThumbs(thumbsImg, numSheets);

                    thumbsImg.getGraphics().clearRect(0, 0, thumbsImg.getWidth(), thumbsImg.getHeight());

                    numThumbs = 0;
                    numSheets++;
                }
            }
        }

        // The current sheet is written as the last one, however many cells it holds.
        if(thumbsImg != null)
        {
        	writeThumbs(thumbsImg, numSheets);
        }

        //add filler frames for the ones that start after the last frame, within the duration
        long tailDuration = duration - lastPos - 1;
        // Frames for the gap between the last used timestamp and the end are added at frameRate
        // spacing; e.g. duration 10000, lastPos 9500 at 10 fps gives 499 / 100 = 4 frames.
        long extraFrames = tailDuration / (1000 / frameRate);

        if (extraFrames> 0 && !cancelled) {
            Logger.debug((Object) ("--- Missing frames at end so adding: " + extraFrames  + " (duration: " + tailDuration + ")"));

            for (int i = 0; i < extraFrames; ++i) {
                numFrames++;
                os.write(frameWriter.getBuffer());
            }
        }

        //pad the frame count up to a whole second
        while (numFrames % frameRate != 0 && !cancelled) {
            // E.g. 47 frames at 10 fps get 3 more, making exactly 5 seconds.
            ++numFrames;
            os.write(frameWriter.getBuffer());
        }

        // A cancelled run closes stdin, kills the process and deletes the partial output, leaving
        // success false.
        if (cancelled) {
            Logger.debug((Object) "Interrupted while exporting so stopping encoder.");
            os.close();
            cmdRun.destroy();
            cmdRun.waitForExit();
            Logger.debug((Object) ("Deleting output file: " + saveFlag));
            if(!new File(saveFlag).delete()){
                Logger.debug((Object) ("Failed to remove output file after being interrupted: " + saveFlag));
            }
            return;
        }

        Logger.debug((Object) ("Num Writes: " + numFrames + " duration: " + duration + " lastPos: " + lastPos));

        // A final progress at the full duration when the source ended before it.
        if (lastPos < duration && listener != null) {
            listener.onProgress(duration);
        }

        // Closing stdin ends the input so the encoder can finish writing and exit.
        os.close();

        try {
            cmdRun.waitForExit();
        } catch (InterruptedException e) {
            Logger.error(e);
            throw new IOException("Interrupted while exporting.");
        }

        success = true;

        // Settings are saved only after a successful exit, which lets the next run reuse this
        // output when they still match.
        MediaPath store = settingsStore();
        store.set("lastSettings", settings);
        store.save(true);
        LAST_OUTPUT = filePath;
        lastFileSize = filePath.length();
        lastDuration = duration;
        } catch (Exception e) {
            Logger.error(e);
            if (cmdRun != null) {
                try {
                    cmdRun.getStdin().close();
                    cmdRun.destroy();
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }
            String message = e.getMessage();
            if(message != null && message.contains("error=1260")){
                ErrorStore.setError("exeRestricted");
              return;
            }

            if(message != null && message.contains("error=193")){
                ErrorStore.setError("exeNotValid");
            }
            return;
        } finally {
            try {
                if (audioServer != null) {
                    audioServer.stop();
                }
            } catch (Exception ex) {
                Logger.error("Failed to stop local audio server after encode is done. ",ex);
            }

            if(audioSource != null){
                audioSource.close();
            }

            if (frameSource != null) {
                frameSource.close();
            }
            if (listener != null) {
                listener.onDone(success);
            }
        }
    }

    /**
     * Runs chmod +x on the file name from its parent directory with the current environment passed
     * as KEY=VALUE strings; any exception becomes a RuntimeException.
     */
    private void chmodExecutable(File file) {
    	String[] envp = new String[System.getenv().size()];
    	int idx = 0;
    	for (Map.Entry<String, String> me : System.getenv().entrySet()) {
    		envp[idx++] = me.getKey() + "=" + me.getValue();
    	}
    	
    	try {
			Process p = Runtime.getRuntime().exec("chmod +x "
					+ file.getName(), envp, file.getParentFile());
			p.waitFor();

		} catch (Exception e) {
			throw new RuntimeException("Failed to chmod encoder exe: " + file);
		}
    	
		}

    /**
     * Writes sheet sheetIndex beside the output file as name.thumbsNNNN.jpg, e.g. sheet 3 gives
     * name.thumbs0003.jpg; the file is added to thumbFiles before writing, and failures only log a
     * warning.
     */
    private void writeThumbs(BufferedImage thumbsImg, int sheetIndex) {
    	try{
	        String thumbFile = getOutputFile().getParentFile().getPath()
	                + File.separator + String.format("%s.thumbs%04d.jpg", name, sheetIndex);
	    	thumbFiles.add(new File(thumbFile));
    	
	        FileOutputStream fos = new FileOutputStream(thumbFile, false);
		
	        Logger.debug((Object) ("Writing thumbs file: " + thumbFile));
	        try {
	            FrameImageWriter fiw = new FrameImageWriter(fos);
	            fiw.writeFrameAndGetSize(thumbsImg);
	            fiw.close();
	        } finally {
	            fos.close();
	        }
    	} catch (Exception e) {
    		//don't want to kill the encoder if thumbnails don't work
    		Logger.warn("Failed to write out thumbs.");
    	}
    }

    /**
     * Per-name store in a file named name plus ".encode", holding lastSettings.
     */
    private MediaPath settingsStore() {
        return new MediaPath(name + ".encode");
    }

    /** Output types; the name is the file extension, except flvmp4 (H.264 in an flv file). */
    public enum Type {
        mp4, m4a, aac, avi, mov, f4v, flvmp4, flv, swf, rtmp;

        public String extension() {
            return this == flvmp4 ? "flv" : name();
        }

        /** The path with this type's extension appended unless it already ends with it. */
        public String withExtension(String path) {
            // The comparison ignores case, so "clip.MP4" is kept as it is for mp4.
            return path.toLowerCase().endsWith("." + extension()) ? path : path + "." + extension();
        }
    }

    /**
     * Normal and Upload are treated alike here; Low also doubles the key frame interval.
     */
    public enum Quality {
        Normal, Upload, Low, High
    }
}
