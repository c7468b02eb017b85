/*
 * Gathers static helpers for storage state, connectivity, file copying, moving and deletion,
 * stream reading and date formatting. decodeIS reverses a byte-wise XOR with 0xFF by reading the
 * whole stream into memory. readStreamtoString turns a small file into UTF-8 text, and both of
 * these helpers close the stream they are given. Most helpers catch and print exceptions,
 * reporting failure only through a null or false return.
 */
package com.wp.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommenShare {


	public static boolean isSDavailable() {
		// True only when storage is mounted read-write; a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);	
	}

	/**
	 * @return boolean
	 * 是否有已連線的網路
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			// Any single connected network makes the result true.
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * <h4> 刪除資料夾  </h4>
	 * <p>
	 * 刪除傳入的路徑下所有檔案與子資料夾 <br>
	 * 包含自己
	 * @param folderPath
	 */
	public static void deleteFolder(String folderPath) {
		
		try{
		    File dirFile = new File(folderPath);
	
			// Recurses depth-first so each directory is emptied before its own delete; a plain
			// file skips the loop and is deleted directly.
			if (dirFile.isDirectory()) {
				File[] files = dirFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteFolder(files[i].getAbsolutePath());
					} else {
						files[i].delete();
					}
				}
			}
			dirFile.delete();
				
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * <h3> XOR 0xFF 解碼 </h3>
	 * 
	 * @param IS
	 * @return InputStream
	 * 
	 */
	public static InputStream decodeIS(InputStream IS) {

		ByteArrayOutputStream outs = null;
		try {
			byte[] buffer = new byte[1024];
			int len;
			outs = new ByteArrayOutputStream();
			// The whole input is buffered, so memory use grows with the stream size.
			while ((len = IS.read(buffer)) != -1) {
				outs.write(buffer, 0, len);
			}
			// Flipping every bit is its own inverse: 0x3C becomes 0xC3 and back again, so the same
			// routine both masks and unmasks.
			byte[] bytes = outs.toByteArray();
			/* Xor */
			for (int k = 0; k < bytes.length; k++)
				bytes[k] = (byte) (bytes[k] ^ 0xFF);

			return new ByteArrayInputStream(bytes);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (IS != null)
					IS.close();
				if (outs != null)
					outs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Reached only after an IOException; callers then get null.
		return null;
	}
	
	/**
	 * @param IS
	 * @return byte[]
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream IS) throws Exception {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = IS.read(buffer)) != -1) {
			bytestream.write(buffer, 0, len);
		}
		// Closes the caller's stream on success; on a read exception neither stream is closed and
		// the exception propagates.
		bytestream.close();
		IS.close();
		return bytestream.toByteArray();
	}
	
	/**
	 * 將inputStream 改為String
	 * @param IS
	 * @return
	 * @throws Exception
	 */
	public static String readStreamtoString(InputStream IS) throws Exception {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = IS.read(buffer)) != -1) {
			bytestream.write(buffer, 0, len);
		}
		bytestream.close();
		IS.close();
		// Decoded as UTF-8. ValidateData feeds this result to Integer.parseInt, so a trailing
		// newline in the file would make that parse fail.
		return bytestream.toString("utf-8");
	}
	
	/**
	 * 依 pattern 格式化日期
	 * @param pattern
	 * @param date
	 * @return
	 */
	public static String format(String pattern, Date date) {
		// A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat s = new SimpleDateFormat(pattern);
		return s.format(date);
	}
	
	/**
	 * Copies an asset to path/filename, overwriting any existing file; the target folder must
	 * already exist, and any failure propagates after both streams are closed.
	 */
	public static void copyFileFromAssetsToSDCard(Context context,
			String filename, String path) throws Throwable {
		InputStream is = null;
		OutputStream os = null;

		try {
			is = context.getAssets().open(filename); // 欲写入到SDCard上的文件名与原始檔名相同
			os = new FileOutputStream(path + "/" + filename);// 以原始檔名写入存储设备

			byte[] buffer = new byte[1024];
			int length = is.read(buffer);
			while (length != -1) {
				os.write(buffer, 0, length);
				length = is.read(buffer);
			}
			os.flush();
		} finally {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
	}
	
	/**
	 * <h3>移动文件</h3>
	 * @param oldPath
	 * @param targetPath
	 * @return
	 */
	public static boolean moveFiles(String oldPath, String targetPath) {

		File oldFile = new File(oldPath);
		File targetFile = new File(targetPath);

		// getParentFile is null for a bare file name, so targetPath must include a directory.
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}

		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		InputStream in = null;
		OutputStream out = null;
		BufferedInputStream bufferin = null;
		BufferedOutputStream bufferout = null;
		boolean isSuccess = true;
		try {
			in = new FileInputStream(oldFile);
			out = new FileOutputStream(targetFile);

			bufferin = new BufferedInputStream(in);
			bufferout = new BufferedOutputStream(out);

			byte[] b = new byte[4096];
			// Writes go through bufferout, so data reaches the file when close flushes it in the
			// finally block.
			for (int i = in.read(b); i != -1; i = in.read(b)) {
				bufferout.write(b, 0, i);
			}

		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			try {
				if (bufferout != null)
					bufferout.close();
				if (bufferin != null)
					bufferin.close();
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The copy takes the source's modification time. The source is deleted only when copying
		// did not throw, and a failed delete is not reported.
		targetFile.setLastModified(oldFile.lastModified());
		if (isSuccess)
			oldFile.delete();
		return isSuccess;
	}
}
