/*
 * Callback that receives the ProfileInfor after NumberPickerDialog has stored the picked value in
 * it.
 */
package com.sydavio.activity;

import com.sydavio.core.ProfileInfor;

public interface OnInputListener {
	public void onInput(ProfileInfor pInfor);
}
