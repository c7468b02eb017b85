/*
 * Shows no screen of its own. It launches the installed app with a fixed package name, or opens a
 * fixed web address with ACTION_VIEW when that app is missing, and then finishes at once.
 */
package com.calladex.wallpaper.lh_00014;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class JumpSXActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage("cn.com.isoanr.suoxing.market");
		if(intent!= null){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://market.example/"));
			startActivity(intent);
		}
		finish();
		super.onCreate(savedInstanceState);
	}
}
