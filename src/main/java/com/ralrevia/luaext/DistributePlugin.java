/*
 * Forwards host lifecycle callbacks to LdPlugin and GooglePlayPlugin through static methods.
 * mainActivity must be assigned before OnCreate, which copies it into both plugins before calling
 * their OnCreate. Init, OnCreate, OnDestroy and OnActivityResult reach both plugins; start, stop,
 * resume, pause, restart and permission results go to LdPlugin only; the remaining hooks do
 * nothing.
 */
package com.ralrevia.luaext;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralrevia.googleplay.GooglePlayPlugin;
import com.ralrevia.ldsdk.LdPlugin;

public class DistributePlugin
{
    /**
     * Loads the native library on the first use of this class, before any method runs; if loading
     * fails, an error is thrown and the class cannot be used.
     */
    static
    {
        System.loadLibrary("DistributePlugin");
    }

    public static Activity mainActivity = null;

    public static  Object eventObject = null;
    public static void PreInit(String initKey, int initType)
    {
    }
    public static void Load(){
    }
    public static void Init(){
        LdPlugin.Init();
        GooglePlayPlugin.Init();
    }
    public static void OnCreate() {
        // Copied before either OnCreate call so both plugins have the activity while they create;
        // a null mainActivity is passed along as null.
        LdPlugin.mainActivity = mainActivity;
        GooglePlayPlugin.mainActivity = mainActivity;
        LdPlugin.OnCreate();
        GooglePlayPlugin.OnCreate();
    }

    public static void OnStart() {
        LdPlugin.OnStart();
    }

    public static void OnStop() {
        LdPlugin.OnStop();
    }

    public static void OnDestroy() {

        LdPlugin.OnDestroy();
        GooglePlayPlugin.OnDestroy();
    }

    public static void OnResume() {

        LdPlugin.OnResume();
    }

    public static void OnPause() {
        LdPlugin.OnPause();
    }

    public static void OnBackPressed() {
    }

    public static void OnRestart() {
        LdPlugin.OnRestart();
    }

    public static void OnConfigurationChanged(Configuration newConfig) {
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        LdPlugin.OnActivityResult(requestCode, resultCode, data);
        GooglePlayPlugin.HandleActivityResult(requestCode, resultCode, data);
    }

    public static void OnNewIntent(Intent intent) {
    }

    public static void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LdPlugin.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void OnSaveInstanceState(Bundle outState) {
    }

}
