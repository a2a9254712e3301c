/*
 * Drives the account screens and the service's client end to end under Robolectric. Each test sets
 * up an account and saved credentials through the shared test base, launches an activity and
 * follows the screens it starts. It then checks the client's login state, the saved preferences
 * and the toasts or dialogs shown. The helpers below write straight into the preferences the app
 * reads and patch the package's version name, so each must run before the launch or check that
 * reads them. Two tests reach past the UI: one broadcasts boot completion, and one opens a second
 * XMPP connection to close the app's session.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.sydavio.core.dazClient;
import com.sydavio.service.dazService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch with a saved account, version check, log in, register, boot, reconnect, log out
 * and launch again (HomeTest has the Settings exit question stopping the service).
 */
public class AccountsTest extends AppTest {

	/**
	 * Opens the dazclient preferences in private mode (0); the login and register tests assert the
	 * saved name and password here, so the app stores them in this same file.
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences("dazclient", 0);
	}

	private static void save(String name, String password) {
		// commit writes synchronously before returning, so the saved account is in place before
		// the test opens an activity.
		prefs().edit().putString("username", name).putString("password", password).commit();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Rewrites the versionName the package manager reports for this app; changing it changes what
	 * checkVersion returns, so it must be set before the check or the splash launch runs.
	 */
	private static void version(String v) {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = v;
	}

	@Test
	public void launchWithASavedAccountReachesHome() throws Exception {
		String name = uniq("acl");
		account(name);
		save(name, PASS);
		// With a valid saved account the splash screen logs in by itself and goes straight to
		// home, and the client's username must equal the saved one.
		open(SplashActivity.class);
		follow(HomeActivity.class);
		assertTrue(dazService.client.isAuthenticated());
		assertEquals(name, dazService.client.username);
	}

	@Test
	public void launchWithAWrongSavedPasswordOpensLogin() throws Exception {
		String name = uniq("acw");
		account(name);
		save(name, "wrong");
		// The saved password is wrong, so splash must fall back to the login screen and leave the
		// client unauthenticated.
		open(SplashActivity.class);
		follow(LoginActivity.class);
		assertFalse(dazService.client.isAuthenticated());
	}

	@Test
	public void versionCheckAnswersByTheServersAllowedAndNewestVersions() throws Exception {
		loggedIn(uniq("acv"));
		// Each version expects the answer at the same index: 1.0 gives 0, 0.9 gives 1 and 2.0
		// gives 2; the version text is the assertion message, so a failure names the version.
		String[] versions = { "1.0", "0.9", "2.0" };
		int[] answers = { 0, 1, 2 };
		for (int i = 0; i < versions.length; i++) {
			version(versions[i]);
			assertEquals(versions[i], answers[i], dazService.client.checkVersion());
		}
	}

	@Test
	public void anAllowedOldVersionShowsTheUpdateDialogAndLaterContinues() throws Exception {
		String name = uniq("acu");
		account(name);
		save(name, PASS);
		version("0.9");
		open(SplashActivity.class);
		await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button dismisses the update prompt and lets the launch carry on to home.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		follow(HomeActivity.class);
	}

