/*
 * Lists users near the device, read straight from dazService.client.nearusers. A DazLocation given
 * this activity as its LocationNotify reports location fixes. Each fix is stored on the client,
 * and the first one sends command -11 through the base list activity. onCommand asks the client
 * for a page of near users, shows the count in the title and refreshes the adapter, whose methods
 * all index the same client list. Tapping a row opens ProfileActivity for that user.
 */
package com.sydavio.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavio.core.DazLocation;
import com.sydavio.core.F;
import com.sydavio.core.LocationNotify;
import com.sydavio.core.UserInfor;
import com.sydavio.service.dazService;
import com.sydavio.ui.UserItemViewHolder;

public class NearUserActivity extends BaseListActivity implements LocationNotify{
	DazLocation dazLocation;	
	MyAdapter myAdapter;
	
	/**
	 * Starts at 1, becomes 2 after a location update and 3 when no provider exists.
	 */
	int status = 1;
	/**
	 * Cleared after the first fix, so only that fix triggers a refresh.
	 */
	Boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initEvent();
	}
	
	@Override
	public void initData() {
		dazLocation = new DazLocation(this, this);
		myAdapter = new MyAdapter(getApplicationContext());
		setAdapter(myAdapter);
		
		setRP(F.rp_NearUserActivity);
	}
	
	@Override
	public void initView() {
		setTitle(R.string.strNearTitile);
	}
	
	@Override
	public void initEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Matches the adapter row because both read nearusers by position.
				UserInfor user = dazService.client.nearusers.get(position);
				Intent intent = new Intent(NearUserActivity.this, ProfileActivity.class);
				intent.putExtra("username", user.getUserName());
				intent.putExtra("nickname", user.getNickName());
				intent.putExtra("profilemode", user.getFriend());
				NearUserActivity.this.startActivity(intent);
			}

		});
	}

	@Override
	public void onCommand(int id, Object data) {
		switch (id) {
		// -11 resets to page 0, -9 reloads the current page and -10 moves on one page; each then
		// calls its matching completion method with false.
		case -11:
			page = 0;
			dazService.client.getNearUsers(page, size);
			// The title shows the size of nearusers after the fetch, that is, how many users the
			// client holds now.
			setTitle(getString(R.string.strNearTitile)+" "+getString(R.string.strStatusOnlineConut)+":"+String.valueOf(dazService.client.nearusers.size()));
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
			break;
		case -9:
			dazService.client.getNearUsers(page, size);
			setTitle(getString(R.string.strNearTitile)+" "+getString(R.string.strStatusOnlineConut)+":"+String.valueOf(dazService.client.nearusers.size()));
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			break;
		case -10:
			page++;
			dazService.client.getNearUsers(page, size);
			setTitle(getString(R.string.strNearTitile)+" "+getString(R.string.strStatusOnlineConut)+":"+String.valueOf(dazService.client.nearusers.size()));
			myAdapter.notifyDataSetChanged();
			notifyDidLoadMore(false);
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
			return dazService.client.nearusers.size();
		}

		@Override
		public Object getItem(int pos) {
			return dazService.client.nearusers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			UserInfor user = dazService.client.nearusers.get(pos);
			UserItemViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.userlistitem, null);
				holder = new UserItemViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tvUserNickName);
				holder.infor = (TextView) convertView.findViewById(R.id.tvUserInfor);
				convertView.setTag(holder);
			}else {
				holder = (UserItemViewHolder) convertView.getTag();
			}

			holder.name.setText(user.getNickName());
			// Keeps the distance up to one digit after the dot: in "3.14159" the dot is at index
			// 1, so characters 0 to 2 give "3.1km".
			holder.infor.setText(user.getDist().subSequence(0, user.getDist().indexOf(".")+2)+"km");
			return convertView;
		}
	}

	@Override
	public void OnNoProvider() {
		status = 3;
	}
	
	@Override
	public void OnUpdateLocation(Location location, Boolean isNew) {
		status = 2;
	
		// Every fix updates the client's coordinates, including fixes after the first refresh.
		dazService.client.setLocation(location.getLatitude(), location.getLongitude());
		if(isFirst){
			page = 0;
			sendCommand(-11);
			isFirst = false;
		}
	}
	
	@Override
	public void OnLocateFail(String provider) {
		Toast("Locate Fail.");
	}
}
