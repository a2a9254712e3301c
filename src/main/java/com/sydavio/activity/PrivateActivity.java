/*
 * A one-to-one chat screen that talks to a background component only through broadcasts: each user
 * action sends an Intent to F.rq_dazService with an integer "action" code, and replies come back
 * through a receiver registered in onResume under F.rp_PrivateActivity. The receiver passes each
 * reply Intent to a main-thread Handler whose switch drives the flow. Opening a chat (34) asks for
 * unread messages (41), which asks for history (35), which reloads the message list page by page
 * from dazService.client. curPage and maxSize page through history with header and footer buttons.
 * An accepted incoming file offer (69) starts two threads that poll status (74) and progress (75)
 * once a second, and the replies update one shared ProgressDialog.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.MessageInfor;
import com.sydavio.core.S;
import com.sydavio.service.dazService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateActivity extends Activity{
	
	private Button buttonSend;
	private Button buttonLast;
	private Button buttonHouse;
	private Button buttonProfile;
	private Button buttonPrev;
	private Button buttonNext; 
	private EditText editText;	
	private TextView textViewUser;	
	private ListView listView;
	private BroadcastReceiver receiver;
	/**
	 * Backs the adapter, which reads this field on every call, so when case 35 swaps in a new list
	 * it shows after notifyDataSetChanged.
	 */
	private List<MessageInfor> messages;
	private MessageAdapter messageAdapter;
	private Handler handler;
	private String talkToUser;
	private String talkToName;
	/**
	 * Taken from the "usertype" extra in onResume; the value 3 hides the send row and the profile
	 * button.
	 */
	private int userType;
	private String fPath;	
	private Vibrator vibrator;	
	/**
	 * Text of the last sent message, used by buttonLast; onResume resets it to "" so the length
	 * check in the click handler has a non-null value.
	 */
	private String lastText;
	/**
	 * History page index counted back from the newest messages: 0 is the newest page, and each
	 * step up is one page of maxSize older.
	 */
	private int curPage;
	/**
	 * Page size for history requests, set to 10 in onResume.
	 */
	private int maxSize;

	//文件传输相关
	protected ProgressDialog pDialog;
	/**
	 * Written on the main thread by case 74 and read by the two polling threads, hence volatile;
	 * -1 means no status reported yet, and 0, 1, 2 or 8 end both polling loops.
	 */
	protected volatile int transferStatus;
	/**
	 * Set to 1 when an incoming file is accepted and sent along with status, progress and cancel
	 * requests.
	 */
	protected int transferType;
	//状态检测线程
	public Thread staThread;
	//进度检测线程
	public Thread proThread;	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privatescreen);    
        
        listView=(ListView)findViewById(R.id.lvPrivateListView);	
        buttonSend=(Button)findViewById(R.id.btPrivateSendMsg);
        buttonLast=(Button)findViewById(R.id.btPrivateLast);    
        buttonHouse=(Button)findViewById(R.id.btPrivateTopBack);     
        buttonProfile=(Button)findViewById(R.id.btPrivateresource);            
        editText=(EditText)findViewById(R.id.txtPrivateMsg);	
        textViewUser=(TextView)findViewById(R.id.textView1);	
        
        //初始化listview的addHeaderView
        buttonPrev=new Button(this);
        buttonPrev.setText(getResources().getText(R.string.strMore));
        buttonPrev.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				Log.d("PrivateActivity","messages.size:"+messages.size()+" curPage:"+curPage);
				// Only a full page (size at least maxSize) can have older messages behind it; e.g.
				// with maxSize 10 and 10 messages shown, curPage goes from 0 to 1 and the history
				// reply reloads that page.
				if(messages.size()>=maxSize){
					curPage+=1;
					//刷新聊天记录
					Intent intent=new Intent(F.rq_dazService);
					intent.putExtra("action",35);
					intent.putExtra("username",talkToUser);
					sendBroadcast(intent);
					Log.d("PrivateActivity", "buttonPrev-sendBroadcast-ac_gethistory");								
				}
			}
		});
        // As a header view, this button sits above all messages, so "more" loads older history.
        listView.addHeaderView(buttonPrev,null,true);
        
        //初始化下一页按钮
        buttonNext=new Button(this);
        buttonNext.setText(getResources().getText(R.string.strNext));
        buttonNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {	
				Log.d("PrivateActivity","messages.size:"+messages.size()+" curPage:"+curPage);
				// Moving toward newer messages only makes sense when not already on the newest
				// page 0.
				if(curPage>0){
					curPage-=1;
					//刷新聊天记录
					Intent intent=new Intent(F.rq_dazService);
					intent.putExtra("action",35);
					intent.putExtra("username",talkToUser);
					sendBroadcast(intent);
					Log.d("PrivateActivity", "buttonNext-sendBroadcast-ac_gethistory");
				}
			}
		});
        // As a footer view, this button sits below the messages and steps back toward page 0.
        listView.addFooterView(buttonNext,null,true);
        
        //自定义Adapter
        messageAdapter=new MessageAdapter(this);
	    // Must be assigned before setAdapter, because the adapter's getCount reads this field.
	    messages=new ArrayList<MessageInfor>();
	    listView.setAdapter(messageAdapter);        
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
        
        //发送
        buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strMsg=editText.getText().toString();
				// Empty input sends nothing and leaves lastText unchanged.
				if(strMsg.length()>0 ){
					// The same millisecond timestamp goes to the service and into the local echo,
					// so both carry one time.
					String sysTime=String.valueOf(System.currentTimeMillis());
					//发送消息								
					Intent intent=new Intent(F.rq_dazService);
					intent.putExtra("action",37);
					intent.putExtra("username",talkToUser);
					intent.putExtra("messagesubject",strMsg);
					intent.putExtra("messagebody",strMsg);
					intent.putExtra("messagetime",sysTime);
					// Type 1 marks an outgoing message; the adapter draws type 2 on the left and
					// every other type on the right.
					intent.putExtra("messagetype",1);
					sendBroadcast(intent);
					Log.d("PrivateActivity", "sendBroadcast-ac_sendmessage");

					//添加记录						 
					if(curPage>0){
						curPage=0;
						//刷新聊天记录
						intent=new Intent(F.rq_dazService);
						intent.putExtra("action",35);
						intent.putExtra("username",talkToUser);
						sendBroadcast(intent);
						Log.d("PrivateActivity", "buttonSend-sendBroadcast-ac_gethistory");						
					}else{
						// On page 0 the sent message is echoed into the list at once, with "me" as
						// the sender, without waiting for any reply.
						MessageInfor mi=new MessageInfor();
						mi.setFromUserName("me");
						mi.setFromNickName("我");						
						mi.setSubject(strMsg);
						mi.setBody(strMsg);
						mi.setTime(sysTime);
						mi.setType(1);							
						messages.add(mi);		
						messageAdapter.notifyDataSetChanged();
						listView.setSelection(messages.size()-1);
					}
					//清空输入框
					editText.setText("");
					// Remembered so that a click on buttonLast can put the same text back into the
					// input box.
					lastText=strMsg;
				}
			}
		});
        
        //返回大厅
        buttonHouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PrivateActivity.this.finish();
			}
		});
        
        //个人资料
        buttonProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(PrivateActivity.this,ProfileActivity.class);
				intent.putExtra("username",talkToUser);
				intent.putExtra("nickname",talkToName);
				intent.putExtra("profilemode",1);
				startActivity(intent);
			}
		});
 
        //输入回显
        buttonLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// lastText stays "" until a message has been sent since the last onResume.
				if(lastText.length()>0){
					editText.setText(lastText);
				}
			}
		});
        // A long press on the same button offers to send a file picked from local storage.
        buttonLast.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View view) {
				//发送文件：从本地目录中选择
				final File fp=new File(Environment.getExternalStorageDirectory()+"/sydavio/");
				final String[] files=fp.list();
				if(files==null||files.length==0){
					return false;
				}
				new AlertDialog.Builder(PrivateActivity.this).setTitle(R.string.strTransferText).setItems(files,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(F.rq_dazService);
						intent.putExtra("action",70);
						// The full path goes as "filename" and the bare name as "filedesc".
						intent.putExtra("filename",new File(fp,files[which]).getPath());
						intent.putExtra("filedesc",files[which]);
						sendBroadcast(intent);
						Log.d("PrivateActivity", "sendBroadcast-ac_sendfile");
					}
				}).show();
				return true;
			}
		});
        
        //文件传输指示层
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
        }
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIcon(R.drawable.logo);        
        pDialog.setTitle(R.string.strTransferText);
        pDialog.setMessage(getResources().getText(R.string.strTransferRequest));
        pDialog.setProgress(0);
        // This button only changes the text and cancels the dialog; it sends no broadcast, so the
        // transfer and the polling threads keep running.
        pDialog.setButton(getResources().getText(R.string.strTransferView),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferView));
				PrivateActivity.this.pDialog.cancel();				
			}
		});
        // Asks the service to cancel the transfer of the current transferType with action 73.
        pDialog.setButton2(getResources().getText(R.string.strTransferReject),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferCancel));				
				//取消传输文件
				Intent intent=new Intent(F.rq_dazService);
				intent.putExtra("action",73);
				intent.putExtra("transfertype",transferType);				
				sendBroadcast(intent);
				Log.d("PrivateActivity", "sendBroadcast-ac_canceltransfer");
            }
        });        
                
        //广播事件处理
        handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);    
				Intent intent=(Intent) msg.obj;
				int action=intent.getIntExtra("action",-1);				
				switch(action){					
					// Chat created: the next step of the opening chain asks for unread messages.
					case 34:{							
						//刷新聊天未读消息
						Log.d("PrivateActivity", "ac_createchat");										
						Intent intentTmp=new Intent(F.rq_dazService);
						intentTmp.putExtra("action",41);
						intentTmp.putExtra("username",talkToUser);
						sendBroadcast(intentTmp);
						Log.d("PrivateActivity", "sendBroadcast-ac_getunreadmessage");
					}break;
					// Unread messages handled: the chain ends by requesting the history page.
					case 41:{							
						//刷新聊天记录
						Log.d("PrivateActivity", "ac_getunreadmessage");										
						intent=new Intent(F.rq_dazService);
						intent.putExtra("action",35);
						intent.putExtra("username",talkToUser);
						sendBroadcast(intent);
						Log.d("PrivateActivity", "sendBroadcast-ac_gethistory");						
					}break;
					// Reloads page curPage from local storage. "more" shows only when the page is
					// full, and "next" shows only when not on page 0; e.g. curPage 1 with 4
					// messages hides "more" and shows "next".
					case 35:{
						Log.d("PrivateActivity", "ac_gethistory");										
						messages=dazService.client.getMessagesFromLocal(talkToUser,maxSize,curPage);
						messageAdapter.notifyDataSetChanged();
						listView.setSelection(messages.size()-1);
						if(messages.size()>=maxSize){
							buttonPrev.setVisibility(View.VISIBLE);	
						}else{
							buttonPrev.setVisibility(View.GONE);
						}
						if(curPage==0){
							buttonNext.setVisibility(View.GONE);
						}else{
							buttonNext.setVisibility(View.VISIBLE);	
						}
					}break;
					// Only messages from the open conversation's user are handled; those from
					// other users are ignored here.
					case 36:{				
						Log.d("PrivateActivity", "ac_newmessage");										
						if(talkToUser.equals(intent.getStringExtra("username"))){
							// On the newest page the message is appended directly; on an older
							// page the screen returns to page 0 and reloads, so the new message
							// falls inside the shown page.
							if(curPage==0){
								String subject=intent.getStringExtra("messagesubject");
								String body=intent.getStringExtra("messagebody");
								String time=intent.getStringExtra("messagetime");
								// A missing type defaults to 2, which the adapter draws on the
								// left as an incoming message.
								Integer type=intent.getIntExtra("messagetype",2);
								MessageInfor mi=new MessageInfor();
								mi.setFromUserName(talkToUser);
								mi.setFromNickName(talkToName);		
								mi.setSubject(subject);
								mi.setBody(body);
								mi.setTime(time);
								mi.setType(type);
								messages.add(mi);
								Log.d("PrivateActivity", "ac_newmessage:"+mi.getType());										
								messageAdapter.notifyDataSetChanged();
								listView.setSelection(messages.size()-1);
							}else{
								curPage=0;
								intent=new Intent(F.rq_dazService);
								intent.putExtra("action",35);
								intent.putExtra("username",talkToUser);
								sendBroadcast(intent);
								Log.d("PrivateActivity", "ac_newmessage-sendBroadcast-ac_gethistory");										
							}
							if(dazService.client.getbVibrate()){								
								vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						        // Android vibration pattern: wait 1000 ms, vibrate 200 ms, wait
						        // 1000 ms, vibrate 0 ms; repeat index -1 plays it once.
						        long[] pattern = {1000, 200, 1000, 0};
						        vibrator.vibrate(pattern,-1);
							}
						}
					}break;

					// An incoming file offer: a dialog asks the user to approve or reject it.
					case 69:{							
						Log.d("PrivateActivity", "ac_filerequest");										
						final String username=intent.getStringExtra("username");
						final String filename=intent.getStringExtra("filename");
						final String filedesc=intent.getStringExtra("filedesc");
						// The size defaults to 0 when the offer carries none.
						final Long filesize=intent.getLongExtra("filesize",0);						
						System.out.println("username:"+username);
						System.out.println("filename:"+filename);
						System.out.println("filedesc:"+filedesc);
						System.out.println("filesize:"+filesize);
						fPath=Environment.getExternalStorageDirectory()+"/sydavio/";							
						File fp=new File(fPath); 
						// Creates the receive folder on first use so that the saved file has
						// somewhere to go.
						if(!fp.exists()){
							fp.mkdirs();
						}
						// Builds a local name from the digits of Math.random() with the dot
						// removed, an underscore and the last path segment of the offered name;
						// e.g. 0.42 and "a/b.txt" give "042_b.txt". String.valueOf turns a null
						// name into "null".
						fPath=fPath+String.valueOf(Math.random()).replaceAll("\\.", "")+"_"+new File(String.valueOf(filename)).getName();
						AlertDialog.Builder builder = new AlertDialog.Builder(PrivateActivity.this);  
						builder.setIcon(R.drawable.logo);        
						builder.setTitle(R.string.strTransferText);
						builder.setMessage(username+getResources().getText(R.string.strTransferRequest)+":\nName:"+filename+"\nSize:"+filesize);
						builder.setPositiveButton(R.string.strTransferApprove, new DialogInterface.OnClickListener(){ 							
							public void onClick(DialogInterface dialog, int which) { 								
								//接收文件
								Intent intent = new Intent(F.rq_dazService);
								intent.putExtra("action",71);
								intent.putExtra("filename",fPath);				
								sendBroadcast(intent);
								Log.d("PrivateActivity", "recievefile");											
								transferType=1;
								// -1 is not a terminal status, so both polling loops enter their
								// first pass.
								transferStatus=-1;
								//显示文件传输指示层
								PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferInitial));
								PrivateActivity.this.pDialog.show();
								PrivateActivity.this.pDialog.setProgress(0);
					            try{
					            	// Thread.sleep here runs on the main thread and holds the UI
					            	// for half a second before the pollers start; the catch below
					            	// exists only for this sleep.
					            	PrivateActivity.this.pDialog.onStart();
							        Thread.sleep(500);

							        // Every second asks for the transfer status (74) until case 74
							        // stores 0, 1, 2 or 8, then dismisses the dialog. An interrupt
							        // from onDestroy ends it during sleep without dismissing. One
							        // Intent object is reused on each pass.
							        staThread=new Thread(){
								       Intent intent=new Intent(F.rq_dazService);
								        public void run(){
								            while (transferStatus!=0&&transferStatus!=1&&transferStatus!=2&&transferStatus!=8) {
								                try {
								                    Thread.sleep(1000);	
								    				intent.putExtra("action",74);
								    				intent.putExtra("transfertype",transferType);																				
								    				sendBroadcast(intent);
								    				Log.d("PrivateActivity", "sendBroadcast-ac_gettransferstatus");											
								                } catch (InterruptedException e) {
								                    // the chat screen is destroyed
								                    return;
								                }
								            }
								            PrivateActivity.this.pDialog.dismiss();
								        }
								    };								    
								    staThread.start();
	
								    // Polls progress (75) the same way, and also stops once the
								    // dialog's progress reaches 100, so it can finish before the
								    // status poller does.
								    proThread=new Thread(){
								       Intent intent=new Intent(F.rq_dazService);
								        public void run(){
								            while (PrivateActivity.this.pDialog.getProgress()<100&&transferStatus!=0&&transferStatus!=1&&transferStatus!=2&&transferStatus!=8) {
								                try {						                    	
								                    Thread.sleep(1000);	
								    				intent.putExtra("action",75);
								    				intent.putExtra("transfertype",transferType);																				
								    				sendBroadcast(intent);
								    				Log.d("PrivateActivity", "sendBroadcast-ac_gettransferprogress");											
								                } catch (InterruptedException e) {
								                    // the chat screen is destroyed
								                    return;
								                }
						                    }
								            PrivateActivity.this.pDialog.dismiss();
								        }
								    };
								    proThread.start();
					            }catch(InterruptedException e){
					                e.printStackTrace();
					            }
					        } 
						}); 										
						// Rejecting sends action 72 with no file details.
						builder.setNegativeButton(R.string.strTransferReject, new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface dialog, int which) {
								//拒绝接收
								Intent intent = new Intent(F.rq_dazService);
								intent.putExtra("action",72);
								sendBroadcast(intent);
								Log.d("PrivateActivity", "rejectfile");
							}
						});
						builder.create().show();	
					}break;			
					
					// Stores the reported status for the polling threads and maps each code to a
					// dialog message; a code not listed leaves the message unchanged while polling
					// goes on.
					case 74:{
						Log.d("PrivateActivity", "ac_gettransferstatus");
						transferStatus=intent.getIntExtra("transferstatus",-1);
						if(transferStatus==0){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferCancelled));
						}else if(transferStatus==1){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferComplete));
						}else if(transferStatus==2){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferError));							
						}else if(transferStatus==3){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferIn_progress));
						}else if(transferStatus==4){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferInitial));
						}else if(transferStatus==5){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferNegotiated));
						}else if(transferStatus==6){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferNegotiating_stream));
						}else if(transferStatus==7){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferNegotiating_transfer));
						}else if(transferStatus==8){
							PrivateActivity.this.pDialog.setMessage(getResources().getText(R.string.strTransferRefused));
						}
					}break;
					
					// Shows the reported progress and closes the dialog once it reaches 100; the
					// polling threads then see the same value and stop.
					case 75:{
						Log.d("PrivateActivity", "ac_gettransferprogress");
						PrivateActivity.this.pDialog.setProgress(intent.getIntExtra("transferprogress",0));
						if(PrivateActivity.this.pDialog.getProgress()>=100){
							PrivateActivity.this.pDialog.dismiss();	
						}						
					}break;					
				}
			}
		};
		// Only forwards each Intent to the handler, so all reply handling happens in handleMessage
		// after onReceive returns.
		receiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
		    	Message msg=handler.obtainMessage();
		    	msg.obj=intent;
		        handler.sendMessage(msg);
		        Log.d("PrivateActivity", "BroadcastReceiver");
			}
		};    
		
    }

    /**
     * Runs on every return to the screen: registers the receiver before sending action 34 so the
     * reply can be caught, then rereads the extras and resets the paging state.
     */
    protected void onResume() {
		super.onResume();
	    F.register(this, receiver, F.rp_PrivateActivity);
	    Log.d("PrivateActivity", "registerReceiver");
	    talkToUser=getIntent().getStringExtra("username");
	    talkToName=getIntent().getStringExtra("nickname");
	    userType=getIntent().getIntExtra("usertype",0);
	    textViewUser.setText(talkToName);
	    // Both paging buttons stay hidden until the first history reply decides whether they
	    // apply.
	    buttonPrev.setVisibility(View.GONE);
	    buttonNext.setVisibility(View.GONE);
	    if(userType==3){
		    findViewById(R.id.PrivateLinearLayoutSendMsg).setVisibility(View.GONE);    	
		    buttonProfile.setVisibility(View.GONE);
	    }	    
	    // Old messages are cleared without notifying the adapter; the history reply at the end of
	    // the opening chain refreshes the list.
	    messages.clear();
	    maxSize=10;
	    curPage=0;
        lastText="";
        
		//创建聊天
		Intent intent=new Intent(F.rq_dazService);
		intent.putExtra("action",34);
		intent.putExtra("username",talkToUser);
		sendBroadcast(intent);
		Log.d("PrivateActivity", "sendBroadcast-ac_createchat");
	}

    /**
     * Tells the service the chat is closed (38) and unregisters the receiver registered in
     * onResume, so replies that arrive while paused are lost and onResume restarts the chain with
     * 34.
     */
    @Override
    protected void onPause() {
    	Intent intent=new Intent(F.rq_dazService);
		intent.putExtra("action",38);
		intent.putExtra("username",talkToUser);
		sendBroadcast(intent);
		Log.d("PrivateActivity", "sendBroadcast-ac_closechat");
		unregisterReceiver(receiver);
		Log.d("PrivateActivity", "unregisterReceiver");
		super.onPause();
	}

    /**
     * Interrupting the pollers makes their sleep throw, and they return without touching the
     * dialog.
     */
    @Override
    protected void onDestroy() {
    	//stop the status and progress threads
    	if(staThread!=null) staThread.interrupt();
    	if(proThread!=null) proThread.interrupt();
    	super.onDestroy();
    }

    //自定义listview单元格
	private class MessageAdapter extends BaseAdapter{
		   private Context context;  
		    
		   public MessageAdapter(Context context) {  
		      this.context = context;  
		   }  
		   
		   public int getCount() {  
		      return messages.size();  
		   }  
		   
		   public Object getItem(int position) {  
		      return messages.get(position);  
		   }  
		   
		   /**
		    * Position doubles as the id; items have no stable id of their own.
		    */
		   public long getItemId(int position) {  
		      return position;  
		   }  
		   
		   /**
		    * Inflates a fresh row on every call rather than reusing convertView. Type 2 gets the
		    * left layout, any other type the right one, and both show the sender nickname with the
		    * time formatted by S.getOptionTime, then the body.
		    */
		   public View getView(int position, View convertView, ViewGroup parent) {
		     MessageInfor mi = messages.get(position);

		     View view;
		     ViewHolder viewHolder;  
			 if (mi.getType().intValue()==2) {  
		        view = LayoutInflater.from(context).inflate(R.layout.privatelistitemleft, null);  
		        viewHolder = new ViewHolder();  
		        viewHolder.ItemTime = (TextView) view.findViewById(R.id.tvPrivateListItemTimeLeft);  
		        viewHolder.ItemContent = (TextView) view.findViewById(R.id.tvPrivateListItemContentLeft);  
		     } else {  
		        view = LayoutInflater.from(context).inflate(R.layout.privatelistitemright, null);  
		        viewHolder = new ViewHolder();  
		        viewHolder.ItemTime = (TextView) view.findViewById(R.id.tvPrivateListItemTimeright);  
		        viewHolder.ItemContent = (TextView) view.findViewById(R.id.tvPrivateListItemContentright);  
		     }  
		     view.setTag(viewHolder);

		     viewHolder.ItemTime.setText(mi.getFromNickName()+" ["+S.getOptionTime(mi.getTime())+"]");  
		     viewHolder.ItemContent.setText(mi.getBody());
		     return view;  
		   }  
		}  
	//自定义listview单元格内容  
	private class ViewHolder {  
		   TextView ItemTime;  
		   TextView ItemContent;  
	}
}
