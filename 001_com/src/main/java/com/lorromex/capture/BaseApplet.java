/*
 * Applet base that sets up shared services in init, runs startup work in start and tears
 * everything down in destroy. Subclasses supply the app name, parameter reading, startup tasks and
 * whether a certificate is required. init sets network properties, creates the task executor and
 * parameter helper, and verifies the applet. It then picks a temp dir, clears buffer pools, reads
 * the "up" level, calls readParameters and applies numbered skin parameters. start either reports
 * a denied certificate through a JavaScript callback or queues a StartupTask.
 */
package com.lorromex.capture;

import com.lorromex.capture.tasks.Cancellable;
import com.lorromex.capture.tasks.PlaybackControl;
import com.lorromex.common.AppletParamNames;
import com.lorromex.common.AppletVerifier;
import com.lorromex.common.AudioLineFactory;
import com.lorromex.common.BigBufferPool;
import com.lorromex.common.FileUtils;
import com.lorromex.common.JsCallback;
import com.lorromex.common.Log;
import com.lorromex.common.ParamHelper;
import com.lorromex.common.TempDirs;
import com.lorromex.common.ThreadDeathWatcher;
import com.lorromex.display.FrameDisplayProperties;

import java.applet.Applet;
import java.awt.Graphics;
import java.security.Security;

import javax.swing.UIManager;

public abstract class BaseApplet extends Applet
{
  protected FrameDisplayProperties m_screencastFrameDisplay = new FrameDisplayProperties();
  protected JsCallback m_jsCallBack;
  protected TaskExecutor m_taskExecutor;
  protected ParamHelper m_paramHelper;
  protected PlaybackControl m_playableTask;
  /**
   * Set to true only at the end of a full init run.
   */
  boolean m_doActions;
  boolean m_verifyFailed;
  protected boolean m_certDenied;
  private int m_pro;
  protected FileUtils m_tmpDir;
  private ThreadDeathWatcher m_watchForThreadDeath;

  protected abstract String getAppName();

  protected abstract void readParameters();

  protected abstract void queueStartupTasks();

  protected abstract boolean isCertRequired();

  @Override
  public synchronized void init()
  {
    try {
      // Any exception here counts as a denied certificate. init returns before the executor and
      // parameter helper are created, and start then takes only the deny-callback branch.
      Security.setProperty("networkaddress.cache.ttl", "0");

      System.setProperty("java.net.useSystemProxies", "true");
    } catch (Exception e) {
      Log.error("Failed to do something that requires cert to be accepted so calling back that we don't have cert.", e);
      this.m_certDenied = true;
      return;
    }

    this.m_taskExecutor = new TaskExecutor(getAppName());
    this.m_paramHelper = new ParamHelper(this);
    // On a failed verification init returns before the temp dir, parameters and skin are set up;
    // start still queues a StartupTask.
    if (!new AppletVerifier(this).verify()) {
      this.m_verifyFailed = true;
      return;
    }

    // A tmpDir parameter takes precedence over the application temp dir.
    String tmpDirStr = getParameter(AppletParamNames.tmpDir.name());
    if (tmpDirStr != null) {
      this.m_tmpDir = new FileUtils(tmpDirStr);
      Log.info((Object) ("Setting our tmp dir from param: " + tmpDirStr));
    } else {
      this.m_tmpDir = TempDirs.getAppTmpDir();
      Log.info((Object) ("Using app tmp dir since NO param. (" + this.m_tmpDir.getPath() + ")"));
    }

    Log.info((Object) new StringBuilder().append("--- Init applet: ").append(this).toString());

    try {
      // A failure to set the system look and feel is only logged, and init continues.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      Log.error(e);
    }

    Log.info((Object) "Cleaning BigBuffers");
    BigBufferPool.cleanAll();

    this.m_pro = this.m_paramHelper.getParam(AppletParamNames.up, Integer.valueOf(0));
    this.m_screencastFrameDisplay.setPro(this.m_pro);

    // Subclass parameters are read after the helper and display properties exist and before skin
    // values are applied.
    readParameters();

    // skin parameters are numbered skin0, skin1, ... and hold name=value
    int i = 0;
    String skin;
    // The index is post-incremented and the loop stops at the first missing number, so with skin0
    // and skin2 only skin0 is read.
    while ((skin = getParameter(new StringBuilder().append("skin").append(i++).toString())) != null) {
      // The split is on the first '=' with surrounding spaces removed, so "color = red" gives key
      // "color" and value "red".
      String[] parts = skin.split("\\s*=\\s*", 2);
      if (parts.length < 2) {
        Log.info((Object) new StringBuilder().append("Ignoring skin value that doesn't look like name=value: ").append(skin).toString());
        continue;
      }
      setSkinProperty(parts[0], parts[1]);
    }

    Log.info((Object) "Setting up to start callbacks from start().");
    this.m_doActions = true;

    this.m_watchForThreadDeath = new ThreadDeathWatcher(new AppletDestroyer(this));

    // Registration is tied to isCertRequired, and destroy unregisters under the same condition.
    if (isCertRequired())
      AudioLineFactory.register(this);
  }

