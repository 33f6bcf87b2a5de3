/*
 * Takes two camera pictures in a fixed order, first the empty scene and then the same scene with
 * the subject, and hands them to the editor through the static fields backBitmap and frontBitmap.
 * The request code tells the two results apart, and a cancelled capture finishes the screen before
 * anything is stored.
 */
package com.calrelix.levitation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class AppActivity extends Activity {

	/**
	 * Request codes that tell the two camera results apart in onActivityResult.
	 */
	private static final int BACK_PICTURE = 1, FRONT_PICTURE = 2;

	/**
	 * The two pictures from the camera, scaled to the screen's size; MainView reads them when it is
	 * built.
	 */
	public static Bitmap backBitmap, frontBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		takePicture("Take a picture of the empty scene", BACK_PICTURE);
	}

	private void takePicture(String message, int requestCode)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picture returns to the main menu.
		if (resultCode != RESULT_OK)
		{
			finish();
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Each picture is scaled to the display's pixel size so that the two pictures line up
		// pixel for pixel.
		Bitmap picture = Bitmap.createScaledBitmap((Bitmap) data.getExtras().get("data"), metrics.widthPixels, metrics.heightPixels, true);

		// Any result whose code is not BACK_PICTURE is taken as the front picture.
		if (requestCode == BACK_PICTURE)
		{
			backBitmap = picture;
			takePicture("Now take the same scene with the subject", FRONT_PICTURE);
		}
		else
		{
			frontBitmap = picture;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
