/*
 * Reads device and app facts: a UUID derived from telephony and settings ids, the carrier, the
 * network kind, a device id or Wi-Fi MAC, screen size, CPU maximum frequency, and app name and
 * version. Each permission-gated lookup first checks the app's own grant and falls back to
 * "unknown", -1 or false. Telephony calls go through reflection in callTelephony, whose failures
 * reach the caller as unchecked exceptions.
 */
package com.ixlavik.mb.android.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.UUID;

public final class DeviceUtils {

	/**
	 * Several methods return the literal "unknown", which equals this value.
	 */
	public static final String UNKNOWN_VALUE = "unknown";
	/**
	 * getNetworkType returns the literal "wifi" for any non-mobile network; for mobile it returns
	 * the connection's extra info instead of NETWORK_MOBILE.
	 */
	public static final String NETWORK_WIFI = "wifi";
	public static final String NETWORK_MOBILE = "mobile";
	/**
	 * Carrier values returned by getOperatorType.
	 */
	public static final int CARRIER_UNKNOWN = -1;
	public static final int CARRIER_CMCC = 1;
	public static final int CARRIER_UNICOM = 2;
	public static final int CARRIER_TELECOM = 3;

	/**
	 * Builds a UUID from three hashCodes: android_id fills the high 64 bits, deviceId the upper
	 * half of the low 64 bits, and simSerialNumber the lower half.
	 */
	public static String getDeviceUuid(Context context) {

		String deviceId = "";
		String simSerialNumber = "";

		// Without this permission, deviceId and simSerialNumber keep their initial values and only
		// android_id varies the result.
		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {

			// Prefixing "" turns a null result into the text "null", which is then hashed.
			deviceId = "" + callTelephony("getDeviceId", context);
			simSerialNumber = "" + callTelephony("getSimSerialNumber", context);

		}

		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");

		// The int hashCode is sign-extended when widened; for example, a hash of -1 sets all 64
		// bits.
		long a = androidId.hashCode();
		long b = ((long) deviceId.hashCode() << 32);
		// Masking stops a negative hash from sign-extending over the deviceId bits. Example: a
		// deviceId hash of 1 and a sim hash of -1 give b = 0x100000000 and c = 0xFFFFFFFF, so the
		// low half is 0x1FFFFFFFF.
		long c = simSerialNumber.hashCode() & 0xffffffffL;
		return new UUID(a, b | c).toString();

	}

