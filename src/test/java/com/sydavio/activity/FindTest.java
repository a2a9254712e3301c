/*
 * Drives the find tab's screens under Robolectric against a running chat server. Each test logs in
 * a freshly named user, writes other users' vCards through separate peer connections, opens an
 * activity, clicks rows and buttons, then checks the started intents, rendered row texts, toasts
 * and dazService.client's state. The private helpers share the steps: row clicks and rowText
 * renders a ListView row, edit drives a profile row's dialog, vcard saves name/value pairs, and
 * providers and fix drive the shadow LocationManager. Location checks need providers switched on
 * before a screen asks for a fix, and a fix delivered afterwards.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.core.S;
import com.sydavio.core.UserInfor;
import com.sydavio.extend.NearUser;
import com.sydavio.extend.OnlineUser;
import com.sydavio.service.dazService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The find tab, user lists, quick view, profiles, pictures and location. */
public class FindTest extends AppTest {

	@Test
	public void findTabRowsOpenTheirScreens() {
		// Each list's rows must start the screens in screens[i], in row order, so j is both the
		// row position and the index of the expected class.
		FindFriendActivity find = open(FindFriendActivity.class);
		int[] lists = { R.id.lvFindfrdItems, R.id.lvFindfrdlvOpts, R.id.lvFindfrdlvPrf };
		Class<?>[][] screens = { { NearUserActivity.class, OnlineUserActivity.class, CreateEntryActivity.class },
				{ QuickViewActivity.class, UserFavoriteActivity.class }, { ProfileActivity.class, DazCoinActivity.class } };
		for (int i = 0; i < lists.length; i++)
			for (int j = 0; j < screens[i].length; j++) {
				row(find, lists[i], j);
				// getNextStartedActivity takes the intent off the shadow's queue, so each check
				// sees only what its own row click started.
				assertEquals(screens[i][j].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
			}
	}

	@Test
	public void onlineUsersPageByPageWithAreaAndProfile() throws Exception {
		// names starting "00" sort before everyone else's on the server's list
		List<String> mine = new ArrayList<String>();
		// Twenty peers plus this user make 21 names, while the first page is expected to hold 20,
		// so only the footer click can bring in the last one.
		for (int i = 0; i < 20; i++) {
			mine.add(uniq("00fd"));
			XMPPConnection c = peer(mine.get(i));
			// Only the first peer gets a region, so its row is the one expected to read
			// name|Harbour.
			if (i == 0)
				vcard(c, "REGION", "Harbour");
		}
		String me = uniq("00fd");
		mine.add(me);
		loggedIn(me);
		// The counter starts after login, so the expected 2 is the page request made on open plus
		// the one made by the footer click.
		AtomicInteger sent = sends(OnlineUser.class);
		OnlineUserActivity online = open(OnlineUserActivity.class);
		// The first page holds only this run's users, because their names sort first; after the
		// second page, all 21, including this user, are loaded.
		assertEquals(20, dazService.client.onlineusers.size());
		assertTrue(mine.containsAll(names(dazService.client.onlineusers)));
		click(online, R.id.pulldown_footer_text);
		assertTrue(names(dazService.client.onlineusers).containsAll(mine));
		assertEquals(2, sent.get());
		// names keeps list order, so this index is also the adapter position of the first peer's
		// row.
		int first = names(dazService.client.onlineusers).indexOf(mine.get(0));
		assertEquals(mine.get(0) + "|Harbour", rowText(online, R.id.listView1, first));
		row(online, R.id.listView1, first);
		Intent profile = shadowOf(app()).getNextStartedActivity();
		assertEquals(mine.get(0), profile.getStringExtra("username"));
		// profilemode 2 is what a click on another user's row sends; profileOf opens profiles the
		// same way.
		assertEquals(2, profile.getIntExtra("profilemode", -1));
	}

	/**
	 * Maps users to names in list order, so indexOf on the result gives an adapter row.
	 */
	private static List<String> names(List<UserInfor> users) {
		List<String> names = new ArrayList<String>();
		for (UserInfor u : users)
			names.add(u.getUserName());
		return names;
	}

	@Test
	public void nearUsersNearestFirstWithDistanceFromTheLastFix() throws Exception {
		// a spot of this run's own, far from everyone else's
		double lat = -50 - 30 * Math.random(), lon = 360 * Math.random() - 180;
		String near = uniq("fnear"), far = uniq("ffar"), me = uniq("fme");
		// 0.05 degrees north is about 5.56 km and 0.0111 degrees about 1.23 km, at about 111.2 km
		// per degree of latitude; the list is expected to show them as 5.5km and 1.2km.
		vcard(peer(far), S.str_lat, String.valueOf(lat + 0.05), S.str_lon, String.valueOf(lon));
		vcard(peer(near), S.str_lat, String.valueOf(lat + 0.0111), S.str_lon, String.valueOf(lon));
		loggedIn(me);
		// Providers are switched on before the locate click so the request can be answered by the
		// fix below.
		providers(true);
		DazLivePublishActivity publish = open(DazLivePublishActivity.class);
		click(publish, R.id.btDazLiveLocation);
		// This fix becomes the client's position, which the nearby list measures from, so this
		// user comes first at 0.0km.
		fix(lat, lon);
		// Counted after the fix, so the single request is the nearby list's own.
		AtomicInteger sent = sends(NearUser.class);
		NearUserActivity nearby = open(NearUserActivity.class);
		assertEquals(me + "|0.0km", rowText(nearby, R.id.listView1, 0));
		assertEquals(near + "|1.2km", rowText(nearby, R.id.listView1, 1));
		assertEquals(far + "|5.5km", rowText(nearby, R.id.listView1, 2));
		assertEquals(1, sent.get());
	}

	@Test
	public void quickViewStepsThroughOnlineUsersUntilTheEnd() throws Exception {
		// sorts first, so it is on the first page whoever else comes and goes
		String other = uniq("00fq"), nick = "n" + other;
		// vcard takes name/value pairs; the quick view shows Height/Age/Weight as 180/31/70.
		vcard(peer(other), "NICKNAME", nick, "Age", "31", "Height", "180", "Weight", "70", "SexRole", "1", "REGION", "Bay", "DESC", "hello");
		loggedIn(uniq("fme"));
		QuickViewActivity qv = open(QuickViewActivity.class);
		// A toast with this text marks the end of the online users; the loop stops on it or after
		// 500 screens.
		String end = app().getString(R.string.strStatusRoomUserError);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 500 && !ShadowToast.showedToast(end); i++) {
			String title = qv.getTitle().toString();
			seen.add(title);
			// Only the screen with this nickname is checked and added as a friend; every screen,
			// this one included, is then skipped with the ignore button to move to the next user.
			if (title.equals(nick)) {
				assertEquals("180/31/70", text(qv, R.id.tvQvprofileBodymsg));
				assertEquals("1 Bay hello", text(qv, R.id.tvQvprofileSexrolemsg) + " " + text(qv, R.id.tvQvprofileLocationmsg)
						+ " " + text(qv, R.id.tvQvprofileSignaturemsg));
				click(qv, R.id.btQvprofileAddfrd);
			}
			click(qv, R.id.btQvprofileIgnorenow);
		}
		assertTrue(seen.contains(nick));
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strStatusAddOk)));
		// The add toast shows at once, but the roster changes later, so await polls isFriend.
		await("the new friend", () -> dazService.client.isFriend(other));
		// After the end toast, the screen stays on the last user shown.
		assertEquals(seen.get(seen.size() - 1), qv.getTitle().toString());
	}

	@Test
	public void ownProfileShowsTheVCardAndSavesEdits() throws Exception {
		String me = uniq("fown");
		// The vCard is saved over the user's own peer connection, which is closed before the app
		// logs in under the same name.
		XMPPConnection c = peer(me);
		vcard(c, "Age", "25", "REGION", "Delta", "SexRole", "0");
		c.disconnect();
		startService(0);
		// The test expects login to return 0 for this account.
		assertEquals(0, dazService.client.login(me, PASS));
		ProfileActivity profile = open(ProfileActivity.class);
		// The profile fills in asynchronously; the first row ending in ": 25" shows the saved age
		// has arrived.
		await("the own profile", () -> rowText(profile, R.id.lvProfileItems, 0).endsWith(": 25"));
		assertEquals(me, profile.getTitle().toString());
		// On the user's own profile, only the coins button is shown.
		assertEquals("00001", buttons(profile));
		// increment raises the age row from 25 to 26, sexrole05 stores SexRole as 0.5, and row 5
		// takes the description text.
		edit(profile, 0, R.id.increment, null);
		edit(profile, 3, R.id.sexrole05, null);
		edit(profile, 5, R.id.txtInputField, "likes tea");
		assertTrue(rowText(profile, R.id.lvProfileItems, 0).endsWith(": 26"));
		VCard vc = new VCard();
		// An observer connection reloads the vCard from the server, so the check covers what was
		// stored there, including the untouched REGION.
		vc.load(peer(uniq("fobs")), S.getJIDString(me));
		assertEquals("26 0.5 likes tea Delta", vc.getField("Age") + " " + vc.getField("SexRole") + " " + vc.getField("DESC")
				+ " " + vc.getField("REGION"));
	}

	@Test
	public void anotherUsersProfileForAStrangerAndForAFriend() throws Exception {
		String other = uniq("fother");
		vcard(peer(other), "DESC", "hi there");
		loggedIn(uniq("fme"));
		ProfileActivity profile = profileOf(other);
		// Row 5 is the description row, filled once the other user's vCard loads.
		await("the profile", () -> rowText(profile, R.id.lvProfileItems, 5).endsWith(": hi there"));
		// A stranger's profile shows only the add and favorite buttons.
		assertEquals("00110", buttons(profile));
		// On another user's profile, the avatar opens the image viewer with their avatar URL; on
		// one's own profile, it starts a picture upload.
		click(profile, R.id.ivProfileAvatar);
		Intent image = shadowOf(app()).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(S.GetAvatarUrl(other), image.getStringExtra("filename"));
		click(profile, R.id.btnProfileAdd);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strStatusAddOk)));
		await("the new friend", () -> dazService.client.isFriend(other));
		ProfileActivity friend = profileOf(other);
		// After the add, talk, delete and favorite are shown and add is hidden.
		assertEquals("11010", buttons(friend));
		click(friend, R.id.btnProfileDelete);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strStatusDeleteOk)));
		// Talk opens the private chat with this user and finishes the profile.
		click(friend, R.id.btnProfileTalkTo);
		Intent talk = shadowOf(app()).getNextStartedActivity();
		assertEquals(PrivateActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(other, talk.getStringExtra("username"));
		assertTrue(friend.isFinishing());
	}

	// a profile row's dialog: a click on its view or the text typed, then OK
	private static void edit(Activity a, int row, int id, String text) {
		// The row click opens the dialog read below as the latest one; with text null, id names a
		// view to click, otherwise an EditText to fill.
		row(a, R.id.lvProfileItems, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (text == null)
			dialog.findViewById(id).performClick();
		else
			((EditText) dialog.findViewById(id)).setText(text);
		// The positive button commits the value, and idle runs the posted work so the row and the
		// vCard are updated before the caller checks them.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Uses the same extras the online list sends for another user: username, nickname and
	 * profilemode 2.
	 */
	private ProfileActivity profileOf(String user) {
		return open(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("username", user)
				.putExtra("nickname", user).putExtra("profilemode", 2));
	}

	// talk, delete, add, favorite, my coins: 1 shown, 0 not
	private static String buttons(Activity a) {
		// Builds a five-character mask in the order of the ids below; for example, 00110 means
		// only add and favorite are visible.
		String s = "";
		for (int id : new int[] { R.id.btnProfileTalkTo, R.id.btnProfileDelete, R.id.btnProfileAdd, R.id.btnProfileFavoriteHe,
				R.id.btnProfileMyDazcoin })
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return s;
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		String me = uniq("favatar");
		loggedIn(me);
		ProfileActivity profile = open(ProfileActivity.class);
		// Waits for the own profile, where an avatar click starts UploadPictureActivity for a
		// result.
		await("the own profile", () -> me.equals(profile.getTitle().toString()));
		click(profile, R.id.ivProfileAvatar);
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		UploadPictureActivity upload = open(UploadPictureActivity.class, pick.intent);
		// Item 0 of the upload screen's source chooser is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		// The camera request names its output file; the test writes a 640x480 JPEG to that path
		// and answers RESULT_OK.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		save(640, 480, new File(out.getPath()));
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// A camera result leads to a crop request, whose result carries the cropped 100x100 bitmap
		// in the data extra.
		IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// The header OK button uploads; the screen finishes once the upload is done and returns
		// the picture's URL in filename.
		click(upload, R.id.btHeaderOK);
		await("the upload", () -> upload.isFinishing());
		String url = shadowOf(upload).getResultIntent().getStringExtra("filename");
		// The URL returned is the avatar URL with its host replaced by the image host, and the
		// stored picture has the crop's width of 100.
		assertEquals(S.GetAvatarUrl(me).replace("images.im-host.example", "image.chatapp.example"), url);
		assertEquals(100, ImageIO.read(new URL(url)).getWidth());
		// Hands the upload's result to the profile as the answer to its picker request, which
		// makes it load the new avatar.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		ImageView avatar = (ImageView) profile.findViewById(R.id.ivProfileAvatar);
		await("the new avatar", () -> avatar.getDrawable() != null);
		// what others see of it
		ImageShowActivity show = open(ImageShowActivity.class,
				new Intent(app(), ImageShowActivity.class).putExtra("filename", S.GetAvatarUrl(me)));
		// The viewer loads the avatar from the avatar URL, as other users would see it.
		await("the avatar picture", () -> ((ImageView) show.findViewById(R.id.ibImageShow)).getDrawable() != null);
	}

	@Test
	public void pictureFromTheGalleryIsUploadedAndAFailedUploadToasts() throws Exception {
		loggedIn(uniq("fpic"));
		DazLivePublishActivity publish = open(DazLivePublishActivity.class);
		// The gallery button starts UploadPictureActivity, which goes straight to ACTION_PICK
		// without showing the chooser.
		click(publish, R.id.btnDazlivePublisherGallery);
		IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		UploadPictureActivity upload = open(UploadPictureActivity.class, pick.intent);
		IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File file = save(1280, 960, new File(app().getCacheDir(), "gallery.jpg"));
		// The pick result carries the picked file's URI as its data.
		shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		click(upload, R.id.btHeaderOK);
		await("the upload", () -> upload.isFinishing());
		String url = shadowOf(upload).getResultIntent().getStringExtra("filename");
		// Gallery uploads are stored under uploads/ with a numeric name.
		assertTrue(url, url.matches("http://image\\.chatapp\\.example/uploads/\\d+\\.jpg"));
		// scaled down to the screen's size
		assertEquals(320, ImageIO.read(new URL(url)).getWidth());
		// nothing picked: the chooser put away, then upload
		String name = uniq("fnone");
		// Opened with only a filename, the screen shows the source chooser; cancelling it leaves
		// no picture to send.
		UploadPictureActivity none = open(UploadPictureActivity.class, new Intent(app(), UploadPictureActivity.class)
				.putExtra("filename", name));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		click(none, R.id.btHeaderOK);
		// With no picture, the upload shows a failure toast and the screen stays open.
		await("the failure", () -> ShadowToast.showedToast("Upload Image Fail."));
		assertFalse(none.isFinishing());
		// and the server was sent nothing under that name
		URL kept = new URL(url.replaceAll("\\d+\\.jpg$", name + ".jpg"));
		assertEquals(404, ((HttpURLConnection) kept.openConnection()).getResponseCode());
	}

	@Test
	public void locationWithoutProviderFailingAndFixed() throws Exception {
		loggedIn(uniq("floc"));
		// Both providers are off before the list opens, so opening it shows the no-GPS toast.
		providers(false);
		DazLiveListActivity live = open(DazLiveListActivity.class);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strStatusNoGps)));
		// GPS is on for the click so a request starts, then switched off; the request then fails,
		// which toasts and puts the no-location text back on the button.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(live, R.id.btDazLiveLocation);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strStatusLocateFail)));
		assertEquals(app().getString(R.string.strNoLocation), text(live, R.id.btDazLiveLocation));
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(live, R.id.btDazLiveLocation);
		fix(12.5, 34.25);
		// A fix is shown on the button to four decimals and stored as the client's lat and lon.
		assertEquals("12.5000,34.2500", text(live, R.id.btDazLiveLocation));
		assertEquals("12.5 34.25", dazService.client.lat + " " + dazService.client.lon);
	}

	private static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sets GPS and network providers alike, so no provider is left to answer when both are off.
	 */
	private static void providers(boolean enabled) {
		ShadowLocationManager lm = shadowOf(locationManager());
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}

	/**
	 * The time is set to now so the fix is current; simulateLocation hands it to the registered
	 * listeners, and idle runs what they post.
	 */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(l);
		idle();
	}

	/**
	 * Creates the parent directories, writes a blank bitmap of the given size as a quality-90
	 * JPEG, and returns the file.
	 */
	private static File save(int width, int height, File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * fields alternates name and value; an odd count throws on the last name's missing value.
	 */
	private static void vcard(XMPPConnection conn, String... fields) throws Exception {
		VCard vc = new VCard();
		for (int i = 0; i < fields.length; i += 2)
			vc.setField(fields[i], fields[i + 1]);
		// Saves the vCard as the user logged in on conn.
		vc.save(conn);
	}

	private static void row(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// No row view is passed, and the position doubles as the id.
		lv.performItemClick(null, position, position);
		idle();
	}

	// a list row's texts joined by "|"
	private static String rowText(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// The row is rendered fresh from the adapter with no convertView, so it shows the
		// adapter's current data.
		View v = lv.getAdapter().getView(position, null, lv);
		TextView name = (TextView) v.findViewById(R.id.tvUserNickName);
		// Profile rows have no nickname view and return their single text; user rows return
		// nickname|info.
		if (name == null)
			return ((TextView) v.findViewById(R.id.tvProfileItem)).getText().toString();
		return name.getText() + "|" + ((TextView) v.findViewById(R.id.tvUserInfor)).getText();
	}
}
