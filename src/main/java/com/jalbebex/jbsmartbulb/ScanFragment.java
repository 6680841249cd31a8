/*
 * Each time the view is made, this empties the device list, installs a discovery listener on the
 * activity's connector and starts discovery. Found devices are added to mDevices and the adapter
 * together, so a tapped row's position is also its device's index.
 */
package com.jalbebex.jbsmartbulb;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actions.ibluz.factory.IBluzDevice;

import java.util.ArrayList;

/**
 * Lists the Bluetooth devices that discovery finds; tapping one connects it. MainActivity's
 * OnConnectionListener does the rest.
 */
public class ScanFragment extends Fragment {

	/**
	 * Kept in the same order as the adapter's rows; the click handler depends on the two indexes
	 * matching.
	 */
	private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan, container, false);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1);
		ListView deviceList = (ListView) view.findViewById(R.id.device_list);
		deviceList.setAdapter(adapter);
		final IBluzDevice connector = ((MainActivity) getActivity()).getBluzConnector();
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connector.connect(mDevices.get(position));
			}
		});
		// Cleared before discovery starts, so devices from an earlier view do not offset the new,
		// empty adapter.
		mDevices.clear();
		connector.setOnDiscoveryListener(new IBluzDevice.OnDiscoveryListener() {
			@Override
			public void onFound(BluetoothDevice device) {
				// A device may be reported more than once; BluetoothDevice equality compares
				// addresses, so a repeat adds no second row.
				if (!mDevices.contains(device)) {
					mDevices.add(device);
					// A device without a name is shown by its hardware address.
					adapter.add(device.getName() != null ? device.getName() : device.getAddress());
				}
			}
		});
		connector.startDiscovery();
		return view;
	}
}
