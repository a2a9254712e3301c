/*
 * Drives the app's room screens under Robolectric while second users act from the other side of
 * the same room over Smack's MultiUserChat: they send, leave, and watch who is an occupant.
 * roomList must run first in each test, because it logs in a fresh user and stores its name in me
 * and the room list screen in list, which row, enter and the assertions then use. enter taps the
 * 成都 row, and started then builds the room screen from the intent the app fired, since Robolectric
 * does not run started activities by itself. Server replies arrive asynchronously, so results are
 * polled with await rather than checked once.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.extend.MucRoom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The city room list, room chat with a second user, away and rejoin, the members. */
public class RoomsTest extends AppTest {

	/**
	 * The room the peers join. The app reaches it through the 成都 row, so the two must be the same
	 * room for counts, messages and occupancy to agree.
	 */
	static final String ROOM = "chengdu@conference.im-host.example";

	/**
	 * The app user's name, which is also its room nickname: occupants and senders are matched on
	 * "/" + me.
	 */
	String me;
	CitySelectActivity list;

	/** The texts of a TextView in each row of the list. */
	static List<String> rows(ListView lv, int id) {
		// Each row is built anew with getView and no recycled view, so rows that are off screen or
		// were never laid out are read too.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		return out;
	}

	static List<String> bodies(MultiChatActivity room) {
		return rows((ListView) room.findViewById(R.id.MainListView), R.id.tvMainListItemMsgContent);
	}

	static String last(List<String> l) {
		// null on an empty list lets await conditions such as x.equals(last(...)) simply stay
		// false.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static boolean in(MultiUserChat muc, String nick) {
		// Occupants are full room addresses ending in "/" and the nickname; the slash keeps a
		// nickname from matching the tail of a longer one.
		for (Iterator<String> it = muc.getOccupants(); it.hasNext();)
			if (it.next().endsWith("/" + nick))
				return true;
		return false;
	}

	MultiUserChat peerIn(String name, String nick) throws Exception {
		MultiUserChat muc = new MultiUserChat(peer(name), ROOM);
		// join waits for the room's reply, so the peer is an occupant once this returns.
		muc.join(nick);
		return muc;
	}

