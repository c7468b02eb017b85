/*
 * Shares the static activities list with PushTest and WallpaperListTest through launch, start and
 * settle. launch empties the list and starts LuancherActivity, and start builds each activity from
 * its intent and appends its controller. settle loops until no service or in-app activity is
 * pending, then returns the last entry still running. start finds the class through the intent's
 * component, so only explicit intents for classes on the test classpath can be played.
 */
package com.calladex.wallpaper.lh_00014;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): Android's part, played under
 * Robolectric. It starts the app server stand-in, launches LuancherActivity with external storage
 * mounted, follows the activities and services the app starts, prints the wallpaper list and saves
 * the screen as target/screen.png. Its name keeps it out of the plain test run.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.ShadowClearingWallpaperManager.class)
public class StartApp {
	/**
	 * Kept in start order, which settle relies on to return the newest running activity.
	 */
	static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	@Test
	public void start() throws Exception {
		Uri server = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
		HttpServer appServer = AppServer.start(server.getPort());
		try {
			LiveHomeActivity home = launch();
			ListView list = home.findViewById(R.id.showpaper);
			for (int i = 0; i < list.getCount(); i++) {
				// A null convertView makes the adapter build a fresh row per position, so rows off
				// screen print as well.
				View row = list.getAdapter().getView(i, null, list);
				Cursor cursor = (Cursor) list.getAdapter().getItem(i);
				int type = cursor.getInt(cursor.getColumnIndex(LiveHomeDao.CONTENT_TYPE));
				// Type 2 rows print as locked unless Utils.Billing is set.
				System.out.println(text(row, R.id.list_title) + " | " + text(row, R.id.list_des).replace('\n', '/')
						+ " | " + text(row, R.id.list_date) + " | type " + type
						+ (type == 2 && !Utils.Billing ? " | locked" : " | open")
						+ ("yes".equals(cursor.getString(cursor.getColumnIndex(LiveHomeDao.BESETWALLPAPER))) ? " | current wallpaper" : ""));
			}
			View screen = home.getWindow().getDecorView();
			// NATIVE graphics mode makes draw fill real pixels into this bitmap.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved as target/screen.png; app server holds " + AppServer.ids);
		} finally {
			appServer.stop(0);
		}
	}

	/** Android drops the wallpaper when it is cleared; Robolectric's wallpaper service keeps it. */
	@Implements(WallpaperManager.class)
	public static class ShadowClearingWallpaperManager extends ShadowWallpaperManager {
		@Implementation
		protected void clearWallpaper(int which, int userId) {
			// A null bitmap is kept as no wallpaper, so the shadow's getBitmap for this flag then
			// returns null.
			setBitmap(null, null, false, which);
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Launches the app from its launcher entry and returns the list it opens. */
	static LiveHomeActivity launch() throws Exception {
		// LiveHomeActivity needs mounted storage; otherwise it shows only the no_sd dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Background work runs where it is started, so each step ends in a known state.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clearing both keeps an earlier launch's activities and queued intents out of this
		// settle.
		activities.clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		start(new Intent(RuntimeEnvironment.getApplication(), LuancherActivity.class));
		return (LiveHomeActivity) settle();
	}

	static Activity start(Intent intent) throws Exception {
		// Needs an explicit intent: getComponent is null otherwise, and this line throws
		// NullPointerException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through create, start and resume, so intents it starts in
		// onCreate are queued before settle looks.
		activities.add(Robolectric.buildActivity(type, intent).setup());
		return activities.get(activities.size() - 1).get();
	}

	/**
	 * Does Android's part until the app waits for the user: runs the main thread's work and the
	 * broadcasts, starts the app's own activities and services, and ends finished activities. An
	 * intent for another app is left for the caller. Returns the newest activity still running.
	 */
	static Activity settle() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (boolean busy = true; busy; ) {
			// Runs posted main-thread work, including delivered broadcasts, before the queues are
			// read.
			ShadowLooper.idleMainLooper();
			// Peek leaves the intent queued, so an intent for another app, with no component,
			// stays for the caller.
			Intent activity = app.peekNextStartedActivity();
			Intent service = app.getNextStartedService();
			busy = service != null || activity != null && activity.getComponent() != null;
			// With a service pending, the activity waits for a later pass; starting one activity
			// per pass lets the next pass see what it queued.
			if (busy && service == null) {
				start(app.getNextStartedActivity());
			}
			if (service != null) {
				Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				// startCommand(0, 1) delivers the intent with start id 1; the loop below then
				// polls every 5 ms for up to 10 s.
				ServiceController<? extends Service> controller = Robolectric.buildService(type, service).create().startCommand(0, 1);
				// An IntentService works on its own thread and stops itself when done.
				for (long end = System.currentTimeMillis() + 10000; !shadowOf(controller.get()).isStoppedBySelf()
						&& System.currentTimeMillis() < end; ) {
					Thread.sleep(5);
				}
				// On a phone a service that throws ends the app.
				if (!shadowOf(controller.get()).isStoppedBySelf()) {
					throw new IllegalStateException(type.getSimpleName() + " crashed or hung on " + service);
				}
				// Destroyed so the next start of this service builds a new instance.
				controller.destroy();
			}
			for (ActivityController<? extends Activity> controller : activities) {
				// isDestroyed keeps an activity from being torn down again on a later pass.
				if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
					controller.pause().stop().destroy();
				}
			}
		}
		Activity newest = null;
		for (ActivityController<? extends Activity> controller : activities) {
			// Later entries win, so the newest running activity is returned, or null if all have
			// finished.
			newest = controller.get().isFinishing() ? newest : controller.get();
		}
		return newest;
	}
}
