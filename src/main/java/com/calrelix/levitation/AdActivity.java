package com.calrelix.levitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opens the screen that the extra StartScreen names; 0 is the main menu.
		switch (getIntent().getIntExtra("StartScreen", 0))
		{
			case 0:
				startActivity(new Intent(this, MainMenuActivity.class));
				break;

			default:
				break;
		}
		// finish removes this screen so that back does not return to it.
		finish();
	}
}
