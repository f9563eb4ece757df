/*
 * Stand-in for the game engine's activity. No engine is rebuilt: this plain Activity does only the
 * engine's part towards the game-side bridge: it hands itself to DistributePlugin, registers the
 * script handlers (Init), starts the bridge (OnCreate) and forwards its activity callbacks.
 */
package com.talvetro.football.soccer.revolution;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralrevia.luaext.DistributePlugin;

public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DistributePlugin.mainActivity = this;
        DistributePlugin.Init();
        DistributePlugin.OnCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DistributePlugin.OnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DistributePlugin.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DistributePlugin.OnResume();
    }

    @Override
    protected void onPause() {
        DistributePlugin.OnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        DistributePlugin.OnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        DistributePlugin.OnDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DistributePlugin.OnBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DistributePlugin.OnConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DistributePlugin.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DistributePlugin.OnNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DistributePlugin.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DistributePlugin.OnSaveInstanceState(outState);
    }
}
