package wellemex.util.location;

import android.location.Location;

/**
 * When success is false, mode and location are null. On success, mode is the provider name.
 */
public interface LocationAnswer {
    void onLocationResult(boolean success, String locationMode, Location location);
}
