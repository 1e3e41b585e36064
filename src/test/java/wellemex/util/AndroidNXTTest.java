/*
 * Tests AndroidNXT plug-in actions through HostExample.run, checking returned "call_success" or
 * "call_fail" and the toasts, page callbacks, logs and started activities each run records. gps is
 * driven directly with granted location permissions so tests can feed a fix or let time pass. The
 * print test serves a PDF from a local server, then drives the captured PdfPrintAdapter through
 * layout and write itself.
 */
package wellemex.util;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.common.adapter.ui.AdaWebview;
import io.dcloud.common.adapter.ui.WebAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import wellemex.HostExample;
import wellemex.util.print.raw.PdfPrintAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wellemex.HostExample.run;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostExample.PrintSystem.class)
public class AndroidNXTTest {

    /**
     * Line Run records when the live module's main activity is started.
     */
    private static final String LIVE_MAIN = "started com.tongchuang.phonelive.activity.MainActivity";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void liveBroadcastSignsInAndOpensTheLiveModuleOnceAllIsGranted() throws Exception {
        // With permissions denied the live module is never started.
        assertFalse(run("AndroidNXT", "live_broadcast", new String[]{"13800000000"}, false).did(LIVE_MAIN));
        HostExample.Run run = run("AndroidNXT", "live_broadcast", new String[]{"13800000000"}, true);
        assertEquals("call_success", run.returned);
        assertTrue(run.did("onProfileSignIn phone 13800000000"));
        assertTrue(run.did(LIVE_MAIN));
        // An empty login shows a toast and starts nothing.
        HostExample.Run failed = run("AndroidNXT", "live_broadcast", new String[]{""}, true);
        assertTrue(failed.did("toast login is empty"));
        assertFalse(failed.did(LIVE_MAIN));
    }

    @Test
    public void ccbPayNeedsThreeArgsWithANumberFirst() throws Exception {
        HostExample.Run run = run("AndroidNXT", "ccb_pay", new String[]{"12.5", "a", "b"}, true);
        assertEquals("call_success", run.returned);
        // The call succeeds and shows this toast text.
        assertTrue(run.did("toast 支付接口过时"));
        // A first argument that is not a number, or fewer than three arguments, fails.
        assertEquals("call_fail", run("AndroidNXT", "ccb_pay", new String[]{"x", "a", "b"}, true).returned);
        assertEquals("call_fail", run("AndroidNXT", "ccb_pay", new String[]{"12.5", "a"}, true).returned);
    }

    @Test
    public void ccbPayParamsAnswersThePage() throws Exception {
        // Without a prepared answer the page gets onCcbFail.
        assertTrue(run("AndroidNXT", "ccb_pay_params", new String[]{"ORDERID=1"}, true).did("evalJS onCcbFail("));
        CcbPayPlatform.answerPaidForTest(Collections.singletonMap("SUCCESS", "Y"));
        // Unescaped, the script reads onCcbSuccess("{\"SUCCESS\":\"Y\"}"): the answer map as JSON,
        // quoted as a JavaScript string.
        assertTrue(run("AndroidNXT", "ccb_pay_params", new String[]{"ORDERID=1"}, true)
                .did("evalJS onCcbSuccess(\"{\\\"SUCCESS\\\":\\\"Y\\\"}\")"));
        // No arguments fails.
        assertEquals("call_fail", run("AndroidNXT", "ccb_pay_params", new String[0], true).returned);
    }

    @Test
    public void clearCacheEmptiesBothCaches() throws Exception {
        // A file one directory deep in the internal cache, to check removal goes into
        // subdirectories.
        File inner = new File(app.getCacheDir(), "d/a");
        assertTrue(inner.getParentFile().mkdirs() && inner.createNewFile());
        File outer = new File(app.getExternalCacheDir(), "b");
        assertTrue(outer.createNewFile());
        assertEquals("call_success", run("AndroidNXT", "clearCache", new String[0], true).returned);
        assertFalse(inner.exists());
        assertFalse(outer.exists());
    }

    @Test
    public void openWxAppSendsWeChatTheLaunchRequest() throws Exception {
        HostExample.Run run = run("AndroidNXT", "openWxApp", new String[]{"wx1", "gh_1", "pages/a"}, true);
        assertEquals("call_success", run.returned);
        // Success is returned even though the run logged a failed send.
        assertTrue(run.did("sendReq failed"));
        // One argument instead of three fails.
        assertEquals("call_fail", run("AndroidNXT", "openWxApp", new String[]{"wx1"}, true).returned);
    }

