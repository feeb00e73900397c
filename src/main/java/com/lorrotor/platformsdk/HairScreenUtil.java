/*
 * Decides whether the game should treat the screen as having a visible notch. isShowHair is the
 * entry point: below Android 9 it asks a chain of vendor-specific probes that read device-only
 * classes by reflection, system features, resources, Build.MODEL strings and settings. From
 * Android 9 on it measures the DisplayCutout through isOpenHairScreenSetting and isOpenHairScreen
 * instead. Most probes then call isShowScerrn or isShowScerrnAtVivo, which compare the real screen
 * size with the screenshot size from DeviceTools to tell whether the system hides the notch area.
 * All members are static and share no mutable state.
 */
package com.lorrotor.platformsdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/*******************************************************************
 * @类名	: HairScreenUtil
 * @说明	: 刘海屏适配
 *******************************************************************/
public class HairScreenUtil {

	private static final String TAG = "HairScreen";
	public static final int VIVO_FILLET = 0x00000008; // 是否有圆角
	public static final int VIVO_NOTCH = 0x00000020; // 是否有刘海

	public HairScreenUtil() {
	}

	/**
	 * 判断是否显示刘海屏：低于Android 9按各厂商判断，Android 9以上通过DisplayCutout判断
	 *
	 * @param activity
	 * @return
	 */
	public static boolean isShowHair(Activity activity) {
		Log("屏幕分辨率===" + DeviceTools.getScreenRealSize(activity));
		// Below Android 9 the probes run in order and stop at the first true, so later probes and
		// their settings reads are skipped; the first probe reads the notch system property
		// through getInt, which yields 1 only for a shown notch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			if (getInt("ro.miui.notch", activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity)
					|| hasNotchAtVivo(activity) || hasNotchAtLen(activity) || hasNotchAtNBY(activity)
					|| hasNotchAtOnePlus(activity) || hasNotchAtSANXING(activity) || hasNotchAttMeiZu(activity)) {
				Log("==低于Android 9==");
				return true;
			}
			return false;
		}
		// From Android 9 on the answer is exactly isOpenHairScreenSetting's; no vendor probe is
		// consulted.
		if (!isOpenHairScreenSetting(activity)) {
			Log("==Android 9以上== OpenHideHairSetting");
			return false;
		}
		Log("==Android 9以上==2");
		return true;
	}

	// Android 9以上通过DisplayCutout判断刘海屏
	public static boolean isOpenHairScreen(Activity context) {
		View decorView = context.getWindow().getDecorView();
		if (decorView != null) {
			// The root insets can be null, for example before the view is attached to a window,
			// and that path ends in false.
			WindowInsets windowInsets = decorView.getRootWindowInsets();
			if (windowInsets != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					DisplayCutout cutout = windowInsets.getDisplayCutout();
					if (cutout == null) {
						Log("cutout==null, is not notch screen");
						return false;
					}
					int notchHeight = 0;
					int notchWidth = 0;
					int notchRight = 0;
					int notchLeft = 0;
					int notchTop = 0;
					int notchBottom = 0;
					List<Rect> rects = cutout.getBoundingRects();
					// Only the last bounding rectangle's edges survive the loop, so with several
					// cutouts the decision rests on the last one in the list.
					for (Rect rect : rects) {
						notchRight = rect.right;
						notchLeft = rect.left;
						notchTop = rect.top;
						notchBottom = rect.bottom;
						notchWidth = notchRight - notchLeft;
						notchHeight = notchBottom - notchTop;
					}
					Log("notchRight==" + notchRight + ", notchLeft==" + notchLeft + ", notchTop==" + notchTop
							+ ", notchBottom==" + notchBottom + ", notchWidth==" + notchWidth + ", notchHeight=="
							+ notchHeight);
					// left is the distance from the cutout's bottom to the real screen height.
					// Example: on a 2340-pixel-tall screen, a cutout from top 0 to bottom 80 gives
					// left 2260 but notchTop 0, so the result is false; a cutout from top 100 to
					// bottom 200 gives left 2140 and notchTop 100, so the result is true.
					int left=DeviceTools.getScreenRealSize(context).y-notchBottom;
					Log("屏幕分辨率==="+DeviceTools.getScreenRealSize(context));
					Log("Point_y==="+DeviceTools.getScreenRealSize(context).y);
					Log("left==="+left);
					Log("right==="+(DeviceTools.getScreenRealSize(context).y-notchTop));
					// An empty list leaves all six values at 0, which would also fail the else-if;
					// true needs the cutout at least 100 pixels below the top and its bottom at
					// least 100 pixels above the real height.
					if (rects == null || rects.size() == 0) {// rects==null||rect.size()==0不是刘海屏
						Log("rects==null || rects.size()==0, is not notch screen");
						return false;
					} else if (left >= 100 && notchTop >= 100){
						Log("cutout.getSafeInsetTop():" + cutout.getSafeInsetTop() + ", cutout.getSafeInsetBottom():"
								+ cutout.getSafeInsetBottom() + ", cutout.getSafeInsetLeft():" + cutout.getSafeInsetLeft()
								+ ", cutout.getSafeInsetRight():" + cutout.getSafeInsetRight() + ", cutout.rects:"
								+ rects);
						return true;
					}else{
						Log("挖孔屏 notchRight=="+notchRight+", notchLeft=="+notchLeft+", notchTop=="+notchTop+", notBottom=="+notchBottom);
						return false;
					}
				}
			}
		}
		return false;
	}

	public static boolean isOpenHairScreenSetting(Activity context) {
		// True only on Android 9 or later, when isOpenHairScreen accepts the cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isOpenHairScreen(context)) {
			Log("===isOpenHairScreenSetting===");
			return true;
		}
		return false;
	}

	/**
	 * 低于android 9 判断是否是刘海屏
	 *
	 * @param name
	 * @param activity
	 * @return
	 */
	public static int getInt(String name, Activity activity) {
		int value = 0;
		// The system property is read only when the manufacturer check holds; on other devices
		// value stays 0 and no setting is read. Every reflection failure is logged and also leaves
		// 0.
		if (isXiaomi()) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
				// 参数类型
				@SuppressWarnings("unchecked")
				Class[] typeArgs = new Class[2];
				typeArgs[0] = String.class;
				typeArgs[1] = int.class;
				@SuppressWarnings("unchecked")
				Method get = SystemProperties.getMethod("getInt", typeArgs);
				// 参数
				Object[] valueArgs = new Object[2];
				valueArgs[0] = new String(name);
				valueArgs[1] = 0;
				// SystemProperties.getInt is static, so the Class object given as receiver is
				// ignored; the 0 passed as the second argument is the fallback when the property
				// is unset.
				value = (Integer) get.invoke(SystemProperties, valueArgs);
			} catch (ClassNotFoundException e) {
				Log("XiaoMi ClassNotFoundException");
			} catch (NoSuchMethodException e) {
				Log("XiaoMi NoSuchMethodException");
			} catch (IllegalAccessException e) {
				Log("XiaoMi IllegalAccessException");
			} catch (IllegalArgumentException e) {
				Log("XiaoMi IllegalArgumentException");
			} catch (InvocationTargetException e) {
				Log("XiaoMi InvocationTargetException");
			} catch (Exception e) {
				Log.e(TAG + ":", "XiaoMi " + e.toString());
			}
		}

		// A reported notch drops back to 0 when the global force_black setting is 1 or when
		// isShowScerrn finds the notch area hidden.
		if (value == 1) {
			boolean forceBlack = false;
			int forceBlackSetting = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
			forceBlack = (forceBlackSetting == 1);
			Log("小米刘海屏判断:" + forceBlack);
			if (forceBlack || !isShowScerrn(activity)) {
				value = 0;
			}
		}

		return value;
	}

	/**
	 * 判断是否是华为
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtHuawei(Activity activity) {
		boolean ret = false;
		// The vendor utility is probed by reflection; any Throwable, including linkage errors,
		// leaves ret false.
		try {
			ClassLoader classLoader = activity.getClassLoader();
			Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log("hasNotchAtHuawei ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log("hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log("hasNotchAtHuawei Exception");
		} catch (Throwable e) {
			ret = false;
		}
		if (ret) {
			Log("华为刘海屏判断");
			// When display_notch_status is 1 the result is false; when it is 0 or absent, the
			// result is whatever isShowScerrn decides.
			boolean displayNotchStatus = Settings.Secure.getInt(activity.getContentResolver(),
					"display_notch_status", 0) == 1;
			Log("display_notch_status:" + displayNotchStatus);
			if (!displayNotchStatus)
				ret = isShowScerrn(activity);
			else
				ret = !displayNotchStatus;
		}
		return ret;
	}

	/**
	 * 判断是否是vivo
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtVivo(Activity activity) {
		boolean ret = false;
		try {
			ClassLoader classLoader = activity.getClassLoader();
			Class<?> ftFeature = classLoader.loadClass("android.util.FtFeature");
			Method method = ftFeature.getMethod("isFeatureSupport", int.class);
			// A missing feature class or method leaves ret false; a supported notch still counts
			// only if isShowScerrnAtVivo does not find it hidden.
			ret = (Boolean) method.invoke(ftFeature, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			Log("hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log("hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log("hasNotchAtVivo Exception");
		} catch (Throwable e) {
			ret = false;
		}
		if (ret) {
			Log("VIVO刘海屏判断");
			ret = isShowScerrnAtVivo(activity);
		}
		return ret;
	}

	/**
	 * 判断是否是oppo手机
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtOPPO(Activity activity) {
		{
			// The system feature name is queried directly; without that feature the result is
			// false and the screen is not measured.
			boolean ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
			if (ret) {
				Log("OPPO刘海屏判断");
				ret = isShowScerrn(activity);
			}
			return ret;
		}
	}
	
	public static boolean isXiaomi(){
		// Exact, case-sensitive match on Build.MANUFACTURER; because equals is called on the
		// literal, a null manufacturer gives false.
		return "Xiaomi".equals(Build.MANUFACTURER);
	}
	
	/**
	 * 判断是否是一加手机
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtOnePlus(Activity activity) {
		boolean ret = false;
		try {
			String model = Build.MODEL;
			// Substring match on Build.MODEL against three fixed strings; any other model returns
			// false without measuring the screen.
			if (model.contains("ONEPLUS A6000") || model.contains("ONEPLUS A6010") || model.contains("GM1900")) {
				Log("一加刘海屏判断");
				ret = isShowScerrn(activity);
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * 判断是否是联想
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtLen(Activity activity) {
		boolean ret = false;
		try {
			// getIdentifier returns 0 when the framework has no such bool resource, and then the
			// result is false without reading any value.
			int resourceId = activity.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
			ret = resourceId > 0 ? activity.getResources().getBoolean(resourceId) : false;
			if (ret) {
				Log("联想刘海屏判断");
				ret = isShowScerrn(activity);
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * 判断是否是魅族
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAttMeiZu(Activity activity) {
		boolean bIsFringeDevice = false;
		try {
			// Loads the class with Class.forName rather than the activity's loader; an existing
			// notch counts only when the global mz_fringe_hide setting is 1, and the screen size
			// is not compared.
			Class flymeFeature = Class.forName("flyme.config.FlymeFeature");
			bIsFringeDevice = (Boolean) flymeFeature.getDeclaredField("IS_FRINGE_DEVICE").get(null);
			if (bIsFringeDevice) {
				bIsFringeDevice = Settings.Global.getInt(activity.getContentResolver(), "mz_fringe_hide", 0) == 1;
				Log("魅族刘海屏判断:" + bIsFringeDevice);
			}
		} catch (Exception e) {
			Log("hasNotchAttMeiZu:\n" + e.toString());
		}
		return bIsFringeDevice;
	}

	/**
	 * 判断是否是努比亚
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtNBY(Activity activity) {
		boolean ret = false;
		String model = android.os.Build.MODEL;
		// Only a model containing the checked string has its screen measured; every other model
		// returns false.
		if (model.contains("NX606J")) {
			Log("努比亚刘海屏判断");
			ret = isShowScerrn(activity);
		}
		return ret;
	}

	/**
	 * 判断是否是三星
	 * 
	 * @param activity
	 */
	public static boolean hasNotchAtSANXING(Activity activity) {
		boolean ret = false;
		try {
			// Runs only when the manufacturer contains the lowercase string; the result is true
			// whenever the framework's built-in cutout string resource exists and is non-empty,
			// with no screen-size comparison.
			if (Build.MANUFACTURER.contains("samsung")) {
				String sConfig = null;
				Resources resources = activity.getResources();
				int rid = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
				if (rid > 0) {
					sConfig = resources.getString(rid);
				}
				if (sConfig != null && !TextUtils.isEmpty(sConfig)) {
					ret = true;
				}
				if (ret) {
					Log("三星刘海屏判断");
				}
			}
		} catch (Exception e) {
			Log("getFeature Exception");
			return ret;
		}
		return ret;
	}

	public static boolean isShowScerrn(Activity activity) {
		boolean isShow = true;
		//屏幕分辩率
		Point realPoint = DeviceTools.getScreenRealSize(activity);
		//截屏分辩率
		Point displayPoint = DeviceTools.getScreenShotSize(activity);
		int realLongSide=realPoint.x>realPoint.y?realPoint.x:realPoint.y;

		int displayLongSide=displayPoint.x>displayPoint.y?displayPoint.x:displayPoint.y;
		int statusBarHeight= DeviceTools.getStatusBarHeight(activity);

		// off is how much longer the real long side is than the screenshot's, so orientation does
		// not matter. Within one pixel of the status bar height, the notch counts as hidden: real
		// 1080x2340, screenshot 1080x2250 and a 90-pixel bar give off 90 and false, while an
		// 80-pixel bar gives true.
		int off = realLongSide-displayLongSide;
		Log("off:" + off);
		Log("statusBarHeight:" + statusBarHeight);
		if(off == statusBarHeight || off == (statusBarHeight+1) || off == (statusBarHeight-1))
		{
			isShow = false;
			Log("隐藏了刘海显示");
		}
		return isShow;
	}


	public static boolean isShowScerrnAtVivo(Activity activity) {
		boolean isShow = true;
		//屏幕分辩率

		Point realPoint = DeviceTools.getScreenRealSize(activity);
		//截屏分辩率
		Point displayPoint = DeviceTools.getScreenShotSize(activity);
		int realLongSide=realPoint.x>realPoint.y?realPoint.x:realPoint.y;
		int displayLongSide=displayPoint.x>displayPoint.y?displayPoint.x:displayPoint.y;

		int statusBarHeight= DeviceTools.getStatusBarHeight(activity);
		int off = realLongSide-displayLongSide;
		// Same plus-or-minus one tolerance as isShowScerrn, split over two branches.
		if(off == statusBarHeight || off == (statusBarHeight+1))
		{
			Log("隐藏了刘海显示");
			isShow = false;
		}
		else if(off == (statusBarHeight-1))
		{
			Log("隐藏了刘海显示");
			isShow = false;
		}

		String model = android.os.Build.MODEL;
		// A model containing the checked string also counts as hidden when off is exactly 73, even
		// if that does not match the status bar height.
		if(model.contains("V1824") && off == 73){
			isShow = false;
			Log("隐藏了刘海显示");
		}

		return isShow;
	}
	/**
	 * Debug-level output under the HairScreen tag; only getInt's generic catch logs at error level
	 * directly.
	 */
	private static void Log(String s) {
		Log.d(TAG, s);
	}
}
