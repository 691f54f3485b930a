package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.capture.tasks.CompletionListener;
import com.lorromex.common.TempDirectory;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The applet's start as its host drives it: init, start, the page's calls, stop, destroy. Needs a
 * display (xvfb-run). Callbacks to the page go to a MethodInvoker put in the applet's JsBridge.
 */
class AppletStartTest {

    final AppletHost host = new AppletHost();
    final List<String> calls = host.calls;
    BaseApplet applet;

    BaseApplet start(String... nameValues) throws Exception {
        return start(new ActionApplet(), nameValues);
    }

    BaseApplet start(BaseApplet started, String... nameValues) throws Exception {
        return applet = host.start(started, nameValues);
    }

    void awaitCall(String call) throws InterruptedException {
        host.awaitCall(call);
    }

    @AfterEach
    void destroy() {
        if (applet != null) {
            applet.stop();
            applet.destroy();
        }
    }

    @ParameterizedTest
    @ValueSource(classes = {ActionApplet.class, CaptureApplet.class})
    void refusedLicenceCallsDoIfVerifyFailedAndRunsNoParamJob(Class<? extends BaseApplet> type) throws Exception {
        start(type.getDeclaredConstructor().newInstance(), "partnerId", "p", "partnerSite", "http://127.0.0.1/",
                "partnerKey", "k", "partnerExpires", "2099-01-01", "doIfVerifyFailed", "onVerifyFailed",
                "doSetup", "onSetup", "doExport", "onExport", "doCapture", "onCapture");
        awaitCall("onVerifyFailed[]");
        Thread.sleep(200);
        assertEquals(List.of("onVerifyFailed[]"), calls);
    }

    @Test
    void deniedPermissionsCallDoIfCertDenied() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
                if (perm instanceof java.security.SecurityPermission && perm.getName().startsWith("setProperty."))
                    throw new SecurityException(perm.toString());
            }
        });
        try {
            start("doIfCertDenied", "onCertDenied", "doIfVerifyFailed", "onVerifyFailed");
        } finally {
            System.setSecurityManager(null);
        }
        awaitCall("onCertDenied[]");
        assertFalse(calls.contains("onVerifyFailed[]"));
    }

    @Test
    void queueSetupCallbackCallsTheSetupCallback() throws Exception {
        start("doIfVerifyFailed", "onVerifyFailed");
        applet.queueSetupCallback("onSetup");
        awaitCall("onSetup[]");
    }

    @Test
    void stopCurrentTaskStopsTheRunningTask() throws Exception {
        start();
        CountDownLatch running = new CountDownLatch(1), ended = new CountDownLatch(1);
        applet.m_taskExecutor.submit(() -> {
            running.countDown();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                ended.countDown();
            }
        });
        assertTrue(running.await(5, TimeUnit.SECONDS));
        assertTrue(applet.stopCurrentTask());
        assertTrue(ended.await(5, TimeUnit.SECONDS));

        // a keyed task that can be asked to stop is asked, not interrupted
        File dir = Files.createTempDirectory("applet").toFile();
        TempDirectory.registerDir("cap1", new TempDirectory(dir.getPath() + File.separator));
        CountDownLatch running2 = new CountDownLatch(1), ended2 = new CountDownLatch(1);
        class Stoppable implements Runnable, CompletionListener {
            volatile boolean stop;
            public void onComplete() { stop = true; }
            public void run() {
                running2.countDown();
                while (!stop) Thread.onSpinWait();
                ended2.countDown();
            }
        }
        applet.m_taskExecutor.submitTask("cap1", "doExport", new Stoppable());
        assertTrue(running2.await(5, TimeUnit.SECONDS));
        assertTrue(new File(dir, "cap1.mte").exists());
        assertTrue(applet.stopCurrentTask());
        assertTrue(ended2.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertFalse(new File(dir, "cap1.mte").exists());
        assertFalse(applet.stopCurrentTask());
    }

    @Test
    void stopAndDestroyEndTheTaskQueue() throws Exception {
        start();
        Thread queue = applet.m_taskExecutor;
        applet.stop();
        applet.destroy();
        applet = null;
        assertFalse(queue.isAlive());
    }
}
