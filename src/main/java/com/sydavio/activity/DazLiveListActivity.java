/*
 * Shows a scrolling feed of posts held in dazService.client.dazLive, pages it in blocks of 20, and
 * lets the user refresh the device location shown on a header button. Every event is turned into
 * an integer command and handled in onCommand, whether it comes from the list base class, the
 * header button or the LocationNotify callbacks. Location results therefore arrive as 90, 91 or
 * 92, and each of them ends in a reload from page 0. Tapping a row opens the detail screen by
 * index, and the publish button opens the publisher with the current location text.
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
import android.widget.Button;
import android.widget.TextView;

import com.sydavio.core.DazLocation;
import com.sydavio.core.LocationNotify;
import com.sydavio.core.S;
import com.sydavio.extend.DazLive;
import com.sydavio.extend.DazLiveItem;
import com.sydavio.service.dazService;
import com.sydavio.ui.DazLiveItemViewHolder;

import greendroid.widget.AsyncImageView;

public class DazLiveListActivity extends BaseListActivity implements LocationNotify
{
    /**
     * Shared feed object owned by the service client; the adapter reads its Items list directly,
     * so every load is followed by notifyDataSetChanged.
     */
    DazLive dazLive;
    MyAdapter myAdapter;
    DazLocation dazLocation;
    Button btLocation;
    /**
     * Lets only the first -9 command start locating; later -9 commands just reload.
     */
    Boolean isFirst=true;
    
    private class MyAdapter extends BaseAdapter { 

        private Context context;
               
        public MyAdapter(Context context) { 
            this.context = context;
        } 
      
        public int getCount() { 
            return dazLive.Items.size(); 
        } 
      
        public Object getItem(int position) { 
            return dazLive.Items.get(position); 
        } 
      
        public long getItemId(int position) { 
            return position; 
        } 
        
        public View getView(int position, View convertView, ViewGroup viewGroup) { 
            DazLiveItem item=dazLive.Items.get(position);
            DazLiveItemViewHolder holder;
            // Recycled rows reuse the holder stored as the view's tag, so the findViewById lookups
            // below run only for newly inflated rows.
            if(convertView!=null){
            	holder=(DazLiveItemViewHolder)convertView.getTag();
            }else{
	            LayoutInflater inflater = LayoutInflater.from(context); 
	            convertView = inflater.inflate(R.layout.dazliveitem,null);
	            holder=new DazLiveItemViewHolder();
	            holder.avatar=(AsyncImageView)convertView.findViewById(R.id.dzaliveprf_ico);
	            holder.name=(TextView)convertView.findViewById(R.id.tvDazliveNickname);
	            holder.date=(TextView)convertView.findViewById(R.id.tvDazliveTime);
	            holder.distance=(TextView)convertView.findViewById(R.id.tvDazliveLocation);
	            holder.comments=(TextView)convertView.findViewById(R.id.tvDazliveComment);
	            holder.content=(TextView)convertView.findViewById(R.id.tvDazliveMsg);
	            holder.image=(AsyncImageView)convertView.findViewById(R.id.tvDazliveImage);
	            convertView.setTag(holder);
            }
            // "nopic.jpg" marks a post without a picture, and the publisher uses the same name as
            // its default. The image view is hidden explicitly because a recycled row may still
            // show it from an earlier post that had one.
            if(!item.getImage().equalsIgnoreCase("nopic.jpg")){
	            holder.image.setVisibility(View.VISIBLE);
	            holder.image.setUrl(item.getImage());
            }else{
            	holder.image.setVisibility(View.GONE);
            }
            holder.avatar.setUrl(S.GetAvatarUrl(item.getUsername()));
            holder.name.setText(item.getUsername());
            holder.date.setText(S.getOptionTime(item.getDate()));
            // Every N in the resource template is replaced by the post's distance; the comment
            // count on the next line is filled the same way.
            holder.distance.setText(getString(R.string.strDistance).replaceAll("N", item.getDistance()));
            holder.comments.setText(getString(R.string.strCommentcount).replaceAll("N", item.getCommentcount()));
            holder.content.setText(item.getContent());
            return convertView;
        } 
      
    } 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationbar);
        // initData must run first, because initView and initEvent use the adapter and button it
        // sets up.
        initData();
        initView();
        initEvent();
    }
	@Override
	public void initData() {
		dazLive=dazService.client.dazLive;
		myAdapter=new MyAdapter(getBaseContext());
		setAdapter(myAdapter);
		btLocation=(Button)findViewById(R.id.btDazLiveLocation);
        // The activity is both the context and the LocationNotify receiver, so the three On...
        // callbacks at the end of this class receive the results.
        dazLocation=new DazLocation(this,this);
        // Page size passed to getDazLives on every load, for both next page and refresh.
        this.size=20;
	}
	@Override
	public void initView() {
		setTitle(R.string.strDazLive);
		setButton(-3, R.string.strPublishLive, true);
		showButton(-1, false);
	}
	@Override
	public void initEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				// Positions at or past the item count are ignored, so a tap on any row without
 				// backing data never reaches Items.get.
 				if(dazLive.Items.size()<=0)return;
 				if(position >= dazLive.Items.size()) return;
				final Intent intent=new Intent(DazLiveListActivity.this,DazLiveDetailActivity.class);
				// The index into dazLive.Items is passed rather than the item itself.
				intent.putExtra("dazliveindex", position);
				intent.putExtra("dazlocation", btLocation.getText());
	        	startActivity(intent);
 			}});
        btLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    				Progress(R.string.strStatusLocating);
    		        dazLocation.StartLocation();
    		        // Stays disabled until command 90, 91 or 92 re-enables it, so a second locate
    		        // cannot start while one is running.
    		        btLocation.setEnabled(false);
			}});
	}

	@Override
	public void onCommand(int action, Object obj) {
		super.onCommand(action, obj);
		switch(action){
		case -10:
			// Loads the next block, e.g. page 2 becomes 3 with size 20, then tells the base list
			// that load-more finished.
			page++;
			dazLive.getDazLives(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidLoadMore(false);
			break;
		case -11:
			// Resetting to page 0 refetches the first block and ends both the initial-load and the
			// pull-to-refresh states.
			page = 0;
			dazLive.getDazLives(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			notifyDidRefresh(false);
			break;
		case -3:
        	Intent intent=new Intent(DazLiveListActivity.this, DazLivePublishActivity.class);
        	// Carries the button text so the publisher starts with the same location label.
        	intent.putExtra("dazlocation",btLocation.getText());
        	startActivity(intent);
			break;
		case 91:
            ProgressDis();
            btLocation.setEnabled(true);
            Toast(R.string.strStatusNoGps);
		    // Even with no location provider the feed is still reloaded.
		    sendCommand(-11);
			break;
		case 90:
            // Turns the coordinates stored by OnUpdateLocation into an address for the button.
            btLocation.setText(DazLocation.GetAddress(dazService.client.lat, dazService.client.lon, 0));
            ProgressDis();
            btLocation.setEnabled(true);
            sendCommand(-11);
			break;
		case 92:
            Toast(R.string.strStatusLocateFail);
            ProgressDis();
            btLocation.setText(R.string.strNoLocation);
            btLocation.setEnabled(true);
            sendCommand(-11);
            break;
		case -9:
      		// Clearing the flag here means only the first -9 starts locating.
      		if(isFirst){
        	dazLocation.StartLocation();
        	btLocation.setEnabled(false);
        	isFirst=false;}
			sendCommand(-11);
			break;
		}
	}
    
	@Override
	public void OnNoProvider() {
        sendCommand(91);
	}
	@Override
	public void OnUpdateLocation(Location location, Boolean isNew) {
		// Stores the fix on the shared client and stops locating after this first update, then
		// hands off to command 90.
		dazService.client.setLocation(location.getLatitude(), location.getLongitude());
        dazLocation.EndLocation();
        sendCommand(90);
	}
	@Override
	public void OnLocateFail(String provider) {
		sendCommand(92);
		
	} 
}