	@Test
	public void aDisallowedVersionShowsTheUpdateDialog() throws Exception {
		String name = uniq("acd");
		account(name);
		save(name, PASS);
		// Here the dialog must carry the update message, and the splash screen stays open instead
		// of moving on.
		version("0.8");
		SplashActivity splash = open(SplashActivity.class);
		await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app().getString(R.string.strStatusUpdateMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void logInWithAWrongThenTheRightPasswordOpensHomeAndSavesIt() throws Exception {
		String name = uniq("acg");
		account(name);
		startService(61);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.txtLoginEmail, name);
		type(login, R.id.txtLoginPassword, "wrong");
		// A wrong password shows the email error toast and keeps the same login screen open for a
		// retry.
		click(login, R.id.btLoginOK);
		toast(R.string.strStatusEmailError);
		assertFalse(login.isFinishing());
		type(login, R.id.txtLoginPassword, PASS);
		click(login, R.id.btLoginOK);
		follow(HomeActivity.class);
		// Only after the successful login are the name and password written to the preferences and
		// the login screen finished.
		assertTrue(login.isFinishing());
		assertEquals(name, prefs().getString("username", null));
		assertEquals(PASS, prefs().getString("password", null));
	}

	@Test
	public void logInChecksItsFieldsAndHasNoForgottenPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// With every field empty, the name check comes first, then the password check, so each
		// click surfaces the next missing field.
		click(login, R.id.btLoginOK);
		assertEquals(app().getString(R.string.strStatusEmailEmpty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.txtLoginEmail, "ab");
		click(login, R.id.btLoginOK);
		assertEquals(app().getString(R.string.strStatusPassEmpty), ShadowToast.getTextOfLatestToast());
		// The forgotten password button only shows the not supported toast.
		click(login, R.id.btLoginForgetPassword);
		assertEquals(app().getString(R.string.strStatusNotSupport), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerLogsInAndSavesAndTheSameNameAgainShowsExists() throws Exception {
		String name = uniq("acr");
		startService(61);
		register(name);
		follow(HomeActivity.class);
		assertTrue(dazService.client.isAuthenticated());
		assertEquals(name, prefs().getString("username", null));
		// The same name again gives the exists toast, and a name with a double quote gives the
		// register error; neither attempt changes the saved username.
		register(name);
		toast(R.string.strStatusEmailExsit);
		register("a\"b");
		toast(R.string.strStatusRegirsterError);
		assertEquals(name, prefs().getString("username", null));
	}

	/**
	 * Walks the two-step sign-up: RegisterActivity takes the name and the password twice, then
	 * NickNameActivity takes a nickname shaped like a mail address, since text without one is
	 * refused with the email hint.
	 */
	private NickNameActivity register(String name) {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.txtRegisterEmail, name);
		type(reg, R.id.txtRegisterPassword, PASS);
		type(reg, R.id.txtRegisterPasswordConform, PASS);
		click(reg, R.id.btRegisterOK);
		NickNameActivity nick = follow(NickNameActivity.class);
		type(nick, R.id.txtNickName, name + "@mail.example");
		click(nick, R.id.btNickNameOK);
		return nick;
	}

	@Test
	public void registerChecksItsInputsAndBackWalksBack() throws Exception {
		// Built by hand rather than through open so the test holds the controller and can drive
		// the lifecycle below.
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = screen.get();
		click(reg, R.id.btRegisterOK);
		assertEquals(app().getString(R.string.strStatusNickNameEmpty), ShadowToast.getTextOfLatestToast());
		// A space in the name is refused as an invalid character before the password is checked.
		type(reg, R.id.txtRegisterEmail, "a b");
		click(reg, R.id.btRegisterOK);
		assertEquals(app().getString(R.string.strStatusInvalidChar), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtRegisterEmail, "ab");
		click(reg, R.id.btRegisterOK);
		assertEquals(app().getString(R.string.strStatusPassEmpty), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtRegisterPassword, "p1");
		type(reg, R.id.txtRegisterPasswordConform, "p2");
		// away from the app and back: what was typed stays
		screen.pause().stop().restart().resume();
		assertEquals("ab", text(reg, R.id.txtRegisterEmail));
		assertEquals("p2", text(reg, R.id.txtRegisterPasswordConform));
		click(reg, R.id.btRegisterOK);
		assertEquals(app().getString(R.string.strStatusPassNotSame), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtRegisterPasswordConform, "p1");
		click(reg, R.id.btRegisterOK);
		NickNameActivity nick = follow(NickNameActivity.class);
		type(nick, R.id.txtNickName, "no mail");
		click(nick, R.id.btNickNameOK);
		assertEquals(app().getString(R.string.strStatusEmailHint), ShadowToast.getTextOfLatestToast());
		// Back from the nickname screen returns to the register screen with its fields still
		// filled, and back from there leads to login.
		nick.onBackPressed();
		reg = follow(RegisterActivity.class);
		assertEquals("ab", text(reg, R.id.txtRegisterEmail));
		assertEquals("p1", text(reg, R.id.txtRegisterPasswordConform));
		reg.onBackPressed();
		follow(LoginActivity.class);
	}

	@Test
	public void bootLogsInWithTheSavedAccount() throws Exception {
		String name = uniq("acb");
		account(name);
		save(name, PASS);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast alone starts the service and logs in from the saved account; the
		// await polls until the service exists and the client is authenticated.
		await("login after boot", () -> service != null && dazService.client.isAuthenticated());
		assertEquals(name, dazService.client.username);
		// launched afterwards, the app goes straight home
		open(SplashActivity.class);
		follow(HomeActivity.class);
	}

	@Test
	public void theLoginThreadsPathLogsInAgainAfterTheConnectionDrops() throws Exception {
		String name = uniq("acc");
		loggedIn(name);
		// the same resource logging in elsewhere makes the server close the app's session
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("im-host.example", 5222, "im-host.example"));
		other.connect();
		peers.add(other);
		other.login(name, PASS);
		// Kept in a final local so the lambdas and the thread below can use it.
		final dazClient client = dazService.client;
		await("the dropped session", () -> !client.isAuthenticated());
		// what the service's login thread runs after its sleep, on a thread of its own
		final int[] result = { -1 };
		Thread thread = new Thread(() -> {
			if (client.loadPreferences() == 0) {
				client.openDatabase();
				result[0] = client.login();
			}
		});
		thread.start();
		// join waits for the thread, so result is read only after login has returned.
		thread.join();
		assertEquals(0, result[0]);
		assertTrue(client.isAuthenticated());
		assertEquals(name, client.username);
	}

	@Test
	public void afterTheHomeMenusExitTheNextLaunchLogsInAgain() throws Exception {
		loggedIn(uniq("aco"));
		HomeActivity home = open(HomeActivity.class);
		// A RoboMenu is filled by the activity's own menu code so the Exit item can be found by
		// its title and selected directly.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findMenuItem(app().getString(R.string.strExit)));
		// Logout happens after the selection returns, hence the await; the next splash launch must
		// then log in again from the saved account.
		await("logout", () -> !dazService.client.isAuthenticated());
		assertTrue(home.isFinishing());
		open(SplashActivity.class);
		follow(HomeActivity.class);
		assertTrue(dazService.client.isAuthenticated());
	}
}
