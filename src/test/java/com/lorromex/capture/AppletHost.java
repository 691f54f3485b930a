package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorromex.common.AppTmpDir;
import com.lorromex.common.AppletParamNames;
import com.lorromex.common.JsBridge;
import com.lorromex.common.MethodInvoker;
import com.lorromex.common.TempDirectory;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;

/**
 * Does the host's part for an applet under test: the page's params through an AppletStub, the
 * page's callbacks caught through JsBridge's MethodInvoker fallback, init and start.
 */
class AppletHost {

    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> params = new HashMap<>();
    BaseApplet applet;

    BaseApplet start(BaseApplet started, String... nameValues) throws Exception {
        for (int i = 0; i < nameValues.length; i += 2)
            params.put(nameValues[i], nameValues[i + 1]);
        applet = started;
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JsBridge bridge = new JsBridge(applet);
        Field caller = JsBridge.class.getDeclaredField("fallbackCaller");
        caller.setAccessible(true);
        caller.set(bridge, (MethodInvoker) (func, args) -> calls.add(func + Arrays.toString(args)));
        applet.m_jsCallBack = bridge;
        applet.init();
        applet.start();
        return applet;
    }

    /**
     * The licence check refuses (DESIGN §5): does what init does after a passing check, with the
     * given folder as the applet's temp folder (the tmpDir param).
     */
    void behindTheCheck(String tmpDir) {
        // The app temp folder is set once in a run (another test may have set it); the
        // remembered settings (prefs) in it start afresh.
        try {
            AppTmpDir.getTmpDir();
        } catch (IllegalStateException notYet) {
            AppTmpDir.setTmpDir(new TempDirectory(tmpDir));
        }
        AppTmpDir.getTmpDir().getDirectory().mkdirs();
        AppTmpDir.getTmpDir().fileIn("prefs", "").delete();
        applet.m_tmpDir = new TempDirectory(tmpDir);
        applet.m_screencastFrameDisplay.setProfile(applet.m_paramHelper.getInteger(AppletParamNames.up, 0));
        applet.readParameters();
        for (int skin = 0; params.get("skin" + skin) != null; skin++) {
            String[] nameValue = params.get("skin" + skin).split("\\s*=\\s*", 2);
            applet.setSkinProperty(nameValue[0], nameValue[1]);
        }
        applet.m_doActions = true;
    }

    /** Waits for a call to the page that begins with the given text (a whole call ends in "]"). */
    void awaitCall(String call) throws InterruptedException {
        for (int i = 0; i < 300 && !called(call); i++)
            Thread.sleep(50);
        assertTrue(called(call), "calls: " + calls);
    }

    boolean called(String call) {
        synchronized (calls) {
            return calls.stream().anyMatch(c -> c.startsWith(call));
        }
    }

    void destroy() {
        if (applet != null) {
            applet.stop();
            applet.destroy();
        }
    }
}
