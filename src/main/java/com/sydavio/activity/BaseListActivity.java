package com.sydavio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A BaseActivity whose screen ends in a list. The refresh control above the list sends -11, the
 * load-more control below it sends -10; both sit outside the ListView's rows, so a click position
 * is an index into the adapter's data. page and size are the paging the screens ask for.
 */
public class BaseListActivity extends BaseActivity {

	protected ListView listview;
	protected int page = 0;
	protected int size = 20;
	private TextView tvRefresh, tvMore;
	private ProgressBar pbRefresh, pbMore;
	private boolean bPullDown = true, bLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater.from(this).inflate(R.layout.baselist, llList, true);
		llList.setVisibility(View.VISIBLE);
		// what a screen puts into the content area sits above the list, taking only its height
		llContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		listview = (ListView) findViewById(R.id.listView1);
		tvRefresh = (TextView) findViewById(R.id.pulldown_header_text);
		pbRefresh = (ProgressBar) findViewById(R.id.pulldown_header_loading);
		tvMore = (TextView) findViewById(R.id.pulldown_footer_text);
		pbMore = (ProgressBar) findViewById(R.id.pulldown_footer_loading);
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tvRefresh.setVisibility(View.GONE);
				pbRefresh.setVisibility(View.VISIBLE);
				sendCommand(-11);
			}
		});
		tvMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tvMore.setVisibility(View.GONE);
				pbMore.setVisibility(View.VISIBLE);
				sendCommand(-10);
			}
		});
		endLoading(false);
	}

	public void setAdapter(ListAdapter adapter) {
		listview.setAdapter(adapter);
	}

	public void enablePullDown(boolean enable) {
		bPullDown = enable;
		endLoading(false);
	}

	public void enableLoadMore(boolean enable) {
		bLoadMore = enable;
		endLoading(false);
	}

	/** The first load is done; noMore hides load-more until the next load (nothing left to load). */
	public void notifyDidDataLoad(boolean noMore) {
		endLoading(noMore);
	}

	public void notifyDidRefresh(boolean noMore) {
		endLoading(noMore);
	}

	public void notifyDidLoadMore(boolean noMore) {
		endLoading(noMore);
	}

	private void endLoading(boolean noMore) {
		pbRefresh.setVisibility(View.GONE);
		pbMore.setVisibility(View.GONE);
		tvRefresh.setVisibility(View.VISIBLE);
		tvMore.setVisibility(View.VISIBLE);
		// the whole refresh / load-more bar
		((View) tvRefresh.getParent()).setVisibility(bPullDown ? View.VISIBLE : View.GONE);
		((View) tvMore.getParent()).setVisibility(bLoadMore && !noMore ? View.VISIBLE : View.GONE);
	}
}
