/*
 * Shows one chat room's message list, sends typed lines and reacts to room events. onCreate wires
 * the views, an adapter over the messages field, and a BroadcastReceiver that forwards every
 * Intent it receives to a Handler. The Handler switches on the integer "action" extra: it appends
 * incoming messages, reloads the list from dazService.client, or updates the online-count title.
 * Requests go the other way as broadcasts to F.rq_dazService, limited to this package: join in
 * onResume, away in onStop, and send and leave from buttons. The bStop flag decides whether
 * onResume registers the receiver and joins again.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.core.F;
import com.sydavio.core.MessageInfor;
import com.sydavio.core.S;
import com.sydavio.service.dazService;

import java.util.ArrayList;
import java.util.List;

public class MultiChatActivity extends  Activity{
	private ListView listView;
	private Button buttonSend,buttonBack,buttonOnline,buttonLastMsg,buttonLeave;
	private CheckBox checkBox;
	private EditText editText;
	private  TextView tvCityName;
	private MessageAdapter messageAdapter;
	private List<MessageInfor> messages;
	private BroadcastReceiver receiver;
	private Handler handler;
	
	/**
	 * Last text sent from this screen, which the last-message button copies back into the input
	 * box; starts empty.
	 */
	private String strLastMsg;
	private String Room,RoomName;
	/**
	 * Set true by the online-list button, onPause and onStop, and false by leave and onDestroy;
	 * onResume registers and joins only while it is false.
	 */
	private Boolean bStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainscreen);
		bStop = false;
		strLastMsg = "";
		Room = "";
		RoomName = "";
		
		// 获取控件句柄
		listView = (ListView) this.findViewById(R.id.MainListView);
		buttonSend = (Button) this.findViewById(R.id.btMainSendMsg);
		buttonBack = (Button) this.findViewById(R.id.btMainCitySelect);
		buttonOnline = (Button) this.findViewById(R.id.btMainOnlineList);
		buttonLastMsg = (Button) this.findViewById(R.id.btMainLastText);
		buttonLeave = (Button) this.findViewById(R.id.btMainClose);
		checkBox = (CheckBox) this.findViewById(R.id.cbMainPause);
		editText = (EditText) this.findViewById(R.id.txtMainMsg);
		tvCityName = (TextView) this.findViewById(R.id.tvMainCityName);

		// 将ListView与Adapter连接
		messages = new ArrayList<MessageInfor>();
		messageAdapter = new MessageAdapter(this);
		listView.setAdapter(messageAdapter);
		
		// 设置ListView Item单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes messages directly because the adapter maps rows one-to-one
				// onto the same list.
				MessageInfor msg = messages.get(position);
				Log.d("MultiChatActivity", ""+msg.getFromUserName());
				Intent intent = new Intent(MultiChatActivity.this, ProfileActivity.class);
				intent.putExtra("username", msg.getFromUserName());
				intent.putExtra("nickname", msg.getFromNickName());
				// 从客户端得到数据
				intent.putExtra("profilemode", dazService.client.getProfileMode(msg.getFromUserName()));
				MultiChatActivity.this.startActivity(intent);
			}
		});

		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strMsg = editText.getText().toString();
				if (strMsg.length() > 0) {
					// Once the list has reached client.maxSize, the oldest entry is dropped first
					// so the list stays at that size; for example, with maxSize 100 and 100
					// entries, entry 0 goes and the new message becomes entry 99.
					if (messages.size() == dazService.client.maxSize)
						messages.remove(0);
					
					Time time = new Time();
					time.setToNow();
					// Milliseconds since the epoch as a decimal string; the same string is stored
					// locally and sent, and the adapter formats it with S.getOptionTime.
					String ts = String.valueOf(time.toMillis(false));

					MessageInfor msg = new MessageInfor();
					// The local copy is shown at once, before anything is sent, under the fixed
					// sender name "me".
					msg.setFromUserName("me");
					msg.setFromNickName("我 ");
					msg.setSubject(strMsg);
					msg.setBody(strMsg);
					msg.setTime(ts);

					// 把本地的数据加到list
					messages.add(msg);
					messageAdapter.notifyDataSetChanged();
					
					// Scrolls to the newest row whatever the state of the pause box.
					listView.setSelection(messages.size() - 1);
					editText.setText("");

					// Stored only for non-empty text, so the last-message button never restores an
					// empty line.
					strLastMsg = strMsg;
					Intent intent = new Intent(F.rq_dazService);
					intent.setPackage(MultiChatActivity.this.getPackageName());
					// Action 54 is the one logged as ac_sendmucmessage; subject and body carry the
					// same text.
					intent.putExtra("action", 54);
					intent.putExtra("messagesubject", strMsg);
					intent.putExtra("messagebody", strMsg);
					intent.putExtra("messagetime", ts);
					MultiChatActivity.this.sendBroadcast(intent);
					Log.d("MultiChatActivity","sendBroadcast-ac_sendmucmessage");
				}
			}
		});

		// 按键事件
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MultiChatActivity.this.finish();
			}
		});

		buttonOnline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the screen as stopped, so coming back from the online list skips
				// onResume's register-and-join block.
				bStop = true;
				Intent intent = new Intent(MultiChatActivity.this, MucOnlineUserActivity.class);
				intent.putExtra("room", Room);
				intent.putExtra("roomname", RoomName);
				MultiChatActivity.this.startActivity(intent);
				
			}
		});
		
		buttonLastMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.setText(strLastMsg);
			}
		});
		
		buttonLeave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Broadcasts action 52 (logged as ac_leavemuc) and then finishes; onStop still
				// sends its away request afterwards.
				bStop = false;
				Intent intent = new Intent(F.rq_dazService);
				intent.setPackage(MultiChatActivity.this.getPackageName());
				intent.putExtra("action", 52);
				MultiChatActivity.this.sendBroadcast(intent);
				Log.d("MultiChatActivity","sendBroadcast-ac_leavemuc");

				MultiChatActivity.this.finish();
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means paused, and new messages are then not scrolled into view. The
				// label switches between strRoll and strPause, and unchecking jumps to the newest
				// row.
				if (isChecked) {
					checkBox.setText(R.string.strRoll);
				} else {
					listView.setSelection(messages.size() - 1);
					checkBox.setText(R.string.strPause);
				}
			}
		});
		
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each message carries the Intent the receiver got; a missing action extra gives
				// -1, which no case matches.
				Intent ms = (Intent) msg.obj;
				int action = ms.getIntExtra("action", -1);
				switch (action) {
				case 51:
					Log.d("MultiChatActivity", "ac_joinmuc");
					break;
				case 52:
					Log.d("MultiChatActivity", "ac_leavemuc");
					break;
				case 54:
					Log.d("MultiChatActivity", "ac_sendmucmessage");
					break;
				case 53:
					Log.d("MultiChatActivity", "ac_newmucmessage");

					// Same cap as when sending: at maxSize the oldest entry is removed before the
					// incoming one is added.
					if (messages.size() == dazService.client.maxSize)
						messages.remove(0);
					// 取得数据
					String username = ms.getStringExtra("username");
					String nickname = ms.getStringExtra("nickname");
					String sj = ms.getStringExtra("messagesubject");
					String msgbody = ms.getStringExtra("messagebody");
					String msgtime = ms.getStringExtra("messagetime");

					// 把得到的数据加到list
					MessageInfor mi = new MessageInfor();
					mi.setFromUserName(username);
					mi.setFromNickName(nickname);
					mi.setSubject(sj);
					mi.setBody(msgbody);
					mi.setTime(msgtime);
					
					messages.add(mi);
					messageAdapter.notifyDataSetChanged();
					
					// Auto-scrolls only while the pause box is unchecked.
					if (!checkBox.isChecked())
						listView.setSelection(messages.size() - 1);
					break;
				case 65:
					Log.d("MultiChatActivity", "ac_mucback");

					// The field is then pointed at the client's list. The adapter reads the
					// messages field on every call, so it shows the new list after
					// notifyDataSetChanged.
					messages.clear();
					messages = dazService.client.getMucMessage();
					messageAdapter.notifyDataSetChanged();
					
					if (!checkBox.isChecked())
						listView.setSelection(messages.size() - 1);
					
					Log.d("MultiChatActivity", "onResume-ac_mucback");
					break;
				case 59:
					Log.d("MultiChatActivity", "ac_roomusercount");

					String room = ms.getStringExtra("room");
					int count = ms.getIntExtra("roomusercount", 1);

					// Updates the title only when the reported room is a prefix of this screen's
					// Room. Every "N" in the template becomes the count and every "City" becomes
					// RoomName; with count 5, "N" turns into "5". The count defaults to 1 when
					// absent.
					if (Room.startsWith(room)) {
						String strCityOnline = MultiChatActivity.this.getResources().getString(R.string.strCityOnline);
						strCityOnline = strCityOnline.replaceAll("N", String.valueOf(count));
						strCityOnline = strCityOnline.replaceAll("City", RoomName);
						tvCityName.setText(strCityOnline);
					}
					break;
				}

			}
		};
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Work is handed to the Handler built in onCreate, so list and view changes run on
				// the main thread's looper.
				Message msg = handler.obtainMessage();
				msg.obj = intent;
				handler.sendMessage(msg);
				Log.d("MultiChatActivity","onReceive:"+intent.getIntExtra("action", -1));
			}
		};
	}
	

	@Override
	protected void onResume() {
		// True on the first resume after onCreate; onPause and onStop then set bStop, so later
		// resumes of the same instance do not register or join again.
		if (!bStop) {
			F.register(this, receiver, F.rp_MultiChatActivity);
			Log.d("MultiChatActivity","registerReceiver");
			
			Intent intent = getIntent();
			// Room and RoomName come from the launching Intent each time this block runs.
			Room = intent.getStringExtra("room");
			RoomName = intent.getStringExtra("roomname");

			bStop = false;

			tvCityName.setText(RoomName);

			// Each join starts unpaused.
			checkBox.setChecked(false);
			checkBox.setText(R.string.strPause);
			
			Intent it = new Intent(F.rq_dazService);
			it.setPackage(getPackageName());
			// Action 51 (logged as ac_joinmuc) asks the service to join Room.
			it.putExtra("action", 51);
			it.putExtra("room", Room);
			sendBroadcast(it);
			Log.d("MultiChatActivity","sendBroadcast-ac_joinmuc");
			
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		bStop = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		bStop = true;
		// Every stop, including the one after finish, broadcasts action 62 (logged as ac_mucaway)
		// for the current Room.
		Intent it = new Intent(F.rq_dazService);
		it.setPackage(getPackageName());
		it.putExtra("action", 62);
		it.putExtra("room", Room);
		sendBroadcast(it);
		Log.d("MultiChatActivity","sendBroadcast-ac_mucaway");
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		bStop = false;
		// Pairs with the registration made in onResume.
		unregisterReceiver(receiver);
		Log.d("MultiChatActivity","unregisterReceiver");
		super.onDestroy();
	}
	




	/**
	 * ViewHolder 类,用来辅助显示数据
	 */
	private class ViewHolder {
		/**
		 * Caches the two text views of a row so recycled rows skip findViewById.
		 */
		TextView ItemTime, ItemContent;
	}

	/**
	 * 用来添加数据到屏幕上,适配器 messageadapter
	 *
	 */
	private class MessageAdapter extends BaseAdapter {

		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int pos) {
			return messages.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			// Rows are recycled. A null convertView is inflated from mainlistitem and tagged with
			// a new ViewHolder; otherwise the holder stored in its tag is reused.
			MessageInfor msg = messages.get(pos);
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mainlistitem, null);
				holder = new ViewHolder();
				holder.ItemTime = (TextView) convertView.findViewById(R.id.tvMainListItemMsgTime);
				holder.ItemContent = (TextView) convertView.findViewById(R.id.tvMainListItemMsgContent);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The header is the nickname followed by the formatted time in brackets; the content
			// shows the body, not the subject.
			holder.ItemTime.setText(msg.getFromNickName() + " ["+S.getOptionTime(msg.getTime())+"]");
			holder.ItemContent.setText(msg.getBody());

			return convertView;
		}

	}


}
