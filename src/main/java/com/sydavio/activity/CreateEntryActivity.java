/*
 * Collects a username, nickname and one group name from three fields and hands them to the service
 * as a broadcast, then closes without waiting for a reply.
 */
package com.sydavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydavio.core.F;

public class CreateEntryActivity extends BaseActivity {

	Button btCreateEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createentryscreen);
		initData();
		initView();
		initEvent();
	}

	public void initData() {
		btCreateEntry = (Button) findViewById(R.id.btCreateEntryOK);
	}

	public void initView() {
		setTitle(R.string.strAddfrdViaAccount);
	}

	public void initEvent() {
		btCreateEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are looked up on each click, so the broadcast carries whatever text
				// is in them at that moment.
				EditText txtUserName = (EditText)findViewById(R.id.txtCreateEntryUser);
				EditText txtNickName = (EditText)findViewById(R.id.txtCreateEntryNickName);
				EditText txtGroup = (EditText)findViewById(R.id.txtCreateEntryGroup);
				Intent intent = new Intent(F.rq_dazService);
				intent.putExtra("username", txtUserName.getText().toString());
				intent.putExtra("nickname", txtNickName.getText().toString());
				// The single group field becomes a one-element array, so an empty field still
				// sends one empty group name.
				intent.putExtra("groups", new String[]{txtGroup.getText().toString()});
				// service action: create roster entry
				intent.putExtra("action", 26);
				sendBroadcast(intent);
				finish();
			}
		});
	}
}
