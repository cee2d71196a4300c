/*
 * Wraps a Context so that callers can ask whether the network is up; isOnline hands it to
 * InternetConnection's check.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.InternetConnection;

import android.content.Context;

public class ConstantClassOnline {
    Context context;

    public ConstantClassOnline(Context context) {
        this.context = context;
    }

    /**
     * True when a network is connected.
     */
    public boolean isOnline() {
        return InternetConnection.isNetworkAvailable(context);
    }
}
