/*
 * Base class for plugins: each lifecycle hook takes the host Activity and only logs, so subclasses
 * override the hooks they need. init marks the instance as initialised under the object lock.
 * pluginMessage links back to the PluginBean that described it, and sMainHandler gives subclasses
 * a handler on the main thread.
 */
package com.ixlavik.mb.android.common.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 插件基类，所有插件继承此类
 */
public class Plugin {
    private static final String TAG = "Plugin";
    /**
     * Set only in init and never cleared; shown in toString.
     */
    private boolean hasInited;// 标记是否初始化
    /**
     * Assigned by PluginBean.invokeGetInstance after it creates the plugin; stays null for
     * instances made any other way.
     */
    public PluginBeanList.PluginBean pluginMessage;// 当前插件的详细信息
    // 主线程Handler
    protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected Plugin() {
        Log.i(TAG, "Plugin: ");
    }

    public void onCreate(final Activity activity) {
        Log.i(TAG, "onCreate: ");
    }

    /**
     * 插件的初始化方法
     */
    public synchronized void init(Activity activity) {
        Log.i(TAG, "init: ");
        // synchronized makes this check-and-set atomic across threads; later calls change nothing.
        if (!hasInited) {
            hasInited = true;
        }
    }

    /**
     * 对应pluginactivity的生命周期
     */
    public void onStart(Activity activity) {
        Log.i(TAG, "onStart: ");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume: ");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause: ");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop: ");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart: ");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy: ");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: ");
    }

    /**
     * 授权回调。
     *
     * @param activity
     * @param requestCode  请求码
     * @param permissions  请求权限数组
     * @param grantResults 结果数组，对应请求权限数组的授权结果，值可以为PackageManager.PERMISSION_GRANTED和PackageManager.PERMISSION_DENIED
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: ");
    }

    @Override
    public String toString() {
        return "Plugin{" +
                "pluginMessage=" + pluginMessage +
                ", hasInited=" + hasInited +
                '}';
    }
}
