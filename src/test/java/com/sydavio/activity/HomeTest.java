/*
 * Checks HomeActivity and what is reached from it: the tabs after login, the options menu,
 * notifications that reopen home on a given tab, the news web page and the settings screen. Tests
 * log in as a fresh user, then drive clicks and check tab tags, started intents and posted
 * notifications. home() logs in only when no service is running, so a test that logged in first
 * keeps its session. A private message posts notification 0 and a room message notification 1.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sydavio.core.F;
import com.sydavio.core.S;
import com.sydavio.service.dazService;

import net.youmi.android.offers.OffersManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Home's tabs, menu and notification entries, the news page, settings. */
public class HomeTest extends AppTest {

	private HomeActivity home(Intent intent) throws Exception {
		if (service == null)
			loggedIn(uniq("home"));
		// A null intent opens home plainly; a notification's intent reopens it on the tab it
		// names.
		return open(HomeActivity.class, intent == null ? new Intent(app(), HomeActivity.class) : intent);
	}

	private static Activity tab(HomeActivity home, String tag) {
		// The tab tag is asserted first, so a wrong tab fails here rather than later as a wrong
		// activity.
		assertEquals(tag, home.getTabHost().getCurrentTabTag());
		return home.getLocalActivityManager().getActivity(tag);
	}

