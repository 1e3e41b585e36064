/*
 * Tests BlueDeviceActivity with Robolectric's Bluetooth shadows. Bonded devices must be listed in
 * adapter order. Search runs discovery for ten seconds with its button disabled. A device found
 * twice must be listed once, and a tap hands it to the OnDeviceClick passed in the intent and
 * finishes. Without Bluetooth support, search must leave the button usable.
 */
package wellemex.util.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nxt.xxtfw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlueDeviceActivityTest {

    /**
     * Static, so the choice is visible whichever Choose instance the activity receives from the
     * intent.
     */
    static BluetoothDevice chosen;

    static class Choose implements BlueDeviceActivity.OnDeviceClick {
        @Override
        public void onChooseDevice(BluetoothDevice device) {
            chosen = device;
        }
    }

    /**
     * Gets the device for this MAC address from the default adapter and names it through its
     * shadow.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void listsBondedAndFoundDevicesSearchesForTenSecondsAndHandsOnTheTappedOne() {
        BluetoothDevice printer = device("00:11:22:33:44:55", "Printer");
        BluetoothDevice scale = device("00:11:22:33:44:66", "Scale");
        // LinkedHashSet keeps the order, so row 0 is Printer and row 1 carries the scale's MAC.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(printer, scale)));
        Intent intent = new Intent().putExtra(BlueDeviceActivity.KEY_ON_DEVICE_CLICK, new Choose());
        BlueDeviceActivity activity = Robolectric.buildActivity(BlueDeviceActivity.class, intent).setup().get();

        RecyclerView bonded = activity.findViewById(R.id.recyclerView_conned);
        assertEquals(2, bonded.getChildCount());
        assertEquals("Printer", ((TextView) bonded.getChildAt(0).findViewById(R.id.textView_name)).getText().toString());
        assertEquals("00:11:22:33:44:66", ((TextView) bonded.getChildAt(1).findViewById(R.id.textView_mac)).getText().toString());

        View search = activity.findViewById(R.id.button_search);
        search.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertFalse(search.isEnabled());
        // Ten seconds of emulated time end the search: discovery stops and the button is enabled
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(search.isEnabled());

        BluetoothDevice found = device("00:11:22:33:44:77", "Pad");
        // The same device is broadcast twice to check it is listed once.
        for (int i = 0; i < 2; i++) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView news = activity.findViewById(R.id.recyclerView_new);
        // Counted through the adapter, since not every item need have a laid-out child view.
        assertEquals(1, news.getAdapter().getItemCount());

        news.getChildAt(0).performClick();
        assertSame(found, chosen);
        // Choosing a device also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchWithoutBluetoothLeavesTheScreenUsable() {
        // The default adapter then reports no Bluetooth support, so the search button is pressed
        // with no discovery possible.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BlueDeviceActivity activity = Robolectric.buildActivity(BlueDeviceActivity.class).setup().get();
        View search = activity.findViewById(R.id.button_search);
        search.performClick();
        assertTrue(search.isEnabled());
    }
}
