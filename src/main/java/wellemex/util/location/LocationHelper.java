/*
 * Starts one-shot location requests for an activity. Each request first asks PermissionHelper for
 * fine and coarse location. Only when all are granted does it start a LocRequest with the current
 * timeout and a main-looper handler that runs the timeout. The activity's permission results are
 * passed on to PermissionHelper through onRequestPermissionsResult.
 */
package wellemex.util.location;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import wellemex.util.permission.PermissionHelper;
import wellemex.util.permission.PermissionRequestCallBack;
import wellemex.util.permission.PermissionResult;

public class LocationHelper {

    public static final int MESSAGE_TYPE_LOG = 100;
    public static boolean isLog = false;

    private PermissionHelper permissionHelper;
    private Activity activity;

    /**
     * Request code given to PermissionHelper; setRequestCode keeps both in step.
     */
    private int requestCode = 202;
    /**
     * Milliseconds, copied into each LocRequest when it starts, so a change affects only later
     * requests.
     */
    private int overTime = 5000;

    private Handler handler;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        permissionHelper = new PermissionHelper(activity);
        permissionHelper.setRequestCode(requestCode);
        handler = new Handler(Looper.getMainLooper());
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Differs from requestLocation only in passing FAST as the mode to LocRequest.
     */
    public void requestLocationFast(final LocationAnswer answer) {
        permissionHelper.request(new PermissionRequestCallBack() {

            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                // When any permission is refused, no request starts and answer is never called.
                if (result.isAllPass()) {
                    new LocRequest(LocRequest.RequestMode.FAST,
                            activity, answer, overTime, handler).request();
                }
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestLocation(final LocationAnswer answer) {
        permissionHelper.request(new PermissionRequestCallBack() {

            @Override
            public void onPermissionsRequestDone(PermissionResult result) {
                if (result.isAllPass()) {
                    new LocRequest(LocRequest.RequestMode.NORMAL,
                            activity, answer, overTime, handler).request();
                }
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public int getOverTime() {
        return overTime;
    }

    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        // Also passed to PermissionHelper so it holds the new code too.
        permissionHelper.setRequestCode(requestCode);
    }
}
