/*
 * Runs the app's single screen: a bottom tab bar swaps fragments into one container, a Bluetooth
 * speaker is driven through a Bluz connector and manager, and local audio files are played with a
 * MediaPlayer. onCreate wires the tabs, gets the connector, scans MediaStore on a worker thread,
 * shows the scan tab, and starts listening for call state and notification-button broadcasts. When
 * a device connects, a BluzManager is built, audio focus and media buttons are claimed, and the
 * music tab is shown. When it disconnects, the manager is released and the scan tab returns. Every
 * playback trigger (notification buttons, media command broadcasts, calls, track completion and
 * errors) goes through playMusic with codes 0 to 3, which share musicList, play_id and
 * mMediaPlayer.
 */
package com.jalbebex.jbsmartbulb;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.devspark.appmsg.AppMsg;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * Created lazily by getBluzConnector; onDestroy clears its listeners, releases it and sets it
	 * to null.
	 */
	private IBluzDevice mBluzConnector;

	/**
	 * Non-null only from onConnected until a disconnect or onDestroy. The popups check it for null
	 * to decide between opening and showing the no-link alert. Because it is static, other classes
	 * can reach it without a reference to the activity.
	 */
	public static BluzManager mBluzManager;

	/**
	 * Progress, isCheck and mColor are overwritten by mOnCustomCommandListener from the bytes of
	 * its arguments. isCheck stays 80 until the first reply.
	 */
	public int Progress;

	public int isCheck = 80;

	public int mColor;

	/**
	 * Last device volume reported by onVolumeChanged. It seeds the 0..31 volume slider in
	 * showPopwind.
	 */
	public int Volume;

	/**
	 * Armed by the first back press and cleared by mHandler two seconds later. A second press
	 * while it is set finishes the activity.
	 */
	private boolean isExit;

	public AudioManager mAudioManager;

	private ComponentName mBluetoothBoxControl;

	private TextView titleTextView, linkText, musicText, LampText, offText,
			settingText;

	private ScanFragment scanFragment;

	// 记录当前显示fragment的tab序号
	public int tabIndex;

	// 判断是否现在前台
	private boolean isForeground = true;

	/**
	 * Seven EQ gains, each in -12..12 (slider progress 0..24 minus 12). They are loaded from and
	 * saved to the "setting" preferences, and sent whole on every slider release.
	 */
	private int[] mEqBandLevel = new int[7];

	public ArrayList<MusicData> musicList;

	/**
	 * Index into musicList of the current track; -1 means nothing has been chosen yet. Because it
	 * is static, it outlives a single activity instance within the process. playMusic wraps it at
	 * both ends.
	 */
	public static int play_id = -1;

	// Music 广播识别ID
	private static final int PAUSE_FLAG = 1;
	/**
	 * The three flags travel as the "FLAG" extra of the notification button broadcasts and are
	 * matched in ControlBroadcast.
	 */
	private static final int NEXT_FLAG = 2;
	private static final int PRE_FLAG = 3;
	// Music class变量
	public MediaPlayer mMediaPlayer;
	// 设置广播名
	private static final String PAUSE_BROADCAST_NAME = "com.mediactl.pause.broadcast";
	/**
	 * Each notification button uses its own action, so the three PendingIntents stay distinct even
	 * though they share request code 0.
	 */
	private static final String NEXT_BROADCAST_NAME = "com.mediactl.next.broadcast";
	private static final String PRE_BROADCAST_NAME = "com.mediactl.broadcast";
	// 接收广播
	public ControlBroadcast mConrolBroadcast;
	/**
	 * select_Hour and select_Minute are public fields that nothing in this class reads or writes.
	 */
	public int select_Hour;
	public int select_Minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		titleTextView = (TextView) findViewById(R.id.toolbar_title);
		linkText = (TextView) findViewById(R.id.bluetoothlink_textview);
		musicText = (TextView) findViewById(R.id.bluemusic_textview);
		LampText = (TextView) findViewById(R.id.bluetoothlamp_textview);
		offText = (TextView) findViewById(R.id.bluetoothoff_on_textview);
		settingText = (TextView) findViewById(R.id.bluetoothsetting_textview);
		linkText.setOnClickListener(this);
		musicText.setOnClickListener(this);
		LampText.setOnClickListener(this);
		offText.setOnClickListener(this);
		settingText.setOnClickListener(this);

		findViewById(R.id.push_volue_sound_image).setOnClickListener(this);
		findViewById(R.id.push_eq_image).setOnClickListener(this);
		// init music
		if (musicList == null) {
			musicList = new ArrayList<MusicData>();
		}
		mBluzConnector = getBluzConnector();
		mBluzConnector.setOnConnectionListener(mOnConnectionListener);
		// On API 23 and above, the scan starts only when both storage and coarse location are
		// already granted. Otherwise the permissions are requested, and the scan starts from
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// The MediaStore scan runs off the UI thread. Looper.prepare gives the thread a
				// Looper, which the Toast created in getMusicList needs.
				new Thread() {
					public void run() {
						Looper.prepare();
						getMusicList();
					}
				}.start();
			} else {
				checkPermiess();
			}
		} else {
			// start Thread to read music
			new Thread() {
				public void run() {
					Looper.prepare();
					getMusicList();
				}
			}.start();
		}

		// 显示Scanfragment
		if (scanFragment == null) {
			scanFragment = new ScanFragment();
		}
		// commitAllowingStateLoss lets the swap go through even if the activity's state has
		// already been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, scanFragment)
				.commitAllowingStateLoss();

		// 获取电话通知
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener pauses playback when a call rings or is answered. onDestroy stops it.
		mPhoneStateListener = new MobliePhoneStateListener();
		telManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// 接收广播
		mConrolBroadcast = new ControlBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAUSE_BROADCAST_NAME);
		filter.addAction(NEXT_BROADCAST_NAME);
		filter.addAction(PRE_BROADCAST_NAME);
		registerReceiver(mConrolBroadcast, filter);
	}

	/**
	 * Requests both permissions with request code 1, and only when external storage is mounted. If
	 * storage is not mounted, nothing is requested and no scan happens.
	 */
	private void checkPermiess() {

		if (isExternalStorageWritable()) {
			// Storage Permissions
			final int REQUEST_EXTERNAL_STORAGE = 1;
			String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_COARSE_LOCATION};
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}

	/* Checks if external storage is available for read and write */
	private static boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts as writable; states such as read-only mounting return false.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
	int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Storage Permissions
		final int REQUEST_EXTERNAL_STORAGE = 1;
		// Only grantResults[0] is checked, which is WRITE_EXTERNAL_STORAGE, the first entry of the
		// requested array. Coarse location being denied does not stop the scan.
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// you can call some method which needs storage permission
				new Thread() {
					public void run() {
						Looper.prepare();
						getMusicList();
					}
				}.start();
			}
		}
	}


	public IBluzDevice getBluzConnector() {
		// The first call creates the connector through the factory, and later calls return the
		// same instance until onDestroy clears it.
		if (mBluzConnector == null) {
			mBluzConnector = BluzDeviceFactory.getDevice(this);
		}
		return mBluzConnector;
	}

	/**
	 * 蓝牙设备连接或断开连接的回调
	 */
	private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {

		// On connection the steps run in this order: build the manager, tell other players to
		// pause, take audio focus and media buttons, raise the phone's music stream to maximum,
		// register the command receiver once, and show the music tab.
		@Override
		public void onConnected(final BluetoothDevice device) {
			// The manager must exist before the setForeground call a few lines below, which
			// dereferences it.
			createBluzManager();
			// 发送广播通知关闭其他的播放器
			Intent freshIntent = new Intent("com.android.music.musicservicecommand");
			freshIntent.putExtra("command", "pause");
			sendBroadcast(freshIntent);
			// 设置音频监听
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Focus changes are delivered to onAudioFocusChange in this activity.
			mAudioManager.requestAudioFocus(MainActivity.this,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			// 正在运行标志
			mBluzManager.setForeground(true);
			// 远程控制客户端
			mBluetoothBoxControl = new ComponentName(getPackageName(),
					BluetoothBoxControl.class.getName());
			// Media button events are routed to the BluetoothBoxControl component, and onDestroy
			// unregisters it.
			mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
			int maxVolue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Sets the phone's STREAM_MUSIC to its maximum with flags 0, so no volume UI appears.
			// The speaker's own level is set separately in showPopwind.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolue, 0);
			// 注册广播
			if (isFrist) {
				// isFrist ensures the receiver is registered once, even if the device connects
				// several times. onDestroy unregisters it only if it was created.
				mMusicControlBroadcast = new MusicControlBroadcast();
				IntentFilter filter2 = new IntentFilter();
				filter2.addAction("com.bluetooth.music.musicservicecommand");
				registerReceiver(mMusicControlBroadcast, filter2);
				isFrist = false;
			}
			// 显示MusicFragment
			tabIndex = 1;
			// Each connection builds a new MusicFragment, and tabIndex is set to 1 so the music
			// tab button does not rebuild it again.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, new MusicFragment())
					.commitAllowingStateLoss();
			setTooBarImage(1);
			setTitleStr(getString(R.string.music_text));
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			// The UI listener is detached before release so no callbacks reach a released manager.
			// Clearing the static field makes the popups show the no-link alert.
			if (mBluzManager != null) {
				mBluzManager.setOnGlobalUIChangedListener(null);
				mBluzManager.release();
				mBluzManager = null;
			}
			// Code 1 pauses local playback and removes its notification.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				playMusic(1);
			}
			if (isForeground) {
				// 显示Scan界面
				tabIndex = 0;
				// Done only in the foreground; committing the scan tab now keeps the screen
				// consistent with the lost link.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, scanFragment)
						.commitAllowingStateLoss();
				setTooBarImage(0);
				setTitleStr(getString(R.string.link_text));
			} else {
				// When disconnected in the background, isForeground is false and is flipped to
				// true here. The next onResume then sees a foreground flag with no manager and
				// shows the scan tab.
				isForeground = !isForeground;
			}
		}

	};
	// Music广播
	private MusicControlBroadcast mMusicControlBroadcast;
	private boolean isFrist = true;

	private class MusicControlBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Maps the "command" extra to playMusic codes: play-pause, play and pause toggle
			// (start with 0 if stopped or no player, pause with 1 if playing), next maps to 3 and
			// pre maps to 2. Unknown or missing commands do nothing.
			String commed = intent.getStringExtra("command");
			if ("play-pause".equals(commed) || "play".equals(commed) || "pause".equals(commed)) {
				if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
					playMusic(0);

				} else {
					playMusic(1);
				}

			} else if ("next".equals(commed)) {
				playMusic(3);
			} else if ("pre".equals(commed)) {
				playMusic(2);
			} else if ("play".equals(commed)) {
				playMusic(0);
			}
		}

	}

	/**
	 * 设置Title
	 *
	 * @param titleStr
	 */
	public void setTitleStr(String titleStr) {
		// A null title leaves the current text unchanged.
		if (titleStr != null) {
			titleTextView.setText(titleStr);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Regaining focus toggles playback, so a track that is playing at that moment gets paused.
		// All three kinds of focus loss pause, including the one that would allow ducking.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// 重新获取音频焦点，切换播放/暂停状态
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					} else {
						mMediaPlayer.start();
					}
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
				// 长时间失去音频焦点，暂停播放
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
				// 暂时失去音频焦点，暂停播放
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
				// 临时失去焦点（允许降低音量），这里直接暂停播放
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case acts only when tabIndex differs, so tapping the current tab does not
		// rebuild its fragment. The scan fragment is reused; the other tabs get a new fragment
		// every time they are chosen.
		switch (v.getId()) {
			// 声音按钮
			case R.id.push_volue_sound_image:
				showPopwind();
				break;
			case R.id.push_eq_image:
				showEQSettingPopWindows();
				break;
			// 链接
			case R.id.bluetoothlink_textview:
				// scanFragment is recreated only if it is null, so the scan tab keeps its instance
				// across switches.
				if (tabIndex != 0) {
					tabIndex = 0;
					if (scanFragment == null) {
						scanFragment = new ScanFragment();
					}
					setTabSelection(scanFragment);
					setTitleStr(getString(R.string.link_text));
					setTooBarImage(0);
				}
				break;
			// 音乐
			case R.id.bluemusic_textview:
				if (tabIndex != 1) {
					tabIndex = 1;
					setTabSelection(new MusicFragment());
					setTitleStr(getString(R.string.music_text));
					setTooBarImage(1);
				}
				break;
			case R.id.bluetoothlamp_textview:
				if (tabIndex != 2) {
					tabIndex = 2;
					setTabSelection(new ColorFragment());
					setTitleStr(getString(R.string.lamp_text));
					setTooBarImage(2);
				}
				break;
			case R.id.bluetoothoff_on_textview:
				if (tabIndex != 3) {
					tabIndex = 3;
					setTabSelection(new OpenCloseFragment());
					setTitleStr(getString(R.string.open_text));
					setTooBarImage(3);
				}
				break;
			// 设置
			case R.id.bluetoothsetting_textview:
				if (tabIndex != 4) {
					tabIndex = 4;
					setTabSelection(new SettingFragment());
					setTitleStr(getString(R.string.setting_text));
					setTooBarImage(4);
				}
				break;
		}
	}

	private void showEQSettingPopWindows() {
		// Without a connected manager, only the no-link alert is shown.
		if (mBluzManager == null) {
			showNoLinkError();
		} else {

			View view = LayoutInflater.from(this).inflate(R.layout.eq_setting_pop_windows, null);
			VerticalSeekBar[] mEqSeekBar = new VerticalSeekBar[7];
			mEqSeekBar[0] = (VerticalSeekBar) view.findViewById(R.id.frequency80HzBar);
			// All seven bars span 0..24, with 12 as the zero-gain midpoint.
			mEqSeekBar[0].setMax(24);
			mEqSeekBar[1] = (VerticalSeekBar) view.findViewById(R.id.frequency200HzBar);
			mEqSeekBar[1].setMax(24);
			mEqSeekBar[2] = (VerticalSeekBar) view.findViewById(R.id.frequency500HzBar);
			mEqSeekBar[2].setMax(24);
			mEqSeekBar[3] = (VerticalSeekBar) view.findViewById(R.id.frequency1KHzBar);
			mEqSeekBar[3].setMax(24);
			mEqSeekBar[4] = (VerticalSeekBar) view.findViewById(R.id.frequency4KHzBar);
			mEqSeekBar[4].setMax(24);
			mEqSeekBar[5] = (VerticalSeekBar) view.findViewById(R.id.frequency8KHzBar);
			mEqSeekBar[5].setMax(24);
			mEqSeekBar[6] = (VerticalSeekBar) view.findViewById(R.id.frequency16KHzBar);
			mEqSeekBar[6].setMax(24);
			// init setting
			SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
			boolean mEQMode = sp.getBoolean("mEQMode", false);
			if (mEQMode) {

				for (int i = 0; i < mEqBandLevel.length; i++) {
					mEqBandLevel[i] = sp.getInt("mEqBandLevel" + i, 0);
					mEqSeekBar[i].setVerticalProgress(mEqBandLevel[i] + 12);
				}
			}

			for (int i = 0; i < mEqSeekBar.length; i++) {
				// One listener instance per bar, all sharing mEqBandLevel. Only the release of a
				// drag sends anything to the device.
				mEqSeekBar[i].setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
						// Converts progress to a signed gain: progress 20 gives +8, and progress 0
						// gives -12.
						int value = seekBar.getProgress() - 12;
						// The bar's view id selects which of the seven slots to update. The whole
						// array is then sent, so the other bands are re-sent unchanged.
						switch (seekBar.getId()) {
							case R.id.frequency80HzBar:
								mEqBandLevel[0] = value;
								break;
							case R.id.frequency200HzBar:
								mEqBandLevel[1] = value;
								break;
							case R.id.frequency500HzBar:
								mEqBandLevel[2] = value;
								break;
							case R.id.frequency1KHzBar:
								mEqBandLevel[3] = value;
								break;
							case R.id.frequency4KHzBar:
								mEqBandLevel[4] = value;
								break;
							case R.id.frequency8KHzBar:
								mEqBandLevel[5] = value;
								break;
							case R.id.frequency16KHzBar:
								mEqBandLevel[6] = value;
								break;

						}
						if (mBluzManager != null) {
							mBluzManager.setEQParam(mEqBandLevel);
						}
					}

					@Override
					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(VerticalSeekBar seekBar, int progress,
					                              boolean fromUser) {

					}
				});
			}

			// A cancelable bottom sheet that holds the inflated EQ layout, with slide animations.
			DialogPlus dialogPlus = DialogPlus.newDialog(this)
					.setCancelable(true)
					.setGravity(Gravity.BOTTOM)
					.setContentHolder(new ViewHolder(view))
					.setInAnimation(R.anim.slide_in_bottom)
					.setOutAnimation(R.anim.slide_out_bottom)
					.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogPlus dialog) {
							// 保存eq值
							SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
							// The clear wipes every key in the "setting" file before the EQ keys
							// are written back, so only mEQMode and the seven band keys remain
							// after dismissal.
							SharedPreferences.Editor ed = sp.edit();
							ed.clear().commit();
							// Marks that saved gains exist, so the next opening restores them onto
							// the bars.
							ed.putBoolean("mEQMode", true);
							for (int i = 0; i < mEqBandLevel.length; i++) {
								ed.putInt("mEqBandLevel" + i, mEqBandLevel[i]);
							}
							ed.commit();
						}
					}).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {
							// Preset taps are ignored if the device disconnected while the dialog
							// was open. Note that the preset numbers do not follow button order:
							// bn_4 sends 5, bn_5 sends 6, and bn_6 sends 4.
							if (mBluzManager == null) {
								return;
							}
							switch (view.getId()) {
								case R.id.bn_1:
									mBluzManager.setEQMode(1);
									break;
								case R.id.bn_2:
									mBluzManager.setEQMode(2);
									break;
								case R.id.bn_3:
									mBluzManager.setEQMode(3);
									break;
								case R.id.bn_4:
									mBluzManager.setEQMode(5);
									break;
								case R.id.bn_5:
									mBluzManager.setEQMode(6);
									break;
								case R.id.bn_6:
									mBluzManager.setEQMode(4);
									break;
							}
						}
					}).create();
			dialogPlus.show();
		}

	}


	/**
	 * The alert that the popups and the lamp, on/off and setting screens show when no speaker is
	 * connected.
	 */
	public void showNoLinkError() {
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.hint_text))
				.setContentText(getString(R.string.no_link_error)).show();
	}

	/**
	 * 显示音量调节弹窗
	 */
	private void showPopwind() {

		// Needs a connected manager; otherwise only the no-link alert is shown.
		if (mBluzManager == null) {
			showNoLinkError();
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.popwind, null);
			SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.pop_sound_seekbar);
			// The device volume range is 0..31, and the slider starts at the last value the device
			// reported.
			mSeekBar.setMax(31);
			mSeekBar.setProgress(Volume);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is sent once, on release; dragging alone sends nothing.
					if (mBluzManager != null) {
						mBluzManager.setVolume(seekBar.getProgress());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});


			// Same bottom-sheet setup as the EQ dialog; its click listener has an empty body.
			DialogPlus dialogPlus = DialogPlus.newDialog(this)
					.setCancelable(true)
					.setGravity(Gravity.BOTTOM)
					.setContentHolder(new ViewHolder(view))
					.setInAnimation(R.anim.slide_in_bottom)
					.setOutAnimation(R.anim.slide_out_bottom)
					.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(DialogPlus dialog, View view) {

						}
					}).create();
			dialogPlus.show();
		}

	}

	/**
	 * 切换下方按钮
	 *
	 * @param index
	 */
	public void setTooBarImage(int index) {
		// Indexes 0 to 4 highlight one tab (accent color and "on" icon) and grey out the other
		// four. Any other value leaves the bar as it is.
		if (index == 0) {
			linkText.setTextColor(getResources().getColor(R.color.toolbar_layout_color));
			linkText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.link_mode), null, null);

			musicText.setTextColor(getResources().getColor(R.color.toolbar_text));
			musicText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.strong_mode_gray), null, null);

			LampText.setTextColor(getResources().getColor(R.color.toolbar_text));
			LampText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_lamp_off), null, null);

			offText.setTextColor(getResources().getColor(R.color.toolbar_text));
			offText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_set_off), null, null);

			settingText.setTextColor(getResources().getColor(R.color.toolbar_text));
			settingText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.setting_mode_gray), null, null);

		} else if (index == 1) {
			linkText.setTextColor(getResources().getColor(R.color.toolbar_text));
			linkText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.link_mode_gray), null, null);

			musicText.setTextColor(getResources().getColor(R.color.toolbar_layout_color));
			musicText.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
					.getDrawable(R.drawable.strong_mode), null, null);


			LampText.setTextColor(getResources().getColor(R.color.toolbar_text));
			LampText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_lamp_off), null, null);

			offText.setTextColor(getResources().getColor(R.color.toolbar_text));
			offText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_set_off), null, null);

			settingText.setTextColor(getResources().getColor(R.color.toolbar_text));
			settingText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.setting_mode_gray), null, null);
		} else if (index == 2) {
			linkText.setTextColor(getResources().getColor(R.color.toolbar_text));
			linkText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.link_mode_gray), null, null);

			musicText.setTextColor(getResources().getColor(R.color.toolbar_text));
			musicText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.strong_mode_gray), null, null);

			LampText.setTextColor(getResources().getColor(R.color.toolbar_layout_color));
			LampText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_lamp_on), null, null);

			offText.setTextColor(getResources().getColor(R.color.toolbar_text));
			offText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_set_off), null, null);

			settingText.setTextColor(getResources().getColor(R.color.toolbar_text));
			settingText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.setting_mode_gray), null, null);
		} else if (index == 3) {
			linkText.setTextColor(getResources().getColor(R.color.toolbar_text));
			linkText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.link_mode_gray), null, null);

			musicText.setTextColor(getResources().getColor(R.color.toolbar_text));
			musicText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.strong_mode_gray), null, null);

			LampText.setTextColor(getResources().getColor(R.color.toolbar_text));
			LampText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_lamp_off), null, null);


			offText.setTextColor(getResources().getColor(R.color.toolbar_layout_color));
			offText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_set_on), null, null);

			settingText.setTextColor(getResources().getColor(R.color.toolbar_text));
			settingText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.setting_mode_gray), null, null);

		} else if (index == 4) {
			linkText.setTextColor(getResources().getColor(R.color.toolbar_text));
			linkText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.link_mode_gray), null, null);

			musicText.setTextColor(getResources().getColor(R.color.toolbar_text));
			musicText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.strong_mode_gray), null, null);

			LampText.setTextColor(getResources().getColor(R.color.toolbar_text));
			LampText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_lamp_off), null, null);

			offText.setTextColor(getResources().getColor(R.color.toolbar_text));
			offText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.toolbar_set_off), null, null);

			settingText.setTextColor(getResources().getColor(R.color.toolbar_layout_color));
			settingText.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.setting_mode), null, null);
		}

	}

	/**
	 * Callbacks for the hosted fragment. onMusicPlayChangle reports start and pause from
	 * playMusic, onMediaPlayerPrepared fires before a new track is loaded, and onGetMusicComplete
	 * fires from getMusicHandler.
	 */
	public interface OnMusicStateChangleListener {
		void onMusicPlayChangle(MediaPlayer mediaPlayer, boolean isPlay);

		void onMediaPlayerPrepared();

		void onGetMusicComplete();
	}

	/**
	 * Holds a single listener; each call to the setter replaces the previous one.
	 */
	private OnMusicStateChangleListener musicStateChangleListener;

	public void setOnMusicStateChangleListener(final OnMusicStateChangleListener musicStateChangleListener) {
		this.musicStateChangleListener = musicStateChangleListener;
	}

	/**
	 * Constructed without a Looper argument, so it is bound to the thread that constructs the
	 * activity. It notifies the listener only when the scan found at least one track.
	 */
	Handler getMusicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (musicList.size() != 0) {
				if (musicStateChangleListener != null) {
					// 调用接口 切换Fragment
					musicStateChangleListener.onGetMusicComplete();
				}
			}

		}
	};

	/**
	 * get MusicList from MobilePhone
	 */
	Runnable getMusicRunnable = new Runnable() {
		@Override
		public void run() {
			// Scans first, then posts an empty message, so the handler only checks musicList after
			// the scan has filled it.
			getMusicList();
			getMusicHandler.sendMessage(new Message());
		}
	};

	/**
	 * MediaPlayer 控制
	 *
	 * @param play_method PLAY=0;PAUSE=1;PRE=2;NEXT=3
	 */
	public synchronized void playMusic(final int play_method) {
		// Codes follow the method doc: 1 only pauses and returns, 0 resumes or starts, 3 and 2
		// step forward and back and then load the track at play_id. With an empty list, only an
		// alert appears.
		if (musicList.size() == 0) {
			AppMsg.makeText(this, getString(R.string.no_music), AppMsg.STYLE_ALERT).show();

		} else {
			switch (play_method) {
				// Pausing is a no-op when nothing is playing, and this case never reaches the
				// track-loading code.
				case 1:
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(mMediaPlayer, false);
						}
						clearNotification();
					}
					return;

				// The first play sets index 0 and loads that track. A paused player is simply
				// resumed. If there is no player but play_id is already set, the case falls
				// through and reloads the current track.
				case 0:
					if (play_id == -1) {
						play_id = 0;
					} else if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
						mMediaPlayer.start();
						if (musicStateChangleListener != null) {
							musicStateChangleListener.onMusicPlayChangle(mMediaPlayer, true);
						}
						return;
					}
					break;


				case 3:
					// From -1, next starts at the first track instead of skipping to the second.
					if (play_id == -1) {
						play_id = 0;
					} else {
						play_id++;
					}

					break;
				case 2:
					if (play_id == -1) {
						play_id = 0;
					} else {
						play_id--;
					}
					break;
			}

			// Wraps at both ends. With 5 tracks, next from index 4 gives 5, which becomes 0;
			// previous from 0 gives -1, which becomes 4. It also pulls an index back into range if
			// a rescan shortened the list.
			if (play_id > musicList.size() - 1) {
				play_id = 0;
			} else if (play_id < 0) {
				play_id = musicList.size() - 1;
			}
			if (musicStateChangleListener != null) {
				// 调用接口 切换Fragment
				musicStateChangleListener.onMediaPlayerPrepared();
			}
			// The old player is stopped and released before a new one is created, so only one
			// MediaPlayer exists at a time.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			final MusicData music = musicList.get(play_id);
			String url = music.getFilePath();
			// The value is the DATA file path from MediaStore, turned into a Uri for
			// setDataSource.
			Uri mUri = Uri.parse(url);
			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mMediaPlayer.setDataSource(this, mUri);
				// Once prepared, the track starts, completion and error handlers are attached, and
				// the notification is replaced with the new title and artist.
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mMediaPlayer.start();
						if (musicStateChangleListener != null) {
							// 调用接口 切换Fragment
							musicStateChangleListener.onMusicPlayChangle(mMediaPlayer, true);
						}
						// Completion advances with code 3, and because the index wraps, the list
						// keeps looping.
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								playMusic(3);

							}
						});
						mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// A playback error skips to the next track. Returning true marks
								// the error as handled, so the completion callback is not also
								// called for it.
								playMusic(3);
								return true;
							}
						});
						clearNotification();
						updateNotification(music.getMusicName(), music.getMusicArtist());

					}
				});
				// prepare is synchronous and blocks the calling thread until the source is ready
				// or throws.
				mMediaPlayer.prepare();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}


	// clear notification
	public void clearNotification() {
		// Cancels notification id 0, the same id that updateNotification posts.
		NotificationManager manager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	private void updateNotification(String titleString, String contentString) {

		// Tapping the notification brings this activity back, with CLEAR_TOP removing activities
		// above it.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Uses the legacy Notification fields with a custom RemoteViews layout for the title,
		// artist and the three control buttons.
		Notification notification = new Notification();

		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification);

		notification.tickerText = titleString;
		notification.icon = R.drawable.ic_launcher;
		notification.contentIntent = pi;
		notification.contentView = rv;

		rv.setTextViewText(R.id.notification_title, titleString);
		rv.setTextViewText(R.id.notification_text, contentString);

		// Each button's broadcast carries both its own action and a FLAG extra. ControlBroadcast
		// switches on the extra.
		Intent pauseIntent = new Intent(PAUSE_BROADCAST_NAME);
		pauseIntent.putExtra("FLAG", PAUSE_FLAG);


		PendingIntent pausePIntent = PendingIntent.getBroadcast(this, 0, pauseIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_pause, pausePIntent);

		Intent nextIntent = new Intent(NEXT_BROADCAST_NAME);
		nextIntent.putExtra("FLAG", NEXT_FLAG);

		PendingIntent nextPIntent = PendingIntent.getBroadcast(this, 0, nextIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_next, nextPIntent);


		Intent preIntent = new Intent(PRE_BROADCAST_NAME);
		preIntent.putExtra("FLAG", PRE_FLAG);
		PendingIntent prePIntent = PendingIntent.getBroadcast(this, 0, preIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_previous, prePIntent);


		NotificationManager manager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with id 0 replaces any earlier track notification.
		manager.notify(0, notification);
	}


	private class ControlBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1, which matches no case and is ignored. The pause flag
			// toggles between code 1 and code 0.
			int flag = intent.getIntExtra("FLAG", -1);
			switch (flag) {
				case PAUSE_FLAG:
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						playMusic(1);
					} else {
						playMusic(0);
					}
					break;
				case NEXT_FLAG:
					playMusic(3);
					break;
				case PRE_FLAG:
					playMusic(2);
					break;
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the double-press exit, and the menu key is consumed without action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// The first press shows a hint and arms isExit for two seconds. A second press within that
		// window finishes the activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.exit_text,
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			this.finish();

		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message disarms the exit flag; only the delayed message from exit is sent.
			isExit = false;
		}

	};


	/**
	 * Decodes the device's reply from packed ints. arg1 = 0x112233 gives Color_R 0x11, Color_B
	 * 0x22 and Color_G 0x33, so mColor = rgb(0x11, 0x33, 0x22). arg2 = 0x3250 gives Progress 0x32
	 * = 50 and isCheck 0x50 = 80.
	 */
	private BluzManagerData.OnCustomCommandListener mOnCustomCommandListener = new BluzManagerData.OnCustomCommandListener() {

		@Override
		public void onReady(int key, int arg1, int arg2, byte[] data) {
			int Color_R = (arg1 >> 16) & 0xFF;
			int Color_B = (arg1 >> 8) & 0xFF;
			int Color_G = arg1 & 0xFF;
			Progress = (arg2 >> 8) & 0xFF;
			isCheck = arg2 & 0xFF;
			mColor = Color.rgb(Color_R, Color_G, Color_B);
		}
	};

	/**
	 * scan music list
	 */
	private synchronized void getMusicList() {
		// 清除扫描结果
		musicList.clear();
		// Synchronized on the activity, the same monitor playMusic uses, so a rescan and a track
		// change do not run at the same time. The list is cleared first, so a failed query leaves
		// it empty.
		long duration = 0, id = 0;
		long size = 0;
		String title = "", artist = "", album = "";
		// Queries all external audio with ten columns, with no selection and no sort order, so
		// rows come in the provider's order.
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID, /* 0 */
						MediaStore.Audio.Media.DISPLAY_NAME, /* 1 */
						MediaStore.Audio.Media.TITLE, /* 2 */
						MediaStore.Audio.Media.DURATION, /* 3 */
						MediaStore.Audio.Media.ARTIST, /* 4 */
						MediaStore.Audio.Media.ALBUM, /* 5 */
						MediaStore.Audio.Media.YEAR, /* 6 */
						MediaStore.Audio.Media.MIME_TYPE, /* 7 */
						MediaStore.Audio.Media.SIZE, //8
						MediaStore.Audio.Media.DATA},//9
				null, null, null);
		// A null cursor only shows the no-music toast, leaving musicList empty.
		if (null == cursor) {
			Toast.makeText(this, getString(R.string.no_music), Toast.LENGTH_SHORT).show();
		} else {
			// Moves the cursor once per row for getCount rows. Columns are looked up by name, not
			// by the position comments in the projection.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToNext();
				id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
				String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				File file = new File(url);
				// 只保留存在且大于1MB的文件
				if (file.exists()) {
					// Keeps only files that exist and are larger than 1,048,576 bytes; for
					// example, a 900 KB clip is skipped.
					if (size > 1024 * 1024) {
						MusicData musicData = new MusicData();
						musicData.setMusicID(id);
						musicData.setMusicName(title);
						musicData.setMusicArtist(artist);
						musicData.setMusicAlbum(album);
						musicData.setFileSize(size);
						musicData.setFilePath(url);
						musicData.setMusicDuration(duration);
						musicList.add(musicData);
					}
				}

			}
			cursor.close();

		}

	}

	@Override
	protected void onDestroy() {
		// Teardown runs in this order: audio focus and the media button receiver, then the player,
		// receivers, call listener, notification, connector and manager.
		mAudioManager.abandonAudioFocus(MainActivity.this);
		mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// mConrolBroadcast is always registered in onCreate; mMusicControlBroadcast exists only
		// after a first connection.
		if (mConrolBroadcast != null) {
			unregisterReceiver(mConrolBroadcast);
		}
		if (mMusicControlBroadcast != null) {
			unregisterReceiver(mMusicControlBroadcast);
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		clearNotification();
		// Listeners are cleared before release so no callbacks arrive during teardown.
		if (mBluzConnector != null) {
			mBluzConnector.setOnDiscoveryListener(null);
			mBluzConnector.setOnConnectionListener(null);
			mBluzConnector.release();
			mBluzConnector = null;
		}
		if (mBluzManager != null) {
			mBluzManager.setOnGlobalUIChangedListener(null);
			mBluzManager.release();
			mBluzManager = null;
		}
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Every resume tells other players to pause and requests audio focus again.
		Intent freshIntent = new Intent("com.android.music.musicservicecommand");
		freshIntent.putExtra("command", "pause");
		sendBroadcast(freshIntent);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// With no manager, the scan tab is shown as long as the foreground flag is set. With a
		// manager, the device is told the app is in the foreground again.
		if (isForeground && mBluzManager == null) {
			tabIndex = 0;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_content, scanFragment)
					.commitAllowingStateLoss();
			setTooBarImage(0);
			setTitleStr(getString(R.string.link_text));
		} else if (mBluzManager != null) {
			mBluzManager.setForeground(true);
			isForeground = true;
		}


		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		// The device is told the app went to the background, and isForeground becomes false only
		// while connected. onDisconnected reads that flag.
		if (null != mBluzManager) {
			mBluzManager.setForeground(false);
			isForeground = false;
		}
		MobclickAgent.onPause(this);
	}

	private MobliePhoneStateListener mPhoneStateListener;

	private class MobliePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// OFFHOOK falls through to RINGING, so both pause. PAUSE_FLAG equals 1, the pause code
			// of playMusic. Returning to idle does not resume playback.
			switch (state) {
				// 接听电话
				case TelephonyManager.CALL_STATE_OFFHOOK:

					// 电话响铃
				case TelephonyManager.CALL_STATE_RINGING:
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						playMusic(PAUSE_FLAG);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 切换Fragment
	 *
	 * @param fragment
	 */
	private void setTabSelection(Fragment fragment) {
		// Replaces whatever fragment is in the container, without adding to the back stack.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, fragment)
				.commitAllowingStateLoss();
	}

	private void createBluzManager() {
		// With no connector, the manager is cleared and nothing is built.
		if (null == mBluzConnector) {
			mBluzManager = null;
			return;
		} else {
			// When the manager is ready, it sets the device time, marks the app as in the
			// foreground, starts tracking volume into Volume, asks for the light state with custom
			// key (3, 130) and zero arguments, and installs mOnCustomCommandListener.
			mBluzManager = new BluzManager(this, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
				@Override
				public void onReady() {
					mBluzManager.setSystemTime();
					mBluzManager.setForeground(true);

					isForeground = true;
					// 监听音量等全局状态变化
					mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
						@Override
						public void onEQChanged(int value) {
						}

						@Override
						public void onBatteryChanged(int value, boolean isCharging) {
						}

						@Override
						public void onVolumeChanged(int value, boolean isMute) {
							// Only volume is stored. EQ, battery and mode changes are received but
							// ignored.
							Volume = value;
						}

						@Override
						public void onModeChanged(int value) {
						}

					});
					// 读取灯光状态
					mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);
					mBluzManager.setOnCustomCommandListener(mOnCustomCommandListener);

				}

			});
		}
	}

	public void showDisconncetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_warning);
		builder.setMessage(getResources().getString(R.string.dialog_message_disconncect));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK disconnects whatever device the connector reports as connected; Cancel only
				// closes the dialog.
				mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
