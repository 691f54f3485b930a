/*
 * Stops the image server by closing its server socket, logging any close error, and then stopping
 * its thread.
 */
package com.lorromex.capture;

import com.lorromex.common.Log;
import com.lorromex.common.ThreadUtil;

import java.io.IOException;
import java.net.ServerSocket;

public class ImageServer {
    private ServerSocket serverSocket;
    private Thread serverThread;

    public void stop() {
        try {
            // Closing the socket first makes any accept call blocked on it throw, so the thread is
            // not stuck there when it is stopped.
            serverSocket.close();
        } catch (IOException ex) {
            Log.error(ex);
        }
        ThreadUtil.stopThread(serverThread, "ImgServer Thread");
    }
}
