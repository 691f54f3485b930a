/*
 * Runnable that passes its stored command to the applet's m_jsCallBack when run, so that bridge
 * must already be set.
 */
package com.lorromex.capture;

class JsCallRunnable implements Runnable
{
    final String jsCommand;

final BaseApplet applet;

JsCallRunnable(BaseApplet applet, String jsCommand)
{
    this.applet = applet;
    this.jsCommand = jsCommand;
}

public void run()
{
    applet.m_jsCallBack.call(jsCommand);
}
}
