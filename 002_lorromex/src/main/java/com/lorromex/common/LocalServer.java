/*
 * Serves resources over HTTP on the loopback interface. The constructor binds a ServerSocket,
 * records the port actually bound and starts a thread running SocketRequestHandler, which reaches
 * the socket and the ResourceProvider through this object's fields. buildUrl forms URLs pointing
 * back at that port, and stop closes the socket.
 */
package com.lorromex.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class LocalServer {

    int port = 0;
    ServerSocket serverSocket;
    private Thread serverThread;
    ResourceProvider handler;
    boolean running;


    //defaults to port 0 which will allocate a random port.
    public LocalServer(ResourceProvider handler) {
        this(0, handler);
    }

    public LocalServer(int port, ResourceProvider handler) {
        this.handler = handler;
        // A backlog of 0 makes ServerSocket use its default queue length. A bind failure surfaces
        // as a RuntimeException from the constructor.
        try {
            //a null host name binds to the loopback address
            serverSocket = new ServerSocket(port, 0, InetAddress.getByName(
                    null));
        } catch (IOException e) {
            throw new RuntimeException("Failed to start server.", e);
        }

        this.port = serverSocket.getLocalPort();

        Logger.debug((Object) ("Starting local server (port: " + this.port + ")"));
        serverThread = new Thread(new SocketRequestHandler(this));
        serverThread.start();
    }

    public String buildUrl(String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }


    public void stop() {
        try {
            serverSocket.close();
        } catch (Exception e) {
            Logger.failure("Failed to stop local server. (port: " + port + ")", e);
        }
    }

    /**
     * Thrown by a handler's openResource to answer with a redirect to redirectUrl.
     */
    public static class RedirectException extends RuntimeException {
        public final String redirectUrl;

        public RedirectException(String redirectUrl) {
            super("Redirect to " + redirectUrl);
            this.redirectUrl = redirectUrl;
        }
    }
}
