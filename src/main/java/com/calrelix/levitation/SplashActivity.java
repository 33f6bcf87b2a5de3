/*
 * Starts the ad SDKs, resets the stored "imagecount" to 0 on every launch and shows the splash
 * layout. After 500 ms it opens the main menu with an interstitial if one is loaded, otherwise
 * AdActivity with StartScreen 0, and then finishes.
 */
package com.calrelix.levitation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this runs first.
		setFullScreen();
			
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", this);
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);

		SharedPreferences sharedPreferences=getSharedPreferences("Levitagram", MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("imagecount", 0);
		editor.commit();
		
		setContentView(R.layout.activity_spalsh);
		startMainMenu();
	}

	private void startMainMenu() {

		// The task runs once on the Timer's thread and finishes the splash, so back doesn't return
		// to it.
		new  Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
			
				Intent intent;
				if(InterstitialAd.isAvailable())
				{
					intent = new Intent(SplashActivity.this, MainMenuActivity.class);
					InterstitialAd.display(SplashActivity.this);
				}
				else
				{
				intent = new Intent(SplashActivity.this, AdActivity.class);
				intent.putExtra("StartScreen", 0);
				}				
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		}, 500);
	}
	private void setFullScreen() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