	/** Logs in, and opens the room list from the friends tab's header button. */
	void roomList() throws Exception {
		me = uniq("rm");
		loggedIn(me);
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.tabimg_private);
		// The friends tab runs as a child activity of HomeActivity, kept under the tag
		// "PrivScreen" in its LocalActivityManager.
		BaseActivity friends = (BaseActivity) home.getLocalActivityManager().getActivity("PrivScreen");
		assertEquals(View.VISIBLE, friends.findViewById(R.id.btHeaderOK).getVisibility());
		click(friends, R.id.btHeaderOK);
		list = follow(CitySelectActivity.class);
		// Waits for at least six rows, the cities the first test looks for, before any test reads
		// the list.
		await("the rooms", () -> list.listview.getAdapter().getCount() >= 6);
	}

	int row() {
		// -1 when 成都 is not listed.
		return rows(list.listview, R.id.tvCityItemCityName).indexOf("成都");
	}

	/** Runs the room screen the app started. */
	ActivityController<MultiChatActivity> started() {
		Intent it = null, next;
		// Drains every intent started so far and keeps the last one for MultiChatActivity, so
		// screens started earlier or in between are skipped.
		while ((next = shadowOf(app()).getNextStartedActivity()) != null)
			if (next.getComponent().getClassName().equals(MultiChatActivity.class.getName()))
				it = next;
		// setup takes the screen through its lifecycle to visible, and idle then runs the work
		// posted along the way.
		ActivityController<MultiChatActivity> c = Robolectric.buildActivity(MultiChatActivity.class, it).setup();
		idle();
		return c;
	}

	ActivityController<MultiChatActivity> enter() {
		// Taps with no view; the list's click listener gets row()'s position.
		list.listview.performItemClick(null, row(), 0);
		idle();
		return started();
	}

	/** Sends a line from the room screen, as typed there. */
	String say(MultiChatActivity room, String line) {
		((TextView) room.findViewById(R.id.txtMainMsg)).setText(line);
		// The button sends the text as typed; runServices and idle then let the work the send
		// started run before the caller looks for the line.
		click(room, R.id.btMainSendMsg);
		runServices();
		idle();
		return line;
	}

	@Test
	public void roomListShowsTheRoomsWithCountsThatFollowJoins() throws Exception {
		roomList();
		assertTrue(rows(list.listview, R.id.tvCityItemCityName).containsAll(
				Arrays.asList("北京", "上海", "广州", "深圳", "成都", "杭州")));
		// The count label reads like "(3人在线) ", and dropping the non-digits gives 3.
		int n = Integer.parseInt(rows(list.listview, R.id.tvCityItemCityOnlineCount).get(row()).replaceAll("\\D", ""));
		AtomicInteger sent = sends(MucRoom.class);
		// One tap on the pull-down header must record exactly one MucRoom send.
		click(list, R.id.pulldown_header_text);
		assertEquals(1, sent.get());
		String other = uniq("rp");
		peerIn(other, other);
		// The count only changes on a refresh, so every poll taps the header again before reading
		// the 成都 row.
		await("the count to rise", () -> {
			click(list, R.id.pulldown_header_text);
			return rows(list.listview, R.id.tvCityItemCityOnlineCount).get(row()).equals("(" + (n + 1) + "人在线) ");
		});
	}

	@Test
	public void roomChatSendsReceivesCountsAndLeaves() throws Exception {
		roomList();
		String other = uniq("rp");
		MultiUserChat muc = peerIn(other, other);
		MultiChatActivity room = enter().get();
		// The room screen's label uses full-width brackets, unlike the list's "(N人在线) ".
		await("the online count", () -> text(room, R.id.tvMainCityName).equals("成都（" + muc.getOccupantsCount() + "人在线）"));
		// n is read only once the label agrees with the peer's own count, so the later fall is
		// measured from it.
		int n = muc.getOccupantsCount();
		String mine = say(room, uniq("hello"));
		Message got;
		// The peer may receive other lines first, such as its own or the room's history, so it
		// waits for the one sent by me; nextMessage waits up to 10000 ms for each.
		do
			got = muc.nextMessage(10000);
		while (!got.getFrom().endsWith("/" + me));
		assertEquals(mine, got.getBody());
		String theirs = uniq("hi");
		muc.sendMessage(theirs);
		await("their message", () -> theirs.equals(last(bodies(room))));
		// mine is shown once: the room's echo of it is not added
		assertEquals(1, Collections.frequency(bodies(room), mine));
		// This column shows the sender followed by a bracketed part, so the peer's line starts
		// with its nickname and " [".
		List<String> names = rows((ListView) room.findViewById(R.id.MainListView), R.id.tvMainListItemMsgTime);
		assertTrue(last(names).startsWith(other + " ["));
		// The last-text button puts the last sent line back into the input box.
		click(room, R.id.btMainLastText);
		assertEquals(mine, text(room, R.id.txtMainMsg));
		click(room, R.id.cbMainPause);
		assertEquals(app().getString(R.string.strRoll), text(room, R.id.cbMainPause));
		// The peer leaving must bring the room screen's count from n down to n - 1.
		muc.leave();
		await("the count to fall", () -> text(room, R.id.tvMainCityName).equals("成都（" + (n - 1) + "人在线）"));
		// A new watcher joins because muc has left and no longer sees the occupant list.
		MultiUserChat watch = peerIn(uniq("rp"), uniq("w"));
		await("me in the room", () -> in(watch, me));
		// Closing finishes the screen and must also take me out of the room, as the watcher sees.
		click(room, R.id.btMainClose);
		assertTrue(room.isFinishing());
		await("me out of the room", () -> !in(watch, me));
	}

	@Test
	public void awayMessageNotifiesAndTheNotificationRejoinsWithKeptMessages() throws Exception {
		roomList();
		// Distinct bodies let order and duplicates be checked by text alone.
		String other = uniq("rp"), one = uniq("one"), two = uniq("two"), three = uniq("three");
		MultiUserChat muc = peerIn(other, other);
		ActivityController<MultiChatActivity> c = enter();
		await("me in the room", () -> in(muc, me));
		muc.sendMessage(one);
		await("the message", () -> one.equals(last(bodies(c.get()))));
		String mine = say(c.get(), uniq("mine"));
		// Waits until the room echoes mine, so two is sent after it and the kept order is one,
		// mine, two.
		while (!mine.equals(muc.nextMessage(10000).getBody()))
			;
		// Stopping the screen must turn my room presence to away without leaving, since the peer
		// still finds me among the occupants.
		c.pause().stop();
		idle();
		await("away", () -> muc.getOccupantPresence(ROOM + "/" + me).getMode() == Presence.Mode.away);
		muc.sendMessage(two);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		// The notification's pending intent is read back as the intent it would start, and that
		// intent targets HomeActivity rather than the room screen.
		Intent home = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Cleared so that the zero count at the end only sees notifications raised after the
		// rejoin.
		nm.cancelAll();
		open(HomeActivity.class, home);
		// Opening HomeActivity with that intent starts the room screen again, and started picks up
		// that start.
		MultiChatActivity again = started().get();
		await("the kept messages", () -> {
			List<String> b = bodies(again);
			// The last three rows must be the kept lines in room order, including the one sent
			// while away.
			return b.size() > 2 && b.subList(b.size() - 3, b.size()).equals(Arrays.asList(one, mine, two));
		});
		// my own line kept as the screen shows a line it sends, once
		assertEquals(1, Collections.frequency(bodies(again), mine));
		List<String> names = rows((ListView) again.findViewById(R.id.MainListView), R.id.tvMainListItemMsgTime);
		// The app user's own line, one row above two, carries the label "我" and two spaces.
		assertTrue(names.get(names.size() - 2).startsWith("我  ["));
		// back from away: the next message shows without a notification
		muc.sendMessage(three);
		await("the next message", () -> three.equals(last(bodies(again))));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void backKeepsTheRoomAsCurrentAndLeavingEndsIt() throws Exception {
		roomList();
		// With no current room, the list's now button is disabled.
		assertFalse(list.findViewById(R.id.btCityselectNow).isEnabled());
		String other = uniq("rp");
		MultiUserChat muc = peerIn(other, other);
		ActivityController<MultiChatActivity> c = enter();
		await("me in the room", () -> in(muc, me));
		String kept = uniq("kept");
		muc.sendMessage(kept);
		await("the message", () -> kept.equals(last(bodies(c.get()))));
		// The city-select button goes back toward the list; the screen is then destroyed, yet the
		// room must stay current.
		click(c.get(), R.id.btMainCitySelect);
		c.pause().stop().destroy();
		// initState is called by hand so the list reads the current room again.
		list.initState();
		idle();
		assertTrue(list.findViewById(R.id.btCityselectNow).isEnabled());
		assertEquals("成都", text(list, R.id.btCityselectNow));
		click(list, R.id.btCityselectNow);
		// Tapping the now button opens the room screen again, still showing the message kept from
		// before the destroy.
		ActivityController<MultiChatActivity> c2 = started();
		await("the kept message", () -> kept.equals(last(bodies(c2.get()))));
		// Closing, unlike going back, ends the room: the button is disabled again and me leaves
		// the room.
		click(c2.get(), R.id.btMainClose);
		c2.pause().stop().destroy();
		list.initState();
		idle();
		assertFalse(list.findViewById(R.id.btCityselectNow).isEnabled());
		await("me out of the room", () -> !in(muc, me));
	}

	@Test
	public void joiningUnderATakenNameShowsTheJoinError() throws Exception {
		roomList();
		// The peer takes me's name as its nickname first, so the app's own join under that
		// nickname conflicts and the join error toast shows.
		peerIn(uniq("rp"), me);
		enter();
		toast(R.string.strStatusJoinCityError);
	}

	@Test
	public void memberListShowsBothUsersAndOpensAProfile() throws Exception {
		roomList();
		String other = uniq("rp");
		MultiUserChat muc = peerIn(other, other);
		MultiChatActivity room = enter().get();
		await("me in the room", () -> in(muc, me));
		// Waits until the label holds the peer's occupant count, so both users are counted before
		// the member list opens.
		await("both counted", () -> text(room, R.id.tvMainCityName).contains(String.valueOf(muc.getOccupantsCount())));
		click(room, R.id.btMainOnlineList);
		MucOnlineUserActivity members = follow(MucOnlineUserActivity.class);
		List<String> names = rows(members.listview, R.id.tvUserNickName);
		assertTrue(names.contains(me) && names.contains(other));
		assertTrue(text(members, R.id.tvHeaderTitle).startsWith(app().getString(R.string.strStatusOnlineConut)));
		members.listview.performItemClick(null, names.indexOf(other), 0);
		ProfileActivity profile = follow(ProfileActivity.class);
		assertEquals(other, profile.getIntent().getStringExtra("username"));
		// -1 is only the default, so an absent profilemode extra also fails the check.
		assertEquals(2, profile.getIntent().getIntExtra("profilemode", -1));
	}
}
