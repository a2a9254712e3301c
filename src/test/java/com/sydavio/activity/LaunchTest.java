/*
 * Covers the two ways the splash screen ends: with no saved account it opens login, and with the
 * server stopped it shows the network-error toast, finishes, and leaves no service running.
 */
package com.sydavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydavio.service.dazService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launch from SplashActivity. */
public class LaunchTest extends AppTest {

	@Test
	public void withoutSavedAccountTheLoginScreenOpens() {
		open(SplashActivity.class);
		follow(LoginActivity.class);
	}

	@Test
	public void withTheServerStoppedTheNetworkErrorShowsAndTheServiceStops() throws Exception {
		server("stop");
		// The server is started again in finally, so later tests find it running even if an
		// assertion here fails.
		try {
			final SplashActivity splash = open(SplashActivity.class);
			await("the splash screen to close", () -> splash.isFinishing());
			assertEquals(app().getString(R.string.strStatusNetWorkError), ShadowToast.getTextOfLatestToast());
			assertNull(service);
		} finally {
			server("start");
		}
	}

	private static void server(String command) throws Exception {
		// waitFor blocks until the script has finished.
		new ProcessBuilder("bash", "stubs/server.sh", command).inheritIO().start().waitFor();
	}
}
