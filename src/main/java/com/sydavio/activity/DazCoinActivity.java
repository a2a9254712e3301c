/*
 * Dashboard for the coin balance. Each button either opens a related screen (offers wall,
 * purchase, history, cash-out, phone dial) or refreshes, and the initial-load command fills the
 * balance button's label. The cash-out screen is given that label's current text, so it shows
 * whatever the last load wrote there.
 */
package com.sydavio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydavio.service.dazService;

import net.youmi.android.offers.OffersManager;

public class DazCoinActivity extends BaseActivity {

	Button btDBMRemainDc;
	Button btDBMGetFreeDc;
	Button btDBMBuyDc;
	Button btDBMGetRecord;
	Button btDBMGetMoney;
	Button btDBMContactKf;
	TextView tvSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbmanagescreen);
		initData();
		initView();
		initEvent();
	}

	@Override
	public void initData() {
		btDBMRemainDc = (Button) findViewById(R.id.btDBMRemainDc);
		btDBMGetFreeDc = (Button) findViewById(R.id.btDBMGetFreeDc);
		btDBMBuyDc = (Button) findViewById(R.id.btDBMBuyDc);
		btDBMGetRecord = (Button) findViewById(R.id.btDBMGetRecord);
		btDBMGetMoney = (Button) findViewById(R.id.btDBMGetMoney);
        btDBMContactKf= (Button) findViewById(R.id.btDBMContactKf);
		tvSummary = (TextView) findViewById(R.id.tvDBMWhatisDc);
	}

	@Override
	public void initView() {
		setTitle(R.string.strMyDazcoin);
	}
	
	@Override
	public void initEvent()
	{
		btDBMRemainDc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initState();
			}
		});

		btDBMGetFreeDc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OffersManager.getInstance(DazCoinActivity.this).showOffersWall();
			}
		});

		btDBMBuyDc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(DazCoinActivity.this, AlixActivity.class);
				// The purchase is made for the username held by the shared dazCoin object, not one
				// typed on this screen.
				intent.putExtra("username",dazService.client.dazCoin.getUsername() );
				startActivity(intent);
			}
		});

		btDBMGetRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(DazCoinActivity.this, DazCoinDetailActivity.class);
				startActivity(intent);
			}
		});

		btDBMGetMoney.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(DazCoinActivity.this, DazCoinGetMoneyActivity.class);
				// This passes the whole formatted label, not a bare number; before the first load
				// it is whatever text the layout gave the button.
				intent.putExtra("dazcoinremain", btDBMRemainDc.getText().toString());
				startActivity(intent);
			}
		});
	
		btDBMContactKf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890"));
				startActivity(intent);
			}});
	}

	@Override
	public void onCommand(int command, Object data) {
		switch(command)
		{
		case -9: // initial data load
			Progress();
			// updateRemain is called between Progress and ProgressDis, so the progress display
			// covers the balance fetch.
			int remain=dazService.client.dazCoin.updateRemain();
			// Only the first literal N in the resource string is replaced by the balance: with
			// remain 40, the first N becomes "40" and any later N is left as it is.
			btDBMRemainDc.setText(getString(R.string.strRemainDazcoin).replaceFirst("N", String.valueOf(remain)));
			ProgressDis();
			break;
		}
	}
}
