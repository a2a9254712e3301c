/*
 * Dialog for editing a numeric ProfileInfor value with a NumberPicker, titled with the profile's
 * tag. Confirming writes the picked number back into that same ProfileInfor and passes it to the
 * OnInputListener. The negative button has no listener, so it only closes the dialog.
 */
package com.sydavio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.sydavio.core.ProfileInfor;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener{ 

	private ProfileInfor pInfor;
	private NumberPicker mNumberPicker;
	private OnInputListener mListener;
	private int mInitialValue;

	public NumberPickerDialog(Context context,ProfileInfor pi){
		super(context);
		 
		setTitle(pi.getTag());
		setIcon(R.drawable.logo);
		pInfor = pi;
		// A value of "-" starts the picker at 0; any other value must parse as an int, or the
		// constructor throws NumberFormatException.
		mInitialValue = Integer.parseInt(pi.getValue().equals("-") ? "0" : pi.getValue());
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.strStatusExitYes), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.strStatusExitNo), (DialogInterface.OnClickListener)null);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_number_picker, null);
        setView(view);
      
        // initialize state
        mNumberPicker = (NumberPicker) view.findViewById(R.id.num_picker);
        mNumberPicker.setCurrent(mInitialValue);
	}
	
	public void setOnInputListener(OnInputListener listener){
		 mListener = listener;
	 }
	 
	 @Override
	 public void onClick(DialogInterface dialog, int which) { 
		 // Only the positive button uses this listener; without a listener set, the picked value
		 // is not written back.
		 if (mListener != null) {
			pInfor.setValue(String.valueOf(mNumberPicker.getCurrent()));
			mListener.onInput(pInfor);
		 }
	 }

}
