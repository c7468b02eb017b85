/*
 * Tests the package rules below the screens: BASE64 folder names, the field order Utils.saxParse
 * returns, and which unpacked packages ValidateData marks valid for the current Utils.IMEI.
 */
package com.calladex.wallpaper.lh_00014;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.wp.model.BASE64;
import com.wp.model.CommenShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PackageRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void folderNamesNeverHoldASlashAndDecodeBack() {
		// Standard Base64 of these bytes holds '+' and '/', so the check fails if the URL-safe
		// flag is lost.
		byte[] name = {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF};
		String folder = BASE64.encode(name);
		assertFalse(folder.contains("/"));
		assertArrayEquals(name, BASE64.decode(folder));
	}

	@Test
	public void metaFieldsComeInTheOrderValidateDataReadsAndMissingOnesStayNull() {
		String xml = "<meta><content_order>3</content_order><cotent_dpot>other</cotent_dpot>"
				+ "<content_id>42</content_id><content_title>T</content_title><content_dp></content_dp>"
				+ "<content_date>2013/05/01</content_date></meta>";
		String[] fields = Utils.saxParse(CommenShare.decodeIS(new ByteArrayInputStream(xml.getBytes())));
		// The array follows FIELDS, not document order: content_order lands last, the empty
		// content_dp gives "" and the four absent fields stay null.
		assertArrayEquals(new String[] {"42", "2013/05/01", null, "T", "", null, null, null, "other", "3"}, fields);
	}

	@Test
	public void onlyCompletePackagesOfThisDeviceAreListed() {
		// Emptying rootSd first makes the folder count below hold only what this test unpacks.
		CommenShare.deleteFolder(Utils.rootSd);
		Utils.createFolder();
		Utils.IMEI = "_other";
		new InsertDBData().UnZipFolder("mine.freewp", 0, CommenShare.decodeIS(getClass().getResourceAsStream("/mine.freewp")), Utils.decodePath, '0');
		Utils.IMEI = "_this";
		new InsertDBData().UnZipFolder("broken.freewp", 0, CommenShare.decodeIS(getClass().getResourceAsStream("/broken.freewp")), Utils.decodePath, '0');
		// One folder only: broken.freewp leaves none, as WallpaperListTest also expects.
		assertEquals(1, new File(Utils.decodePath).list().length);

		LiveHomeDao dao = new LiveHomeDao(context);
		new ValidateData(context, dao).checkDBRight();
		// With Utils.IMEI at "_this", the package unpacked under "_other" is not valid; switching
		// back makes it valid.
		assertEquals(0, dao.queryDataCur(LiveHomeDao.TB_NAME, "data_valid=1", null).getCount());
		Utils.IMEI = "_other";
		new ValidateData(context, dao).checkDBRight();
		assertEquals(1, dao.queryDataCur(LiveHomeDao.TB_NAME, "data_valid=1", null).getCount());
	}
}
