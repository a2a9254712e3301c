/*
 * Checks the coin balance and its records, the cash-out and buy screens, and paying coins to
 * favorite a user, plus the hot and personal favorite lists. Coins arrive through order(), which
 * broadcasts an earnings intent carrying parallel arrays so the app's receiver credits the
 * logged-in user; tests then read the balance through dazService.client.dazCoin and through the
 * screens. The favorite-list tests build server state directly with userFavorite and compare it
 * with what the screens list; answer() checks the message of the latest alert dialog before
 * clicking one of its buttons. Every test logs in a fresh user from uniq.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydavio.extend.DazCoinItem;
import com.sydavio.extend.UserFavorite;
import com.sydavio.extend.UserFavoriteItem;
import com.sydavio.service.dazService;

import net.youmi.android.offers.PointsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My coins, offer points, favoriting a user, hot favorites, my favorites. */
public class CoinsTest extends AppTest {

	/** Delivers an offer order broadcast as the offers service would (status 1 = earned). */
	private static void order(int[] status, String[] message, int[] points) {
		// Entry i of the three arrays belongs together: status[i], message[i] and points[i]
		// describe one order.
		app().sendBroadcast(new Intent("net.youmi.android.offers.EARN_POINTS").putExtra("status", status)
				.putExtra("message", message).putExtra("points", points));
		// Idling lets the app's receiver handle the broadcast before the caller checks the
		// balance.
		idle();
	}

	private static String balance(int n) {
		// The string holds the placeholder N, replaced with the expected number.
		return app().getString(R.string.strRemainDazcoin).replaceFirst("N", String.valueOf(n));
	}

	private static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked first so the click never lands on an unexpected dialog.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	private static List<String> names(List<UserFavoriteItem> items) {
		List<String> out = new ArrayList<String>();
		for (UserFavoriteItem i : items)
			out.add(i.getUsername());
		return out;
	}

