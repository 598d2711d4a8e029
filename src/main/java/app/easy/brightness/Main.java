/*
 * Drives the screen settings screen: one seek bar writes the system brightness, and the others set
 * the transparency and red, green and blue of the current preset through ServiceBrightness. The
 * preset (day, night or custom) is an index stored under CURR_CHECKED_RADIO, and it selects which
 * key in the ServiceBrightness Tag arrays each value is read from or saved to. onCreate finds the
 * views and then runs initial, which seeds defaults on first launch, sets the checkbox states and
 * only then attaches listeners. Seek bar moves apply values live through LoadDefault, releasing a
 * bar saves it, and each focus gain reloads everything.
 */
package app.easy.brightness;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * This one object listens to all five seek bars, both checkboxes and the radio group, and the
 * handlers tell the sources apart by comparing references.
 */
public class Main extends Activity implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * This is a preference key, not a message: while it is absent it reads as true, and
	 * putDefaultValue stores false after seeding the presets.
	 */
	final String FIRST = "First run apk.";
	SeekBar sb_brightness, sb_transparency, sb_red, sb_green, sb_blue;
	CheckBox cb_auto_brightness, cb_transparency;
	TextView tv_brightness, tv_transparency, tv_red, tv_green, tv_blue;
	/**
	 * Only setRed, setGreen and setBlue are called on this instance; transparency goes through the
	 * static ServiceBrightness.setTransparency.
	 */
	private ServiceBrightness serviceBrightness = new ServiceBrightness();
	SharedPreferences share;
	SharedPreferences.Editor editor;
	/**
	 * Registered in registerReceive and unregistered in onDestroy, so the two must stay paired.
	 */
	private BroadcastReceive broadcastReceive = new BroadcastReceive();
	private LoadDefault loadDefault = new LoadDefault();
	AdView adView;
	RadioGroup radioGroup;
	RadioButton rb_Day, rb_Night, rb_Custom;
	LinearLayout ll_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViews();
		initial();
	}

	private void findViews() {
		ll_main = findViewById(R.id.mainLayout);
		adView = findViewById(R.id.adView);
		radioGroup = findViewById(R.id.radioGroup);
		rb_Day = findViewById(R.id.radio_Day);
		rb_Night = findViewById(R.id.radio_Night);
		rb_Custom = findViewById(R.id.radio_Custom);
		sb_brightness = findViewById(R.id.seekBar_brightness);
		sb_transparency = findViewById(R.id.seekBar_transparency);
		sb_red = findViewById(R.id.seekBar_Red);
		sb_green = findViewById(R.id.seekBar_Green);
		sb_blue = findViewById(R.id.seekBar_Blue);
		cb_auto_brightness = findViewById(R.id.cb_auto_brightness);
		cb_transparency = findViewById(R.id.cb_transparency);
		tv_brightness = findViewById(R.id.textView_brightness_progress);
		tv_transparency = findViewById(R.id.textView_transparency_progress);
		tv_red = findViewById(R.id.textView_Red_progress);
		tv_green = findViewById(R.id.textView_Green_progress);
		tv_blue = findViewById(R.id.textView_Blue_progress);
	}

	/**
	 * setPreference must come first because every later step reads share or editor. The listeners
	 * are attached last, so the setChecked and radioGroup.check calls made while restoring state
	 * do not fire onCheckedChanged, which would change the system brightness mode or start or stop
	 * the service.
	 */
	private void initial() {
		setPreference();
		putDefaultValue();
		settingAd();
		setAutoBrightnessDefChecked();
		setTransparencyDefChecked();
		setSeekBarChangeListener();
		setOnCheckedChange();
		registerReceive();
	}

	private void registerReceive() {
		IntentFilter filter = new IntentFilter("Hi");
		registerReceiver(broadcastReceive, filter);
	}

	private void setPreference() {
		share = getSharedPreferences("EasyBrightness",
				Context.MODE_PRIVATE);
		editor = share.edit();
	}

	/**
	 * The first launch seeds the day and night presets only; custom keys stay unset and read as 0.
	 * For example, day transparency 76 shows as 76/255*100 ≈ 29.8%.
	 */
	private void putDefaultValue() {
		if (share.getBoolean(FIRST, true)) {
			// 白天
			editor.putInt(ServiceBrightness.TagTransparency[ServiceBrightness.DAY], 76);
			editor.putInt(ServiceBrightness.TagRed[ServiceBrightness.DAY], 40);
			editor.putInt(ServiceBrightness.TagGreen[ServiceBrightness.DAY], 40);
			editor.putInt(ServiceBrightness.TagBlue[ServiceBrightness.DAY], 0);

			// 夜晚
			editor.putInt(ServiceBrightness.TagTransparency[ServiceBrightness.NIGHT], 128);
			editor.putInt(ServiceBrightness.TagRed[ServiceBrightness.NIGHT], 0);
			editor.putInt(ServiceBrightness.TagGreen[ServiceBrightness.NIGHT], 0);
			editor.putInt(ServiceBrightness.TagBlue[ServiceBrightness.NIGHT], 0);

			editor.putBoolean(FIRST, false);
			editor.commit();
		}

		// Maps the stored index to a radio id; any value other than DAY or NIGHT selects Custom.
		int curr_radio = share
				.getInt(ServiceBrightness.CURR_CHECKED_RADIO, 0);
		radioGroup
				.check(curr_radio == ServiceBrightness.DAY ? R.id.radio_Day
						: curr_radio == ServiceBrightness.NIGHT ? R.id.radio_Night
								: R.id.radio_Custom);
	}

	private void settingAd() {
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	private void setSeekBarChangeListener() {
		sb_brightness.setOnSeekBarChangeListener(this);
		sb_transparency.setOnSeekBarChangeListener(this);
		sb_red.setOnSeekBarChangeListener(this);
		sb_green.setOnSeekBarChangeListener(this);
		sb_blue.setOnSeekBarChangeListener(this);
	}

	/**
	 * Green marks whichever control is in effect: the auto checkbox when the system mode is
	 * automatic, otherwise the brightness percentage label.
	 */
	private void setAutoBrightnessDefChecked() {
		try {
			int mode = android.provider.Settings.System.getInt(
					getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			// If the setting is missing, the checkbox keeps its layout state.
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				cb_auto_brightness.setChecked(true);
				cb_auto_brightness.setTextColor(Color.GREEN);
				tv_brightness.setTextColor(Color.GRAY);
			} else {
				cb_auto_brightness.setChecked(false);
				cb_auto_brightness.setTextColor(Color.GRAY);
				tv_brightness.setTextColor(Color.GREEN);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setOnCheckedChange() {
		cb_transparency.setOnCheckedChangeListener(this);
		cb_auto_brightness.setOnCheckedChangeListener(this);

		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * The checkbox mirrors whether ServiceBrightness is running, not a stored flag. The preset
	 * labels turn green only while it runs.
	 */
	private void setTransparencyDefChecked() {
		boolean isServiceRunning = isMyServiceRunning();
		cb_transparency.setChecked(isServiceRunning);
		if (isServiceRunning) {
			cb_transparency.setTextColor(Color.GREEN);
			changeRadioButtonTextColor(loadDefault.currChecked());

		} else {
			cb_transparency.setTextColor(Color.GRAY);
			rb_Day.setTextColor(Color.GRAY);
			rb_Night.setTextColor(Color.GRAY);
			rb_Custom.setTextColor(Color.GRAY);
			tv_transparency.setTextColor(Color.GRAY);
			tv_red.setTextColor(Color.GRAY);
			tv_green.setTextColor(Color.GRAY);
			tv_blue.setTextColor(Color.GRAY);

		}
	}

	/**
	 * Compares each running service's class name with ServiceBrightness; Integer.MAX_VALUE asks
	 * for the whole list.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceBrightness.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Values are applied on every step, not just on release. Only a user drag on the brightness
	 * bar unchecks auto, and that switches the system to manual mode through onCheckedChanged. The
	 * programmatic setProgress in brightnessAndSetSeekbar passes fromUser false, so automatic mode
	 * is kept.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (seekBar == sb_brightness) {
			loadDefault.setBrightness(progress);

			if (fromUser) {
				cb_auto_brightness.setChecked(false);
			}

		} else if (seekBar == sb_transparency) {

			loadDefault.setTransparency(progress);

		} else if (seekBar == sb_red) {

			loadDefault.setRed(progress);

		} else if (seekBar == sb_green) {

			loadDefault.setGreen(progress);

		} else if (seekBar == sb_blue) {

			loadDefault.setBlue(progress);

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves only on release, into the key for the preset selected at that moment. The brightness
	 * bar matches no branch here because setBrightness already wrote the system setting while
	 * dragging.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int curr_radio = share
				.getInt(ServiceBrightness.CURR_CHECKED_RADIO, 0);

		Log.e("onStopTrackingTouch", "onStopTrackingTouch");

		if (seekBar == sb_transparency) {
			editor.putInt(ServiceBrightness.TagTransparency[curr_radio],
					seekBar.getProgress()).commit();
		} else if (seekBar == sb_red) {
			editor.putInt(ServiceBrightness.TagRed[curr_radio],
					seekBar.getProgress()).commit();
		} else if (seekBar == sb_green) {
			editor.putInt(ServiceBrightness.TagGreen[curr_radio],
					seekBar.getProgress()).commit();
		} else if (seekBar == sb_blue) {
			editor.putInt(ServiceBrightness.TagBlue[curr_radio],
					seekBar.getProgress()).commit();

		}
	}

	/**
	 * Checking auto sets automatic mode and stops the service. It also unchecks cb_transparency,
	 * which re-enters this method through the else branch below, calls stopService again and greys
	 * the preset controls.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == cb_auto_brightness) {
			if (isChecked) {
				android.provider.Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

				stopService(new Intent(Main.this, ServiceBrightness.class));
				cb_transparency.setChecked(false);

				cb_auto_brightness.setTextColor(Color.GREEN);
				tv_brightness.setTextColor(Color.GRAY);
			} else {
				android.provider.Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

				cb_auto_brightness.setTextColor(Color.GRAY);
				tv_brightness.setTextColor(Color.GREEN);
			}
		} else if (buttonView == cb_transparency) {
			// Starting the overlay only turns the preset labels green; the values come from the
			// service and from earlier LoadDefault calls.
			if (isChecked) {
				startService(new Intent(Main.this, ServiceBrightness.class));
				cb_transparency.setTextColor(Color.GREEN);
				changeRadioButtonTextColor(loadDefault.currChecked());
			} else {
				stopService(new Intent(Main.this, ServiceBrightness.class));

				cb_transparency.setTextColor(Color.GRAY);
				rb_Day.setTextColor(Color.GRAY);
				rb_Night.setTextColor(Color.GRAY);
				rb_Custom.setTextColor(Color.GRAY);
				tv_transparency.setTextColor(Color.GRAY);
				tv_red.setTextColor(Color.GRAY);
				tv_green.setTextColor(Color.GRAY);
				tv_blue.setTextColor(Color.GRAY);

			}
		}
	}

	/**
	 * Stores the chosen preset first, because rgba and setTransparencyDefChecked both read
	 * CURR_CHECKED_RADIO. rgba then loads that preset's four values into the seek bars and the
	 * service. An id matching no case leaves the stored index unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_Day:
			editor.putInt(ServiceBrightness.CURR_CHECKED_RADIO, ServiceBrightness.DAY)
					.commit();

			break;
		case R.id.radio_Night:
			editor.putInt(ServiceBrightness.CURR_CHECKED_RADIO, ServiceBrightness.NIGHT)
					.commit();

			break;
		case R.id.radio_Custom:
			editor.putInt(ServiceBrightness.CURR_CHECKED_RADIO, ServiceBrightness.CUSTOM)
					.commit();

			break;

		}
		loadDefault.rgba();
		setTransparencyDefChecked();
	}

	/**
	 * Resets all three radio labels to grey, then highlights the chosen one and the four value
	 * labels. For an index outside the three presets nothing turns green and the value labels keep
	 * their previous colour.
	 */
	private void changeRadioButtonTextColor(int whichButton) {
		rb_Day.setTextColor(Color.GRAY);
		rb_Night.setTextColor(Color.GRAY);
		rb_Custom.setTextColor(Color.GRAY);

		if (whichButton == ServiceBrightness.DAY) {
			rb_Day.setTextColor(Color.GREEN);
			tv_transparency.setTextColor(Color.GREEN);
			tv_red.setTextColor(Color.GREEN);
			tv_green.setTextColor(Color.GREEN);
			tv_blue.setTextColor(Color.GREEN);
		} else if (whichButton == ServiceBrightness.NIGHT) {
			rb_Night.setTextColor(Color.GREEN);
			tv_transparency.setTextColor(Color.GREEN);
			tv_red.setTextColor(Color.GREEN);
			tv_green.setTextColor(Color.GREEN);
			tv_blue.setTextColor(Color.GREEN);
		} else if (whichButton == ServiceBrightness.CUSTOM) {
			rb_Custom.setTextColor(Color.GREEN);
			tv_transparency.setTextColor(Color.GREEN);
			tv_red.setTextColor(Color.GREEN);
			tv_green.setTextColor(Color.GREEN);
			tv_blue.setTextColor(Color.GREEN);
		}

	}

	/**
	 * Reloads on every focus gain, so brightness or preset values changed elsewhere, for example
	 * by the plus and minus broadcasts, show up when the screen returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			loadDefault.brightnessAndSetSeekbar();
			loadDefault.rgba();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(broadcastReceive);
	}

	class LoadDefault {
		/**
		 * Reads the system brightness and writes it back through setBrightness to update the
		 * label. setProgress then fires onProgressChanged with fromUser false. If the setting is
		 * missing, neither the label nor the bar changes.
		 */
		public void brightnessAndSetSeekbar() {
			int currBrightness = 0;
			try {
				currBrightness = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
				setBrightness(currBrightness);

				sb_brightness.setProgress(currBrightness);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Each of the four calls reads the current preset afresh through currChecked, then updates
		 * its label, the service and its seek bar.
		 */
		public void rgba() {
			red();
			green();
			blue();
			transparency();
		}

		/**
		 * setProgress may fire onProgressChanged, which calls setRed again with the same value;
		 * the repeat changes nothing.
		 */
		public void red() {
			int currRed = share.getInt(ServiceBrightness.TagRed[currChecked()],
					0);
			setRed(currRed);

			sb_red.setProgress(currRed);
		}

		public void green() {
			int currGreen = share.getInt(
					ServiceBrightness.TagGreen[currChecked()], 0);
			setGreen(currGreen);

			sb_green.setProgress(currGreen);
		}

		public void blue() {
			int currBlue = share.getInt(
					ServiceBrightness.TagBlue[currChecked()], 0);
			setBlue(currBlue);

			sb_blue.setProgress(currBlue);
		}

		public void transparency() {
			int currTransparency = share.getInt(
					ServiceBrightness.TagTransparency[currChecked()], 0);
			setTransparency(currTransparency);

			sb_transparency.setProgress(currTransparency);
		}

		/**
		 * A missing preset index reads as 0, the same default used by BroadcastReceive and
		 * onStopTrackingTouch, so all of them pick the same keys.
		 */
		private int currChecked() {
			return share.getInt(ServiceBrightness.CURR_CHECKED_RADIO, 0);
		}

		/**
		 * Writes the raw value to the system and shows it scaled to a percentage: 128 gives
		 * 128/255*100 ≈ 50.2 before Tool.getDecimalFloat formats it.
		 */
		private void setBrightness(int value) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, value);

			float progress = (value / 255.0f) * 100;

			tv_brightness.setText(Tool.getDecimalFloat(progress) + "%");
		}

		/**
		 * Uses the same 0–255 scale as brightness, so the receiver's cap of 235 shows as about
		 * 92.2%.
		 */
		private void setTransparency(int value) {
			float progress = (value / 255.0f) * 100;
			tv_transparency.setText(Tool.getDecimalFloat(progress) + "%");

			ServiceBrightness.setTransparency(value);
		}

		/**
		 * Colour channels show the raw value, with no percentage scaling.
		 */
		private void setRed(int value) {
			tv_red.setText("" + value);
			serviceBrightness.setRed(value);
		}

		private void setGreen(int value) {
			tv_green.setText("" + value);
			serviceBrightness.setGreen(value);
		}

		private void setBlue(int value) {
			tv_blue.setText("" + value);
			serviceBrightness.setBlue(value);
		}

	}
}
