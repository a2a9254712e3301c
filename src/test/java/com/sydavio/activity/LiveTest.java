/*
 * Tests the live post list, publishing posts, and the post detail with its comments, as a freshly
 * logged-in user on home's first tab. write opens the publish screen from a header button and
 * fills in the text. send taps publish and checks the toast, and the screen finishes only on
 * success. picture returns PIC as UploadPictureActivity's result. Posts are found in
 * dazService.client.dazLive.Items by their unique text, so other users' posts and page shifts do
 * not break the checks. locate waits on the locate button, which stays disabled until a fix
 * arrives.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydavio.extend.DazLiveItem;
import com.sydavio.service.dazService;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The live post list, publishing a post, the post detail with its comments. */
public class LiveTest extends AppTest {

	/**
	 * Every picture result hands back this URL, and it is expected back as the post's image.
	 */
	private static final String PIC = "http://image.chatapp.example/uploads/live.jpg";

	/** Logged in as a new user, on the home screen's first tab. */
	private DazLiveListActivity list() throws Exception {
		loggedIn(uniq("lv"));
		HomeActivity home = open(HomeActivity.class);
		return (DazLiveListActivity) home.getLocalActivityManager().getActivity("MainScreen");
	}

	/** The publish screen opened by the header button of the list (a post) or the detail (a comment). */
	private DazLivePublishActivity write(Activity from, String text) {
		click(from, R.id.btHeaderOK);
		DazLivePublishActivity pub = follow(DazLivePublishActivity.class);
		((EditText) pub.findViewById(R.id.edDazLiveContent)).setText(text);
		return pub;
	}

	private static void send(DazLivePublishActivity pub, int toast) {
		click(pub, R.id.btHeaderOK);
		assertEquals(app().getString(toast), ShadowToast.getTextOfLatestToast());
		// Only the two OK toasts finish the publish screen; a refusal leaves it open for another
		// try.
		assertEquals(toast == R.string.strPublishDazliveOK || toast == R.string.strPublishCommentOK, pub.isFinishing());
	}

	/** A picture handed back by UploadPictureActivity, started by the camera (0) or gallery (1) button. */
	private static void picture(DazLivePublishActivity pub, int button, int src) {
		click(pub, button);
		IntentForResult pick = shadowOf(pub).getNextStartedActivityForResult();
		assertEquals(UploadPictureActivity.class.getName(), pick.intent.getComponent().getClassName());
		// picturesrc tells the upload screen which source to open: 0 for the camera, 1 for the
		// gallery.
		assertEquals(src, pick.intent.getIntExtra("picturesrc", -1));
		shadowOf(pub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("filename", PIC));
	}

	private static List<DazLiveItem> items() {
		return dazService.client.dazLive.Items;
	}

	/**
	 * Position of the first item whose content matches exactly, or -1 if there is none.
	 */
	private static int index(String content) {
		for (int i = 0; i < items().size(); i++)
			if (content.equals(items().get(i).getContent()))
				return i;
		return -1;
	}

	private DazLiveDetailActivity detail(DazLiveListActivity list, String content) {
		// The refresh makes sure a just-published post is loaded before its index is clicked.
		click(list, R.id.pulldown_header_text);
		list.listview.performItemClick(null, index(content), 0);
		return follow(DazLiveDetailActivity.class);
	}

