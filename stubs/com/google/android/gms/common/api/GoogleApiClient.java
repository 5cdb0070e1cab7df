// Stand-in for the phone services' client connection. Nothing is connected here: the client only
// names what the sign-in screen is for, and it never fails.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    /** Told when the connection fails (which it never does here). */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public void stopAutoManage(Activity activity) {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** Ties the client to the activity's lifecycle. */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Both arguments are ignored here, whereas the real builder keeps the API and its options
         * for the connection.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
