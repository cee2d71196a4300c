// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService.
// A stand-in, not the real library: the GCM push service is a server that cannot be reached from
// the machines that build and test this app. It has only what lorbera.driveme.GCMIntentService
// calls and overrides, plus the intent names it understands.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push service: an intent with {@link #ACTION_REGISTRATION} and
 * {@link #EXTRA_REGISTRATION_ID} (what GCMRegistrar.register sends) goes to onRegistered, one with
 * {@link #ACTION_RECEIVE} to onMessage, the message's fields being its extras. The callbacks run
 * on the service's worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    /** The sender ids are the app's; the stand-in push client has no server to give them to. */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Called on an error that a retry might fix; true (retry) by default. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(getApplicationContext(), intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(getApplicationContext(), intent);
        }
    }
}
