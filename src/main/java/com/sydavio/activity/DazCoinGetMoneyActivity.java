/*
 * Shows the balance label passed by the coin screen under "dazcoinremain". The cash button shows a
 * contact-support toast and closes the screen.
 */
package com.sydavio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DazCoinGetMoneyActivity extends BaseActivity {

	Button btDBMCash;
	Button btDBMRemain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbcashscreen);
		initData();
		initView();
		initEvent();
	}

	@Override
	public void initData() {
		btDBMCash=(Button) findViewById(R.id.btDBCashGetMoney);
		btDBMRemain=(Button) findViewById(R.id.btDBCashRemain);
	}

	@Override
	public void initView() {
		setTitle(R.string.app_name);
		// If the extra is missing this is null, and the button shows empty text.
		btDBMRemain.setText(getIntent().getStringExtra("dazcoinremain"));
	}
	
	@Override
	public void initEvent(){
		btDBMCash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen finishes right after the toast, so no cash-out is performed here.
				Toast(R.string.strPleaseContactKf);
				finish();
			}
		});
	}
}
