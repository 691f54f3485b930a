package com.lorromex.capture;

import static org.junit.jupiter.api.Assertions.*;

import com.lorromex.common.AppletParamNames;
import com.lorromex.common.AppletParams;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** How an applet reads its page params. Needs a display (xvfb-run). */
class AppletParamsTest {

    static AppletParams params(String... nameValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2)
            map.put(nameValues[i], nameValues[i + 1]);
        Applet applet = new Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return map.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        return new AppletParams(applet);
    }

    @Test
    void booleansAreTrueOnlyForTrueOrOne() {
        AppletParams p = params("showMouse", "TRUE", "showClicks", "1", "showHalo", "yes");
        assertTrue(p.getBoolean(AppletParamNames.showMouse, false));
        assertTrue(p.getBoolean(AppletParamNames.showClicks, false));
        assertFalse(p.getBoolean(AppletParamNames.showHalo, true));
        assertTrue(p.getBoolean(AppletParamNames.autoStart, true));
    }

    @Test
    void integersAreReadOrDefaultedAndBadTextThrows() {
        AppletParams p = params("frameRate", "12", "countDownSec", "x");
        assertEquals(12, p.getInteger(AppletParamNames.frameRate, 5));
        assertEquals(5, p.getInteger(AppletParamNames.maxCaptureSec, 5));
        assertThrows(NumberFormatException.class, () -> p.getInteger(AppletParamNames.countDownSec, 0));
    }

    @Test
    void listsAreNumberedUpToTheFirstGapElseCommaSeparated() {
        AppletParams p = params("uploadPostHeader1", "a: 1", "uploadPostHeader2", "b: 2", "uploadPostHeader4", "d: 4",
                "uploadPostImgUrlResize", "100=u1, 200=u2");
        assertEquals(List.of("a: 1", "b: 2"), p.getStringList(AppletParamNames.uploadPostHeader));
        assertEquals(List.of("100=u1", "200=u2"), p.getStringList(AppletParamNames.uploadPostImgUrlResize));
        assertTrue(params().getStringList(AppletParamNames.uploadPostHeader).isEmpty());
    }
}
