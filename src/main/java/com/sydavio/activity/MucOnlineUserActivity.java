/*
 * Lists the users currently in a chat room, using dazService.client.mucusers as the only data
 * source for both the adapter and the row taps. onCommand handles the base list's events: -9 is
 * the first load and -11 a refresh. Both call getMucUsers on the client, redraw the list and set
 * the title to a label with the user count. The title starts as the room name from the launching
 * intent and is replaced by the count once data loads. Tapping a row opens that user's profile,
 * passing the friend flag as the profile mode.
 */
package com.sydavio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.UserInfor;
import com.sydavio.service.dazService;
import com.sydavio.ui.UserItemViewHolder;

public class MucOnlineUserActivity extends BaseListActivity {

	MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		// The tap listener is attached here in onCreate; initEvent holds the same listener.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions index straight into mucusers, the list the adapter also reads, so
				// a row and its user match.
				UserInfor user = dazService.client.mucusers.get(position);
				Log.d("MucOnlineUserActivity", "" + user.getUserName());
				Intent intent = new Intent(MucOnlineUserActivity.this,
						ProfileActivity.class);
				intent.putExtra("username", user.getUserName());
				intent.putExtra("nickname", user.getNickName());
				intent.putExtra("profilemode", user.getFriend());
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		myAdapter = new MyAdapter(this);
		setAdapter(myAdapter);
		// Passes this screen's reply channel, F.rp_MucOnlineUserActivity, to the base list through
		// setRP.
		setRP(F.rp_MucOnlineUserActivity);
	}

	@Override
	public void initView() {
		setTitle(getIntent().getStringExtra("roomname"));
		// Every user is loaded at once, so paging is off.
		enableLoadMore(false);
	}

	@Override
	public void initEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfor user = dazService.client.mucusers.get(position);
				Log.d("MucOnlineUserActivity", "" + user.getUserName());
				Intent intent = new Intent(MucOnlineUserActivity.this,
						ProfileActivity.class);
				intent.putExtra("username", user.getUserName());
				intent.putExtra("nickname", user.getNickName());
				intent.putExtra("profilemode", user.getFriend());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCommand(int id, Object data) {
		super.onCommand(id, data);
		switch (id) {
		case -11:
			dazService.client.getMucUsers();
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
			// For example, with 5 users in the room the title becomes the online-count label
			// followed by ":5".
			setTitle(getString(R.string.strStatusOnlineConut) + ":"
					+ String.valueOf(dazService.client.mucusers.size()));
			break;
		case -9:
			dazService.client.getMucUsers();
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			setTitle(getString(R.string.strStatusOnlineConut) + ":"
					+ String.valueOf(dazService.client.mucusers.size()));
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			return dazService.client.mucusers.size();
		}

		@Override
		public Object getItem(int position) {
			return dazService.client.mucusers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			UserInfor u = dazService.client.mucusers.get(position);
			UserItemViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.userlistitem, null);
				holder = new UserItemViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tvUserNickName);
				holder.infor = (TextView) convertView
						.findViewById(R.id.tvUserInfor);
				convertView.setTag(holder);
			} else {

				holder = (UserItemViewHolder) convertView.getTag();
			}
			holder.name.setText(u.getNickName());
			// The second line is blanked so a recycled row keeps no old text.
			holder.infor.setText("");
			return convertView;
		}
	}

}
