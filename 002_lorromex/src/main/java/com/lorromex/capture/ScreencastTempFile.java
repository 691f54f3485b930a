package com.lorromex.capture;

import com.lorromex.common.Logger;
import com.lorromex.common.ScriptThread;
import com.lorromex.common.TempDirectory;
import com.lorromex.common.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Keeps a marker temp file for the current key, deleting it when the key is cleared or on release.
 */
public class ScreencastTempFile extends ScriptThread {

	private Thread monitorThread;
	private File tempFile;
	private String key;
	private String content;
	boolean running = true;
	// The task a ScopedTask is running, so that stopping sees the task itself, not its wrapper.
	volatile Runnable pendingTask;

	public ScreencastTempFile(String title) {
		super(title);
		TempFileMonitor monitor = new TempFileMonitor(this);
		// Monitor thread, started in the constructor and stopped in release.
		this.monitorThread = new Thread(monitor, "MonitorTaskThread");
		this.monitorThread.start();
	}

	public void submitTask(String key, String content, Runnable listener) {
		super.enqueue(new ScopedTask(this, key, content, listener));
	}

	@Override
	public synchronized Runnable getCurrentTask() {
		Runnable current = super.getCurrentTask();
		return current instanceof ScopedTask ? ((ScopedTask) current).task : current;
	}

	@Override
	public void release() {
		super.release();
		// The running flag is cleared before the interrupt so the monitor loop sees it and exits.
		this.running = false;
		this.monitorThread.interrupt();
		ThreadUtil.joinThread(this.monitorThread, "MonitorTaskThread");
		if (this.tempFile != null) {
			this.tempFile.delete();
			this.tempFile = null;
		}

	}

	synchronized final void update(String key, String content) {
		this.key = key;
		this.content = content;
		writeFile();
	}

	synchronized final void writeFile() {
		// An existing file is left as it is; content is written only when the file is created, so
		// a new content value for the same file is not saved.
		if (this.key != null)
			if (tempFile != null && tempFile.exists()) {

			} else {
				tempFile = tempFileFor(key);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(
							new FileOutputStream(tempFile));
					oos.writeObject(content);
					oos.close();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		// The timestamp is refreshed on every call, which shows the file is still in use.
		if (this.key != null)
			tempFile.setLastModified(System.currentTimeMillis());
		// A null key means the session has ended, so its file is removed.
		if (this.key == null && this.tempFile != null) {
			this.tempFile.delete();
			tempFile = null;
		}
	}

	private static File tempFileFor(String key2) {
		return TempDirectory.fileInDir(key2, ".mte");
	}
}
