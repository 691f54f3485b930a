package stubs.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the upload server that ActionApplet's upload (doUpload / queueUpload) sends to:
 * an HTTP server on loopback that keeps what it receives in a folder and answers from it.
 *
 * <ul>
 * <li>POST or PUT with a body (a preview JPEG, the encoded file, or one chunk of it): the body is
 * stored under the query's {@code name} (else the path's last segment); with {@code part=K} as the
 * chunk file {@code <name>.partK}. The answer is the stored file's name and size.</li>
 * <li>GET, the "request URL first" request: with {@code chunkSize=N} in the query the answer is
 * {@code chunkSize=N,chunkStart=0,chunkRequestUrl=<this server>/chunk?name=..&id=CHUNK_ID&attempt=CHUNK_ATTEMPT},
 * else the one URL to send the whole file to.</li>
 * <li>GET /chunk: with {@code id=K} the URL to send chunk K to; with {@code id=done} the chunks are
 * joined, in order, into {@code <name>}, and the answer is its name and size.</li>
 * <li>{@code fail=CODE} in a query makes the server answer that status; {@code delay=MS} makes it
 * answer that much later (a slow server).</li>
 * </ul>
 * Each request is kept (method, URI, headers, stored file) for who started the server in-process,
 * and logged to standard output. Run alone: {@code java stubs.upload.UploadServer [folder] [port]}
 * (port 0 or none: a free one; the URL is printed).
 */
public class UploadServer {

    /** One request as it arrived, and the file its body was stored in (null without a body). */
    public static class Received {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final File stored;
        public final long size;

        Received(String method, String uri, Map<String, List<String>> headers, File stored) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.stored = stored;
            this.size = stored != null ? stored.length() : 0;
        }

        /** The first value of a request header, any case of its name. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name))
                    return e.getValue().get(0);
            return null;
        }

        @Override
        public String toString() {
            return method + " " + uri + (stored != null ? " -> " + stored.getName() + " " + size : "");
        }
    }

    private final File folder;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public UploadServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        UploadServer s = new UploadServer(new File(args.length > 0 ? args[0] : "uploads"));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Upload stand-in on " + s.url("/") + " storing in " + s.folder.getAbsolutePath());
    }

    public UploadServer start(int port) throws IOException {
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A URL on this server, e.g. url("/up?name=x"). */
    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + getPort() + pathAndQuery;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public File getFolder() {
        return folder;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String name = query.get("name");
            if (name == null || name.isEmpty())
                name = path.substring(path.lastIndexOf('/') + 1);
            name = new File(name.isEmpty() ? "upload" : name).getName();

            File stored = null;
            String answer;
            if (ex.getRequestMethod().equals("POST") || ex.getRequestMethod().equals("PUT")) {
                stored = new File(folder, query.containsKey("part") ? name + ".part" + query.get("part") : name);
                try (InputStream in = ex.getRequestBody(); OutputStream out = new FileOutputStream(stored)) {
                    in.transferTo(out);
                }
                answer = stored.getName() + " " + stored.length();
            } else if (path.equals("/chunk")) {
                String id = query.get("id");
                if ("done".equals(id)) {
                    File whole = new File(folder, name);
                    try (OutputStream out = new FileOutputStream(whole)) {
                        for (int k = 0; new File(folder, name + ".part" + k).exists(); k++) {
                            File part = new File(folder, name + ".part" + k);
                            Files.copy(part.toPath(), out);
                            part.delete();
                        }
                    }
                    answer = whole.getName() + " " + whole.length();
                } else {
                    answer = url("/file?name=" + name + "&part=" + id);
                }
            } else if (query.containsKey("chunkSize")) {
                answer = "chunkSize=" + query.get("chunkSize") + ",chunkStart=0,chunkRequestUrl="
                        + url("/chunk?name=" + name + "&id=CHUNK_ID&attempt=CHUNK_ATTEMPT");
            } else {
                answer = url("/file?name=" + name);
            }
            Received r = new Received(ex.getRequestMethod(), ex.getRequestURI().toString(),
                    new LinkedHashMap<>(ex.getRequestHeaders()), stored);
            received.add(r);
            System.out.println("Upload stand-in: " + r);

            if (query.containsKey("delay"))
                Thread.sleep(Long.parseLong(query.get("delay")));
            int status = query.containsKey("fail") ? Integer.parseInt(query.get("fail")) : 200;
            if (status != 200)
                answer = "Refused as asked (" + status + "): " + answer;
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null)
            return result;
        for (String pair : raw.split("&")) {
            String[] nv = pair.split("=", 2);
            result.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                    nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }
}
