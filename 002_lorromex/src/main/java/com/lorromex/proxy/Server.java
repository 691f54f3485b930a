package com.lorromex.proxy;

import com.lorromex.proxy.Capture.CaptureError;
import com.lorromex.proxy.Capture.CaptureState;
import com.lorromex.proxy.Capture.CaptureType;
import com.lorromex.proxy.EncodeOptions.AudioCodec;
import com.lorromex.proxy.EncodeOptions.VideoCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The commands and params of the back end: a request names a command (lower-cased) and its params,
 * and the command runs on ProxyServer.recorder and answers an XML fragment.
 */
class Server {

    /**
     * The params a request may give; validate stores the value in the request and returns null, or
     * returns what is wrong with it.
     */
    enum Param {
        id, type, output, audiodevice, fps, maxwidth, audiocodec, videocodec;

        String validate(String value, CaptureRequest p) {
            try {
                switch (this) {
                    case id:
                        p.captureId = Long.parseLong(value);
                        break;
                    case type:
                        p.captureType = CaptureType.valueOf(value.toLowerCase());
                        break;
                    case output:
                        p.outputFile = new File(value);
                        break;
                    case audiodevice:
                        p.audioDevice = new AudioDevice(value, true);
                        break;
                    case fps:
                        int fps = Integer.parseInt(value);
                        if (fps <= 0) return "must be above 0";
                        p.options.setFramesPerSec(fps);
                        break;
                    case maxwidth:
                        p.options.setMaxWidth(Integer.parseInt(value));
                        break;
                    case audiocodec:
                        p.options.setAudioCodec(AudioCodec.valueOf(value));
                        break;
                    case videocodec:
                        p.options.setVideoCodec(VideoCodec.valueOf(value));
                        break;
                }
                return null;
            } catch (NumberFormatException e) {
                return "not a number";
            } catch (IllegalArgumentException e) {
                return "must be one of " + allowed();
            }
        }

        private String allowed() {
            Enum[] values = this == type ? CaptureType.values()
                    : this == audiocodec ? AudioCodec.values() : VideoCodec.values();
            String text = "";
            for (Enum v : values) text += (text.length() > 0 ? ", " : "") + v.name();
            return text;
        }
    }

    enum Command {
        startcapture, pausecapture, resumecapture, stopcapture, getcaptures, removecapture,
        estimaterecordminutes, getaudiodevices, openaudioinputcontrol, shutdown;

