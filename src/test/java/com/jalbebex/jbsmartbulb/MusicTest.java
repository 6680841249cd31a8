/*
 * Robolectric tests for the music side of MainActivity. A fake media content provider serves the
 * rows in media, and files in a temporary folder decide which tracks exist. ShadowMediaPlayer
 * gives every source a one-minute length, so players can prepare and play. Loading runs on a
 * background thread, so waitFor polls with short sleeps and looper idles. Tests cover filtering,
 * playback order and wrap-around, the permission request, the empty list, the notification, media
 * keys, and pausing for calls and lost audio focus.
 */
package com.jalbebex.jbsmartbulb;

import static com.jalbebex.jbsmartbulb.AppTest.click;
import static com.jalbebex.jbsmartbulb.AppTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private static final long MIB = 1024 * 1024;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What the phone's media store holds: title, size and file. */
	private final List<Object[]> media = new ArrayList<Object[]>();
	private MainActivity activity;

	@Before
	public void setUp() {
		MainActivity.mBluzManager = null;
		MainActivity.play_id = -1;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports 60000 ms with no preparation delay, so playback starts without
		// waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Registered under the media authority so that the activity's MediaStore queries reach it.
		// It ignores projection, selection and order and returns every row.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "artist", "album", "duration",
						"_size", "_data"});
				for (Object[] row : media) {
					cursor.addRow(row);
				}
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void addTrack(String title, long size, boolean exists) throws Exception {
		File file = new File(folder.getRoot(), title + ".mp3");
		if (exists) {
			// A track added with exists false keeps a path to a file that is never created.
			file.createNewFile();
		}
		// Row in column order: id from 1, title, artist "Artist " plus title, album, duration
		// 1000, size in bytes, and path.
		media.add(new Object[]{media.size() + 1, title, "Artist " + title, "Album", 1000, size, file.getPath()});
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds of a 20 ms sleep plus a looper idle, then one final assert so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Grants the storage permission that MainActivity asked for and opens the music screen. */
	private ListView showMusic(final int tracks) throws Exception {
		// Request code 1 is the storage request the activity made when it started.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		// Waits first for the activity's list, then for the adapter, which fills only after the
		// music tab is opened.
		waitFor(() -> activity.musicList.size() == tracks);
		click(activity, R.id.bluemusic_textview);
		final ListView list = activity.findViewById(R.id.music_list);
		waitFor(() -> list.getCount() == tracks);
		return list;
	}

	private void playFirstOf(int tracks) throws Exception {
		addTrack("A", 3 * MIB, true);
		addTrack("B", 2 * MIB, true);
		ListView list = showMusic(tracks);
		// Tapping row 0 sets play_id to 0 and plays track A.
		list.performItemClick(null, 0, 0);
		idle();
		assertTrue(activity.mMediaPlayer.isPlaying());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void listsExistingTracksOverOneMiB() throws Exception {
		addTrack("A", 3 * MIB, true);
		addTrack("Small", MIB, true);
		addTrack("Missing", 5 * MIB, false);
		// Only tracks over one MiB whose file exists are listed. Small, at exactly 1 MiB, and
		// Missing are dropped, while B, one byte over, is kept.
		addTrack("B", MIB + 1, true);
		ListView list = showMusic(2);
		assertEquals("A", ((MusicData) list.getItemAtPosition(0)).getMusicName());
		assertEquals("B", ((MusicData) list.getItemAtPosition(1)).getMusicName());
	}

	@Test
	public void playsWrapsAroundAndGoesOnWhenATrackEnds() throws Exception {
		playFirstOf(2);
		assertEquals("A", text(R.id.music_name));
		assertEquals(activity.getString(R.string.pause_text), text(R.id.play_button));
		// The first notification's ticker carries the playing track's title.
		assertEquals("A", shadowOf(notifications()).getNotification(0).tickerText);

		// Previous from the first track wraps to the last, and next from the last wraps back to
		// the first.
		click(activity, R.id.previous_button);
		assertEquals("B", text(R.id.music_name));
		click(activity, R.id.next_button);
		assertEquals("A", text(R.id.music_name));
		// Finishing a track starts the next one playing.
		shadowOf(activity.mMediaPlayer).invokeCompletionListener();
		idle();
		assertEquals("B", text(R.id.music_name));
		assertTrue(activity.mMediaPlayer.isPlaying());

		click(activity, R.id.play_button);
		assertFalse(activity.mMediaPlayer.isPlaying());
		assertEquals(activity.getString(R.string.play_text), text(R.id.play_button));
		click(activity, R.id.play_button);
		assertTrue(activity.mMediaPlayer.isPlaying());
		assertEquals(activity.getString(R.string.pause_text), text(R.id.play_button));

		// Pausing and then skipping releases the paused player, which ends in the END state.
		click(activity, R.id.play_button);
		MediaPlayer paused = activity.mMediaPlayer;
		click(activity, R.id.next_button);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
	}

	@Test
	public void asksForStorageAgainAfterADenial() {
		PackageManager packages = activity.getPackageManager();
		// With rationale flags set, as after a denial, a new activity still requests storage with
		// code 1.
		shadowOf(packages).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		shadowOf(packages).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, shadowOf(again).getLastRequestedPermission().requestCode);
	}

	@Test
	public void emptyListShowsNoMusicAndPlaysNothing() throws Exception {
		showMusic(0);
		click(activity, R.id.play_button);
		// Play with no tracks shows the no-music text somewhere in the window and creates no
		// player.
		assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_music)));
		assertNull(activity.mMediaPlayer);
	}

	@Test
	public void notificationPauseButtonPausesAndClearsIt() throws Exception {
		playFirstOf(2);
		// Inflates the notification's custom view so that its pause button can be clicked.
		View notification = shadowOf(notifications()).getNotification(0).contentView
				.apply(activity, new FrameLayout(activity));
		notification.findViewById(R.id.iv_pause).performClick();
		idle();
		assertFalse(activity.mMediaPlayer.isPlaying());
		// Pausing from the notification also removes it.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void mediaButtonTogglesPlaybackWhileConnected() throws Exception {
		playFirstOf(2);
		click(activity, R.id.bluetoothlink_textview);
		// Connects after returning to the scan tab; each media-key broadcast then toggles
		// playback.
		AppTest.connect(activity);
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		activity.sendBroadcast(press);
		idle();
		assertFalse(activity.mMediaPlayer.isPlaying());
		activity.sendBroadcast(press);
		idle();
		assertTrue(activity.mMediaPlayer.isPlaying());
	}

	@Test
	public void callsAndLostAudioFocusPause() throws Exception {
		playFirstOf(2);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback; after the play button resumes it, losing audio focus
		// pauses it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(activity.mMediaPlayer.isPlaying());
		click(activity, R.id.play_button);
		activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(activity.mMediaPlayer.isPlaying());
	}
}
