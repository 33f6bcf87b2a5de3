/*
 * Shows the composed image left in MainView.finalImage and offers three buttons: save it as a PNG
 * into a LevitaGram folder under the public Pictures directory, share it through an ACTION_SEND
 * chooser, or return to the main menu, showing an interstitial ad if one is loaded. Saving and
 * sharing share one file through imageuri: sharing writes the file when none exists, and a later
 * save writes over that same file. imageSaved records whether the user asked for the save, and
 * onDestroy deletes a file that was written only for sharing.
 */
package com.calrelix.levitation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SaveActivity extends ActionBarActivity {

	private ImageView imageView;
	
	private ImageButton shareButton,cameraButton,saveButton;
	/**
	 * File last written by saveImage and reused by later saves and shares; it is null when nothing
	 * has been written or opening the file failed.
	 */
	private Uri imageuri;
	/**
	 * True once the image was written through the save button; it also decides whether the file
	 * behind imageuri survives onDestroy.
	 */
	boolean imageSaved;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		
		setContentView(R.layout.activity_save);
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", this);
		imageView = (ImageView) findViewById(R.id.imagelast);
		// Displays the composition that MainView.getFinalBitmap stored in the static field.
		imageView.setImageBitmap(MainView.finalImage);
		
		shareButton = (ImageButton) findViewById(R.id.share_btn);
		cameraButton = (ImageButton) findViewById(R.id.camera_btn);
		saveButton = (ImageButton) findViewById(R.id.save_btn);
		
	}

	public void onButtonClick(View view)
	{
		switch (view.getId()) 
		{
		
			case R.id.save_btn:
				
				// Each button shows its pressed image and switches back to the normal one after a
				// short delay.
				saveButton.setImageResource(R.drawable.save_press);
				setImageButtonSource(saveButton, R.drawable.save);
				
				// The flag is set before writing; saveImage clears it again when nothing could be
				// written.
				if(!imageSaved)
					{
						imageSaved=true;
						saveImage();
					}
				else
					Toast.makeText(getApplicationContext(), "Image is already saved in your SDCard!", Toast.LENGTH_LONG).show();
				
				break;

				
			case R.id.share_btn:
				shareButton.setImageResource(R.drawable.share_press);
				setImageButtonSource(shareButton, R.drawable.share);
				shareContent();
				break;

				
			case R.id.camera_btn: 

				cameraButton.setImageResource(R.drawable.camera_press);
				setImageButtonSource(cameraButton, R.drawable.camera);
				// The interstitial, if loaded, appears over the main menu started next; this
				// screen finishes so back doesn't return to it.
				if(InterstitialAd.isAvailable())
					InterstitialAd.display(this);
				
				Intent intent =   new Intent(SaveActivity.this,MainMenuActivity.class);
				startActivity(intent);
				finish();
			
				break;

			default:
				break;
				 
		}
	}

	/**
	 * Schedules a single run after 50 ms on a Timer thread; cancel ends that thread, and the image
	 * swap is posted to the UI thread because views can only be changed there.
	 */
	private void setImageButtonSource(final ImageButton imgButton, final int resourceId)
	{

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						imgButton.setImageResource(resourceId);
					}
				});

			}
		}, 50);
	}
	
	private void setFullScreen() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	private void saveImage() 
	{
		// A file already written for sharing is saved in place, so no copy is left behind.
		File pictureFile = imageuri==null ? getOutputMediaFile() : new File(imageuri.getPath());

		if (pictureFile != null) {
			FileOutputStream fos;
			try 
			{
			
				// Stored before writing, so the check below reports success unless the file can't
				// be opened.
				imageuri=Uri.fromFile(pictureFile);
				fos = new FileOutputStream(pictureFile.getAbsolutePath());
				MainView.finalImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		
				// When called from shareContent, imageSaved is still false, so no saved message
				// appears.
				if(imageSaved)
					Toast.makeText(getApplicationContext(), "Image is saved to "+pictureFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
			
				fos.close();
			} 
			
			catch (FileNotFoundException e) 
			{
				imageuri=null;
			} 
			catch (IOException e) 
			{ }

		} 
		
		// A null uri here means there was no file or it could not be opened; clearing the flag
		// lets the save button try again.
		if(imageuri==null)
		{
			imageSaved=false;
			Toast.makeText(getApplicationContext(), "Image could not be saved to your SDCard!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Create a file for saving an image
	 */

	private static File getOutputMediaFile() {
		
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"LevitaGram");
		
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) 
		{
			// Returning null when the folder can't be created makes saveImage report a failure.
			if (!mediaStorageDir.mkdirs())
			{
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator+ "IMG_" + timeStamp + ".jpg");

		
		return mediaFile;
	}
	 
	private void shareContent()
	{
		
		 // Without an earlier save or share, a file is written just for sharing.
		 if(imageuri==null)
			 saveImage();
		 // If writing failed, saveImage has already shown the failure message.
		 if(imageuri==null)
			 return;
		
		 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		 
		 sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"LevitaGram");
	        
	     sharingIntent.putExtra(Intent.EXTRA_STREAM,imageuri );
	        
	     sharingIntent.setType("image/*");
	     
	     sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(Intent.createChooser(sharingIntent, "share"));
	        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A share-only file is deleted when this screen closes, not while the chosen app may still
		// be reading it.
		if(!imageSaved && imageuri!=null)
		{
			File fileToDelete = new File(imageuri.getPath());
			fileToDelete.delete();
		}
	}
	
}
