/*
 * Installs one shared KeyShortcutHandler on the container and on its parent. run needs the
 * container to already have a parent, since getParent's result is used directly.
 */
package com.lorromex.capture;

class KeyListenerInstaller implements Runnable {
    final AnnotationPlayImageContainer container;

    KeyListenerInstaller(AnnotationPlayImageContainer container) {
        this.container = container;
    }

    public void run() {
        KeyShortcutHandler keyListener = new KeyShortcutHandler(this);
        container.addKeyListener(keyListener);
        container.getParent().addKeyListener(keyListener);
    }
}
