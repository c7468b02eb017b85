/*
 * Checks that JumpSXActivity finishes at once and starts one intent. That intent is the market's
 * web page while no launcher activity of MARKET is known, and the market app itself once
 * Robolectric's package manager resolves a launcher intent for that package.
 */
package com.calladex.wallpaper.lh_00014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JumpSXActivityTest {
	private static final String MARKET = "cn.com.isoanr.suoxing.market";

	private static Intent opened() {
		Activity shortcut = Robolectric.buildActivity(JumpSXActivity.class).setup().get();
		assertTrue(shortcut.isFinishing());
		// getNextStartedActivity removes the intent it returns, so each call of opened() reads
		// only what its own activity started.
		return shadowOf(shortcut).getNextStartedActivity();
	}

	@Test
	public void opensTheMarketAppWhenInstalledElseItsPage() {
		assertEquals("http://market.example/", opened().getDataString());

		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = MARKET;
		market.activityInfo.name = MARKET + ".Main";
		// Only the second opened() call sees this entry, since the first activity ran before it
		// existed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MARKET), market);
		assertEquals(MARKET, opened().getComponent().getPackageName());
	}
}
