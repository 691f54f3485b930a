/*
 * Runs a wrapped task with an entry recorded on a screencast temp file: update(key, content)
 * before, the task stored as pendingTask while it runs, and update(null, null) afterwards even if
 * the task throws.
 */
package com.lorromex.capture;

class ScopedTask implements Runnable {

    final ScreencastTempFile file;
    final String key;
    final String content;

    final Runnable task;

    ScopedTask(ScreencastTempFile owner, String key, String content, Runnable task) {
        this.file = owner;
        this.key = key;
        this.content = content;
        this.task = task;
    }

    @Override
    public void run() {
        file.update(key, content);
        try {
            file.pendingTask = task;
            task.run();
        } finally {
            file.update(null, null);
        }
    }

}
