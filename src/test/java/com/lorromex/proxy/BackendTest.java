package com.lorromex.proxy;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The back end as its main starts it, in its own process, driven over HTTP like the page drives it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackendTest {
    static Process server;
    static Path work, tmp;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        work = Files.createTempDirectory("backend");
        tmp = Files.createDirectories(work.resolve("tmp"));
        Files.createSymbolicLink(work.resolve("encoder"), Path.of("/usr/bin/ffmpeg"));
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ProxyServer.class.getName(), tmp.toString(), String.valueOf(port))
                .directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("server.log").toFile()).start();
        for (int i = 0; i < 100; i++) {
            try {
                get("getcaptures");
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("back end did not start: " + Files.readString(work.resolve("server.log")));
    }

    @AfterAll
    static void stop() {
        if (server != null) server.destroyForcibly();
    }

    static String get(String request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + request).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String enc(Object s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    static String captureOf(long id) throws Exception {
        for (String c : get("getcaptures").split("</capture>"))
            if (id == Long.parseLong(tag(c + "</capture>", "id") == null ? "-1" : tag(c + "</capture>", "id"))) return c;
        return null;
    }

    /** Waits until the capture has left the recording and encoding states, and answers its XML. */
    static String awaitEncoded(long id) throws Exception {
        for (int i = 0; i < 600; i++) {
            String c = captureOf(id);
            String state = tag(c, "state");
            if ("Encoded".equals(state) || "EncodingError".equals(state)) return c;
            Thread.sleep(200);
        }
        fail("not encoded: " + captureOf(id));
        return null;
    }

    static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    /** Records about three seconds with a pause in the middle, stops it and answers the encoded capture. */
    static String recordAndEncode(String type, String device, File output) throws Exception {
        String started = get("startCapture?type=" + type + "&output=" + enc(output) + (device == null ? "" : "&audiodevice=" + enc(device)));
        assertEquals("OK", tag(started, "code"), started);
        long id = Long.parseLong(tag(started, "id"));
        assertEquals("Recording", tag(started, "state"));
        Thread.sleep(2000);
        assertEquals("RecordingPaused", tag(get("pauseCapture"), "state"));
        Thread.sleep(1000);
        assertEquals("Recording", tag(get("resumeCapture"), "state"));
        Thread.sleep(1000);
        String stopped = get("stopCapture");
        assertEquals("OK", tag(stopped, "code"), stopped);
        String done = awaitEncoded(id);
        assertEquals("Encoded", tag(done, "state"), done);
        assertEquals("100", tag(done, "encodeProgress"));
        assertTrue(Integer.parseInt(tag(done, "seconds")) >= 2, done);
        return done;
    }

    @Test
    @Order(1)
    void requestErrorsAnswerTheirCodeAndText() throws Exception {
        String xml = get("nosuchcommand");
        assertEquals("INVALID_PARAMS", tag(xml, "code"));
        assertEquals("Unknown command: nosuchcommand", tag(xml, "text"));
        assertEquals("Unknown param \"colour\"", tag(get("getCaptures?colour=red"), "text"));
        assertEquals("Invalid param \"type\" (NO VALUE GIVEN)", tag(get("estimateRecordMinutes?type="), "text"));
        assertEquals("Invalid param \"fps\" (not a number)", tag(get("startCapture?fps=many"), "text"));
        assertEquals("Invalid param \"type\" (must be one of audio, video, audiovideo)", tag(get("startCapture?type=film"), "text"));
        assertEquals("Missing param(s): type, output", tag(get("estimateRecordMinutes"), "text"));
    }

    @Test
    @Order(2)
    void estimatesTheMinutesThatFitOnTheDisk() throws Exception {
        String xml = get("estimateRecordMinutes?type=video&output=" + enc(work.resolve("out.mp4")));
        assertEquals("OK", tag(xml, "code"));
        int minutes = Integer.parseInt(tag(xml, "minutes"));
        assertTrue(minutes >= 0 && minutes % 10 == 0, xml);
    }

    @Test
    @Order(3)
    void listsTheMicrophonesAndOpensTheMicSetupWindow() throws Exception {
        String xml = get("getAudioDevices");
        assertEquals("OK", tag(xml, "code"));
        assertEquals("Stand-in Sound Card", tag(xml, "name"), xml);
        xml = get("openAudioInputControl?audiodevice=" + enc("Stand-in Sound Card"));
        assertEquals("OK", tag(xml, "code"), xml);
        // The window shows the mic's level as a green bar, on the display the back end shares with this test.
        long green = 0;
        for (int i = 0; i < 50 && green < 200; i++) {
            Thread.sleep(100);
            BufferedImage screen = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
            green = 0;
            for (int x = 0; x < screen.getWidth(); x++)
                for (int y = 0; y < screen.getHeight(); y++)
                    if ((screen.getRGB(x, y) & 0xffffff) == 0x00ff00) green++;
        }
        assertTrue(green >= 200, "no level bar on the screen");
    }

    @Test
    @Order(4)
    void stateChangesThatAreNotAllowedAreRefused() throws Exception {
        assertEquals("BAD_STATE_CHANGE", tag(get("pauseCapture"), "code"));
        assertEquals("BAD_STATE_CHANGE", tag(get("stopCapture"), "code"));
        assertEquals("INVALID_PARAMS", tag(get("removeCapture?id=42"), "code"));
        String started = get("startCapture?type=video&output=" + enc(work.resolve("state.mp4")));
        assertEquals("OK", tag(started, "code"), started);
        assertEquals("BAD_STATE_CHANGE", tag(get("resumeCapture"), "code"));
        assertEquals("BAD_STATE_CHANGE", tag(get("startCapture?type=video&output=" + enc(work.resolve("other.mp4"))), "code"));
        assertEquals("OK", tag(get("removeCapture?id=" + tag(started, "id")), "code"));
    }

    @Test
    @Order(5)
    void anAudioDeviceThatFailsToOpenIsReported() throws Exception {
        String xml = get("startCapture?type=audio&audiodevice=NoSuchMic&output=" + enc(work.resolve("a.m4a")));
        assertEquals("AUDIO_DEVICE_FAILED", tag(xml, "code"), xml);
        assertFalse(get("getcaptures").contains("a.m4a"));
    }

    @Test
    @Order(6)
    void aVideoCaptureIsEncodedToAPlayableFileOfItsRecordedLength() throws Exception {
        File output = work.resolve("video.mp4").toFile();
        int captured = Integer.parseInt(tag(recordAndEncode("video", null, output), "seconds"));
        assertEquals("video,10/1", probe(output, "stream=codec_type,r_frame_rate"));
        double seconds = Double.parseDouble(probe(output, "stream=duration"));
        // The capture's 10 frames a second, as long as the capture up to the whole-second pad.
        assertEquals(seconds * 10, Double.parseDouble(probe(output, "stream=nb_frames")));
        assertTrue(seconds == captured || seconds == captured + 1, seconds + " s for a capture of " + captured + " s");
    }

    @Test
    @Order(7)
    void anAudioVideoCaptureHasAnAudioStream() throws Exception {
        File output = work.resolve("both.mp4").toFile();
        recordAndEncode("audiovideo", "Stand-in Sound Card", output);
        String[] streams = probe(output, "stream=codec_type,duration").split("\\s+");
        assertTrue(streams[0].startsWith("video,") && streams[1].startsWith("audio,"), String.join(" ", streams));
        double video = Double.parseDouble(streams[0].substring(6)), audio = Double.parseDouble(streams[1].substring(6));
        // The video holds every frame (a tenth of a second each) that starts within the audio, padded up to a whole second.
        assertTrue(video > audio - 0.01 && video < audio + 1, video + " s of video for " + audio + " s of audio");
    }

    @Test
    @Order(8)
    void aRemovedCaptureLeavesTheListAndItsTempFiles() throws Exception {
        String started = get("startCapture?type=video&output=" + enc(work.resolve("gone.mp4")));
        String id = tag(started, "id");
        Thread.sleep(1000);
        get("pauseCapture");
        assertTrue(tmpFiles(id) > 0);
        assertEquals("OK", tag(get("removeCapture?id=" + id), "code"));
        assertNull(captureOf(Long.parseLong(id)));
        assertEquals(0, tmpFiles(id));
    }

    @Test
    @Order(8)
    void anOutputPathIsTakenWholeAsItWasSent() throws Exception {
        String output = work.resolve("a=b+c.mp4").toString();
        String started = get("startCapture?type=video&output=" + enc(output));
        assertEquals("OK", tag(get("removeCapture?id=" + tag(started, "id")), "code"));
        assertEquals(output, tag(started, "output"), started);
    }

    static long tmpFiles(String id) throws Exception {
        try (var files = Files.list(tmp)) {
            return files.filter(f -> f.getFileName().toString().startsWith(id + ".")).count();
        }
    }

    @Test
    @Order(9)
    void anOutputDiskThatIsFullFailsTheEncode() throws Exception {
        Path small = Files.createDirectories(work.resolve("small"));
        assumeTrue(new ProcessBuilder("mount", "-t", "tmpfs", "-o", "size=10m", "tmpfs", small.toString()).start().waitFor() == 0);
        try {
            String started = get("startCapture?type=video&output=" + enc(small.resolve("full.mp4")));
            long id = Long.parseLong(tag(started, "id"));
            Thread.sleep(1000);
            assertEquals("OK", tag(get("stopCapture"), "code"));
            String capture = captureOf(id);
            assertEquals("EncodingError", tag(capture, "state"), capture);
            assertEquals("OUTPUT_DISK_FULL", tag(capture, "error"));
        } finally {
            new ProcessBuilder("umount", small.toString()).start().waitFor();
        }
    }

    @Test
    @Order(10)
    void shutdownEndsTheProcess() throws Exception {
        assertEquals("OK", tag(get("shutdown"), "code"));
        assertTrue(server.waitFor(10, TimeUnit.SECONDS));
    }
}
