/*
 * Keeps the registration id and on-server flag in SharedPreferences; register and unregister
 * contact no server, and only start the app's GCMIntentService with the answer.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's push service client (no push service here). The registration id and the
 * on-server flag live in the app's SharedPreferences; register and unregister are answered as the
 * service answers, later, by starting the app's GCMIntentService with the result.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	/** Every device here has the stand-in service. */
	public static void checkDevice(Context context) {
	}

	/** The answers go to the app's GCMIntentService, so the app must declare it. */
	public static void checkManifest(Context context) {
		if (context.getPackageManager().resolveService(answer(context), 0) == null) {
			throw new IllegalStateException("No " + context.getPackageName() + ".GCMIntentService in the manifest");
		}
	}

	public static void register(Context context, String... senderIds) {
		// The answer carries a random UUID as the id, and the sender ids are ignored.
		context.startService(answer(context).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		context.startService(answer(context).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(REG_ID, regId).commit();
	}

	private static Intent answer(Context context) {
		return new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
