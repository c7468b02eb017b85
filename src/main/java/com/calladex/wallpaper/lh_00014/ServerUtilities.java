/*
 * Sends the registration id as the form field regId to server_url plus /register or /unregister,
 * then records in GCMRegistrar whether the server holds it. Only HTTP 200 counts as accepted; any
 * IOException, such as no connection, is printed and counts as refused.
 */
package com.calladex.wallpaper.lh_00014;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app server, at the address in R.string.server_url, of this device's push
 * registration id.
 */
public final class ServerUtilities {
	/**
	 * @return true when the server accepted the id; false when it refused or could not be reached
	 */
	static boolean register(Context context, String regId) {
		boolean accepted = post(context, "/register", regId);
		GCMRegistrar.setRegisteredOnServer(context, accepted);
		return accepted;
	}

	static void unregister(Context context, String regId) {
		post(context, "/unregister", regId);
		// Always marked as not registered, whatever post returns.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	private static boolean post(Context context, String path, String regId) {
		try {
			URL url = new URL(context.getString(R.string.server_url) + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// A 4xx or 5xx status comes back here as a number, so a refusal yields false through
			// the comparison below rather than an exception.
			int status = conn.getResponseCode();
			conn.disconnect();
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
