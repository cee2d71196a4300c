// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient.
// A stand-in, not the real library: the Play services app that a real client connects to is not
// on the machines that build and test this app. It has only what lorbera.driveme.Home calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client that "connects" at once: there is no Play services process to bind to, so connect()
 * reports success to the connection callbacks right away. The stand-in Places API uses the
 * context it was built with.
 */
public class GoogleApiClient {

    /** Told when the client has connected, or lost its connection. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when the client could not connect. The stand-in never fails to connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /** The context given to the Builder. */
    public Context getContext() {
        return context;
    }

    /** Connects at once and calls onConnected (with no hint) on every connection callback. */
    public void connect() {
        for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    /** Collects what a client is built with. */
    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** Kept for the app's sake only: the stand-in never fails to connect. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every API is "available"; the stand-in Places API needs nothing from here. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Makes build() connect the client at once (the real one connects with the activity's
         * start). The activity, client id and failure listener are not needed, as nothing can
         * fail.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            autoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context,
                    new ArrayList<ConnectionCallbacks>(connectionCallbacks));
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }
}
