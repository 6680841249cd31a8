/*
 * Stand-in for the speaker's SDK (com.actions.ibluz, the chip maker's, not served by any registry): the
 * listener types that the app implements.
 */
package com.actions.ibluz.manager;

public class BluzManagerData {

	public interface OnManagerReadyListener {
		void onReady();
	}

	public interface OnCustomCommandListener {
		void onReady(int key, int arg1, int arg2, byte[] data);
	}

	public interface OnGlobalUIChangedListener {
		void onEQChanged(int value);

		void onBatteryChanged(int value, boolean isCharging);

		void onVolumeChanged(int value, boolean isMute);

		void onModeChanged(int value);
	}
}
