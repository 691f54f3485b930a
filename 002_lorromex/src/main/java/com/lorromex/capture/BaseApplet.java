/*
 * Shared lifecycle for the capture applets; subclasses supply the name, parameter reading, pending
 * actions and whether to register with AudioLineManager. init sets network properties, builds the
 * task executor and parameter helper, verifies the applet, chooses a temp dir, cleans BigBuffer
 * files, applies the profile, lets the subclass read its parameters, applies skin properties and
 * starts a thread-death watcher. start either reports a denied certificate through JavaScript or
 * queues AppletStartupTask on the executor. destroy stops the watcher and the current task,
 * releases the executor and clears shared fields, checking each for null because init may have
 * returned early.
 */
package com.lorromex.capture;

import com.lorromex.common.AppTmpDir;
import com.lorromex.common.AppletParamNames;
import com.lorromex.common.AppletParams;
import com.lorromex.common.AppletVerifier;
import com.lorromex.common.AudioLineManager;
import com.lorromex.common.BigBuffer;
import com.lorromex.common.InterruptibleRunner;
import com.lorromex.common.JsBridge;
import com.lorromex.common.Logger;
import com.lorromex.common.TempDirectory;
import com.lorromex.capture.tasks.CompletionListener;
import com.lorromex.capture.tasks.PlaybackControl;
import com.lorromex.display.FrameDisplayProperties;

import java.applet.Applet;
import java.awt.Graphics;
import java.security.Security;

import javax.swing.UIManager;

public abstract class BaseApplet extends Applet {
    /**
     * Receives the profile and skin properties during init; set to null by destroy.
     */
    protected FrameDisplayProperties m_screencastFrameDisplay = new FrameDisplayProperties();
    protected JsBridge m_jsCallBack;

    /**
     * Null when init returned on a certificate failure, and again after destroy.
     */
    protected ScreencastTempFile m_taskExecutor;
    protected AppletParams m_paramHelper;
    protected PlaybackControl m_playableTask;

    /**
     * Set to true only at the end of an init that ran in full.
     */
    boolean m_doActions;
    /**
     * True when verification failed; init returns at that point, so the temp dir, parameters and
     * skins are never set up.
     */
    boolean m_verifyFailed;
    /**
     * Set when the security or proxy property calls throw; start uses it to report the denial.
     */
    protected boolean m_certDenied;
    /**
     * Profile from the "up" parameter, default 0, passed to the frame display.
     */
    private int m_pro;

    protected TempDirectory m_tmpDir;

    /**
     * Created last in init and stopped first in destroy.
     */
    private InterruptibleRunner m_watchForThreadDeath;

    protected abstract String getAppletName();

    protected abstract void readParameters();

    protected abstract void runPendingActions();

    protected abstract boolean needsCallbackRegistration();

    /**
     * Order matters: m_tmpDir is chosen before readParameters, so subclass setters that register
     * the temp dir can see it.
     */
    @Override
    public synchronized void init() {
        try{
            // Flush name cache entries immediately
            Security.setProperty("networkaddress.cache.ttl" , "0");

            // Use the operating system's proxy settings
            System.setProperty("java.net.useSystemProxies", "true");
        } catch (Exception ex) {
            // This could indicate Cert Denied
            Logger.error("Failed to do something that requires cert to be accepted so calling back that we don't have cert.", ex);
            // Returning here leaves m_taskExecutor and m_paramHelper null, which stopCurrentTask
            // and destroy allow for.
            m_certDenied = true;
            return;
        }

        m_taskExecutor = new ScreencastTempFile(getAppletName());
        m_paramHelper = new AppletParams(this);

        // Give up if the applet fails verification
        if (!new AppletVerifier(this).verify()) {
            // Returns with m_doActions still false and m_tmpDir null.
            m_verifyFailed = true;
            return;
        }

        // If tmp dir was NOT setup then use the one coming from the app
        String tmpDir = getParameter(AppletParamNames.tmpDir.name());
        if (null != tmpDir) {
            m_tmpDir = new TempDirectory(tmpDir);
            Logger.info("Setting our tmp dir from param: " + tmpDir);

        } else {
            m_tmpDir = AppTmpDir.getTmpDir();
            Logger.info("Using app tmp dir since NO param. (" + m_tmpDir.getDirectoryPath() + ")");
        }

        Logger.info("--- Init applet: " + this);

        // A failure to set the look and feel is only logged; init continues.
        try {
            // Use the system look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
            Logger.error(e);
        }

        Logger.info("Cleaning BigBuffers");
        BigBuffer.cleanTempFiles();

        m_pro = m_paramHelper.getInteger(AppletParamNames.up, 0);
        m_screencastFrameDisplay.setProfile(m_pro);

        readParameters();

        // Skin properties come as skin0, skin1, ... each holding name=value
        for(int skin = 0; true ;skin++){
            String nameEqValue = getParameter("skin"+skin);
            // Numbering must be contiguous: if skin1 is missing, skin2 and later ones are never
            // read.
            if(null == nameEqValue){
                break;
            }

            // Spaces around the first '=' are dropped and later '=' stay in the value: "color =
            // a=b" gives "color" and "a=b".
            String[] namevalue = nameEqValue.split("\\s*=\\s*",2);
            if (namevalue.length<2) {
                Logger.info("Ignoring skin value that doesn't look like name=value: " + nameEqValue);
                continue;
            }

            setSkinProperty(namevalue[0], namevalue[1]);
        }

        Logger.info("Setting up to start callbacks from start().");
        m_doActions = true;

        // Watch for the applet's thread dying
        m_watchForThreadDeath = new InterruptibleRunner(new AppletDestroyTask(this));

        // Paired with removeUser in destroy; both depend on the same hook.
        if (needsCallbackRegistration())
            AudioLineManager.addUser(this);
    }

