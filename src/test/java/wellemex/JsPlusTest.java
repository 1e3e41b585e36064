/*
 * Tests the JsPlus plug-in, mostly through HostExample.run. They cover page callbacks by url,
 * logging, status bar colour and icon mode, and the JavaScript interface it adds. The last test
 * calls execute from a thread named JavaBridge and checks that every view change still lands on
 * the main thread once the main looper is idled.
 */
package wellemex;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellemex.HostExample.run;

@RunWith(RobolectricTestRunner.class)
public class JsPlusTest {

    @Test
    public void actionCallsBackEveryPageOfThatUrl() throws Exception {
        String url = "file:///android_asset/action.html";
        // A second activity holds two pages on the action url; the run's own page opens PAGE
        // instead.
        WebAppActivity other = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        new AdaWebview(other, url);
        new AdaWebview(other, url);
        HostExample.Run run = run("JsPlus", "action", new String[]{url}, true);
        assertEquals("true", run.returned);
        // Two callback logs, one per page built on that url.
        assertEquals(2, ShadowLog.getLogsForTag("AdaWebview").size());
        assertTrue(run.did("evalJS ccbCallback(\"调用Js方法" + url + "\")"));
    }

    @Test
    public void testLogs() throws Exception {
        assertTrue(run("JsPlus", "test", new String[0], true).did("Zlog: test!"));
    }

    @Test
    public void titleColorColoursTheStatusBar() throws Exception {
        HostExample.Run run = run("JsPlus", "titleColor", new String[]{"#ff0000"}, true);
        // "#ff0000" has no alpha, and the window reports it as fully opaque 0xffff0000.
        assertEquals(0xffff0000, run.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void titleFontDarkSwitchesTheStatusBarIcons() throws Exception {
        HostExample.Run dark = run("JsPlus", "titleFontDark", new String[]{"true"}, true);
        assertTrue((dark.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        HostExample.Run light = run("JsPlus", "titleFontDark", new String[]{"false"}, true);
        // With false only these two layout flags remain, so the light-status-bar bit has been
        // cleared rather than left set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                light.activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void initGivesThePageTheInterfaceA() throws Exception {
        HostExample.Run run = run("JsPlus", "init", new String[0], true);
        // The page's inner WebView is a private field, read by reflection to reach the interface
        // registered as "a".
        WebView webView = ReflectionHelpers.getField(run.webview, "mWebViewImpl");
        ((JsPlus.AndroidJs) shadowOf(webView).getJavascriptInterface("a")).a("/sdcard/a.pdf");
        // Calling a with a path logs "path:" plus that path under Zlog; the last Zlog entry is
        // checked.
        assertEquals("path:/sdcard/a.pdf", ShadowLog.getLogsForTag("Zlog").get(ShadowLog.getLogsForTag("Zlog").size() - 1).msg);
    }

    @Test
    public void bridgeThreadCallsChangeTheViewsOnTheUiThread() throws Exception {
        final WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        final AdaWebview page = new AdaWebview(activity, HostExample.PAGE);
        final IFeature plugin = HostExample.load(activity, "JsPlus");
        final Looper[] addedOn = new Looper[1];
        // Replaces the inner WebView with one that only records which looper
        // addJavascriptInterface was called on.
        ReflectionHelpers.setField(page, "mWebViewImpl", new WebView(activity) {
            @Override
            public void addJavascriptInterface(Object object, String name) {
                addedOn[0] = Looper.myLooper();
            }
        });
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.execute(page, "titleColor", new String[]{"#ff0000"});
                    plugin.execute(page, "titleFontDark", new String[]{"true"});
                    plugin.execute(page, "init", new String[0]);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        }, "JavaBridge");
        bridge.start();
        // Joined first, so work the thread posted sits on the main looper until idle runs it.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A throw from the bridge thread is kept and asserted here, since it would not fail the
        // test on its own.
        assertNull(thrown[0]);
        assertEquals(0xffff0000, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // The interface was added on the main looper, not on the bridge thread.
        assertSame(Looper.getMainLooper(), addedOn[0]);
    }
}
