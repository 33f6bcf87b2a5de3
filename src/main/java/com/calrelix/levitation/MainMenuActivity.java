/*
 * Shows the main menu. Its camera button opens AppActivity to take the two pictures, and any other
 * clicked view does nothing.
 */
package com.calrelix.levitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainMenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
	}

	public void onButtonClick(View view)
	{
		switch (view.getId())
		{
			case R.id.camera:
				startActivity(new Intent(this, AppActivity.class));
				break;

			default:
				break;
		}
	}
}