    @Test
    public void imeiCallsBackTheDeviceIdOrPermissionError() throws Exception {
        // Denied, the callback carries "permission_error" with status 2. Granted, it carries the
        // emulated IMEI with status 1.
        assertTrue(run("AndroidNXT", "imei", new String[]{"cb", "x"}, false)
                .did("evalJS plusCallback(\"cb\",\"permission_error\",2,false)"));
        assertTrue(run("AndroidNXT", "imei", new String[]{"cb", "x"}, true)
                .did("evalJS plusCallback(\"cb\",\"" + HostExample.IMEI + "\",1,false)"));
    }

    @Test
    public void unknownActionFails() throws Exception {
        assertEquals("call_fail", run("AndroidNXT", "nothing", new String[0], true).returned);
    }

    /** Calls gps on a page whose location permissions are granted already. */
    private LocationManager gps(boolean gpsOn) throws Exception {
        // Granted up front, so gps asks for nothing and no dialog needs answering.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        // execute runs directly rather than through run, so the test can keep the LocationManager
        // and feed a fix later.
        HostExample.load(activity, "AndroidNXT").execute(new AdaWebview(activity, HostExample.PAGE), "gps", new String[]{"cb"});
        shadowOf(Looper.getMainLooper()).idle();
        return locationManager;
    }

    /**
     * Coordinates the gps test looks for in the callback JSON.
     */
    private static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(120.25);
        return location;
    }

    private static List<ShadowLog.LogItem> callbacks() {
        // Each page callback is logged under this tag, so the list size counts callbacks.
        return ShadowLog.getLogsForTag("AdaWebview");
    }

    @Test
    public void gpsCallsBackTheFix() throws Exception {
        shadowOf(gps(true)).simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callbacks().size());
        String script = callbacks().get(0).msg;
        // The JSON sits inside a JavaScript string, so its quotes appear escaped. Status 1 marks
        // success.
        assertTrue(script, script.contains("\\\"latitude\\\":31.5,\\\"longitude\\\":120.25") && script.endsWith(",1,false)"));
    }

    @Test
    public void gpsOffAnswersErrorAtOnce() throws Exception {
        gps(false);
        // With the provider off the error, status 2, is sent during gps itself, before any fix.
        assertEquals(1, callbacks().size());
        assertTrue(callbacks().get(0).msg.endsWith(",2,false)"));
    }

    @Test
    public void aFixAfterTheTimeoutLeavesTheErrorAlone() throws Exception {
        LocationManager locationManager = gps(true);
        // 5000 ms of emulated time; the test expects gps's timeout to have fired within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        shadowOf(locationManager).simulateLocation(fix());
        shadowOf(Looper.getMainLooper()).idle();
        // Still one callback: the late fix adds nothing after the timeout error.
        assertEquals(1, callbacks().size());
        assertTrue(callbacks().get(0).msg.endsWith(",2,false)"));
    }

    @Test
    public void printPdfUrlPrintsTheDownloadedPdf() throws Exception {
        final byte[] pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, read back below for the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        try {
            run("AndroidNXT", "printPdfUrl", new String[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/a.pdf"}, true);
        } finally {
            server.stop(0);
        }
        // The download is stored byte for byte as p.pdf in the external cache.
        assertArrayEquals(pdf, Files.readAllBytes(new File(app.getExternalCacheDir(), "p.pdf").toPath()));
        PrintDocumentAdapter adapter = HostExample.PrintSystem.adapter;
        assertTrue(adapter instanceof PdfPrintAdapter);
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // A null oldAttributes mirrors a first layout.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                        info[0] = documentInfo;
                    }
                }, null);
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info[0].getContentType());
        File job = new File(app.getCacheDir(), "job.pdf");
        assertEquals("finished", write(adapter, job));
        assertArrayEquals(pdf, Files.readAllBytes(job.toPath()));
        // Points at a file never created, so onWrite must report failure.
        PdfPrintAdapter missing = new PdfPrintAdapter(app, UriUtil.fromFile(new File(app.getExternalCacheDir(), "none.pdf"), app));
        assertTrue(write(missing, job).startsWith("failed"));
    }

    /** Drives onWrite as the print system does; answers how the adapter reported it. */
    private static String write(PrintDocumentAdapter adapter, File to) throws IOException {
        final String[] answer = new String[1];
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(to,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            answer[0] = "finished";
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            answer[0] = "failed " + error;
                        }
                    });
        }
        return answer[0];
    }
}
