/*
 * Collects device, app, network, locale and location facts and caches each one in a static field
 * on first use. Each getter checks a "not read yet" marker (null, 0, -100 or LOCATION_NULL) and
 * fills the field once, then returns the same value for the life of the process. Some failures are
 * cached as "Unknown"; others leave the marker in place, so the read is retried. getUserAgent
 * joins several of these values, and onTick keeps a running total of active time in shared
 * preferences for getTicks to read. Only onTick synchronizes, so concurrent first calls may each
 * do the lookup.
 */
package com.lorriria.tools.config;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static; the class holds no per-instance state.
 */
@SuppressWarnings("deprecation")
public class Tools {
	
	private static final String TAG = "LorriRiaConfigTools";
	private static final double LOCATION_NULL = -10000.0;

	// 缓存数据
	private static String mPackageName = null;
	private static int mPackageVer = 0;
	private static String mDeviceHash = null;
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static String mUserAgent = null;
	/**
	 * -100 means not computed yet. -200 records a failed lookup, and that failure is cached and
	 * never retried.
	 */
	private static int mTimezone = -100;
	private static String[] mLocale = {null, null}; // [0]-country, [1]-language
	private static String[] mNetwork = {null, null}; // [0]-类型, [1]-名称
	private static String mOperator = null; // 运营商编号
	private static String mOperatorName = null; // 运营商名称
	private static String mOperatorCountryIso = null; // 运营商地域标识
	private static Location mLocation = null; // 位置
	private static double mLatitude = LOCATION_NULL; // 纬度
	private static double mLongitude = LOCATION_NULL; // 经度
	private static double mAltitude = LOCATION_NULL; // 高度
	private static String mCpu = null; // CPU型号

    /**
     * Stays null until the first lookup. It becomes "" when no key is found, so later calls return
     * "" without looking again.
     */
    private static String mUmengKey = null;

	// 用户活动时间
	private static final String TickPrefName = "zzcs";
	private static final String TickPrefKey = "last.tick";
	/**
	 * Wall-clock time of the previous onTick. Because it starts at 0, the cap on the first
	 * positive call is the whole epoch time, which in effect means no cap.
	 */
	public static long lastTick = 0;
	
	
	// 转成16进制字符串
	public static String convertToHex(byte[] data) {
		// Emits two lowercase hex digits per byte, high nibble first. The do-while runs exactly
		// twice (i is 0, then 1), and the second pass uses the low nibble. For example, (byte)0xA5
		// is -91; -91 >>> 4 then & 0x0f gives 10, so 'a', and -91 & 0x0f gives 5, so "a5". An
		// empty array gives "".
		StringBuffer buf = new StringBuffer();
		for (byte bt : data) {
			int nibble = (bt >>> 4) & 0x0f;
			int i = 0;
			do {
				if ((0 <= nibble) && (nibble <= 9)) {
					buf.append((char) ('0' + nibble));
				} else {
					buf.append((char) ('a' + (nibble - 10)));
				}
				nibble = bt & 0x0f;
			} while ((i++) < 1);
		}
		return buf.toString();
	}
	
	// 高度
	public static double getAltitude(Context context) {
		// LOCATION_NULL marks "not read yet", and stays while there is no location. It lies outside
		// any real latitude or longitude.
		if (mAltitude == LOCATION_NULL && getLocation(context) != null) {
			mAltitude = getLocation(context).getAltitude();
		}
		return mAltitude;
	}
	
	// 国家
	public static String getCountry(Context context) {
		if (mLocale[0] == null) {
			updateLocale(context);
		}
		return mLocale[0];
	}
	
	// CPU型号
	public static String getCpu() {
		// Only the first line of /proc/cpuinfo is read, and the text after its first ':' is kept.
		// For example, "Processor : ARMv7" gives "ARMv7". With no colon, indexOf returns -1, so i
		// is 0 and the whole trimmed line is kept. A read failure caches "Unknown".
		if (mCpu == null) {
			String str = null;
			try {
				FileReader localFileReader = new FileReader("/proc/cpuinfo");
				try {
					BufferedReader localBufferedReader = new BufferedReader(
							localFileReader, 1024);
					str = localBufferedReader.readLine();
					localBufferedReader.close();
					localFileReader.close();
				} catch (IOException e) {
				}
			} catch (FileNotFoundException e) {
			}
			if (str != null) {
				int i = str.indexOf(':') + 1;
				mCpu = str.substring(i).trim();
			} else {
				mCpu = UNKNOWN;
			}
		}
		return mCpu;
	}
	
