/*
 * Lists coin transaction records from the shared dazCoin object, one row per entry with action,
 * date and amount. The adapter reads dazCoin.list on every call. So onCommand reloads the items
 * before notifying it, and then tells the base list whether the refresh or the initial load
 * finished.
 */
package com.sydavio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydavio.extend.DazCoin;
import com.sydavio.extend.DazCoinItem;
import com.sydavio.service.dazService;

public class DazCoinDetailActivity extends BaseListActivity {

	DazCoin dazCoin;
	MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	@Override
	public void initData() {
		// The field keeps the client's dazCoin reference from creation time; if the client later
		// replaces that object, this screen keeps reading the one it captured.
		dazCoin = dazService.client.dazCoin;
		// Rows are inflated with the application context rather than the activity.
		myAdapter = new MyAdapter(getApplicationContext());
		setAdapter(myAdapter);
	}

	@Override
	public void initView() {
		setTitle(R.string.strDazcoindDetail);
		enableLoadMore(false);
	}
	
	@Override
	public void onCommand(int command, Object data)
	{
		switch(command)
		{
		case -11: // refresh
			dazService.client.dazCoin.getItems();
			myAdapter.notifyDataSetChanged();
			notifyDidRefresh(false);
			// updateRemain runs after the list is redrawn; the balance it returns is not shown on
			// this screen.
			dazService.client.dazCoin.updateRemain();
			break;
		case -9: // initial data load
			dazService.client.dazCoin.getItems();
			myAdapter.notifyDataSetChanged();
			notifyDidDataLoad(false);
			dazService.client.dazCoin.updateRemain();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return dazCoin.list.size();
		}

		public Object getItem(int position) {
			return dazCoin.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			DazCoinItem item = dazCoin.list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.dbdetaillistitem, null);
				holder = new ViewHolder();
				holder.action = (TextView) convertView
						.findViewById(R.id.tvDbDetailItemName);
				holder.date = (TextView) convertView.findViewById(R.id.tvDbDetailItemTime);
				holder.cost = (TextView) convertView
						.findViewById(R.id.tvDbDetailItemNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.action.setText(item.getAction());
			holder.date.setText(item.getActionDate());
			// String.valueOf turns the amount into text whatever its numeric type, so setText
			// never receives a bare int, which TextView would read as a resource id.
			holder.cost.setText(String.valueOf(item.getCost()));
			return convertView;
		}
	} // end of Adapter

	private class ViewHolder {
		TextView action;
		TextView date;
		TextView cost;
	}
}
