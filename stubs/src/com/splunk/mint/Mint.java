// Stand-in for Splunk Mint's com.splunk.mint.Mint, a crash-reporting service.
// A stand-in, not the real library: the Mint service cannot be reached from the machines that
// build and test this app. It has only what lorbera.driveme.Home calls, and does nothing: there is
// no reporting service to start a session with or to send extra data to.
package com.splunk.mint;

import android.content.Context;

/** Crash reporting, switched off. */
public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void addExtraData(String key, String value) {
    }
}
