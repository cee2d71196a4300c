/*
 * Tells whether the device has a usable network, judged from the active network that
 * ConnectivityManager reports.
 */
package lorbera.driveme.Constant_url;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

    /**
     * True while the active network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A network that is still
        // connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
