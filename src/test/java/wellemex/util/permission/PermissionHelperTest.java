/*
 * Checks, under Robolectric, that PermissionHelper answers at once when every permission is
 * already held, asks the system only for those still missing, and acts only on results carrying
 * its own request code. One list gathers every result the helper hands back, so its size and order
 * show how many answers came and when.
 */
package wellemex.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    @Test
    public void asksForTheMissingOnesAndAnswersItsOwnRequestCodeOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Camera is granted before any request, so the first request needs no dialog and the
        // second lacks only audio.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionHelper helper = new PermissionHelper(activity);
        helper.setRequestCode(7);
        List<PermissionResult> results = new ArrayList<>();

        helper.request(results::add, CAMERA);
        // The answer arrives during request itself, since no permission result has been fed in
        // yet.
        assertTrue(results.get(0).isAllPass());

        helper.request(results::add, CAMERA, AUDIO);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Only the missing AUDIO goes to the system; the already-held CAMERA is left out.
        assertArrayEquals(new String[]{AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Code 8 is not the helper's 7, so nothing is delivered and the list keeps its one result.
        helper.onRequestPermissionsResult(8, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());

        helper.onRequestPermissionsResult(7, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, results.size());
        assertTrue(results.get(1).isPass(CAMERA));
        // The second result joins the camera grant held beforehand with the user's denial of
        // audio.
        assertFalse(results.get(1).isPass(AUDIO));
        assertFalse(results.get(1).isAllPass());

        helper.request(results::add, AUDIO);
        helper.onRequestPermissionsResult(7, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(results.get(2).isPass(AUDIO));
        assertTrue(results.get(2).isAllPass());
    }
}
