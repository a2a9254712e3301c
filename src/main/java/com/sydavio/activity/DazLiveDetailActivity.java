/*
 * Shows one post from the shared dazLive feed, chosen by the "dazliveindex" extra, with its
 * comments listed below it. initData resolves the post and the views, and initView fills the
 * header from the post. onCommand fetches a page of comments keyed by the post's date, then
 * notifies the adapter and redraws the header. Tapping a comment or the avatar opens that user's
 * profile, tapping the picture opens it full screen, and the publish button opens the comment
 * editor for this post.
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

import com.sydavio.core.S;
import com.sydavio.extend.DazLive;
import com.sydavio.extend.DazLiveItem;
import com.sydavio.service.dazService;
import com.sydavio.ui.DazLiveItemViewHolder;

import greendroid.widget.AsyncImageView;

public class DazLiveDetailActivity extends BaseListActivity {
	// UI
	TextView tvContent;
	AsyncImageView ivImage;
	TextView tvDate;
	TextView tvNickName;
	TextView tvDistance;
	TextView tvComments;
	MyAdapter myAdapter;
	AsyncImageView ibAvatar;
	// Data
	DazLiveItem dazLiveItem;
	int nItemIndex = 0;
	DazLive dazLive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dazliveitem);
		initData();
		initView();
		initEvent();
	}
	
	public void initData()
	{
		dazLive = dazService.client.dazLive;
		// A missing extra falls back to index 0, the first post in Items.
		nItemIndex = getIntent().getIntExtra("dazliveindex", 0);
		dazLiveItem = dazLive.Items.get(nItemIndex);
		myAdapter = new MyAdapter(this.getBaseContext());
		setAdapter(myAdapter);
		ibAvatar = (AsyncImageView) findViewById(R.id.dzaliveprf_ico);
		tvNickName = (TextView) findViewById(R.id.tvDazliveNickname);
		tvDate = (TextView) findViewById(R.id.tvDazliveTime);
		tvContent = (TextView) findViewById(R.id.tvDazliveMsg);
		tvDistance = (TextView) findViewById(R.id.tvDazliveLocation);
		tvComments = (TextView) findViewById(R.id.tvDazliveComment);
		ivImage = (AsyncImageView) findViewById(R.id.tvDazliveImage);
	}
	
	public void initView()
	{
		// -3: publish comment button command
		setButton(-3, R.string.strPublishComment, true);
		setTitle(dazLiveItem.getUsername());

		ibAvatar.setUrl(S.GetAvatarUrl(dazLiveItem.getUsername()));
		tvNickName.setText(dazLiveItem.getUsername());
		tvDate.setText(S.getOptionTime(dazLiveItem.getDate()));
		tvContent.setText(dazLiveItem.getContent());
		// Each N in the resource string is replaced with the distance text; the comment count
		// below is filled the same way.
		tvDistance.setText(getString(R.string.strDistance).replaceAll("N",
				dazLiveItem.getDistance()));
		tvComments.setText(getString(R.string.strCommentcount).replaceAll("N",
				dazLiveItem.getCommentcount()));
		// A picture name equal to nopic.jpg, compared ignoring case, marks a post without an image
		// and collapses the view; any other value is loaded as a URL.
		if (dazLiveItem.getImage().equalsIgnoreCase("nopic.jpg"))
			ivImage.setVisibility(View.GONE);
		else {
			ivImage.setVisibility(View.VISIBLE);
			ivImage.setUrl(dazLiveItem.getImage());
		}
	}
	
	public void initEvent(){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DazLiveItem item = dazLiveItem.Comments.get(position);
				Intent intent = new Intent(DazLiveDetailActivity.this,
						ProfileActivity.class);
				intent.putExtra("username", item.getUsername());
				// The profile screen receives the username under both the username and nickname
				// keys.
				intent.putExtra("nickname", item.getUsername());
				intent.putExtra("profilemode", dazService.client.getProfileMode(item
						.getUsername()));
				startActivity(intent);
			}
		});
		
		ibAvatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DazLiveDetailActivity.this,
						ProfileActivity.class);
				intent.putExtra("username", dazLiveItem.getUsername());
				intent.putExtra("nickname", dazLiveItem.getUsername());
				intent.putExtra("profilemode", dazService.client
						.getProfileMode(dazLiveItem.getUsername()));
				startActivity(intent);
			}
		});

		ivImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DazLiveDetailActivity.this, ImageShowActivity.class);
				intent.putExtra("filename", dazLiveItem.getImage());
				startActivity(intent);
			}
		});
	}
	
	public void onCommand(int command, Object data) {
		super.onCommand(command, data);
		switch (command) {
		case -3: // publish comment
			Intent intent = new Intent(this, DazLivePublishActivity.class);
			// The post's date is what identifies it, both here and in getDazLiveComments, so the
			// editor gets that date as its key.
			intent.putExtra("dazlivedate", dazLiveItem.getDate());
			startActivity(intent);
			break;
		case -11: // refresh
			// Refresh restarts at page 0, while load more increments first: after the initial
			// load, two load-mores fetch pages 1 then 2.
			page = 0;
			dazLive.getDazLiveComments(dazLiveItem.getDate(), page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
			// initView reruns after each fetch, so the header is redrawn from the post every time.
			initView();
			break;
		case -10: // load more
			page++;
			dazLive.getDazLiveComments(dazLiveItem.getDate(), page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidLoadMore(false);
			initView();
			break;
		case -9: // initial data load
			page = 0;
			dazLive.getDazLiveComments(dazLiveItem.getDate(), page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			initView();
			break;	
		}
	}


	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		/**
		 * getCount and getItem re-read Items at nItemIndex on every call, while getView uses the
		 * dazLiveItem captured in initData; they agree as long as that slot still holds the same
		 * post.
		 */
		public int getCount() {
			return dazLive.Items.get(nItemIndex).Comments.size();
		}

		public Object getItem(int position) {
			return dazLive.Items.get(nItemIndex).Comments.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			DazLiveItem item = dazLiveItem.Comments.get(position);
			DazLiveItemViewHolder holder;
			// Recycled rows reuse the holder stored in their tag; new rows inflate the comment
			// layout and store a new holder.
			if (convertView != null) {
				holder = (DazLiveItemViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.dazcommentlistitem, null);
				holder = new DazLiveItemViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tvDazcommentPro);
				holder.date = (TextView) convertView
						.findViewById(R.id.tvDazcommentTime);
				holder.content = (TextView) convertView
						.findViewById(R.id.tvDazcommentContent);
				convertView.setTag(holder);
			}

			// The commenter's username is shown as the row name, and the date goes through
			// S.getOptionTime as in the header.
			holder.name.setText(item.getUsername());
			holder.date.setText(S.getOptionTime(item.getDate()));
			holder.content.setText(item.getContent());
			return convertView;
		}
	} // end of Adapter
}