	private static View row(BaseListActivity screen, int position) {
		return screen.listview.getAdapter().getView(position, null, screen.listview);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The screen's own location service (each activity has one). */
	private static ShadowLocationManager gps(Activity screen) {
		return shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
	}

	/** Clicks the screen's locate button and delivers a GPS fix. */
	private void locate(final Activity screen, double lat, double lon) {
		gps(screen).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(screen, R.id.btDazLiveLocation);
		// The button is disabled while a fix is pending and enabled again once one arrives, which
		// is what the await below waits for.
		assertFalse(screen.findViewById(R.id.btDazLiveLocation).isEnabled());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		gps(screen).simulateLocation(fix);
		await("the fix", () -> screen.findViewById(R.id.btDazLiveLocation).isEnabled());
		assertEquals(String.format("%.4f,%.4f", lat, lon), text(screen, R.id.btDazLiveLocation));
	}

	@Test
	public void twoPostsAreListedNewestFirstWithTheirPages() throws Exception {
		DazLiveListActivity list = list();
		// %-140s pads to 140 characters and every space becomes 'a', giving a text of exactly 140
		// characters that must still be accepted; the refusal test uses 141.
		String a = String.format("%-140s", uniq("located, with picture")).replace(' ', 'a'), b = uniq("plain");
		DazLivePublishActivity pub = write(list, a);
		locate(pub, 2, 3);
		picture(pub, R.id.btnDazlivePublisherGallery, 1);
		send(pub, R.string.strPublishDazliveOK);
		send(write(list, b), R.string.strPublishDazliveOK);

		// Pages of two: the refresh loads the newest two, and each footer click loads one more
		// page.
		list.size = 2;
		click(list, R.id.pulldown_header_text);
		assertEquals(2, items().size());
		click(list, R.id.pulldown_footer_text);
		click(list, R.id.pulldown_footer_text);
		assertEquals(items().size(), list.listview.getAdapter().getCount());
		int ia = index(a), ib = index(b);
		// b was sent after a, so it is newer and listed above it.
		assertTrue(ib >= 0 && ib < ia);
		for (int i = 1; i < items().size(); i++) // a post by someone else meanwhile shifts a page by one
			assertTrue(Long.parseLong(items().get(i - 1).getDate()) >= Long.parseLong(items().get(i).getDate()));

		DazLiveItem pa = items().get(ia);
		assertEquals(PIC, pa.getImage());
		// The post carries the publish screen's fix, 2,3, stored as text.
		assertEquals("2.0", pa.getLat());
		assertEquals("3.0", pa.getLon());
		View ra = row(list, ia), rb = row(list, ib);
		assertEquals(View.VISIBLE, ra.findViewById(R.id.tvDazliveImage).getVisibility());
		assertEquals(View.GONE, rb.findViewById(R.id.tvDazliveImage).getVisibility());
		assertEquals(b, text(rb, R.id.tvDazliveMsg));
		assertEquals(dazService.client.username, text(rb, R.id.tvDazliveNickname));
		assertEquals("评论(0)", text(rb, R.id.tvDazliveComment));
		// The distance is measured from the client's last fix, which is the post's own point,
		// hence 0.0.
		assertEquals("距离0.0公里", text(ra, R.id.tvDazliveLocation));
	}

	@Test
	public void emptyAndTooLongTextsAndACommentOnAMissingPostAreRefused() throws Exception {
		DazLiveListActivity list = list();
		DazLivePublishActivity pub = write(list, "");
		// Empty text is refused with the null toast; 141 characters are over the limit.
		send(pub, R.string.strPublishDazliveNull);
		((EditText) pub.findViewById(R.id.edDazLiveContent)).setText(String.format("%141s", "x"));
		send(pub, R.string.strPublishDazliveOverLimit);

		// dazlivedate opens the screen as a comment on that post, with the locate button hidden;
		// no post is expected to have date 1, so publishing fails.
		pub = open(DazLivePublishActivity.class, new Intent(app(), DazLivePublishActivity.class).putExtra("dazlivedate", "1"));
		assertEquals(View.GONE, pub.findViewById(R.id.btDazLiveLocation).getVisibility());
		((EditText) pub.findViewById(R.id.edDazLiveContent)).setText(uniq("lost comment"));
		send(pub, R.string.strPublishCommentError);
	}

	@Test
	public void commentsShowPagedInTheDetailWithTheirCount() throws Exception {
		DazLiveListActivity list = list();
		String post = uniq("to comment"), c1 = uniq("first"), c2 = uniq("second");
		DazLivePublishActivity pub = write(list, post);
		picture(pub, R.id.btnDazlivePublisherCam, 0);
		send(pub, R.string.strPublishDazliveOK);
		DazLiveDetailActivity detail = detail(list, post);
		assertEquals(post, text(detail, R.id.tvDazliveMsg));
		assertEquals(0, detail.listview.getAdapter().getCount());
		send(write(detail, c1), R.string.strPublishCommentOK);
		send(write(detail, c2), R.string.strPublishCommentOK);

		// One comment per page: the refresh shows the first, and the footer adds the second,
		// oldest first.
		detail.size = 1;
		click(detail, R.id.pulldown_header_text);
		assertEquals(1, detail.listview.getAdapter().getCount());
		click(detail, R.id.pulldown_footer_text);
		assertEquals(2, detail.listview.getAdapter().getCount());
		assertEquals(c1, text(row(detail, 0), R.id.tvDazcommentContent));
		assertEquals(c2, text(row(detail, 1), R.id.tvDazcommentContent));
		assertEquals(dazService.client.username, text(row(detail, 1), R.id.tvDazcommentPro));

		// Reopened, the detail header shows the new count, and so does the post's row in the list.
		detail = detail(list, post);
		assertEquals("评论(2)", text(detail, R.id.tvDazliveComment));
		assertEquals("评论(2)", text(row(list, index(post)), R.id.tvDazliveComment));
		click(detail, R.id.dzaliveprf_ico);
		assertEquals(dazService.client.username, started(ProfileActivity.class).getStringExtra("username"));
		// The comment's author is this user, so the profile opens in mode 0.
		detail.listview.performItemClick(null, 1, 0);
		assertEquals(0, started(ProfileActivity.class).getIntExtra("profilemode", -1));
		click(detail, R.id.tvDazliveImage);
		assertEquals(PIC, started(ImageShowActivity.class).getStringExtra("filename"));
	}

	@Test
	public void theLocateButtonWithAFixAndWithoutAProvider() throws Exception {
		DazLiveListActivity list = list();
		String post = uniq("far");
		send(write(list, post), R.string.strPublishDazliveOK);
		// The list's fix becomes the client's position, 1,0, and the post's distance is measured
		// from it; one degree of latitude is about 111.2 km, expected as 111.1.
		locate(list, 1, 0);
		assertEquals(1.0, dazService.client.lat, 0);
		assertEquals("距离111.1公里", text(row(list, index(post)), R.id.tvDazliveLocation));

		gps(list).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps(list).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With no provider, the click only shows the no-GPS toast and the button stays enabled.
		click(list, R.id.btDazLiveLocation);
		assertEquals(app().getString(R.string.strStatusNoGps), ShadowToast.getTextOfLatestToast());
		assertTrue(list.findViewById(R.id.btDazLiveLocation).isEnabled());
	}
}
