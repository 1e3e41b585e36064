package wellemex.util.location;

import android.location.Location;

/**
 * When success is false, provider and location are null. On success, provider names the one that gave the fix.
 */
public interface LocationAnswer {
    void onLocationResult(boolean success, String provider, Location location);
}
