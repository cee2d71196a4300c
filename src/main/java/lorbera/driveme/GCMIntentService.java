/*
 * Receives Google Cloud Messaging pushes and turns each one into stored booking state, an opened
 * screen and a system notification. When the device registers, StoreGcmTask posts the registration
 * ID, the stored user id and the auth token to the server. A reply with code 0 saves the ID in the
 * "gcm" preferences. For each message, onMessage copies the push extras into instance fields and
 * generateNotification then reads them, so those fields must be set before it runs. Both methods
 * write the "isBooked" and "isStart" flags in the "Driveup" preferences, which hold the booking
 * state they share with other screens.
 */
package lorbera.driveme;

import lorbera.driveme.Activity.NotifyBookingCancel;
import lorbera.driveme.Activity.NotifyBookingComplete;
import lorbera.driveme.Activity.ShowAcceptBookingActivity;
import lorbera.driveme.Activity.ShowActiveBookingActivity;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Constant_url.VariableConstant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns off lint's API-level warnings for the whole class; generateNotification guards its newer
 * builder calls with its own SDK_INT check instead.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {
    static String message;
    String status;
    String booking_id,notice_type,car_name,date,hours,car_type,img,title,msg,fare;
    /**
     * Notification id used below API 16, while API 16+ uses 11. A new notification with the same
     * id replaces the one already shown.
     */
    private static int notificationIdOne = 111;
    /**
     * Static, so the count is shared across instances of the service and goes up once per
     * generateNotification call.
     */
    private static int count = 1;
    /**
     * gcmId holds the latest registration ID, and onPostExecute saves it only when the server
     * returns code 0.
     */
    private String gcmId = "",rss_id = "1";
    TelephonyManager tm;
    String device_id, device_no, authKey, action, type, query, appId, result;
    String notice_type_final = "",secondmessage,message_;
    Editor editor;
    SharedPreferences sharedPref,sharedPreferences;
    /**
     * Static, so the context from the last onRegistered call is kept across instances of this
     * service.
     */
    static Context mContext;
    String time = "0";
    String distance = "0";
    public GCMIntentService() {
        // Hands the app's sender ID to the base service, which uses it for registration.
        super(Constant_url.SENDER_ID);
    }
    @Override
    protected void onRegistered(Context context, String registrationId) { sharedPreferences = getSharedPreferences("Driveup", MODE_PRIVATE);
        gcmId = registrationId;
        mContext = context;
        // The task takes its parameters in this order: URL, user id (empty if none is stored) and
        // registration ID. doInBackground reads them by index.
        new StoreGcmTask().execute(Constant_url.store_gcm_url,sharedPreferences.getString("id", ""),gcmId);
    }
    @Override
    protected void onMessage(Context context, Intent intent) {
        // Each extra is read as a string, and any key the push leaves out becomes null.
        title = intent.getExtras().getString("title");
        msg = intent.getExtras().getString("msg");
        img = intent.getExtras().getString("user_img");
        notice_type = intent.getExtras().getString("notice_type");
        booking_id = intent.getExtras().getString("booking_id");
        car_name = intent.getExtras().getString("car_name");
        car_type = intent.getExtras().getString("car_type");
        date = intent.getExtras().getString("date");
        hours = intent.getExtras().getString("hours");
        fare = intent.getExtras().getString("fare");
        status = intent.getExtras().getString("status");
        // With no user id stored, the push is dropped completely, so no preference is written, no
        // screen opens and no notification is posted.
        if (!(getSharedPreferences("Driveup", MODE_PRIVATE).getString("id", "").equals(""))) {
            // The notice_type match here is case-sensitive ("Start", "end"), while
            // generateNotification matches "start" and "end" ignoring case.
            if (notice_type.equals("BookingConfirmation")) {
                editor = context.getSharedPreferences("Driveup", MODE_PRIVATE).edit();
                // A confirmed booking counts as booked but not yet started.
                editor.putBoolean("isBooked", true);
                editor.putBoolean("isStart", false);
                editor.commit();
                VariableConstant.isCanceled = true;
                VariableConstant.isActivity = false;
                Intent n = new Intent(context, ShowAcceptBookingActivity.class);
                n.putExtra("booking_id", booking_id);
                n.putExtra("type", "accept");
                // NEW_TASK is needed because a service, not an activity, starts this screen.
                // CLEAR_TOP and SINGLE_TOP reuse an existing copy of the screen instead of
                // stacking another one.
                n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(n);
            }
            else if(notice_type.equals("Cancel_Booking"))
            {
                editor = context.getSharedPreferences("Driveup", MODE_PRIVATE).edit();
                editor.putBoolean("isBooked", false);
                editor.putBoolean("isStart",false);
                editor.commit();
                // Cancelling resets both flags, so the app no longer treats any booking as booked
                // or started.
                Intent in = new Intent(context, NotifyBookingCancel.class);
                in.putExtra("booking_id", booking_id);
                in.putExtra("msg", msg);
                in.putExtra("notice_type", notice_type);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
            else if (notice_type.equals("Start")) {
                editor = context.getSharedPreferences("Driveup", MODE_PRIVATE).edit();
                // A started ride is both booked and started.
                editor.putBoolean("isBooked", true);
                editor.putBoolean("isStart", true);
                editor.commit();
                Intent i = new Intent(context, ShowActiveBookingActivity.class);
                i.putExtra("booking_id", booking_id);
                i.putExtra("msg", msg);
                i.putExtra("notice_type", notice_type);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else if (notice_type.equals("end")) {
                editor = context.getSharedPreferences("Driveup", MODE_PRIVATE).edit();
                editor.putBoolean("isBooked", false);
                editor.putBoolean("isStart", false);
                editor.commit();
                // Once the ride ends, this clears every entry in the ChronometerState preferences
                // so no saved state carries into the next booking.
                SharedPreferences chronometerPrefs = getSharedPreferences("ChronometerState", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = chronometerPrefs.edit();
                editor2.clear();
                editor2.commit();
                Intent in = new Intent(context, NotifyBookingComplete.class);
                in.putExtra("booking_id", booking_id);
                in.putExtra("msg", msg);
                // The "from" extra tells NotifyBookingComplete that the push opened it directly,
                // while a tap on the notification passes "notification" instead.
                in.putExtra("from", "notification_driver_end");
                in.putExtra("notice_type", notice_type);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            } else {
                // Any other notice type, including "Bookingaccept", opens no screen and only
                // clears isStart, leaving isBooked unchanged.
                editor = context.getSharedPreferences("Driveup", MODE_PRIVATE).edit();
                editor.putBoolean("isStart", false);
                editor.commit();
            }
            // Runs for every push that passed the user id check, so a notification is posted
            // alongside any screen opened above.
            generateNotification(context);
        }
    }
    @Override
    protected void onDeletedMessages(Context context, int total) {
    }
    @Override
    public void onError(Context context, String errorId) {
        // Registration errors are only logged, and nothing else reacts to them.
        Log.i("GCMBaseIntentService", "Received error: " + errorId);
    }
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMBaseIntentService", "onRecoverableError : " + errorId);
        // Passes on the base class's answer, which decides whether the library retries the failed
        // registration.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds and posts one notification for the current notice_type, using the fields onMessage
     * set. Its tap target matches the screen onMessage opened for that type. It repeats the flag
     * writes for start, end and cancel events. Any exception is caught and dropped, so a failure
     * posts nothing and reports nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void generateNotification(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pIntent;
            Intent notificationIntent = null;
            count++;
            if (notice_type.equalsIgnoreCase("start")) {
                sharedPref = context.getSharedPreferences("Driveup",
                        MODE_PRIVATE);
                editor = sharedPref.edit();
                editor.putBoolean("isBooked", true);
                editor.putBoolean("isStart", true);
                editor.commit();
                notificationIntent = new Intent(context, ShowActiveBookingActivity.class);
                notificationIntent.putExtra("booking_id", booking_id);
                notificationIntent.putExtra("notice_type", notice_type);
                notificationIntent.putExtra("msg", msg);
                // No NEW_TASK flag is set here, because the system launches this intent through
                // the PendingIntent when the user taps.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tapping the "start" notification opens the active ride screen, as the push does.
                pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                // API 16+ uses the platform builder and id 11, and older devices use the support
                // builder and id 111. On any one device, each new notification therefore replaces
                // the previous one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(getString(R.string.app_name));
                    builder.setContentText(msg);
                    builder.setSmallIcon(R.drawable.logo_new);
                    builder.setContentIntent(pIntent);
                    // The pattern is a 1 s delay, then vibrate 1 s, pause 1 s, vibrate 1 s, pause
                    // 1 s.
                    builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
                    // The red light is on for 3000 ms and off for 3000 ms, repeating.
                    builder.setLights(Color.RED, 3000, 3000);
                    // Plays the user's default notification sound.
                    builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    builder.build();
                    builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                    Notification myNotication = builder.getNotification();
                    notificationManager.notify(11, myNotication);
                } else {
                    // The text here is the push's msg, as in the API 16+ branch.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo_new).setContentTitle(getString(R.string.app_name)).setContentText(msg);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
                    mBuilder.setLights(Color.RED, 3000, 3000);
                     mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    Log.d("TAG", "Notification sent successfully.");
                    notificationManager.notify(notificationIdOne, mBuilder.build());
                }
            } else { if (notice_type.equalsIgnoreCase("end")) {
                sharedPref = context.getSharedPreferences("Driveup",
                        MODE_PRIVATE);
                editor = sharedPref.edit();
                editor.putBoolean("isBooked", false);
                editor.putBoolean("isStart", false);
                editor.commit();
                notificationIntent = new Intent(context, NotifyBookingComplete.class);
                notificationIntent.putExtra("booking_id", booking_id);
                notificationIntent.putExtra("msg", msg);
                // "notification" here differs from "notification_driver_end" in onMessage, so the
                // screen can tell a tap from a direct push.
                notificationIntent.putExtra("from", "notification");
                notificationIntent.putExtra("notice_type", notice_type);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
                else if (notice_type.equals("Cancel_Booking"))
                {
                    sharedPref = context.getSharedPreferences("Driveup",
                            MODE_PRIVATE);
                    editor = sharedPref.edit();
                    editor.putBoolean("isBooked", false);
                    editor.putBoolean("isStart", false);
                    editor.commit();
                    notificationIntent = new Intent(context, NotifyBookingCancel.class);
                    notificationIntent.putExtra("booking_id", booking_id);
                    notificationIntent.putExtra("notice_type", notice_type);
                    notificationIntent.putExtra("msg", msg);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                else if (notice_type.equals("BookingConfirmation")||notice_type.equals("Bookingaccept")) {
                    notificationIntent = new Intent(context, ShowAcceptBookingActivity.class);
                    notificationIntent.putExtra("booking_id", booking_id);
                    notificationIntent.putExtra("type", "accept");
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                // The request code is always 0, and FLAG_ONE_SHOT lets the intent fire only once.
                // An unrecognized notice_type leaves notificationIntent null when it gets here, and
                // its notification is posted with no content intent.
                pIntent = notificationIntent == null ? null : PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(getString(R.string.app_name));
                    builder.setContentText(msg);
                    builder.setSmallIcon(R.drawable.logo_new);
                    builder.setContentIntent(pIntent);
                    builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
                    builder.setLights(Color.RED, 3000, 3000);
                    builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    builder.build();
                    builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                    Notification myNotication = builder.getNotification();
                    notificationManager.notify(11, myNotication);

                } else {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo_new).setContentTitle(getString(R.string.app_name)).setContentText(msg);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
                    mBuilder.setLights(Color.RED,3000, 3000);
                    mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                    Log.d("TAG", "Notification sent successfully.");
                    notificationManager.notify(notificationIdOne, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    /**
     * Posts the registration ID to the server off the main thread, and onPostExecute handles the
     * JSON reply back on the main thread.
     */
    public class StoreGcmTask extends AsyncTask<String, Void, String> {
        String responseMessage, totalSize, type;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try so the finally block can reach it.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Reads time out after 10 s and connecting after 15 s. Either timeout throws into
                // the catch and leaves result unchanged.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                String user_id = params[1];
                String gcm_number = params[2];

                // Sent as a form-encoded POST body. AuthToken comes from the preferences loaded in
                // onRegistered, and an empty string is sent if none is stored.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", user_id)
                        .appendQueryParameter("gcm_no", gcm_number)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("devicetype", "" + Constant_url.DeviceType);

                // getEncodedQuery yields the percent-encoded key=value pairs joined by "&",
                // without a leading "?".
                query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // Lines are joined with '\r', which the JSON parser skips as whitespace.
                    response.append('\r');
                }
                rd.close();
                // only keep the response if it is JSON carrying a "code"
                new JSONObject(response.toString()).getString("code");
                conn.disconnect();
                // result is the service's field, not a local, so a failed call returns whatever it
                // held before, which is null at first.
                result = response.toString();

            } catch (Exception e) {
            } finally {
                // Releases the connection on the failure paths as well.
                if (conn != null)
                    conn.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the request failed or the reply had no "code" field.
            if (result == null) {
                return;
            }
            try {
                JSONObject joResult = new JSONObject(result);
                // A reply without "message" throws at the next line, so neither code branch runs.
                String code = joResult.getString("code");
                responseMessage = joResult.getString("message");
                // Code 0 means success, and only then is the registration ID saved locally. Code
                // 102 calls FunctionConstant.logoutmethod and shows the server's message. Any
                // other code does nothing.
                if (code.equals("0")) {
                    SharedPreferences setting = getSharedPreferences("gcm", MODE_PRIVATE);
                    Editor editor = setting.edit();
                    editor.putString("devicetokenGCM", gcmId);
                    editor.commit();
                } else if (code.equals("102")) {
                    FunctionConstant.logoutmethod(GCMIntentService.this);
                    Toast.makeText(GCMIntentService.this, responseMessage, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
