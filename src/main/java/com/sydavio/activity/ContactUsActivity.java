/*
 * Shows a fixed layout screen with no data loading or event handling.
 */
package com.sydavio.activity;

import android.os.Bundle;

public class ContactUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbmanagescreen);
	}
}