        String execute(CaptureRequest p) throws ErrorResponseCode, MissingParams {
            CaptureManager manager = ProxyServer.recorder;
            Capture capture;
            switch (this) {
                case startcapture:
                    require(p.captureType == null ? Param.type : null, p.outputFile == null ? Param.output : null);
                    if (ProxyServer.findActiveCapture() != null)
                        throw new ErrorResponseCode(ResponseCode.BAD_STATE_CHANGE, "A capture is already active.");
                    try {
                        capture = manager.startCapture(p.captureType, p.outputFile, p.audioDevice, p.options);
                    } catch (FailedToOpenAudioDevice e) {
                        throw new ErrorResponseCode(ResponseCode.AUDIO_DEVICE_FAILED, "Failed to open audio device: " + p.audioDevice.getName());
                    } catch (RuntimeException e) {
                        throw captureFailed(ProxyServer.findActiveCapture(), e);
                    }
                    return captureXml(capture);
                case pausecapture:
                    capture = activeIn(CaptureState.Recording);
                    manager.pauseCapture();
                    return captureXml(capture);
                case resumecapture:
                    capture = activeIn(CaptureState.RecordingPaused);
                    try {
                        manager.resumeCapture();
                    } catch (RuntimeException e) {
                        throw captureFailed(capture, e);
                    }
                    return captureXml(capture);
                case stopcapture:
                    capture = p.captureId != 0 ? byId(p.captureId) : ProxyServer.findActiveCapture();
                    if (capture == null)
                        throw new ErrorResponseCode(ResponseCode.BAD_STATE_CHANGE, "No active capture to stop.");
                    CaptureState state = capture.getCaptureState();
                    if (state == CaptureState.Encoding || state == CaptureState.EncodingQueued || state == CaptureState.Encoded)
                        throw new ErrorResponseCode(ResponseCode.BAD_STATE_CHANGE, "Capture " + capture.getId() + " is " + state + ".");
                    File output = p.outputFile != null ? p.outputFile : capture.getOutputFile();
                    File folder = output.getAbsoluteFile().getParentFile();
                    if (folder == null || !folder.canWrite())
                        throw new ErrorResponseCode(ResponseCode.OUTPUT_UNWRITABLE, "Cannot write to: " + output);
                    manager.reencodeCapture(capture, p.outputFile);
                    return captureXml(capture);
                case getcaptures:
                    List<Capture> captures;
                    synchronized (manager) {
                        captures = new ArrayList<Capture>(manager.getCaptures());
                    }
                    Collections.sort(captures);
                    String xml = "<captures>";
                    for (Capture c : captures) xml += "\n  " + captureXml(c).replace("\n", "\n  ");
                    return xml + "\n</captures>";
                case removecapture:
                    require(p.captureId == 0 ? Param.id : null);
                    manager.deleteCapture(byId(p.captureId));
                    return "";
                case estimaterecordminutes:
                    require(p.captureType == null ? Param.type : null, p.outputFile == null ? Param.output : null);
                    return "<minutes>" + manager.estimateRecordableMinutes(p.captureType, p.outputFile, p.options) + "</minutes>";
                case getaudiodevices:
                    String devices = "<audioDevices>";
                    for (AudioDevice d : manager.getAudioDevices())
                        devices += "\n  <audioDevice><name>" + escape(d.getName()) + "</name><selected>" + d.isSelected() + "</selected></audioDevice>";
                    return devices + "\n</audioDevices>";
                case openaudioinputcontrol:
                    require(p.audioDevice == null ? Param.audiodevice : null);
                    manager.showAudioControl(p.audioDevice);
                    return "";
                case shutdown:
                    new Thread(new ShutdownTask(this), "Shutdown").start();
                    return "";
            }
            return "";
        }
    }

    private static void require(Param... missing) throws MissingParams {
        List<Param> list = new ArrayList<Param>();
        for (Param param : missing) if (param != null) list.add(param);
        if (!list.isEmpty()) throw new MissingParams(list);
    }

    private static Capture activeIn(CaptureState state) throws ErrorResponseCode {
        Capture capture = ProxyServer.findActiveCapture();
        if (capture == null || capture.getCaptureState() != state)
            throw new ErrorResponseCode(ResponseCode.BAD_STATE_CHANGE, capture == null ? "No active capture."
                    : "Capture " + capture.getId() + " is " + capture.getCaptureState() + ".");
        return capture;
    }

    private static Capture byId(long id) throws ErrorResponseCode {
        Capture capture = ProxyServer.findCaptureById(id);
        if (capture == null) throw new ErrorResponseCode(ResponseCode.INVALID_PARAMS, "Unknown capture id: " + id);
        return capture;
    }

    /**
     * A capture that failed to start or resume keeps its error; it becomes the response code.
     */
    private static ErrorResponseCode captureFailed(Capture capture, RuntimeException e) {
        CaptureError error = capture == null ? null : capture.getError();
        return new ErrorResponseCode(error == null ? ResponseCode.EXCEPTION : ResponseCode.valueOf(error.name()), String.valueOf(e.getMessage()));
    }

    static String captureXml(Capture c) {
        return "<capture>\n"
                + "  <id>" + c.getId() + "</id>\n"
                + "  <type>" + c.getCaptureType() + "</type>\n"
                + "  <state>" + c.getCaptureState() + "</state>\n"
                + (c.getError() == null ? "" : "  <error>" + c.getError() + "</error>\n")
                + "  <output>" + escape(c.getOutputPath()) + "</output>\n"
                + "  <seconds>" + c.getCapturedSeconds() + "</seconds>\n"
                + "  <encodeProgress>" + c.getEncodeProgress() + "</encodeProgress>\n"
                + "  <queuePosition>" + c.getQueuePosition() + "</queuePosition>\n"
                + "</capture>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
