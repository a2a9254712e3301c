/*
 * Collects an email, a password and its confirmation, checks them in order and, when all pass,
 * hands the username and password to NickNameActivity and closes. The fields are prefilled from
 * the starting intent's username and password extras, and back opens LoginActivity first.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydavio.core.S;

public class RegisterActivity extends Activity {

	EditText userEditText;
	EditText passEditText;
	EditText pass2EditText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerscreen);
		setTitle(R.string.strRegisterNewUser);
		Button button = (Button) findViewById(R.id.btRegisterOK);

		userEditText =  (EditText) findViewById(R.id.txtRegisterEmail);
		passEditText =  (EditText) findViewById(R.id.txtRegisterPassword);
		pass2EditText =  (EditText) findViewById(R.id.txtRegisterPasswordConform);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Checks run in order and only the first failure is shown: empty name, characters
				// S.isInvalidChar rejects, empty password, then a confirmation that differs.
				if (TextUtils.isEmpty(userEditText.getText().toString()))
				{
					Toast.makeText(getApplicationContext(), R.string.strStatusNickNameEmpty, Toast.LENGTH_SHORT).show();

				}else if (S.isInvalidChar(userEditText.getText().toString())){
					Toast.makeText(getApplicationContext(), R.string.strStatusInvalidChar, Toast.LENGTH_SHORT).show();
				}else
				if (TextUtils.isEmpty(passEditText.getText().toString()))
				{
					Toast.makeText(getApplicationContext(), R.string.strStatusPassEmpty, Toast.LENGTH_SHORT).show();
				}else
				if (!pass2EditText.getText().toString().equals(passEditText.getText().toString()))
				{
					Toast.makeText(getApplicationContext(), R.string.strStatusPassNotSame, Toast.LENGTH_SHORT).show();
				}else
				{
				    Intent intent = new Intent(RegisterActivity.this, NickNameActivity.class);
				    intent.putExtra("username", userEditText.getText().toString());
				    intent.putExtra("password", passEditText.getText().toString());
				    startActivity(intent);
				    // Finishing removes this screen, so back from NickNameActivity does not return
				    // to it.
				    finish();
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Filled once, when the screen is created, so LoginActivity or NickNameActivity can pass
		// the values back in without a restart overwriting the user's edits.
		userEditText.setText(getIntent().getStringExtra("username"));
		passEditText.setText(getIntent().getStringExtra("password"));
		// Both password fields get the same extra, so a passed-in password already matches its
		// confirmation.
		pass2EditText.setText(getIntent().getStringExtra("password"));
	}

	@Override
	public void onBackPressed() {
	    Intent loginIntent = new Intent(this, LoginActivity.class);
	    startActivity(loginIntent);
		Log.d("RegisterActivity", "onBackPressed");

		// super finishes this activity after LoginActivity has been started.
		super.onBackPressed();
	}
}
