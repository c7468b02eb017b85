/*
 * Starts GCM registration or unregistration when it receives the action "<package>.GCM.REGISTER"
 * or "<package>.GCM.UNREGISTER". For this package the first is
 * com.calladex.wallpaper.lh_00014.GCM.REGISTER. Network work runs on AsyncTask threads, and the
 * library's results arrive in the GCMIntentService callbacks.
 */
package com.calladex.wallpaper.lh_00014;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GCMReceive extends BroadcastReceiver {
	AsyncTask<Void, Void, Void> mRegisterTask;
	static final String TAG = "GCMReceive";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if(intent.getAction().equals(context.getPackageName()+".GCM.REGISTER")){
				Register(context.getApplicationContext());
			}else if(intent.getAction().equals(context.getPackageName()+".GCM.UNREGISTER")){
				UnRegister(context.getApplicationContext());				
			}
		} catch (Exception e) {	}
	}

	public void UnRegister(Context mContext) {
		Log.i(TAG, " UnRegister ");
		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (!regId.equals("")) {			
			mRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					GCMRegistrar.unregister(mContext);
					Log.v(TAG, "isRegistered "+ GCMRegistrar.isRegistered(mContext));
					return null;					
				}
			};
			mRegisterTask.execute(null, null, null);
		}
	}

	public void Register(Context mContext) {
		GCMRegistrar.checkDevice(mContext);
		GCMRegistrar.checkManifest(mContext);
		final String regId = GCMRegistrar.getRegistrationId(mContext);
		// An empty id means the device has no GCM registration yet. Registration is started here,
		// and onRegistered in GCMIntentService then reports the new id to the server.
		if (regId.equals("")) {			
			GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
		} else {
			// The device is registered with GCM and already known to the server, so nothing is
			// done.
			if (GCMRegistrar.isRegisteredOnServer(mContext)) {
			} else {				
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						boolean registered =ServerUtilities.register(mContext, regId);
						if (!registered) {
							// If the server report fails, the GCM registration is dropped as well,
							// so the next REGISTER broadcast starts again from an empty id.
							GCMRegistrar.unregister(mContext);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}					
				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}
}
