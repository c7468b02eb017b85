/*
 * Keeps the wallpaperhome table in step with the unzipped content folders under Utils.decodePath.
 * checkDBRight drives checkFileValid, which first marks every row with c_type up to 2 as invalid.
 * It then walks each subfolder whose BASE64-decoded name contains Utils.IMEI, reads that folder's
 * meta.xml through Utils.saxParse and its type.cv, and either marks the matching row valid again
 * or writes a full row. All writes run in one transaction on lhd.db, so a failure outside the
 * per-folder catch rolls everything back.
 */
package com.calladex.wallpaper.lh_00014;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wp.model.BASE64;
import com.wp.model.CommenShare;

import java.io.File;
import java.io.FileInputStream;

/**
 * <h3>DB與Folder同步</h3>
 * <p>
 * 讓DB與Folder的資料同步<br>
 * 資料夾中存在但ID不存在於DB時, 建立該DATA於DB<br>
 * 資料夾中已不存在的資料, 其 data_valid 會設為 false<br>
 * </p>
 */

public class ValidateData {
	public final String tag = "ValidateData";
	Context mContext = null;
	LiveHomeDao lhd;
	public ValidateData(Context mContext,LiveHomeDao lhd){
		this.mContext = mContext;
		this.lhd = lhd;
	}
	
	/**
	 * 匯出 wallpaperhome 所有的 ContentID Array
	 * 
	 * @return String[]
	 */
	public String[] getContentId() {

		// Column index 1 is read as the content id, so this depends on the table's column order;
		// returns null when the table is empty.
		Cursor cursorCT = lhd.queryDataCur("wallpaperhome", null, null);
		String[] contentIds = null;
		if (cursorCT.moveToFirst()) {
			contentIds = new String[cursorCT.getCount()];
			int size = 0;
			while (cursorCT.isAfterLast() == false) {
				contentIds[size] = cursorCT.getString(1);
				cursorCT.moveToNext();
				size++;
			}
		}
		cursorCT.close();
		return contentIds;
	}

	/**
	 * 同步解壓資料夾與DB的資料
	 * 
	 * @return 固定回傳 false
	 */
	public boolean checkDBRight() {
		// The scan's outcome is not reported; callers always get false.
		checkFileValid(Utils.decodePath);
		return false;
	}

	/**
	 * 將 String 中的 XML 實體字元還原
	 * 
	 * @param content
	 * @return 還原後的字串, 失敗則回傳空字串
	 */
	public String getStrN(String content) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<". A null content
		// throws, is caught, and an empty string is returned.
		String temp = "";
		try {
			temp = content.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
					.replaceAll("&apos;", "'").replaceAll("&quot;", "\"")
					.replaceAll("&amp;", "&");
		} catch (Exception e) {
			e.printStackTrace();
			return temp;
		}
		return temp;
	}

	/**
	 * SQL 字串中的單引號跳脫
	 */
	private static String escapeSql(String value) {
		// Doubling single quotes lets an id such as a'b sit inside the quoted where clauses below
		// as 'a''b'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 掃描資料夾並同步DB資料
	 * 
	 * @param DIR
	 */
	public void checkFileValid(String DIR) {

		// listFiles returns null when DIR is missing or not a directory, and then nothing in the
		// table changes.
		File dataList[] = new File(DIR).listFiles();
		if (dataList != null) {
			try {
				lhd.db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("data_valid", false);
				// Rows with c_type 3 or more keep their data_valid flag; only rows whose folders
				// are found again below are set back to true.
				lhd.updateTableByCv("wallpaperhome", cv, "c_type<=2");// data_valid
																	// column
																	// set
																	// false
																	// first

				for (int i = 0; i < dataList.length; i++) {

					if (dataList[i].isDirectory()) {
						String decodestr = new String(BASE64.decode(dataList[i].getName()));
						// Folders whose decoded name lacks Utils.IMEI are skipped, so their rows
						// stay invalid.
						if (!decodestr.contains(Utils.IMEI))
							continue;
						File xml = new File(dataList[i].getAbsolutePath()
								+ File.separator + "meta.xml");
						File type = new File(dataList[i].getAbsolutePath()
								+ File.separator + "type.cv");

						try {
							int ctype = 0;

							if (type.exists()) {
								try {
									// A missing type.cv, or one whose content is not a plain
									// integer, leaves ctype at 0.
									ctype = Integer.parseInt(CommenShare
											.readStreamtoString(new FileInputStream(
													type)));
								} catch (Exception e) {
									ctype = 0;
								}
							}
							if (xml.exists()) {
								// Indices 0 to 9 are used below as id, date, cp, three title and
								// description pairs, and order. A null or shorter array throws,
								// and that exception is caught for this folder only.
								String xmlParts[] = Utils.saxParse(new FileInputStream(xml));

								Cursor cursorCT = lhd.queryDataCur(
										"wallpaperhome", "content_id='"
												+ escapeSql(xmlParts[0]) + "'", null);
								cursorCT.moveToFirst();
								int wStatus = 0;
								if(cursorCT.getCount() != 0){
									wStatus = cursorCT.getInt(cursorCT
											.getColumnIndex("c_type"));
								}
								// A single existing row with c_type up to 2 is only marked valid
								// again; its other columns stay as they are.
								if (cursorCT.getCount() == 1 && wStatus <=2) {
									ContentValues cv2 = new ContentValues();
									cv2.put("data_valid", true);
									lhd.updateTableByCv("wallpaperhome", cv2,
											"content_id='" + escapeSql(xmlParts[0]) + "'");
								}

								// No row, or a row with c_type 3, receives the full value set. The
								// c_type 3 row is rewritten in place, including c_type, while a
								// missing id is inserted.
								if (cursorCT == null
										|| cursorCT.getCount() == 0
										|| wStatus == 3) {
									ContentValues cvNew = new ContentValues();
									cvNew.put("content_id", xmlParts[0]);
									cvNew.put("c_type", ctype);
									cvNew.put("content_icon", xml.getParent()
											.concat("/icon.prv"));
									cvNew.put("content_jpg", xml.getParent()
											.concat("/bg.jrv"));
									cvNew.put("content_xml", xml.getAbsolutePath());
									cvNew.put("content_title",
											getStrN(xmlParts[3]));
									cvNew.put("content_dp", getStrN(xmlParts[4]));
									cvNew.put("content_titlecn",
											getStrN(xmlParts[5]));
									cvNew.put("content_dpcn", getStrN(xmlParts[6]));
									cvNew.put("content_titleot",
											getStrN(xmlParts[7]));
									cvNew.put("cotent_dpot", getStrN(xmlParts[8]));
									cvNew.put("content_order", xmlParts[9]);
									cvNew.put("content_cp", xmlParts[2]);
									cvNew.put("content_date", xmlParts[1]);
									// Milliseconds since the epoch of meta.xml's last
									// modification.
									cvNew.put("create_time", xml.lastModified());
									cvNew.put("folder_path", xml.getParent());
									cvNew.put("beset_wallpaper", "no");
									cvNew.put("data_valid", true);

									if (wStatus == 3) {
										lhd.updateTableByCv("wallpaperhome",
												cvNew,
												"content_id='" + escapeSql(xmlParts[0])
														+ "'");
									} else {
										lhd.insertTableByCv("wallpaperhome",
												null, cvNew);
									}
								}
								cursorCT.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				lhd.db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lhd.db.endTransaction();
			}
		}
	}

}
