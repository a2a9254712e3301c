/*
 * Shows a user's profile as a list of six fields, with an avatar and buttons that change with a
 * profile mode read from the starting intent. Profile data is requested and changed by broadcasts
 * to the F.rq_dazService action, and replies come back through onCommand, which fills the list
 * and, in mode 0, the nickname and avatar. In mode 0 a list tap opens an input dialog chosen by
 * the field's type, and its onInput callback broadcasts the new value and updates the row in
 * place; the avatar opens an upload screen in mode 0 and a full view otherwise. Until initState
 * runs, username and nickname are null and profileMode is 0.
 */
package com.sydavio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.ProfileInfor;
import com.sydavio.core.S;
import com.sydavio.service.dazService;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnInputListener so the dialogs built in onCreateDialog can hand the edited field back
 * through onInput.
 */
public class ProfileActivity extends BaseActivity implements OnInputListener {
	private Button btTalkToUser, btDeleteUser, btAddUser, btMyDazCoin, btFavoriteHe;
	private TextView tvNickName;

	private ListView listView;
	/**
	 * One entry per field, in the order of fieldnames; the adapter reads this list directly, and
	 * each entry's index lets onInput find its row.
	 */
	public List<ProfileInfor> profileitems;

	private ProfileAdapter profileAdapter;

	private AsyncImageView ivAvatar;

	private String username, nickname;
	private String filename;

	/**
	 * 0 allows field editing and avatar upload; initState turns any other intent value into 1 or
	 * 2.
	 */
	private int profileMode;

	/**
	 * Set true in initData and cleared at the end of initState, so the intent is read and the
	 * profile requested only once.
	 */
	private Boolean firstshow;

