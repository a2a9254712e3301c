/*
 * Drives the startup screen through a message exchange with dazService. onResume registers a
 * receiver under F.rp_SplashActivity and starts the service. Each reply intent is posted to a
 * Handler, which switches on its "action" extra. Depending on the value, it broadcasts the next
 * request to F.rq_dazService (action 1, 9 or 68), opens HomeActivity or LoginActivity, or stops
 * the service and exits. The update dialog is built once in onCreate and shown when the version
 * reply is nonzero. Its negative button reads the versionresult stored by that reply. The receiver
 * is dropped in onPause, so replies sent while the screen is paused are not seen.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavio.core.F;
import com.sydavio.service.dazService;

//类名：SplashActivity
// 功能：欢迎界面
public class SplashActivity extends Activity {
	
	  // 用于显示状态信息
	  private TextView tvMsg;
	  // 用于处理后台返回消息
	  private Handler handler;
	  // 广播接收器：用于接收需要在Activity中处理的后台消息
	  private BroadcastReceiver receiver;
	  //版本更新提示对话框
	  private AlertDialog.Builder builder;
	  
	  //更新版本标识
	  private  int versionresult;
	  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splashscreen);
	  tvMsg=(TextView)findViewById(R.id.tvSplashMsg);
	  showMessage(R.string.strStatusLauncher);
    
    //处理后台消息
    handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the receiver below posts to this handler, so obj is always the broadcast
			// Intent.
			Intent intent = (Intent)msg.obj;
			// A missing "action" extra gives -1 and falls through to default.
			int action=intent.getIntExtra("action", -1);
			switch(action){			
			case 48:
				showMessage(R.string.strStatusLoadingUsers);
				finish();
				break;
			case 0:	
				// When the client is already authenticated, the screen goes straight home.
				// Otherwise it sends request action 1 and waits for the next reply.
				if(dazService.client.isAuthenticated()){
					Intent homeIntent = new Intent(SplashActivity.this,HomeActivity.class);
					startActivity(homeIntent);
					SplashActivity.this.finish();					
				}else{
					showMessage(R.string.strStatusCheckNetwork);
					Intent connectRequest = new Intent(F.rq_dazService);
					connectRequest.putExtra("action", 1);				
					sendBroadcast(connectRequest);
				}
				break;
			// A network error stops the whole service, not just this screen, and then closes the
			// screen.
			case 5:
                Toast.makeText(getApplicationContext(), R.string.strStatusNetWorkError, Toast.LENGTH_LONG).show();
				Intent serviceIntent=new Intent(SplashActivity.this,dazService.class);
				stopService(serviceIntent);
				finish();
				break;
			// Reply 4 leads to request action 9, after the login status is shown.
			case 4:
				showMessage(R.string.strStatusLogin);
				Intent loginRequest = new Intent(F.rq_dazService);
				loginRequest.putExtra("action", 9);				
				sendBroadcast(loginRequest);
				break;
			case 11:  //检查更新
				// The answer comes back as action 68 and is handled in the case below.
				Intent versionRequest = new Intent(F.rq_dazService);
				versionRequest.putExtra("action", 68);				
				sendBroadcast(versionRequest);
				break;
			case 12:
			// Replies 12 and 13 both send the user to the login screen.
			case 13:
				Intent loginIntent = new Intent(SplashActivity.this,LoginActivity.class);	
				startActivity(loginIntent);
				SplashActivity.this.finish();
				break; 
			case 68:
				// A reply without "checkversion" counts as 0, meaning no update, and the app goes
				// home.
				versionresult = intent.getIntExtra("checkversion",0);
				if(versionresult==0){
					Intent homeIntent = new Intent(SplashActivity.this,HomeActivity.class);	
					startActivity(homeIntent);
					SplashActivity.this.finish();
				}else{
					// builder was filled in onCreate, so a fresh dialog is created from it each
					// time this case runs.
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			default:
				break;
			}  
		    
		}
    };
    //注册广播接收器,捕捉后台消息
	receiver = new BroadcastReceiver(){  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			// The intent is queued on the handler, so the switch runs after onReceive has
			// returned.
			Message msg=handler.obtainMessage();
			msg.obj=intent;			
			handler.sendMessage(msg);
		}  
	};  
    //创建版本更新提示对话框
    builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.strStatusUpdateMessage))
           .setCancelable(false)
           .setPositiveButton(getResources().getString(R.string.strStatusUpdateYes), new DialogInterface.OnClickListener() {
               public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                	String url = "http://www.chatapp.example";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					// The browser is started before the process exits, so the download page still
					// opens.
					System.exit(0);
               }
           })
           .setNegativeButton(getResources().getString(R.string.strStatusUpdateNo), new DialogInterface.OnClickListener() {           	          	      
               public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    // Only the value 1 lets the user skip the update and continue. Any other
                    // nonzero value shows a toast and exits.
                    if(versionresult==1){
    					Intent homeIntent = new Intent(SplashActivity.this,HomeActivity.class);	
    					startActivity(homeIntent);
    					Log.d("SplashActivity", "ac_checkversion=1");
    					SplashActivity.this.finish();
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.strStatusUpdateMessage), Toast.LENGTH_LONG).show();
                		System.exit(0);
                    }                    
               }
           });
  }

  @Override
  protected void onResume() {
	super.onResume();
	//在后台启动网络连接；
	F.register(this, receiver, F.rp_SplashActivity);
	Intent intent=new Intent(SplashActivity.this,dazService.class);
	intent.putExtra("startfrom", 61);
	startService(intent);
  }

  @Override
  protected void onPause() {
	// The receiver is dropped before the pause completes, so late replies are missed rather than
	// handled by a hidden screen.
	unregisterReceiver(receiver);
	super.onPause();
  }

  /**
  * 显示状态消息
  * @param resid 消息字符串的Resid
  */
  private void showMessage(int resid){
	// Resolves the resource id to text and replaces whatever status was shown before.
	String mess=getResources().getString(resid);
	tvMsg.setText(mess);
  }
}
