/*
 * Checks which of the given permissions the app already holds, answers at once when all are held,
 * and otherwise asks the system for only the missing ones. request fills a shared map with the
 * current state and keeps the callback. onRequestPermissionsResult overwrites the answered entries
 * and hands the same map to the callback. A new request replaces both, so only the latest request
 * can be answered.
 */
package wellemex.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks Android for the permissions not yet granted. The Activity's permission results must be passed
 * to onRequestPermissionsResult; only those with this helper's request code answer its callback.
 */
public class PermissionHelper {

    private Activity activity;
    /**
     * The result handler compares against the value held when the result arrives, so changing this
     * between request and result drops the answer.
     */
    private int requestCode = 201;
    /**
     * Non-null only while a system request is pending.
     */
    private PermissionRequestCallBack callBack;
    /**
     * LinkedHashMap keeps the order the permissions were asked in; PermissionResult holds this map
     * itself.
     */
    private Map<String, Boolean> granted;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void request(PermissionRequestCallBack callBack, String... permissions) {
        granted = new LinkedHashMap<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean pass = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            // A permission listed twice gets one map entry but goes into missing twice.
            granted.put(permission, pass);
            if (!pass) {
                missing.add(permission);
            }
        }
        // With nothing missing, including an empty permissions list, the callback runs
        // synchronously and no dialog is shown; an empty list gives isAllPass true.
        if (missing.isEmpty()) {
            callBack.onPermissionsRequestDone(new PermissionResult(granted));
            return;
        }
        this.callBack = callBack;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or arriving with no request pending, are ignored.
        if (requestCode != this.requestCode || callBack == null) {
            return;
        }
        // Stops at the shorter array, so an empty grantResults leaves the checked values as they
        // were.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        // Cleared before the call, so a callback that starts a new request keeps its own callBack
        // instead of having it wiped afterwards.
        PermissionRequestCallBack done = callBack;
        callBack = null;
        done.onPermissionsRequestDone(new PermissionResult(granted));
    }
}
