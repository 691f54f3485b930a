/*
 * Finishes applet startup on whatever thread runs it. It creates the applet's JsBridge if none
 * exists, then reads the applet parameters. If verification failed, it queues the verify-failed
 * callback and stops. Otherwise, while m_doActions is set, it queues the setup callback and runs
 * the pending actions.
 */
package com.lorromex.capture;

import com.lorromex.common.AppletParamNames;
import com.lorromex.common.AppletParams;
import com.lorromex.common.JsBridge;

class AppletStartupTask implements Runnable
{
    final BaseApplet applet;

    AppletStartupTask(BaseApplet applet)
    {
        this.applet = applet;
    }

    public void run()
    {
        if(applet.m_jsCallBack == null)
            applet.m_jsCallBack = new JsBridge(applet);
        AppletParams appletparams = new AppletParams(applet);
        if(applet.m_verifyFailed)
        {
            String s = appletparams.getString(AppletParamNames.doIfVerifyFailed);
            if(s != null)
                applet.queueVerifyFailedCallback(s);
            return;
        }
        if(applet.m_doActions)
        {
            String s1 = appletparams.getString(AppletParamNames.doSetup);
            if(s1 != null)
                applet.queueSetupCallback(s1);
            applet.runPendingActions();
            // Cleared after running, so a later run of this task neither queues setup again nor
            // reruns the pending actions.
            applet.m_doActions = false;
        }
    }
}
