/*
 * Works like InsertDBDataFromAsset, but marks packages with type '2' and reads their names from
 * its own path array.
 */
package com.calladex.wallpaper.lh_00014;

import android.content.Context;

import com.wp.model.CommenShare;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class InsertDBDataFromAssetGooglePlay extends InsertDBData {	
	public final String tag = "InsertDBDataFromAssetGooglePlay";
	ZipInputStream inZip;
	long modifiedtime;
	String[] path = {};
	int size = 0;	
	public boolean toDo(String path,Context con ,String destinationPath){
		boolean succeed = true;
		try {
			long t = System.currentTimeMillis();
			for( int i = 0; i < this.path.length;i++){
				// Each package's time is one second later than the previous one, and any exception
				// ends the loop with a false result.
				UnZipFolder(this.path[i],t + i *1000, CommenShare.decodeIS(con.getAssets().open(this.path[i])), destinationPath,'2');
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
