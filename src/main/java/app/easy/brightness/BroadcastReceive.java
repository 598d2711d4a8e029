/*
 * Steps the current preset's stored transparency up or down by 5 for the plus and minus actions,
 * and keeps the result between 0 and 235. The preset index comes from CURR_CHECKED_RADIO in the
 * shared "EasyBrightness" preferences and selects the key in TagTransparency. The clamped value is
 * committed, passed to ServiceBrightness.setTransparency, and announced by sending ShowLightNumber
 * to ServiceBrightness.handler.
 */
package app.easy.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BroadcastReceive extends BroadcastReceiver {
	static final String ACTION_PLUS = "ACTION_PLUS";
	static final String ACTION_MINUS = "ACTION_MINUS";
	SharedPreferences share;
	SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		declareShared(context);
		if (intent.getAction().equals(ACTION_PLUS)) {
			int curr_checked = share.getInt(ServiceBrightness.CURR_CHECKED_RADIO, 0);

			int progress = share.getInt(
					ServiceBrightness.TagTransparency[curr_checked], 0) + 5;

			// The upper bound is 235: a stored 233 plus 5 gives 238, which is saved as 235.
			if (progress > 235) {
				progress = 235;
			}

			editor.putInt(ServiceBrightness.TagTransparency[curr_checked],
					progress).commit();
			ServiceBrightness.setTransparency(progress);

			ServiceBrightness.handler.sendEmptyMessage(ServiceBrightness.ShowLightNumber);

		} else if (intent.getAction().equals(ACTION_MINUS)) {
			int curr_radio = share
					.getInt(ServiceBrightness.CURR_CHECKED_RADIO, 0);

			int progress = share.getInt(
					ServiceBrightness.TagTransparency[curr_radio], 0) - 5;

			// A stored 3 minus 5 gives -2, which is saved as 0; a missing key reads as 0, so the
			// first minus also stores 0.
			if (progress < 0) {
				progress = 0;
			}

			editor.putInt(ServiceBrightness.TagTransparency[curr_radio],
					progress).commit();
			ServiceBrightness.setTransparency(progress);

			ServiceBrightness.handler.sendEmptyMessage(ServiceBrightness.ShowLightNumber);
		}
	}

	/**
	 * Opens the preferences only while share or editor is still null, so later broadcasts to the
	 * same receiver instance reuse them.
	 */
	private void declareShared(Context context) {
		if (share == null || editor == null) {
			share = context.getSharedPreferences(
					"EasyBrightness", Context.MODE_PRIVATE);
			editor = share.edit();
		}
	}
}
