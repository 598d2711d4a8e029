/*
 * Covers the whole screen with a translucent, untouchable overlay view whose ARGB background
 * colour is built from saved preferences for the current mode, and keeps the service in the
 * foreground with a notification carrying plus and minus buttons. The overlay, colour, preferences
 * and timer are static, so other classes change the tint through the static setters, which update
 * backgroundColor and post a message to the shared handler that repaints the view. A
 * ShowLightNumber message shows the alpha as a percentage, and a TextTimer clears it once no
 * refresh has arrived for a second. onCreate must run first: it creates the view, reads the
 * preferences and adds the window before any message touches it.
 */
package app.easy.brightness;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

public class ServiceBrightness extends Service {
	static TextView floatView;
	static WindowManager windowManager;
	static WindowManager.LayoutParams params;
	static SharedPreferences share;

	/**
	 * Indices into each three-entry Tag array; the preference stored under CURR_CHECKED_RADIO
	 * picks which index is used, so it must stay 0 to 2.
	 */
	static final int DAY = 0, NIGHT = 1, CUSTOM = 2;
	static final String[] TagTransparency = { "Transparency", "Transparency1",
			"Transparency2" }, TagRed = { "Red", "Red_Day", "Red_Night" },
			TagGreen = { "Green", "Green_Day", "Green_Night" },
			TagBlue = { "Blue", "Blue_Day", "Blue_Night" };

	static final String CURR_CHECKED_RADIO = "Current checked radiobutton.";
	static final int RemoveFloatView = 0, SetFloatViewColor = 2,
			CloseLightNumber = 4, ShowLightNumber = 3;

	/**
	 * Packed ARGB with alpha in the top byte, shared by the setters, addFloatView and the handler.
	 */
	static int backgroundColor = 0;
	static TextTimer textTimer;
	static NotificationManager notificationManager;
	static Notification notification;

	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cancels notification id 1, the same id startForeground uses.
			if (msg.what == RemoveFloatView) {
				windowManager.removeView(floatView);
				notificationManager.cancel(1);
			} else if (msg.what == SetFloatViewColor) {
				if (floatView != null) {
					floatView.setBackgroundColor(backgroundColor);
				}
			} else if (msg.what == ShowLightNumber) {
				// currTransparency is a float so the division keeps fractions: a stored 128 gives
				// 128/255*100 = 50.196, shown as "50.2%". The text colour subtracts the overlay
				// alpha from 0xff, so alpha 0x80 gives text alpha 0x7f.
				int curr_radio = share.getInt(CURR_CHECKED_RADIO, 0);
				float currTransparency = share
						.getInt(TagTransparency[curr_radio], 0);
				SpannableString spanString = new SpannableString(Tool
						.getDecimalFloat(currTransparency / 255 * 100) + "%");
				// 設定粗體字
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
						spanString.length(), 0);
				// 顯示文字
				floatView.setText(spanString);
				// extracting transparency and form the complement color
				floatView.setTextColor(0xffbbbbbb
						- (0xff000000 & backgroundColor));

