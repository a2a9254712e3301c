/*
 * Lets the user type how many coins to buy, mirrors that count in the money field as they type,
 * and on Buy runs the payment and then the coin booking as one chain. initData must run before
 * initView and initEvent, since both use the views it looks up; the username comes from the
 * launching intent's extra.
 */
package com.sydavio.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydavio.service.dazService;

import pay.PayClient;

/**
 * Buys dazcoins (one coin costs one money unit) through the payment service; the coins are booked
 * only when the payment went through.
 */
public class AlixActivity extends BaseActivity {

	EditText edCount;
	TextView tvMoney;
	Button btBuy;
	String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alixscreen);
		initData();
		initView();
		initEvent();
	}

	@Override
	public void initData() {
		username = getIntent().getStringExtra("username");
		edCount = (EditText) findViewById(R.id.edBuyDcCount);
		tvMoney = (TextView) findViewById(R.id.tvBuyDcMoney);
		btBuy = (Button) findViewById(R.id.btBuyDazCoin);
	}

	@Override
	public void initView() {
		setTitle(R.string.strBuyDazcoin);
		// Before anything is typed the empty field reads as 0, so 0 is shown.
		tvMoney.setText(String.valueOf(getCount()));
	}

	@Override
	public void initEvent() {
		edCount.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				tvMoney.setText(String.valueOf(getCount()));
			}
		});
		btBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = getCount();
				// A blank, non-numeric, zero or negative count such as "-5" stops here, before any
				// payment starts.
				if (count <= 0) {
					Toast(R.string.strDdcBuyFailed);
					return;
				}
				Progress(R.string.strDdcBuying);
				String subject = getString(R.string.strBuyDcByAlipaysubject);
				// With &&, buyCoin runs only when pay returned true; both calls run inside the
				// click on the UI thread, between Progress and ProgressDis.
				boolean bought = PayClient.pay(AlixActivity.this, username, subject, String.valueOf(count))
						&& dazService.client.dazCoin.buyCoin(subject, count);
				ProgressDis();
				if (bought) {
					Toast(R.string.strDdcBuyOK);
					finish();
				} else {
					Toast(R.string.strDdcBuyFailed);
				}
			}
		});
	}

	private int getCount() {
		try {
			// parseInt throws for empty text, letters or values past int range such as
			// "3000000000", and all of these count as 0.
			return Integer.parseInt(edCount.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
