/*
 * Runs the list screen end to end. Each test clears the storage folder and launches through
 * StartApp.launch, so the launcher unpacks the bundled packages. It then works the ListView rows,
 * dialogs, menu and buttons, and checks the database columns, files, toasts and wallpaper bitmap
 * that result. Helpers find a row by its content id each time, because positions shift as rows are
 * added or removed.
 */
package com.calladex.wallpaper.lh_00014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.ShadowClearingWallpaperManager.class)
public class WallpaperListTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private LiveHomeActivity home;
	private ListView list;

	@Before
	public void newInstall() {
		// Utils keeps the first test's storage folder; each test starts with it empty.
		com.wp.model.CommenShare.deleteFolder(Utils.rootSd);
	}

	private void launch() throws Exception {
		home = StartApp.launch();
		list = home.findViewById(R.id.showpaper);
	}

	/**
	 * -1 means the id is not listed, which several tests assert.
	 */
	private int position(String contentId) {
		for (int i = 0; i < list.getCount(); i++) {
			if (contentId.equals(column(i, LiveHomeDao.CONTENT_ID))) {
				return i;
			}
		}
		return -1;
	}

	private String column(int position, String name) {
		// The list's items are Cursor rows, so the column is read at the position asked for.
		Cursor cursor = (Cursor) list.getItemAtPosition(position);
		return cursor.getString(cursor.getColumnIndex(name));
	}

	private View row(String contentId) {
		// A new view each time, so it shows the current state, such as the selected background.
		return list.getAdapter().getView(position(contentId), null, list);
	}

	private void tap(String contentId) {
		// Reset first, so the latest dialog is the one this tap opens.
		ShadowDialog.reset();
		list.performItemClick(row(contentId), position(contentId), 0);
	}

	private boolean longPress(String contentId) {
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		// Calls the listener directly and ignores its return value; the result is whether an alert
		// dialog appeared.
		list.getOnItemLongClickListener().onItemLongClick(list, row(contentId), position(contentId), 0);
		return ShadowAlertDialog.getLatestAlertDialog() != null;
	}

	private void answer(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// settle lets the button's work finish, including activities or services it starts.
		StartApp.settle();
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String folder(String contentId) {
		return column(position(contentId), LiveHomeDao.FOLDERPATH);
	}

	private void download(String name) throws Exception {
		// LuancherActivity unpacks from rootSd/download on every start.
		File downloads = new File(Utils.rootSd, "download");
		downloads.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/" + name)) {
			// Files.copy throws if the target exists; the @Before delete ensures it does not.
			Files.copy(in, new File(downloads, name).toPath());
		}
	}

	private Bitmap wallpaper() {
		// Returns null once the wallpaper is cleared through ShadowClearingWallpaperManager.
		return shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	private static int icon(View row) {
		// The top-left pixel tells rows apart by colour and also shows the lock drawn over a
		// locked icon.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_icon)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static int background(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void launchListsBundledAndDownloadedPackages() throws Exception {
		download("mine.freewp");
		download("broken.freewp");
		launch();

		// The 10 bundled packages, which other tests list alone, plus mine.freewp; broken.freewp
		// adds none.
		assertEquals(11, list.getCount());
		assertEquals("1", column(position("8953"), LiveHomeDao.CONTENT_TYPE));
		assertEquals("0", column(position("9001"), LiveHomeDao.CONTENT_TYPE));
		// A package taken from download is removed there once unpacked.
		assertFalse(new File(Utils.rootSd, "download/mine.freewp").exists());
		// the package without a background leaves no row and no folder, and its file stays
		assertEquals(-1, position("9002"));
		assertTrue(new File(Utils.rootSd, "download/broken.freewp").exists());
		// One folder per listed row: the broken package left none behind.
		assertEquals(11, new File(Utils.decodePath).list().length);

		View withLines = row("8953");
		assertEquals("Crimson wallpaper", StartApp.text(withLines, R.id.list_title));
		assertEquals("Crimson home screen\none colour, no art", StartApp.text(withLines, R.id.list_des));
		assertTrue(StartApp.text(withLines, R.id.list_date).startsWith(context.getString(R.string.downtime)));
		assertEquals(View.GONE, row("8956").findViewById(R.id.list_des).getVisibility());
		assertEquals(Color.parseColor("#E53935"), icon(withLines));
		// The registration broadcast is the first one the application sent.
		assertEquals(context.getPackageName() + ".GCM.REGISTER", shadowOf(home.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void launchReappliesTheCurrentWallpaper() throws Exception {
		launch();
		tap("8954");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Clearing goes through ShadowClearingWallpaperManager, so no bitmap is left before the
		// second launch must set it again.
		WallpaperManager.getInstance(context).clear();
		launch();

		assertNotNull(wallpaper());
	}

	@Test
	public void packageWhoseFolderIsGoneLeavesTheList() throws Exception {
		launch();
		com.wp.model.CommenShare.deleteFolder(folder("8954"));
		launch();

		// The 10 bundled rows, less the one whose folder was deleted.
		assertEquals(9, list.getCount());
		assertEquals(-1, position("8954"));
	}

	@Test
	public void bannerRotatesAndOpensItsPage() throws Exception {
		launch();
		ImageView banner = home.findViewById(R.id.banner_imageview);
		int shown = shadowOf(banner.getDrawable()).getCreatedFromResId();
		// Advances the main looper's clock 15 s, within which the banner must change image.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		assertNotEquals(shown, shadowOf(banner.getDrawable()).getCreatedFromResId());

		banner.performClick();
		// Taken straight from the activity's shadow, since settle leaves an intent for another app
		// queued.
		assertEquals("http://banner.example/", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void setThenRemoveWallpaper() throws Exception {
		launch();
		tap("8953");
		assertEquals(context.getString(R.string.wallpaper_set), message());
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.set_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("yes", column(position("8953"), LiveHomeDao.BESETWALLPAPER));
		assertEquals(context.getColor(R.color.item_selected_color), background(row("8953")));
		int color = wallpaper().getPixel(0, 0);
		// Each channel may be up to 8 off #E53935, the colour of this package's icon in the first
		// test.
		assertEquals(0xE5, Color.red(color), 8);
		assertEquals(0x39, Color.green(color), 8);
		assertEquals(0x35, Color.blue(color), 8);

		// Tapping the current wallpaper again asks to remove it instead.
		tap("8953");
		assertEquals(context.getString(R.string.remove_wp), message());
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.remove_toast), ShadowToast.getTextOfLatestToast());
		assertEquals("no", column(position("8953"), LiveHomeDao.BESETWALLPAPER));
		// Removing clears the system wallpaper, not only the column.
		assertNull(wallpaper());
	}

	@Test
	public void deleteCurrentPackage() throws Exception {
		launch();
		tap("8955");
		// Setting 8955 first makes the delete below hit the current wallpaper.
		answer(DialogInterface.BUTTON_POSITIVE);
		// Read before the delete, since the row and its path leave the list.
		String folder = folder("8955");

		assertTrue(longPress("8955"));
		assertEquals(context.getString(R.string.dia_title), message());
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(-1, position("8955"));
		assertEquals(9, list.getCount());
		assertFalse(new File(folder).exists());
		// Deleting the current package also clears the wallpaper.
		assertNull(wallpaper());
	}

	@Test
	public void deleteAllOnlyAfterYes() throws Exception {
		launch();
		RoboMenu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));
		// Item 0 is the delete-all entry.
		home.onOptionsItemSelected(menu.getItem(0));
		assertEquals(context.getString(R.string.delete_title), message());
		answer(DialogInterface.BUTTON_NEUTRAL);
		// NEUTRAL dismisses the dialog with all 10 folders kept.
		assertEquals(10, new File(Utils.decodePath).list().length);

		home.onOptionsItemSelected(menu.getItem(0));
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(context.getString(R.string.end_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
		// The decodePath folder itself is removed, not only emptied.
		assertFalse(new File(Utils.decodePath).exists());
	}

	@Test
	public void linkRowOpensItsPageAndCannotBeDeleted() throws Exception {
		launch();
		ContentValues values = new ContentValues();
		values.put(LiveHomeDao.CONTENT_ID, "link");
		// Type 3 with a URL in CONTENT_DOWNLOAD makes a row that opens that URL; the icon path
		// points at 8957's preview file.
		values.put(LiveHomeDao.CONTENT_TYPE, 3);
		values.put(LiveHomeDao.CONTENT_DOWNLOAD, "http://link.example/");
		values.put(LiveHomeDao.CONTENT_ICON, folder("8957") + "/icon.prv");
		values.put(LiveHomeDao.CONTENT_TITLE, "A link");
		values.put(LiveHomeDao.CONTENT_DESCRIPTION, "");
		values.put(LiveHomeDao.BESETWALLPAPER, "no");
		// DATA_VALID true lets the row be listed.
		values.put(LiveHomeDao.DATA_VALID, true);
		LiveHomeDao dao = new LiveHomeDao(context);
		dao.insertTableByCv(LiveHomeDao.TB_NAME, null, values);
		dao.close();
		// The list is read from the database at launch, so the row appears only after this.
		launch();

		tap("link");
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://link.example/", view.getDataString());
		// No dialog appears: a link row offers no delete.
		assertFalse(longPress("link"));
	}

	@Test
	public void lockedPackageAsksForBillingOnly() throws Exception {
		launch();
		ContentValues values = new ContentValues();
		values.put(LiveHomeDao.CONTENT_TYPE, 2);
		LiveHomeDao dao = new LiveHomeDao(context);
		// Type 2 is drawn and handled as locked while Utils.Billing is false.
		dao.updateTableByCv(LiveHomeDao.TB_NAME, values, LiveHomeDao.CONTENT_ID + "='8958'");
		dao.close();
		launch();

		// the lock is drawn over the icon's top
		assertEquals(Color.parseColor("#212121"), icon(row("8958")));
		tap("8958");
		assertTrue(message().contains("google play billing"));
		// Only the billing dialog is shown, with no set-wallpaper question.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertFalse(longPress("8958"));
	}

	@Test
	public void topButtonsOpenPagesAndRefresh() throws Exception {
		launch();
		// The top buttons are found by these fixed negative ids, not by R.id entries.
		home.findViewById(-1001).performClick();
		assertEquals(context.getString(R.string.web_url), shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(-1002).performClick();
		assertEquals(context.getString(R.string.help_url), shadowOf(home).getNextStartedActivity().getDataString());

		// Refresh finishes this activity and starts a new list, which settle builds and returns.
		home.findViewById(-1003).performClick();
		assertTrue(home.isFinishing());
		LiveHomeActivity refreshed = (LiveHomeActivity) StartApp.settle();
		assertNotEquals(home, refreshed);
		// All 10 bundled rows are read again.
		assertEquals(10, ((ListView) refreshed.findViewById(R.id.showpaper)).getCount());
	}

	@Test
	public void withoutStorageOnlyTheExitDialogShows() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built directly, without StartApp.launch, so no launcher work runs and storage stays
		// removed.
		Robolectric.buildActivity(LiveHomeActivity.class).setup().pause().stop();

		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.no_sd), shadowOf(dialog).getMessage().toString());
		assertEquals(context.getString(R.string.exitapp), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void backShowsTheAdWhichFinishes() throws Exception {
		launch();
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void searchKeyIsSwallowed() throws Exception {
		launch();
		// true means the activity consumed the key instead of passing it on.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
	}
}
