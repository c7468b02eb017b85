/*
 * Unpacks the ten package files named in the path array from the app's assets and marks each one
 * with type '1'.
 */
package com.calladex.wallpaper.lh_00014;

import android.content.Context;

import com.wp.model.CommenShare;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class InsertDBDataFromAsset extends InsertDBData {	
	public final String tag = "InsertDBDataFromAsset";
	ZipInputStream inZip;
	long modifiedtime;
	String[] path = {"8953.freewp","8954.freewp","8955.freewp","8956.freewp",
			"8957.freewp","8958.freewp","8959.freewp","8960.freewp",
			"8961.freewp","8962.freewp"};
	int size = 0;
	
	public boolean toDo(String path,Context con ,String destinationPath){		
		boolean succeed = true;
		try {
			long t = System.currentTimeMillis();
			for( int i = 0; i < this.path.length;i++){
				UnZipFolder(this.path[i],t + i *1000, CommenShare.decodeIS(con.getAssets().open(this.path[i])), destinationPath,'1');
			}
		} catch (Exception e) {
			succeed = false;
			e.printStackTrace();
		}
		return succeed;
	}

	@Override
	public boolean UnZipFolder(String zipFileString, long modifiedtime, InputStream inputstream,String destinationPath,char type) {
		return super.UnZipFolder(zipFileString, modifiedtime, inputstream, destinationPath, type);
	}
}