    @Override
    public synchronized void start() {

        Logger.info("--- Starting applet: " + this);

        // Signal to calling js that permission was denied
        if(m_certDenied){
            // The bridge is created here because the early return in init left it unset.
            if(null==m_jsCallBack)
                m_jsCallBack = new JsBridge(this);

            // A fresh AppletParams is used because m_paramHelper was never created when the
            // certificate was denied.
            String deniedCallback = new AppletParams(this).getString(AppletParamNames.doIfCertDenied);
            if(null!=deniedCallback)
                m_jsCallBack.call(deniedCallback);

            return;
        }

        // Runs even after a failed verification, since the executor exists by then.
        m_taskExecutor.submit(new AppletStartupTask(this));
    }

    @Override
    public synchronized void stop() {
        Logger.info("--- Stopping applet: " + this);
    }

    @Override
    public synchronized void destroy() {
        Logger.info("--- Destroy applet: " + this);

        if (null != m_watchForThreadDeath)
            m_watchForThreadDeath.stop();

        // The current task is stopped before the executor is released.
        stopCurrentTask();

        if (null != m_taskExecutor)
            m_taskExecutor.release();

        if (null != m_jsCallBack)
            m_jsCallBack.close();

        if (needsCallbackRegistration())
            AudioLineManager.removeUser(this);

        removeAll();
        m_screencastFrameDisplay = null;
        m_taskExecutor = null;
        m_paramHelper = null;
        m_playableTask = null;
    }

    public void setSkinProperty(String name, String value) {
        Logger.info("Setting skin property: " + name + " = " + value);
        m_screencastFrameDisplay.setProperty(name, value);
    }

    public void queueVerifyFailedCallback(String callbackId) {
        Logger.info("Adding doIfVerifyFailed with callback: " + callbackId);
        m_taskExecutor.submit(new JsCallbackTask(this, callbackId));
    }

    public void queueSetupCallback(String callbackId) {
        Logger.info("Adding doSetup with callback: " + callbackId);
        m_taskExecutor.submit(new JsCallbackRunner(this, callbackId));
    }

    /**
     * Tasks that are CompletionListeners are asked to finish through onComplete; others are
     * interrupted. Any playback task is stopped as well, and true is returned if either was
     * running.
     */
    public boolean stopCurrentTask() {
        boolean stopping = false;

        // The executor is missing if init() returned early or destroy() already ran
        Runnable currentTask = null != m_taskExecutor ? m_taskExecutor.getCurrentTask() : null;
        if(null!=currentTask){
            if (currentTask instanceof CompletionListener){
                Logger.info("Asking current task to stop.");
                ( (CompletionListener)currentTask ).onComplete();

            } else {
                Logger.info("Inturrupting current task.");
                m_taskExecutor.interruptCurrentTask();
            }

            stopping = true;
        }
        if(null!=m_playableTask){
            Logger.info("Stopping playable task.");
            m_playableTask.stop();
            m_playableTask = null;
            stopping = true;
        }
        return stopping;
    }

    @Override
    public void update( Graphics g ) {
        // Paints directly, skipping AWT's default clear of the background before paint.
        paint( g );
    }

}
