/*
 * Shows the about layout on a plain Activity, without the common header, and closes itself when
 * its OK button is pressed.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutscreen);
		((Button) findViewById(R.id.btAboutOK)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
