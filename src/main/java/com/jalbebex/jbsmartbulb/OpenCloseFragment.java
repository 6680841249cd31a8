/*
 * Keeps the picked time in MainActivity's select_Hour and select_Minute, so it survives the view
 * being rebuilt. When a button is pressed, it sends that time with an on or off flag. Without a
 * speaker link a button shows the error and sends nothing.
 */
package com.jalbebex.jbsmartbulb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.actions.ibluz.manager.BluzManager;

/**
 * The on/off timer: picks an hour and minute and sends a timed switch-on or switch-off.
 */
public class OpenCloseFragment extends Fragment implements View.OnClickListener {

	private MainActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_open_close, container, false);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// The 24-hour view keeps the hour in 0..23, which fits the high byte of the packed time.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mActivity.select_Hour);
		timePicker.setCurrentMinute(mActivity.select_Minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mActivity.select_Hour = hourOfDay;
				mActivity.select_Minute = minute;
			}
		});
		view.findViewById(R.id.timed_on_button).setOnClickListener(this);
		view.findViewById(R.id.timed_off_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (MainActivity.mBluzManager == null) {
			mActivity.showNoLinkError();
			return;
		}
		// arg1: 1 switches on, 0 switches off; arg2: the time as hour<<8 | minute.
		int on = v.getId() == R.id.timed_on_button ? 1 : 0;
		// Worked example: a timed off at 7:30 sends arg1 0 and arg2 7<<8 | 30 = 1822.
		MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), on,
				mActivity.select_Hour << 8 | mActivity.select_Minute, new byte[0]);
	}
}
