/*
 * Stand-in for Google Play services' GoogleApiClient. connect answers on the main thread
 * (onConnected). The client is connected to every API it was built with, except Games, which needs
 * the account to be signed in (standin.gms.PlayGamesUser.signedIn).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import standin.gms.PlayGamesUser;

public abstract class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract Context getContext();

    public abstract void connect(int signInMode);

    public abstract boolean isConnected();

    public abstract boolean hasConnectedApi(Api<?> api);

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // The listener is dropped here, so no failure is ever reported, unlike the real
            // builder, which calls it when a connection fails.
            return this;
        }

        public GoogleApiClient build() {
            return new Client(context, new ArrayList<>(apis), new ArrayList<>(callbacks));
        }
    }

    private static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<Api<?>> apis;
        private final List<ConnectionCallbacks> callbacks;
        private volatile boolean connected;
        private boolean connecting;

        Client(Context context, List<Api<?>> apis, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.apis = apis;
            this.callbacks = callbacks;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public synchronized void connect(int signInMode) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Client.this) {
                        connecting = false;
                        connected = true;
                    }
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                }
            });
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected && apis.contains(api) && (api != Games.API || PlayGamesUser.signedIn);
        }
    }
}
