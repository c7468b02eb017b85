package com.calladex.wallpaper.lh_00014;

import android.content.ContentValues;
import android.content.Context;

import com.wp.model.CommenShare;

import java.io.File;
import java.util.ArrayList;

public class InsertDBDataWebTo {
	public final String tag = "InsertDBDataWebTo";
	ArrayList<Preloaded> plist = new ArrayList<Preloaded>();
	public InsertDBDataWebTo(){}
	/**
	 * Writes the preloaded entries as rows of type 3 in one transaction, then empties the list.
	 */
	public void toDo(LiveHomeDao dao,Context context){
		try {
			dao.db.beginTransaction();
			for(int i = 0;i < plist.size();i++){
				// Each entry has its own catch, including one for Throwable. A failing copy or
				// insert therefore skips only that entry, and the transaction is still marked
				// successful.
				try{
					Preloaded preload = plist.get(i); 
					CommenShare.copyFileFromAssetsToSDCard(context, preload.icon_path, Utils.preiconPath);
					ContentValues values = new ContentValues();
					// content_id is UNIQUE in the table, so a uuid that is already stored cannot
					// be added as a second row.
					values.put(LiveHomeDao.CONTENT_ID, preload.uuid);
					values.put(LiveHomeDao.CONTENT_TYPE, 3);
					values.put(LiveHomeDao.CONTENT_ICON, Utils.preiconPath + File.separator + preload.icon_path);
					values.put(LiveHomeDao.CONTENT_TITLE, preload.title);
					values.put(LiveHomeDao.CONTENT_DESCRIPTION, preload.description);
					values.put(LiveHomeDao.CONTENT_DOWNLOAD, preload.download);
					values.put(LiveHomeDao.CONTENT_CREATETIME, System.currentTimeMillis());
					values.put(LiveHomeDao.BESETWALLPAPER, "no");
					values.put(LiveHomeDao.DATA_VALID, true);
					dao.insertTableByCv(LiveHomeDao.TB_NAME, null, values);				
				}catch (Exception e) {
					e.printStackTrace();
				}catch (Throwable e) {
					e.printStackTrace();
				}
			}
			dao.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dao.db.endTransaction();
			// The list is emptied even after a failure, so a second call without refilling it
			// inserts nothing.
			plist.clear();
		}
	}
	
	class Preloaded{
		final String icon_path;
		final String download;
		final String title;
		final String description;
		final String uuid;
		public Preloaded(String uuid,String icon_path,String download,String title,String description){
			this.uuid = uuid;
			this.icon_path = icon_path;
			this.download = download;
			this.title = title;
			this.description = description;
		}
	}
	
}
