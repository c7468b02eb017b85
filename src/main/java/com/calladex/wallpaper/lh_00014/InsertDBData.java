package com.calladex.wallpaper.lh_00014;

import com.wp.model.BASE64;
import com.wp.model.CommenShare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InsertDBData {
	public final String tag = "InsertDBData";
	ZipInputStream inZip;
	
	public void toDo(String path,String destinationPath){		
		File[] files = scanningFolder(path);
		try {			
			for(int i= 0;i < files.length;i++){
				// Type '0' marks packages found in the scanned folder. An exception while opening
				// or decoding one file leaves the loop through the outer catch, and the remaining
				// files wait for the next call.
				if(UnZipFolder(files[i].getName(),files[i].lastModified(),CommenShare.decodeIS(new FileInputStream(files[i])), destinationPath,'0')){
					try {
						if(files[i].exists()){
							files[i].delete();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public File[] scanningFolder(String path){			
		return new File(path).listFiles(new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(Utils.fileExtension);
			}
		});		
	}
	
	/**
	 * Returns true only if meta.xml, icon and background were extracted and no exception occurred.
	 * Any other outcome removes the folder created for this package.
	 */
	public boolean UnZipFolder(String zipFileString, long modifiedtime, InputStream inputStream, String destinationPath,char type){
		boolean succeed = false;
		String encode = "";	
		String targetDir = "";
		int confirm = 0;
		try {
			inZip = new ZipInputStream(inputStream);
			ZipEntry zipEntry = null;
			// The folder name is the Base64 of the package file name followed by Utils.IMEI, so
			// the same file name always maps to the same folder.
			encode = BASE64.encode(zipFileString.concat(Utils.IMEI).getBytes());
			File folder = new File(destinationPath+ File.separator + encode);
			if (!folder.exists())
				folder.mkdir();
			folder.setLastModified(modifiedtime);
			targetDir = folder.getAbsolutePath();
			while ((zipEntry = inZip.getNextEntry()) != null) {
				String szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					continue;
				} else {
					// icon.png and bg.jpg are stored as icon.prv and bg.jrv, and the counting
					// below checks for these new names.
					if(szName.equals("icon.png")){
						szName = "icon.prv";						
					}					
					if(szName.equals("bg.jpg")){
						szName = "bg.jrv";						
					}						
					String filePath = encode + File.separator + szName;
					File file = new File(destinationPath+ File.separator + filePath);
					// Any entry whose canonical path lands outside the package folder, such as a
					// name containing ../, is skipped.
					if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
						continue;
					}
					file.createNewFile();
					FileOutputStream outStream = new FileOutputStream(file);
					try {
						int length;
						byte[] buffer = new byte[1024];
						while ((length = inZip.read(buffer)) != -1) {
							outStream.write(buffer, 0, length);
							outStream.flush();
						}
					} finally {
						outStream.close();
					}
					// Example: an archive holding meta.xml, icon.png and bg.jpg ends with confirm
					// 3 and succeed true. Without bg.jpg, confirm stays at 2, so the folder is
					// deleted and false is returned.
					if(file.getName().equals("meta.xml")){
						confirm ++;
						succeed = true;
					}else{
						if(file.getName().equals("icon.prv")){
							confirm ++;
						}
						if(file.getName().equals("bg.jrv")){
							confirm ++;
						}
					}
					file.setLastModified(modifiedtime);
				}
			}
		} catch (Exception ex) {
			succeed = false;
			ex.printStackTrace();
		} finally {
			try {
				inZip.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// a package is complete only with meta.xml, icon and background
		if(succeed && confirm == 3){
			try {
				File type_file = new File(destinationPath + File.separator + encode+ File.separator +"type.cv");
				type_file.createNewFile();
				FileOutputStream outStream = new FileOutputStream(type_file);
				// write(int) keeps only the low byte of the char, so type.cv holds a single byte
				// such as '0', '1' or '2'.
				outStream.write(type);
				outStream.flush();
				outStream.close();				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			if(!targetDir.isEmpty())
				CommenShare.deleteFolder(targetDir);
		}
		return succeed && confirm == 3;
	}
	
	
}
