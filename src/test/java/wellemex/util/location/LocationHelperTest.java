/*
 * Checks that LocationHelper.requestLocationFast uses the request code and timeout set before the
 * call. A permission result with another code changes nothing. With no fix the callback fires
 * once, with false, exactly at the 1000 ms mark.
 */
package wellemex.util.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void requestLocationFastKeepsTheRequestCodeAndTimeoutSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationHelper helper = new LocationHelper(activity);
        helper.setRequestCode(300);
        helper.setOverTime(1000);
        final List<Boolean> answers = new ArrayList<>();
        helper.requestLocationFast((success, mode, location) -> answers.add(success));

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Fine location is the first permission asked for.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // 202 differs from the 300 set above, so this result is ignored.
        helper.onRequestPermissionsResult(202, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(0, answers.size());
        helper.onRequestPermissionsResult(300, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // At 999 ms the timeout has not fired; one more millisecond makes 1000 and it answers
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, answers.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
    }
}
