/*
 * Maps a media key press to one of five command words and rebroadcasts it as a plain intent. A
 * press and its release arrive as separate intents, so only the down half is used. Keys outside
 * the switch end the call without sending anything.
 */
package com.jalbebex.jbsmartbulb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver: turns the speaker's and headset's keys into the music command broadcast that
 * MainActivity's MusicControlBroadcast handles.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String command;
		switch (event.getKeyCode()) {
			// The headset hook counts as play-pause, so a single-button headset toggles playback
			// too.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				command = "play-pause";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				command = "play";
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				command = "pause";
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = "next";
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = "pre";
				break;
			default:
				return;
		}
		Intent commandIntent = new Intent("com.bluetooth.music.musicservicecommand");
		commandIntent.putExtra("command", command);
		context.sendBroadcast(commandIntent);
	}
}
