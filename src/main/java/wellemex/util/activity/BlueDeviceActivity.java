/*
 * Shows a Bluetooth device picker with two lists: devices already bonded to the local adapter,
 * filled once in onCreate, and devices found by discovery, added as found broadcasts arrive. The
 * search button starts discovery, and a main-looper handler ends it after a fixed delay. Tapping a
 * row reaches clickDevice through DeviceAdapter's view holder. clickDevice hands the device to the
 * OnDeviceClick callback from the launching intent and closes the screen. onDestroy cancels any
 * running discovery and unregisters the receiver.
 */
package wellemex.util.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nxt.xxtfw.R;

import java.io.Serializable;

import wellemex.util.adapter.DeviceAdapter;

public class BlueDeviceActivity extends AppCompatActivity {

    /**
     * Same key the system uses for the device extra on found broadcasts, which the receiver reads
     * directly.
     */
    public static final String KEY_DEVICE = BluetoothDevice.EXTRA_DEVICE;
    public static final String ACTION_DEVICE_FOUND = BluetoothDevice.ACTION_FOUND;
    /**
     * The receiver accepts it but takes no action on it.
     */
    public static final String ACTION_DISCOVERY_FINISHED = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
    /**
     * Intent extra key under which a caller stores a serializable OnDeviceClick; onCreate casts
     * whatever is stored there to that interface.
     */
    public static final String KEY_ON_DEVICE_CLICK = "deviceClick";

    private BluetoothAdapter bluetoothAdapter;
    private DeviceAdapter deviceAdapter;
    /**
     * Holds devices found by discovery, kept apart from the bonded devices in deviceAdapter.
     */
    private DeviceAdapter newDeviceAdapter;
    RecyclerView recyclerViewDevices;
    RecyclerView recyclerViewNew;
    private Handler handler;

    private OnDeviceClick onDeviceClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        // Bound to the main looper so the delayed runnable in onClick re-enables the button on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        recyclerViewDevices = findViewById(R.id.recyclerView_conned);
        recyclerViewNew = findViewById(R.id.recyclerView_new);
        recyclerViewDevices.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerViewNew.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        deviceAdapter = new DeviceAdapter(this);
        newDeviceAdapter = new DeviceAdapter(this);
        recyclerViewDevices.setAdapter(deviceAdapter);
        recyclerViewNew.setAdapter(newDeviceAdapter);

        // getDefaultAdapter gives null when there is no Bluetooth; then both lists stay empty and
        // the search button does nothing.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // Skips a device already in the list so a bonded device gets only one row.
                if (!deviceAdapter.getDevices().contains(device))
                    deviceAdapter.getDevices().add(device);
            }
            // One full refresh after the loop instead of one per insert.
            deviceAdapter.notifyDataSetChanged();
        }

        // Null when the launcher stored no callback; clickDevice then just closes the screen.
        onDeviceClick = (OnDeviceClick) getIntent().getSerializableExtra(KEY_ON_DEVICE_CLICK);

        // Found and finished broadcasts share one receiver, which tells them apart by action.
        registerReceiver(receiver, new IntentFilter(ACTION_DEVICE_FOUND));
        registerReceiver(receiver, new IntentFilter(ACTION_DISCOVERY_FINISHED));
    }

    /**
     * Search button. It stays disabled while discovery runs. After 10 * 1000 = 10,000 ms it is
     * re-enabled, and discovery is cancelled if still running. Without Bluetooth it does nothing.
     */
    public void onClick(final View v) {
        if (v.getId() == R.id.button_search && bluetoothAdapter != null) {
            v.setEnabled(false);
            // Results arrive later as found broadcasts to receiver, not from this call.
            bluetoothAdapter.startDiscovery();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                }
            }, 10 * 1000);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_DEVICE_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && device.getAddress() != null) {
                        // Repeat reports of the same device add no second row, and the list is
                        // refreshed only when something was added.
                        if (!newDeviceAdapter.getDevices().contains(device)) {
                            newDeviceAdapter.getDevices().add(device);
                            newDeviceAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case ACTION_DISCOVERY_FINISHED:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scan still running before the receiver registered in onCreate is removed.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(receiver);
    }

    /**
     * Called from DeviceAdapter's view holder with the tapped row's device; notifies the callback
     * if one was given and finishes the activity either way.
     */
    public void clickDevice(BluetoothDevice device) {
        if (onDeviceClick != null) {
            onDeviceClick.onChooseDevice(device);
        }
        finish();
    }

    /**
     * Extends Serializable so an implementation can be put in the launching intent under
     * KEY_ON_DEVICE_CLICK.
     */
    public interface OnDeviceClick extends Serializable {
        void onChooseDevice(BluetoothDevice device);
    }
}
