/*
 * Drives the app's chat screens and its service end to end: each test logs the service in as a
 * fresh user and usually logs a second user in over a plain Smack connection, then exchanges
 * roster entries, chat messages, presence and file transfers between the two. friends() builds the
 * two-way roster and waits until each side sees the other available; say() sends from the peer,
 * while row, bodies and last read back what the list adapters hold. Every wait goes through await,
 * which also runs any started service and idles the main looper, because Smack delivers on its own
 * threads. The fields me, other and peer are set inside each test and read by the helpers, so
 * loggedIn or friends() must run first.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.core.MessageInfor;
import com.sydavio.core.UserInfor;
import com.sydavio.service.dazService;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends, presence, private chat, unread messages, system messages and files. */
public class ChatTest extends AppTest {

	/**
	 * me is the app's user and other the second user, both fresh names from uniq so that accounts
	 * left on the server by earlier runs never collide.
	 */
	private String me, other;
	/**
	 * The second user's logged-in connection, set only by friends(); say, the presence checks and
	 * the file offers all go through it.
	 */
	private XMPPConnection peer;

	@Test
	public void addAndDeleteAFriendFromTheScreensShowTheirToasts() throws Exception {
		// Here other only gets an account and is never logged in, so no peer connection exists in
		// this test.
		loggedIn(me = uniq("cm"));
		account(other = uniq("co"));
		// The profile is opened before other is a friend, so it shows the add button; the same
		// stale screen is clicked after the entry exists and must then report that the user is
		// already a friend.
		ProfileActivity profile = open(ProfileActivity.class, profile(other));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnProfileAdd).getVisibility());
		CreateEntryActivity create = open(CreateEntryActivity.class);
		((EditText) create.findViewById(R.id.txtCreateEntryUser)).setText(other);
		click(create, R.id.btCreateEntryOK);
		toast(R.string.strStatusAddOk);
		// The roster update comes back on Smack's thread, so the test waits for isFriend before
		// relying on it.
		await("the roster entry", () -> dazService.client.isFriend(other));
		click(profile, R.id.btnProfileAdd);
		toast(R.string.strStatusInUsers);

		// Reopened after the add, the profile now offers delete instead of add.
		profile = open(ProfileActivity.class, profile(other));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnProfileDelete).getVisibility());
		FriendMsgActivity friends = open(FriendMsgActivity.class);
		final ListView list = friends.listview;
		await("the friend listed", () -> row(list, other) >= 0);
		assertEquals(other, ((UserInfor) list.getAdapter().getItem(row(list, other))).getNickName());
		// Measuring and laying out the list creates its child views, so getChildAt can return the
		// row the context menu is opened for.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.showContextMenuForChild(list.getChildAt(row(list, other)));
		// The third item of that row's context menu is the one that deletes, as the toast that
		// follows confirms.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		toast(R.string.strStatusDeleteOk);
		await("the list redrawn", () -> row(list, other) < 0);
		// The profile opened while other was still a friend shows delete; using it after the
		// removal must report that the user is not a friend.
		click(profile, R.id.btnProfileDelete);
		toast(R.string.strStatusNotInUsers);
		// The header's OK button on the friends screen leads to the city selection, and follow
		// waits for that start.
		click(friends, R.id.btHeaderOK);
		follow(CitySelectActivity.class);
	}

	@Test
	public void privateChatPagesHistorySendsReceivesAndClearsTheUnreadCount() throws Exception {
		friends();
		// A second start reaches the service created by loggedIn, since runServices only creates
		// it once and then just delivers the command.
		startService(61); // the app launched again while its service runs
		// Messages that arrive while no chat with other is open are counted on the friend's entry
		// as unread.
		for (int i = 0; i < 12; i++)
			say("m" + i);
		await("12 unread", () -> friend().getSize() == 12);
		PrivateActivity chat = open(PrivateActivity.class, chat(other));
		ListView list = (ListView) chat.findViewById(R.id.lvPrivateListView);
		// The chat shows the newest ten first: with m0..m11 stored, page 0 is m2..m11, which
		// range(2, 12) builds because its end is exclusive.
		await("page 0", () -> bodies(list).equals(range(2, 12)));
		// Opening the chat resets the friend's unread count to zero.
		assertEquals(0, friend().getSize());
		ListAdapter a = list.getAdapter();
		// The first and last adapter rows are the older-page and newer-page controls, not
		// messages, which is why bodies skips them.
		View prev = a.getView(0, null, list), next = a.getView(a.getCount() - 1, null, list);
		assertEquals(View.GONE, next.getVisibility());
		prev.performClick();
		// Page 1 holds the remaining m0 and m1; the newer-page control appears, and the older one
		// hides because nothing older exists.
		await("page 1", () -> bodies(list).equals(range(0, 2)) && next.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, prev.getVisibility());
		next.performClick();
		await("page 0 again", () -> bodies(list).equals(range(2, 12)));

		// The collector is created before the send so the peer cannot receive the message before
		// the test starts listening.
		PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		((EditText) chat.findViewById(R.id.txtPrivateMsg)).setText("hello");
		click(chat, R.id.btPrivateSendMsg);
		// nextResult blocks up to ten seconds and returns null on timeout, so a missing message
		// fails on the cast or the body.
		assertEquals("hello", ((Message) got.nextResult(10000)).getBody());
		assertEquals("hello", last(list));
		say("back");
		await("the reply shown", () -> last(list).equals("back"));
		// With vibration left on, an incoming message during an open chat vibrates with exactly
		// this pattern.
		assertArrayEquals(new long[] { 1000, 200, 1000, 0 },
				shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// Asking for three messages from offset 0 gives m11, hello and back in that order; the
		// type field tells the sent hello (1) from the received back (2).
		List<MessageInfor> stored = dazService.client.getMessagesFromLocal(other, 3, 0);
		assertEquals("m11", stored.get(0).getBody());
		assertEquals("hello", stored.get(1).getBody());
		assertEquals(1, stored.get(1).getType().intValue());
		assertEquals(2, stored.get(2).getType().intValue());
		// This button refills the input with the last text sent.
		click(chat, R.id.btPrivateLast);
		assertEquals("hello", text(chat, R.id.txtPrivateMsg));
	}

	@Test
	public void aMessageForAClosedChatCountsAsUnreadAndNotifies() throws Exception {
		friends();
		// Vibration is turned off so the notification's defaults hold only sound and lights.
		dazService.client.setbVibrate(false);
		FriendMsgActivity friends = open(FriendMsgActivity.class);
		// a stranger whose name begins with the sender's has the only open chat
		PrivateActivity chat = open(PrivateActivity.class, chat(other + "x"));
		ListView list = (ListView) chat.findViewById(R.id.lvPrivateListView);
		// The sender's name is a prefix of the open chat's user, so the message must still count
		// as unread for other and not land in that chat.
		say("hi");
		await("the unread count", () -> friend().getSize() == 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The one notification posted for the unread message.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, n.defaults);
		// Tapping the notification opens HomeActivity with fromnotification set to 0.
		Intent home = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("fromnotification", -1));
		View row = friends.listview.getAdapter().getView(row(friends.listview, other), null, friends.listview);
		// The friend's row label reflects the single unread message.
		assertEquals("(1条未读) ", ((TextView) row.findViewById(R.id.tvUserInfor)).getText().toString());
		// The chat with the longer name received nothing.
		assertEquals(0, bodies(list).size());

		((EditText) chat.findViewById(R.id.txtPrivateMsg)).setText("hey");
		// That user is not in the roster, so sending is refused with the not-a-friend toast.
		click(chat, R.id.btPrivateSendMsg);
		toast(R.string.strStatusNotfriend);
	}

	@Test
	public void theServersMessageShowsAsAToastAndPresenceModesReachFriends() throws Exception {
		friends();
		// After login the server's message of the day reaches the app and is shown as a toast
		// starting with the system-message prefix.
		await("the message of the day", () -> ShadowToast.shownToastCount() > 0
				&& ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.strStatusSysMessage)));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("im-host.example"));
		// Home's menu: away, then available again
		HomeActivity home = open(HomeActivity.class);
		// RoboMenu lets the activity fill its options menu without a window.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Choosing the offline item sets the app's presence to away as the peer sees it;
		// runServices delivers any service start the item caused.
		home.onOptionsItemSelected(menu.findMenuItem(app().getString(R.string.strOffline)));
		runServices();
		await("away", () -> peer.getRoster().getPresence(jid(me)).getMode() == Presence.Mode.away);
		// The online item restores available presence, checked from the peer's roster.
		home.onOptionsItemSelected(menu.findMenuItem(app().getString(R.string.strOnline)));
		runServices();
		await("available", () -> !peer.getRoster().getPresence(jid(me)).isAway());
	}

	@Test
	public void aFileOfferedIsReceivedIntoTheAppsFolderOrRejected() throws Exception {
		friends();
		PrivateActivity chat = open(PrivateActivity.class, chat(other));
		// The file is written into the app's folder on external storage, the same folder incoming
		// files are saved to.
		File src = file("gift.txt", "a file for you");
		FileTransferManager ftm = new FileTransferManager(peer);
		// The presence's from address carries the resource, which a Smack file transfer needs as
		// its target.
		String to = peer.getRoster().getPresence(jid(me)).getFrom();
		OutgoingFileTransfer out = ftm.createOutgoingFileTransfer(to);
		out.sendFile(src, "for you");
		// offer waits for the dialog naming the file; its positive button accepts the transfer.
		offer("gift.txt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String complete = app().getString(R.string.strTransferComplete);
		// Done means the sender finished, the progress dialog closed, and its last message reads
		// transfer complete.
		await("the transfer done", () -> out.isDone() && !chat.pDialog.isShowing()
				&& complete.equals(String.valueOf(shadowOf(chat.pDialog).getMessage())));
		assertEquals(FileTransfer.Status.complete, out.getStatus());
		// The received copy is saved in the app's folder under a name ending in _gift.txt, and
		// only one such file exists after the first transfer.
		File[] got = new File(Environment.getExternalStorageDirectory(), "sydavio").listFiles((d, n) -> n.endsWith("_gift.txt"));
		assertEquals(1, got.length);
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(got[0].toPath()));
		// Both polling threads must end before the next transfer reuses the chat's dialog.
		pollingEnds(chat);

		// a second file in the same chat: its dialog follows its own progress
		OutgoingFileTransfer second = ftm.createOutgoingFileTransfer(to);
		second.sendFile(src, "second");
		offer("gift.txt").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The second transfer's dialog restarts at progress 0 rather than keeping the first one's
		// final value.
		assertEquals(0, chat.pDialog.getProgress());
		assertTrue(chat.pDialog.isShowing());
		await("the second done", () -> second.isDone() && !chat.pDialog.isShowing()
				&& complete.equals(String.valueOf(shadowOf(chat.pDialog).getMessage())));
		assertEquals(FileTransfer.Status.complete, second.getStatus());
		pollingEnds(chat);

		OutgoingFileTransfer again = ftm.createOutgoingFileTransfer(to);
		again.sendFile(src, "again");
		// The negative button refuses the offer, which the sender then sees as refused.
		offer("gift.txt").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await("the refusal", () -> again.getStatus() == FileTransfer.Status.refused);
	}

	@Test
	public void aFileBeingReceivedShowsItsStatusAndProgressAndCanBeCancelled() throws Exception {
		friends();
		// The controller is kept so the screen can later be paused, stopped and destroyed
		// mid-transfer.
		ActivityController<PrivateActivity> screen = Robolectric.buildActivity(PrivateActivity.class, chat(other)).setup();
		PrivateActivity chat = screen.get();
		PipedOutputStream pipe = approvedHalf("half of it");
		String inProgress = app().getString(R.string.strTransferIn_progress);
		// 50000 of the declared 100000 bytes have been written, so the dialog should show 50
		// percent and the in-progress status.
		await("half done", () -> chat.pDialog.getProgress() == 50 && inProgress.equals(String.valueOf(shadowOf(chat.pDialog).getMessage())));
		// The dialog's negative button cancels the incoming transfer.
		chat.pDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String cancelled = app().getString(R.string.strTransferCancelled);
		await("cancelled", () -> cancelled.equals(String.valueOf(shadowOf(chat.pDialog).getMessage())));
		// Closing the pipe ends the peer's blocked stream once the transfer was cancelled.
		pipe.close();
		pollingEnds(chat);

		// another, left by closing the chat halfway: its status and progress polling ends with the screen
		PipedOutputStream pipe2 = approvedHalf("closed halfway");
		await("half done again", () -> chat.pDialog.getProgress() == 50);
		// Destroying the screen halfway must stop its polling threads, which pollingEnds then
		// checks.
		screen.pause().stop().destroy();
		pollingEnds(chat);
		pipe2.close();
	}

	/** Waits for the chat's status and progress polling to end, and answers its last requests within the test. */
	private static void pollingEnds(PrivateActivity chat) throws InterruptedException {
		// Each thread gets up to five seconds to finish; the assertion fails if either is still
		// running.
		chat.staThread.join(5000);
		chat.proThread.join(5000);
		assertFalse(chat.staThread.isAlive() || chat.proThread.isAlive());
		// Idling runs the UI updates the threads posted before they ended, so they don't leak into
		// later steps.
		idle();
	}

	/** The peer offers a 100000-byte stream, the open chat approves it, and half of it is sent. */
	private PipedOutputStream approvedHalf(String desc) throws Exception {
		// A piped stream lets the test decide how many bytes the peer has sent at any moment.
		PipedOutputStream pipe = new PipedOutputStream();
		new FileTransferManager(peer).createOutgoingFileTransfer(peer.getRoster().getPresence(jid(me)).getFrom())
				.sendStream(new PipedInputStream(pipe), "big.bin", 100000, desc);
		offer("big.bin").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// 50000 bytes is half of the 100000 announced, giving the 50 percent progress the callers
		// wait for.
		pipe.write(new byte[50000]);
		return pipe;
	}

	@Test
	public void aFileFromTheAppsFolderIsSentToTheOpenChatsUser() throws Exception {
		friends();
		File src = file("photo.txt", "sent from the app");
		// The peer saves the incoming file into this temporary file, compared byte for byte
		// afterwards.
		final File dest = File.createTempFile("got", ".txt");
		final IncomingFileTransfer[] in = new IncomingFileTransfer[1];
		new FileTransferManager(peer).addFileTransferListener(new FileTransferListener() {
			public void fileTransferRequest(FileTransferRequest request) {
				try {
					// The listener runs on Smack's thread, so the accepted transfer is handed out
					// through the one-element array the await reads.
					in[0] = request.accept();
					in[0].recieveFile(dest);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		PrivateActivity chat = open(PrivateActivity.class, chat(other));
		// A long click on this button opens the picker listing files of the app's folder.
		chat.findViewById(R.id.btPrivateLast).performLongClick();
		idle();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = new ArrayList<String>();
		for (CharSequence item : shadowOf(pick).getItems())
			names.add(item.toString());
		// The picker may list files left by other tests, so the item is found by name.
		shadowOf(pick).clickOnItem(names.indexOf("photo.txt"));
		await("the file received", () -> in[0] != null && in[0].isDone());
		assertEquals(FileTransfer.Status.complete, in[0].getStatus());
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dest.toPath()));
	}

	/** The app logged in as me, with a peer as a friend both ways, each seeing the other online. */
	private void friends() throws Exception {
		loggedIn(me = uniq("cm"));
		peer = peer(other = uniq("co"));
		// Each side adds the other, so both get subscriptions and see each other's presence.
		dazService.client.createEntry(other, other, new String[] { "Friends" });
		peer.getRoster().createEntry(jid(me), me, null);
		// The wait ends only when the app's users list reports other as available and the peer
		// sees me as available.
		await("presences", () -> friend() != null && "available".equals(friend().getStatus())
				&& peer.getRoster().getPresence(jid(me)).isAvailable());
	}

	/**
	 * Scans the service's users list; returns null until other's roster entry has arrived.
	 */
	private UserInfor friend() {
		for (UserInfor u : dazService.client.users)
			if (u.getUserName().equals(other))
				return u;
		return null;
	}

	private void say(String body) {
		// Addressed to me's bare JID, so the server routes the chat message to the app's session.
		Message m = new Message(jid(me), Message.Type.chat);
		m.setBody(body);
		peer.sendPacket(m);
	}

	private static String jid(String user) {
		return user + "@im-host.example";
	}

	private static Intent profile(String user) {
		// Profile mode 1 is the mode whose add and delete buttons the first test checks.
		return new Intent(app(), ProfileActivity.class).putExtra("username", user).putExtra("nickname", user)
				.putExtra("profilemode", 1);
	}

	private static Intent chat(String user) {
		return new Intent(app(), PrivateActivity.class).putExtra("username", user).putExtra("nickname", user);
	}

	/**
	 * Rows that are not UserInfor are skipped; -1 means the user is not listed.
	 */
	private static int row(ListView list, String user) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof UserInfor && ((UserInfor) a.getItem(i)).getUserName().equals(user))
				return i;
		return -1;
	}

	/**
	 * Only MessageInfor rows are kept, so the paging controls never appear among the bodies.
	 */
	private static List<String> bodies(ListView list) {
		List<String> bodies = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MessageInfor)
				bodies.add(((MessageInfor) list.getAdapter().getItem(i)).getBody());
		return bodies;
	}

	/**
	 * Empty string when nothing is listed, so the awaits can call equals on it without a null
	 * check.
	 */
	private static String last(ListView list) {
		List<String> b = bodies(list);
		return b.isEmpty() ? "" : b.get(b.size() - 1);
	}

	/**
	 * The end is exclusive: range(0, 2) gives m0 and m1.
	 */
	private static List<String> range(int from, int to) {
		List<String> r = new ArrayList<String>();
		for (int i = from; i < to; i++)
			r.add("m" + i);
		return r;
	}

	private static File file(String name, String content) throws Exception {
		// mkdirs creates the folder when missing; an existing file of that name is overwritten.
		File dir = new File(Environment.getExternalStorageDirectory(), "sydavio");
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private AlertDialog offer(String name) {
		final AlertDialog[] d = new AlertDialog[1];
		// The latest dialog must be showing and name the file, so an earlier, already answered
		// offer does not match.
		await("the offer of " + name, () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& shadowOf(d[0]).getMessage().toString().contains(name));
		return d[0];
	}
}
