/*
 * Shows the lamp colour and brightness held in MainActivity's mColor and Progress. On each finger
 * lift it copies all four bars back into those fields and sends them in one custom command. Moving
 * a bar sends nothing, since only the release handler has a body.
 */
package com.jalbebex.jbsmartbulb;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.actions.ibluz.manager.BluzManager;

/**
 * The lamp: red, green and blue bars and a brightness bar, written to the speaker when released.
 */
public class ColorFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

	private MainActivity mActivity;
	private SeekBar mRedBar, mGreenBar, mBlueBar, mBrightnessBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_color, container, false);
		mRedBar = initBar(view, R.id.red_seekbar, Color.red(mActivity.mColor));
		mGreenBar = initBar(view, R.id.green_seekbar, Color.green(mActivity.mColor));
		mBlueBar = initBar(view, R.id.blue_seekbar, Color.blue(mActivity.mColor));
		mBrightnessBar = initBar(view, R.id.brightness_seekbar, mActivity.Progress);
		return view;
	}

	/**
	 * Finds a bar, sets its starting value and routes its touch callbacks to this fragment, then
	 * returns it for the field.
	 */
	private SeekBar initBar(View view, int id, int progress) {
		SeekBar seekBar = (SeekBar) view.findViewById(id);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
		return seekBar;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Checked first, so with no link the stored colour and brightness stay as they were while
		// the bars keep showing the unsent values.
		if (MainActivity.mBluzManager == null) {
			mActivity.showNoLinkError();
			return;
		}
		// Worked example: red 0x10, green 0x30 and blue 0x20 give a colour argument of 0x102030.
		// Brightness 100 with isCheck 80 gives 100<<8 | 80 = 25680.
		int red = mRedBar.getProgress(), green = mGreenBar.getProgress(), blue = mBlueBar.getProgress();
		mActivity.mColor = Color.rgb(red, green, blue);
		mActivity.Progress = mBrightnessBar.getProgress();
		// Packed as MainActivity's OnCustomCommandListener unpacks it: R<<16 | B<<8 | G.
		MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 130),
				red << 16 | blue << 8 | green, mActivity.Progress << 8 | mActivity.isCheck, new byte[0]);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}
}
