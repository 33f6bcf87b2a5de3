/*
 * Hosts the editing screen. A MainView is added to the container, and the buttons and seek bar set
 * static flags and MainView.radius, which the view reads while it handles touches. Erase and
 * restore both turn move mode off. Move leaves the paint mode as it was, so leaving move through
 * erase or restore chooses a mode again.
 */
package com.calrelix.levitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class MainActivity extends Activity {

	/**
	 * Read by MainView: scrollStatus moves the image, seekBarStatus is set while the brush seek bar
	 * is held, and paintStatus erases (true) or restores (false).
	 */
	public static boolean scrollStatus, seekBarStatus, paintStatus;

	private MainView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The static flags outlive this screen, so they are reset on each creation: the editor
		// starts in erase mode and does not move the image.
		scrollStatus = false;
		paintStatus = true;

		mainView = new MainView(this, null, null);
		((FrameLayout) findViewById(R.id.container)).addView(mainView);

		SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
		// MainView.radius is static, so the brush size carries over between editor sessions and
		// the bar starts at it.
		seekBar.setProgress(MainView.radius);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				MainView.radius = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekBarStatus = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBarStatus = false;
			}
		});
	}

	public void onButtonClick(View view)
	{
		switch (view.getId())
		{
			case R.id.erase_btn:
				paintStatus = true;
				scrollStatus = false;
				break;

			case R.id.restore_btn:
				paintStatus = false;
				scrollStatus = false;
				break;

			case R.id.move_btn:
				scrollStatus = true;
				break;

			case R.id.undo_btn:
				mainView.unDo();
				break;

			case R.id.done_btn:
				// SaveActivity shows MainView.finalImage, which getFinalBitmap makes.
				mainView.getFinalBitmap();
				startActivity(new Intent(this, SaveActivity.class));
				break;

			default:
				break;
		}
	}
}
