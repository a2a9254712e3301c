package com.sydavio.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sydavio.activity.HomeActivity;
import com.sydavio.activity.R;
import com.sydavio.extend.ClientVersion;
import com.sydavio.extend.ClientVersionProvider;
import com.sydavio.extend.DazCoin;
import com.sydavio.extend.DazCoinProvider;
import com.sydavio.extend.DazLive;
import com.sydavio.extend.DazLiveProvider;
import com.sydavio.extend.MucRoom;
import com.sydavio.extend.MucRoomProvider;
import com.sydavio.extend.NearUser;
import com.sydavio.extend.NearUserProvider;
import com.sydavio.extend.OnlineUser;
import com.sydavio.extend.OnlineUserProvider;
import com.sydavio.extend.UserFavorite;
import com.sydavio.extend.UserFavoriteProvider;
import com.sydavio.service.dazService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

/**
 * The app's XMPP client: one connection with its roster, private chats (kept in SQLite), one joined
 * room, profiles (vCard), the server's lists and file transfers. Smack's listeners run on Smack's
 * threads, so they hand their work to the main thread, where the service and the screens use the
 * lists; the screens hear of changes through broadcasts.
 */
public class dazClient {

	private static final String DOMAIN = "im-host.example";

	public String username = "";
	public double lat = 0, lon = 0;
	public int maxSize = 50;
	public List<UserInfor> users, mucusers, nearusers, onlineusers;
	public List<RoomInfor> rooms;
	public DazCoin dazCoin;
	public DazLive dazLive;
	public UserFavorite userFavorite;

	private dazService service;
	private Handler handler;
	private XMPPConnection connection;
	private SQLiteDatabase db;
	private MyFileTransfer fileTransfer;
	private String password = "", host = DOMAIN;
	private int port = 5222;
	private boolean bSound = true, bVibrate = true, bLight = true;
	// the user whose private chat is open, and the unread counts of the others
	private String chatUser;
	private Map<String, Integer> unreads = new HashMap<String, Integer>();
	private MultiUserChat muc;
	private String mucName = "";
	private boolean mucAway;
	private List<MessageInfor> mucmessages = new ArrayList<MessageInfor>();
	private Set<String> occupants = new HashSet<String>();

	public dazClient(dazService _service) {
		service = _service;
		handler = new Handler(Looper.getMainLooper());
		users = new ArrayList<UserInfor>();
		mucusers = new ArrayList<UserInfor>();
		nearusers = new ArrayList<UserInfor>();
		onlineusers = new ArrayList<UserInfor>();
		rooms = new ArrayList<RoomInfor>();
	}

