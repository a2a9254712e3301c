/*
 * Shows the users who were favorited most, read from the shared client's userFavorite, as a paged
 * list in the base list screen. onCommand handles the list events from the base class: -9 is the
 * first load and -11 a refresh, and both reset to page 0, while -10 moves to the next page. Each
 * of them replaces the favorite field with the result of GetHotFavorited. The adapter reads that
 * field on every call, so notifyDataSetChanged is enough to show the new data. Tapping a row opens
 * the profile screen for that user.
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

import com.sydavio.extend.UserFavorite;
import com.sydavio.extend.UserFavoriteItem;
import com.sydavio.service.dazService;
import com.sydavio.ui.UserItemViewHolder;

import java.util.List;

public class HotFaveriteActivity extends BaseListActivity {

	UserFavorite userFavorite;
	/**
	 * Rows currently shown; it starts as the client's HotFavoriteItems list and is replaced on
	 * every load.
	 */
	List<UserFavoriteItem> favorite;
	MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initEvent();
	}

	@Override
	public void initData() {
		userFavorite = dazService.client.userFavorite;
		favorite = userFavorite.HotFavoriteItems;
		myAdapter = new MyAdapter(getBaseContext());
		setAdapter(myAdapter);
	}

	@Override
	public void initView() {
		setTitle(R.string.strHotFaverited);
		showButton(-1, false);
		enableLoadMore(false);
	}

	@Override
	public void initEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on positions at or beyond the list size, including any taps while the list
				// is empty, are ignored.
				if (favorite.size() > 0 && position < favorite.size()) {
					UserFavoriteItem fi = favorite.get(position);
					Intent intent = new Intent(HotFaveriteActivity.this,
							ProfileActivity.class);
					intent.putExtra("username", fi.getUsername());
					intent.putExtra("nickname", fi.getNickname());
					// The profile mode comes from the client for this username rather than from
					// the list item.
					intent.putExtra("profilemode", dazService.client
							.getProfileMode(fi.getUsername()));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCommand(int id, Object data) {
		super.onCommand(id, data);
		switch (id) {
		case -11:
			page = 0;
			favorite.clear();
			// Page size comes from the base class field size; page 0 is the first page.
			favorite = userFavorite.GetHotFavorited(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
			break;
		case -9:
			page = 0;
			favorite.clear();
			favorite = userFavorite.GetHotFavorited(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			break;
		case -10:
			// Moves forward one page, for example from 0 to 1, and shows what GetHotFavorited
			// returns for it.
			page++;
			favorite = userFavorite.GetHotFavorited(page, size);
			myAdapter.notifyDataSetChanged();
			notifyDidLoadMore(false);
			break;
		}
	}

	/* Test data */
	public void printfavorite() {
		for (UserFavoriteItem ui : favorite) {
			Log.d("FavoriteItem", ui.toString());
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return favorite.size();
		}

		@Override
		public Object getItem(int position) {
			return favorite.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			UserFavoriteItem u = favorite.get(position);
			UserItemViewHolder holder = null;
			if (convertView != null) {
				// A recycled row already carries its holder in its tag, so its views are not
				// looked up again.
				holder = (UserItemViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.userlistitem, null);
				holder = new UserItemViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.tvUserNickName);
				holder.infor = (TextView) convertView
						.findViewById(R.id.tvUserInfor);
				convertView.setTag(holder);
			}
			holder.name.setText(u.getNickname());
			// Every capital N in the string resource is replaced with the item's favorite count.
			holder.infor.setText(getString(R.string.strFavoritedCount)
					.replaceAll("N", u.getFavorite()));

			return convertView;
		}
	}
}
