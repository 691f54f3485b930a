package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.CaptureDetails;
import com.lorromex.FFmpegEncoder;
import com.lorromex.FrameFileReader;
import com.lorromex.capture.tasks.EncodeAndUploadTask;
import com.lorromex.capture.tasks.ExportTask;
import com.lorromex.capture.tasks.RecordingTask;
import com.lorromex.common.AppTmpDir;
import com.lorromex.common.LogSink;
import com.lorromex.common.MarkPositions;
import com.lorromex.common.StatusListener;
import com.lorromex.common.TempDirectory;
import com.lorromex.common.media.Recorder;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * ActionApplet's export (doExport) and upload (doUpload) of captures that CaptureApplet recorded,
 * tried behind the licence check as DESIGN §5 says, with Debian's ffmpeg as the applets' encoder
 * and the upload server stand-in (stubs.upload.UploadServer) on a loopback port. Needs a display
 * (xvfb-run) and ffmpeg.
 */
@Timeout(60)
class ActionAppletTest {

    /** A capture with the smooth mouse (the pointer kept in a mouse file, drawn on export). */
    static File mouseDir;
    /** A capture as the page's defaults make it (the pointer drawn into its frames). */
    static File uploadDir;

    final AppletHost host = new AppletHost();
    Server server;

    /** The upload server stand-in, which is on the tests' class path only when they run. */
    static class Server {
        final Object server;
        final File folder;

        Server() throws Exception {
            folder = Files.createTempDirectory("uploads").toFile();
            server = Class.forName("stubs.upload.UploadServer").getConstructor(File.class).newInstance(folder);
            call(server, "start", 0);
        }

        String url(String pathAndQuery) throws Exception {
            return (String) call(server, "url", pathAndQuery);
        }

        /** The requests so far, each as "METHOD uri" (and " -> stored size" with a body). */
        List<String> received() throws Exception {
            List<String> result = new ArrayList<>();
            for (Object r : (List<?>) call(server, "received"))
                result.add(r.toString());
            return result;
        }

