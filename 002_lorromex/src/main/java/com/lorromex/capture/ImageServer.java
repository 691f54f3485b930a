package com.lorromex.capture;

import com.lorromex.common.Logger;
import com.lorromex.common.ThreadUtil;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Owns the image server thread and socket; stop closes the socket and waits for the thread.
 */
public class ImageServer {
	
	private Thread thread;
	private ServerSocket serverSocket;


	public void stop() {
		try {
			// Closing the socket is what ends the thread's blocking accept so the join can return.
			this.serverSocket.close();
		} catch (IOException e) {
		   Logger.error(e);
		}
		ThreadUtil.joinThread(this.thread, "ImgServer Thread");
	}
}
