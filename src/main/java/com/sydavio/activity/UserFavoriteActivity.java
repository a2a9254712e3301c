/*
 * Shows one of two lists held by the client's UserFavorite object, chosen by isMine. items()
 * returns the current list, and the click handlers and the adapter all read through it, so
 * flipping isMine changes everything shown. Loading follows BaseListActivity's commands: -9 and
 * -11 reload page 0, -10 fetches the next page, -3 flips the list, and -5, the confirm dialog's
 * yes, removes the pending favorite.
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

import com.sydavio.extend.UserFavorite;
import com.sydavio.extend.UserFavoriteItem;
import com.sydavio.service.dazService;
import com.sydavio.ui.UserItemViewHolder;

import java.util.List;

/**
 * My favorites (whom I favorited) or, switched with the header's right button, who favorited me.
 * A click opens the user's profile; a long press on my favorites offers to remove that one.
 */
public class UserFavoriteActivity extends BaseListActivity {

	UserFavorite userFavorite;
	MyAdapter myAdapter;
	Boolean isMine = true;
	/**
	 * Set by a long press and read when the dialog's yes (-5) arrives; it is not cleared after
	 * removal.
	 */
	UserFavoriteItem removing;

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
		myAdapter = new MyAdapter(this);
		setAdapter(myAdapter);
	}

	@Override
	public void initView() {
		setTitle(isMine ? R.string.strMyFavorite : R.string.strFavoritedMe);
		setButton(-3, isMine ? R.string.strFavoritedMe : R.string.strMyFavorite, true);
	}

	@Override
	public void initEvent() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of the current list are ignored.
				if (position >= items().size())
					return;
				UserFavoriteItem fi = items().get(position);
				Intent intent = new Intent(UserFavoriteActivity.this, ProfileActivity.class);
				intent.putExtra("username", fi.getUsername());
				intent.putExtra("nickname", fi.getNickname());
				intent.putExtra("profilemode", dazService.client.getProfileMode(fi.getUsername()));
				startActivity(intent);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unhandled, so removal is offered only on
				// my own list.
				if (!isMine || position >= items().size())
					return false;
				removing = items().get(position);
				ShowDialog(R.string.strRemoveFavorited);
				return true;
			}
		});
	}

	private List<UserFavoriteItem> items() {
		return isMine ? userFavorite.FavoriteItems : userFavorite.FavoritedItems;
	}

	/**
	 * The fetch runs on the UI thread inside onCommand, then the adapter redraws from whichever
	 * list items() now returns.
	 */
	private void load() {
		if (isMine)
			userFavorite.GetFavorite(page, size);
		else
			userFavorite.GetFavorited(page, size);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCommand(int id, Object data) {
		// super closes the screen on -1 (back); every other command falls through to the switch.
		super.onCommand(id, data);
		switch (id) {
		case -9:
			page = 0;
			load();
			notifyDidDataLoad(false);
			break;
		case -11:
			page = 0;
			load();
			notifyDidRefresh(false);
			break;
		case -10:
			// page counts up by one per load-more from 0; after a reload, the third load-more asks
			// for page 3 with size 20.
			page++;
			load();
			// Passing false keeps load-more visible even when a page brought nothing.
			notifyDidLoadMore(false);
			break;
		case -3:
			// initView swaps the title and the button text, then -9 reloads page 0 of the other
			// list.
			isMine = !isMine;
			initView();
			sendCommand(-9);
			break;
		case -5:
			// The list reloads only when the removal reports success; on failure the screen stays
			// as it was.
			if (removing != null && userFavorite.RemoveFavorite(removing.getUsername()))
				sendCommand(-9);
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
			return items().size();
		}

		@Override
		public Object getItem(int position) {
			return items().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			UserFavoriteItem u = items().get(position);
			UserItemViewHolder holder;
			// A recycled row already carries its holder as its tag, so findViewById runs once per
			// row view rather than once per bind.
			if (convertView != null) {
				holder = (UserItemViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.userlistitem, null);
				holder = new UserItemViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tvUserNickName);
				holder.infor = (TextView) convertView.findViewById(R.id.tvUserInfor);
				convertView.setTag(holder);
			}
			holder.name.setText(u.getNickname());
			holder.infor.setText(u.getUsername());
			return convertView;
		}
	}
}
