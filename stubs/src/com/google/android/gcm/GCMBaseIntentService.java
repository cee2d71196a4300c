// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService.
// A stand-in, not the real library: the GCM push service is a server that cannot be reached from
// the machines that build and test this app. It has only what lorbera.driveme.GCMIntentService
// calls and overrides, plus the intent names it understands.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push service. Each intent it is started with is handed to one callback:
 * <ul>
 * <li>{@link #ACTION_REGISTRATION} with {@link #EXTRA_REGISTRATION_ID}: onRegistered(context, id)
 * (this is what GCMRegistrar.register sends); with {@link #EXTRA_UNREGISTERED}:
 * onUnregistered(context, id); with {@link #EXTRA_ERROR}: onError(context, error).</li>
 * <li>{@link #ACTION_RECEIVE}: onMessage(context, intent), the message's fields being the intent's
 * extras; or, when {@link #EXTRA_MESSAGE_TYPE} is {@link #MESSAGE_TYPE_DELETED},
 * onDeletedMessages(context, {@link #EXTRA_TOTAL_DELETED}).</li>
 * </ul>
 * The callbacks run on the service's worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

    /** A registration result: carries a registration id, an unregistration or an error. */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** A pushed message; its extras are the message's fields. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";

    /** The sender ids are the app's; the stand-in push client has no server to give them to. */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /** Called when the server deleted pending messages; does nothing by default. */
    protected void onDeletedMessages(Context context, int total) {
    }

    /** Called on an error that a retry might fix; true (retry) by default. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                int count = 0;
                try {
                    count = total == null ? 0 : Integer.parseInt(total);
                } catch (NumberFormatException e) {
                    // an unreadable count is taken as 0
                }
                onDeletedMessages(context, count);
            } else {
                onMessage(context, intent);
            }
        }
    }
}
