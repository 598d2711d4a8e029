// Stand-in for the ad SDK's banner view, which no registry here serves: an empty view of the
// layout's size that loads no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the request; the SDK's loadAd fetches a banner asynchronously and shows it in the
	 * view.
	 */
	public void loadAd(AdRequest request) {
	}
}
