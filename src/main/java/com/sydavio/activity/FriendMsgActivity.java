/*
 * Lists the users in dazService.client.users with their unread counts, and opens a private chat, a
 * profile or a delete request for one of them. The adapter reads the shared list directly, so
 * onCommand calls notifyDataSetChanged for each command it handles that touches the list, fetching
 * with getUsersInfor first where needed. Load-more and pull-down are disabled, and the header
 * button opens city selection. Row taps and the context menu both index the same shared list by
 * position.
 */
package com.sydavio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.UserInfor;
import com.sydavio.service.dazService;
import com.sydavio.ui.UserItemViewHolder;

public class FriendMsgActivity extends BaseListActivity
{
    /**
     * Set to false only when a profile is opened from the context menu.
     */
    Boolean bStopService=true;
    MyAdapter myAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initEvent();
    }
	@Override
	public void initData() 
	{
		myAdapter=new MyAdapter(this);
		setAdapter(myAdapter);
	}
	@Override
	public void initView() 
	{
		setTitle(R.string.strPrivateHouse);
		showButton(-1, false);
		setButton(-3, R.string.strCitySelect, true);
		setRP(F.rp_FriendMsgActivity);
		enableLoadMore(false);
		enablePullDown(false);
	}
	@Override
	public void initEvent() 
    {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
    				// The tapped position indexes the shared user list, the same list the adapter
    				// draws from.
    				UserInfor user=dazService.client.users.get(position);
    				Log.d("FriendMsgActivity", "" + user.getUserName());
    				final Intent intent=new Intent(FriendMsgActivity.this,PrivateActivity.class);
    				intent.putExtra("username", user.getUserName());
    				intent.putExtra("nickname", user.getNickName());
    				// Only this path sends usertype; the chat entry in the context menu omits it.
    				intent.putExtra("usertype", user.getFriend());
    	        	startActivity(intent);
  			}});
        registerForContextMenu(listview);
	}

	@Override
	public void onCommand(int action, Object obj) {
		super.onCommand(action, obj);
		switch(action){
		case 57:
			 // Always refetches user info, then ends a pull-down refresh.
			 dazService.client.getUsersInfor();
			 myAdapter.notifyDataSetChanged();
			 notifyDidRefresh(false);
			 break;
		case -9:
		case -11:
		case 24:
			// Fetches only when at most one user is held: with 0 or 1 entries it reloads, and with
			// 5 it just redraws the current list.
			if(dazService.client.users.size()<=1){
				dazService.client.getUsersInfor();
			}
			 myAdapter.notifyDataSetChanged();
			 notifyDidDataLoad(false);
			 break;
		case -3:
			Intent cityIntent=new Intent(this, CitySelectActivity.class);
			startActivity(cityIntent);
			break;
		case 39:
		case 40:
		case 23:
		case 22:	
		case 21:	
		case 20:	
			// These commands only redraw from the shared list and fetch nothing.
			myAdapter.notifyDataSetChanged();
			break;	
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 2, 3 and 4 are matched in onContextItemSelected; the third argument sets the
		// display order, giving talk, profile, then delete.
		menu.add(0, 2, 0, R.string.strTalkToUser);
		menu.add(0, 3, 1, R.string.strViewProfile);
		menu.add(0, 4, 2, R.string.strDeleteUser);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// info.position is the long-pressed row, used as an index into the same shared list the
		// adapter shows.
		UserInfor user=dazService.client.users.get(info.position);
		switch(item.getItemId()){
		case 2:
			Intent intent=new Intent(this,PrivateActivity.class);
			intent.putExtra("username", user.getUserName());
			intent.putExtra("nickname", user.getNickName());
			startActivity(intent);
			break;
		case 4:
			// Deletion is requested by a broadcast to the service with action 47 and the username;
			// the local list is not changed here.
			final Intent deleteRequest=new Intent(F.rq_dazService);
			deleteRequest.putExtra("username", user.getUserName());
			deleteRequest.putExtra("action", 47);
			sendBroadcast(deleteRequest);
			Log.d("FriendMsgActivity", "sendBroadcast-ac_deleteentry");
			break;		
		case 3:
			bStopService=false;
			final Intent profileIntent=new Intent(this,ProfileActivity.class);
			profileIntent.putExtra("username", user.getUserName());
			profileIntent.putExtra("nickname", user.getNickName());
			profileIntent.putExtra("profilemode", 1);
			startActivity(profileIntent);
			break;
		}
		// Every item, including unknown ids, is passed on to the superclass after handling.
		return super.onContextItemSelected(item);
	}
    private class MyAdapter extends BaseAdapter { 
        private Context context;
              
        public MyAdapter(Context context) { 
            this.context = context;
        } 
      
        public int getCount() { 
            return dazService.client.users.size(); 
        } 
      
        public Object getItem(int position) { 
            return dazService.client.users.get(position); 
        } 
      
        public long getItemId(int position) { 
            return position; 
        } 
        
        public View getView(int position, View convertView, ViewGroup viewGroup) { 
            final UserInfor user=dazService.client.users.get(position); 
            final UserItemViewHolder holder;
            if(convertView==null){
	            LayoutInflater inflater = LayoutInflater.from(context); 
	            convertView = inflater.inflate(R.layout.userlistitem,null); 
	            holder=new UserItemViewHolder();
	            holder.name=(TextView)convertView.findViewById(R.id.tvUserNickName);
	            holder.infor=(TextView)convertView.findViewById(R.id.tvUserInfor);
	            convertView.setTag(holder);
            }else{
            	holder=(UserItemViewHolder)convertView.getTag();
            }
            holder.name.setText(user.getNickName());
            // A count above zero is shown in parentheses before a fixed suffix; otherwise the text
            // is cleared so a recycled row loses the previous user's count.
            if(user.getSize()>0){
            	holder.infor.setText("("+user.getSize()+"条未读) ");
            }else{
            	holder.infor.setText("");
            }
            return convertView;
        } 
    } 
}
