/*
 * Builds an AlertDialog around the inputscreen layout, titled with the field's label and filled
 * with its current value. A caller sets an OnInputListener; only the positive button is wired to
 * onClick, so the negative one just dismisses.
 */
package com.sydavio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sydavio.core.ProfileInfor;

/**
 * Edits a text field of the profile; OK sets the typed text as the value and tells the listener.
 */
public class InputDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private ProfileInfor pInfor;
	private EditText etInput;
	private OnInputListener mListener;

	public InputDialog(Context context, ProfileInfor pi) {
		super(context);
		setTitle(pi.getTag());
		setIcon(R.drawable.logo);
		pInfor = pi;
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.strStatusExitYes), this);
		// The cast picks the listener overload of setButton; with no listener the button only
		// closes the dialog.
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.strStatusExitNo), (DialogInterface.OnClickListener) null);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.inputscreen, null);
		setView(view);
		etInput = (EditText) view.findViewById(R.id.txtInputField);
		// "-" stands for an empty field
		etInput.setText(pi.getValue().equals("-") ? "" : pi.getValue());
	}

	public void setOnInputListener(OnInputListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Without a listener, OK changes nothing, not even the field's value; with one, the same
		// ProfileInfor object is updated in place and handed back.
		if (mListener != null) {
			pInfor.setValue(etInput.getText().toString());
			mListener.onInput(pInfor);
		}
	}
}