  @Override
  public synchronized void start()
  {
    Log.info((Object) new StringBuilder().append("--- Starting applet: ").append(this).toString());

    if (this.m_certDenied) {
      if (this.m_jsCallBack == null) {
        this.m_jsCallBack = new JsCallback(this);
      }

      // A new ParamHelper is made because the certificate-denied path returns from init before
      // m_paramHelper is assigned.
      String denyCB = new ParamHelper(this)
        .getParam(AppletParamNames.doIfCertDenied);
      if (denyCB != null)
        this.m_jsCallBack.call(denyCB);
    }
    else
    {
      this.m_taskExecutor.queue(new StartupTask(this));
    }
  }

  @Override
  public synchronized void stop() {
    Log.info((Object) new StringBuilder().append("--- Stopping applet: ").append(this).toString());
  }

  @Override
  public synchronized void destroy()
  {
    Log.info((Object) new StringBuilder().append("--- Destroy applet: ").append(this).toString());
    // Null checks are needed because init can return before the watcher, executor or callback
    // exist. Tasks are stopped before the executor is shut down and the fields are cleared.
    if (this.m_watchForThreadDeath != null) this.m_watchForThreadDeath.stop();

    stopAllTasks();
    if (this.m_taskExecutor != null) this.m_taskExecutor.shutdown();

    if (this.m_jsCallBack != null) this.m_jsCallBack.close();
    if (isCertRequired()) {
      AudioLineFactory.unregister(this);
    }
    removeAll();
    this.m_screencastFrameDisplay = null;
    this.m_taskExecutor = null;
    this.m_paramHelper = null;
    this.m_playableTask = null;
  }

  public void setSkinProperty(String key, String value) {
    Log.info((Object) new StringBuilder().append("Setting skin property: ").append(key).append(" = ").append(value).toString());
    this.m_screencastFrameDisplay.setSkinProperty(key, value);
  }

  public void queueDoIfVerifyFailed(String verifyFailedCallback) {
    Log.info((Object) new StringBuilder().append("Adding doIfVerifyFailed with callback: ").append(verifyFailedCallback).toString());
    this.m_taskExecutor.queue(new JsCallbackTask(this, verifyFailedCallback));
  }

  public void queueSetup(String setupCallback) {
    Log.info((Object) new StringBuilder().append("Adding doSetup with callback: ").append(setupCallback).toString());
    this.m_taskExecutor.queue(new SetupTask(this, setupCallback));
  }

  public boolean stopAllTasks() {
    boolean taskCancelled = false;

    // A Cancellable current task is asked to cancel; any other task is interrupted through the
    // executor. Returns true if a current task or a playable task was found.
    Runnable task = this.m_taskExecutor != null ? this.m_taskExecutor.getCurrentTask() : null;
    if (task != null) {
      if ((task instanceof Cancellable)) {
        Log.info((Object) "Asking current task to stop.");

        ((Cancellable)task).cancel();
      } else {
        Log.info((Object) "Inturrupting current task.");

        this.m_taskExecutor.interruptCurrentTask();
      }
      taskCancelled = true;
    }

    if (this.m_playableTask != null) {
      Log.info((Object) "Stopping playable task.");
      this.m_playableTask.stop();
      this.m_playableTask = null;
      taskCancelled = true;
    }

    return taskCancelled;
  }

  @Override
  public void update(Graphics g)
  {
    paint(g);
  }
}
