/*
 * Drives Main and ServiceBrightness through real taps, drags and focus changes, then checks the
 * views, the presets stored in the app's preferences, the system brightness settings and the
 * overlay window. launch() and click() end in host(), so any service start or stop Main asked for
 * is carried out before a test asserts. The service field is the shared state: it is non-null
 * exactly while the service counts as running. Notification buttons are reached in two ways: by
 * applying the foreground notification's RemoteViews and clicking them, or by handing intents
 * straight to a new BroadcastReceive.
 */
package app.easy.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's jobs, with the test playing the host where Robolectric does not: the system's
 * brightness settings, the running-services list, and starting and destroying the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Application app;
	/**
	 * The app's own preferences file, read and written directly to check or preset stored values;
	 * Robolectric resets app state per test, so each launch sees first-run defaults.
	 */
	private SharedPreferences share;
	private ActivityController<Main> controller;
	private Main main;
	/**
	 * Controller of the running service, or null while none runs; only host() sets and clears it.
	 */
	private ServiceController<ServiceBrightness> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		share = app.getSharedPreferences("EasyBrightness", 0);
	}

	private void launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives create, start and resume; focus is given too because Main reloads
		// brightness and preset when it gains focus, as focusReloadsBrightnessAndPreset shows.
		controller = Robolectric.buildActivity(Main.class, intent).setup().windowFocusChanged(true);
		main = controller.get();
		host();
	}

	private void click(View view) {
		view.performClick();
		// Ticking or unticking the filter box queues a service start or stop, which host() must
		// then carry out.
		host();
	}

	/** Starts and destroys the service as Main asks, and lists it as running meanwhile. */
	private void host() {
		// Takes only one pending start per call; a second start queued in the same step would wait
		// for the next call.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			// startCommand(0, 1) passes no flags and start id 1, after create as on a device.
			service = Robolectric.buildService(ServiceBrightness.class, started).create().startCommand(0, 1);
		}
		// Drains every stop request but destroys at most once, since the field is null after the
		// first.
		while (shadowOf(app).getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		// Rebuilt on every call so it matches the field: one ServiceBrightness entry while the
		// controller exists, none otherwise; whether the filter box starts ticked on a new launch
		// depends on it.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		if (service != null) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, ServiceBrightness.class);
			running.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a slider as a finger does: down at the value's place, then up, or only down. */
	private void drag(int id, int value, boolean release) {
		SeekBar bar = main.findViewById(id);
		// Maps the value onto the track between the paddings; the int product is divided by a
		// float, so a 510-pixel bar with no padding and max 255 puts value 128 at x = 256.0.
		float x = bar.getPaddingLeft() + value * (bar.getWidth() - bar.getPaddingLeft()
				- bar.getPaddingRight()) / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		// Without the matching up the bar stays in its tracking state, which lets a test see what
		// changes before release.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
		if (release) {
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int progress(int id) {
		return ((SeekBar) main.findViewById(id)).getProgress();
	}

	private boolean checked(int id) {
		return ((CompoundButton) main.findViewById(id)).isChecked();
	}

	private int textColor(int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	private int setting(String name) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(app.getContentResolver(), name);
	}

	private void putSetting(String name, int value) {
		Settings.System.putInt(app.getContentResolver(), name, value);
	}

	private TextView overlay() {
		WindowManager windowManager = app.getSystemService(WindowManager.class);
		// Returns the first system overlay among the app's windows, or null once the service has
		// removed it.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type
					== WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
				return (TextView) view;
			}
		}
		return null;
	}

	private int overlayColor() {
		// Assumes the overlay exists and has a plain color background; with no overlay this throws
		// NullPointerException.
		return ((ColorDrawable) overlay().getBackground()).getColor();
	}

	/** Closes Main with Back, so that only the manifest's receiver gets the buttons' taps. */
	private void back() {
		main.onBackPressed();
		// Afterwards main and controller refer to a destroyed activity, so later steps must go
		// through the notification or the receiver.
		controller.pause().stop().destroy();
	}

	private View notificationRow() {
		// Needs the service running; with service null this throws.
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// Inflates the notification's RemoteViews into a throwaway parent so its buttons can be
		// found and clicked like ordinary views.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	private void tap(int button) {
		notificationRow().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a button's intent to a new receiver, as Android does for the manifest's one. */
	private void receive(String action) {
		// A fresh receiver on each call, so nothing an instance holds carries from one tap to the
		// next.
		new BroadcastReceive().onReceive(app, new Intent(app, BroadcastReceive.class).setAction(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startFillsTheStoredPreset() {
		launch();

		// Empty preferences make Main seed the presets and select Day; 76 of 255 shows as 29.8%.
		assertTrue(checked(R.id.radio_Day));
		assertEquals("29.8%", text(R.id.textView_transparency_progress));
		assertEquals("40", text(R.id.textView_Red_progress));
		assertEquals("40", text(R.id.textView_Green_progress));
		assertEquals("0", text(R.id.textView_Blue_progress));
		assertEquals(76, progress(R.id.seekBar_transparency));
		assertEquals(40, progress(R.id.seekBar_Green));
		// No brightness mode stored: the box keeps its layout state.
		assertFalse(checked(R.id.cb_auto_brightness));
		assertFalse(checked(R.id.cb_transparency));
	}

	@Test
	public void firstRunSeedsDayAndNightOnce() {
		launch();
		// Index 0 is Day, 1 Night and 2 Custom: Night is seeded with transparency 128 and red 0,
		// Day with green 40, and Custom gets nothing.
		assertEquals(128, share.getInt(ServiceBrightness.TagTransparency[1], -1));
		assertEquals(0, share.getInt(ServiceBrightness.TagRed[1], -1));
		assertEquals(40, share.getInt(ServiceBrightness.TagGreen[0], -1));
		assertFalse(share.contains(ServiceBrightness.TagTransparency[2]));

		drag(R.id.seekBar_Red, 100, true);
		// The relaunch shows the dragged 100 again, so seeding does not overwrite stored values.
		controller.pause().stop().destroy();
		launch();

		assertEquals("100", text(R.id.textView_Red_progress));
	}

	@Test
	public void brightnessDragWritesTheSettingAndUnticksAuto() throws Exception {
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 10);
		// In the system settings mode 1 is automatic brightness and 0 is manual.
		putSetting(Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		launch();
		// Loading the system value leaves automatic brightness on.
		assertTrue(checked(R.id.cb_auto_brightness));
		assertEquals(10, progress(R.id.seekBar_brightness));

		drag(R.id.seekBar_brightness, 128, true);

		assertEquals(128, setting(Settings.System.SCREEN_BRIGHTNESS));
		// 128 of 255 is 50.2%.
		assertEquals("50.2%", text(R.id.textView_brightness_progress));
		assertFalse(checked(R.id.cb_auto_brightness));
		assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void autoBrightnessBoxSetsTheModeAndStopsTheFilter() throws Exception {
		putSetting(Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		launch();
		assertFalse(checked(R.id.cb_auto_brightness));
		// The filter is turned on first so the test can see automatic brightness turn it off.
		click(main.findViewById(R.id.cb_transparency));
		assertNotNull(service);

		click(main.findViewById(R.id.cb_auto_brightness));

		assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertNull(service);
		assertFalse(checked(R.id.cb_transparency));
		assertEquals(Color.GREEN, textColor(R.id.cb_auto_brightness));

		// Unticking writes manual mode back and turns the brightness percent green.
		click(main.findViewById(R.id.cb_auto_brightness));

		assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(Color.GREEN, textColor(R.id.textView_brightness_progress));
	}

	@Test
	public void filterBoxStartsAndStopsTheService() {
		launch();

		click(main.findViewById(R.id.cb_transparency));

		assertNotNull(service);
		// While the filter runs, the selected preset and its values show green and the other
		// presets gray.
		assertEquals(Color.GREEN, textColor(R.id.radio_Day));
		assertEquals(Color.GRAY, textColor(R.id.radio_Night));
		assertEquals(Color.GREEN, textColor(R.id.textView_Red_progress));

		// Opened again while the service runs, the box starts ticked.
		controller.pause().stop().destroy();
		launch();
		assertTrue(checked(R.id.cb_transparency));

		click(main.findViewById(R.id.cb_transparency));

		assertNull(service);
		assertEquals(Color.GRAY, textColor(R.id.radio_Day));
		assertEquals(Color.GRAY, textColor(R.id.textView_Red_progress));
	}

	@Test
	public void serviceLaysTheOverlayAndItsNotification() {
		launch();
		click(main.findViewById(R.id.radio_Night));
		click(main.findViewById(R.id.cb_transparency));

		TextView overlay = overlay();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		// Night's transparency 128 becomes the alpha byte 0x80, over red, green and blue of 0.
		assertEquals(0x80000000, overlayColor());
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
		int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Only these two flags are checked; the overlay may carry others.
		assertEquals(flags, params.flags & flags);
		View row = notificationRow();
		assertEquals("-", ((TextView) row.findViewById(R.id.notify_button_minus)).getText().toString());
		assertEquals("+", ((TextView) row.findViewById(R.id.notify_button_plus)).getText().toString());
		// Kept because host() nulls service when the service is stopped.
		ServiceBrightness stopped = service.get();

		click(main.findViewById(R.id.cb_transparency));

		assertNull(overlay());
		assertTrue(shadowOf(stopped).isForegroundStopped());
		// No notification may remain once the service leaves the foreground.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void presetRadiosLoadTheirPreset() {
		launch();
		click(main.findViewById(R.id.cb_transparency));

		click(main.findViewById(R.id.radio_Night));

		// CURR_CHECKED_RADIO stores the preset index, 1 for Night.
		assertEquals(1, share.getInt(ServiceBrightness.CURR_CHECKED_RADIO, -1));
		assertEquals("50.2%", text(R.id.textView_transparency_progress));
		assertEquals(128, progress(R.id.seekBar_transparency));
		assertEquals("0", text(R.id.textView_Red_progress));
		assertEquals(0x80000000, overlayColor());
		assertEquals(Color.GREEN, textColor(R.id.radio_Night));

		click(main.findViewById(R.id.radio_Custom));

		// Custom has no stored values after first run, so every channel reads 0 and the overlay is
		// fully clear.
		assertEquals(2, share.getInt(ServiceBrightness.CURR_CHECKED_RADIO, -1));
		assertEquals("0%", text(R.id.textView_transparency_progress));
		assertEquals(0, overlayColor());
	}

	@Test
	public void colourSlidersRecolourAtOnceAndStoreOnRelease() {
		launch();
		click(main.findViewById(R.id.cb_transparency));
		int[] bars = { R.id.seekBar_transparency, R.id.seekBar_Red, R.id.seekBar_Green, R.id.seekBar_Blue };
		String[] keys = { ServiceBrightness.TagTransparency[0], ServiceBrightness.TagRed[0],
				ServiceBrightness.TagGreen[0], ServiceBrightness.TagBlue[0] };
		// Bit offsets of the overlay color's bytes: transparency is alpha, then red, green and
		// blue.
		int[] shifts = { 24, 16, 8, 0 };

		for (int i = 0; i < bars.length; i++) {
			int stored = share.getInt(keys[i], -1);
			// Holding without release must recolor the overlay yet leave the stored value alone.
			drag(bars[i], 200, false);
			assertEquals(200, overlayColor() >>> shifts[i] & 0xff);
			assertEquals(stored, share.getInt(keys[i], -1));

			drag(bars[i], 200, true);
			assertEquals(200, share.getInt(keys[i], -1));
		}
		// After all four drags every byte is 200, that is 0xc8.
		assertEquals(0xc8c8c8c8, overlayColor());
	}

	@Test
	public void notificationButtonsStepTheTransparency() {
		launch();
		click(main.findViewById(R.id.cb_transparency));
		back();

		// One plus step takes Day's transparency from 76 to 81: 31.8%, and alpha 0x51 over Day's
		// red and green of 40 (0x28).
		tap(R.id.notify_button_plus);

		assertEquals(81, share.getInt(ServiceBrightness.TagTransparency[0], -1));
		assertEquals(0x51282800, overlayColor());
		TextView overlay = overlay();
		assertEquals("31.8%", overlay.getText().toString());
		// The percent is bold across its five characters and drawn in a fixed translucent gray.
		StyleSpan[] spans = ((Spanned) overlay.getText()).getSpans(0, 5, StyleSpan.class);
		assertEquals(Typeface.BOLD, spans[0].getStyle());
		assertEquals(0xaebbbbbb, overlay.getCurrentTextColor());

		tap(R.id.notify_button_minus);
		// Two minus steps of 5 take 81 back to 71, which is 27.8%.
		tap(R.id.notify_button_minus);

		assertEquals(71, share.getInt(ServiceBrightness.TagTransparency[0], -1));
		assertEquals("27.8%", overlay.getText().toString());
	}

	@Test
	public void stepsStayWithin0And235OfTheCurrentPreset() {
		launch();
		click(main.findViewById(R.id.radio_Night));
		click(main.findViewById(R.id.cb_transparency));
		String key = ServiceBrightness.TagTransparency[1];

		// 233 plus a step of 5 would be 238; it is held at 235, alpha 0xeb.
		share.edit().putInt(key, 233).commit();
		receive(BroadcastReceive.ACTION_PLUS);
		assertEquals(235, share.getInt(key, -1));
		assertEquals(0xeb000000, overlayColor());

		share.edit().putInt(key, 3).commit();
		// 3 minus 5 is held at 0, while Day's value stays at its seeded 76: a step changes only
		// the selected preset.
		receive(BroadcastReceive.ACTION_MINUS);
		assertEquals(0, share.getInt(key, -1));
		assertEquals(76, share.getInt(ServiceBrightness.TagTransparency[0], -1));
	}

	@Test
	public void shownPercentClearsASecondAfterTheLastTap() throws Exception {
		launch();
		click(main.findViewById(R.id.cb_transparency));
		receive(BroadcastReceive.ACTION_PLUS);
		// Real waits: 1.2 s after the first tap the label still shows, because the second tap came
		// only 0.6 s ago; 86 of 255 is 33.7%.
		Thread.sleep(600);
		receive(BroadcastReceive.ACTION_PLUS);
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("33.7%", overlay().getText().toString());

		// Polls for up to 3 s in 100 ms steps, idling the looper each time so any pending clearing
		// can run.
		for (int i = 0; i < 30 && overlay().getText().length() > 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("", overlay().getText().toString());
	}

	@Test
	public void focusReloadsBrightnessAndPreset() {
		launch();
		click(main.findViewById(R.id.cb_transparency));
		// With focus lost, brightness changes outside the app and a plus step lands, so only
		// regaining focus can bring them onto the screen.
		controller.windowFocusChanged(false);
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 200);
		receive(BroadcastReceive.ACTION_PLUS);

		controller.windowFocusChanged(true);

		// 200 of 255 is 78.4%; the plus step raised Day's transparency from 76 to 81, that is
		// 31.8%.
		assertEquals(200, progress(R.id.seekBar_brightness));
		assertEquals("78.4%", text(R.id.textView_brightness_progress));
		assertEquals(81, progress(R.id.seekBar_transparency));
		assertEquals("31.8%", text(R.id.textView_transparency_progress));
	}
}
