package com.sydavio.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydavio.core.dazClient;
import com.sydavio.service.dazService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host's part for the app under Robolectric against the stand-in servers: runs the
 * services the app starts, idles the main looper, follows the activities the app opens, and gives
 * second users as plain Smack clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class, TabShadows.RealActivityGroup.class,
		TabShadows.RealTabActivity.class, TabShadows.RealParentActivity.class, TabShadows.NoSandboxAuthority.class })
public abstract class AppTest {

	public static final String PASS = "secret1";
	private static final String RUN = Long.toString(System.currentTimeMillis() % 100000000, 36);
	private static int count;

	protected ServiceController<dazService> service;
	protected final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	/** A user name no earlier run has used. */
	public static String uniq(String prefix) {
		return prefix + RUN + (++count);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds; Smack answers on its own threads. */
	public void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			runServices();
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Creates (once) and starts the service for each startService the app made; stops it likewise. */
	public void runServices() {
		ShadowApplication shadow = shadowOf(app());
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			if (service == null)
				service = Robolectric.buildService(dazService.class, intent).create();
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadow.getNextStoppedService()) != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
	}

	/** Starts the service as the launcher does, without a screen. */
	public dazService startService(int startfrom) {
		app().startService(new Intent(app(), dazService.class).putExtra("startfrom", startfrom));
		runServices();
		idle();
		return service.get();
	}

	public <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	/** Waits for the app to start an activity of that class; the Intent it started it with. */
	public Intent started(final Class<?> cls) {
		final Intent[] started = new Intent[1];
		await("start of " + cls.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
					started[0] = next;
			return started[0] != null;
		});
		return started[0];
	}

	/** Waits for the app to start an activity of that class and opens it as the system would. */
	public <T extends Activity> T follow(Class<T> cls) {
		return open(cls, started(cls));
	}

	/** Waits until the latest toast shows that text. */
	public void toast(int res) {
		String text = app().getString(res);
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Registers a new account with the stand-in server. */
	public static void account(String name) throws XMPPException {
		XMPPConnection conn = connection();
		new AccountManager(conn).createAccount(name, PASS, new HashMap<String, String>());
		conn.disconnect();
	}

	private static XMPPConnection connection() throws XMPPException {
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration("im-host.example", 5222, "im-host.example"));
		conn.connect();
		return conn;
	}

	/** A second user: a new account, logged in with a plain Smack client. */
	public XMPPConnection peer(String name) throws XMPPException {
		account(name);
		XMPPConnection conn = connection();
		conn.login(name, PASS);
		peers.add(conn);
		return conn;
	}

	/** The app's service running and logged in as a new user. */
	public dazService loggedIn(String name) throws XMPPException {
		account(name);
		dazService s = startService(0);
		if (dazService.client.login(name, PASS) != 0)
			fail("login of " + name);
		return s;
	}

	/** Counts the requests of that class the app's own connection sends from now on. */
	public static AtomicInteger sends(Class<? extends IQ> request) throws Exception {
		Field f = dazClient.class.getDeclaredField("connection");
		f.setAccessible(true);
		final AtomicInteger n = new AtomicInteger();
		((XMPPConnection) f.get(dazService.client)).addPacketSendingListener(p -> n.incrementAndGet(), new PacketTypeFilter(request));
		return n;
	}

	public static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	@After
	public void stopAll() {
		if (dazService.client != null)
			dazService.client.disconnect();
		for (XMPPConnection conn : peers)
			conn.disconnect();
		if (service != null)
			service.destroy();
	}
}
