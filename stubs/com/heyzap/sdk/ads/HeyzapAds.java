// Stand-in for the Heyzap ad SDK, which no registry serves: starting it does nothing.
package com.heyzap.sdk.ads;

import android.content.Context;

public class HeyzapAds {

	public static void start(String publisherId, Context context) {
	}
}
