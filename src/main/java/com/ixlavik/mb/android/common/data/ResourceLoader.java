/*
 * Reads three JSON text assets once and feeds their key/value pairs into GameConfig, SdkConfig and
 * AppConfig. Construction does all the loading, so the first getInstance call must happen before
 * those configs are read; later calls ignore their Context argument and return the same instance.
 * Asset text is cached by path, so a missing asset is not read again.
 */
package com.ixlavik.mb.android.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixlavik.mb.android.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {
    public static final String TAG = "ResourceLoader";

	private static final String ASSET_GAME_CONFIG_PATH = "ixlavik/game_config.txt";
	private static final String ASSET_SDK_CONFIG_PATH = "ixlavik/ids_config.txt";
	private static final String ASSET_MB_CONFIG_PATH = "ixlavik/mb/config.txt"; 

	private static ResourceLoader instance;

	private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();
	private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> mapCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
	private Context context;

	private ResourceLoader(Context context) {
		super();
		this.context = context;
		// The configs are filled in this order; a missing or malformed asset gives an empty map,
		// which leaves that config empty.
		GameConfig.getInstance().load(this.loadConfigFile(ASSET_GAME_CONFIG_PATH));
		SdkConfig.getInstance().load(this.loadConfigFile(ASSET_SDK_CONFIG_PATH));
		AppConfig.getInstance().load(this.loadConfigFile(ASSET_MB_CONFIG_PATH));
	}

	public static ResourceLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ResourceLoader.class) {
				if (instance == null) {
					// The singleton keeps the application context rather than the caller's, so a
					// passed Activity is not held.
					instance = new ResourceLoader(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private HashMap<String, String> loadConfigFile(String path) {
		HashMap<String, String> result = new HashMap<String, String>();
		String string = this.readAsset(path);
		// An empty read, as for a missing asset, skips parsing and returns the empty map.
		if (!string.equals("")) {
			try {
				JSONObject json = new JSONObject(string);
				Iterator iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					// getString turns non-string values into text, e.g. {"game_id": 12} gives
					// "12". On a JSONException the error is logged and the map built so far is
					// returned, which is empty when the text fails to parse at all.
					result.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				Logger.debug(TAG, e.toString());
			}
		}
		return result;
	}

	// reads an asset as text; results, including failures as "", are cached per path
	private synchronized String readAsset(String path) {
		String result;
		if (TextUtils.isEmpty(path)) {
			result = "";
		} else {
			result = this.cache.get(path);
			if (result == null) {
				InputStream in = null;
                ByteArrayOutputStream out = null;
				try {
					in = this.context.getAssets().open(path);
                    byte[] bytes = new byte[1024];
                    // Reads 1 KB at a time until read returns -1 at the end of the stream.
                    int len = in.read(bytes);
                    out = new ByteArrayOutputStream(1024);
                    while (len > 0) {
                        out.write(bytes, 0, len);
                        len = in.read(bytes);
                    }
                    // toString decodes the bytes with the platform default charset, which is UTF-8
                    // on Android.
                    result = out.toString();
					cache.put(path, result);
				} catch (IOException e) {
					Logger.error(TAG, e.toString());
					result = "";
					cache.put(path, result);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
				}

			}
		}
		return result;
	}
}
