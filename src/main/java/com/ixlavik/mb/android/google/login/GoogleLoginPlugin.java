/*
 * Signs a player in to Google Play Games and reports the player id, or a failure, to one listener
 * per login. init builds the GoogleApiClient with the Games and Google sign-in APIs and must run
 * before login or logOut, because the client is null until then. A login can be answered by three
 * paths: the sign-in activity result, the silent sign-in started in onConnected, or a failed
 * connection. loginSuccess and loginFailed clear the stored listener, so whichever path answers
 * first is the only one the caller hears.
 */
package com.ixlavik.mb.android.google.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.ixlavik.mb.android.common.config.ErrCode;
import com.ixlavik.mb.android.common.listener.CallBackListerner;
import com.ixlavik.mb.android.common.plugin.Plugin;

public class GoogleLoginPlugin extends Plugin implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "GoogleLoginPlugin";

    /**
     * Single shared instance, created on the first getInstance call; the private constructor keeps
     * other code from making more.
     */
    private static GoogleLoginPlugin INSTANCE;

    private GoogleLoginPlugin() {
    }

    public static GoogleLoginPlugin getInstance() {
        if (INSTANCE == null) {
            synchronized (GoogleLoginPlugin.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoogleLoginPlugin();
                }
            }
        }

        return INSTANCE;
    }

    @Override
    public synchronized void init(final Activity activity) {
        super.init(activity);
        // DEFAULT_GAMES_SIGN_IN asks for the sign-in scopes that Games.Players needs later to read
        // the current player id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Games.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private GoogleApiClient mGoogleApiClient;

    private CallBackListerner listerner;
    /**
     * Request code that onActivityResult matches to recognise the result of the sign-in activity
     * started by login.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Connects in optional sign-in mode and opens the Google sign-in screen, then stores the
     * listener; a later call replaces a listener that has not yet been answered.
     */
    public void login(Activity activity,CallBackListerner listerner) {
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
        this.listerner = listerner;
    }

    /**
     * 注销
     *
     * @param activity
     */
    public void logOut(Activity activity) {
        // Signs out only while the Games API is connected; with no client or no connection the
        // call does nothing.
        if (mGoogleApiClient != null && mGoogleApiClient.hasConnectedApi(Games.API)) {
            Games.signOut(mGoogleApiClient);
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
    }


    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Results with other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A successful result while the client is still connecting gives no answer here; the
            // answer then comes from the silent sign-in in onConnected.
            if (result != null && result.isSuccess()) {
                if (mGoogleApiClient.isConnected()) {
                    loginSuccess(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId());
                }
            } else {
                loginFailed();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Once connected with Games, a silent sign-in confirms the account and its result goes
        // through handleSignInResult, the same checks as the activity result.
        if (mGoogleApiClient.hasConnectedApi(Games.API)) {
            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connection ends the pending login with GOOGLE_AUTHORIZATION_FAIL.
        loginFailed();
    }

    private void handleSignInResult(@NonNull GoogleSignInResult result) {
        if (result.isSuccess()) {
            if (mGoogleApiClient.isConnected()) {
                loginSuccess(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId());
            }
        } else {
            loginFailed();
        }
    }

    /**
     * Clearing the listener means a second success report for the same login, say from both the
     * activity result and onConnected, is dropped.
     */
    private void loginSuccess(String id) {
        if (listerner != null) {
            listerner.onSuccess(id);
            listerner = null;
        }
    }

    /**
     * The listener is cleared after failure too, so each login gets a single answer.
     */
    private void loginFailed() {
        if (listerner != null) {
            listerner.onFailure(ErrCode.GOOGLE_AUTHORIZATION_FAIL);
            listerner = null;
        }
    }
}