	private final static String UNKNOWN = "Unknown";
	
	// 设备标识
	public static String getDeviceHash(Context context) {
		// Computes the MD5 of "LorriRia-" plus ANDROID_ID as 32 hex characters. A null context
		// takes the same path as a missing ID. The result is cached after the first call.
		if (mDeviceHash == null) {
			try {
				String str = context != null ? Settings.Secure.getString(context
						.getContentResolver(), Settings.Secure.ANDROID_ID)
						: null;
				// A missing ANDROID_ID still produces a hash, of "LorriRia-" alone.
				if (str == null)
					str = "";
				str = "LorriRia" + "-" + str;
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] md5 = digest.digest(str.getBytes());
				mDeviceHash = convertToHex(md5);
			} catch (NoSuchAlgorithmException ex) {
				// A fallback of the same 32-character length, cached like a real hash.
				mDeviceHash = "00000000000000000000000000000000";
			}
		}
		return mDeviceHash;
	}
	
	// 语言
	public static String getLanguage(Context context) {
		if (mLocale[1] == null) {
			updateLocale(context);
		}
		return mLocale[1];
	}
	
	// 纬度
	public static double getLatitude(Context context) {
		// Each coordinate is copied from the cached Location once, and is never refreshed
		// afterwards.
		if (mLatitude == LOCATION_NULL && getLocation(context) != null) {
			mLatitude = getLocation(context).getLatitude();
		}
		return mLatitude;
	}
	
	// 位置
	public static Location getLocation(Context context) {
		// When fine-location permission is granted, the GPS fix is read first. Without one, the
		// network fix is read when coarse permission is held. A null result is never cached, so it
		// is tried again on the next call.
		if (mLocation == null) {
			try {
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				PackageManager pm = context.getPackageManager();
				if (pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getPackageName(context)) == PackageManager.PERMISSION_GRANTED) { // GPS
					mLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (mLocation != null) {
						String log= "get location from gps:"+mLocation.getLatitude()+","+mLocation.getLongitude();
					}

				}
				if (mLocation == null && pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName(context)) == PackageManager.PERMISSION_GRANTED) // GSM
				{
					mLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // 已缓存
				    if(mLocation != null) {
						String log= "get location from network:"+mLocation.getLatitude()+","+mLocation.getLongitude();
					}
				}
			} catch (Exception e) { 
				String log = e.getMessage();
			}
		}
		return mLocation;
	}
	
	// 经度
	public static double getLongitude(Context context) {
		if (mLongitude == LOCATION_NULL && getLocation(context) != null) {
			mLongitude = getLocation(context).getLongitude();
		}
		return mLongitude;
	}
	
	// 运营商地域标识
	public static String getNetworkCountryIso(Context context) {
		// If the service returns null, the field stays null and the lookup is retried. If the call
		// throws, for example because the service is missing, "Unknown" is cached instead.
		// getOperator and getOperatorName below follow the same rules.
		if (mOperatorCountryIso == null) {
			try {
				mOperatorCountryIso = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getNetworkCountryIso();
			} catch (Exception e) {
				mOperatorCountryIso = UNKNOWN;
			}
		}
		return mOperatorCountryIso;
	}

	// 联网名称
	public static String getNetworkName(Context context) {
		if (mNetwork[1] == null) {
			updateNetwork(context);
		}
		return mNetwork[1];
	}

	// 联网方式
	public static String getNetworkType(Context context) {
		if (mNetwork[0] == null) {
			updateNetwork(context);
		}
		return mNetwork[0];
	}
	
	// 运营商
	public static String getOperator(Context context) {
		if (mOperator == null) {
			try {
				mOperator = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getNetworkOperator();
			} catch (Exception e) {
				mOperator = UNKNOWN;
			}
		}
		return mOperator;
	}

	// 运营商名称
	public static String getOperatorName(Context context) {
		if (mOperatorName == null) {
			try {
				mOperatorName = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getNetworkOperatorName();
			} catch (Exception e) {
				mOperatorName = UNKNOWN;
			}
		}
		return mOperatorName;
	}
	
	// 包名
	public static String getPackageName(Context context) {
		// The package name is taken from the first context passed in; later contexts are ignored.
		if (mPackageName == null) {
			mPackageName = context.getPackageName();
		}
		return mPackageName;
	}
	
	// 软件版本
	public static int getPackageVer(Context context) {
		// A failed lookup leaves 0, so it is retried on the next call.
		if (mPackageVer == 0) {
			try {
				PackageInfo packageInfo = context.getPackageManager()
							.getPackageInfo(getPackageName(context), 0);
				mPackageVer = packageInfo.versionCode;
			} catch (NameNotFoundException e) {
			}
		}
		return mPackageVer;
	}
	
	// 屏幕高度
	public static int getScreenHeight(Context context) {
		// updateScreenMetrics sets both width and height, so whichever getter runs first fills
		// both values.
		if (mScreenHeight == 0) {
			updateScreenMetrics(context);
		}
		return mScreenHeight;
	}
	
	// 屏幕宽度
	public static int getScreenWidth(Context context) {
		if (mScreenWidth == 0) {
			updateScreenMetrics(context);
		}
		return mScreenWidth;
	}
	
	// 用户总活动时间
	public static long getTicks(Context context) {
		// Not cached: each call reads the stored total, so the value reflects the latest onTick.
		SharedPreferences settings = context.getSharedPreferences(TickPrefName, Context.MODE_PRIVATE);
		return settings.getLong(TickPrefKey, 0);
	}
	
	// 时区
	public static int getTimezoneOffset(Context context) {
		if (mTimezone == -100) {
			try {
				Locale locale = Locale.getDefault();
				Configuration config = new Configuration();
				Settings.System.getConfiguration(context.getContentResolver(), config);
				if (config.locale != null) locale = config.locale;
				Calendar cal = Calendar.getInstance(locale);
				TimeZone tz = cal.getTimeZone();
				// The raw offset ignores daylight saving, and integer division truncates toward
				// zero. For example, +5:30 is 19800000 ms, which gives 5, and -3:30 gives -3.
				mTimezone = tz.getRawOffset() / 3600000;
			} catch (Exception e) {
				mTimezone = -200;
			}
		}
		return mTimezone;
	}

    // 友盟的key
    public static String getUmengKey(Context context) {
        if (mUmengKey != null) {
            return mUmengKey;
        }

        if (mUmengKey == null) {
            String packageName = getPackageName(context);
            // The runtime class of the context is used as an activity name. For a context that is
            // not a declared activity, getActivityInfo throws NameNotFoundException.
            String activityName = context.getClass().getName();
            PackageManager localPackageManager = context.getPackageManager();

            try {
                ActivityInfo localActivityInfo = localPackageManager.
                        getActivityInfo(new ComponentName(packageName, activityName), PackageManager.GET_META_DATA);

                Bundle localBundle = localActivityInfo.metaData;
                if (localBundle != null) {
                    mUmengKey = localBundle.getString("UMENG_APPKEY");
                }
            } catch (NameNotFoundException e) {
                // Not a declared activity: the application-level lookup below is tried.
            }
        }

        // Application-level metadata is only a fallback, used when the context is no declared
        // activity or its activity declares no key.
        if (mUmengKey == null) {
            try {
                String packageName = getPackageName(context);
                PackageManager localPackageManager = context.getPackageManager();
                ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                Bundle localBundle = localApplicationInfo.metaData;
                if (localBundle != null) {
                    mUmengKey = localBundle.getString("UMENG_APPKEY");
                }
            } catch (NameNotFoundException e) {
                mUmengKey = "";
            }
        }

        // Never returns null. Once "" is stored, later calls return it without looking again.
        if (mUmengKey == null) {
            mUmengKey = "";
        }

        return mUmengKey;
    }
	
	// 用户代理
	public static String getUserAgent(Context context) {
		// Only the fixed part is cached. The tick suffix is read on every call, giving, for
		// example, "LorriRia-<Const.TERMINAL_INFO>;720x1280;<hash>;tick-12345". The width is
		// always the shorter screen side.
		if (mUserAgent == null) {
			String deviceHash = getDeviceHash(context);
			String resolution = getScreenWidth(context) + "x"
					+ getScreenHeight(context);
			mUserAgent = "LorriRia" + "-" + Const.TERMINAL_INFO + ";"
					+ resolution + ";" + deviceHash + ";";
		}
		return mUserAgent + "tick-" + getTicks(context);
	}

	/**
	 * 累计用户活动时间
	 */
	public synchronized static void onTick(Context context, long time) {
		// A negative time only restarts the clock and records nothing, so callers can mark the
		// start of activity without adding time.
		if (time < 0) {
			lastTick = System.currentTimeMillis();
		} else {
			long now = System.currentTimeMillis();
			// Credits no more than the real time since the last tick. For example, with
			// lastTick=1000, now=4000 and time=5000, 3000 is added. The synchronized method keeps
			// the read-add-commit of the stored total and the update of lastTick together for
			// callers of this method.
			time = Math.min(time, now-lastTick);
			lastTick = now;

			SharedPreferences settings = context.getSharedPreferences(TickPrefName, Context.MODE_PRIVATE);
			long last = settings.getLong(TickPrefKey, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(TickPrefKey, last + time);
			editor.commit();
		}
	}
	
	// 更新国家和语言
	private static void updateLocale(Context context) {
		// Both values are preset to "Unknown" so that an exception still leaves non-null values,
		// which are then never retried. From config.locale, the language is locale.toString(),
		// such as "zh_CN". From the default locale it is only getLanguage(), such as "zh".
		mLocale[0] = UNKNOWN;
		mLocale[1] = UNKNOWN;
		
		try {
			Locale locale = null;
			Configuration config = new Configuration();
			Settings.System.getConfiguration(context.getContentResolver(), config);
			if (config.locale != null) {
				mLocale[0] = config.locale.getCountry();
				mLocale[1] = config.locale.toString();
			} else {
				locale = Locale.getDefault();
				if (locale != null) {
					mLocale[0] = locale.getCountry();
					mLocale[1] = locale.getLanguage();
				}
			}

			if (TextUtils.isEmpty(mLocale[0]))mLocale[0] = UNKNOWN;
			if (TextUtils.isEmpty(mLocale[1]))mLocale[1] = UNKNOWN;
		}
		catch(Exception e) {}
	}
	
	// 更新联网方式和名称
	private static void updateNetwork(Context context) {
		// Both values are preset to "Unknown", so the result is non-null and is fixed after the
		// first call even if the network changes later.
		mNetwork[0] = UNKNOWN;
		mNetwork[1] = UNKNOWN;
		
		int perm = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, getPackageName(context));
		if (perm != PackageManager.PERMISSION_GRANTED) { mNetwork[0] = UNKNOWN; return; }
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) { mNetwork[0] = UNKNOWN; return; }
		
		// A device without Wi-Fi or without a mobile radio has no NetworkInfo for it.
		NetworkInfo wifiNI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNI != null && wifiNI.getState() == State.CONNECTED) { mNetwork[0] = "Wi-Fi"; }
		
		// The mobile check runs after the Wi-Fi check, so "2G/3G" wins when both are connected. A
		// name is recorded only for mobile; with Wi-Fi alone, the name stays "Unknown".
		NetworkInfo gprsNI = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprsNI != null && gprsNI.getState() == State.CONNECTED) { mNetwork[0] = "2G/3G"; mNetwork[1] = gprsNI.getSubtypeName(); }
	}
	
	// 更新屏幕参数
	private static void updateScreenMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		
		// The sides are swapped so the width is always the shorter one, whatever the orientation.
		// For example, a 1280x720 landscape reading is stored as width 720 and height 1280.
		if (w > h) {
			int t = w;
			w = h;
			h = t;
		}
		
		mScreenWidth = w;
		mScreenHeight = h;
	}
}
