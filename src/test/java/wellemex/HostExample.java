/*
 * Runs one plug-in action the way the host app would, inside Robolectric. It sets an IMEI and
 * mounted storage, opens a WebAppActivity with an AdaWebview, and loads the plug-in class that the
 * asset properties name. It then calls execute and pumps the main looper, answering every
 * permission request with the chosen grant or deny, until no thread started during the call is
 * still working. What happened is collected as text lines in a Run, which tests search with did.
 * PrintSystem replaces PrintManager.print in tests configured with it, so printing only records
 * the adapter.
 */
package wellemex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for one plug-in call, under Robolectric, and prints what it did.
 * mvn -q test -Dtest=HostExample -Dfeature=AndroidNXT -Daction=ccb_pay -Dargs=12.5,a,b [-Dgrant=false]
 * (args split at commas; no -Dargs: no args; -Dargs= : one empty arg)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostExample.PrintSystem.class)
public class HostExample {

    /**
     * Page url of the webview every run opens.
     */
    public static final String PAGE = "file:///android_asset/index.html";
    /**
     * IMEI the emulated phone reports; tests compare page callbacks with it.
     */
    public static final String IMEI = "860000000000001";

    @Test
    public void start() throws Exception {
        String args = System.getProperty("args");
        // Defaults are feature JsPlus and action test. Split limit -1 keeps trailing empties, so
        // "a," gives ["a",""]. Anything but exactly "false" grants.
        System.out.println(run(System.getProperty("feature", "JsPlus"), System.getProperty("action", "test"),
                args == null ? new String[0] : args.split(",", -1), !"false".equals(System.getProperty("grant"))));
    }

    /** Creates the plug-in that assets/data/dcloud_properties.xml names for the feature, and inits it. */
    public static IFeature load(Context context, String feature) throws Exception {
        try (InputStream in = context.getAssets().open("data/dcloud_properties.xml")) {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("feature");
            for (int i = 0; i < features.getLength(); i++) {
                Element element = (Element) features.item(i);
                // The first feature element whose name attribute matches wins.
                if (element.getAttribute("name").equals(feature)) {
                    // The value attribute must be a fully qualified class name with a public
                    // no-argument constructor.
                    IFeature plugin = (IFeature) Class.forName(element.getAttribute("value")).newInstance();
                    plugin.init(null, feature);
                    return plugin;
                }
            }
        }
        throw new IllegalArgumentException("no feature " + feature);
    }

    /** Opens the page, calls the feature's action and runs the main looper until the work is done. */
    public static Run run(String feature, String action, String[] args, boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The emulated phone: an IMEI and mounted external storage, as a phone has.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(IMEI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Run run = new Run();
        // Toast count before the call, so only a toast shown during this run is reported.
        int toasts = ShadowToast.shownToastCount();
        // Threads alive before the call are never waited for.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        try (ActivityController<WebAppActivity> page = Robolectric.buildActivity(WebAppActivity.class).setup()) {
            run.activity = page.get();
            // Log index before the call, so only log lines written during this run are copied.
            int logs = ShadowLog.getLogs().size();
            IFeature plugin = load(run.activity, feature);
            run.webview = new AdaWebview(run.activity, PAGE);
            run.returned = plugin.execute(run.webview, action, args);
            PermissionsRequest answered = null;
            // At most 3000 rounds; with the 10 ms sleep that bounds the wait at roughly 30 s plus
            // task time.
            for (int i = 0; i < 3000; i++) {
                shadowOf(Looper.getMainLooper()).runToEndOfTasks();
                // Compared by identity with the request already answered, so each request is
                // answered once even though it stays the last one.
                PermissionsRequest asked = shadowOf(run.activity).getLastRequestedPermission();
                if (asked != null && asked != answered) {
                    answered = asked;
                    run.done.add("asked " + Arrays.toString(asked.requestedPermissions) + (grant ? ": granted" : ": denied"));
                    int[] results = new int[asked.requestedPermissions.length];
                    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    // Granting at application level lets later checkSelfPermission calls see it;
                    // denying revokes nothing.
                    if (grant) {
                        shadowOf(app).grantPermissions(asked.requestedPermissions);
                    }
                    // Delivered to the activity, which must forward it to whatever helper made the
                    // request.
                    run.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                    // The answer may post more main-thread work or a new request, so the loop goes
                    // round again without sleeping.
                    continue;
                }
                boolean working = false;
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    // A thread counts as work only when it is new, alive and not a daemon.
                    working |= thread.isAlive() && !thread.isDaemon() && !threads.contains(thread);
                }
                if (!working) {
                    break;
                }
                Thread.sleep(10);
            }
            // Colour in hex without a '#', e.g. opaque red as ffff0000, and the decor view's flags
            // as a decimal number.
            run.done.add("status bar #" + Integer.toHexString(run.activity.getWindow().getStatusBarColor())
                    + ", system ui " + run.activity.getWindow().getDecorView().getSystemUiVisibility());
            for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
                run.done.add("log " + item.tag + ": " + item.msg);
            }
        }
        // Only the latest toast's text is recorded, even if several were shown.
        if (ShadowToast.shownToastCount() > toasts) {
            run.done.add("toast " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the started-activity queue in order, naming each by component class, or by action
        // when no component is set.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            run.done.add("started " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction()));
        }
        return run;
    }

    /** What one call returned and did. */
    public static class Run {
        public String returned;
        public WebAppActivity activity;
        public AdaWebview webview;
        public final List<String> done = new ArrayList<>();

        /**
         * Substring match against each recorded line.
         */
        public boolean did(String what) {
            for (String line : done) {
                if (line.contains(what)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return "returned " + returned + "\n" + String.join("\n", done);
        }
    }

    /** Stands in for Android's print system, which Robolectric lacks: keeps the adapter handed to it. */
    @Implements(PrintManager.class)
    public static class PrintSystem {
        /**
         * Static, so it holds the adapter from the most recent print call in the JVM; tests read
         * it after run returns.
         */
        public static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            Log.i("PrintManager", "print " + printJobName + " with " + documentAdapter.getClass().getName());
            // Callers receive no PrintJob.
            return null;
        }
    }
}
