/*
 * Handles push callbacks from the GCM library. A new registration id is reported to the app's
 * server through ServerUtilities, and an unregister is reported only when the library records the
 * device as registered there. An incoming message is parsed into a Message and turned into a
 * system notification, and tapping it opens the message's URL.
 */
package com.calladex.wallpaper.lh_00014;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// GCMReceive passes this same literal to GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The payload is a JSON string in the "message" extra. A malformed payload or a missing
		// key only logs a stack trace, and no notification is shown; a push without the extra
		// shows none either.
		String jsonMessage = intent.getStringExtra("message");
		if (jsonMessage != null) {
			try {
				Message message = new Message(new JSONObject(jsonMessage));
				generateNotification(context, message);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {	}
	
	@Override
	public void onError(Context context, String errorId) {	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	

	private static void generateNotification(Context context, Message msg) {
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is first made with the legacy constructor for icon, ticker text and
		// time. It is then rebuilt through recoverBuilder to add the title, the text and the tap
		// intent.
		Notification notification = new Notification(R.drawable.ic_launcher, msg.title,	when);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.setData(Uri.parse(msg.url));
		// Request code and flags are both 0. The ACTION_VIEW intent opens msg.url in whatever app
		// handles that address.
		PendingIntent intent = PendingIntent.getActivity(context, 0,viewIntent, 0);
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(msg.title).setContentText(msg.des).setContentIntent(intent).build();
		// FLAG_AUTO_CANCEL removes the notification once it is tapped. Assigning DEFAULT_SOUND
		// leaves sound as the only default.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		// The id comes from the payload, so a later message with the same id replaces the shown
		// notification instead of adding a second one.
		notificationManager.notify(msg.id, notification);
	}

	class Message{
		int id;
		String title;
		String des;
		String url;
		public Message(JSONObject jsonMessage) throws JSONException {
			id = jsonMessage.getInt("id");
			title = jsonMessage.getString("title");
			des = jsonMessage.getString("des");
			url = jsonMessage.getString("url");			
		}
	}
}