	@Test
	public void anOfferOrderRaisesTheBalanceAndShowsInTheRecords() throws Exception {
		loggedIn(uniq("coin"));
		DazCoinActivity coins = open(DazCoinActivity.class);
		assertEquals(balance(0), text(coins, R.id.btDBMRemainDc));
		// Only orders with status 1 count: offerA's 30 is credited, offerB's 50 is not, and offerC
		// adds 12, so the balance is 30 + 12 = 42.
		order(new int[] { 1, 0 }, new String[] { "offerA", "offerB" }, new int[] { 30, 50 });
		order(new int[] { 1 }, new String[] { "offerC" }, new int[] { 12 });
		assertEquals(42, dazService.client.dazCoin.getRemain());
		// The offers library's own point store holds nothing to spend, so the earned points live
		// only in the app's balance.
		assertFalse(PointsManager.getInstance(app()).spendPoints(1));
		// Clicking the balance button reloads it, so its text now shows 42.
		click(coins, R.id.btDBMRemainDc);
		assertEquals(balance(42), text(coins, R.id.btDBMRemainDc));
		click(coins, R.id.btDBMGetRecord);
		DazCoinDetailActivity records = follow(DazCoinDetailActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listView1);
		// Two records, newest first: offerC then offerA, with the status-0 offerB absent.
		assertEquals(2, list.getAdapter().getCount());
		DazCoinItem newest = (DazCoinItem) list.getAdapter().getItem(0);
		assertEquals("offerC", newest.getAction());
		assertEquals(12, newest.getCost());
		// The record date has the form year-month-day hours:minutes:seconds.
		assertTrue(newest.getActionDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("offerA", ((DazCoinItem) list.getAdapter().getItem(1)).getAction());
		// the balance the favorite buttons read stays right after the records load and refresh
		assertEquals(42, dazService.client.dazCoin.getRemain());
		// Tapping the pull-down header reloads the records; the count and the balance must stay
		// the same.
		click(records, R.id.pulldown_header_text);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(42, dazService.client.dazCoin.getRemain());
	}

	@Test
	public void theCashOutScreenShowsTheBalanceAndSupportIsCalled() throws Exception {
		loggedIn(uniq("cash"));
		order(new int[] { 1 }, new String[] { "offer" }, new int[] { 25 });
		DazCoinActivity coins = open(DazCoinActivity.class);
		click(coins, R.id.btDBMGetMoney);
		DazCoinGetMoneyActivity cash = follow(DazCoinGetMoneyActivity.class);
		assertEquals(balance(25), text(cash, R.id.btDBCashRemain));
		click(cash, R.id.btDBCashGetMoney);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strPleaseContactKf)));
		// After the contact-support toast the cash-out screen closes itself.
		assertTrue(cash.isFinishing());
		click(coins, R.id.btDBMContactKf);
		// The contact button starts a dial intent with a tel number.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
	}

	@Test
	public void buyingIsRefusedUnpaid() throws Exception {
		String me = uniq("buy");
		loggedIn(me);
		DazCoinActivity coins = open(DazCoinActivity.class);
		click(coins, R.id.btDBMBuyDc);
		AlixActivity buy = follow(AlixActivity.class);
		// The buy screen receives the logged-in user name as an extra.
		assertEquals(me, buy.getIntent().getStringExtra("username"));
		// With no count entered the purchase fails with the buy-failed toast.
		click(buy, R.id.btBuyDazCoin);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strDdcBuyFailed)));
		((EditText) buy.findViewById(R.id.edBuyDcCount)).setText("15");
		// The price shown for a count of 15 is 15.
		assertEquals("15", text(buy, R.id.tvBuyDcMoney));
		// Reset so the next check sees only toasts from the second click.
		ShadowToast.reset();
		click(buy, R.id.btBuyDazCoin);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strDdcBuyFailed)));
		assertFalse(buy.isFinishing());
		// No purchase went through: balance 0 and no records.
		assertEquals(0, dazService.client.dazCoin.updateRemain());
		assertTrue(dazService.client.dazCoin.getItems().isEmpty());
	}

	@Test
	public void favoritingWithEnoughCoinsRecordsThePaymentAndTheFavorite() throws Exception {
		String me = uniq("fan"), star = uniq("star");
		account(star);
		loggedIn(me);
		order(new int[] { 1 }, new String[] { "offer" }, new int[] { 10 });
		// a new session (as after a restart) knows the balance too
		assertEquals(0, dazService.client.login(me, PASS));
		ProfileActivity profile = open(ProfileActivity.class, new Intent(app(), ProfileActivity.class)
				.putExtra("username", star).putExtra("nickname", star).putExtra("profilemode", 2));
		// Profile mode 2 shows the button to favorite the user.
		click(profile, R.id.btnProfileFavoriteHe);
		// The confirmation dialog states the coin cost; positive agrees to pay.
		answer(app().getString(R.string.strFavoriteCoin), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(app().getString(R.string.strFavoritedHe)));
		List<DazCoinItem> records = dazService.client.dazCoin.getItems();
		// The payment record's action is strPayForFavorite with N replaced by the star's name, and
		// its cost is negative.
		assertEquals(app().getString(R.string.strPayForFavorite).replaceAll("N", star), records.get(0).getAction());
		assertTrue(records.get(0).getCost() < 0);
		// The balance is the earned 10 plus that negative cost.
		assertEquals(10 + records.get(0).getCost(), dazService.client.dazCoin.updateRemain());
		// The first page of my favorites, 20 entries from offset 0, starts with the star.
		assertEquals(star, dazService.client.userFavorite.GetFavorite(0, 20).get(0).getUsername());
	}

	@Test
	public void favoritingWithTooFewCoinsLeadsToMyCoins() throws Exception {
		String me = uniq("poor"), star = uniq("star");
		account(star);
		loggedIn(me);
		// Nine coins is one below the ten that sufficed in the previous test, so both attempts
		// below are refused.
		order(new int[] { 1 }, new String[] { "offer" }, new int[] { 9 });
		QuickViewActivity quick = open(QuickViewActivity.class);
		click(quick, R.id.btQvprofileFav);
		answer(app().getString(R.string.strFavoriteCoin), AlertDialog.BUTTON_POSITIVE);
		// Confirming the cost leads to the not-enough-coins dialog, whose positive button opens
		// the coins screen.
		answer(app().getString(R.string.strDazcoinNoEnough), AlertDialog.BUTTON_POSITIVE);
		follow(DazCoinActivity.class);
		ProfileActivity profile = open(ProfileActivity.class, new Intent(app(), ProfileActivity.class)
				.putExtra("username", star).putExtra("nickname", star).putExtra("profilemode", 2));
		click(profile, R.id.btnProfileFavoriteHe);
		answer(app().getString(R.string.strFavoriteCoin), AlertDialog.BUTTON_POSITIVE);
		answer(app().getString(R.string.strDazcoinNoEnough), AlertDialog.BUTTON_POSITIVE);
		follow(DazCoinActivity.class);
		// Only the earning record exists: no payment was recorded and nothing was favorited.
		assertEquals(1, dazService.client.dazCoin.getItems().size());
		assertTrue(dazService.client.userFavorite.GetFavorite(0, 20).isEmpty());
	}

	@Test
	public void theHotListShowsTheMostFavoritedFirstWithTheirCounts() throws Exception {
		loggedIn(uniq("hot"));
		String a = uniq("hota"), b = uniq("hotb");
		UserFavorite fav = dazService.client.userFavorite;
		// Each pair is (fan prefix, target); prefixed with a, the fans are unique, giving b two
		// favorites and a three.
		String[][] pairs = { { "f1", b }, { "f2", b }, { "f1", a }, { "f2", a }, { "f3", a } };
		// The hot list spans all users, so the finally block removes these favorites even when an
		// assertion fails.
		try {
			for (String[] p : pairs)
				assertTrue(fav.AddFavorite(p[0] + a, p[1]));
			HotFaveriteActivity hot = open(HotFaveriteActivity.class);
			ListView list = (ListView) hot.findViewById(R.id.listView1);
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				shown.add(((UserFavoriteItem) list.getAdapter().getItem(i)).getUsername());
			int ia = shown.indexOf(a), ib = shown.indexOf(b);
			// a, with three favorites, must come before b with two; the message shows the list on
			// failure.
			assertTrue(shown.toString(), ia >= 0 && ia < ib);
			String count = app().getString(R.string.strFavoritedCount);
			assertEquals(count.replaceAll("N", "3"), rowInfor(list, ia));
			assertEquals(count.replaceAll("N", "2"), rowInfor(list, ib));
			// Clicking b's row opens b's profile.
			list.performItemClick(null, ib, ib);
			idle();
			assertEquals(b, follow(ProfileActivity.class).getIntent().getStringExtra("username"));
		} finally {
			for (String[] p : pairs)
				fav.RemoveFavorite(p[0] + a, p[1]);
		}
	}

	private static String rowInfor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvUserInfor)).getText()
				.toString();
	}

	@Test
	public void myFavoritesFavoritedMeAndRemoval() throws Exception {
		String me = uniq("mine"), x = uniq("x"), y = uniq("y"), z = uniq("z");
		loggedIn(me);
		UserFavorite fav = dazService.client.userFavorite;
		// The one-argument call adds a favorite by me; the two-argument call records z favoriting
		// me.
		assertTrue(fav.AddFavorite(x));
		assertTrue(fav.AddFavorite(y));
		assertTrue(fav.AddFavorite(z, me));
		UserFavoriteActivity screen = open(UserFavoriteActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertEquals(app().getString(R.string.strMyFavorite), text(screen, R.id.tvHeaderTitle));
		// My favorites list newest first: y, then x.
		assertEquals(List.of(y, x), names(fav.FavoriteItems));
		assertEquals(2, list.getAdapter().getCount());
		// The header button switches between my favorites and users who favorited me.
		click(screen, R.id.btHeaderOK);
		assertEquals(app().getString(R.string.strFavoritedMe), text(screen, R.id.tvHeaderTitle));
		assertEquals(List.of(z), names(fav.FavoritedItems));
		assertEquals(1, list.getAdapter().getCount());
		// In the favorited-me view a long click does nothing and returns false.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		click(screen, R.id.btHeaderOK);
		// Back in my favorites, a long click on row 1 (x) asks to remove it.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		idle();
		answer(app().getString(R.string.strRemoveFavorited), AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of(y), names(fav.FavoriteItems));
		assertEquals(1, list.getAdapter().getCount());
		// x was already removed, so removing it again returns false.
		assertFalse(fav.RemoveFavorite(x));
	}
}
