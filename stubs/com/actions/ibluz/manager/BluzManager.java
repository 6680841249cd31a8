/*
 * Stand-in for the speaker's SDK (com.actions.ibluz, the chip maker's, not served by any registry): only the
 * members that the app calls. It keeps the speaker's state (volume, EQ, lamp), answers from it later on the
 * main looper, and logs every command under the tag "BluzManager".
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.actions.ibluz.factory.IBluzDevice;

import java.util.Arrays;

public class BluzManager {
	private static final String TAG = "BluzManager";
	private static final int READ = 3, WRITE = 4, LAMP = 130;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluzManagerData.OnGlobalUIChangedListener mUIChangedListener;
	private BluzManagerData.OnCustomCommandListener mCustomCommandListener;
	private int mVolume = 16;
	private int mEQMode;
	private int[] mEQParam = new int[7];
	/** The lamp as the custom commands pack it: R<<16 | B<<8 | G, and brightness<<8 | isCheck. */
	private int mLampColor = 0xFFFFFF, mLampState = 0xFF << 8 | 80;

	public BluzManager(Context context, IBluzDevice device,
	                   final BluzManagerData.OnManagerReadyListener listener) {
		Log.i(TAG, "manager for " + device.getConnectedDevice());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReady();
			}
		});
	}

	public static int buildKey(int type, int cmd) {
		return type << 16 | cmd;
	}

	public void setSystemTime() {
		Log.i(TAG, "setSystemTime " + System.currentTimeMillis());
	}

	public void setForeground(boolean foreground) {
		Log.i(TAG, "setForeground " + foreground);
	}

	public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
		mUIChangedListener = listener;
		reportVolume();
	}

	public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
		mCustomCommandListener = listener;
	}

	public void setVolume(int volume) {
		mVolume = Math.max(0, Math.min(31, volume));
		Log.i(TAG, "setVolume " + mVolume);
		reportVolume();
	}

	private void reportVolume() {
		if (mUIChangedListener != null) {
			mUIChangedListener.onVolumeChanged(mVolume, mVolume == 0);
		}
	}

	public void setEQMode(int mode) {
		mEQMode = mode;
		Log.i(TAG, "setEQMode " + mode);
		if (mUIChangedListener != null) {
			mUIChangedListener.onEQChanged(mEQMode);
		}
	}

	public void setEQParam(int[] bandLevels) {
		mEQParam = bandLevels.clone();
		Log.i(TAG, "setEQParam " + Arrays.toString(mEQParam));
	}

	public void sendCustomCommand(final int key, int arg1, int arg2, byte[] data) {
		Log.i(TAG, "sendCustomCommand " + (key >> 16) + "/" + (key & 0xFFFF) + " " + arg1 + " " + arg2);
		if (key == buildKey(WRITE, LAMP)) {
			mLampColor = arg1;
			mLampState = arg2;
		} else if (key == buildKey(READ, LAMP)) {
			final int color = mLampColor, state = mLampState;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCustomCommandListener != null) {
						mCustomCommandListener.onReady(key, color, state, new byte[0]);
					}
				}
			});
		}
	}

	public void release() {
		Log.i(TAG, "release");
		mUIChangedListener = null;
		mCustomCommandListener = null;
	}
}
