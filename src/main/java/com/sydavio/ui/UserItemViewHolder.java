package com.sydavio.ui;

import android.widget.TextView;

/**
 * The views of one userlistitem row, kept in the row's tag.
 */
public class UserItemViewHolder {
	public TextView name;
	public TextView infor;
}
