/*
 * Steps through the service's list of online users one at a time, showing a short profile for each
 * and letting the viewer favorite or befriend the shown user. Each press of the ignore button runs
 * command -9, which shows the entry at position, or first asks the service for page 0 when the
 * list is empty. viewProfile broadcasts a profile request for that user, or, past the end of the
 * loaded list, requests the next page. The page reply (82) retries the same position and the
 * profile reply (83) fills the text views.
 */
package com.sydavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.UserInfor;
import com.sydavio.service.dazService;

public class QuickViewActivity extends BaseActivity {
	private TextView tvQvprofileBodymsg, tvQvprofileSexrolemsg, tvQvprofileLocationmsg, tvQvprofileSignaturemsg;
	private Button btQvprofileFav;
	private Button btQvprofileIgnorenow;
	private Button btQvprofileAddfrd;

	/**
	 * position is the next index into onlineusers, page the last page requested, and size the page
	 * size sent with each request.
	 */
	private int position = 0;
	private int page = 0;
	private int size = 20;
	// the user name of the profile shown; the title holds the nickname
	private String username;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qvprofilescreen);
		initData();
		initView();
		initEvent();
	}

	public void initData() {
		btQvprofileFav = (Button) findViewById(R.id.btQvprofileFav);
		btQvprofileIgnorenow = (Button) findViewById(R.id.btQvprofileIgnorenow);
		btQvprofileAddfrd = (Button) findViewById(R.id.btQvprofileAddfrd);
		tvQvprofileBodymsg = (TextView) findViewById(R.id.tvQvprofileBodymsg);
		tvQvprofileSexrolemsg = (TextView) findViewById(R.id.tvQvprofileSexrolemsg);
		tvQvprofileLocationmsg = (TextView) findViewById(R.id.tvQvprofileLocationmsg);
		tvQvprofileSignaturemsg = (TextView) findViewById(R.id.tvQvprofileSignaturemsg);

		setRP(F.rp_QuickViewActivity);
	}

	public void initView() {
		setTitle(R.string.strQuickViewUser);
		setButton(-3, R.string.strQvprofileFilter, true);
	}

	public void initEvent() {
		btQvprofileFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDialog(R.string.strFavoriteCoin);
			}
		});
		btQvprofileIgnorenow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCommand(-9);
			}
		});
		btQvprofileAddfrd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(F.rq_dazService);
				intent.putExtra("username", username);
				// The title holds the shown user's nickname, so it is sent as the nickname.
				intent.putExtra("nickname", getTitle().toString());
				intent.putExtra("groups", new String[] { "Friends" });
				intent.putExtra("action", 26);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onCommand(int id, Object data) {
		Intent intent = (Intent) data;
		switch (id) {
		case -9: {
			if (dazService.client.onlineusers.size() > 0) {
				// The post-increment shows the current entry and moves position on for the next
				// press.
				viewProfile(position++);
				break;
			}
			// No online users loaded yet: request the first page
			Progress();
			Intent request = new Intent(F.rq_dazService);
			request.putExtra("pageindex", 0);
			request.putExtra("pagesize", size);
			request.putExtra("action", 82);
			sendBroadcast(request);
			break;
		}
		case 82: {
			// Reply to a page request: retries at position, which viewProfile stepped back when it
			// ran past the end.
			viewProfile(position++);
			ProgressDis();
			break;
		}
		case 83: {
			setTitle(intent.getStringExtra("nickname").toString());
			// The body line is height/age/weight, for example 175/30/70.
			String body = intent.getStringExtra("Height").toString() + "/"
					+ intent.getStringExtra("Age").toString() + "/"
					+ intent.getStringExtra("Weight").toString();
			tvQvprofileBodymsg.setText(body);
			tvQvprofileSexrolemsg.setText(intent.getStringExtra("SexRole").toString());
			tvQvprofileLocationmsg.setText(intent.getStringExtra("REGION").toString());
			tvQvprofileSignaturemsg.setText(intent.getStringExtra("DESC").toString());
			break;
		}

		case -8: {
			Intent dazCoinIntent = new Intent(this, DazCoinActivity.class);
			startActivity(dazCoinIntent);
			break;
		}
		case -5: {
			// Needs at least 10 remaining coins; every capital N in the message is replaced by the
			// title, the shown user's nickname.
			if (dazService.client.dazCoin.getRemain() >= 10) {
				
	    		Progress();
	    		
				dazService.client.dazCoin.AddAction(getString(R.string.strPayForFavorite).replaceAll("N", getTitle().toString()), -99);
				// 收藏
				dazService.client.userFavorite.AddFavorite(getTitle().toString());
				
	    		ProgressDis();
				
				Toast(R.string.strFavoritedHe);
				
			}else
				ShowInfo(R.string.strDazcoinNoEnough);
			break;
		}
		}

	}

	protected void viewProfile(int pos) {
		Intent intent = new Intent(F.rq_dazService);

		// With 20 users loaded, a press at position 20 calls viewProfile(20) with position already
		// 21; the else branch steps it back to 20 and asks for page 1, and the 82 reply retries
		// index 20.
		if (dazService.client.onlineusers.size() > pos) {
			UserInfor u = dazService.client.onlineusers.get(pos);
			setTitle(u.getNickName());
			username = u.getUserName();

			intent.putExtra("username", u.getUserName());
			intent.putExtra("nickname", u.getNickName());
			// Sent as mode 1 whether or not the user is a friend.
			intent.putExtra("profilemode", 1);
			intent.putExtra("action", 83);
			sendBroadcast(intent);
		} else {
			position--;
			page++;
			Progress();
			intent.putExtra("pageindex", page);
			intent.putExtra("pagesize", size);
			intent.putExtra("action", 82);
			sendBroadcast(intent);
		}

	}
}
