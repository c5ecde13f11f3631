/*
 * Acts as a static hub for the emulation layer. init builds one screen, record-store, media,
 * resource and property manager plus a Display, and looks up the system vibrator. All of these sit
 * in static fields that every getter and path setter reads, so init must run before any other
 * call; until then those fields are null. A MIDlet is set through loadApp. After that, the Android
 * lifecycle, key and touch methods forward to the media manager, the Display and the MIDlet's _VM
 * hooks. While no MIDlet is loaded they do nothing, and each forwarded call prints and swallows
 * its exceptions.
 */
package com.selnorex.vm;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.selnorex.vm.core.MediaManager;
import com.selnorex.vm.core.PropertyManager;
import com.selnorex.vm.core.RMSManager;
import com.selnorex.vm.core.ResourceManager;
import com.selnorex.vm.core.ScreenManager;

import j2me.sample.J2MESampleActivity;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VM {

	static ResourceManager resourceManager;
	static ScreenManager screenManager;
	static PropertyManager propertyManager;
	static RMSManager rmsManager;
	static MediaManager mediaManager;
	static Display display;
	static Activity activity;
	static Vibrator vibrator;
	private static MIDlet midlet;
	private static Hashtable attrHash;
	
	/**
	 * J2ME key code that CanvasImpl.getJ2meKeyCode returns for KEYCODE_L. It is public and
	 * non-final and is read on each key event, so changing it takes effect immediately.
	 */
	public static int soft_LeftKey = -6;
	
	/**
	 * J2ME key code returned for KEYCODE_R and KEYCODE_SEARCH, read on each key event like
	 * soft_LeftKey.
	 */
	public static int soft_RightKey = -7;

	/**
	 * Does the same teardown as onDestroy, but also clears the loaded MIDlet so that later
	 * lifecycle and input calls become no-ops, and then notifies the activity.
	 */
	public static void exit() {
		if (midlet != null) {
			try {
				mediaManager.onDestroy();
				midlet.destroyApp_VM();
				// The cast below requires the activity given to init to be a J2MESampleActivity.
				// Otherwise the ClassCastException is caught and printed, with the MIDlet already
				// cleared.
				midlet = null;
				((J2MESampleActivity) activity).onVMDestroyed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void fakeGC() {
	}

	public static Activity getActivity() {
		return activity;
	}

	public static String getAppProperty(String key) {
		return propertyManager.get(key);
	}

	public static Display getDisplay() {
		return display;
	}

	public static MediaManager getMediaManager() {
		return mediaManager;
	}

	/**
	 * Builds the fixed property table lazily on the first call. Unknown keys yield an empty string
	 * rather than null.
	 */
	public static String getProperty(String key) {
		if (attrHash == null) {
			attrHash = new Hashtable();
			attrHash.put("microedition.platform", "Nokia N5800");
			attrHash.put("microedition.locale", "en");
			attrHash.put("fileconn.dir.photos", "file://sdcard");
			attrHash.put("IMEI", "19840702");
		}
		String val = (String) attrHash.get(key);
		return (val == null) ? "" : val;
	}

	public static PropertyManager getPropertyManager() {
		return propertyManager;
	}

	public static RMSManager getRMSManager() {
		return rmsManager;
	}

	public static InputStream getResourceAsStream(Class resourceClass, String fileName) {
		return resourceManager.open(resourceClass, fileName);
	}

	public static ResourceManager getResourceManager() {
		return resourceManager;
	}

	public static ScreenManager getScreenManager() {
		return screenManager;
	}

	public static View getView() {
		return VM.getScreenManager().getView();
	}

	/**
	 * Any earlier managers are replaced, so calling this again discards their state. The vibrator
	 * stays null if the activity returns no vibrator service.
	 */
	public static void init(Activity activity, int width, int height,
			float scaleX, float scaleY) {
		VM.activity = activity;
		screenManager = new ScreenManager(activity);
		screenManager.init(width, height, scaleX, scaleY);
		rmsManager = new RMSManager();
		mediaManager = new MediaManager();
		resourceManager = new ResourceManager();
		propertyManager = new PropertyManager();
		display = new Display();
		vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void loadApp(MIDlet midlet) {
		VM.midlet = midlet;
	}

	/**
	 * Instantiates the class reflectively through its no-argument constructor. If loading,
	 * construction or the cast fails, it prints the error, returns false and leaves any previously
	 * loaded MIDlet in place.
	 */
	public static boolean loadApp(String className) {
		try {
			midlet = (MIDlet) Class.forName(className).newInstance();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Unlike exit, this keeps the MIDlet reference, so onStart or onResume can still reach it
	 * afterwards.
	 */
	public static void onDestroy() {
		if (midlet != null) {
			try {
				mediaManager.onDestroy();
				midlet.destroyApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onKeyEvent(int keyCode, int keyAction) {
		if (midlet != null) {
			try {
				VM.getDisplay().onKeyEvent(keyCode, keyAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onPause() {
		if (midlet != null) {
			try {
				mediaManager.onPause();
				midlet.pauseApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resumes media before restarting the MIDlet, while onStart only restarts the MIDlet.
	 */
	public static void onResume() {
		if (midlet != null) {
			try {
				mediaManager.onResume();
				midlet.startApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onStart() {
		if (midlet != null) {
			try {
				midlet.startApp_VM();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always returns false, whether or not a MIDlet received the event.
	 */
	public static boolean onTouchEvent(MotionEvent event) {
		if (midlet != null) {
			VM.getDisplay().onTouchEvent(event);
		}
		return false;
	}

	public static void setMediaCachePath(String path) {
		VM.getMediaManager().setMediaCachePath(path);
	}

	public static void setProperty(String key, String val) {
		VM.getPropertyManager().set(key, val);
	}

	public static void setResPath(String path) {
		VM.getResourceManager().setResPath(path);
	}

	public static void setRmsPath(String path) {
		VM.getRMSManager().setRmsPath(path);
	}

	/**
	 * Returns false only when no vibrator service was obtained in init.
	 */
	public static boolean vibrate(int time) {
		if (vibrator != null) {
			vibrator.vibrate(time);
			return true;
		}
		return false;
	}

}
