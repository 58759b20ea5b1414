/*
 * Manages a PJS folder on external storage with Photo, Audio, Video, Apk and Temp subfolders,
 * which the static initializer creates when the class loads. The create*Path helpers join a
 * subfolder, a timestamp name and an extension into a file Uri, clearDir empties the subfolders,
 * and install hands an APK file to the package installer.
 */
package com.miretro.pjs.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	public static final String PHOTO_EXTENSION = ".jpg";
	public static final String AUDIO_EXTENSION = ".mp3";
	public static final String VIDEO_EXTENSION = ".mp4";

	private static final String APK_EXTENSION = ".apk";

	private static final String PHOTO_DIRECTORY = "Photo";
	private static final String AUDIO_DIRECTORY = "Audio";
	private static final String VIDEO_DIRECTORY = "Video";
	private static final String APK_DIRECTORY = "Apk";
	private static final String TEMP_DIRECTORY = "Temp";

	/**
	 * Root of all folders: the external storage path followed by a PJS directory.
	 */
	private static final String BASE = new StringBuilder(Environment
			.getExternalStorageDirectory().getAbsolutePath()).append(
			File.separator).append("PJS").toString();

	/**
	 * The pattern has millisecond resolution and a 24-hour "HH", so paths created a moment apart,
	 * or twelve hours apart on the same day, get different names.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyMMddHHmmssSSS", Locale.CHINA);

	static {
		// Runs once at class load, before any path helper's result is used; mkdirs also makes
		// missing parent folders.
		String[] dirs = new String[] { getPhotoDir(), getAudioDir(),
				getVideoDir(), getAPKDir(), getTempDir() };
		checkDir(dirs);
	}

	private static void checkDir(String[] dirs) {
		for (String dir : dirs) {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
	
	/**
	 * Only files are removed; deleteFile never deletes a directory, so the five subfolders and any
	 * nested folders remain.
	 */
	public static void clearDir(){
		String[] dirs = new String[] { getPhotoDir(), getAudioDir(),
				getVideoDir(), getAPKDir(), getTempDir() };
		for (String dir : dirs) {
			File file = new File(dir);
		    deleteFile(file);
		}
	}
	
	/**
	 * Recurses into directories and deletes each non-directory it reaches.
	 */
	public static void deleteFile(File oldPath) {        
	     if (oldPath.isDirectory()) {           
	        File[] files = oldPath.listFiles();          
	        for (File file : files) {                
	        	deleteFile(file);            
	        }        
	     } else {          
	   	  oldPath.delete();        
	     }      
	}    

	/**
	 * Gives a 15-digit name: two digits each for year, month, day, hour, minute and second, then
	 * three for milliseconds; calls in the same millisecond get the same name.
	 */
	private static String crateName() {
		return sdf.format(new Date());
	}

	private static String getPhotoDir() {
		// Each directory path ends with a separator so a file name can be appended directly.
		return new StringBuilder(BASE).append(File.separator)
				.append(PHOTO_DIRECTORY).append(File.separator).toString();
	}

	private static String getAudioDir() {
		return new StringBuilder(BASE).append(File.separator)
				.append(AUDIO_DIRECTORY).append(File.separator).toString();
	}

	private static String getVideoDir() {
		return new StringBuilder(BASE).append(File.separator)
				.append(VIDEO_DIRECTORY).append(File.separator).toString();
	}

	private static String getAPKDir() {
		return new StringBuilder(BASE).append(File.separator)
				.append(APK_DIRECTORY).append(File.separator).toString();
	}
	
	public static String getTempDir() {
		return new StringBuilder(BASE).append(File.separator)
				.append(TEMP_DIRECTORY).append(File.separator).toString();
	}

	public static Uri createPhotoPath() {
		// Only the Uri is built; no file is created on disk.
		return Uri.fromFile(new File(new StringBuilder(getPhotoDir()).append(
				crateName()).append(PHOTO_EXTENSION).toString()));
	}

	public static Uri createAudioPath() {
		return Uri.fromFile(new File(new StringBuilder(getAudioDir()).append(
				crateName()).append(AUDIO_EXTENSION).toString()));
	}

	public static Uri createVideoPath() {
		return Uri.fromFile(new File(new StringBuilder(getVideoDir()).append(
				crateName()).append(VIDEO_EXTENSION).toString()));
	}
	
	public static Uri createApkPath() {
		return Uri.fromFile(new File(new StringBuilder(getAPKDir()).append(
				crateName()).append(APK_EXTENSION).toString()));
	}

	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		// Only a non-empty, existing regular file is installed; otherwise nothing is started and
		// false is returned.
		if (null != file && file.length() > 0 && file.exists()
				&& file.isFile()) {
			i.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			// Needed because context may not be an activity, and starting an activity from a
			// non-activity context requires a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return true;
		}
		return false;
	}

}
