/*
 * Shows the forgotten-password screen with the header hidden; initEvent wires its OK button to
 * check the email field before showing a status dialog.
 */
package com.sydavio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class GetPasswordActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpasswordscreen);
	}

	@Override
	public void initData()
	{
	}

	@Override
	public void initView()
	{
		showHeader(false);
		setTitle(R.string.strForgetPassword);
	}

	@Override
	public void initEvent()
	{
		final Button button=(Button)findViewById(R.id.btGetPasswordOK);
		button.setOnClickListener(new View.OnClickListener()
		{public void onClick(View v)
			{final EditText userEditText=(EditText)findViewById(R.id.txtGetPasswordEmail);
	        		// An empty email only shows a message; otherwise the status dialog is the only
	        		// thing this handler does.
	        		if(TextUtils.isEmpty(userEditText.getText().toString())){
	        			Toast(R.string.strStatusEmailEmpty);
	        		}else{
	        			ShowDialog(R.string.strStatusGettingPass);
	        	}
			}});
	}
}