	/**
	 * Looks up the "phone" system service and calls the named no-argument method on it by
	 * reflection. Any failure, including an exception thrown inside the call, is rethrown as a
	 * RuntimeException that carries only the message; no caller in this class catches it.
	 */
	public static Object callTelephony(String methodName, Context context) {

		try {
			Method getSystemService = Context.class.getMethod("getSystemService", new Class[]{String.class});
			Object telephony = getSystemService.invoke(context, "phone");
			Method method = telephony.getClass().getMethod(methodName, new Class[]{});
			return method.invoke(telephony, new Object[]{});
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

	}

	public static boolean hasPermission(Context context, String permission) {

		PackageManager packageManager = context.getPackageManager();
		// Checks this app's own package. True only when checkPermission returns PERMISSION_GRANTED.
		return packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * Returns "" when the package lookup fails; versionName itself can also be null.
	 */
	public static String getAppVersionName(Context context) {

		String appVerName = "";
		try {
			appVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		return appVerName;

	}

    /**
     * 检测不到SIM卡返回-1;
     *
     * @param context
     * @return
     */
    public static int getOperatorType(Context context) {

        // Returns -1 without the permission, for any SIM state other than ready, or for an empty
        // subscriber id.
        if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return CARRIER_UNKNOWN;
        } else {
            // invoke boxes the int result, hence the Integer cast.
            int simState = ((Integer) callTelephony("getSimState", context)).intValue();
            if (simState != TelephonyManager.SIM_STATE_READY) {
                return CARRIER_UNKNOWN;
            } else {
                String subscriberId = (String) callTelephony("getSubscriberId", context);
                if (TextUtils.isEmpty(subscriberId)) {
                    return CARRIER_UNKNOWN;
                } else {
                    // Matches the codes anywhere in the id, not only at its start. Groups are
                    // tried in the order CMCC, UNICOM, TELECOM, and the first match decides; for
                    // example, an id containing "46001" gives 2.
                    return (subscriberId.contains("46000") || subscriberId.contains("46002") || subscriberId.contains("46007")) ? CARRIER_CMCC : ((subscriberId.contains("46001") || subscriberId.contains("46006")) ? CARRIER_UNICOM : ((subscriberId.contains("46003") || subscriberId.contains("46005")) ? CARRIER_TELECOM : CARRIER_UNKNOWN));

                }
            }
        }
    }

    public static String getNetworkType(Context context) {
        // Without the permission no lookup happens and "unknown" is returned.
        if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return "unknown";
        } else {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // For TYPE_MOBILE, the result is its extra info cut to 10 characters; for example,
            // a 14-character value keeps its first 10. Empty extra info or no active network gives
            // "unknown", and any other type gives "wifi".
            return activeNetwork == null ? "unknown" : (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? (TextUtils.isEmpty(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo()) ? "unknown" : (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo().length() > 10 ? manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo().substring(0, 10) : manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo())) : "wifi");
        }
    }

	/**
	 * Falls back to the Wi-Fi MAC only when the telephony id is unknown; the result can still be
	 * "unknown".
	 */
	public static String getDeviceIdOrMac(Context context) {

		String deviceId = getImei(context);
		if (deviceId.equals("unknown")) {

			deviceId = getWifiMac(context);

		}

		return deviceId;

	}

	private static String getImei(Context context) {

		String deviceId = null;
		boolean isDeviceIdUnknown = false;

		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {

			// Stays null without the permission, which the check below treats as unknown.
			deviceId = (String) callTelephony("getDeviceId", context);

		}

		// An empty id, or one whose every character is '0', counts as unknown. Breaking out at the
		// first other character keeps the id.
		check:
		{
			if (!TextUtils.isEmpty(deviceId)) {

				for (int i = 0; i < deviceId.length(); ++i) {

					if (deviceId.charAt(i) != '0') {

						break check;

					}

				}

				isDeviceIdUnknown = true;

			} else {

				isDeviceIdUnknown = true;

			}

		}

		return isDeviceIdUnknown ? "unknown" : deviceId;

	}

	/**
	 * Same rule as the labelled block in getImei; an empty string returns true because the loop
	 * never runs.
	 */
	private static boolean isAllZeros(String deviceId) {

		for (int i = 0; i < deviceId.length(); ++i) {

			if (deviceId.charAt(i) != '0') {

				return false;

			}

		}

		return true;

	}

	/**
	 * Gives "unknown" without the permission, when there is no connection info, or when the
	 * address is empty.
	 */
	private static String getWifiMac(Context context) {

		if (!hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {

			return "unknown";

		} else {

			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();

			if (null != wi) {

				String macAddress = wi.getMacAddress();
				if (TextUtils.isEmpty(macAddress)) {

					macAddress = "unknown";

				}

				return macAddress;

			} else {

				return "unknown";

			}

		}

	}

	/**
	 * Puts the smaller dimension first, so a display 1920 wide by 1080 high gives "1080X1920".
	 */
	public static String getScreenSize(Context context) {

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		return width < height ? width + "X" + height : height + "X" + width;

	}

	public static long getCpuMaxFreq() {

		return readLongFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

	}

	/**
	 * Parses the file's first line; any failure, including an empty file where readLine returns
	 * null, gives 0.
	 */
	private static long readLongFromFile(String filePath) {

		RandomAccessFile raf = null;
		try {

			raf = openReadOnlyFile(filePath);
			return Long.valueOf(raf.readLine());
		} catch (Exception e) {
			return 0;
		} finally {

			// Runs on every path, including the returns above; a failed close is ignored.
			if (raf != null) {

				try {

					raf.close();
				} catch (IOException e) {

				}

			}

		}

	}

	private static RandomAccessFile openReadOnlyFile(String filePath) throws IOException {

		File sysFile = new File(filePath);
		return new RandomAccessFile(sysFile, "r");

	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getAppName(Context context) {

		String appName = null;

		try {

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			appName = applicationInfo.loadLabel(packageManager).toString();
		} catch (NameNotFoundException e) {

		}
		return appName;

	}

	/**
	 * False without the permission or when no network is active.
	 */
	public static boolean isNetworkConnected(Context context) {

		if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {

			return false;

		} else {

			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = manager.getActiveNetworkInfo();
			return network != null && network.isConnected();

		}

	}

}