				// A running timer only has its deadline pushed back; otherwise a new one is
				// started, which posts CloseLightNumber after 1000 ms without a refresh.
				if (textTimer != null && textTimer.isRunning()) {
					textTimer.setNewTime();
				} else {
					// 若thread沒有在running, 重開新的一個thread
					textTimer = new TextTimer();
					textTimer.start();
				}
			} else if (msg.what == CloseLightNumber) {
				// Only the text is cleared; the overlay tint stays.
				floatView.setText("");
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setTransparency(int value) {
		// Masking keeps only the low byte, so 300 becomes 44; the shift then replaces just the
		// alpha byte.
		int alpha = value & 0xff;
		backgroundColor = (backgroundColor & 0x00ffffff)
				| (alpha << 24);
		// The view is repainted only when the handler processes the message, not during this call.
		handler.sendEmptyMessage(SetFloatViewColor);
	}

	// 設置紅色範圍
	public void setRed(int value) {
		// value must be 0 to 255, because it is not masked and higher bits would reach the alpha
		// byte; the same holds for green and blue.
		backgroundColor = (backgroundColor & 0xff00ffff) | (value << 16);
		handler.sendEmptyMessage(SetFloatViewColor);
	}

	// 設置綠色範圍
	public void setGreen(int value) {
		backgroundColor = (backgroundColor & 0xffff00ff) | (value << 8);
		handler.sendEmptyMessage(SetFloatViewColor);
	}

	// 設置藍色範圍
	public void setBlue(int value) {
		backgroundColor = (backgroundColor & 0xffffff00) | value;
		handler.sendEmptyMessage(SetFloatViewColor);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.e("", "onRebind");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("", "onStartCommand");
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onCreate and rebuilds the overlay from the saved preferences.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("", "onCreate()");
		// The preferences must be loaded before addFloatView reads the colour from them.
		share = getSharedPreferences("EasyBrightness", MODE_PRIVATE);
		floatView = new TextView(this);
		floatView.setTextSize(50);
		floatView.setGravity(Gravity.CENTER);

		addFloatView();
	}

	private void addFloatView() {
		// Getting transparency
		int transparency = share.getInt(
				TagTransparency[share.getInt(CURR_CHECKED_RADIO, 0)], 0);
		transparency = transparency & 0x000000ff;
		transparency = transparency << 24;// extracting value of transparency
		// Get red component
		int red = share.getInt(TagRed[share.getInt(CURR_CHECKED_RADIO, 0)], 0);
		red = red << 16;
		// Get green component
		int green = share.getInt(
				TagGreen[share.getInt(CURR_CHECKED_RADIO, 0)], 0);
		green = green << 8;
		// Get blue component
		int blue = share.getInt(TagBlue[share.getInt(CURR_CHECKED_RADIO, 0)], 0);

		// For example, transparency 128 with zero red, green and blue gives 0x80000000, a
		// half-transparent black.
		backgroundColor = transparency | red | green | blue;
		Log.e("", "Color = " + Integer.toHexString(backgroundColor));
		floatView.setBackgroundColor(backgroundColor); // change background
														// color of float view

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Initialize
		params = new WindowManager.LayoutParams();
		// Set window type
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		// Set the window format
		params.format = PixelFormat.TRANSLUCENT;
		// Set flags
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Set the view width and height
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Add the view to window manager
		windowManager.addView(floatView, params);
		// The notification is set up only after the overlay window has been added.
		startStatusBar();
	}

	public void startStatusBar() {
		Context context = getApplicationContext();
		notificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, Main.class);
		// Tapping the notification body opens Main.
		PendingIntent goMainActivity = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Make Remoteview object with related xml file
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.notifcation_layout);

		// Set notification
		notification = new Notification();
		Resources res = context.getResources();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = res.getString(R.string.notify_tickerText);
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context,
				res.getString(R.string.app_name),
				res.getString(R.string.notify_SubTitle), goMainActivity);

		// Set two plus and minus button on the notification row
		Intent intentPlus = new Intent(context, BroadcastReceive.class);
		// Both intents target the same receiver and use request code 0, but their different
		// actions keep the two PendingIntents distinct.
		Intent intentMinus = new Intent(context, BroadcastReceive.class);
		intentPlus.setAction(BroadcastReceive.ACTION_PLUS);
		intentMinus.setAction(BroadcastReceive.ACTION_MINUS);
		// Sets an PendingIntent to be sent when the button is clicked.
		PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0,
				intentPlus, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notify_button_plus,
				pendIntent);
		pendIntent = PendingIntent.getBroadcast(context, 0, intentMinus,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notify_button_minus,
				pendIntent);

		notification.contentView = remoteViews;
		// Promoting the service to the foreground makes it less likely to be killed while the
		// overlay is shown.
		startForeground(1, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("", "onDestroy");
		// Removal is posted through the handler, so the view disappears only once that message is
		// processed.
		handler.sendEmptyMessage(RemoveFloatView);
		stopForeground(true);

	}

}