	/**
	 * Parallel arrays of six entries: the name is also the extra key in the service reply and in
	 * the set request, the tag is the label resource, and the type picks the dialog in
	 * onCreateDialog. A new field needs an entry at the same index in all three.
	 */
	private String[] fieldnames = new String[] { "Age", "Height", "Weight", "SexRole", "REGION", "DESC" };
	private int[] fieldtags = new int[] { R.string.strAge, R.string.strHeight, R.string.strWeight,
			R.string.strSexRole, R.string.strDistict, R.string.strPersonal, };
	private String[] fieldtypes = new String[] { "fieldtypenumber", "fieldtypenumber", "fieldtypenumber",
			"fieldtypeselect", "fieldtypearealist", "fieldtypenormalstring" };

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilescreen);

		initData();
		initView();
		initEvent();
	}

	@SuppressWarnings("ResourceType")
	public void initData() {
		firstshow = true;
		listView = (ListView) findViewById(R.id.lvProfileItems);
		ivAvatar = (AsyncImageView) findViewById(R.id.ivProfileAvatar);
		tvNickName = (TextView) findViewById(R.id.tvProfileNickName);

		btTalkToUser = (Button) findViewById(R.id.btnProfileTalkTo);
		btDeleteUser = (Button) findViewById(R.id.btnProfileDelete);
		btAddUser = (Button) findViewById(R.id.btnProfileAdd);
		btFavoriteHe = (Button) findViewById(R.id.btnProfileFavoriteHe);
		btMyDazCoin = (Button) findViewById(R.id.btnProfileMyDazcoin);

		profileitems = new ArrayList<ProfileInfor>();
		for (int i = 0; i < fieldnames.length; i++) {
			// Values start empty and are filled when the action 43 reply arrives.
			profileitems.add(new ProfileInfor(i, fieldnames[i], getResources().getString(fieldtags[i]), fieldtypes[i], ""));
		}

		profileAdapter = new ProfileAdapter(this);
		listView.setAdapter(profileAdapter);
		setRP(F.rp_ProfileActivity);
	}

	public void initView() {
	}

	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The row position becomes the dialog id, which onCreateDialog uses to index
				// profileitems; with managed dialogs the platform creates a dialog once per id and
				// reuses it afterwards.
				if (profileMode == 0)
					showDialog(position);
			}
		});

		btTalkToUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent privateIntent = new Intent(ProfileActivity.this, PrivateActivity.class);
				privateIntent.putExtra("username", username);
				privateIntent.putExtra("nickname", nickname);
				startActivity(privateIntent);
				// Closing the profile here means going back from the chat does not return to it.
				finish();
			}
		});

		btDeleteUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(F.rq_dazService);
				intent.putExtra("username", username);
				// Action 47, logged below as ac_deleteentry, asks the service to remove this user;
				// the buttons are not switched here.
				intent.putExtra("action", 47);
				sendBroadcast(intent);
				Log.d("ProfileActivity", "sendBroadcast-ac_deleteentry");
			}
		});

		btAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(F.rq_dazService);
				intent.putExtra("username", username);
				intent.putExtra("nickname", nickname);
				// Puts the user into a single group named Friends under action 26, logged as
				// ac_createentry.
				intent.putExtra("groups", new String[] { "Friends" });
				intent.putExtra("action", 26);
				sendBroadcast(intent);
				Log.d("ProfileActivity", "sendBroadcast-ac_createentry");
			}
		});

		btMyDazCoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, DazCoinActivity.class);
				startActivity(intent);
				Log.d("ProfileActivity", "DazCoinActivity");
			}
		});

		btFavoriteHe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDialog(R.string.strFavoriteCoin);
			}
		});

		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileMode == 0) {

					// The upload name is the URL-safe Base64 of the nickname's bytes with the line
					// breaks Base64 adds removed; for nickname "ab" it is "YWI=". getBytes uses
					// the platform's default charset.
					String filename = Base64.encodeToString(nickname.getBytes(), Base64.URL_SAFE)
							.replaceAll("\n", "");
					Intent intent = new Intent(ProfileActivity.this, UploadPictureActivity.class);
					intent.putExtra("filename", filename);
					intent.putExtra("fieldtype", "Avatar");

					// Request code 1 is matched in onActivityResult to show the uploaded picture.
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(ProfileActivity.this, ImageShowActivity.class);
					intent.putExtra("filename", S.GetAvatarUrl(nickname));
					startActivity(intent);
				}
			}

		});
	}

	public void initState() {
		if (firstshow) {
			username = getIntent().getStringExtra("username");
			nickname = getIntent().getStringExtra("nickname");
			profileMode = getIntent().getIntExtra("profilemode", 0);

			tvNickName.setText(nickname);
			// The nickname is shown in the title instead, so this label stays hidden.
			tvNickName.setVisibility(View.GONE);
			btFavoriteHe.setVisibility(View.VISIBLE);

			setTitle(nickname);

			// Another user's profile: 1 for a friend, 2 otherwise
			if (profileMode != 0) {
				profileMode = dazService.client.isFriend(username) ? 1 : 2;

				ivAvatar.setUrl(S.GetAvatarUrl(nickname));
				ivAvatar.reload();
			}

			if (profileMode == 0) {
				btTalkToUser.setVisibility(View.GONE);
				btDeleteUser.setVisibility(View.GONE);
				btAddUser.setVisibility(View.GONE);
				btMyDazCoin.setVisibility(View.VISIBLE);
				btFavoriteHe.setVisibility(View.GONE);
			} else if (profileMode == 1) {
				btTalkToUser.setVisibility(View.VISIBLE);
				btDeleteUser.setVisibility(View.VISIBLE);
				btAddUser.setVisibility(View.GONE);
				btMyDazCoin.setVisibility(View.GONE);
				btFavoriteHe.setVisibility(View.VISIBLE);
			} else if (profileMode == 2) {
				btTalkToUser.setVisibility(View.GONE);
				btDeleteUser.setVisibility(View.GONE);
				btAddUser.setVisibility(View.VISIBLE);
				btMyDazCoin.setVisibility(View.GONE);
				btFavoriteHe.setVisibility(View.VISIBLE);
			}

			// onCommand handles -9 by broadcasting the profile request with the values read above.
			sendCommand(-9);
			firstshow = false;
		}
	}

	@Override
	public void onCommand(int id, Object data) {
		// data is cast for every id; case -9 replaces it with a new request and case 43 reads the
		// service reply from it.
		Intent intent = (Intent) data;
		switch (id) {
		case -9: {
			intent = new Intent(F.rq_dazService);
			intent.putExtra("username", username);
			intent.putExtra("nickname", nickname);
			// The service receives the resolved mode 0, 1 or 2, not the intent's raw value.
			intent.putExtra("profilemode", profileMode);
			intent.putExtra("action", 43);
			sendBroadcast(intent);
			Log.d("ProfileActivity", "sendBroadcast-ac_getprofile");
			break;
		}

		case 43: {
			Log.d("ProfileActivity", "ac_getprofile");
			for (ProfileInfor p : profileitems) {
				// Each row's value comes from the reply extra named like the field, so the "Age"
				// extra fills the Age row.
				p.setValue(intent.getStringExtra(p.getName()).toString());
			}
			profileAdapter.notifyDataSetChanged();
			if (profileMode == 0) {
				tvNickName.setText(intent.getStringExtra("nickname").toString());
				setTitle(intent.getStringExtra("nickname").toString());
				nickname = intent.getStringExtra("nickname").toString();
				// In mode 0 username is set to the reply's nickname, so later requests send that
				// name as username.
				username = nickname;
				ivAvatar.setUrl(S.GetAvatarUrl(nickname));
				ivAvatar.reload();

			}
			break;
		}
		case -5: {
			// Favoriting needs at least 10 remaining coins; replaceAll treats "N" as a pattern, so
			// every capital N in the message becomes the title, which holds the nickname.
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

		case -8: {
			Intent dazCoinIntent = new Intent(this, DazCoinActivity.class);
			startActivity(dazCoinIntent);
			break;
		}
		}
	}

	/**
	 * Stored as each row's tag so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public TextView profileitem;
	}

	private class ProfileAdapter extends BaseAdapter {
		private Context context;

		public ProfileAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return profileitems.size();
		}

		public Object getItem(int position) {
			return profileitems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ProfileInfor profile = profileitems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.profileitem, null);
				holder = new ViewHolder();

				holder.profileitem = (TextView) convertView.findViewById(R.id.tvProfileItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows read "label : value", so label Age with value 25 gives "Age : 25"; the value
			// stays empty until the reply arrives.
			holder.profileitem.setText(profile.getTag() + " : " + profile.getValue());

			return convertView;
		}
	}

	// 返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The result's filename is used directly as the avatar URL; a cancelled upload
				// leaves the avatar unchanged.
				filename = data.getStringExtra("filename");

				ivAvatar.setUrl(filename);
				ivAvatar.reload();
			}
			break;
		default:
			break;
		}
	}

	// Input Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		// id is the list position passed to showDialog, so it indexes profileitems.
		ProfileInfor profile = profileitems.get(id);
		if (profile.getType().equals("fieldtypenumber")) {
			NumberPickerDialog numberPickerDialog = new NumberPickerDialog(this, profile);
			numberPickerDialog.setOnInputListener(this);
			dialog = numberPickerDialog;
		} else if (profile.getType().equals("fieldtypeselect")) {
			SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, profile);
			singleChoiceDialog.setOnInputListener(this);
			dialog = singleChoiceDialog;
		} else if (profile.getType().equals("fieldtypearealist")) {
			InputDialog inputDialog = new InputDialog(this, profile);
			dialog = inputDialog;
			inputDialog.setOnInputListener(this);
		} else {
			InputDialog inputDialog = new InputDialog(this, profile);
			dialog = inputDialog;
			inputDialog.setOnInputListener(this);
		}
		return dialog;
	}

	/**
	 * Called by the dialogs with the edited field; broadcasts action 44, logged as ac_setprofile,
	 * then updates the local row at once without waiting for a reply.
	 */
	public void onInput(ProfileInfor pi) {

		// 設定Profile

		Intent intent = new Intent(F.rq_dazService);
		intent.putExtra("username", username);
		intent.putExtra("nickname", nickname);
		intent.putExtra("profilemode", profileMode);
		intent.putExtra("fieldname", pi.getName());
		intent.putExtra("fieldvalue", pi.getValue());
		intent.putExtra("action", 44);
		sendBroadcast(intent);
		Log.d("ProfileActivity", "sendBroadcast-ac_setprofile:" + pi.getName() + " " + pi.getValue());
		// getIndex is the position given in initData, so it picks the matching row.
		profileitems.get(pi.getIndex()).setValue(pi.getValue());
		profileAdapter.notifyDataSetChanged();
	}

}
