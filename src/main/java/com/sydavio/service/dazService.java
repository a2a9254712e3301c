/*
 * Runs a background Android service that owns the chat client and turns broadcast requests into
 * client calls. A receiver registered in onCreate passes each incoming intent to a handler, which
 * reads its integer "action" extra, calls the matching client method and mostly answers with a
 * broadcast of another action code to an activity's filter, or with a toast. onStartCommand opens
 * the database, reacts to the "startfrom" extra and keeps one retry thread alive that tries to log
 * in every five minutes while the client is not authenticated. onDestroy unregisters the receiver
 * and interrupts that thread.
 */
package com.sydavio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.sydavio.activity.R;
import com.sydavio.core.F;
import com.sydavio.core.dazClient;

import org.jivesoftware.smack.packet.Presence;

public class dazService extends Service{

    /**
     * Static, so each construction of the service replaces the client seen through this class; the
     * handler, the retry thread and onStartCommand all use it.
     */
    public static dazClient client;
	
	/**
	 * Kept so onStartCommand starts at most one live retry thread and onDestroy can interrupt it.
	 */
	private Thread loginthread;

	/**
	 * Registered through F.register in onCreate and unregistered in onDestroy; it does no work
	 * itself and only forwards intents to the handler.
	 */
	private BroadcastReceiver receiver;
	private dazServiceHandler handler;
 
	/**
	 * Builds the client, the handler and the receiver before onCreate registers the receiver. The
	 * handler is created with no looper argument, so it runs messages on the thread that
	 * constructs the service.
	 */
	public dazService(){
		client = new dazClient(this);
		handler = new dazServiceHandler();

        receiver = new BroadcastReceiver() {

		    @Override
		    public void onReceive(Context context, Intent intent) {

	            	// The intent becomes the message object so handleMessage can read its extras
	            	// later on the handler's thread rather than inside onReceive.
	            	Message msg = handler.obtainMessage();
	            	msg.obj = intent;
		        	handler.sendMessage(msg);
		            
		    } 
        };                               
	}
	
    /*
     ********************************************************************************
     * Service lifecycle methods 
     ********************************************************************************
    */  
    
