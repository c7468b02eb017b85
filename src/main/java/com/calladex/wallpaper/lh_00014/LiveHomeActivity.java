/*
 * Lists wallpaper rows from the "wallpaperhome" table and lets the user apply, unset or delete
 * them, while a banner image above the list rotates. onCreate scales the header bitmap and wires
 * the buttons. If CommenShare reports storage available, it starts doInBack, which validates data
 * on a worker thread, then opens the shared cursor, fills the parallel bitmaps list and attaches
 * MyCursorAdapter. The cursor and bitmaps list are shared by the adapter, the click listeners and
 * the dialog handlers. The confirm handlers of dialogs 0, 2 and 3 close the cursor, requery with
 * sortOrder and rebuild bitmaps so that list positions keep matching. Applying a wallpaper goes
 * through setWallp, which inverts the first 100 bytes of the stored file, decodes it, scales it
 * with createBp and passes it to WallpaperManager.
 */
package com.calladex.wallpaper.lh_00014;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wp.model.CommenShare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class LiveHomeActivity extends AdvActivity {

	ImageView url_help;

	ImageView url_forword;

	ImageView refresh;

	/**
	 * Used only to read the device id into Utils.IMEI during onCreate.
	 */
	TelephonyManager telephony;

	/**
	 * prefs and editor are set only when storage is available; onPause returns early while editor
	 * is null.
	 */
	SharedPreferences prefs;

	SharedPreferences.Editor editor;

	ListView list;

	/**
	 * Created in doInBack.onPostExecute, so handlers that call notifyDataSetChanged need that task
	 * to have finished.
	 */
	MyCursorAdapter adapter;
	
	/**
	 * Pixel size read in onCreate; setWallp and createBp treat twice screenWidth as the wallpaper
	 * width.
	 */
	int screenWidth;
	
	int screenHeight;

	public final String tag = "LiveHomeActivity";

	/**
	 * Stays null when storage is missing; onCreateOptionsMenu then returns false and no menu is
	 * shown.
	 */
	private LiveHomeDao dao = null;

	/**
	 * Holds a column name, set to "content_order" in onCreate, used both for title sorting and for
	 * reading ct_title.
	 */
	String c_title;

	String c_time;

	String c_des;

	/**
	 * Id of the row last tapped; dialogs 0, 2 and 3 build their WHERE clauses from it.
	 */
	String ct_id = "";

	String ct_title = "";

	/**
	 * Row type copied from c_type: 0 and 1 allow long-press delete, 2 needs Utils.Billing, 3 opens
	 * the c_durl link.
	 */
	int ct_type = 0;

	/**
	 * Folder of the last tapped row; dialog 0 deletes it after removing the row.
	 */
	String fold_path = "";

	/**
	 * Image file path that SetWallBack and SetWallPre pass to setWallp; it must be set before
	 * either task runs.
	 */
	String wall_path = "";

	String ct_des = "";
	
	ImageView banner_iv;

	/**
	 * Sort flags restored from prefs in onCreate and saved in onPause; doInBack turns them into
	 * sortOrder.
	 */
	boolean titleAscending = false;
	boolean timeAscending = true;
	boolean sortByTime = true;
	/**
	 * SQL ORDER BY text reused by every requery of the list, so all rebuilt cursors keep the same
	 * order.
	 */
	String sortOrder = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen size is read before anything else because the header scaling below and later
		// wallpaper sizing depend on it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		setContentView(R.layout.main);
		Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.banner);
		
		Matrix mx=new Matrix();
		// Scales the banner to the full screen width while keeping its aspect ratio, e.g. a
		// 1080-pixel screen and a 540x100 banner give scale 2.0 and a 1080x200 result.
		float scale =(float)screenWidth/topBitmap.getWidth();
		mx.setScale(scale,scale);
		
		Bitmap bgBitmapZoom = Bitmap.createBitmap(screenWidth ,(int)(scale*topBitmap.getHeight()), Bitmap.Config.ARGB_8888);     
		Canvas canvas = new Canvas(bgBitmapZoom);   
		// Turns on anti-aliasing and bitmap filtering so the enlarged banner is smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));   
		canvas.drawBitmap(topBitmap, mx, null); 
		
		ImageView bar_bg = (ImageView)findViewById(R.id.bar_bg);
		bar_bg.setImageBitmap(bgBitmapZoom);
		
		this.setView(bar_bg);
		
		banner_iv = (ImageView)findViewById(R.id.banner_imageview);
		banner_iv.setOnClickListener(buttonClickListener);

		url_forword = (ImageView)findViewById(R.id.url_forword);
		// The replaced ids are the values buttonClickListener switches on as -1001, -1002 and
		// -1003 to tell these three buttons apart.
		url_forword.setId(-1001);
		url_forword.setOnClickListener(buttonClickListener);
		url_help = (ImageView)findViewById(R.id.url_help);
		url_help.setId(-1002);
		url_help.setOnClickListener(buttonClickListener);
		refresh = (ImageView)findViewById(R.id.refresh);
		refresh.setId(-1003);
		refresh.setOnClickListener(buttonClickListener);
		
		// IMEI
		telephony = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stores the device id, prefixed with an underscore, in a static field on Utils.
		Utils.IMEI = "_" + telephony.getDeviceId();
		// Reset so the first list load may apply the flagged wallpaper once.
		wallpaperSet = false;
		// Without storage no DAO or list is built, and dialog 1 offers only to exit the app.
		if (CommenShare.isSDavailable()) {
			prefs = getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
			editor = prefs.edit();

			titleAscending = prefs.getBoolean("titleclick", false);
			timeAscending = prefs.getBoolean("timeclick", true);
			sortByTime = prefs.getBoolean("clicktime", true);
			
			dao = new LiveHomeDao(LiveHomeActivity.this);
			c_title = "content_order";

			// Validation and list setup run asynchronously; the list stays empty until
			// onPostExecute runs.
			new doInBack(LiveHomeActivity.this).execute();

		} else {
			showDialog(1);
		}
	}


	@Override
	protected void onResume() {
		// Removing pending messages first keeps a single 15-second rotation chain running, then
		// one is sent at once to show a banner immediately.
		bannerHandler.removeMessages(0);
		bannerHandler.sendEmptyMessage(0);
		// onStop closes the DAO, so it is reopened here when the activity returns.
		if(dao != null && !dao.isOpen()){
			dao = new LiveHomeDao(getApplicationContext());
		}
		super.onResume();
	}

	/**
	 * Runs ValidateData on a worker thread behind a non-cancelable progress dialog, then builds
	 * the cursor, bitmaps and adapter on the UI thread.
	 */
	public class doInBack extends AsyncTask<String, Void, Void> {

		private Context mContext;
		private ProgressDialog progressDialog;

		public doInBack(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			// checkDBRight runs off the UI thread; the list is not built until it returns.
			ValidateData vd = new ValidateData(LiveHomeActivity.this, dao);
			vd.checkDBRight();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			// The four flag combinations cover every case, so sortOrder is always set. With
			// sortByTime true the list sorts by create_time; with sortByTime false it sorts by the
			// c_title column with localized collation. timeAscending or titleAscending picks
			// ascending or descending.
			if (timeAscending && sortByTime) {
				sortOrder = "create_time asc";
			}
			if (!timeAscending && sortByTime) {
				sortOrder = "create_time desc";
			}
			if (titleAscending && !sortByTime) {
				sortOrder = c_title + " COLLATE LOCALIZED asc";
			}
			if (!titleAscending && !sortByTime) {
				sortOrder = c_title + " COLLATE LOCALIZED desc";
			}
			// Any failure while loading rows is only printed; the adapter is still created
			// afterwards.
			try {
				cursor = dao.queryDataCur(
								"wallpaperhome",
								"data_valid=1",
										sortOrder);
				// bitmaps is filled in cursor order, so index i in bitmaps belongs to cursor row
				// i, as getView expects.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Bitmap bp = returnBitmap(
							cursor.getString(cursor
									.getColumnIndex("content_icon")),
									cursor.getInt(cursor
											.getColumnIndex("c_type")));
					bitmaps.add(bp);
					String	beset_wall = cursor.getString(cursor
							.getColumnIndex("beset_wallpaper"));
					// Only the first row flagged "yes" (case-insensitive) starts SetWallPre, and
					// wallpaperSet keeps this to once per onCreate.
					if (beset_wall.toLowerCase().equals("yes")
							&& !wallpaperSet) {

						wall_path = cursor.getString(cursor
								.getColumnIndex("content_jpg"));

						new SetWallPre().execute();

						wallpaperSet = true;

					}
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter = new MyCursorAdapter(LiveHomeActivity.this);

			list = (ListView) findViewById(R.id.showpaper);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(itemClickListener);
			list.setOnItemLongClickListener(itemLongClickListener);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(getString(R.string.validatePaper));
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	// /////////////////delete wallpaper background
	public class DeleteWallBack extends AsyncTask<String, Void, Void> {

		private Context mContext;
		private ProgressDialog progressDialog;

		public DeleteWallBack(Context context) {
			mContext = context;
		}

		@Override
		protected Void doInBackground(String... params) {

			// Removes the folder at Utils.deletePath and every row of the table, because the null
			// WHERE clause matches all rows.
			CommenShare.deleteFolder(Utils.deletePath);

			dao.deleteRowData("wallpaperhome", null, null);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// The old cursor is closed and replaced with a fresh query of the remaining valid rows
			// before the adapter redraws.
			cursor.close();
			cursor = dao.queryDataCur("wallpaperhome", "data_valid=1", sortOrder);

			adapter.notifyDataSetChanged();
			Toast.makeText(LiveHomeActivity.this, R.string.end_delete,
					Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	// ///////////////set wallpaper background
	public class SetWallBack extends AsyncTask<String, Void, Boolean> {

		private Context mContext;
		private ProgressDialog progressDialog;

		public SetWallBack(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Reads wall_path at run time, so it uses whatever the click handler stored last.
			return setWallp(wall_path);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Redraws the list so the row background reflects the new beset_wallpaper flag; the
			// success toast appears only when setWallp returned true.
			adapter.notifyDataSetChanged();
			if (result) {
				Toast.makeText(LiveHomeActivity.this, R.string.set_suc,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(getString(R.string.list_set));
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Moves the shared cursor to the pressed row and copies its fields into the ct_ fields
			// that dialog 0 uses.
			cursor.moveToPosition(position);
			ct_id = cursor.getString(cursor
					.getColumnIndex("content_id"));
			ct_type = cursor.getInt(cursor
					.getColumnIndex("c_type"));
			ct_title = cursor.getString(cursor
					.getColumnIndex(c_title));
			ct_des = cursor.getString(cursor
					.getColumnIndex("content_dp"));
			fold_path = cursor.getString(cursor
					.getColumnIndex("folder_path"));

			// Only types 0 and 1 can be deleted this way; other types do nothing on long press.
			if (ct_type == 0
					|| ct_type == 1) {
				showDialog(0);
			}

			// Returns false, so the long click is reported as not consumed.
			return false;
		}
	};

	/** item click listenter **/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions the shared cursor and copies the row into wall_path and the ct_ fields
			// before any dialog reads them.
			cursor.moveToPosition(position);
			wall_path = cursor
					.getString(cursor.getColumnIndex("content_jpg"));
			ct_id = cursor.getString(cursor
					.getColumnIndex("content_id"));
			ct_type = cursor.getInt(cursor
					.getColumnIndex("c_type"));
			ct_title = cursor.getString(cursor
					.getColumnIndex(c_title));
			ct_des = cursor.getString(cursor
					.getColumnIndex("content_dp"));
			fold_path = cursor.getString(cursor
					.getColumnIndex("folder_path"));

			// Type 3 opens its c_durl link, type 2 without Utils.Billing shows the billing notice,
			// and every other case asks to set or remove the wallpaper.
			if (ct_type == 3) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri
						.parse(cursor.getString(cursor
								.getColumnIndex("c_durl")));
				intent.setData(uri);
				startActivity(intent);
			} else if (ct_type == 2 && !Utils.Billing) {
				gotoPlayBilling();
			} else {
				String	beset_wall = cursor.getString(cursor
						.getColumnIndex("beset_wallpaper"));
				// This comparison is case-sensitive, unlike the checks in doInBack and getView; a
				// flagged row opens the remove dialog 3, otherwise dialog 2.
				if (beset_wall.equals("yes")) {
					showDialog(3);
				} else {
					showDialog(2);
				}

				// Highlights the tapped row; the next notifyDataSetChanged rebuilds the views with
				// their normal colors.
				view.setBackgroundColor(getResources().getColor(R.color.item_onselect_color));
			}
		}
	};

	/** set wallpaper **/
	boolean wallpaperSet = false;
	
	/**
	 * Applies wall_path in the background with no progress dialog and ignores the result; doInBack
	 * uses it for the startup wallpaper.
	 */
	public class SetWallPre extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			
			setWallp(wall_path);
			return null;
		}
		
	}
	
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Dispatches on view id, including the negative ids assigned in onCreate.
			switch (v.getId()) {

			case R.id.list_icon:
				// The icon's tag is expected to hold the row position as an Integer; the row is
				// then offered directly in the set-wallpaper dialog 2.
				Integer whichone = (Integer) v.getTag();
				cursor.moveToPosition(whichone);
				wall_path = cursor.getString(cursor
								.getColumnIndex("content_jpg"));
				ct_id = cursor.getString(cursor
						.getColumnIndex("content_id"));
				ct_title = cursor.getString(cursor
						.getColumnIndex(c_title));
				ct_des = cursor.getString(cursor
						.getColumnIndex("content_dp"));
				fold_path = cursor.getString(cursor
						.getColumnIndex("folder_path"));
				showDialog(2);
				break;

			case -1001:
				gotoWeb(getString(R.string.web_url));
				break;
			case -1002:
				gotoWeb(getString(R.string.help_url));
				break;
			// Restarts through LuancherActivity without a transition animation and finishes this
			// activity.
			case -1003:
				Intent intent = new Intent(LiveHomeActivity.this,
						LuancherActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
				break;
			case R.id.banner_imageview:
				gotoWeb("http://banner.example/");
				break;
			} // end switch

		} // end onclick
	};

	/** set wallpaper **/
	public boolean setWallp(String path) {
		try {
			// The file's first 100 bytes are inverted by decodeIStream before BitmapFactory
			// decodes the stream.
			FileInputStream fs = new FileInputStream(new File(path));
			Bitmap bp = BitmapFactory.decodeStream(decodeIStream(fs, 100));
			fs.close();
			boolean isFull = false;
			int bpw = bp.getWidth();
			int bph = bp.getHeight();
			// Only an image of exactly 1800x1280 is scaled to screen height; any other size is
			// scaled to twice the screen width.
			if (bpw == 1800 && bph == 1280){
				isFull = false;
			} else  {
				isFull =true;
			}
			bp = createBp(bp, isFull);

			WallpaperManager mWallPaperManager = WallpaperManager
					.getInstance(this);

			// Requests a wallpaper two screens wide and one screen tall, matching the width
			// createBp produces in the full case.
			mWallPaperManager.suggestDesiredDimensions(screenWidth * 2, screenHeight);

			mWallPaperManager.setBitmap(bp);

			// A step of 1 on both axes, set after setBitmap.
			mWallPaperManager.setWallpaperOffsetSteps(1, 1);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void gotoPlayBilling() {
		showDialog(1003);
	}

	// 创建图片
	public Bitmap createBp(Bitmap bp, boolean isFull) {
		int bw = bp.getWidth();
		int bh = bp.getHeight();
		Matrix matrix = new Matrix();
		float scale;
		// For a 720x1280 screen: a 1800x1280 image gets scale 1280/1280 = 1.0 and stays 1800x1280,
		// while a 1000x1500 image gets 1440/1000 = 1.44 and becomes 1440x2160.
		int realWidth = screenWidth * 2;
		if (isFull) {
			scale = (float) realWidth / bw;
		} else {
			scale = (float) screenHeight / bh;
		}
		matrix.postScale(scale, scale);
		// Passing true filters the scaled pixels; the aspect ratio is kept because both axes use
		// the same scale.
		return Bitmap.createBitmap(bp, 0, 0, bw, bh, matrix, true);
	}
	
	// inverts the first ds bytes of the stream
	public InputStream decodeIStream(InputStream is, int ds) {
		InputStream decoded = null;
		try {

			byte[] temp = new byte[1024];
			int size = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Buffers the whole stream in memory before transforming it; the input stream is left
			// open and setWallp closes it.
			while ((size = is.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			byte[] data = baos.toByteArray();

			// Math.min keeps short inputs in range, e.g. ds 100 on 40 bytes inverts only those 40.
			// Applying XOR 0xff twice restores the original bytes. On a read error the method
			// returns null.
			int dlen = Math.min(ds, data.length);
			for (int i = 0; i < dlen; i++) {
				data[i] = (byte) (data[i] ^ 0xff);
			}
           
			decoded = new ByteArrayInputStream(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return decoded;
	}


	/**
	 * Applies the same first-ds-bytes inversion as decodeIStream but returns the byte array,
	 * returns null on a read error, and closes both streams in finally while ignoring close
	 * errors.
	 */
	public byte[] decodeIS(InputStream is, int ds) {

		byte[] data = null;
		ByteArrayOutputStream baos = null;

		try {
			byte[] temp = new byte[1024];
			int size = 0;
			baos = new ByteArrayOutputStream();
			while ((size = is.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			data = baos.toByteArray();

			int dlen = Math.min(ds, data.length);
			for (int i = 0; i < dlen; i++) {
				data[i] = (byte) (data[i] ^ 0xff);
			}

			return data;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {

			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {

			}
		}

	}

	/** list items **/
	Cursor cursor = null;
	/**
	 * Icons for the list, kept index-aligned with the rows of cursor.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public void initBitmap() {
	}

	/**
	 * Rebuilds the cursor and icons the same way the dialog handlers do; cursor must already be
	 * open because it is closed first.
	 */
	public void claList() {
		cursor.close();
		cursor = dao.queryDataCur("wallpaperhome", "data_valid=1", sortOrder);

		bitmaps.clear();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Bitmap bp = returnBitmap(
					cursor.getString(cursor.getColumnIndex("content_icon")),
					cursor.getInt(cursor.getColumnIndex("c_type")));
			bitmaps.add(bp);
			cursor.moveToNext();
		}

	}

	/**
	 * Serves list rows straight from the shared cursor, so anything that moves the cursor also
	 * changes what getItem returns.
	 */
	class MyCursorAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyCursorAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return cursor.getCount();
		}

		public Object getItem(int position) {
			cursor.moveToPosition(position);
			return cursor;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call instead of reusing convertView, choosing list_nodes
		 * when the description is empty.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			cursor.moveToPosition(position);

			String des = cursor.getString(cursor
					.getColumnIndex("content_dp"));
			if (des.length() < 1) {
				convertView = mInflater.inflate(R.layout.list_nodes, null);
			} else {
				convertView = mInflater.inflate(R.layout.list, null);
			}

			ViewHolder holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.list_title);
			holder.description = (TextView) convertView
					.findViewById(R.id.list_des);
			holder.date = (TextView) convertView.findViewById(R.id.list_date);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_icon);


			convertView.setTag(holder);

			// A '|' in the stored description is shown as a line break.
			des = des.replace('|', '\n');
			holder.title.setText(cursor.getString(cursor
					.getColumnIndex("content_title")));
			holder.description
					.setText(des);
			// create_time is read as epoch milliseconds and shown as yyyy/MM/dd after the downtime
			// label.
			long createTime = cursor.getLong(cursor
					.getColumnIndex("create_time"));

			holder.date.setText(getString(R.string.downtime) + CommenShare.format("yyyy/MM/dd", new Date(createTime)));

			// Needs bitmaps to have an entry for every cursor row, or this lookup goes out of
			// range.
			Bitmap bp = bitmaps.get(position);
			
			holder.icon.setImageBitmap(bp);

			convertView.setBackgroundColor(getResources().getColor(R.color.item_color));
			String	beset_wall = cursor.getString(cursor
					.getColumnIndex("beset_wallpaper"));
			// The flagged wallpaper row gets the selected background; every other row keeps
			// item_color.
			if (beset_wall.toLowerCase().equals("yes")) {
				convertView.setBackgroundColor(getResources().getColor(R.color.item_selected_color));
			}
			
			// Makes the list visible again after dialogs 0 and 3 hid it during their rebuild.
			list.setVisibility(View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView description;
			TextView date;
			ImageView icon;
		}
	}

	/** loads an icon and overlays the lock image on locked items **/
	public Bitmap returnBitmap(String iconpath, int type) {
		Bitmap icon = BitmapFactory.decodeFile(iconpath);

		// Types 0 and 1, and type 2 once Utils.Billing is set, get the plain icon; every other
		// type gets the lock overlay.
		if (type == 0 || type == 1 || (type == 2 && Utils.Billing)) {

			/** icon image **/

		} else {
			// A mutable copy is needed because a Canvas can draw only into a mutable bitmap.
			icon = icon.copy(icon.getConfig(), true);

			Bitmap locked = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.lock_img));

			Canvas canvas = new Canvas(icon);
			Matrix matrix = new Matrix();

			// Scales the lock image to the icon width, e.g. a 200-pixel icon and a 100-pixel lock
			// give sx = 2.0, drawn from the top-left corner.
			float sx = (1.0f * icon.getWidth()) / locked.getWidth();
			matrix.setScale(sx, sx);

			canvas.drawBitmap(locked, matrix, null);
		}
		return icon;
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW, in a new task.
	 */
	public void gotoWeb(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Builds dialogs by id: 0 deletes one row, 1 reports missing storage, 2 sets a wallpaper, 3
	 * removes it, 4 deletes all, 1001 and 1002 are download prompts, 1003 is the billing notice.
	 * Handlers call removeDialog so a fresh instance is built the next time the dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.dia_title))
					.setPositiveButton(R.string.dia_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(0);
									cursor.close();
									cursor = dao
											.queryDataCur(
													"wallpaperhome",
													"content_id"
													+ "='"
													+ ct_id
													+ "' and "
													+ "beset_wallpaper"
													+ "='"
													+ "yes"
													+ "'", null);

									// A single match means the row being deleted is the current
									// wallpaper, so the system wallpaper is cleared before the row
									// goes.
									if (cursor.getCount() == 1) {

										try {
											clearWallpaper();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									cursor.close();
									// The row is deleted before the list is requeried, so the
									// rebuilt cursor and bitmaps no longer contain it.
									dao.deleteRowData("wallpaperhome",
											"content_id" + "='" + ct_id
													+ "'", null);

									cursor = dao.queryDataCur(
											"wallpaperhome",
											"data_valid=1",
											sortOrder);

									bitmaps.clear();
									cursor.moveToFirst();
									while (!cursor.isAfterLast()) {
										Bitmap bp = returnBitmap(
												cursor.getString(cursor
														.getColumnIndex("content_icon")),
												cursor.getInt(cursor
														.getColumnIndex("c_type")));
										bitmaps.add(bp);
										cursor.moveToNext();
									}

									adapter.notifyDataSetChanged();
									// The list stays hidden until getView runs again and sets it
									// visible.
									list.setVisibility(View.INVISIBLE);
									CommenShare.deleteFolder(fold_path);

								}
							})
					.setNeutralButton(R.string.dia_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(0);
									adapter.notifyDataSetChanged();
								}
							}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage(getString(R.string.no_sd))
					.setPositiveButton(R.string.exitapp,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									LiveHomeActivity.this.finish();
									// Exits the whole process after finishing, since the screen
									// cannot work without storage.
									System.exit(0);

								}
							}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.wallpaper_set))
					.setPositiveButton(R.string.dia_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									removeDialog(2);

									// Clears the flag on every row (null WHERE) and then sets it
									// on ct_id, so at most that row stays flagged after these
									// updates.
									ContentValues cv = new ContentValues();
									cv.put("beset_wallpaper", "no");
									dao.updateTableByCv("wallpaperhome",
											cv, null);

									ContentValues cv2 = new ContentValues();
									cv2.put("beset_wallpaper", "yes");
									dao.updateTableByCv("wallpaperhome",
											cv2, "content_id" + "='" + ct_id
													+ "'");

									cursor.close();
									cursor = dao.queryDataCur(
											"wallpaperhome",
											"data_valid=1",
											sortOrder);

									bitmaps.clear();
									cursor.moveToFirst();
									while (!cursor.isAfterLast()) {
										Bitmap bp = returnBitmap(
												cursor.getString(cursor
														.getColumnIndex("content_icon")),
												cursor.getInt(cursor
														.getColumnIndex("c_type")));
										bitmaps.add(bp);
										cursor.moveToNext();
									}

									// Applies wall_path, which the click handler stored along with
									// ct_id.
									new SetWallBack(LiveHomeActivity.this)
											.execute();

								}
							})
					.setNeutralButton(R.string.dia_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(2);
									adapter.notifyDataSetChanged();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							adapter.notifyDataSetChanged();
						}
					}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.remove_wp))
					.setPositiveButton(R.string.dia_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(3);
									try {
										// Clears the system wallpaper, then unflags only the row
										// in ct_id.
										clearWallpaper();
									} catch (IOException e) {
										e.printStackTrace();
									}
									Toast.makeText(LiveHomeActivity.this,
											R.string.remove_toast,
											Toast.LENGTH_SHORT).show();

									ContentValues cv = new ContentValues();
									cv.put("beset_wallpaper", "no");
									dao.updateTableByCv("wallpaperhome",
											cv, "content_id" + "='" + ct_id
											+ "'");

									cursor.close();
									cursor = dao.queryDataCur(
											"wallpaperhome",
											"data_valid=1",
											sortOrder);

									bitmaps.clear();
									cursor.moveToFirst();
									while (!cursor.isAfterLast()) {
										Bitmap bp = returnBitmap(
												cursor.getString(cursor
														.getColumnIndex("content_icon")),
												cursor.getInt(cursor
														.getColumnIndex("c_type")));
										bitmaps.add(bp);
										cursor.moveToNext();
									}
									adapter.notifyDataSetChanged();
									list.setVisibility(View.INVISIBLE);
								}
							})

					.setNeutralButton(R.string.dia_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(3);
									adapter.notifyDataSetChanged();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							adapter.notifyDataSetChanged();
						}
					}).create();
			break;
		case 4:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.delete_title))
					.setPositiveButton(R.string.dia_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(4);

									new DeleteWallBack(LiveHomeActivity.this)
											.execute();

								}
							})
					.setNeutralButton(R.string.dia_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(4);
								}
							}).create();
			break;
		case 1001:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.config_alerm_download))
					.setPositiveButton(R.string.dia_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Reads c_durl from the row the shared cursor currently points
									// at.
									Uri uri = Uri.parse(cursor.getString(cursor
											.getColumnIndex("c_durl")));
									intent.setData(uri);
									startActivity(intent);
									removeDialog(1001);
								}
							})
					.setNeutralButton(R.string.dia_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(1001);
								}
							}).create();
			break;
		case 1002:
			dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.config_alerm_download))
					.setPositiveButton(R.string.dia_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The confirm button only closes this dialog.
									removeDialog(1002);

								}
							})
					.setNeutralButton(R.string.dia_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(1002);
								}
							}).create();
			break;
		case 1003:
			// Shown by gotoPlayBilling for type 2 rows when Utils.Billing is false; it has one
			// button, and cancelling also removes the dialog.
			dialog = new AlertDialog.Builder(this)
					.setMessage("\u304a\u4f7f\u3044\u306e\u7aef\u672b\u306fgoogle play billing\u6c7a\u7b97\u306b\u5bfe\u5fdc\u3057\u3066\u3044\u307e\u305b\u3093\u3002")
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(1003);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							removeDialog(1003);
						}
					}).create();
			break;
		default:
			break;
		}

		return dialog;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.delete_all);
		// The menu is shown only when the DAO exists, that is, when storage was available in
		// onCreate.
		return dao != null;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Only one menu item is added, so any selection opens the delete-all dialog 4.
		showDialog(4);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed and does nothing here.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	Handler bannerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:{
					// Picks a random banner different from the last one; while lastBannerIndex is
					// -1 any index is accepted, and with four images a repeat is redrawn until it
					// differs.
					Random rd = new Random();
					int current = rd.nextInt(bannerImages.length);
					if(lastBannerIndex != -1){
						while(current == lastBannerIndex){
							current = new Random().nextInt(bannerImages.length);
						}
					}
					lastBannerIndex = current;
					banner_iv.setImageResource(bannerImages[lastBannerIndex]);
					// Reschedules itself every 15000 ms; onResume restarts the chain and onStop
					// removes it.
					bannerHandler.sendEmptyMessageDelayed(0, 15000);
				}
					break;
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (editor == null) return;
		// The three sort flags are restored in onCreate. sortOrder is stored too but is rebuilt
		// from the flags rather than read back.
		editor.putBoolean("titleclick", titleAscending);
		editor.putBoolean("timeclick", timeAscending);
		editor.putBoolean("clicktime", sortByTime);

		editor.putString("sortGZ", sortOrder);

		// commit writes the preferences synchronously.
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops banner rotation and closes the DAO; onResume reopens it if needed.
		bannerHandler.removeMessages(0);
		if (dao != null) dao.close();
	}
	
	int[] bannerImages = {R.drawable.banner0, R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};
	/**
	 * -1 marks that no banner has been shown yet.
	 */
	int lastBannerIndex = -1;
}
