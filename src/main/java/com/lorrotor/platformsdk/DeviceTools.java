/*
 * Static helpers for screen sizes, system bar heights, immersive window flags and the wlan0
 * hardware address. The three size methods read different sources. The display's real size counts
 * system decorations, the resource display metrics may leave system bars out, and the decor view
 * gives only what has been laid out. The MAC address is looked up once and then cached for the
 * life of the process.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class DeviceTools {
	public static boolean isSupportAndroidVersion() {
		// True on Android 7.0 (API 24, N) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return true;
		else
			return false;
	}
	
	public static Point getScreenRealSize(Activity activity) {
		// The Point is created first, so a failure while querying the display returns a 0x0 point
		// rather than null.
		Point size = null;
		try
		{
		 	size = new Point();
		 	WindowManager w = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE));
			w.getDefaultDisplay().getRealSize(size);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    
		return size;
	}
	
	public static Point getScreenDisplaySize(Activity activity) {
		Point point = new Point();
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		point.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
		
		return point;
	}
	
	public static Point getScreenShotSize(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Point size = new Point();
		// Both values are 0 before the decor view has been laid out.
		size.set(view.getWidth(), view.getHeight());

	    return size;
	}

	public static int getStatusBarHeight(Activity activity) {
	    int result = 0;
	    // Looks up the platform's own dimen by name. An id of 0 means the resource is absent, and
	    // the height stays 0.
	    int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = activity.getResources().getDimensionPixelSize(resourceId);
	    }

	    return result;
	}

	public static int getNavigationBarHeight(Activity activity) {
	    int result = 0;
	    // Checks only that the config_showNavigationBar resource exists, not its value, so a
	    // device that sets it to false still gets a bar height.
	    int resourceId = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
	    if (resourceId != 0) {
			// This id is not checked for 0. If the dimen is missing, getDimensionPixelSize throws.
			int navBarResId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android"); 				
	        result = activity.getResources().getDimensionPixelSize(navBarResId);
	    }

	    return result;
	}

	public static void setupNavAndStatusBarImmersiveSticky(Window window) {
	    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

	    // Sticky immersive mode hides both bars and lays content out behind them. A swipe from the
	    // edge shows the bars briefly.
	    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY ;
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN ;
		uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.systemUiVisibility = uiOptions;
	    window.setAttributes(layoutParams);
	}

	private static String _mac_addr ;
	public static String GetMacAddr()
	{
		// The cache starts as an empty string. A scan that finds no usable wlan0, or hits a
		// SocketException, therefore caches "" and is never retried.
		if ( _mac_addr == null )
		{
	        try {
	            _mac_addr = "";
	            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
	            for (NetworkInterface nif : all) {
	                if (nif.getName().equals("wlan0") == false)
	                	continue;

	                byte[] macBytes = nif.getHardwareAddress();
	                if ( macBytes == null || macBytes.length == 0 )
	                {
	                	continue;
	                }
	                StringBuilder macBuilder = new StringBuilder();
	                for (byte b : macBytes) {
	                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
	                    // colon is removed below. For example, bytes 0x0A and 0xFF give "0A:FF:",
	                    // which becomes "0A:FF".
	                    macBuilder.append(String.format("%02X:",b));
	                }

	                if (macBuilder.length() > 0) {
	                    macBuilder.deleteCharAt(macBuilder.length() - 1);
	                }
	                _mac_addr = macBuilder.toString();
	                break;
	            }
	        } catch (SocketException e) {
	        	_mac_addr = "";
	        }
		}

        return _mac_addr;

	}
		
}
