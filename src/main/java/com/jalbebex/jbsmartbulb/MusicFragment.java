/*
 * Fills a two-line list from MainActivity.musicList and keeps three views in step through
 * callbacks the activity fires: the play button's label on state changes, the track name once a
 * player is prepared, and the list once loading completes. All playback goes through
 * mActivity.playMusic with a small code: 1 while playing, 0 otherwise, 2 previous, 3 next, and any
 * other code plays the track at the static play_id.
 */
package com.jalbebex.jbsmartbulb;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The music screen: the phone's tracks, the current one, and previous, play/pause and next.
 */
public class MusicFragment extends Fragment implements MainActivity.OnMusicStateChangleListener,
		View.OnClickListener {

	private MainActivity mActivity;
	private ArrayAdapter<MusicData> mAdapter;
	private TextView mMusicName;
	private Button mPlayButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		mMusicName = (TextView) view.findViewById(R.id.music_name);
		mPlayButton = (Button) view.findViewById(R.id.play_button);
		mPlayButton.setOnClickListener(this);
		view.findViewById(R.id.previous_button).setOnClickListener(this);
		view.findViewById(R.id.next_button).setOnClickListener(this);
		// Rows show the title in text1 and the artist in text2. The adapter starts empty and is
		// filled only by onGetMusicComplete.
		mAdapter = new ArrayAdapter<MusicData>(mActivity, android.R.layout.simple_list_item_2,
				android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getMusicName());
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getMusicArtist());
				return row;
			}
		};
		ListView musicList = (ListView) view.findViewById(R.id.music_list);
		musicList.setAdapter(mAdapter);
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// play_id is static and read by playMusic, so it has to be set before the call
				// below.
				MainActivity.play_id = position;
				// Any code outside 0..3 loads musicList[play_id].
				mActivity.playMusic(4);
			}
		});
		// Sets the label once from the current player, because the listener only reports later
		// changes; a null player counts as not playing.
		onMusicPlayChangle(mActivity.mMediaPlayer,
				mActivity.mMediaPlayer != null && mActivity.mMediaPlayer.isPlaying());
		mActivity.setOnMusicStateChangleListener(this);
		// The media store can be read only with the storage permission that MainActivity asks for.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			// Loading runs off the main thread and the list appears through onGetMusicComplete.
			// Without the permission the list stays empty here.
			new Thread(mActivity.getMusicRunnable).start();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.previous_button:
				mActivity.playMusic(2);
				break;
			case R.id.next_button:
				mActivity.playMusic(3);
				break;
			case R.id.play_button:
				MediaPlayer player = mActivity.mMediaPlayer;
				// Sends 1 while playing and 0 otherwise, so the same button pauses or plays.
				mActivity.playMusic(player != null && player.isPlaying() ? 1 : 0);
				break;
		}
	}

	@Override
	public void onMusicPlayChangle(MediaPlayer mediaPlayer, boolean isPlay) {
		mPlayButton.setText(isPlay ? R.string.pause_text : R.string.play_text);
	}

	@Override
	public void onMediaPlayerPrepared() {
		// Precondition: play_id is a valid index into musicList whenever a player is prepared.
		mMusicName.setText(mActivity.musicList.get(MainActivity.play_id).getMusicName());
	}

	@Override
	public void onGetMusicComplete() {
		// Cleared first so that a later load replaces the rows instead of appending to them.
		mAdapter.clear();
		mAdapter.addAll(mActivity.musicList);
	}
}
