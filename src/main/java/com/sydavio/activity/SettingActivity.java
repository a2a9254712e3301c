/*
 * Runs the settings screen: three check boxes show and write back the sound, vibrate and light
 * flags held on dazService.client, and the buttons open a share chooser, web pages, or
 * AboutActivity. onCreate sets the layout, then calls initData to look up views, initView to copy
 * state onto them, and initEvent to attach listeners. The order matters: the fields are null until
 * initData runs. Listeners are attached only after setChecked, so loading the saved state does not
 * write it straight back. The clear button only asks a question; stopping the service happens in
 * onCommand.
 */
package com.sydavio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sydavio.service.dazService;

// 类名：SettingActivity
// 功能：设置页面
public class SettingActivity extends BaseActivity{
	
	private CheckBox cbSound;
	private CheckBox cbVibrate;
	private CheckBox cbLight;
	private Button btClear;
	private Button btShare;
	private Button btWeb;
	private Button btWeibo;
	private Button btCheck;
	private Button btDonate;
	private Button btAbout;
	
	/* (non-Javadoc)
	 * @see com.sydavio.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settingscreen);
        // initData must come first, because initView and initEvent dereference the view fields it
        // fills.
        initData();
        initView();
        initEvent();
	}

	/* (non-Javadoc)
	 * @see com.sydavio.activity.BaseActivity#initData()
	 */
	@Override
	public void initData() {
		cbSound=(CheckBox) findViewById(R.id.cbSettingSound);
		cbVibrate=(CheckBox) findViewById(R.id.cbSettingVibrate);
		cbLight=(CheckBox) findViewById(R.id.cbSettingLight);
		btClear=(Button) findViewById(R.id.btSettingClear);
		btShare=(Button) findViewById(R.id.btSettingShare);
		btWeb=(Button) findViewById(R.id.btSettingWeb);
		btWeibo=(Button) findViewById(R.id.btSettingWeibo);
		btCheck=(Button) findViewById(R.id.btSettingCheckVersion);
		btDonate=(Button) findViewById(R.id.btSettingDonate);
		btAbout=(Button) findViewById(R.id.btSettingAbout);
	}

	/* (non-Javadoc)
	 * @see com.sydavio.activity.BaseActivity#initView()
	 */
	@Override
	public void initView() {
		// dazService.client is read directly, so it must already exist when this page opens, or
		// these lines throw.
		cbSound.setChecked(dazService.client.getbSound());
		cbVibrate.setChecked(dazService.client.getbVibrate());
		cbLight.setChecked(dazService.client.getbLight());
		setTitle(R.string.strSystemSetting);	
	}

	/* (non-Javadoc)
	 * @see com.sydavio.activity.BaseActivity#initEvent()
	 */
	@Override
	public void initEvent() {
		// Each toggle is written to the client at once; the page has no separate save step.
		cbSound.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dazService.client.setbSound(isChecked);
			}
		});
		cbVibrate.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dazService.client.setbVibrate(isChecked);
			}
		});
		cbLight.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dazService.client.setbLight(isChecked);
			}
		});
		btClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only shows the exit question; the service is stopped later, in onCommand,
				// when the answer comes back.
				ShowDialog(R.string.strStatusExitMessage);
			}
		});
		btShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	Intent intent=new Intent(Intent.ACTION_SEND);
            	intent.setType("text/plain");
            	intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.strStatusShareSubject));
            	intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.strStatusShareText));
            	intent.setFlags  (Intent.FLAG_ACTIVITY_NEW_TASK);
            	// Wrapping the send intent in createChooser makes the picker appear on every press
            	// instead of using a remembered default app.
            	startActivity(Intent.createChooser(intent,getResources().getString(R.string.strStatusShareTitle)));
			}
		});
		btWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.chatapp.example";
				// ACTION_VIEW on an http URI hands the link to whatever app handles it;
				// startActivity throws if no such app is installed.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		btWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://m.weibo.cn/u/1000000000";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});	
		btCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btDonate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.chatapp.example/donate/";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		btAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An explicit intent stays inside this app, so no chooser is shown.
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);	
				startActivity(intent);
			}
		});	
	}

	/* (non-Javadoc)
	 * @see com.sydavio.activity.BaseActivity#onCommand(int, java.lang.Object)
	 */
	@Override
	public void onCommand(int what, Object data) {
		// Every value other than -5 is ignored by this page.
		switch (what) {
		// -5, the exit question's yes, stops dazService entirely, which ends the background
		// connection for the whole app, not just this page.
		case -5:
			Intent intent=new Intent(SettingActivity.this, dazService.class);
			stopService(intent);
			break;
		default:
			break;
		}		
	}


}
