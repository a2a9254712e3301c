/*
 * Builds the main screen as a tab host with five tabs, each showing its own activity, and uses
 * radio buttons as the visible tab bar. Each radio button reports to onCheckedChanged, which picks
 * a tab by the tag string given in setupIntent, so those tags must match in both places. The
 * options menu either starts another screen or broadcasts an action number to the service channel
 * F.rq_dazService. The first onResume reads a notification extra to choose the opening tab, and
 * for one case it also reopens a chat room. The ad and offers SDK is started in onCreate and told
 * the app is exiting in onDestroy.
 */
package com.sydavio.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.sydavio.core.F;
import com.sydavio.service.dazService;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

public class HomeActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Content intents for the five tabs; they are built in onCreate before setupIntent, because
	 * each tab spec takes its content from one of them.
	 */
	private Intent intentMain;
	private Intent intentFriendMsg;
	private Intent intentHotFavorite;
	private Intent intentInfo;
	private Intent intentFind;
	/**
	 * True until the first onResume has run, so the notification extra picks the starting tab only
	 * once and later resumes keep the user's tab.
	 */
	private Boolean isFirst;
	
	TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homescreen);

		isFirst = true;
		
		// AD 
		AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
		OffersManager.getInstance(this).onAppLaunch();
		// Reads the username from the shared dazService.client, so that client must already exist
		// when this screen is created.
		OffersManager.getInstance(this).setCustomUserId(dazService.client.username);
		
		intentMain = new Intent(this, DazLiveListActivity.class);
		intentFriendMsg = new Intent(this, FriendMsgActivity.class);
		intentHotFavorite = new Intent(this, HotFaveriteActivity.class);
		intentFind = new Intent(this, FindFriendActivity.class);
		intentInfo = new Intent(this,InfoActivity.class);
		
		// Listeners are attached before the tabs exist, which works because a check change only
		// calls tabHost after setupIntent has assigned it.
		initRadios();
		setupIntent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OffersManager.getInstance(this).onAppExit();
		
	}
	
	/**
	 * Sends check changes from all five tab-bar radio buttons to onCheckedChanged on this
	 * activity.
	 */
	private void initRadios() {
		((RadioButton) findViewById(R.id.tabimg_dazlive))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tabimg_private))
		.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tabimg_daz))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tabimg_find))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.tabimg_info))
				.setOnCheckedChangeListener(this);
	}

	/**
	 * Adds the tabs in bar order: live list, private messages, hot favorites, nearby friends,
	 * info. Tags such as "MainScreen" are the keys later passed to setCurrentTabByTag.
	 */
	private void setupIntent() {
		Resources res = getResources();
		tabHost = getTabHost();

		TabHost.TabSpec spec;
		spec = tabHost
				.newTabSpec("MainScreen")
				.setIndicator(getString(R.string.strDazLive),
						res.getDrawable(R.drawable.tabimgblack_dazlive))
				.setContent(intentMain);
		tabHost.addTab(spec);
				
		spec = tabHost
		.newTabSpec("PrivScreen")
		.setIndicator(getString(R.string.strPrivateHouse),
				res.getDrawable(R.drawable.tabimgblack_private))
		.setContent(intentFriendMsg);
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("HotpScreen")
				.setIndicator(getString(R.string.strHotFaverited),
						res.getDrawable(R.drawable.tabimggreen_daz))
				.setContent(intentHotFavorite);
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("FrndScreen")
				.setIndicator(getString(R.string.strNear),
						res.getDrawable(R.drawable.tabimgblack_find))
				.setContent(intentFind);
		tabHost.addTab(spec);

		spec = tabHost
				.newTabSpec("InfoScreen")
				.setIndicator(getString(R.string.main_news),
						res.getDrawable(R.drawable.tabimgblack_info))
				.setContent(intentInfo);
		tabHost.addTab(spec);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button that loses its check also reports a change, so only the newly checked button
		// switches the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tabimg_dazlive:
				tabHost.setCurrentTabByTag("MainScreen");
				break;
			case R.id.tabimg_private:
				tabHost.setCurrentTabByTag("PrivScreen");
				break;
			case R.id.tabimg_daz:
				tabHost.setCurrentTabByTag("HotpScreen");
				break;
			case R.id.tabimg_find:
				tabHost.setCurrentTabByTag("FrndScreen");
				break;
			case R.id.tabimg_info:
				tabHost.setCurrentTabByTag("InfoScreen");
				break;
			// Ids other than the five tab buttons are ignored.
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 to 8 are matched in onOptionsItemSelected; the third argument sets display
		// order 1 to 7.
		menu.add(0, 2, 1, R.string.strOnline);
		menu.add(0, 3, 2, R.string.strOffline);
		menu.add(0, 4, 3, R.string.strStatusAddFriend);
		menu.add(0, 5, 4, R.string.strProfileInfor);
		menu.add(0, 6, 5, R.string.strMyDazcoin);
		menu.add(0, 7, 6, R.string.strSystemSetting);
		menu.add(0, 8, 7, R.string.strExit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;

		// Ids 2, 3 and 8 broadcast action numbers 29, 30 and 63 to the service channel. Ids 4 to 7
		// open a screen. For example, choosing the offline item (id 3) broadcasts action 30.
		switch (item.getItemId()) {
		case 2:
			intent = new Intent(F.rq_dazService);
			intent.putExtra("action", 29);
			sendBroadcast(intent);
			Log.d("HomeActivity", "sendBroadcast-ac_sendModeavailable");
			break;
		case 3:
			intent = new Intent(F.rq_dazService);
			intent.putExtra("action", 30);
			sendBroadcast(intent);
			Log.d("HomeActivity", "sendBroadcast-ac_sendModeaway");
			break;
		case 4:
			intent = new Intent(this, CreateEntryActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(this, DazCoinActivity.class);
			startActivity(intent);
			break;
		case 7:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case 8:
			//logout
			intent = new Intent(F.rq_dazService);
			intent.putExtra("action", 63);
			sendBroadcast(intent);
			Log.d("HomeActivity", "sendBroadcast-ac_logout");
			// Logging out also closes the tab host right after the broadcast is sent.
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst){
			isFirst = false;
			// A missing extra gives -1. 0 opens the private tab, 1 opens the main tab and rejoins
			// a room, and any other value opens the main tab.
			int _from = this.getIntent().getIntExtra("fromnotification", -1);
			if (_from == 0){
				tabHost.setCurrentTabByTag("PrivScreen");
			}else if (_from == 1){
				tabHost.setCurrentTabByTag("MainScreen");
				Log.d("HomeActivity","Rejoin Room");
				Intent intent = new Intent(this,MultiChatActivity.class);
				// Room id and room name are forwarded unchanged from the launching intent to the
				// chat screen.
				intent.putExtra("room", this.getIntent().getStringExtra("room"));
				intent.putExtra("roomname", this.getIntent().getStringExtra("roomname"));
				startActivity(intent);
				
				
			}else{
				tabHost.setCurrentTabByTag("MainScreen");
			}
		}
		
	}
	
}
