/*
 * Shows a three-option radio dialog for a profile value that takes the string "0", "0.5" or "1".
 * The constructor preselects the button that matches the value of the ProfileInfor it is given.
 * The positive button writes the chosen option back into that same ProfileInfor and then passes it
 * to the listener. The negative button has no listener, so it just closes the dialog and leaves
 * the value unchanged.
 */
package com.sydavio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.sydavio.core.ProfileInfor;

//类名：SingleChoiceDialog
//功能：显示单选输入框
public class SingleChoiceDialog extends AlertDialog implements DialogInterface.OnClickListener{

//输入完成监听器
private OnInputListener mListener;
//用于显示单选组件
private RadioGroup rg;
//资料信息
private ProfileInfor pInfor;
public SingleChoiceDialog(Context context,ProfileInfor pi) {
  super(context);
  setTitle(pi.getTag());
  setIcon(R.drawable.logo);
  //设定按钮事件
  setButton(DialogInterface.BUTTON_POSITIVE,
		context.getString(R.string.strStatusExitYes), this);
  setButton(DialogInterface.BUTTON_NEGATIVE,
		context.getString(R.string.strStatusExitNo), (OnClickListener)null);
  //显示单选按钮组件
  LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  View view = inflater.inflate(R.layout.singlechoicedialog, null);
  setView(view);
  rg =(RadioGroup) view.findViewById(R.id.SingleChoiceRadioGroup); 
  // A value that matches none of the three strings leaves every button unchecked; a null value
  // throws here.
  if(pi.getValue().equals("0")){
	  rg.check(R.id.sexrole0);
  }
  if(pi.getValue().equals("0.5")){
	  rg.check(R.id.sexrole05);
  }
  if(pi.getValue().equals("1")){
	  rg.check(R.id.sexrole1);
  }
  //资料信息
  pInfor=pi;
}

  public void setOnInputListener(OnInputListener lis) {
    mListener = lis;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // With no listener set, pressing the positive button changes nothing, not even the stored
    // value.
    if (mListener == null)
      return;
    if(which ==DialogInterface.BUTTON_POSITIVE){
      // If no button is checked, the id is -1, no case matches, and the listener still receives
      // the unchanged value.
      switch(rg.getCheckedRadioButtonId()) {
      case R.id.sexrole0:
        pInfor.setValue("0");
        break;
      case R.id.sexrole05:
    	pInfor.setValue("0.5");
        break;
      case R.id.sexrole1:
        pInfor.setValue("1");
        break;
      }
    }
    mListener.onInput(pInfor);
  }
}
