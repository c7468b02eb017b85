/*
 * Runs on each launch with no layout of its own: it sets the device id, makes the storage folders,
 * unpacks bundled packages only on the first start and the download folder's packages on every
 * start, and records web entries in the database. It then broadcasts the registration request,
 * opens LiveHomeActivity and finishes.
 */
package com.calladex.wallpaper.lh_00014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * The launcher's entry. It has no screen: it unpacks the packages, asks for push registration and
 * opens the list.
 */
public class LuancherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Package folders are named with it, and ValidateData skips the others.
		Utils.IMEI = "_" + telephony.getDeviceId();
		// Bundled packages are unpacked on the first start only, so one the user deleted stays
		// deleted.
		boolean firstStart = !new File(Utils.decodePath).exists();
		// firstStart is read before this call, so folders made here are not taken for an earlier
		// start.
		Utils.createFolder();
		if (firstStart) {
			new InsertDBDataFromAsset().toDo(null, this, Utils.decodePath);
			new InsertDBDataFromAssetGooglePlay().toDo(null, this, Utils.decodePath);
		}
		new InsertDBData().toDo(Utils.rootSd + "/download", Utils.decodePath);
		LiveHomeDao dao = new LiveHomeDao(this);
		new InsertDBDataWebTo().toDo(dao, this);
		dao.close();
		sendBroadcast(new Intent(getPackageName() + ".GCM.REGISTER"));
		startActivity(new Intent(this, LiveHomeActivity.class));
		finish();
	}
}
