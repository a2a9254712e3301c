/*
 * Builds a menu screen from three short lists of fixed labels, and each row opens another
 * activity. initData fills each ListView with its own adapter over a list of string resources.
 * initEvent maps row positions to target activities, so the order in which labels are added must
 * match the position checks in the click handlers.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends BaseActivity
{
	private ListView listView;
	private ListView attachlistView;
	private ListView profilelistView;
	/**
	 * Reassigned for each of the three lists, so after initData it refers only to the profile
	 * list's adapter.
	 */
	private MyAdapter myAdapter;
	
    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private class ViewHolder { 
        TextView tvItem;
    }
    private class MyAdapter extends BaseAdapter { 
        private Context context;
        private List<String> items; 
           
        public MyAdapter(Context context,List<String> data) { 
            this.context = context;
            this.items = data;
        } 
      
        public int getCount() { 
            return items.size(); 
        } 
      
        public Object getItem(int position) { 
            return items.get(position); 
        } 
      
        public long getItemId(int position) { 
            return position; 
        } 
        
        public View getView(int position, View convertView, ViewGroup viewGroup) { 
        	String item=items.get(position); 
        	ViewHolder holder;
            // A null convertView means a fresh row is inflated and tagged with a new holder;
            // otherwise the holder already stored in the tag is reused.
            if(convertView == null){
	            LayoutInflater inflater = LayoutInflater.from(context); 
	            convertView = inflater.inflate(R.layout.findfrditem,null);
	            holder = new ViewHolder();
	            holder.tvItem=(TextView)convertView.findViewById(R.id.tvFindfrdItem);
	            convertView.setTag(holder);
            }else{
            	holder = (ViewHolder)convertView.getTag();
            }
            holder.tvItem.setText(item);
            return convertView;
        } 
    } 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findfrdscreen);
        initData();
        initView();
        initEvent();
    }
	@Override
	public void initData() {
		listView=(ListView)findViewById(R.id.lvFindfrdItems);
		// Positions 0, 1 and 2 here open NearUserActivity, OnlineUserActivity and
		// CreateEntryActivity in initEvent, so reordering these adds changes which screen each
		// label opens.
		List<String> items = new ArrayList<String>(); 
		items.add(getString(R.string.strFindNearFriends)); 
		items.add(getString(R.string.strOnlineUser)); 
		items.add(getString(R.string.strStatusAddFriend));
		myAdapter=new MyAdapter(this,items);
		listView.setAdapter(myAdapter);
		
		attachlistView=(ListView)findViewById(R.id.lvFindfrdlvOpts);
		List<String> optionItems = new ArrayList<String>();
		// Positions 0 and 1 open QuickViewActivity and UserFavoriteActivity.
		optionItems.add(getString(R.string.strQuickViewUser)); 
		optionItems.add(getString(R.string.strMyFavorite));
		myAdapter=new MyAdapter(this,optionItems);
		attachlistView.setAdapter(myAdapter);
		
		profilelistView=(ListView)findViewById(R.id.lvFindfrdlvPrf);
		List<String> profileItems = new ArrayList<String>();
		// Positions 0 and 1 open ProfileActivity and DazCoinActivity.
		profileItems.add(getString(R.string.strProfileInfor));
		profileItems.add(getString(R.string.strMyDazcoin));
		myAdapter=new MyAdapter(this,profileItems);
		profilelistView.setAdapter(myAdapter);
	}
	@Override
	public void initView() {
		setTitle(R.string.strNear);
        showButton(-1, false);
	}
	@Override
	public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				// These are separate ifs rather than else-if, but the positions exclude each
  				// other, so at most one activity starts per tap; any other position does nothing.
  				if(position==0){
  					Intent intent=new Intent(FindFriendActivity.this, NearUserActivity.class);
  					startActivity(intent);
  				}if(position==1){
  					Intent intent=new Intent(FindFriendActivity.this, OnlineUserActivity.class);
  					startActivity(intent);
  				}if(position==2){
  					Intent intent=new Intent(FindFriendActivity.this, CreateEntryActivity.class);
  					startActivity(intent);
  				}
  			}});
        attachlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				if(position==0){
  					Intent intent=new Intent(FindFriendActivity.this, QuickViewActivity.class);
  					startActivity(intent);
  				}if(position==1){
  					Intent intent=new Intent(FindFriendActivity.this, UserFavoriteActivity.class);
  					startActivity(intent);
  				}
  			}});
        profilelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				if(position==0){
  					Intent intent=new Intent(FindFriendActivity.this, ProfileActivity.class);
  					startActivity(intent);
  				}if(position==1){
  					Intent intent=new Intent(FindFriendActivity.this, DazCoinActivity.class);
  					startActivity(intent);
  				}
  			}});
	}
}
