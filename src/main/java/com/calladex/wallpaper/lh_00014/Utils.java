/*
 * Holds shared storage paths and flags as static fields and offers two helpers. saxParse unmasks
 * an XML stream through CommenShare.decodeIS and parses it with ParseHandler into a String array.
 * createFolder builds the directory chain on external storage. The path fields are computed once,
 * when the class loads, from the external storage root, so later changes to base64Path do not
 * alter deletePath, decodePath or preiconPath.
 */
package com.calladex.wallpaper.lh_00014;

import android.os.Environment;

import com.wp.model.CommenShare;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Utils {
	public static String rootSd = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public static String fileSearchDir = "";
	public static String fileSearchName = "";
	public static String fileExtension = "freewp";
	public static String filecreatetime;

	public static String base64Path = ".bbZGbSUNbHbWb";
	/**
	 * Built from base64Path at class initialization; the unzip and preicon folders below are
	 * nested under it.
	 */
	public static String deletePath = rootSd + "/Android/data/" + base64Path
			+ "=1399";

	public static String decodePath = deletePath + "/unzip";
	public static String preiconPath = deletePath + "/preicon";

	public static String icon_path = "";

	public static boolean Billing = false;

	public static String IMEI = "";
	
	/**
	 * Returns null when unmasking, parser creation or parsing throws; a null from decodeIS makes
	 * parse throw and lands in the same catch.
	 */
	public static String[] saxParse(InputStream xmlfile) {
		/* 建立SaxParserFactory */
		SAXParserFactory factory = SAXParserFactory.newInstance();
		/* 取得SAXParser */
		SAXParser parser;
		String[] titems = null;
		InputStream is;
		try {
			is = CommenShare.decodeIS(xmlfile);
			parser = factory.newSAXParser();
			ParseHandler handler = new ParseHandler();

			parser.parse(is, handler);

			titems = handler.getRssData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return titems;
	}

	/**
	 * Each level is created only when missing; mkdirs on the deeper levels also makes any absent
	 * parents, and creation failures are ignored.
	 */
	public static void createFolder() {

		File rootFolder = new File(rootSd);
		if (!rootFolder.exists()) {
			rootFolder.mkdir();
		}

		File downloadFolder = new File(rootSd + "/download");
		if (!downloadFolder.exists()) {
			downloadFolder.mkdir();
		}

		File androiddataFolder = new File(rootSd + "/Android");
		if (!androiddataFolder.exists()) {
			androiddataFolder.mkdir();
		}

		File androiddataFolder2 = new File(rootSd + "/Android/data");
		if (!androiddataFolder2.exists()) {
			androiddataFolder2.mkdirs();
		}

		File appFolder = new File(rootSd + "/Android/data/" + base64Path + "="
				+ fileExtension);
		if (!appFolder.exists()) {
			appFolder.mkdirs();
		}

		File unzip = new File(decodePath);
		if (!unzip.exists()) {
			unzip.mkdirs();
		}
		File preicon = new File(preiconPath);
		if (!preicon.exists()) {
			preicon.mkdirs();
		}
	}

}
