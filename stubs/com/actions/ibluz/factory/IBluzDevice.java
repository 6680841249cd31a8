/*
 * Stand-in for the speaker's SDK (com.actions.ibluz, the chip maker's, not served by any registry): only the
 * members that the app calls. The real device is not rebuilt; see BluzDeviceFactory.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

	void setOnConnectionListener(OnConnectionListener listener);

	void setOnDiscoveryListener(OnDiscoveryListener listener);

	void startDiscovery();

	void connect(BluetoothDevice device);

	void disconnect(BluetoothDevice device);

	BluetoothDevice getConnectedDevice();

	void release();

	interface OnConnectionListener {
		void onConnected(BluetoothDevice device);

		void onDisconnected(BluetoothDevice device);
	}

	interface OnDiscoveryListener {
		void onFound(BluetoothDevice device);
	}
}
