/*
 * Resolves a per-device udid and hands it to a caller's callback, trying sources in order: a
 * per-game file under a hidden directory on external storage, a value cached in shared
 * preferences, a server lookup authorised by a stored access token, and finally an id built on the
 * device. getUdid wraps the caller's callback so that each udid delivered through the wrapper is
 * saved to preferences and, when external storage is writable, written back to the per-game file.
 * Server replies go through UdidResponseListener and UdidErrorListener, which fall back to
 * generateLocalUdid. A locally built id is scrambled by encodeText before delivery.
 */
package com.ixlavik.mb.android.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.config.ApiConfig;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RequestHelper {

	public static final String LOG_TAG = "UDIDUtil1";

	/**
	 * Modulus base for computeShuffleKey: with 10 the key lands in 2..9.
	 */
	private static int hashBase = 10;

	/**
	 * Added to the shuffle key to store it as the first output character, so keys 2..9 become the
	 * characters '2'..'9'.
	 */
	private static int charOffset = 48;

	private static String updateUdidUrl = "https://stat.udid.example:443/update_udid";

	// ////////////////////////////////////////////////////// get udid
	// //////////////////////////////////////////////
	// 新udid机密文件
	private static String secureFilePath = null;
	static {
		// The paths are only set when storage is mounted at class load; otherwise skynetDir stays
		// null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			secureFilePath = Environment.getExternalStorageDirectory()
					+ File.separator + ".skynet" + File.separator
					+ "securenew.bat";
			// Assigned here before its declaration below; that declaration has no initializer, so
			// this value is kept.
			skynetDir = Environment.getExternalStorageDirectory()
					+ File.separator + ".skynet" + File.separator;
		}

	}
	private static String skynetDir;

	/**
	 * 获取udid接口
	 */
	public static void getUdid(final Context context, String gameCode,
			final CallBackListerner callBack) {
		// An empty or null game code falls back to a fixed default, so the file name is never just
		// ".bat".
		if (TextUtils.isEmpty(gameCode)) {
			gameCode = "LEDOU";
			Logger.d(LOG_TAG, "gameId is null !!!!!!!!!!!");
		}

		final String newUdidSecureFilePath = skynetDir + gameCode + ".bat";

		final boolean externalStorageEnable = isExternalStorageMounted()
				&& hasPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Captured as final so the anonymous listener below can read it when it runs later.
		final boolean writeEnable = externalStorageEnable;

		// Every udid delivered through this wrapper, whatever its source, is cached in preferences
		// and rewritten to the file before the caller sees it.
		CallBackListerner callBackListener = new CallBackListerner<String>() {

			@Override
			public void onSuccess(String udid) {
				SharedPreferencesUtil.putString("key_first_udid", udid);
				if (writeEnable)
					writeUdidFile(context, udid, newUdidSecureFilePath);
				callBack.onSuccess(udid);
			}

			@Override
			public void onFailure(ErrCode errCode) {
			}
		};
		if (externalStorageEnable) {
			String udid = "";

			// readUdidFile returns "" on any read problem, which drops through to the server path.
			udid = readUdidFile(context, newUdidSecureFilePath);
			if (!TextUtils.isEmpty(udid)) {
				callBackListener.onSuccess(udid);
			} else {
				fetchUdidFromServer(context, callBackListener);
			}
		} else {
			fetchUdidFromServer(context, callBackListener);
		}
	}

	private static void fetchUdidFromServer(final Context context,
			CallBackListerner callBackListener) {
		// A udid cached by an earlier success is reused without any network call.
		String udid = SharedPreferencesUtil.getString("key_first_udid");
		if (!TextUtils.isEmpty(udid)) {
			callBackListener.onSuccess(udid);
		} else {
			String token = SharedPreferencesUtil.getString("access_token");
			if (TextUtils.isEmpty(token)) {
				// Without a token the server cannot be asked, so the id is built on the device.
				generateLocalUdid(context, callBackListener);
				return;
			} else {
				// 发请求获取
				String url = ApiConfig.getUrl("oauth/devices_info") + "?oauth_tokens="
						+ token;
				// Both listeners receive the wrapper callback, so a server udid or its local
				// fallback is cached and written like any other.
				StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						new UdidResponseListener(callBackListener, context),
						new UdidErrorListener(context, callBackListener));
				// Volley keeps no response cache for this request.
				stringRequest.setShouldCache(false);
				udidQueue(context).add(stringRequest);
			}
		}
	}

	private static void fetchUdidByToken(final Context context,
			CallBackListerner callBackListener) {
		String token = SharedPreferencesUtil.getString("access_token");
		if (TextUtils.isEmpty(token)) {
			generateLocalUdid(context, callBackListener);
		} else {
			String url = ApiConfig.getUrl("oauth/devices_info") + "?oauth_tokens="
					+ token;
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new UdidResponseListener(callBackListener, context),
					new UdidErrorListener(context, callBackListener));
			stringRequest.setShouldCache(false);
			udidQueue(context).add(stringRequest);
		}
	}

	private static RequestQueue requestQueue;

	/** One queue for every udid lookup, made on the first one. */
	private static synchronized RequestQueue udidQueue(Context context) {
		if (requestQueue == null) {
			// Uses the application context so the long-lived queue holds no reference to the
			// caller's Activity.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Package-private so the two Volley listeners can call it as their fallback.
	 */
	static void generateLocalUdid(Context context,
			final CallBackListerner callBack) {
		// 2.1获取文本信息
		final String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID)
				+ "";

		String encodeUdid = androidId;
		String deviceId = getDeviceIdentifier(context);

		// With a device id the input becomes "deviceId+androidId"; substituteChars later turns
		// that '+' into '_'.
		if (!TextUtils.isEmpty(deviceId))
			encodeUdid = deviceId + "+" + androidId;
		// 2.2 文本cyper加密
		String udid = encodeText(encodeUdid);
		callBack.onSuccess(udid);
	}

	/**
	 * Prefers the telephony device id when READ_PHONE_STATE is granted, then the Wi-Fi MAC with
	 * colons removed when ACCESS_WIFI_STATE is granted, and returns null when neither yields a
	 * non-empty value.
	 */
	private static String getDeviceIdentifier(Context context) {
		String deviceId = "";
		boolean hasReadPhoneStatePermission;
		boolean hasAccessWifiStatePermission;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		hasReadPhoneStatePermission = hasPermission(context,
				Manifest.permission.READ_PHONE_STATE);
		if (hasReadPhoneStatePermission) {
			deviceId = telephonyManager.getDeviceId();
			if (null != deviceId && !deviceId.equals("")) {
				return deviceId;
			}
		}
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		hasAccessWifiStatePermission = hasPermission(context,
				Manifest.permission.ACCESS_WIFI_STATE);

		if (hasAccessWifiStatePermission) {
			WifiInfo wi = null;
			if (wifiManager != null) {
				wi = wifiManager.getConnectionInfo();
			}
			if (null != wi) {
				String mac = wi.getMacAddress();
				deviceId = mac.replace(":", "");
				if (null != deviceId && !deviceId.equals("")) {
					return deviceId;
				}
			}
		}
		return null;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the whole file as a string, or "" when storage is unmounted, permission is missing,
	 * the file is absent or reading throws.
	 */
	private static String readUdidFile(Context context, String udidFilePath) {
		if (!isExternalStorageMounted()
				|| !hasPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return "";
		File udidFile = new File(udidFilePath);
		if (!udidFile.exists())
			return "";
		String str = "";
		InputStream is = null;
		ByteArrayOutputStream bo = null;
		try {
			is = new FileInputStream(udidFile);

			byte[] buffer = new byte[1024];
			int readCount = is.read(buffer);
			bo = new ByteArrayOutputStream(1024);
			// read returns -1 at end of file, which ends the loop.
			while (readCount > 0) {
				bo.write(buffer, 0, readCount);
				readCount = is.read(buffer);
			}
			// Decodes with the platform default charset.
			str = bo.toString();
		} catch (IOException e) {
			str = "";
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (bo != null) {
				try {
					bo.close();
				} catch (IOException e) {
				}
			}
		}
		return str;
	}

	private static void writeUdidFile(Context context, String udid,
			String udidFilePath) {
		if (!isExternalStorageMounted()
				|| !hasPermission(context,
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return;
		File udidFile = new File(udidFilePath);
		// Creates the hidden directory on first write.
		if (!udidFile.getParentFile().exists()) {
			udidFile.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			if (!udidFile.exists()) {
				udidFile.createNewFile();
			}
			// Opening without append truncates, so an existing udid is replaced, not extended.
			fos = new FileOutputStream(udidFile);
			dos = new DataOutputStream(fos);
			// writeBytes keeps only the low byte of each char.
			dos.writeBytes(udid);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dos != null) {
					dos.flush();
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 检查某个权限是否有效
	private static boolean hasPermission(Context context, String permission) {
		// Checks whether this app's own package holds the permission.
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Output is one key character followed by the scrambled input, so it is one character longer.
	 * Example: key 5 gives a leading '5' (53 = 5 + 48), then the substituted text, interleaved and
	 * reversed in blocks of 5.
	 */
	private static String encodeText(String udid) {
		char[] chars = udid.toCharArray();
		int offset = computeShuffleKey(udid);
		substituteChars(chars);
		interleaveChars(chars, offset);
		reverseChunks(chars, offset);

		char[] newChars = new char[chars.length + 1];
		newChars[0] = (char) (offset + charOffset);
		System.arraycopy(chars, 0, newChars, 1, chars.length);
		return String.valueOf(newChars);
	}

	private static int computeShuffleKey(String input) {
		// Masking with 0xff keeps the value in 0..255 even for a negative hashCode; e.g. 200 % 8 +
		// 2 = 2.
		return (input.hashCode() & 0xff) % (hashBase - 2) + 2;
	}

	/**
	 * 0-9数字/a-zA-Z字母/特定字符取13反序
	 * 
	 * @param chars
	 */
	private static void substituteChars(char[] chars) {

		for (int i = 0, len = chars.length; i < len; i++) {
			// Digits 0-4 move up 5 and 5-9 down 5, e.g. '3' becomes '8'.
			if ((chars[i] >= '0') && (chars[i] <= '9')) { // 逻辑0-4,5-9
															// 解码：4加5=9>= 9减5=4
				if (chars[i] < '5') {
					chars[i] += 5;
				} else {
					chars[i] -= 5;
				}
			} else if ((chars[i] >= 'A') && (chars[i] <= 'Z')) { // 逻辑：A-M
																	// N-Z 解码：A+13=N
																	// > N-13=A
				if (chars[i] < 'M') {
					chars[i] += 13;
				} else {
					chars[i] -= 13;
				}
			} else if ((chars[i] >= 'a') && (chars[i] <= 'z')) {
				if (chars[i] < 'm') {
					chars[i] += 13;
				} else {
					chars[i] -= 13;
				}
			} else if (chars[i] == '+') {
				chars[i] = '_';
			} else if (chars[i] == '_') {
				chars[i] = '+';
			} else if (chars[i] == ':') {
				chars[i] = '.';
			} else if (chars[i] == '.') {
				chars[i] = ':';
			}
		}
	}

	/**
	 * 自反转
	 * 
	 * @param chars
	 * @param blockSize
	 */
	private static void interleaveChars(char[] chars, int blockSize) {
		char[] buf = new char[blockSize];
		// With fewer than 2 * blockSize characters blocks is 0 and nothing moves.
		int blocks = chars.length / blockSize / 2;
		boolean odd = true;
		for (int i = 0; i < blocks; ++i, odd = !odd) {
			// On even i, swaps blockSize characters at i with those at blocks*blockSize+i. Example
			// length 20, size 3: blocks 3, so i=0 swaps 0..2 with 9..11 and i=2 swaps 2..4 with
			// 11..13.
			if (odd) {
				System.arraycopy(chars, i, buf, 0, blockSize);
				System.arraycopy(chars, blocks * blockSize + i, chars, i,
						blockSize);
				System.arraycopy(buf, 0, chars, blocks * blockSize + i,
						blockSize);
			}
		}
	}

	private static void reverseChunks(char[] chars, int chunkSize) {
		// Reverses each full chunk, then the leftover tail. Example length 7, size 3: reverses
		// 0..2 and 3..5; the single tail character at 6 stays.
		int N = chars.length / chunkSize;
		int i = 0;
		for (; i < N; ++i) {
			reverseRange(chars, i * chunkSize, chunkSize);
		}
		reverseRange(chars, i * chunkSize, chars.length - i * chunkSize);
	}

	/**
	 * 反序
	 * 
	 * @param chars
	 * @param f
	 * @param c
	 */
	private static void reverseRange(char[] chars, int f, int c) {
		// A zero or negative count does nothing; for an odd count the middle character stays in
		// place.
		if (c > 0) {
			for (int i = 0, iN = c / 2; i < iN; ++i) {
				char tc = chars[f + i];
				chars[f + i] = chars[f + c - i - 1];
				chars[f + c - i - 1] = tc;
			}
		}
	}
	// ////////////////////////////////////////////////////// get udid
	// //////////////////////////////////////////////
}
