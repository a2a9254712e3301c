package com.sydavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavio.core.F;

/**
 * A screen under the common header. Everything the screen does goes through onCommand: header
 * back -1, header right button -3, dialog yes -5, notice button -8, first data load -9, and the
 * "action" of each broadcast registered with setRP.
 */
public class BaseActivity extends Activity {

	protected View vHeader;
	protected Button btBack, btOK;
	protected TextView tvTitle;
	protected LinearLayout llContent, llList, llFooter;
	private ProgressDialog progressDialog;
	private BroadcastReceiver receiver;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onCommand(msg.what, msg.obj);
			// the back command closes the screen also where onCommand does not call super
			if (msg.what == -1 && !isFinishing())
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.base);
		vHeader = findViewById(R.id.Header);
		btBack = (Button) findViewById(R.id.btHeaderBack);
		btOK = (Button) findViewById(R.id.btHeaderOK);
		tvTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		llContent = (LinearLayout) findViewById(R.id.Content);
		llList = (LinearLayout) findViewById(R.id.List);
		llFooter = (LinearLayout) findViewById(R.id.Footer);
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCommand(-1);
			}
		});
		btOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCommand(-3);
			}
		});
	}

	/** Puts the layout into the content area under the header. */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater.from(this).inflate(layoutResID, llContent, true);
	}

	/** Each time the screen is shown. */
	@Override
	protected void onResume() {
		super.onResume();
		initState();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (receiver != null)
			unregisterReceiver(receiver);
		ProgressDis();
		super.onDestroy();
	}

	public void initData() {
	}

	public void initView() {
	}

	public void initEvent() {
	}

	/** Called whenever the screen is shown: asks for the data load (-9). */
	public void initState() {
		sendCommand(-9);
	}

	/** Runs onCommand(command, null) on the UI thread. */
	public void sendCommand(int command) {
		handler.sendMessage(handler.obtainMessage(command));
	}

	public void onCommand(int command, Object data) {
		if (command == -1)
			finish();
	}

	/**
	 * Each broadcast of this action reaches onCommand(its "action" extra, the Intent) until the
	 * screen is destroyed, also while it is paused (a tab in the background).
	 */
	public void setRP(String action) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handler.sendMessage(handler.obtainMessage(intent.getIntExtra("action", 0), intent));
			}
		};
		F.register(this, receiver, action);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void showHeader(boolean show) {
		vHeader.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Shows or hides the header button of command -1 (back) or -3 (right). */
	public void showButton(int command, boolean show) {
		Button button = command == -1 ? btBack : btOK;
		button.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setButton(int command, int textRes, boolean show) {
		Button button = command == -1 ? btBack : btOK;
		button.setText(textRes);
		showButton(command, show);
	}

	public void Toast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}

	public void Toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void Progress() {
		Progress(R.string.strLoading);
	}

	public void Progress(int res) {
		ProgressDis();
		progressDialog = ProgressDialog.show(this, null, getString(res), true, true);
	}

	public void ProgressDis() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	/** A question; its yes sends -5. */
	public void ShowDialog(int res) {
		new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle(R.string.app_name).setMessage(res)
				.setPositiveButton(R.string.strStatusExitYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(-5);
					}
				}).setNegativeButton(R.string.strStatusExitNo, null).show();
	}

	/** A notice; its button sends -8. */
	public void ShowInfo(int res) {
		new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle(R.string.app_name).setMessage(res)
				.setPositiveButton(R.string.strStatusExitYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendCommand(-8);
					}
				}).show();
	}
}
