/*
 * Drives push registration and messages through the app under Robolectric, with a real local HTTP
 * server on the port of server_url. Registration starts from the broadcast LuancherActivity sends,
 * and messages go straight to GCMIntentService as JSON in the message extra. StartApp.settle runs
 * the resulting services until they stop, so each assertion sees finished work.
 */
package com.calladex.wallpaper.lh_00014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import appserver.AppServer;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Uri.getPort gives -1 when server_url names no port, so both servers here need an explicit
	 * one.
	 */
	private final int port = Uri.parse(context.getString(R.string.server_url)).getPort();

	@Before
	public void runBackgroundWorkInPlace() {
		// AsyncTasks then run on the calling thread; AppServer.ids is static, so it is emptied for
		// each test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppServer.ids.clear();
	}

	private void broadcast(String action) throws Exception {
		context.sendBroadcast(new Intent(context.getPackageName() + action));
		// settle throws if a started service crashes or does not stop within its wait, which fails
		// the test.
		StartApp.settle();
	}

	private ShadowNotificationManager push(String message) throws Exception {
		context.startService(new Intent(GCMBaseIntentService.ACTION_MESSAGE)
				.setClass(context, GCMIntentService.class).putExtra("message", message));
		StartApp.settle();
		return shadowOf(context.getSystemService(NotificationManager.class));
	}

	@Test
	public void registrationReachesTheAppServerOnceAndUnregisterTellsIt() throws Exception {
		HttpServer server = AppServer.start(port);
		try {
			broadcast(".GCM.REGISTER");
			// This is the id stored by registration; the server set must hold exactly this id.
			String regId = GCMRegistrar.getRegistrationId(context);
			assertEquals(Set.of(regId), AppServer.ids);
			assertTrue(GCMRegistrar.isRegisteredOnServer(context));

			// A second request keeps the same id, and the server still holds one entry.
			broadcast(".GCM.REGISTER");
			assertEquals(regId, GCMRegistrar.getRegistrationId(context));
			assertEquals(Set.of(regId), AppServer.ids);

			broadcast(".GCM.UNREGISTER");
			assertEquals("", GCMRegistrar.getRegistrationId(context));
			assertTrue(AppServer.ids.isEmpty());
			assertFalse(GCMRegistrar.isRegisteredOnServer(context));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void idTheServerRefusesIsDropped() throws Exception {
		// Bound to the same port, this server answers 503 to every path, so post never sees a 200.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		refusing.createContext("/", exchange -> {
			// -1 means the response has no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		refusing.start();
		try {
			broadcast(".GCM.REGISTER");
			assertFalse(GCMRegistrar.isRegisteredOnServer(context));
			// the next start tries the kept id again, and drops it when the server refuses it
			broadcast(".GCM.REGISTER");
			assertEquals("", GCMRegistrar.getRegistrationId(context));
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void pushedMessageBecomesANotificationThatOpensItsUrl() throws Exception {
		push("{\"id\":7,\"title\":\"New wallpapers\",\"des\":\"Ten more\",\"url\":\"http://news.example/\"}");
		// Both payloads use id 7, so the second replaces the first and one notification remains.
		ShadowNotificationManager notifications = push("{\"id\":7,\"title\":\"Newer wallpapers\",\"des\":\"Five more\",\"url\":\"http://news.example/5\"}");

		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(7);
		assertEquals("Newer wallpapers", notification.tickerText.toString());
		assertEquals("Newer wallpapers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Five more", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		// An equality check, not a bit test: sound must be the only default.
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// getSavedIntent reads the intent the PendingIntent wraps, the one sent when the
		// notification is tapped.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.example/5", open.getDataString());
	}

	@Test
	public void payloadMissingAKeyPostsNothing() throws Exception {
		assertEquals(0, push("{\"id\":7,\"title\":\"No link\",\"des\":\"Ten more\"}").size());
		// A null extra must neither post nor crash the service, which settle would report.
		assertEquals(0, push(null).size());
	}
}
