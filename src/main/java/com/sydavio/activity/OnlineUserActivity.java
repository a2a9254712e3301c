/*
 * Shows a paged list of online users and opens a profile screen for the one tapped. onCreate sets
 * up the adapter and the setRP value, then the click listener, then the title. onCommand answers
 * three list codes. Each one sets or advances the page, asks dazService.client for that page,
 * redraws the list and reports the step finished. Both the click handler and the adapter read
 * dazService.client.onlineusers directly, so that shared list alone decides what is shown and what
 * can be tapped.
 */
package com.sydavio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class OnlineUserActivity extends BaseListActivity {
	
	MyAdapter myAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();

		initEvent();

		initView();
	}

	@Override
	public void initData() {
		
		myAdapter = new MyAdapter(this);
		
		setAdapter(myAdapter);
		
		setRP(F.rp_OnlineUserActivity);
	}

	@Override
	public void initEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) 
            {
                // A tap only opens a profile when its position is inside the current shared list;
                // with 3 users, position 3 is ignored.
                if(dazService.client.onlineusers.size() > 0&&position<dazService.client.onlineusers.size())
                {
                    UserInfor user = dazService.client.onlineusers.get(position);
                    
                    Intent intent = new Intent(OnlineUserActivity.this,ProfileActivity.class);
                    intent.putExtra("username", user.getUserName());
                    intent.putExtra("nickname", user.getNickName());
                    // The user's getFriend value travels as the "profilemode" extra, next to the
                    // username and nickname.
                    intent.putExtra("profilemode", user.getFriend());
                    startActivity(intent);
                }
            }

        });
	}

	@Override
	public void initView() {
		setTitle(R.string.strOnlineUser);
	}

	@Override
	public void onCommand(int command, Object param) 
	{
		super.onCommand(command,param);
		switch (command) {
		// initial data load
		case -9:{
			// Resetting page to 0 makes this request fetch the first page again.
			page = 0;
			dazService.client.getOnlineUsers(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
		}break;
		// pull-down refresh
		case -11:{
			page = 0;
			dazService.client.getOnlineUsers(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
		}break;
		// load next page
		case -10:{
			// The page grows before the request, so the first load-more after an initial load asks
			// for page 1.
			page++;
			dazService.client.getOnlineUsers(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidLoadMore(false);
		}break;
		}
	}

	private class MyAdapter extends BaseAdapter{

		private Context context;
		
		public MyAdapter(Context c){
			context = c;
		}
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// The count tracks the shared list, so an empty list shows no rows.
			return dazService.client.onlineusers.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return dazService.client.onlineusers.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the shared list is reloaded.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) 
		{
			UserItemViewHolder userViewHolder;
			UserInfor user = dazService.client.onlineusers.get(position); 

            // A recycled row reuses the holder kept in its tag; a new row is inflated once and
            // keeps its holder in the tag.
            if(view!=null) 
            {
            	userViewHolder = (UserItemViewHolder)view.getTag();
            } 
            else 
            {
                view = LayoutInflater.from(context).inflate(R.layout.userlistitem, null);
                userViewHolder = new UserItemViewHolder();
                userViewHolder.name = (TextView)view.findViewById(R.id.tvUserNickName);
                userViewHolder.infor = (TextView)view.findViewById(R.id.tvUserInfor);
                view.setTag(userViewHolder);
            }
            userViewHolder.name.setText(user.getNickName());
            userViewHolder.infor.setText(user.getArea());
            return view;
		}
		
	}
}
