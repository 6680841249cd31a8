/*
 * One button: with no speaker link it shows the no-link error, otherwise it opens the activity's
 * disconnect confirmation. The link is dropped only once that dialog is confirmed.
 */
package com.jalbebex.jbsmartbulb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The setting screen: disconnects the speaker.
 */
public class SettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		view.findViewById(R.id.disconnect_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				if (MainActivity.mBluzManager == null) {
					activity.showNoLinkError();
				} else {
					activity.showDisconncetDialog();
				}
			}
		});
		return view;
	}
}