        /** A header of the request whose URI starts with the given text. */
        String header(String uriStart, String name) throws Exception {
            for (Object r : (List<?>) call(server, "received"))
                if (((String) r.getClass().getField("uri").get(r)).startsWith(uriStart))
                    return (String) call(r, "header", name);
            return null;
        }
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length)
                return m.invoke(target, args);
        throw new NoSuchMethodException(name);
    }

    /** Records about two seconds at 5 fps, the pointer at (100, 80) in the region. */
    static File record(String id, String... params) throws Exception {
        CaptureAppletTest rec = new CaptureAppletTest();
        List<String> nameValues = new ArrayList<>(List.of("captureId", id, "captureSize", "320x240", "frameRate", "5"));
        nameValues.addAll(List.of(params));
        rec.start(nameValues.toArray(new String[0]));
        rec.toolbar();
        CaptureSession session = (CaptureSession) CaptureAppletTest.field(RecordingTask.class.cast(
                ((IgnoreClearingTask) rec.host.applet.m_taskExecutor.getCurrentTask()).task), "recorder");
        Rectangle region = session.mainPanel.getBounds();
        new Robot().mouseMove(region.x + 100, region.y + 80);
        rec.click("RecordButton");
        rec.awaitSeconds("capturing", 2);
        rec.click("DoneButton");
        rec.host.awaitCall("onCapture[done, 2, 320x240]");
        rec.destroy();
        return rec.dir;
    }

    @BeforeAll
    static void recordAndLinkTheEncoder() throws Exception {
        mouseDir = record("mouse", "smoothMouse", "true");
        uploadDir = record("cap");
        // The applets run their encoder from the app temp folder (set once in a run).
        Path encoder = new File(AppTmpDir.getTmpDir().getDirectoryPath(), "som_com_encoder_2").toPath();
        if (!Files.exists(encoder, LinkOption.NOFOLLOW_LINKS))
            Files.createSymbolicLink(encoder, Path.of("/usr/bin/ffmpeg"));
    }

    ActionApplet applet(File dir, String captureId) throws Exception {
        host.start(new ActionApplet());
        host.behindTheCheck(dir.getPath() + File.separator);
        ActionApplet applet = (ActionApplet) host.applet;
        applet.setCaptureId(captureId);
        return applet;
    }

    @AfterEach
    @Timeout(30)
    void destroy() throws Exception {
        host.destroy();
        if (server != null)
            call(server.server, "stop");
    }

    static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    /** Plays the file's video (ffprobe) and checks that it lasts as long as the capture. */
    static void assertPlaysAsLongAs(String captureId, File file) throws Exception {
        String duration = probe(file, "stream=codec_name,duration");
        assertTrue(duration.startsWith("h264,"), file + ": " + duration);
        double seconds = Double.parseDouble(duration.split(",")[1]);
        long captureMs = FrameFileReader.readDetails(captureId).durationMs;
        assertTrue(captureMs > 1500 && Math.abs(seconds * 1000 - captureMs) < 1000, seconds + " s for " + captureMs + " ms");
    }

    /** Waits for the page's last word on a job: done, error or cancelled. */
    String awaitEnd(String callback) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (String call : host.calls.toArray(new String[0]))
                if (call.startsWith(callback + "[done") || call.startsWith(callback + "[error") || call.startsWith(callback + "[cancelled"))
                    return call;
            Thread.sleep(50);
        }
        fail("no end: " + host.calls);
        return null;
    }

    /** The video's frame number n, decoded by ffmpeg. */
    static BufferedImage frame(File video, int n) throws Exception {
        File png = new File(video.getPath() + ".png");
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-vf", "select=eq(n\\," + n + ")",
                "-frames:v", "1", png.getPath()).inheritIO().start().waitFor();
        return ImageIO.read(png);
    }

    static int brightest(BufferedImage image, int x0, int y0, int w, int h) {
        int max = 0;
        for (int y = y0; y < y0 + h; y++)
            for (int x = x0; x < x0 + w; x++) {
                int rgb = image.getRGB(x, y);
                max = Math.max(max, ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3);
            }
        return max;
    }

    @Test
    void exportDrawsThePointerAtTheCapturesFrameRate() throws Exception {
        ActionApplet applet = applet(mouseDir, "mouse");
        applet.setShowMouse(true);
        applet.setShowClicks(true);
        applet.setShowHalo(false);
        File out = new File(mouseDir, "export.mp4");
        applet.setExportFilePath(out.getPath());
        applet.queueExport("onExport");

        assertEquals("onExport[done]", awaitEnd("onExport"));
        assertTrue(host.calls.contains("onExport[exporting, 100, ]"), "calls: " + host.calls);
        assertPlaysAsLongAs("mouse", out);
        assertEquals(5, new CaptureDetails("mouse").getFrameRate());
        assertEquals("5/1", probe(out, "stream=r_frame_rate"));

        // One second in, the pointer is drawn where the mouse file has it; the capture's own
        // frame there is dark.
        assertTrue(brightest(frame(out, 5), 100, 80, 10, 18) > 200, "no pointer drawn at 100,80");
        FrameFileReader frames = new FrameFileReader("mouse", 1000);
        BufferedImage captured = (BufferedImage) frames.nextFrame().getImage();
        frames.close();
        assertTrue(brightest(captured, 100, 80, 10, 18) < 60, "the capture has a pointer of its own");
    }

    @Test
    void exportDrawsTheNamedDemosCaptionsInABarBelowTheFrames() throws Exception {
        ActionApplet applet = applet(uploadDir, "cap");
        // The captions are the marks of a demo, kept beside a capture (here the capture's own id).
        MarkPositions marks = MarkPositions.load(TempDirectory.positionFile("cap.demo"));
        marks.addMark(new MarkPositions.Mark(0, 5000, "Hello captions"));
        marks.save();
        applet.setCaptionsName("cap");
        File out = new File(uploadDir, "captioned.mp4");
        applet.setExportFilePath(out.getPath());
        applet.queueExport("onCaptions");

        assertEquals("onCaptions[done]", awaitEnd("onCaptions"));
        assertEquals("320,318", probe(out, "stream=width,height"));
        // The text is white, in the bar under the 240 pixel frame.
        assertTrue(brightest(frame(out, 0), 0, 245, 320, 70) > 200, "no caption drawn");
        marks.deleteFile();
    }

    @ParameterizedTest
    @CsvSource({"1000, '5/1,1.000000,5'", "1100, '5/1,2.000000,10'"})
    void exportOfAKeptCutLastsAsLongAsTheCut(long kept, String video) throws Exception {
        // The cut keeps the capture from 0.1 s for one second, or for 1.1 s: a frame then starts at 1 s, within
        // the cut, so the video has it and is padded up to two seconds.
        MarkPositions cuts = MarkPositions.load(TempDirectory.positionFile("cap.cuts"));
        cuts.addMark(new MarkPositions.Mark(0, 100));
        cuts.addMark(new MarkPositions.Mark(100 + kept, FrameFileReader.readDetails("cap").durationMs - 100 - kept));
        cuts.save();
        try {
            ActionApplet applet = applet(uploadDir, "cap");
            File out = new File(uploadDir, "cut.mp4");
            applet.setExportFilePath(out.getPath());
            applet.queueExport("onCut");
            assertEquals("onCut[done]", awaitEnd("onCut"));
            // The capture's 5 frames a second.
            assertEquals(video, probe(out, "stream=r_frame_rate,duration,nb_frames"));
        } finally {
            cuts.deleteFile();
        }
    }

    @Test
    void uploadSendsThePreviewsThenThePlayableFile() throws Exception {
        // A copy of the capture, as the upload clears the capture it sent.
        for (File f : uploadDir.listFiles((d, name) -> name.startsWith("cap.")))
            Files.copy(f.toPath(), new File(uploadDir, "sent" + f.getName().substring(3)).toPath());
        server = new Server();
        ActionApplet applet = applet(uploadDir, "sent");
        applet.addDefaultPreviewUrl(server.url("/preview?name=UPLOAD_FILE_NAME"));
        applet.addPreviewUrl(160, server.url("/small?name=UPLOAD_FILE_NAME"));
        applet.addUploadExtraHeader("X-Upload-Key: k123");
        applet.queueUpload("onUpload", server.url("/up?name=UPLOAD_FILE_NAME"));

        String end = awaitEnd("onUpload");
        File stored = new File(server.folder, "sent.mp4");
        assertEquals("onUpload[done, sent.mp4 " + stored.length() + "]", end, "calls: " + host.calls);
        assertTrue(host.calls.stream().anyMatch(c -> c.matches("onUpload\\[encoding, [1-9][0-9]?, .*")), "calls: " + host.calls);
        assertTrue(host.calls.stream().anyMatch(c -> c.matches("onUpload\\[uploading, [1-9][0-9]?, .*")), "calls: " + host.calls);
        assertTrue(host.calls.contains("onUpload[uploading, 100, ]"));
        assertPlaysAsLongAs("cap", stored);

        assertTrue(server.received().contains("POST /preview?name=previewsent0.jpg -> previewsent0.jpg "
                + new File(server.folder, "previewsent0.jpg").length()), "received: " + server.received());
        assertEquals(320, ImageIO.read(new File(server.folder, "previewsent0.jpg")).getWidth());
        assertEquals(120, ImageIO.read(new File(server.folder, "previewsent160.jpg")).getHeight());
        assertEquals("k123", server.header("/up?", "X-Upload-Key"));
        assertEquals("video/mp4", server.header("/up?", "Content-Type"));
        // The encoded file and the sent capture are gone (uploadPostDeleteAfter's default).
        assertFalse(new File(uploadDir, "sent.mp4").exists());
        assertFalse(new File(uploadDir, "sent.f2.tmp").exists());
    }

    @Test
    void uploadUrlIsFilledFromTheCaptureAndTheFile() throws Exception {
        server = new Server();
        ActionApplet applet = applet(uploadDir, "cap");
        applet.setUploadDeleteAfter(false);
        applet.setUploadPostMethod("PUT");
        applet.queueUpload("onUpload", server.url("/up?id=CAPTURE_ID&ms=CAPTURE_DURATION&size=CAPTURE_DIMENSION"
                + "&name=UPLOAD_FILE_NAME&type=UPLOAD_CONTENT_TYPE&length=UPLOAD_CONTENT_LENGTH&method=UPLOAD_METHOD&java=JAVA_VERSION"));

        assertTrue(awaitEnd("onUpload").startsWith("onUpload[done, cap.mp4 "), "calls: " + host.calls);
        long ms = FrameFileReader.readDetails("cap").durationMs;
        long length = new File(server.folder, "cap.mp4").length();
        // The duration is rounded up to the next whole second.
        assertEquals(List.of("PUT /up?id=cap&ms=" + (ms / 1000 + 1) * 1000 + "&size=320x240&name=cap.mp4&type=video/mp4&length="
                + length + "&method=PUT&java=" + System.getProperty("java.version") + " -> cap.mp4 " + length), server.received());
        assertTrue(new File(uploadDir, "cap.f2.tmp").exists());
    }

    @Test
    void requestUrlFirstSendsTheFileWholeOrInTheChunksTheServerAsksFor() throws Exception {
        server = new Server();
        ActionApplet applet = applet(uploadDir, "cap");
        applet.setUploadDeleteAfter(false);
        applet.setUploadRequestPostUrl(true);
        applet.addUploadExtraHeader("X-Upload-Key: k123");
        applet.queueUpload("onChunks", server.url("/up?name=UPLOAD_FILE_NAME&chunkSize=10000"));

        String end = awaitEnd("onChunks");
        File whole = new File(server.folder, "cap.mp4");
        long length = whole.length();
        int chunks = (int) ((length + 9999) / 10000);
        List<String> expected = new ArrayList<>(List.of("GET /up?name=cap.mp4&chunkSize=10000"));
        for (int k = 0; k < chunks; k++) {
            expected.add("GET /chunk?name=cap.mp4&id=" + k + "&attempt=0");
            expected.add("POST /file?name=cap.mp4&part=" + k + " -> cap.mp4.part" + k + " " + Math.min(10000, length - k * 10000L));
        }
        expected.add("GET /chunk?name=cap.mp4&id=done&attempt=0");
        assertTrue(chunks > 1, "one chunk of " + length);
        assertEquals(expected, server.received());
        // The page hears the last chunk's answer; the chunks make up the whole file.
        assertEquals("onChunks[done, cap.mp4.part" + (chunks - 1) + " " + (length - (chunks - 1) * 10000L) + "]", end);
        assertPlaysAsLongAs("cap", whole);
        assertEquals("k123", server.header("/chunk?name=cap.mp4&id=done", "X-Upload-Key"));

        // Without chunks the server answers the one URL to send the file to.
        applet.queueUpload("onWhole", server.url("/again?name=UPLOAD_FILE_NAME"));
        assertEquals("onWhole[done, cap.mp4 " + length + "]", awaitEnd("onWhole"));
        assertEquals(List.of("GET /again?name=cap.mp4", "POST /file?name=cap.mp4 -> cap.mp4 " + length),
                server.received().subList(expected.size(), server.received().size()));
    }

    /** An encode that fails (no encoder to be had) tells the page, and the next job still runs. */
    @Test
    void failedEncodeTellsThePageAndTheNextJobRuns() throws Exception {
        server = new Server();
        ActionApplet applet = applet(uploadDir, "cap");
        applet.setUploadDeleteAfter(false);
        applet.setUploadEncoderExe("no_encoder");
        applet.setUploadEncoderUrl(server.url("/encoder.zip?fail=404"));
        applet.queueUpload("onFailed", server.url("/up?name=UPLOAD_FILE_NAME"));
        assertEquals("onFailed[error, -1]", awaitEnd("onFailed"));

        applet.setUploadEncoderExe(null);
        applet.setUploadEncoderUrl(null);
        applet.queueUpload("onUpload", server.url("/up?name=UPLOAD_FILE_NAME"));
        assertTrue(awaitEnd("onUpload").startsWith("onUpload[done, cap.mp4 "), "calls: " + host.calls);
    }

    @Test
    void serverErrorAndStopTellThePage() throws Exception {
        server = new Server();
        ActionApplet applet = applet(uploadDir, "cap");
        applet.setUploadDeleteAfter(false);
        applet.queueUpload("onRefused", server.url("/up?name=UPLOAD_FILE_NAME&fail=500"));
        assertEquals("onRefused[error, -1, 500]", awaitEnd("onRefused"));

        // A slow server: the page stops the upload while the file is on its way.
        applet.queueUpload("onStopped", server.url("/up?name=UPLOAD_FILE_NAME&delay=3000"));
        for (int i = 0; i < 400 && host.calls.stream().noneMatch(c -> c.startsWith("onStopped[uploading")); i++)
            Thread.sleep(50);
        assertTrue(applet.stopCurrentTask());
        assertEquals("onStopped[cancelled]", awaitEnd("onStopped"));
    }

    /** An encoder that reports its end, with the given success, as soon as it is started. */
    static Recorder endingAtOnce(boolean success, File out) {
        return new Recorder() {
            public void writeFrame(String id, long ms, Dimension size, StatusListener listener) { listener.onDone(success); }
            public void finish() {}
            public void setOutputName(String path) {}
            public File getOutputFile() { return out; }
        };
    }

    /** The page's side of a task: each info it is told, joined by commas, goes to said. */
    static LogSink telling(List<String> said) {
        return new LogSink() {
            public void logWithLevel(String msg, int level) {}
            public void info(String... msgs) { said.add(String.join(",", msgs)); }
            public void warn(String... msgs) {}
            public void error(String... msgs) {}
        };
    }

    /** Runs a task on a thread of its own; whether it ended within 5 s. */
    static boolean endsInTime(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        return !thread.isAlive();
    }

    @Test
    void anExportWhoseEncoderEndsAtOnceEnds() throws Exception {
        File out = new File(Files.createTempDirectory("export").toFile(), "at-once.mp4");
        assertTrue(endsInTime(new ExportTask("cap", out.getPath(), 1000, new Dimension(320, 240), null,
                endingAtOnce(true, out), telling(new ArrayList<>()))), "the export waits on after its encoder ended");
    }

    @Test
    void anUploadWhoseEncoderFailsAtOnceEnds() throws Exception {
        List<String> said = new ArrayList<>();
        assertTrue(endsInTime(new EncodeAndUploadTask("cap", "http://127.0.0.1:9/up", 1000, new Dimension(320, 240), null, null, null,
                endingAtOnce(false, null), telling(said))), "the upload waits on after its encoder failed");
        assertEquals(List.of("-1"), said);
    }

    /** With no encoder in the app temp folder and no encoder URL from the page, the encoder is asked for over https. */
    @Test
    void aMissingEncoderIsFetchedOverHttps() {
        File missing = new File(AppTmpDir.getTmpDir().getDirectoryPath(), "no_encoder");
        FFmpegEncoder encoder = new FFmpegEncoder("mp4") {
            @Override
            protected File getEncoderFile() {
                return missing;
            }
        };
        RuntimeException e = assertThrows(RuntimeException.class, encoder::downloadEncoder);
        assertTrue(e.getMessage().startsWith("Failed to open download: https://"), e.getMessage());
    }
}
