/*
 * Opens a plain screen, without the common header, whose AsyncImageView loads the picture from the
 * URL in the launching intent; the close button finishes the activity.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import greendroid.widget.AsyncImageView;

/**
 * Shows the picture of the URL in the "filename" extra.
 */
public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshowscreen);
		((AsyncImageView) findViewById(R.id.ibImageShow)).setUrl(getIntent().getStringExtra("filename"));
		((Button) findViewById(R.id.btImageClose)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
