package com.fenronex.flash.blink.alerts.exit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenronex.flash.blink.alerts.MainActivity;
import com.fenronex.flash.blink.alerts.R;

/**
 * Shown after back on the main screen: exit closes the app, back opens the main screen again.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ExitActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
