/*
 * Runs Google login and Facebook bind through plugins that PluginManager looks up by name and
 * invokes reflectively. Each method wraps the caller's listener: the plugin's result is forwarded
 * first, and the plugin's logOut is invoked afterwards on both success and failure. The Google
 * flow yields a String and the Facebook flow a String array, and each is passed on unchanged.
 */
package com.ixlavik.mb.android.logic.login;

import android.app.Activity;

import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;
import com.ixlavik.mb.android.logic.plugin.PluginManager;

public final class ThirdPartyLogin {
    public static void loginWithGoogle(final Activity activity, final CallBackListerner callbackListener) {
        // The lookup goes through getInstance(activity), while the invocations below use the
        // no-argument getInstance.
        final Plugin plugin = PluginManager.getInstance(activity).getPlugin("google_login");

        // The parameter types must match the plugin's login(Activity, CallBackListerner) signature
        // for the reflective call to resolve.
        PluginManager.getInstance().invokeMethod(plugin, "login" , new Class[]{Activity.class, CallBackListerner.class},
                new Object[]{activity, new CallBackListerner<String>() {
                    @Override
                    public final void onSuccess(String s) {
                        // The caller's handler runs before logOut, so the caller sees the result
                        // while the plugin session is still open.
                        callbackListener.onSuccess(s);
                        // logOut is invoked after both outcomes, so only the forwarded string
                        // outlives this call.
                        PluginManager.getInstance().invokeMethod(plugin, "logOut" , new Class[]{Activity.class}, new Object[]{activity});
                    }

                    @Override
                    public final void onFailure(ErrCode errCode) {
                        callbackListener.onFailure(errCode);
                        // Failure follows the same order: the ErrCode goes to the caller first,
                        // then logOut runs.
                        PluginManager.getInstance().invokeMethod(plugin, "logOut" , new Class[]{Activity.class}, new Object[]{activity});
                    }
                } });
    }

    public static void bindFacebook(final Activity activity, final CallBackListerner callbackListener) {
        final Plugin plugin = PluginManager.getInstance(activity).getPlugin("facebook_bind");

        // Reflective call to the plugin's bind(Activity, CallBackListerner). The wrapper below
        // mirrors the Google flow but expects a String array.
        PluginManager.getInstance().invokeMethod(plugin, "bind" , new Class[]{Activity.class, CallBackListerner.class},
                new Object[]{activity, new CallBackListerner<String[]>() {
                    @Override
                    public final void onSuccess(String[] s) {
                        callbackListener.onSuccess(s);
                        // As in the Google flow, logOut follows the forwarded result on success.
                        PluginManager.getInstance().invokeMethod(plugin, "logOut" , new Class[]{Activity.class}, new Object[]{activity});
                    }

                    @Override
                    public final void onFailure(ErrCode errCode) {
                        callbackListener.onFailure(errCode);
                        // On failure too, the caller hears the ErrCode before logOut is invoked.
                        PluginManager.getInstance().invokeMethod(plugin, "logOut" , new Class[]{Activity.class}, new Object[]{activity});
                    }
                } });
    }
}
