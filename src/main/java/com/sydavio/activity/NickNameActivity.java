/*
 * Collects an email address, then runs registration followed by an automatic login, using
 * broadcasts to the service. The OK button checks the address with S.isEmail; if it passes, the
 * button broadcasts action 14 with the username and password from this activity's Intent. Replies
 * reach a BroadcastReceiver that hands each Intent to a Handler. The Handler switches on "action":
 * it sends a login request after 15, opens HomeActivity on 11, returns to LoginActivity on 12 and
 * shows a toast for 16, 17 and 18. The receiver is registered only between onResume and onPause.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydavio.core.F;
import com.sydavio.core.S;

public class NickNameActivity extends Activity{
	Handler handler;
	ProgressDialog pd;
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nicknamescreen);
		
		setTitle(R.string.strInsertNickName);
		
		pd = new ProgressDialog(this);
		
		Button button = (Button) this.findViewById(R.id.btNickNameOK);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text of txtNickName is the value used as the email address.
				EditText emailEditText = (EditText) findViewById(R.id.txtNickName);
				
				String _email=emailEditText.getText().toString();
				
				//邮箱检测
				if(!S.isEmail(_email)){
					Toast.makeText(getApplicationContext(), R.string.strStatusEmailHint, Toast.LENGTH_LONG).show();
				}else{
					pd.setMessage(NickNameActivity.this.getResources().getString(R.string.strStatusRegirstering));
					// The dialog stays up through registration and login; only cases 11, 12, 16,
					// 17 and 18 dismiss it.
					pd.show();
					Intent intent = NickNameActivity.this.getIntent();
					String _username = intent.getStringExtra("username");
					String _password = intent.getStringExtra("password");

					Intent registerRequest = new Intent(F.rq_dazService);
					registerRequest.setPackage(NickNameActivity.this.getPackageName());
					registerRequest.putExtra("action", 14);
					registerRequest.putExtra("username", _username);
					registerRequest.putExtra("password", _password);
					// The username itself is sent as the nickname.
					registerRequest.putExtra("nickname", _username);
					registerRequest.putExtra("email", _email);
					NickNameActivity.this.sendBroadcast(registerRequest);
					Log.d("NickNameActivity","sendBroadcast");
				}
			}
		});
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent ms = (Intent)msg.obj;
				int action = ms.getIntExtra("action", -1);
				switch (action) {
				case 15:
					Log.d("NickNameActivity","ac_registerok");
					//直接登录
					Intent loginRequest = new Intent(F.rq_dazService);
					loginRequest.setPackage(NickNameActivity.this.getPackageName());
					loginRequest.putExtra("action", 19);
					NickNameActivity.this.sendBroadcast(loginRequest);
					Log.d("NickNameActivity","sendBroadcast");
					
					pd.setMessage(NickNameActivity.this.getResources().getString(R.string.strStatusLogin));
					pd.show();				
					break;
				case 11:
					// Login succeeded, so the dialog closes, HomeActivity opens and this screen
					// finishes so it is no longer in the back stack.
					pd.dismiss();
					
					//进入首页
					Intent intent = new Intent(NickNameActivity.this, HomeActivity.class);					
					NickNameActivity.this.startActivity(intent);
					Log.d("NickNameActivity","ac_loginok");
					
					NickNameActivity.this.finish();
					break;
				case 12:
					pd.dismiss();
					Toast.makeText(getApplicationContext(), R.string.strStatusEmailError, Toast.LENGTH_LONG).show();
					Log.d("NickNameActivity","ac_loginerror");
					
					// On a login error the user is sent back to LoginActivity and this screen
					// closes.
					Intent it = new Intent(NickNameActivity.this,LoginActivity.class);
					NickNameActivity.this.startActivity(it);
					NickNameActivity.this.finish();
					break;
				case 16:
					pd.dismiss();
					Toast.makeText(getApplicationContext(), R.string.strStatusRegirsterNorsp, Toast.LENGTH_LONG).show();
					Log.d("NickNameActivity","ac_registererror1");
					break;
				case 17:
					pd.dismiss();
					Toast.makeText(getApplicationContext(), R.string.strStatusEmailExsit, Toast.LENGTH_LONG).show();
					Log.d("NickNameActivity","ac_registererror2");
					break;
				case 18:
					pd.dismiss();
					Toast.makeText(getApplicationContext(), R.string.strStatusRegirsterError, Toast.LENGTH_LONG).show();
					Log.d("NickNameActivity","ac_registererror3");
					break;
				}
			}
		}; 
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					// Forwarded to the handler so the switch runs on the main thread.
					Message msg = handler.obtainMessage();
					msg.obj = intent;
					handler.sendMessage(msg);
					Log.d("NickNameActivity","BroadcastReceiver");
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so replies that arrive while the screen is
		// in the background are not handled here.
		F.register(this, receiver, F.rp_NickNameActivity);
		Log.d("NickNameActivity","registerReceiver");
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		Log.d("NickNameActivity","unregisterReceiver");
		super.onPause();
	}
	
	//退出事件
	@Override
	public void onBackPressed (){
		// Back reopens RegisterActivity with the same username and password; super.onBackPressed
		// then finishes this activity.
		Intent intent = new Intent(this, RegisterActivity.class);			
		intent.putExtra("username", getIntent().getStringExtra("username"));
		intent.putExtra("password", getIntent().getStringExtra("password"));
		startActivity(intent);
		Log.d("NickNameActivity","onBackPressed");
		super.onBackPressed();
	}

}
