/*
 * Uploads a recorded clip over HTTP on a background thread, either as one request or as a series
 * of byte-range chunks that can resume and retry. Callers set options through the setters, then
 * call start, which picks a content type from the file suffix and launches an UploadThread built
 * on this instance; performUpload drives the request loop and sendRequest streams each piece and
 * reads the response. The running flag is shared state: cancel clears it, and both the chunk loop
 * and the byte copy loop stop at their next check. Progress goes to the listener as an overall
 * percent.
 */
package com.lorromex.capture;

import com.lorromex.common.HttpUtils;
import com.lorromex.common.Logger;
import com.lorromex.common.ThreadUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class ScreencastUploader {
    boolean running = false;
    private Thread uploadThread;
    
    UploadListener listener;
    String uploadName;
    File file;
    String url;
    String contentType;
    BufferedImage thumbnailImage;
    private boolean chunked;
    private List extraArgs;
    private boolean multipart;
    private String method = "POST";
    private Map params;
    Map previewUrls;
    
    public void start(String url, String uploadName, File file, UploadListener listener) {
        this.url = url;
        running = true;
        this.file = file;
        this.listener = listener;
        this.uploadName = uploadName;

        // Only flv and mp4 suffixes set a type; any other name leaves contentType as it was, null
        // on a fresh instance.
        if (file.getName().endsWith("flv")) {
            contentType = "video/x-flv";
        }
        else if (file.getName().endsWith("mp4")) {
            contentType = "video/mp4";
        }

        uploadThread = new UploadThread(this);
        uploadThread.start();
    }
    
    public void setMethod(String method) {
        this.method = method;
    }
    
    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /**
     * The map is kept as previewUrls; the request headers in performUpload come from extraArgs
     * instead.
     */
    public void setHeaders(Map headers) {
        this.previewUrls = headers;
    }
    
    /**
     * Turned into the request header map by performUpload through HttpUtils.toHeaderMap.
     */
    public void setExtraArgs(List args) {
        extraArgs = args;
    }
    
    public void setThumbnail(BufferedImage image) {
        thumbnailImage = image;
    }
    
    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }
    
    public void setParams(Map params) {
        this.params = params;
    }
    
    /*
     * Stops a running upload and its thread
     */
    public void cancel() {
        if (!running) {
            return;
        }

        // Clearing the flag first lets both upload loops exit on their next check before the
        // thread is stopped.
        running = false;
        ThreadUtil.stopThread(uploadThread, "Upload");
    }

    /**
     * Shared copy buffer for sendRequest, so one instance must run one upload at a time.
     */
    byte[] buffer = new byte[4000];
    
    /**
     * Uploads the clip, first asking for the upload url and chunk layout when chunked
     */
    final String performUpload(String url, String name, ClipStreamProvider clip, final long contentLen, String contentType, long currentCount, long totalCount) {
        String uploadResult;

        InputStream uploadInputStream = null;

        // Fill in the placeholders of the upload url
        String input = url.replace("UPLOAD_FILE_NAME", name)
            .replace("UPLOAD_CONTENT_TYPE", contentType != null ? contentType : "")
            .replace("UPLOAD_CONTENT_LENGTH", String.valueOf(contentLen))
            .replace("UPLOAD_METHOD", method)
            .replace("JAVA_VERSION", System.getProperty("java.version"));

        // These headers go both with the url requests and with every chunk sent.
        Map prms = HttpUtils.toHeaderMap(extraArgs);

        for (Object objentry : prms.entrySet()) {
            Map.Entry entry = (Map.Entry) objentry;
            Logger.info((Object) ("Using upload header: " + entry.getKey() + ": " + entry.getValue()));
        }
        
        // Initiate upload. We sometimes have a second parameter though custom parsing to get the url to
        // upload to.
        String remnants = null;

        int chunkStart = 0;
        int chunkSize = 0;
        String chunkRequestUrl = null;
        if (chunked) {
            Logger.info((Object) ("Requesting upload url from this url: " + input));

            // The reply is trimmed and split at its first newline; any text after it is kept as
            // remnants and later replaces the upload result.
            String[] splits = HttpUtils.fetchWithParams(input, prms, params).trim().split("\n", 2);

            if (splits.length > 1) {
                remnants = splits[1].trim();
            }

            // A first line with commas, such as chunkSize=3000, chunkStart=2, chunkRequestUrl=...,
            // is read as name=value settings; a first line without commas is used whole as the
            // upload url.
            String[] args = splits[0].split("\\s*,\\s*");
            if (args.length > 1) {
                for (String s : args) {
                    String[] s2 = s.split("\\s*=\\s*", 2);
                    String argName = s2[0];
                    String argValue = s2[1];
                    Logger.info((Object) ("Got chunked upload arg: " + argName + " = " + argValue));
                    if (argName.equalsIgnoreCase("chunkSize")) {
                        chunkSize = Integer.valueOf(argValue);
                    }
                    else if (argName.equalsIgnoreCase("chunkStart")) {
                        chunkStart = Integer.valueOf(argValue);
                    }
                    else if (argName.equalsIgnoreCase("chunkRequestUrl")) {
                        chunkRequestUrl = argValue;
                    }
                    else {
                        Logger.warn("Ignoring chunk arg we don't expect: " + argName + " (value: " + argValue + ")");
                    }
                }
            }
            else {
                Logger.info((Object) ("Got this url to do upload: " + splits[0]));
                input = splits[0];
            }
        }

        // Try to upload, but retry a few times if there's a problem
        long bytesLeft = contentLen - chunkStart * chunkSize;
        // bytesLeft skips the chunks already done: with contentLen 10000, chunkSize 3000 and
        // chunkStart 2 it is 4000, so sending resumes at offset 6000. A contentLen of 0 sends
        // nothing and leaves the result null unless remnants were given.
        int attempt = 0;
        uploadResult = null;
        
        RuntimeException ex = null;

        while (running && bytesLeft > 0) {
            // The amount of bytes we will actually write + read
            long bytesToWrite;
            // Without a chunk size the whole clip goes in one request; in the example above the
            // loop sends 3000 bytes at 6000 and then the last 1000 at 9000.
            if (chunkSize > 0) {
                bytesToWrite = Math.min(chunkSize, bytesLeft);
            }
            else {
                bytesToWrite = contentLen;
            }

            // Make up url for this chunk
            if (chunkRequestUrl != null) {
                // CHUNK_ID takes the chunk number (2, then 3, in the example) and CHUNK_ATTEMPT
                // the failures since the last good chunk, so each try requests its own url.
                String requestUrlStr = chunkRequestUrl.replace("CHUNK_ID", String.valueOf(chunkStart)).replace("CHUNK_ATTEMPT", String.valueOf(attempt));

                Logger.info((Object) String.format("Requesting chunk upload url from: %s", requestUrlStr));
                input = HttpUtils.fetch(requestUrlStr, prms).trim();
                if (input == null || input.length() == 0) {
                    // An empty answer ends the upload, carrying the last send failure as its
                    // cause.
                    throw new RuntimeException("Bailing on upload since request for chunk url returned empty for request: " + requestUrlStr, ex);
                }
            }
            else {
                // Without a chunk request url there is no retry: the first failure is rethrown on
                // the next pass.
                if (attempt > 0) {
                    throw ex;
                }
            }

            try {
                // Each attempt reopens the clip at the chunk's byte offset, so a retry resends the
                // chunk from its start.
                uploadInputStream = clip.openStream((int)(contentLen - bytesLeft));
                Logger.info((Object) String.format("Uploading chunk: %d-%d; %d - %s", contentLen - bytesLeft, (contentLen - bytesLeft) + bytesToWrite - 1, contentLen, input));
                uploadResult = sendRequest(input, prms, name, uploadInputStream, contentLen - bytesLeft, bytesToWrite, contentLen, contentType, multipart, currentCount, totalCount);

                // Only a successful send advances the counters; a failure leaves them, so the same
                // chunk is tried again.
                attempt = 0;
                ++chunkStart;
                // currentCount is the progress base for the whole job, measured against
                // totalCount.
                currentCount += bytesToWrite;
                bytesLeft -= bytesToWrite;
            }
            catch (RuntimeException ex1) {
                ex = ex1;
                ++attempt;
            }
            
        }

        // A cancel returns null and skips the final done request.
        if (!running) {
            Logger.info((Object) "Upload interrupted.");
            return null;
        }

        if (chunkRequestUrl != null) { // Send a final done
            // Marks the chunk sequence finished with CHUNK_ID set to done; the reply is not used.
            String requestUrlStr = chunkRequestUrl.replace("CHUNK_ID", "done").replace("CHUNK_ATTEMPT", "0");

            Logger.info((Object) String.format("Requesting final chunk uploaded from: %s", requestUrlStr));
            HttpUtils.fetch(requestUrlStr, prms);
        }

        // The text after the first line of the initial reply, when present, wins over the last
        // chunk's response.
        if (remnants != null) {
            uploadResult = remnants;
        }

        Logger.info((Object) ("Done uploading with result: " + uploadResult));
        return uploadResult;
    }

    /**
     * Sends one piece of the clip, length bytes from offset, as a single request and returns the
     * response body; failures surface as RuntimeExceptions for performUpload to count.
     */
    private String sendRequest(String input, Map prms, String name, InputStream uploadInputStream, long offset, long length, long contentLen, String contentType, boolean multipart, long currentCount, long totalCount) {
        int responseCode = -1;
        URL url;
        URLConnection connection;
        OutputStream rawOutputStream;
        String multipartInfo = "none";
        try {
            rawOutputStream = null;
            InputStream uploadResponse = null;
            try {
                int multipartLength = 0;
                byte[] multipartHeader = null;
                byte[] multipartFooter = null;
                if (multipart) {
                    // The boundary is the current time in hex; the filename field carries
                    // name;first-last;total, e.g. clip.mp4;6000-8999;10000 for a 3000-byte chunk
                    // at 6000 of 10000.
                    String boundary = String.format("----------------%x", System.currentTimeMillis());
                    String h = String.format("--%s\r\nContent-Disposition: file; filename=\"%s;%d-%d;%d\"\r\nContent-Type: %s\r\nContent-Transfer-Encoding: binary\r\n\r\n",
                            boundary, name, offset, offset + length - 1, contentLen, contentType);
                    String f = String.format("\r\n--%s--\r\n",
                            boundary);
                    multipartHeader = h.getBytes();
                    multipartFooter = f.getBytes();

                    // The caller's content type stays only inside the part header; the request
                    // itself is declared multipart with this boundary.
                    contentType = String.format("multipart/form-data; boundary=%s", boundary);

                    multipartInfo = "";
                    multipartInfo += "multipart header: " + h + "\n";
                    multipartInfo += "multipart footer: " + f + "\n";
                    multipartInfo += "multipart contenttype: " + contentType;

                    multipartLength += multipartHeader.length + multipartFooter.length;
                }

                // Fixed-length streaming below declares exactly length plus the multipart header
                // and footer bytes, so the body written must match that count.
                url = new URL(input);
                connection = url.openConnection(HttpUtils.proxyFor(input));

                ((HttpURLConnection) connection).setFixedLengthStreamingMode((int)length + multipartLength);

                ((HttpURLConnection) connection).setRequestMethod(method);

                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.addRequestProperty("Content-Type", contentType);
                }
                
                for (Object objentry : prms.entrySet()) {
                    Map.Entry entry = (Map.Entry) objentry;
                    connection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
                
                connection.connect();

                rawOutputStream = connection.getOutputStream();
                if (multipartHeader != null) {
                    rawOutputStream.write(multipartHeader);
                }
           
                // Copies at most 4000 bytes per read; a cancel or an early end of the clip stream
                // stops the copy, and a short body then fails when closed under fixed-length mode,
                // reported as the IOException handled below.
                int toRead = (int)length;
                int actuallyRead;
                while (running && toRead > 0 && (actuallyRead = uploadInputStream.read(buffer, 0, Math.min(toRead, buffer.length))) != -1) {
                    rawOutputStream.write(buffer, 0, actuallyRead);
                    rawOutputStream.flush();
                    currentCount += actuallyRead;
                    toRead -= actuallyRead;

                    // Report completion
                    int progress = (int)((currentCount * 100) / totalCount);
                    // Percent of the whole job: with totalCount 20000, a read that brings
                    // currentCount to 10000 reports 50.
                    listener.onProgress(progress);
                }

                if (!running) {
                    Logger.info((Object) "Upload interrupted.");
                    return null;
                }

                if (multipartFooter != null) {
                    rawOutputStream.write(multipartFooter);
                }

                rawOutputStream.close();

                // Read the response we get after writing to them
                responseCode = ((HttpURLConnection) connection).getResponseCode();

                // -1 means no valid HTTP response line was read; it is reported with code 0.
                if (responseCode == -1) {
                    throw new UploadScreencast.HTTPResponseNot200Exception("Failed to get http response code for url: " + input + "(multipartinfo:" + multipartInfo + ")", 0);
                }

                if (responseCode < 200 || responseCode >= 300) {
                    Logger.warn("Upload http response doesn't look good: " + responseCode + " (urlStr: " + input + ")");
                }

                // The error stream is used from 400 up; when it is null, getInputStream is tried,
                // which for such codes throws an IOException that ends up wrapped below.
                if (responseCode < 400) {
                    uploadResponse = ((HttpURLConnection) connection).getInputStream();
                }
                else {
                    uploadResponse = ((HttpURLConnection) connection).getErrorStream();
                }
 
                // Read the response
                if (uploadResponse == null) {
                    uploadResponse = ((HttpURLConnection) connection).getInputStream();
                }

                String responseResult = "";
                if (uploadResponse != null) {
                    byte[] rbuffer = new byte[1000];
                    int count;
                    while ((count = uploadResponse.read(rbuffer)) != -1) {
                        // Decoded with the platform default charset, 1000 bytes at a time.
                        responseResult += new String(rbuffer, 0, count);
                    }
                }

                // 3xx bodies are read but still rejected here; the exception reaches performUpload
                // as a RuntimeException, directly or through the wrapper below.
                if (responseCode < 200 || responseCode >= 300) {
                    throw new UploadScreencast.HTTPResponseNot200Exception("Failed to put to url: " + input + " (response code: " + responseCode + " response: " + responseResult + ")", responseCode);
                }

                return responseResult;
            }
            finally {
                Logger.info((Object) "Closing things after uploading...");
                try {
                    if (rawOutputStream != null) {
                        rawOutputStream.close();
                    }
                } catch (IOException e) {
                    // After a cancel an exception while closing is expected, so only log it while running
                    if (running) {
                        Logger.logError("Getting exception while closing output.", e);
                    }
                }

                // A failing close of the response stream is caught by the outer handler like any
                // other IOException.
                if (uploadResponse != null) {
                    uploadResponse.close();
                }
            }
        } catch (IOException ex) {
            // Any I/O failure is logged and rethrown unchecked with the request details, which
            // performUpload records and counts as a failed attempt.
            Logger.logException(ex);
            throw new RuntimeException("Failed to upload to: " + input + " (len=" + length + ", type=" + contentType +
                    ", currentCount=" + currentCount + ", completeCount=" + totalCount + "multipartinfo=" + multipartInfo + ")", ex);
        }
        
    }
}
