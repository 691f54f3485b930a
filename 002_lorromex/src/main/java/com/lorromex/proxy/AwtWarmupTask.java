package com.lorromex.proxy;

//Does nothing; posting it to the event queue makes sure AWT/Swing is initialized.
class AwtWarmupTask implements Runnable {

    final CommandHandler handler;

    AwtWarmupTask(CommandHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() { }

}
