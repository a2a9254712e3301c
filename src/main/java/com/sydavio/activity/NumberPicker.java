/*
 * A LinearLayout that inflates number_picker into itself and keeps the number only as the
 * EditText's text; the buttons read it through getCurrent and write it back through setCurrent.
 */
package com.sydavio.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number with + and - buttons; the number can also be typed. Never below 0.
 */
public class NumberPicker extends LinearLayout {

	private EditText etInput;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		etInput = (EditText) findViewById(R.id.timepicker_input);
		((Button) findViewById(R.id.increment)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() + 1);
			}
		});
		((Button) findViewById(R.id.decrement)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At 0 this asks for -1, which setCurrent clamps back to 0.
				setCurrent(getCurrent() - 1);
			}
		});
		setCurrent(0);
	}

	public void setCurrent(int current) {
		etInput.setText(String.valueOf(Math.max(current, 0)));
	}

	/** The number shown; 0 when the typed text is no number. */
	public int getCurrent() {
		try {
			// A typed negative such as "-7" reads as 0, and a value past int range also reads as 0
			// through the caught exception.
			return Math.max(Integer.parseInt(etInput.getText().toString().trim()), 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
