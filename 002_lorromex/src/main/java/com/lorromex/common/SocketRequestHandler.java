/*
 * Serves connections one at a time for a local HTTP server. Each accepted socket gets one read of
 * up to 2000 bytes, and the path after "GET /" is URL-decoded and passed to the server's handler.
 * The reply is a 302, a 404, or a 200 with the resource bytes streamed out. It reads the server's
 * serverSocket, port, running and handler fields, and each connection is closed after a single
 * response.
 */
package com.lorromex.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;

// accepts connections on the server socket and answers simple GET requests from the resource handler
class SocketRequestHandler implements Runnable {
    final LocalServer server;

    SocketRequestHandler(LocalServer server) {
        this.server = server;
    }

    public void run() {
        boolean ranOnce = false;
        // The first pass always runs; after that, looping depends on server.running as tested
        // here.
        while (!ranOnce || !server.running) {
            ranOnce = true;
            Socket socket;
            try {
                // Wait for a connection on the local port
                socket = server.serverSocket.accept();
            } catch (SocketException se) {
                Logger.debug((Object) ("Shutting down server. (port: " + server.port + ")"));
                return;
            } catch (Exception ex) {
                Logger.error("Exception while accepting on socket. (port: " + server.port + ")", ex);
                return;
            }

            try {
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();

                int bufSize = 2000;
                byte buf[] = new byte[bufSize];
                // Only one read is made, so the request line must arrive within the first 2000
                // bytes; -1 means the client closed without sending anything.
                int bytesRead = is.read(buf);
                if (bytesRead == -1) {
                    // Each continue still passes through the finally block, so the socket is
                    // closed before the next accept.
                    continue;
                }
                String inStr = new String(buf, 0, bytesRead);

                int start = inStr.indexOf("GET /");
                if (start == -1) {
                    Logger.debug((Object) ("Failed to find GET request in: " + inStr + " (port: " + server.port + ")"));
                    continue;
                }
                int end = inStr.indexOf(" ", start + 5);
                // For "GET /docs/a%20b.html HTTP/1.1" the text between the slash and the next
                // space is "docs/a%20b.html", which decodes to "docs/a b.html"; the leading slash
                // is dropped.
                String urlDecodedGetRequest = inStr.substring(start + 5, end);
                String path = URLDecoder.decode(urlDecodedGetRequest, "UTF-8");

                InputStream result = null;
                try {
                    // Paths containing favicon.ico are never handed to the handler, which leaves
                    // result null so they get a 404.
                    if (!path.contains("favicon.ico")) {
                        result = server.handler.openResource(path);
                    }
                } catch (LocalServer.RedirectException re) {
                    // A RedirectException from the handler becomes a 302 whose Location is its
                    // redirectUrl, with no body.
                    os.write(("HTTP/1.1 302 Redirect\r\n" +
                            "Cache-Control: no-cache\r\n" +
                            "Location: " + re.redirectUrl + "\r\n" +
                            "Connection: close\r\n" +
                            "\r\n").getBytes());

                    continue;
                }

                if (result == null) {
                    os.write("HTTP/1.1 404 Not Found\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".getBytes());
                    continue;
                }
                os.write(("HTTP/1.1 200 OK\r\n" +
                        "Cache-Control: no-cache\r\n" +
                        "Connection: close\r\n" +
                        "Content-Type: " + server.handler.getContentType(path) + "\r\n" +
                        "\r\n").getBytes());

                int numBytesRead;
                // The request buffer is reused to copy the resource to the socket in chunks of up
                // to 2000 bytes.
                while ((numBytesRead = result.read(buf)) > 0) {
                    os.write(buf, 0, numBytesRead);
                }
                result.close();
            } catch (Exception ex) {
                Logger.error("Exception while processing request. (port: " + server.port + ")", ex);
            } finally {
                try {
                    Logger.debug((Object) ("Closing connection for server. (port: " + server.port + ")"));
                    socket.close();
                } catch (Exception ex) {
                    Logger.error("Exception while closing connection. (port: " + server.port + ")", ex);
                }
            }
        }
        Logger.debug((Object) ("Ran once and told to only do one so closing server. (port: " + server.port + ")"));
    }
}
