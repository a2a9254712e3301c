package com.sydavio.ui;

import android.widget.TextView;

import greendroid.widget.AsyncImageView;

/**
 * The views of one live post or comment row, kept in the row's tag.
 */
public class DazLiveItemViewHolder {
	public AsyncImageView avatar;
	public AsyncImageView image;
	public TextView name;
	public TextView date;
	public TextView distance;
	public TextView comments;
	public TextView content;
}