	private Intent started(String action) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(action, next.getAction());
		return next;
	}

	private Notification notification(int id) {
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are posted asynchronously, so await polls until this id appears.
		await("notification " + id, () -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	/** The intent a notification opens. */
	private Intent entry(int id) {
		// getSavedIntent is the intent the notification's PendingIntent was built from.
		return shadowOf(notification(id).contentIntent).getSavedIntent();
	}

	private void message(XMPPConnection from, String to, String body) {
		Message m = new Message(S.getJIDString(to), Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	@Test
	public void afterLoginHomeShowsLivePostsAndRadiosSwitchTabs() throws Exception {
		String name = uniq("home");
		account(name);
		startService(61);
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.txtLoginEmail)).setText(name);
		((EditText) login.findViewById(R.id.txtLoginPassword)).setText(PASS);
		click(login, R.id.btLoginOK);
		HomeActivity home = follow(HomeActivity.class);
		Activity live = tab(home, "MainScreen");
		// Only the shown tab is resumed; switching to the friends tab pauses the live list.
		assertTrue(live instanceof DazLiveListActivity && live.isResumed());
		assertEquals(app().getString(R.string.strDazLive), text(live, R.id.tvHeaderTitle));
		// Login sets the offers manager's user id to the account name, read here by reflection.
		assertEquals(name, ReflectionHelpers.getField(OffersManager.getInstance(home), "customUserId"));
		click(home, R.id.tabimg_private);
		Activity friends = tab(home, "PrivScreen");
		assertTrue(friends instanceof FriendMsgActivity && friends.isResumed() && !live.isResumed());
		click(home, R.id.tabimg_daz);
		assertTrue(tab(home, "HotpScreen") instanceof HotFaveriteActivity);
		click(home, R.id.tabimg_find);
		assertTrue(tab(home, "FrndScreen") instanceof FindFriendActivity);
	}

	@Test
	public void menuOpensAddFriendProfileCoinsSettingsAndExitDisconnects() throws Exception {
		HomeActivity home = home(null);
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Seven items: two that set presence, four screens, then exit.
		assertEquals(7, menu.size());
		// the first two set the presence (ChatTest), then the screens
		Class<?>[] screens = { CreateEntryActivity.class, ProfileActivity.class, DazCoinActivity.class, SettingActivity.class };
		for (int i = 0; i < 4; i++) {
			// Items 2 to 5 open the screens in this order, and follow checks each one.
			home.onOptionsItemSelected(menu.getItem(i + 2));
			follow(screens[i].asSubclass(Activity.class));
		}
		assertEquals(app().getString(R.string.strExit), menu.getItem(6).getTitle());
		home.onOptionsItemSelected(menu.getItem(6));
		assertTrue(home.isFinishing());
		// Exit finishes home at once, but the disconnect happens later, so it is awaited.
		await("the disconnect", () -> !dazService.client.isAuthenticated());
	}

	@Test
	public void aPrivateMessageNotificationOpensTheFriendsTab() throws Exception {
		String name = uniq("home");
		loggedIn(name);
		// A chat message to the logged-in user posts notification 0, whose intent opens home on
		// the friends tab.
		message(peer(uniq("peer")), name, "hello");
		HomeActivity home = home(entry(0));
		assertTrue(tab(home, "PrivScreen") instanceof FriendMsgActivity);
	}

	@Test
	public void aRoomNotificationRejoinsTheRoom() throws Exception {
		String name = uniq("home"), room = uniq("room") + "@conference.im-host.example";
		loggedIn(name);
		// The test expects 0 from joining the room.
		assertEquals(0, dazService.client.joinMultiUserChat(room));
		app().sendBroadcast(new Intent(F.rq_dazService).putExtra("action", 62));
		idle();
		// A second connection joins and posts, which should post notification 1 carrying the room.
		MultiUserChat peerRoom = new MultiUserChat(peer(uniq("peer")), room);
		peerRoom.join("someone");
		peerRoom.sendMessage("hello room");
		Intent entry = entry(1);
		assertEquals(room, entry.getStringExtra("room"));
		HomeActivity home = home(entry);
		assertTrue(tab(home, "MainScreen") instanceof DazLiveListActivity);
		// Home opens on the live tab and then starts the room chat, which holds the one message
		// already received.
		final MultiChatActivity chat = follow(MultiChatActivity.class);
		final ListView list = chat.findViewById(R.id.MainListView);
		await("the kept messages", () -> list.getAdapter().getCount() == 1);
		assertTrue(text(chat, R.id.tvMainCityName).startsWith(entry.getStringExtra("roomname")));
	}

	@Test
	public void newsTabLoadsTheSiteAndTelLinksDial() throws Exception {
		HomeActivity home = home(null);
		click(home, R.id.tabimg_info);
		Activity news = tab(home, "InfoScreen");
		WebView web = news.findViewById(R.id.wvInfo);
		assertEquals("http://www.chatsite.example/a/", shadowOf(web).getLastLoadedUrl());
		// tel: links start a dial intent and other links load in the same web view; the client
		// returns true for both.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:01012345678"));
		assertEquals("tel:01012345678", started(Intent.ACTION_DIAL).getDataString());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.chatsite.example/b/"));
		assertEquals("http://www.chatsite.example/b/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void settingsAreSavedUsedByNotificationsAndReadBack() throws Exception {
		String name = uniq("home");
		loggedIn(name);
		SettingActivity settings = open(SettingActivity.class);
		// The two clicks turn sound and light off, leaving vibrate, so the message's notification
		// uses only DEFAULT_VIBRATE.
		click(settings, R.id.cbSettingSound);
		click(settings, R.id.cbSettingLight);
		message(peer(uniq("peer")), name, "hello");
		assertEquals(Notification.DEFAULT_VIBRATE, notification(0).defaults);
		// The service is torn down and started again, so the read-back below comes from the saved
		// settings rather than from memory.
		dazService.client.disconnect();
		service.destroy();
		service = null;
		startService(60);
		settings = open(SettingActivity.class);
		assertFalse(((CheckBox) settings.findViewById(R.id.cbSettingSound)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.cbSettingVibrate)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.cbSettingLight)).isChecked());
	}

	@Test
	public void settingsShareLinksAndAbout() throws Exception {
		loggedIn(uniq("home"));
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.btSettingShare);
		// Share wraps an ACTION_SEND with the share text in a chooser.
		Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app().getString(R.string.strStatusShareText), share.getStringExtra(Intent.EXTRA_TEXT));
		int[] links = { R.id.btSettingWeb, R.id.btSettingWeibo, R.id.btSettingDonate };
		String[] urls = { "http://www.chatapp.example", "http://m.weibo.cn/u/1000000000", "http://www.chatapp.example/donate/" };
		for (int i = 0; i < 3; i++) {
			click(settings, links[i]);
			assertEquals(urls[i], started(Intent.ACTION_VIEW).getDataString());
		}
		click(settings, R.id.btSettingAbout);
		AboutActivity about = follow(AboutActivity.class);
		click(about, R.id.btAboutOK);
		assertTrue(about.isFinishing());
	}

	@Test
	public void settingsExitQuestionStopsTheServiceOnlyOnYes() throws Exception {
		loggedIn(uniq("home"));
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.id.btSettingClear);
		// No leaves the service running, which runServices then shows; Yes stops it, and service
		// becomes null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		runServices();
		assertNotNull(service);
		click(settings, R.id.btSettingClear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the service to stop", () -> service == null);
	}
}
