/*
 * Lists the chat rooms held in dazService.client.rooms and opens MultiChatActivity for the tapped
 * room, or for the client's current room. The list adapter reads client.rooms directly on every
 * call. So onCommand first asks the client for room info and then notifies the adapter. The same
 * handler relabels the current-room button and enables it only when that room has a name. initData
 * must run before initEvent, because the listeners are attached to the button and list it sets up.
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
import android.widget.Button;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.RoomInfor;
import com.sydavio.service.dazService;

public class CitySelectActivity extends BaseListActivity {

	Button btCurrent;
	MyAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cityselectscreen);
		initData();
		initView();
		initEvent();
	}
	
	@Override
	public void initData()
	{
		btCurrent = (Button) findViewById(R.id.btCityselectNow);
		myAdapter = new MyAdapter(this);
		setAdapter(myAdapter);
		setRP(F.rp_CitySelectActivity);
	}
	
	@Override
	public void initView()
	{
		setTitle(R.string.strCityselectList);
		enableLoadMore(false);
		listview.setBackgroundResource(R.drawable.list_corner);
	}
	
	@Override
	public void initEvent()
	{
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position indexes client.rooms in the same order the adapter draws it, so the
				// tapped row and the joined room match as long as the list is not changed between
				// drawing and the tap.
				RoomInfor _room = dazService.client.rooms.get(position);
				Log.d("CitySelectActivity", "Join: " + _room.toString());
				Intent intent = new Intent(CitySelectActivity.this,
						MultiChatActivity.class);
				// MultiChatActivity receives the room identifier under "room" and its display name
				// under "roomname"; the current-room button below sends the same two extras.
				intent.putExtra("room", _room.getRoom());
				intent.putExtra("roomname", _room.getName());
				startActivity(intent);
			}
		});

		btCurrent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RoomInfor _room = dazService.client.getRoomInfor();
				Log.d("CitySelectActivity", "Join: " + _room.toString());
				Intent intent = new Intent(CitySelectActivity.this,
						MultiChatActivity.class);
				intent.putExtra("room", _room.getRoom());
				intent.putExtra("roomname", _room.getName());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onCommand(int command, Object data)
	{
		// super.onCommand is called before the switch, so the base list handling sees each command
		// before the room-specific reload below.
		super.onCommand(command, data);
		switch(command)
		{
		case -11: // refresh
			dazService.client.getRoomsInfor();
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
			btCurrent.setText(dazService.client.getRoomInfor().getName());
			// An empty current-room name leaves the button disabled: a name of "" gives text
			// length 0 and setEnabled(false), while any non-empty name enables it.
			if(btCurrent.getText().length()>0)
				btCurrent.setEnabled(true);
			else
				btCurrent.setEnabled(false);
			break;
		case -9: // initial data load
			dazService.client.getRoomsInfor();
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			btCurrent.setText(dazService.client.getRoomInfor().getName());
			if(btCurrent.getText().length()>0)
				btCurrent.setEnabled(true);
			else
				btCurrent.setEnabled(false);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;
		
		public MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return dazService.client.rooms.size();
		}

		public Object getItem(int position) {
			return dazService.client.rooms.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			RoomInfor room = dazService.client.rooms.get(position);
			if (convertView == null) {
					convertView = LayoutInflater.from(this.context).inflate(
							R.layout.citylistitem, null);
					holder = new ViewHolder();
					holder.name = (TextView)convertView.findViewById(R.id.tvCityItemCityName);
					holder.status = (TextView)convertView.findViewById(R.id.tvCityItemCityOnlineCount);
					convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.name.setText(room.getName());
			// Each row wraps the occupant count in the online label, so 12 occupants gives
			// "(12人在线) ".
			holder.status.setText("(" + room.getOccupantsCount() + "人在线) ");
			return convertView;
		}
	} // end of Adapter

	private class ViewHolder {
		TextView name;
		TextView status;
	}
}
