/*
 * Finds the app's main OBB expansion file and records whether assets should be read from it.
 * checkObbFile fills the static state from getObbPath, which first tries the name built from the
 * installed version code and otherwise picks the highest-versioned matching file in the OBB
 * directory. isUsingObb then reads that state. A lookup only ever sets the state and never clears
 * it, so a file once found stays recorded unless setUsingObb changes the flag.
 */
package com.lorrotor.platformsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class ObbHelper {
	static final String TAG = "ac";
	
	private static File mObbZipFile = null;
	private static String mObbFileName = null; 
	private static Boolean mIsUsingObb = false;
	
	public static String getObbBasePath( Context c) {
		File obbBaseDir = c.getObbDir();
		// If the OBB directory is unavailable, the path is empty, so the later directory scan
		// finds nothing and getObbPath returns null.
		String obbBaseDirString = "";
		if (obbBaseDir != null) {
			obbBaseDirString = obbBaseDir.toString();
		}
		return obbBaseDirString;
	}

	/**
	 * Get full path to OBB file
	 */
	public static String getObbPath( Context c) 
	{
		String packageName = c.getApplicationInfo().packageName;
		String path = getObbBasePath(c);
		int versionCode = 0;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {	
			e.printStackTrace();
		}

		// A failed package lookup leaves versionCode at 0, which skips the direct name check and
		// goes straight to the directory scan.
		if (versionCode > 0) {
			String expPath = path + File.separator + "main." + versionCode + "." + packageName + ".obb";
		
			Log.d(TAG, "getObbPath(), obb file is: " + expPath);
			if (new File(expPath).exists()) {
				Log.d(TAG, "getObbPath(), obb file exists, is: " + expPath);
				return expPath;
			}
		}
		
		// normal method to get OBB file failed, find in directory
		File dir = new File(path);
		Log.d(TAG, "getObbPath(), path is: " + path);
		if (dir.exists() && dir.isDirectory()) {
			String[] list = dir.list();
			if (list == null) return null;
			
			String result = null;
			int maxVersion = 0;
			
			String pattern = "^main\\.[0-9]+\\." + packageName + "\\.obb$";
			
			// Keeps the highest version among the matching files. For example,
			// main.12.<package>.obb and main.15.<package>.obb give the version 15 file, and on
			// equal versions the first one listed wins.
			for (int i = 0; i < list.length; i++) {
				
				if (list[i].matches(pattern)) {
					
					// Debug
					Log.d("OBB FINDING",list[i]);
					
					File obbFile = new File(path + File.separator + list[i]);
					if (obbFile.isFile()) {
						
						String[] nameParts = list[i].split("\\.");
						if (nameParts.length > 1) {
							// The second dot-separated part is the version, because the pattern
							// allows only digits there.
							int version = Integer.parseInt(nameParts[1]);
							
							if (result == null) {
								result = list[i];
								maxVersion = version;
							}
							else {
								if (version > maxVersion) {
									result = list[i];
									maxVersion = version;
								}
							}
						}
					}
				}
			}
			
			if (result != null) {
				String rtVal = path + File.separator + result;
				Log.e("OBB FOUND", rtVal);
				return rtVal;
			}
		}
		
		return null;
	}

	public static boolean isUsingObb() {
		// The 50m client never reports OBB use, whatever file was found.
		return mIsUsingObb && mObbFileName != null && mObbZipFile != null && !Platform.is50mClient;
	}
	
	public static String getObbFileName() {
		return mObbFileName;
	}
	
	public static void setUsingObb(Boolean v) {
		mIsUsingObb = v; 
	}

	public static boolean checkObb() {
		checkObbFile(Platform.getContext());
		File apkFile = new File(Platform.getContext().getApplicationInfo().sourceDir);
		// Returns true only when no OBB is in use and the APK is smaller than 40 MiB (41,943,040
		// bytes).
		return !isUsingObb() && (apkFile.length()<40*1024*1024);
	}

	public static void checkObbFile(Context pContext) {
		String mainObb = getObbPath(pContext);
		if(mainObb != null){
			mIsUsingObb = true;
			mObbFileName = mainObb;
			mObbZipFile = new File(mObbFileName);
		}
	}

}
