// Stand-in for the Heyzap ad SDK, which no registry serves: no interstitial is ever loaded.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {

	public static boolean isAvailable() {
		return false;
	}

	public static void display(Activity activity) {
	}
}