	@Override
    public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; requests reach it through broadcasts
		// and start intents.
		return null;

    }
    
	@Override
	public void onCreate() {
	        super.onCreate();
	        //Register BroadcastReceiver, once for the service's life
	        F.register(this, receiver, F.rq_dazService);
	}

	@Override
	public void onDestroy() {
	        // Undoes the single registration made in onCreate; the interrupt makes the retry
	        // thread's sleep throw, which ends its loop.
	        unregisterReceiver(receiver);
	        if (loginthread != null) loginthread.interrupt();
	        super.onDestroy();
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	// Opens the database on every start command, before any login attempt below.
    	client.openDatabase();

        // A null intent skips the start-reason handling but still reaches the retry-thread check.
        if (intent != null) {
	        int _from = intent.getIntExtra("startfrom", 0);
	        // 60 is the value BootReceiver sends: log in at once when preferences load with result
	        // 0. 61 instead answers the splash filter with action 0; any other value does nothing
	        // here.
	        if (_from == 60){
		        if (client.loadPreferences() == 0){
		        	client.login();
		        }
	        }
	        else if (_from == 61){
				SendBroadcast(F.rp_SplashActivity, 0);
	        }
        }
        
        // A new thread is started only when none exists or the previous one has finished, so
        // repeated start commands keep a single retry thread.
        if (loginthread==null || !loginthread.isAlive()){
	        loginthread = new Thread(new loginThread());
	    	loginthread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }
      
    /*
     ********************************************************************************
     * Thread
     ********************************************************************************
    */   
    private class loginThread implements Runnable{
		public void run(){
			// Loops until interrupted: sleeps 5*60*1000 = 300000 ms, then, if the client is not
			// authenticated and preferences load with 0, reopens the database and logs in. The
			// sleep comes first, so the first retry happens five minutes after the thread starts.
			while (true) {
				try {
					Thread.sleep(5*60*1000);
					if(!client.isAuthenticated()){
						if (client.loadPreferences() == 0){
							client.openDatabase();
				        	client.login();
						}
					}
				} catch (InterruptedException e) {
					// the service is destroyed
					return;
				}  
			}
		}
	}

    /*
     ********************************************************************************
     * App Methods 
     ********************************************************************************
    */   
    public void ConnectionClose(){
    	// Waits one second and then ends the whole process through killProcess and System.exit; an
    	// exception is only printed.
    	try{   
			Thread.sleep(1000);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit( 0 );	
    	}catch (Exception e) {
    		e.printStackTrace(); 
		}
    }
    
    public void ShowSystemMessage(String _subject, String _body, String _time){
    	try{   
        	// The text is the status label, the time in square brackets, a blank line, then the
        	// body: time "12:00" and body "hi" give label + "  [12:00]\n\nhi". Any exception is
        	// ignored.
        	Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.strStatusSysMessage)+"  ["+_time+"]\n\n"+_body, Toast.LENGTH_SHORT).show();
    	}catch (Exception e) {
    		
		}
    }
    
    public void ToastMessage(String _msg){
    	try{ 
        	Toast.makeText(getApplicationContext(), _msg, Toast.LENGTH_SHORT).show();
    	}catch (Exception e) {
    		
		}
    }
    
    /**
     * Delivers every handler reply that carries no data beyond its "action" code.
     */
    public void SendBroadcast(String _filter, int _action){
		Intent intent = new Intent(_filter);
		intent.putExtra("action", _action);
		sendBroadcast(intent);
    }

    /*
     ********************************************************************************
     * Handler
     ********************************************************************************
    */   
    public class dazServiceHandler extends Handler{
        /**
         * The "action" extra selects a case; a missing extra gives -1, which falls to default and
         * is ignored. Most cases translate the client's integer result, with 0 as success, into a
         * reply code for one activity's filter or into a toast.
         */
        public void handleMessage(Message msg) {

	      super.handleMessage(msg);
	      Intent intent = (Intent) msg.obj; 
           
          int action = intent.getIntExtra("action", -1);
		  switch (action) {
				case 1:
				{
					// connect result 0 answers the splash filter with 4, any other result with 5.
					if (client.connect() == 0){
						SendBroadcast(F.rp_SplashActivity, 4);
					}
					else {
						SendBroadcast(F.rp_SplashActivity, 5);
					}
					break;
				}
				case 6:
				{
					// disconnect result 0 answers with 7, any other result with 8.
					if (client.disconnect() == 0){
						SendBroadcast(F.rp_SplashActivity, 7);
					}
					else {
						SendBroadcast(F.rp_SplashActivity, 8);
					}
					break;
				}
				case 9:
				{
					// Logs in with stored credentials only if preferences load with 0; 11 or 12
					// report the login result, 13 reports a preferences failure.
					if (client.loadPreferences() == 0){
						if (client.login() == 0){
							SendBroadcast(F.rp_SplashActivity, 11);
						}
						else {
							SendBroadcast(F.rp_SplashActivity, 12);
						}
					}
					else {
						SendBroadcast(F.rp_SplashActivity, 13);
					}
					
					break;
				}
				case 10:
				{
					String _username = intent.getStringExtra("username");
					String _password = intent.getStringExtra("password");
					
					// Logs in with the credentials from the intent; the reply goes to the login
					// filter instead of the splash filter.
					if (client.login(_username, _password) == 0){
						SendBroadcast(F.rp_LoginActivity, 11);
					}
					else {
						SendBroadcast(F.rp_LoginActivity, 12);
					}
					break;
				}
				case 14:
				{
					String _username = intent.getStringExtra("username");
					String _password = intent.getStringExtra("password");
					String _nickname = intent.getStringExtra("nickname");
					String _email = intent.getStringExtra("email"); 
					
					int r = client.register(_username, _password, _nickname, _email);
					// Register results 0 to 3 map to 15 to 18 on the nickname filter; any other
					// result sends no reply.
					switch (r){
					    case 0:{
					    	SendBroadcast(F.rp_NickNameActivity, 15);
					    	break;
					    }
					    case 1:{
					    	SendBroadcast(F.rp_NickNameActivity, 16);
					    	break;
					    }
					    case 2:{
					    	SendBroadcast(F.rp_NickNameActivity, 17); 
					    	break;
					    }
					    case 3:{
					    	SendBroadcast(F.rp_NickNameActivity, 18); 
					    	break;
					    }	    
					}			
					break;
				}
				case 19:
				{
					// Logs in with the client's current settings, reusing reply codes 11 and 12 on
					// the nickname filter.
					if (client.login() == 0){
						SendBroadcast(F.rp_NickNameActivity, 11);
					}
					else {
						SendBroadcast(F.rp_NickNameActivity, 12);
					}
					break;
				}	
				case 24:
				{
					// Relay only: forwards action 24 to the friend-message filter without calling
					// the client.
					SendBroadcast(F.rp_FriendMsgActivity, 24);
					break;
				}
				case 26:
				{
					String _username = intent.getStringExtra("username");
					String _nickname = intent.getStringExtra("nickname");
					String[] _groups = intent.getStringArrayExtra("groups");
					
					// createEntry results 0, 1 and 2 each get their own toast; other results show
					// nothing.
					int _return = client.createEntry(_username, _nickname, _groups);
					if (_return == 0){
						Toast.makeText(getApplicationContext(), R.string.strStatusAddOk, Toast.LENGTH_SHORT).show();
					}
					else if (_return == 1){
						Toast.makeText(getApplicationContext(), R.string.strStatusAddError, Toast.LENGTH_SHORT).show();
					}
					else if (_return == 2){
						Toast.makeText(getApplicationContext(), R.string.strStatusInUsers, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 29:
				{
					client.sendPresence(Presence.Mode.available); 
					break;
				}
				case 30:
				{
					client.sendPresence(Presence.Mode.away); 
					break;
				}				
				case 34:
				{
					String _username = intent.getStringExtra("username");
					
					// The chat is created before the private-chat filter receives 34.
					client.createChat(_username);
					
					SendBroadcast(F.rp_PrivateActivity, 34);

					break;
				}
				case 35:
				{
					SendBroadcast(F.rp_PrivateActivity, 35);
					break;
				}
				case 37:
				{
					String _username = intent.getStringExtra("username");
					String _messagesubject = intent.getStringExtra("messagesubject");
					String _messagebody = intent.getStringExtra("messagebody");
					String _messagetime = intent.getStringExtra("messagetime");  
					
					// Only failures are reported: 1 and 2 toast, while 0 and other values send
					// nothing.
					int _return = client.sendChatMessage(_username,_messagesubject, _messagebody, _messagetime);
					if (_return == 1){
						Toast.makeText(getApplicationContext(), R.string.strStatusSendError, Toast.LENGTH_SHORT).show();
					}
					else if (_return == 2){
						Toast.makeText(getApplicationContext(), R.string.strStatusNotfriend, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 38:
				{
					String _username = intent.getStringExtra("username");
					
					client.closeChat(_username);
					
					break;
				}
				case 40:
				{
					// Relay only, like 24, 35, 41 and 81.
					SendBroadcast(F.rp_FriendMsgActivity, 40);
					break;
				}
				case 41:
				{
					SendBroadcast(F.rp_PrivateActivity, 41);
					break;
				}
				case 42:
				{
					String _messagesubject = intent.getStringExtra("messagesubject");
					String _messagebody = intent.getStringExtra("messagebody");
					String _messagetime = intent.getStringExtra("messagetime");  
					
					ShowSystemMessage(_messagesubject, _messagebody, _messagetime);
					
					break;
				}
				case 43:
				{
					String _username = intent.getStringExtra("username");
					
					// The reply filter and code are handed to the client instead of being
					// broadcast here; case 83 makes the same call for the quick-view filter.
					client.getProfile(_username, F.rp_ProfileActivity, 43);
					break;
				}
				case 44:
				{
					String _username = intent.getStringExtra("username");
					String _fieldname = intent.getStringExtra("fieldname");
					String _fieldvalue = intent.getStringExtra("fieldvalue");
					
					// The result is not checked and no reply is sent.
					client.setProfile(_username, _fieldname, _fieldvalue);
					
					break;
				}
				case 47:
				{
					String _username = intent.getStringExtra("username");
					
					// Same result mapping as createEntry, with delete messages.
					int _return = client.deleteEntry(_username);
					if (_return == 0){
						Toast.makeText(getApplicationContext(), R.string.strStatusDeleteOk, Toast.LENGTH_SHORT).show();
					}
					else if (_return == 1){
						Toast.makeText(getApplicationContext(), R.string.strStatusDeleteError, Toast.LENGTH_SHORT).show();
					}
					else if (_return == 2){
						Toast.makeText(getApplicationContext(), R.string.strStatusNotInUsers, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 51:
				{
					String _room = intent.getStringExtra("room");
					
					// 0 sends 51 to the multi-chat filter, 1 shows a toast, and 2 sends the
					// separate code 65; other results do nothing.
					int _return = client.joinMultiUserChat(_room);

					if (_return == 0){
						SendBroadcast(F.rp_MultiChatActivity, 51);
					}
					else if (_return == 1){
						Toast.makeText(getApplicationContext(), R.string.strStatusJoinCityError, Toast.LENGTH_SHORT).show();
					}
					else if (_return == 2){
						SendBroadcast(F.rp_MultiChatActivity, 65);
					}
					break;
				}
				case 52:
				{
					// No result is checked, so 52 is always sent after leaving.
					client.leaveMultiUserChat();
					
					SendBroadcast(F.rp_MultiChatActivity, 52);
					break;
				}
				case 54:
				{
					String _messagesubject = intent.getStringExtra("messagesubject");
					String _messagebody = intent.getStringExtra("messagebody");
					String _messagetime = intent.getStringExtra("messagetime");  
					
					// Here success is broadcast as 54 and any non-zero result shows a toast.
					int _return = client.sendMucMessage(_messagesubject, _messagebody, _messagetime);
					if (_return == 0){
						SendBroadcast(F.rp_MultiChatActivity, 54);
					}
					else {
						Toast.makeText(getApplicationContext(), R.string.strStatusSendError, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 57:
				{
					// User info is fetched before the friend-message filter receives 57.
					client.getUsersInfor();	
					SendBroadcast(F.rp_FriendMsgActivity, 57);
					break;
				}
				case 58:
				{
					String _toastmessage = intent.getStringExtra("toastmessage");
					ToastMessage(_toastmessage);
					break;
				}
				case 62:
				{
					client.setMucAway(true);
					break;
				}
				case 63:
				{
					// Disconnects first and closes the database second; no reply is sent.
					client.disconnect();
					client.closeDatabase();
					break;
				}
				case 64:
				{
					// Ends the process after a one-second wait.
					ConnectionClose();
					break;
				}
				case 68:
				{
					// The version-check result travels in the "checkversion" extra beside action
					// 68, so SendBroadcast is not used here.
					int _return = client.checkVersion();
			        Intent intentForSplash = new Intent(F.rp_SplashActivity); 
				    intentForSplash.putExtra("action", 68); 
				    intentForSplash.putExtra("checkversion", _return); 
				    sendBroadcast(intentForSplash); 
				    break;
				}
				case 70:
				{
					String _filename = intent.getStringExtra("filename");
					String _filedesc = intent.getStringExtra("filedesc");
					client.sendFile(_filename, _filedesc);
					break;
				}
				case 71:
				{   
					String _filename = intent.getStringExtra("filename");
					client.recieveFile(_filename);
					break;
				}
				case 72:
				{
					client.rejectFile();
					break;
				}
				case 73:
				{
					// transfertype becomes -1 when the extra is missing and is passed to the
					// client unchanged.
					int _transfertype = intent.getIntExtra("transfertype", -1);
					client.cancelFile(_transfertype);
					break;
				}
				case 74:
				{
					int _transfertype = intent.getIntExtra("transfertype", -1);
					// Status goes back to the private-chat filter as "transferstatus" with action
					// 74; case 75 does the same for "transferprogress".
					int _return = client.getTransferStatus(_transfertype);
					
					Intent intentForPrivateChat = new Intent(F.rp_PrivateActivity);
					intentForPrivateChat.putExtra("action", 74);
					intentForPrivateChat.putExtra("transferstatus", _return); 
				    sendBroadcast(intentForPrivateChat);
					break;
				}
				case 75:
				{
					int _transfertype = intent.getIntExtra("transfertype", -1);    
					int _return = client.getTransferProgress(_transfertype);
					
					Intent intentForPrivateChat = new Intent(F.rp_PrivateActivity);
					intentForPrivateChat.putExtra("action", 75);
					intentForPrivateChat.putExtra("transferprogress", _return); 
				    sendBroadcast(intentForPrivateChat);
					break;
				}
				case 81:
				{
					SendBroadcast(F.rp_QuickViewActivity, 81);
					break;
				}
				case 82:
				{
					// Missing paging extras default to page 0 with size 20; success sends 82,
					// anything else a toast.
					int _pageindex = intent.getIntExtra("pageindex", 0);
					int _pagesize = intent.getIntExtra("pagesize", 20);
					int _return = client.getOnlineUsers(_pageindex,_pagesize);
					if (_return == 0){
						SendBroadcast(F.rp_QuickViewActivity, 82);
					}
					else {
						Toast.makeText(getApplicationContext(), R.string.strStatusRoomUserError, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 83:
				{
					String _username = intent.getStringExtra("username");
					client.getProfile(_username, F.rp_QuickViewActivity, 83);
					break;
				}
				// Unknown codes, including -1 from a missing action, are ignored.
				default:
                   break;
		  }
        }
     }
}
