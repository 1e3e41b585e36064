/*
 * Backs one RecyclerView list of Bluetooth devices. Callers add to the list returned by getDevices
 * and then call notifyDataSetChanged themselves. Each row shows a device's name and address, and
 * its view holder keeps the bound device. A tap passes that device to
 * BlueDeviceActivity.clickDevice when the adapter's context is that activity.
 */
package wellemex.util.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nxt.xxtfw.R;

import java.util.ArrayList;

import wellemex.util.activity.BlueDeviceActivity;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * Handed out as-is by getDevices, so outside adds change what is drawn once the caller
     * notifies.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Used to inflate rows and, in ViewHolder.onClick, as the target for taps; a context of any
     * other type makes taps do nothing.
     */
    private Context context;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BluetoothDevice device = devices.get(position);
        // Holders are reused, so each bind overwrites the device that a tap on this row will
        // report.
        viewHolder.device = device;
        // A device with no known name gives null here, which the TextView shows as empty text.
        viewHolder.textName.setText(device.getName());
        viewHolder.textMac.setText(device.getAddress());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public ArrayList<BluetoothDevice> getDevices() {
        return devices;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BluetoothDevice device;
        TextView textName;
        TextView textMac;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textName = itemView.findViewById(R.id.textView_name);
            textMac = itemView.findViewById(R.id.textView_mac);
        }

        @Override
        public void onClick(View v) {
            if (context instanceof BlueDeviceActivity) {
                ((BlueDeviceActivity) context).clickDevice(device);
            }
        }
    }
}
