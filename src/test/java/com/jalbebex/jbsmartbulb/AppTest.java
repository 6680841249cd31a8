/*
 * Robolectric tests that drive MainActivity through its five tabs and popups with clicks and
 * touches. A speaker link is simulated by a found Bluetooth device that is tapped in the scan
 * list. What reaches the speaker is read back from log lines under the BluzManager tag, so
 * assertions compare command text such as setVolume 20. Helpers advance the main looper by half a
 * second after each action so that posted work and broadcasts run.
 */
package com.jalbebex.jbsmartbulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actions.ibluz.manager.BluzManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Tab order is scan, music, lamp, timer, setting. ICONS holds the top icon expected on the
	 * open tab at the same index.
	 */
	private static final int[] TABS = {R.id.bluetoothlink_textview, R.id.bluemusic_textview,
			R.id.bluetoothlamp_textview, R.id.bluetoothoff_on_textview, R.id.bluetoothsetting_textview};
	private static final int[] ICONS = {R.drawable.link_mode, R.drawable.strong_mode, R.drawable.toolbar_lamp_on,
			R.drawable.toolbar_set_on, R.drawable.setting_mode};

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// mBluzManager and play_id are static, so a previous test's link or track would carry over
		// without this reset.
		MainActivity.mBluzManager = null;
		MainActivity.play_id = -1;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	static void idle() {
		// Runs the main-looper tasks that come due within the next 500 ms, including ones posted
		// with short delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Has the adapter find a speaker, then taps it in the scan list. */
	static void connect(MainActivity activity) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Speaker");
		// Sent as a discovery broadcast; the assertion below shows the device reached the scan
		// list as a named row.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
		ListView list = activity.findViewById(R.id.device_list);
		assertEquals("Speaker", list.getItemAtPosition(0));
		// Taps row 0, which hands the device to the connector; the idle lets the connection
		// callbacks run.
		list.performItemClick(null, 0, 0);
		idle();
	}

	static List<String> speakerLog() {
		List<String> commands = new ArrayList<String>();
		// Collects only the messages, in logged order, and includes every earlier command of the
		// same test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BluzManager")) {
			commands.add(item.msg);
		}
		return commands;
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
	}

	private void assertTab(int index, Class<?> screen, int title) {
		assertEquals(screen, screen().getClass());
		assertEquals(activity.getString(title), title());
		for (int i = 0; i < TABS.length; i++) {
			TextView tab = activity.findViewById(TABS[i]);
			// The open tab must use the highlight colour and every other tab the plain toolbar
			// colour.
			int color = activity.getResources().getColor(i == index ? R.color.toolbar_layout_color : R.color.toolbar_text);
			assertEquals(color, tab.getCurrentTextColor());
		}
		View top = activity.findViewById(TABS[index]);
		// Index 1 of the compound drawables is the top one; it must come from the icon expected
		// for this tab.
		assertEquals(ICONS[index], shadowOf(((TextView) top).getCompoundDrawables()[1]).getCreatedFromResId());
	}

	private void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// Calls the listener directly, because setProgress alone does not fire
		// onStopTrackingTouch.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	/** Puts a finger on the view at height y and lifts it again. */
	private static void tap(View view, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events use the same time and x 5; only y matters to VerticalSeekBar.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/** Touches the dim area around the open popup, which closes it. */
	private void closePopup() {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
	}

	private void assertNoLinkError() {
		// Takes the latest dialog of any kind and dismisses it, so a later check fails unless a
		// new error dialog is shown.
		SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.no_link_error), alert.getContentText());
		alert.dismiss();
	}

	@Test
	public void startsOnTheScanScreen() {
		assertTab(0, ScanFragment.class, R.string.link_text);
	}

	@Test
	public void eachTabShowsItsScreenAndTheOpenTabReplacesNothing() {
		Class<?>[] screens = {MusicFragment.class, ColorFragment.class, OpenCloseFragment.class,
				SettingFragment.class, ScanFragment.class};
		int[] titles = {R.string.music_text, R.string.lamp_text, R.string.open_text, R.string.setting_text,
				R.string.link_text};
		for (int i = 0; i < 5; i++) {
			// (i + 1) % 5 visits tabs 1 to 4 and then 0, so the scan tab is reopened last after
			// being left; screens and titles follow that order.
			int tab = (i + 1) % 5;
			click(activity, TABS[tab]);
			assertTab(tab, screens[i], titles[i]);
			Fragment shown = screen();
			// A second click on the open tab must keep the same fragment instance.
			click(activity, TABS[tab]);
			assertSame(shown, screen());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// 2.1 s passes, more than the two-second window, so the second press starts a new pair and
		// only the third press finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void notConnectedEveryControlShowsNoLinkErrorAndSendsNothing() {
		click(activity, R.id.push_volue_sound_image);
		assertNoLinkError();
		click(activity, R.id.push_eq_image);
		assertNoLinkError();
		click(activity, R.id.bluetoothlamp_textview);
		release((SeekBar) activity.findViewById(R.id.red_seekbar), 10);
		assertNoLinkError();
		click(activity, R.id.bluetoothoff_on_textview);
		click(activity, R.id.timed_on_button);
		assertNoLinkError();
		click(activity, R.id.bluetoothsetting_textview);
		click(activity, R.id.disconnect_button);
		assertNoLinkError();
		// None of the five controls may have put a command in the speaker log.
		assertTrue(speakerLog().isEmpty());
	}

	@Test
	public void foundSpeakerIsListedAndTappingItConnects() {
		connect(activity);
		assertNotNull(MainActivity.mBluzManager);
		assertTab(1, MusicFragment.class, R.string.music_text);
		// Connecting also sends the phone's time to the speaker.
		assertTrue(speakerLog().toString().contains("setSystemTime"));
		// The lamp answer, 0xFFFFFF and 0xFF<<8 | 80, unpacked.
		assertEquals(Color.WHITE, activity.mColor);
		assertEquals(255, activity.Progress);
		assertEquals(80, activity.isCheck);

		click(activity, R.id.bluetoothlink_textview);
		assertTab(0, ScanFragment.class, R.string.link_text);
	}

	@Test
	public void droppedLinkReturnsToScanScreenAtOnceOrOnResume() {
		connect(activity);
		// Dropping the link while resumed switches to scan at once, yet the music tab still opens
		// without a link.
		activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
		idle();
		assertNull(MainActivity.mBluzManager);
		assertTab(0, ScanFragment.class, R.string.link_text);
		click(activity, R.id.bluemusic_textview);
		assertEquals(MusicFragment.class, screen().getClass());

		click(activity, R.id.bluetoothlink_textview);
		connect(activity);
		// While paused the screen stays on music; the switch to scan happens on resume.
		controller.pause();
		activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
		idle();
		assertEquals(MusicFragment.class, screen().getClass());
		controller.resume();
		idle();
		assertTab(0, ScanFragment.class, R.string.link_text);
		click(activity, R.id.bluemusic_textview);
		assertEquals(MusicFragment.class, screen().getClass());
	}

	@Test
	public void settingDisconnectDropsTheLink() {
		connect(activity);
		click(activity, R.id.bluetoothsetting_textview);
		click(activity, R.id.disconnect_button);
		// Confirms the disconnect dialog; only that confirmation drops the link.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(MainActivity.mBluzManager);
		assertTab(0, ScanFragment.class, R.string.link_text);
	}

	@Test
	public void volumePopupOpensAtTheSpeakersVolumeAndSendsOnRelease() {
		connect(activity);
		click(activity, R.id.push_volue_sound_image);
		SeekBar bar = activity.findViewById(R.id.pop_sound_seekbar);
		// The range 0..31 and the start value 16 are what the simulated speaker reports on
		// connect.
		assertEquals(31, bar.getMax());
		assertEquals(16, bar.getProgress());
		release(bar, 20);
		assertTrue(speakerLog().contains("setVolume 20"));
		// The sent volume is also kept in the activity.
		assertEquals(20, activity.Volume);
	}

	@Test
	public void eqPopupSendsLevelsAndModesAndKeepsTheLevels() {
		connect(activity);
		click(activity, R.id.push_eq_image);
		VerticalSeekBar bar = activity.findViewById(R.id.frequency80HzBar);
		// 6.5 of 24 steps down from the top: progress 18.
		tap(bar, bar.getHeight() * 6.5f / 24);
		// Progress 18 is sent as level 6 in the first of the seven bands.
		assertTrue(speakerLog().contains("setEQParam [6, 0, 0, 0, 0, 0, 0]"));
		click(activity, R.id.bn_4);
		// Button bn_4 selects EQ mode 5.
		assertTrue(speakerLog().contains("setEQMode 5"));

		closePopup();
		assertNull(activity.findViewById(R.id.frequency80HzBar));
		SharedPreferences setting = activity.getSharedPreferences("setting", 0);
		// Closing the popup saves the mode flag and band levels in the setting preferences.
		assertTrue(setting.getBoolean("mEQMode", false));
		assertEquals(6, setting.getInt("mEqBandLevel0", 0));
		click(activity, R.id.push_eq_image);
		// The saved level 6 brings the bar back to progress 18 when the popup opens again.
		assertEquals(18, ((SeekBar) activity.findViewById(R.id.frequency80HzBar)).getProgress());
	}

	@Test
	public void popupsLeftOpenWhenTheLinkDropsSendNothing() {
		connect(activity);
		click(activity, R.id.push_eq_image);
		// The link drops with the EQ popup still open, so the touch, the mode button and the later
		// volume release must all send nothing.
		activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
		idle();
		tap(activity.findViewById(R.id.frequency80HzBar), 5);
		click(activity, R.id.bn_4);
		closePopup();

		connect(activity);
		click(activity, R.id.push_volue_sound_image);
		activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
		idle();
		release((SeekBar) activity.findViewById(R.id.pop_sound_seekbar), 20);
		// Only these two commands are checked, because each connection already logged others.
		assertFalse(speakerLog().toString().matches(".*(setEQMode 5|setVolume 20).*"));
	}

	@Test
	public void lampBarsSetTheSpeakersLamp() {
		connect(activity);
		click(activity, R.id.bluetoothlamp_textview);
		((SeekBar) activity.findViewById(R.id.red_seekbar)).setProgress(0x10);
		((SeekBar) activity.findViewById(R.id.green_seekbar)).setProgress(0x30);
		((SeekBar) activity.findViewById(R.id.blue_seekbar)).setProgress(0x20);
		release((SeekBar) activity.findViewById(R.id.brightness_seekbar), 100);
		// Cleared so that the values asserted below must come back through the speaker's answer.
		activity.mColor = 0;
		activity.Progress = 0;
		// Sends a 3/130 request; the asserted colour and brightness show that the answer returns
		// what the release stored.
		MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);
		idle();
		assertEquals(Color.rgb(0x10, 0x30, 0x20), activity.mColor);
		assertEquals(100, activity.Progress);
	}

	@Test
	public void timedOffSendsThePickedTime() {
		connect(activity);
		click(activity, R.id.bluetoothoff_on_textview);
		TimePicker picker = activity.findViewById(R.id.time_picker);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(30);
		click(activity, R.id.timed_off_button);
		// The log line holds key main/sub, arg1 and arg2: here 0 for off and 1822 for 7:30.
		assertTrue(speakerLog().contains("sendCustomCommand 4/131 0 " + (7 << 8 | 30)));
	}
}
