/*
 * Robolectric tests of the app's entry path: the splash screen, AdActivity and the main menu. They
 * then test AppActivity's two picture requests and its handling of a cancelled one. Camera results
 * are faked by answering the pending capture request with a small coloured bitmap in the data
 * extra.
 */
package com.calrelix.levitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchResetsCountAndOpensMainMenuThroughAdActivity() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, splash.getSharedPreferences("Levitagram", Context.MODE_PRIVATE).getInt("imagecount", -1));
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// The test waits for the splash to finish on its own, polling at most 50 × 100 ms = 5 s.
		// It then runs the work queued on the main looper before reading the started intent.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ad = shadowOf(splash).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(0, ad.getIntExtra("StartScreen", -1));
		assertTrue(splash.isFinishing());

		AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(adActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(adActivity.isFinishing());
	}

	@Test
	public void newPictureTakesBackThenFrontPictureAtScreenSize() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.camera).performClick();
		AppActivity app = Robolectric.buildActivity(AppActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

		// Blue answers the first request, the back picture, and red answers the second, the front
		// picture.
		takePicture(app, Activity.RESULT_OK, Color.BLUE);
		takePicture(app, Activity.RESULT_OK, Color.RED);

		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		for (Bitmap picture : new Bitmap[] {AppActivity.backBitmap, AppActivity.frontBitmap}) {
			assertEquals(metrics.widthPixels, picture.getWidth());
			assertEquals(metrics.heightPixels, picture.getHeight());
		}
		assertEquals(Color.BLUE, AppActivity.backBitmap.getPixel(0, 0));
		assertEquals(Color.RED, AppActivity.frontBitmap.getPixel(0, 0));
		assertTrue(app.isFinishing());
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		// Building MainActivity from this intent checks that the editor can start with the two
		// pictures just stored.
		Robolectric.buildActivity(MainActivity.class, editor).setup();
	}

	@Test
	public void cancelledPictureReturnsToMainMenu() {
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		takePicture(app, Activity.RESULT_CANCELED, Color.BLUE);
		assertTrue(app.isFinishing());
		// The camera request stays the last screen started: no second picture, no editor.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
	}

	private static void takePicture(AppActivity app, int result, int color) {
		// Each call takes the next pending camera request, so calls must follow AppActivity's
		// order of requests.
		Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The fake picture is 40×30, smaller than the display, so the size checks above show the
		// scaling took place.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		shadowOf(app).receiveResult(request, result, new Intent().putExtra("data", picture));
	}
}
