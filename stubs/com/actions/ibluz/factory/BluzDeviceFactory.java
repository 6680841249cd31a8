/*
 * Stand-in for the speaker's SDK (com.actions.ibluz, the chip maker's, not served by any registry): only the
 * members that the app calls. Discovery hands on to Android's BluetoothAdapter; connecting keeps the device
 * and reports to the listener later on the main looper, as a real link would.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

public class BluzDeviceFactory {

	public static IBluzDevice getDevice(Context context) {
		return new BluzDevice(context);
	}

	private static class BluzDevice extends BroadcastReceiver implements IBluzDevice {
		private final Context mContext;
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private OnConnectionListener mConnectionListener;
		private OnDiscoveryListener mDiscoveryListener;
		private BluetoothDevice mConnectedDevice;
		private boolean mListening;

		BluzDevice(Context context) {
			mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null && mDiscoveryListener != null) {
				mDiscoveryListener.onFound(device);
			}
		}

		@Override
		public void setOnConnectionListener(OnConnectionListener listener) {
			mConnectionListener = listener;
		}

		@Override
		public void setOnDiscoveryListener(OnDiscoveryListener listener) {
			mDiscoveryListener = listener;
		}

		@Override
		public void startDiscovery() {
			if (!mListening) {
				mContext.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_FOUND));
				mListening = true;
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.startDiscovery();
			}
		}

		@Override
		public void connect(final BluetoothDevice device) {
			// Nothing is opened over Bluetooth in this stub: the device is only stored and
			// onConnected is always posted, so a connect here never fails, unlike the speaker's
			// SDK, which must set up a real link before it can report one.
			mConnectedDevice = device;
			report(device, true);
		}

		@Override
		public void disconnect(BluetoothDevice device) {
			mConnectedDevice = null;
			report(device, false);
		}

		private void report(final BluetoothDevice device, final boolean connected) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mConnectionListener == null) {
						return;
					}
					if (connected) {
						mConnectionListener.onConnected(device);
					} else {
						mConnectionListener.onDisconnected(device);
					}
				}
			});
		}

		@Override
		public BluetoothDevice getConnectedDevice() {
			return mConnectedDevice;
		}

		@Override
		public void release() {
			if (mListening) {
				mContext.unregisterReceiver(this);
				mListening = false;
			}
		}
	}
}
