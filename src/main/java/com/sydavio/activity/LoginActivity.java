/*
 * Login screen that checks that both fields are filled in, then broadcasts a login request (action
 * 10 with username and password) to the service channel F.rq_dazService and shows a progress
 * dialog. Replies arrive by broadcast on F.rp_LoginActivity. The receiver passes each reply to a
 * Handler, which closes the dialog and then opens the home screen on action 11 or shows an error
 * toast on action 12. The receiver is registered only between onResume and onPause, so replies
 * sent while the screen is paused are not seen.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydavio.core.F;
import com.sydavio.service.dazService;

public class LoginActivity extends Activity {
	
	/**
	 * Created only when a request is sent; the reply handler dismisses it.
	 */
	private ProgressDialog pd;
	private Handler handler;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		setTitle(R.string.strLogin);
		
		Button loginOKButton = (Button) findViewById(R.id.btLoginOK);
		Button loginRegButton = (Button) findViewById(R.id.btLoginReg);
		Button loginForButton = (Button) findViewById(R.id.btLoginForgetPassword);
		
		loginOKButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText userEditText = (EditText) findViewById(R.id.txtLoginEmail);
				EditText passEditText = (EditText) findViewById(R.id.txtLoginPassword);
				// The email is checked before the password, so an empty email is the only error
				// shown when both fields are empty.
				if (TextUtils.isEmpty(userEditText.getText().toString())) {
					Toast
							.makeText(getApplicationContext(),
									R.string.strStatusEmailEmpty,
									Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(passEditText.getText().toString())) {
					Toast
							.makeText(getApplicationContext(),
									R.string.strStatusPassEmpty,
									Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(F.rq_dazService);
					// Restricts the broadcast to receivers inside this app's package, so the
					// password is not sent to other apps.
					intent.setPackage(getPackageName());
					intent.putExtra("action", 10);
					intent.putExtra("username", userEditText.getText()
							.toString());
					intent.putExtra("password", passEditText.getText()
							.toString());
					sendBroadcast(intent);
					Log.d("LoginActivity", "ac_login");
					pd = new ProgressDialog(LoginActivity.this);
					pd.setMessage(getResources().getString(  
                            R.string.strStatusLogin));
					pd.show(); 
				}
			}
		});
		
		loginRegButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				// Leaves the login screen so that back from registration does not return here.
				finish();
			}
		});
		
		loginForButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						R.string.strStatusNotSupport, Toast.LENGTH_LONG)
						.show();
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj holds the broadcast intent set by the receiver below; an intent without
				// an action gives -1, which matches no case and is ignored.
				int action = ((Intent) msg.obj).getIntExtra("action", -1);
				switch (action) {
				case 11:
					pd.dismiss();
					Intent intent = new Intent(LoginActivity.this,
							HomeActivity.class);
					startActivity(intent);
					Log.d("LoginActivity", "ac_loginok");
					// Closes the login screen so back from the home screen does not return to it.
					finish();
					break;
				case 12:
					pd.dismiss();
					Toast.makeText(getApplicationContext(),
							R.string.strStatusEmailError, Toast.LENGTH_LONG)
							.show();
					Log.d("LoginActivity", "ac_loginerror");
					break;
				}
			}
		};
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// The intent is wrapped in a message so that the handler does the dialog and
				// navigation work.
				Message msg = handler.obtainMessage();
				msg.obj = intent;
				handler.sendMessage(msg);
				Log.d("LoginActivity", "BroadcastReceiver");
			}			
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		F.register(this, receiver, F.rp_LoginActivity);
		Log.d("LoginActivity", "registerReceiver");
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause to match the registration in onResume.
		unregisterReceiver(receiver);
		Log.d("LoginActivity", "unregisterReceiver");
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the login screen with back also stops the background service.
		Intent intent = new Intent(this, dazService.class);
		stopService(intent);
		Log.d("LoginActivity", "stopService");
		super.onBackPressed();
	}
}
