package com.lorromex.display;

class WindowPackTask implements Runnable {
    final Runnable action;
    final HtmlFloatingWindow window;

    WindowPackTask(HtmlFloatingWindow w, Runnable a) {
        this.window = w;
        this.action = a;
    }

    public void run() {
        // Packs first so the action sees the final window size.
        window.pack();
        action.run();
    }
}
