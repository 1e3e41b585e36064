/*
 * Runs one GPS fix attempt per request call and reports the outcome to a LocationAnswer. The first
 * location update and the timeout posted on the given handler both check the shared isDone flag.
 * Whichever runs first calls endRequest, which sets the flag and removes the listener, so the
 * later one does nothing. With the GPS provider off, failure is reported at once and no listener
 * or timer is set.
 */
package wellemex.util.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import wellemex.util.Zlog;

public class LocRequest {

    public enum RequestMode {
        FAST,
        NORMAL
    }

    private LocationManager locationManager;
    private RequestMode requestMode = RequestMode.NORMAL;
    private Activity activity;
    private LocationAnswer answer;
    private boolean isGps;
    /**
     * Milliseconds before the timeout reports failure; the constructor always replaces this
     * default.
     */
    private int overTime = 5 * 1000;
    private Handler handler;
    /**
     * Set only by endRequest and read by the listener and the timeout, so only the first of them
     * reports.
     */
    private boolean isDone = false;

    public LocRequest(RequestMode requestMode, Activity activity,
                      LocationAnswer answer, int overTime, Handler handler) {
        this.requestMode = requestMode;
        this.activity = activity;
        this.answer = answer;
        this.overTime = overTime;
        this.handler = handler;
    }

    public void request() {
        // Cleared so each call starts with no result reported yet.
        isDone = false;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Zlog.syso("loc.isGps:" + isGps);
        if (isGps) {
            // Registers gpsListener for a single GPS fix; its onLocationChanged ends the request
            // and reports success.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gpsListener, null);
            // Timeout path: unless a fix has already ended the request, ends it and reports failure.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Zlog.syso("loc.checkIsDone:" + isDone);
                    if (!isDone) {
                        endRequest();
                        answer.onLocationResult(false, null, null);
                    }
                }
            }, overTime);
        } else {
            answer.onLocationResult(false, null, null);
        }
    }

    private void endRequest() {
        Zlog.syso("loc.stop.isGps:" + isGps);
        isDone = true;
        if (isGps) {
            locationManager.removeUpdates(gpsListener);
        }
        // request fetches the manager again on each call, so dropping it here is safe for a later
        // request.
        locationManager = null;
    }

    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Ignores a fix that arrives after the timeout has already reported failure.
            if (isDone) return;
            Zlog.syso("loc.gpsLocListener:" + location);
            endRequest();
            answer.onLocationResult(true, LocationManager.GPS_PROVIDER, location);
        }

        // Status and provider changes are ignored; only a fix or the timeout ends the request.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

}