	/*
	 * Preferences and settings
	 */
	private SharedPreferences prefs() {
		return service.getSharedPreferences("dazclient", Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when a saved username and password exist.
	 */
	public int loadPreferences() {
		SharedPreferences p = prefs();
		username = p.getString(S.str_username, "");
		password = p.getString(S.str_password, "");
		host = p.getString(S.str_host, DOMAIN);
		port = p.getInt(S.str_port, 5222);
		bSound = p.getBoolean(S.str_sound, true);
		bVibrate = p.getBoolean(S.str_vibrate, true);
		bLight = p.getBoolean(S.str_light, true);
		return username.length() > 0 && password.length() > 0 ? 0 : 1;
	}

	public boolean getbSound() {
		return bSound;
	}

	public void setbSound(boolean _b) {
		bSound = _b;
		prefs().edit().putBoolean(S.str_sound, _b).commit();
	}

	public boolean getbVibrate() {
		return bVibrate;
	}

	public void setbVibrate(boolean _b) {
		bVibrate = _b;
		prefs().edit().putBoolean(S.str_vibrate, _b).commit();
	}

	public boolean getbLight() {
		return bLight;
	}

	public void setbLight(boolean _b) {
		bLight = _b;
		prefs().edit().putBoolean(S.str_light, _b).commit();
	}

	/*
	 * Connection and account
	 */
	public int connect() {
		if (connection != null && connection.isConnected())
			return 0;
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "sydavio:client:checkversion", new ClientVersionProvider());
		pm.addIQProvider("query", "sydavio:user:dazcoin", new DazCoinProvider());
		pm.addIQProvider("query", "sydavio:message:dazlive", new DazLiveProvider());
		pm.addIQProvider("query", "sydavio:muc:mucroominfor", new MucRoomProvider());
		pm.addIQProvider("query", "sydavio:users:nearuser", new NearUserProvider());
		pm.addIQProvider("query", "sydavio:users:onlineuser", new OnlineUserProvider());
		pm.addIQProvider("query", "sydavio:user:favorite", new UserFavoriteProvider());
		// Smack's own SOCKS5 proxy would offer this machine's addresses to the other side of a
		// transfer; transfers go through the server's proxy instead
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, DOMAIN);
			// the service's login thread logs in again, with every listener set up anew
			config.setReconnectionAllowed(false);
			connection = new XMPPConnection(config);
			connection.connect();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public int disconnect() {
		try {
			leaveMultiUserChat();
			if (connection != null)
				connection.disconnect();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public boolean isAuthenticated() {
		return connection != null && connection.isAuthenticated();
	}

	public int login() {
		return login(username, password);
	}

	public int login(String _username, String _password) {
		if (isAuthenticated())
			disconnect();
		if (connect() != 0)
			return 1;
		final XMPPConnection conn = connection;
		// added before logging in, so the offline messages that follow the first presence are heard
		conn.addPacketListener(new PacketListener() {
			public void processPacket(final Packet packet) {
				handler.post(new Runnable() {
					public void run() {
						onMessage((Message) packet);
					}
				});
			}
		}, new PacketTypeFilter(Message.class));
		try {
			conn.login(_username, _password);
		} catch (Exception e) {
			e.printStackTrace();
			conn.disconnect();
			return 1;
		}
		if (!_username.equals(username))
			unreads.clear();
		saveCredentials(_username, _password);
		conn.getRoster().addRosterListener(new RosterListener() {
			public void entriesAdded(Collection<String> _users) {
				redraw(20);
			}

			public void entriesUpdated(Collection<String> _users) {
				redraw(21);
			}

			public void entriesDeleted(Collection<String> _users) {
				redraw(22);
			}

			public void presenceChanged(Presence _presence) {
				redraw(23);
			}
		});
		fileTransfer = new MyFileTransfer(service, conn);
		dazCoin = new DazCoin(conn, username);
		// the favorite buttons read the balance kept here (getRemain)
		dazCoin.updateRemain();
		dazLive = new DazLive(conn, username);
		userFavorite = new UserFavorite(conn, username);
		getUsersInfor();
		return 0;
	}

	private void saveCredentials(String _username, String _password) {
		username = _username;
		password = _password;
		prefs().edit().putString(S.str_username, username).putString(S.str_password, password).commit();
	}

	/**
	 * 0 registered (the new account becomes the saved one), 1 no answer, 2 the name exists, 3 other
	 * error.
	 */
	public int register(String _username, String _password, String _nickname, String _email) {
		if (isAuthenticated())
			disconnect();
		if (connect() != 0)
			return 1;
		try {
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("name", _nickname);
			attributes.put("email", _email);
			new AccountManager(connection).createAccount(_username, _password, attributes);
		} catch (XMPPException e) {
			e.printStackTrace();
			if (e.getXMPPError() == null)
				return 1;
			return "conflict".equals(e.getXMPPError().getCondition()) ? 2 : 3;
		}
		saveCredentials(_username, _password);
		return 0;
	}

	public int checkVersion() {
		String version = "";
		try {
			version = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ClientVersion.checkClientVersion(connection, version);
	}

	/*
	 * Roster
	 */
	public void getUsersInfor() {
		users.clear();
		if (!isAuthenticated())
			return;
		Roster roster = connection.getRoster();
		for (RosterEntry entry : roster.getEntries()) {
			UserInfor u = new UserInfor();
			u.setUserName(StringUtils.parseName(entry.getUser()));
			u.setNickName(entry.getName() == null ? u.getUserName() : entry.getName());
			Presence p = roster.getPresence(entry.getUser());
			u.setStatus(!p.isAvailable() ? "offline" : p.isAway() ? "away" : "available");
			u.setSize(unread(u.getUserName()));
			u.setFriend(1);
			users.add(u);
		}
	}

	// roster and presence events: users is refilled on the main thread, then the list redraws
	private void redraw(final int _action) {
		handler.post(new Runnable() {
			public void run() {
				getUsersInfor();
				service.sendBroadcast(intent(F.rp_FriendMsgActivity, _action));
			}
		});
	}

	public int createEntry(String _user, String _nickname, String[] _groups) {
		try {
			String jid = S.getJIDString(_user);
			Roster roster = connection.getRoster();
			if (roster.contains(jid))
				return 2;
			roster.createEntry(jid, _nickname, _groups);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public int deleteEntry(String _user) {
		try {
			Roster roster = connection.getRoster();
			RosterEntry entry = roster.getEntry(S.getJIDString(_user));
			if (entry == null)
				return 2;
			roster.removeEntry(entry);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public boolean isFriend(String _user) {
		return _user != null && isAuthenticated() && connection.getRoster().contains(S.getJIDString(_user));
	}

	/**
	 * 0 me, 1 a friend, 2 anyone else.
	 */
	public int getProfileMode(String _user) {
		if (_user == null || _user.equals(username))
			return 0;
		return isFriend(_user) ? 1 : 2;
	}

	public void sendPresence(Presence.Mode _mode) {
		try {
			connection.sendPacket(new Presence(Presence.Type.available, null, 0, _mode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Private chat
	 */
	public void createChat(String _user) {
		chatUser = _user;
		setUnread(_user, 0);
	}

	public void closeChat(String _user) {
		if (_user != null && _user.equals(chatUser))
			chatUser = null;
	}

	private int unread(String _user) {
		Integer n = unreads.get(_user);
		return n == null ? 0 : n;
	}

	private void setUnread(String _user, int _count) {
		unreads.put(_user, _count);
		for (UserInfor u : users)
			if (u.getUserName().equals(_user))
				u.setSize(_count);
	}

	/**
	 * 0 sent (and stored), 1 sending failed, 2 not a friend.
	 */
	public int sendChatMessage(String _user, String _subject, String _body, String _time) {
		if (!isFriend(_user))
			return 2;
		try {
			Message m = new Message(S.getJIDString(_user), Message.Type.chat);
			m.setSubject(_subject);
			m.setBody(_body);
			m.setProperty(S.str_messagetime, _time);
			connection.sendPacket(m);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		saveMessage(_user, _subject, _body, _time, 1);
		return 0;
	}

	// the sender's time (epoch ms as text) travels as a property; else the time it arrived
	private String messageTime(Message _m) {
		Object t = _m.getProperty(S.str_messagetime);
		return t != null ? t.toString() : String.valueOf(System.currentTimeMillis());
	}

	private Intent messageIntent(String _filter, int _action, String _user, Message _m) {
		Intent it = intent(_filter, _action);
		it.putExtra(S.str_username, _user);
		it.putExtra(S.str_messagesubject, _m.getSubject());
		it.putExtra(S.str_messagebody, _m.getBody());
		it.putExtra(S.str_messagetime, messageTime(_m));
		return it;
	}

	// an incoming message other than a room's, on the main thread
	private void onMessage(Message _m) {
		if (_m.getBody() == null || _m.getType() == Message.Type.groupchat || _m.getType() == Message.Type.error)
			return;
		String from = StringUtils.parseName(_m.getFrom());
		// from the server itself: the service shows it
		if (from.length() == 0) {
			service.sendBroadcast(messageIntent(F.rq_dazService, 42, _m.getFrom(), _m));
			return;
		}
		saveMessage(from, _m.getSubject(), _m.getBody(), messageTime(_m), 2);
		Intent it = messageIntent(F.rp_PrivateActivity, 36, from, _m);
		it.putExtra(S.str_messagetype, 2);
		service.sendBroadcast(it);
		if (from.equals(chatUser))
			return;
		setUnread(from, unread(from) + 1);
		service.sendBroadcast(intent(F.rp_FriendMsgActivity, 39));
		Intent home = new Intent(service, HomeActivity.class);
		home.putExtra(S.str_fromnotification, 0);
		notify(0, service.getString(R.string.strUnreadNewMessage), from + ": " + _m.getBody(), home);
	}

	/*
	 * Message store
	 */
	public void openDatabase() {
		if (db != null && db.isOpen())
			return;
		db = service.openOrCreateDatabase("dazclient.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, username TEXT, subject TEXT, body TEXT, time TEXT, type INTEGER)");
	}

	public void closeDatabase() {
		if (db != null)
			db.close();
		db = null;
	}

	// type 1 sent by me to _user, type 2 received from _user
	private void saveMessage(String _user, String _subject, String _body, String _time, int _type) {
		openDatabase();
		ContentValues v = new ContentValues();
		v.put("owner", username);
		v.put("username", _user);
		v.put("subject", _subject);
		v.put("body", _body);
		v.put("time", _time);
		v.put("type", _type);
		db.insert("messages", null, v);
	}

	/**
	 * One page of the messages with _user, oldest first; page 0 holds the newest _pageSize.
	 */
	public List<MessageInfor> getMessagesFromLocal(String _user, int _pageSize, int _page) {
		openDatabase();
		List<MessageInfor> list = new ArrayList<MessageInfor>();
		Cursor c = db.query("messages", new String[] { "subject", "body", "time", "type" }, "owner=? AND username=?",
				new String[] { username, _user }, null, null, "CAST(time AS INTEGER) DESC, id DESC",
				(_page * _pageSize) + "," + _pageSize);
		while (c.moveToNext()) {
			MessageInfor mi = new MessageInfor();
			int type = c.getInt(3);
			mi.setFromUserName(type == 1 ? username : _user);
			mi.setFromNickName(mi.getFromUserName());
			mi.setToUserName(type == 1 ? _user : username);
			mi.setSubject(c.getString(0));
			mi.setBody(c.getString(1));
			mi.setTime(c.getString(2));
			mi.setType(type);
			list.add(0, mi);
		}
		c.close();
		return list;
	}

	/*
	 * Profile (vCard)
	 */
	public void getProfile(String _user, String _replyAction, int _action) {
		boolean own = _user == null || _user.equals(username);
		String user = own ? username : _user;
		VCard vc = new VCard();
		try {
			if (own)
				vc.load(connection);
			else
				vc.load(connection, S.getJIDString(user));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent it = intent(_replyAction, _action);
		it.putExtra(S.str_username, user);
		it.putExtra(S.str_nickname, value(vc.getNickName(), user));
		for (String f : new String[] { S.str_age, S.str_height, S.str_weight, S.str_sexrole, S.str_area, S.str_desc })
			it.putExtra(f, value(vc.getField(f), "-"));
		service.sendBroadcast(it);
	}

	private static String value(String _value, String _empty) {
		return _value == null || _value.length() == 0 ? _empty : _value;
	}

	// sets fields (name, value, name, value, ...) of the own vCard
	private void saveVCard(String... _fields) {
		try {
			VCard vc = new VCard();
			vc.load(connection);
			for (int i = 0; i + 1 < _fields.length; i += 2)
				vc.setField(_fields[i], _fields[i + 1]);
			vc.save(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always the own vCard: only the own profile can be edited.
	 */
	public void setProfile(String _user, String _field, String _value) {
		saveVCard(_field, _value);
	}

	public void setLocation(double _lat, double _lon) {
		lat = _lat;
		lon = _lon;
		saveVCard(S.str_lat, String.valueOf(lat), S.str_lon, String.valueOf(lon));
	}

	/*
	 * Server lists: page 0 replaces a list, later pages add to it; 0 when the page brought users
	 */
	public int getOnlineUsers(int _page, int _size) {
		return addUsers(onlineusers, OnlineUser.getOnlineUser(connection, _page, _size), _page);
	}

	public int getNearUsers(int _page, int _size) {
		return addUsers(nearusers, NearUser.getNearUser(connection, _page, _size, lat, lon), _page);
	}

	private int addUsers(List<UserInfor> _list, List<UserInfor> _users, int _page) {
		if (_page == 0)
			_list.clear();
		for (UserInfor u : _users)
			u.setFriend(getProfileMode(u.getUserName()));
		_list.addAll(_users);
		return _users.size() > 0 ? 0 : 1;
	}

	public void getRoomsInfor() {
		List<RoomInfor> list = MucRoom.getMucRoom(connection, 0, 100);
		rooms.clear();
		rooms.addAll(list);
	}

	/**
	 * The room now joined, or a RoomInfor with an empty name.
	 */
	public RoomInfor getRoomInfor() {
		RoomInfor r = new RoomInfor();
		if (muc != null && muc.isJoined()) {
			r.setRoom(muc.getRoom());
			r.setName(mucName);
			r.setOccupantsCount(occupants.size());
		}
		return r;
	}

	/*
	 * Room
	 */
	/**
	 * 0 joined, 1 error, 2 already in that room; another room is left first.
	 */
	public int joinMultiUserChat(String _room) {
		if (muc != null && muc.isJoined() && muc.getRoom().equalsIgnoreCase(_room)) {
			setMucAway(false);
			return 2;
		}
		leaveMultiUserChat();
		try {
			final MultiUserChat chat = new MultiUserChat(connection, _room);
			chat.addMessageListener(new PacketListener() {
				public void processPacket(final Packet packet) {
					handler.post(new Runnable() {
						public void run() {
							onMucMessage(chat, (Message) packet);
						}
					});
				}
			});
			chat.addParticipantListener(new PacketListener() {
				public void processPacket(final Packet packet) {
					handler.post(new Runnable() {
						public void run() {
							onRoomPresence(chat, (Presence) packet);
						}
					});
				}
			});
			chat.join(username);
			muc = chat;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		mucName = StringUtils.parseName(_room);
		for (RoomInfor r : rooms)
			if (r.getRoom().equalsIgnoreCase(_room))
				mucName = r.getName();
		return 0;
	}

	public void leaveMultiUserChat() {
		try {
			if (muc != null)
				muc.leave();
		} catch (Exception e) {
			e.printStackTrace();
		}
		muc = null;
		mucAway = false;
		mucmessages.clear();
		occupants.clear();
	}

	/**
	 * The subject is not sent: in a room a subject sets the room's subject.
	 */
	public int sendMucMessage(String _subject, String _body, String _time) {
		try {
			Message m = muc.createMessage();
			m.setBody(_body);
			m.setProperty(S.str_messagetime, _time);
			muc.sendMessage(m);
			// kept as the room screen shows a line it sends, as the room's echo of it is not
			MessageInfor mi = new MessageInfor();
			mi.setFromUserName("me");
			mi.setFromNickName("我 ");
			mi.setSubject(_subject);
			mi.setBody(_body);
			mi.setTime(_time);
			mi.setType(1);
			keepMucMessage(mi);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public void setMucAway(boolean _away) {
		mucAway = _away;
		try {
			if (muc != null && muc.isJoined())
				muc.changeAvailabilityStatus(null, _away ? Presence.Mode.away : Presence.Mode.available);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getMucUsers() {
		mucusers.clear();
		for (String occupant : occupants) {
			String nick = StringUtils.parseResource(occupant);
			UserInfor u = new UserInfor();
			u.setUserName(nick);
			u.setNickName(nick);
			u.setFriend(getProfileMode(nick));
			mucusers.add(u);
		}
	}

	/**
	 * A copy of the room's kept messages (at most maxSize), oldest first.
	 */
	public List<MessageInfor> getMucMessage() {
		return new ArrayList<MessageInfor>(mucmessages);
	}

	// the room's kept messages hold the newest maxSize
	private void keepMucMessage(MessageInfor _mi) {
		if (mucmessages.size() >= maxSize)
			mucmessages.remove(0);
		mucmessages.add(_mi);
	}

	// a room presence, on the main thread: the occupants (counted here, as Smack's own count may
	// lag behind the join) change and the room screen is told the count
	private void onRoomPresence(MultiUserChat _chat, Presence _p) {
		if (_chat != muc)
			return;
		if (_p.isAvailable())
			occupants.add(_p.getFrom());
		else
			occupants.remove(_p.getFrom());
		Intent it = intent(F.rp_MultiChatActivity, 59);
		it.putExtra(S.str_room, _chat.getRoom());
		it.putExtra(S.str_roomusercount, occupants.size());
		service.sendBroadcast(it);
	}

	// a room message, on the main thread; the room's echo of my own and its subject are not shown
	private void onMucMessage(MultiUserChat _chat, Message _m) {
		String nick = StringUtils.parseResource(_m.getFrom());
		if (_chat != muc || _m.getBody() == null || nick.equals(_chat.getNickname()))
			return;
		MessageInfor mi = new MessageInfor();
		mi.setFromUserName(nick);
		mi.setFromNickName(nick);
		mi.setSubject(_m.getSubject());
		mi.setBody(_m.getBody());
		mi.setTime(messageTime(_m));
		mi.setType(2);
		keepMucMessage(mi);
		Intent it = messageIntent(F.rp_MultiChatActivity, 53, nick, _m);
		it.putExtra(S.str_nickname, nick);
		service.sendBroadcast(it);
		if (mucAway) {
			Intent home = new Intent(service, HomeActivity.class);
			home.putExtra(S.str_fromnotification, 1);
			home.putExtra(S.str_room, _chat.getRoom());
			home.putExtra(S.str_roomname, mucName);
			notify(1, service.getString(R.string.strMucNewMessage), nick + ": " + _m.getBody(), home);
		}
	}

	/*
	 * Files, through MyFileTransfer; the receiver of a sent file is the user whose chat is open
	 */
	public void sendFile(String _filename, String _filedesc) {
		fileTransfer.sendFile(_filename, _filedesc, S.getJIDString(chatUser));
	}

	public void recieveFile(String _filename) {
		fileTransfer.recieveFile(_filename);
	}

	public void rejectFile() {
		fileTransfer.rejectFile();
	}

	public void cancelFile(int _type) {
		fileTransfer.cancelFile(_type);
	}

	public int getTransferStatus(int _type) {
		return fileTransfer.getTransferStatus(_type);
	}

	public int getTransferProgress(int _type) {
		return (int) (fileTransfer.getTransferProgress(_type) * 100);
	}

	/*
	 * Helpers
	 */
	private Intent intent(String _filter, int _action) {
		Intent it = new Intent(_filter);
		it.putExtra(S.str_action, _action);
		return it;
	}

	// a notification that opens _intent (HomeActivity), with sound, vibration and light as set
	private void notify(int _id, String _title, String _text, Intent _intent) {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// a channel keeps its sound, vibration and light, so each combination of the settings has its own
			String channel = "dazclient" + (bSound ? 1 : 0) + (bVibrate ? 1 : 0) + (bLight ? 1 : 0);
			NotificationChannel nc = new NotificationChannel(channel, service.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!bSound)
				nc.setSound(null, null);
			nc.enableVibration(bVibrate);
			nc.enableLights(bLight);
			nm.createNotificationChannel(nc);
			b = new Notification.Builder(service, channel);
		} else {
			b = new Notification.Builder(service);
		}
		_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		b.setSmallIcon(R.drawable.logo).setContentTitle(_title).setContentText(_text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(service, _id, _intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setDefaults((bSound ? Notification.DEFAULT_SOUND : 0) | (bVibrate ? Notification.DEFAULT_VIBRATE : 0)
						| (bLight ? Notification.DEFAULT_LIGHTS : 0));
		nm.notify(_id, b.build());
	}
}
