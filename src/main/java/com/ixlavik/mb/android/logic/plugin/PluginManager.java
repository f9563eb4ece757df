/*
 * Builds the plugin catalogue from an encrypted file and then drives the loaded plugins. The
 * constructor reads a JSON array of Base64 strings from PLUGIN_FILE_PATH, RSA-decrypts each one
 * with the key from RSA_FILE_PATH, joins and URL-decodes the pieces, and parses the result with
 * Gson into beans keyed by plugin name. loadAllPlugins turns each bean into a Plugin, initialises
 * it with the stored activity and records it in the static map. getPlugin, the static lifecycle
 * forwarders and the reflection helpers all work from that map. getInstance(Activity) must run
 * before getInstance() or getPlugin, which return null until then.
 */
package com.ixlavik.mb.android.logic.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.mb.android.common.net.codec.binary.base64.Base64Codec;
import com.google.gson.Gson;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.common.plugin.PluginBeanList;
import com.ixlavik.mb.android.common.utils.FileUtil;
import com.ixlavik.mb.android.common.utils.RsaUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class PluginManager {

    public static final String PLUGIN_FILE_PATH = "ixlavik_plugin.txt";
    public static final String RSA_FILE_PATH = "RSA_config.txt";
    /**
     * Volatile so the double-checked locking in getInstance(Activity) never publishes a half-built
     * manager.
     */
    private static volatile PluginManager manager;
    /**
     * Static and shared with the static lifecycle methods; it holds only plugins whose init call
     * returned normally.
     */
    private static ConcurrentHashMap<String, Plugin> listPlugin = new ConcurrentHashMap<>();

    /**
     * Parsed beans keyed by plugin name; a duplicate name keeps the later bean because put
     * overwrites.
     */
    private ConcurrentHashMap<String, PluginBeanList.PluginBean> listPluginBean = new ConcurrentHashMap<>();

    /**
     * Becomes true only at the end of loadAllPlugins; until then getPlugin returns null for every
     * name.
     */
    private boolean hasLoaded;
    private Activity activity;
    private static final String TAG = "PluginManager";

    private PluginManager(Activity activity) {
        this.activity = activity;
        String encodePluginRaw = String.valueOf(FileUtil.readFile(activity, PLUGIN_FILE_PATH));
        // An empty file skips all parsing, leaving no beans, so loadAllPlugins later loads
        // nothing.
        if (!encodePluginRaw.equals("")) {
            String jsonPluginRaw = new String();
            StringBuilder tmp = new StringBuilder(1024 * 2);
            try {
                // Each array element is a separately encrypted chunk, and chunks are joined in
                // array order before URL-decoding, so an escape sequence split across two chunks
                // still decodes correctly.
                JSONArray encodePluginArray = new JSONArray(encodePluginRaw);
                // The key is read once and reused for every chunk.
                String rsaPublicKey = getRsaPublicKey();
                for (int i = 0, count = encodePluginArray.length(); i < count; i++) {
                    String encodePlugin = encodePluginArray.getString(i);
                    byte[] decodePluginBytes = new Base64Codec().decode(encodePlugin);
                    byte[] decodeJSONBytes = RsaUtil.decryptWithPublicKey(decodePluginBytes, rsaPublicKey);
                    String decodePlugin = new String(decodeJSONBytes);
                    tmp.append(decodePlugin);
                }

                jsonPluginRaw = URLDecoder.decode(tmp.toString(), "UTF-8");
                Log.i(TAG, "PluginManager: " + jsonPluginRaw);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(jsonPluginRaw)) {
                PluginBeanList pluginBeanList;
                try {
                    pluginBeanList = gson.fromJson(jsonPluginRaw, PluginBeanList.class);

                    // A null or empty plugin list is reported as a parse error, and no beans are
                    // stored.
                    if (pluginBeanList.getPlugin() != null && pluginBeanList.getPlugin().size() != 0) {
                        for (PluginBeanList.PluginBean pluginBean : pluginBeanList.getPlugin()
                                ) {
                            listPluginBean.put(pluginBean.getPlugin_name(), pluginBean);
                        }
                        Log.i(TAG, "PluginManager:解析出来的插件: " + listPluginBean.toString());
                    } else {
                        Log.w(TAG, "PluginManager: parse error.");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "PluginManager: parse error.");
                    e.printStackTrace();
                }
            }
        } else {
            Log.w(TAG, "PluginManager: The korea_plugin.json is blank");
        }

    }

    /**
     * Only the first call uses its activity. Later calls return the existing manager and ignore
     * their argument, so that first activity is used for file reads and every plugin init.
     */
    public static PluginManager getInstance(Activity activity) {
        if (manager == null) {
            synchronized (PluginManager.class) {
                if (manager == null) {
                    manager = new PluginManager(activity);
                }
            }
        }
        return manager;
    }

    /**
     * 获得单例对象
     */
    public static PluginManager getInstance() {

        // Returns null until getInstance(Activity) has created the manager.
        return manager;
    }

    /**
     * 是否插件都已加载好
     */
    public boolean hasInited() {
        return hasLoaded;
    }

    private String getRsaPublicKey() {
        String rsaPublicKey = String.valueOf(FileUtil.readFile(activity, RSA_FILE_PATH));
        // An empty key is only logged and returned as is; the decryption step then decides the
        // outcome.
        if (rsaPublicKey.equals("")) {
            Log.w(TAG, "getRsaPublicKey: The public key is blank.");
        }
        return rsaPublicKey;
    }

    /**
     * 初始化所有插件
     */
    public synchronized void loadAllPlugins() {
        /**
         * 只在第一次调用的时候加载插件，不再重复加载
         */
        if (!hasLoaded) {
            // Plugins load in map iteration order, not file order. If one throws, hasLoaded stays
            // false and a later call loads only the plugins not loaded yet.
            Set<String> pluginBeanKeys = listPluginBean.keySet();
            for (String key : pluginBeanKeys) {
                if (!listPlugin.containsKey(key)) {
                    loadPlugin(key);
                }
            }
            Log.i(TAG, "loadAllPlugins: 已加载的插件列表:" + listPlugin.toString());
            hasLoaded = true;
        }
    }

    /**
     * Returns null for an unknown name or when invokeGetInstance yields null. A plugin is stored
     * only after init returns, so an init that throws leaves it out of listPlugin.
     */
    private Plugin loadPlugin(String pluginName) throws RuntimeException {
        Plugin plugin = null;
        PluginBeanList.PluginBean pluginBean = listPluginBean.get(pluginName);

        if (pluginBean == null) {
            Log.w(TAG, "The plugin [" + pluginName + "] does not exists in koreasdk_plugins.xml");
        } else {
            plugin = pluginBean.invokeGetInstance();
            /*调用插件接口,其他层级调用，需要判断是否为空*/
            if (plugin != null) {
                plugin.init(activity);
                listPlugin.put(pluginName, plugin);
            }
        }
        return plugin;
    }

    /**
     * Returns null both before loadAllPlugins has finished and for names that never loaded.
     */
    public Plugin getPlugin(String pluginName) {
        Plugin plugin = null;
        if (!hasLoaded) {
            Log.w(TAG, "getPlugin: " + pluginName + "Plugin not loaded yet");
        } else {
            plugin = listPlugin.get(pluginName);
        }
        return plugin;
    }

    /**
     * 调用非静态方法的通用方法，调用失败时按静态方法重试
     *
     * @param object         目标对象
     * @param methodNameStr  方法名称
     * @param parameterTypes 方法参数类型
     * @param parameters     方法参数
     */
    public static Object invokeMethod(Object object, String methodNameStr, Class[] parameterTypes, Object[] parameters) {
        Class<?> cls = object.getClass();
        Object result = null;
        try {
            // getMethod finds only public methods, inherited ones included, and parameterTypes
            // must match the declared types exactly.
            Method method = cls.getMethod(methodNameStr, parameterTypes);
            result = method.invoke(object, parameters);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // The method ran and threw, so it is not run a second time.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // The retry looks up the same signature and calls it with a null receiver, which
            // reflection accepts only for a static method.
            result = invokeStaticMethod(object, methodNameStr, parameterTypes, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means a void method or any failure, and callers cannot tell these apart.
        return result;
    }

    /**
     * 调用非静态方法的通用方法，调用失败时按静态方法重试
     *
     * @param object        目标对象
     * @param methodNameStr 方法名称
     */

    public static Object invokeMethod(Object object, String methodNameStr) {
        Class<?> cls = object.getClass();
        Object result = null;
        try {
            Method method = cls.getMethod(methodNameStr);
            result = method.invoke(object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result = invokeStaticMethod(object, methodNameStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Object invokeStaticMethod(Object object, String methodNameStr, Class[]parameterTypes, Object[] parameters) {
        Object result = null;
        Class<?> cls = object.getClass();
        try {
            Method method = cls.getMethod(methodNameStr, parameterTypes);
            // For an instance method, invoke with a null receiver throws NullPointerException; the
            // general catch takes it and the method returns null.
            result = method.invoke(null, parameters);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Object invokeStaticMethod(Object object, String methodNameStr) {
        Object result = null;
        Class<?> cls = object.getClass();
        try {
            Method method = cls.getMethod(methodNameStr);
            result = method.invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 为了对接各个插件的生命周期,写了对应的时机方法
     */
    public static void onCreate(final Activity activity) {
        // Iteration follows ConcurrentHashMap order, not file order, and a plugin that throws
        // stops delivery to the plugins after it for this event.
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onCreate(activity);

        }
    }

    public static void onStart(final Activity activity) {
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onStart(activity);

        }

    }

    public static void onResume(final Activity activity) {
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onResume(activity);

        }
    }

    public static void onPause(final Activity activity) {
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onPause(activity);

        }
    }

    /**
     * Same forwarding as the other lifecycle methods, held in a local variable before the call.
     */
    public static void onStop(final Activity activity) {
        for (String key : listPlugin.keySet()) {
            Plugin plugin = listPlugin.get(key);
            plugin.onStop(activity);

        }
    }

    public static void onRestart(final Activity activity) {
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onRestart(activity);

        }
    }

    public static void onDestroy(final Activity activity) {

        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onDestroy(activity);

        }
    }

    /**
     * The request and result codes are passed unchanged to every loaded plugin.
     */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onActivityResult(activity, requestCode, resultCode, data);

        }
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (String key : listPlugin.keySet()) {
            listPlugin.get(key).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

        }
    }

}
