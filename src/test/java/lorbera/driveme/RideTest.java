/*
 * Drives the rider's booking flow under Robolectric. Each test signs a user in by writing an id
 * and token into the Driveup preferences, sometimes books through the server first, then opens a
 * screen and checks its views, dialogs, toasts and started intents. Push messages reach the app
 * through deliver(), which hands an intent to GCMIntentService. push() clears notifications first
 * so that notificationText() sees only the one just posted. The Driveup flags isBooked and isStart
 * and the ChronometerState preferences are the state shared between push handling and the booking
 * screens, and seededDriver() reads the expected driver fields from the server's seed file.
 */
package lorbera.driveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorbera.driveme.Activity.Fare_chart;
import lorbera.driveme.Activity.Help;
import lorbera.driveme.Activity.MyBookingActivity;
import lorbera.driveme.Activity.NotifyBookingCancel;
import lorbera.driveme.Activity.NotifyBookingComplete;
import lorbera.driveme.Activity.ShowAcceptBookingActivity;
import lorbera.driveme.Activity.ShowActiveBookingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My bookings, push registration and messages, and the booking screens they open. */
public class RideTest extends AppTest {

    /** Signs in another seeded user (the demo user is AppTest.signIn). */
    private void signInAs(String id, String token) {
        // commit() writes synchronously, so the next screen started already reads this user's id
        // and token.
        app.getSharedPreferences("Driveup", Context.MODE_PRIVATE).edit().putString("id", id)
                .putString("AuthToken", token).commit();
    }

    /**
     * The app's preferences file, where push handling keeps the isBooked and isStart flags that
     * several tests check.
     */
    private SharedPreferences driveup() {
        return app.getSharedPreferences("Driveup", Context.MODE_PRIVATE);
    }

    /** Posts a form to the server as the demo user; its answer. */
    private static JSONObject asDemo(String path, String form) throws Exception {
        // Every request is sent as user 1 with the demo token appended to the form. The reply is
        // parsed with new JSONObject, so an answer that is not JSON throws instead of returning.
        return new JSONObject(post(path, form + "&UserId=1&AuthToken=" + DEMO_TOKEN));
    }

    /** Books a round trip for the demo user with GetFare's parameters; the server's reply. */
    private static JSONObject book() throws Exception {
        // Empty destination coordinates together with travel_type=2 make this a round trip, which
        // the screens later show as "Round Trip". Callers read booking_id, driver_id and message
        // from the reply.
        return asDemo("book_driver", "user_id=1&date=20/6/2026&time=10:00&hours=3.00&car_type=Manual&car_name=Sedan"
                + "&pickup_lat=18.5204&pickup_log=73.8567&destination_lat=&destination_log=&booking_type=0&travel_type=2"
                + "&car_nubmer=MH12XY9999");
    }

    /** The driver the server named in a booking reply ("... X will drive you."). */
    private static String driverName(JSONObject booked) throws Exception {
        // The regex keeps only the text between "booked. " and " will drive you.", so "Booking 5
        // booked. A B will drive you." gives "A B". If the message does not match, replaceAll
        // returns it unchanged, and the test then fails on a mismatched name rather than on an
        // exception.
        return booked.getString("message").replaceAll(".*booked\\. (.*) will drive you\\.", "$1");
    }

    /** Hands the push client's intent to GCMIntentService as its IntentService would. */
    private void deliver(Intent intent) {
        // The service is built and created, then handed the intent directly through onStartCommand
        // with no flags and start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    /** A push arrives; returns the activity it starts once its notification is posted. */
    private Intent push(String noticeType, String bookingId, String msg) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll(); // the app posts every push under one id
        deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("notice_type", noticeType)
                .putExtra("booking_id", bookingId).putExtra("msg", msg));
        // A one-element array lets the lambda below store the intent it finds, because a lambda
        // can capture only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the condition has to keep the
        // first non-null one it sees rather than ask again later.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Also waits for the notification, so that notificationText() finds it when the caller
        // checks it.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        return next[0];
    }

    private String notificationText() {
        // Expects exactly one notification, which holds because push() cancels all earlier ones
        // before delivering. Returns that notification's body text.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void deviceAt(double lat, double lng) {
        // Becomes the GPS last-known location. The track-driver checks expect these coordinates as
        // the saddr of the maps link.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** My bookings, opened from Home's drawer, once its list has loaded. */
    private MyBookingActivity myBookings() {
        Home home = start(Home.class);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The bookings entry can only be clicked once the drawer is open, which the previous line
        // does without animation.
        click(home, R.id.linearNavBooking);
        // My bookings is started from the intent that Home fired, as the app would start it.
        MyBookingActivity screen = start(MyBookingActivity.class, nextStarted(home));
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Covers both outcomes: either rows have arrived, or the empty message has become visible
        // for a user with no bookings.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 || screen.findViewById(R.id.txtMsg).getVisibility() == View.VISIBLE);
        // Lays the list out at 1080 by 20000 pixels so that every row gets a view.
        // findViewByPosition in row() only finds rows that have been laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return screen;
    }

    /** Row i of the list; negative i counts from the end (the seeded bookings are the oldest). */
    private static View row(MyBookingActivity screen, int i) {
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // With 5 items, i = -1 gives position 4 and i = -2 gives position 3. The result is null
        // for a row that has no laid-out view.
        return rv.getLayoutManager().findViewByPosition(i < 0 ? rv.getAdapter().getItemCount() + i : i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---------------------------------------------------------------- my bookings

    @Test
    public void myBookingsListsStatusesFaresDriversAndOpensDetailsAndPendingBill() {
        signIn();
        // These places sit at the pickup and drop of the seeded started ride. The row and the
        // detail dialog can only show addresses built from line, city, state and country if the
        // geocoder has places there.
        ShadowDeviceGeocoder.addPlace("FC Road, Shivajinagar", "Pune", "411004", 18.5167, 73.8562);
        ShadowDeviceGeocoder.addPlace("Pune Railway Station", "Pune", "411001", 18.5308, 73.8475);
        MyBookingActivity screen = myBookings();

        // The two seeded bookings are the oldest, so they sit at the end of the list. The last row
        // is the started one-way ride and the one before it is the completed ride.
        View started = row(screen, -1), ended = row(screen, -2);
        assertEquals("Started", text(started, R.id.txtRideType));
        assertEquals("Ramesh Kulkarni", text(started, R.id.txtdriver_name));
        assertEquals("₹424", text(started, R.id.txtfare));
        assertEquals("One Way", text(started, R.id.txtRideStatus));
        assertEquals("FC Road, Shivajinagar, Pune, Maharashtra, India", text(started, R.id.txt_source));
        assertEquals("12/03/2025", text(started, R.id.txtDate));
        // The pending-bill link shows only on the completed ride, not on the started one.
        assertFalse(shown(started, R.id.txtPending));
        assertEquals("Completed", text(ended, R.id.txtRideType));
        assertEquals("Vikas Jadhav", text(ended, R.id.txtdriver_name));
        assertEquals("₹524", text(ended, R.id.txtfare));
        assertEquals("On 10/03/2025 23:05", text(ended, R.id.txtTime));
        assertTrue(shown(ended, R.id.txtPending));

        // Tapping a row opens a detail dialog. A ride that has already started offers no cancel
        // button there.
        started.findViewById(R.id.relativeRow).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Ramesh Kulkarni", ((TextView) details.findViewById(R.id.dialogTxtName)).getText().toString());
        assertEquals("9822000011", ((TextView) details.findViewById(R.id.dialogTxtMobile)).getText().toString());
        assertEquals("12/3/2025 @ 9:30", ((TextView) details.findViewById(R.id.dialogTxtDate)).getText().toString());
        assertEquals("Pune Railway Station, Pune, Maharashtra, India", ((TextView) details.findViewById(R.id.dialogTxtLocDrop)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.txtBtnCancel).getVisibility());
        details.findViewById(R.id.txtBtnOk).performClick();

        // The pending-bill link opens the ride-complete screen, marked with from=booking.
        ended.findViewById(R.id.txtPending).performClick();
        Intent next = nextStarted(screen);
        assertEquals("booking", next.getStringExtra("from"));
        NotifyBookingComplete bill = start(NotifyBookingComplete.class, next);
        waitFor(() -> text(bill, R.id.txt_price).length() > 0);
        assertEquals("₹524", text(bill, R.id.txt_price));
        assertEquals("Vikas Jadhav", text(bill, R.id.txtdriver_name));

        // The round trip (no destination coordinates) bound to the one way's recycled holder
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(started), rv.getAdapter().getItemCount() - 2);
        // An empty string here, not the previous ride's drop, shows that binding a booking without
        // destination coordinates clears the field instead of leaving stale text in a recycled
        // holder.
        assertEquals("", text(started, R.id.txt_destination));
    }

    @Test
    public void myBookingsWithNoneShowsTheEmptyMessage() {
        // Expected to be a user with no bookings on the server.
        signInAs("2", "asha-auth-token-2");
        MyBookingActivity screen = myBookings();
        // Checked through the decor view, because shown() takes a View and the activity is not
        // one.
        assertTrue(shown(screen.getWindow().getDecorView(), R.id.txtMsg));
        assertEquals("No bookings found", text(screen, R.id.txtMsg));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void cancelRideFromMyBookingsAsksAReasonAndCancelsOnTheServer() throws Exception {
        signIn();
        // Booked before the list opens, so the new booking is the newest row, at position 0.
        JSONObject booked = book();
        MyBookingActivity screen = myBookings();
        View mine = row(screen, 0);
        assertEquals("Assigned", text(mine, R.id.txtRideType));
        assertEquals(driverName(booked), text(mine, R.id.txtdriver_name));

        mine.findViewById(R.id.relativeRow).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        TextView cancel = details.findViewById(R.id.txtBtnCancel);
        assertEquals("Cancel ride", cancel.getText().toString());
        // For a booking that is only assigned, the dialog offers cancelling, and this opens the
        // reason dialog.
        cancel.performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((RadioButton) reason.findViewById(R.id.rbChangeInPlan)).setChecked(true);
        reason.findViewById(R.id.txtYes).performClick();
        // The cancel finishes the screen, and the toast echoes the booking id the server returned.
        waitFor(screen::isFinishing);
        assertEquals("Booking " + booked.getString("booking_id") + " cancelled.", ShadowToast.getTextOfLatestToast());

        // A freshly opened list shows the same row with the server's Cancelled status.
        assertEquals("Cancelled", text(row(myBookings(), 0), R.id.txtRideType));
    }

    // ---------------------------------------------------------------- push

    @Test
    public void homeRegistersForPushAndSavesTheTokenOnTheServersAnswer() {
        signIn();
        start(Home.class);
        // Starting Home sends a registration service intent that carries the registration id.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
        String token = registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID);
        SharedPreferences gcm = app.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        // Nothing may be stored until the service has handled that intent.
        assertNull(gcm.getString("devicetokenGCM", null));

        deliver(registration);
        waitFor(() -> gcm.contains("devicetokenGCM"));
        // The saved token must equal the registration id carried by the intent.
        assertEquals(token, gcm.getString("devicetokenGCM", ""));
    }

    @Test
    public void eachPushOpensItsScreenSetsTheFlagsAndNotifies() {
        signIn();
        // A confirmation opens the accept screen with type=accept and sets isBooked without
        // setting isStart.
        Intent next = push("BookingConfirmation", "1001", "Your booking is confirmed");
        assertEquals(ShowAcceptBookingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("accept", next.getStringExtra("type"));
        assertTrue(driveup().getBoolean("isBooked", false));
        // Each default is the opposite of the expected value, so the check also fails if the key
        // was never written.
        assertFalse(driveup().getBoolean("isStart", true));
        assertEquals("Your booking is confirmed", notificationText());

        next = push("Start", "1001", "Your ride has started");
        assertEquals(ShowActiveBookingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(driveup().getBoolean("isBooked", false));
        assertTrue(driveup().getBoolean("isStart", false));
        assertEquals("Your ride has started", notificationText());

        // Marks a chronometer as running so that the end push can be seen to empty the whole
        // ChronometerState file.
        app.getSharedPreferences("ChronometerState", Context.MODE_PRIVATE).edit().putBoolean("running", true).commit();
        next = push("end", "1002", "Your ride has ended");
        assertEquals(NotifyBookingComplete.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("booking_id"));
        assertFalse(driveup().getBoolean("isBooked", true));
        assertFalse(driveup().getBoolean("isStart", true));
        assertTrue(app.getSharedPreferences("ChronometerState", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Your ride has ended", notificationText());

        // isBooked is set again so that the cancel push has something to clear.
        driveup().edit().putBoolean("isBooked", true).commit();
        next = push("Cancel_Booking", "1003", "Your booking was cancelled");
        assertEquals(NotifyBookingCancel.class.getName(), next.getComponent().getClassName());
        assertFalse(driveup().getBoolean("isBooked", true));
        assertEquals("Your booking was cancelled", notificationText());
    }

    // ---------------------------------------------------------------- accepted booking

    @Test
    public void acceptedBookingShowsTheDriverTracksContactsHelpsAndCancels() throws Exception {
        signIn();
        // The screen reads this position, and it becomes the saddr of the tracking link.
        deviceAt(18.52, 73.85);
        JSONObject booked = book();
        String id = booked.getString("booking_id");
        // The accept screen is started from the intent that the confirmation push fired, with the
        // real booking id.
        ShowAcceptBookingActivity screen = start(ShowAcceptBookingActivity.class, push("BookingConfirmation", id, "Booking confirmed"));
        waitFor(() -> text(screen, R.id.txtName).length() > 0);

        // The expected mobile, licence, expiry and position come from the server's seed roster,
        // not from the app.
        String[] driver = seededDriver(booked.getString("driver_id"));
        assertEquals(driverName(booked), text(screen, R.id.txtName));
        assertEquals(driver[0], text(screen, R.id.txtDate));
        assertEquals("Driving License :" + driver[1], text(screen, R.id.txtDrivingLicense));
        assertEquals("License Expiry Date :" + driver[2], text(screen, R.id.txtExpirydate));
        // book() sends no destination, so the ride shows as a round trip.
        assertEquals("Round Trip", text(screen, R.id.txtRideStatus));

        click(screen, R.id.linearTrackDriver);
        // saddr is the device position set above, and daddr is the driver's seeded lat and log.
        assertEquals("http://maps.google.com/maps?saddr=18.52,73.85&daddr=" + driver[3] + "," + driver[4],
                nextStarted(screen).getDataString());
        click(screen, R.id.linearContact);
        // The contact action dials the driver's seeded mobile.
        assertEquals("tel:" + driver[0], shadowOf(screen).getNextStartedActivity().getDataString());
        click(screen, R.id.lnr_help);
        assertEquals(Help.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.lnr_fare_chart);
        assertEquals(Fare_chart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Cancelling opens the reason dialog. After confirming, the screen finishes, shows the
        // server's toast and clears isBooked.
        click(screen, R.id.linearCancel);
        Dialog reason = ShadowDialog.getLatestDialog();
        ((RadioButton) reason.findViewById(R.id.rbDriveLate)).setChecked(true);
        reason.findViewById(R.id.txtYes).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Booking " + id + " cancelled.", ShadowToast.getTextOfLatestToast());
        assertFalse(driveup().getBoolean("isBooked", true));
    }

    /** Mobile, licence, expiry, lat, log of a driver of the server's seed roster. */
    private static String[] seededDriver(String id) throws IOException {
        // The path is relative to the working directory. The trailing "|" in the prefix below
        // stops id 1 from matching a line for id 12.
        for (String line : Files.readAllLines(Paths.get("stubs/server/driveme-data.txt"))) {
            if (line.startsWith("driver|id=" + id + "|")) {
                Map<String, String> f = new HashMap<>();
                for (String part : line.split("\\|")) {
                    // The key is the text before the first "=" and the value is the text after it,
                    // so "dl=X=Y" maps dl to "X=Y". The leading "driver" field has no "=" and maps
                    // to itself. A field missing from the line gives null in the returned array.
                    f.put(part.replaceAll("=.*", ""), part.replaceAll("^[^=]*=", ""));
                }
                return new String[]{f.get("mobile"), f.get("dl"), f.get("exp_date"), f.get("lat"), f.get("log")};
            }
        }
        throw new AssertionError("no driver " + id);
    }

    @Test
    public void cancelIsRefusedOnceTheRideStarted() {
        signIn();
        // Both flags are set to state that the ride has started, without any server booking.
        driveup().edit().putBoolean("isBooked", true).putBoolean("isStart", true).commit();
        // The intent is built directly, so the screen opens without a push.
        ShowAcceptBookingActivity screen = start(ShowAcceptBookingActivity.class,
                new Intent(app, ShowAcceptBookingActivity.class).putExtra("booking_id", "1001").putExtra("type", "accept"));
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.linearCancel);
        assertEquals("Ride Started Cannot Cancel", ShadowToast.getTextOfLatestToast());
        // The same latest dialog as before shows that no reason dialog was opened.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCancelledBookingSaysSoAndClosesTheAcceptedScreen() throws Exception {
        signIn();
        String id = book().getString("booking_id");
        // The confirmation intent is kept, but the booking is cancelled on the server before the
        // screen opens.
        Intent confirmed = push("BookingConfirmation", id, "Booking confirmed");
        // Code "1" is the server's success answer to the cancel request.
        assertEquals("1", asDemo("cancel_booking", "booking_id=" + id + "&reason=Change in plan").getString("code"));

        ShowAcceptBookingActivity screen = start(ShowAcceptBookingActivity.class, confirmed);
        // Loading a booking that is already cancelled brings up an alert instead of the driver
        // details.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Ride is cancelled", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No driver name is filled in for a cancelled booking.
        assertEquals("", text(screen, R.id.txtName));
        // The alert's positive button closes the accept screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void anEndedTripShowsHoursAndFare() {
        signIn();
        // With type=end, the screen shows the hours and fare extras and needs no booking id.
        ShowAcceptBookingActivity screen = start(ShowAcceptBookingActivity.class, new Intent(app, ShowAcceptBookingActivity.class)
                .putExtra("type", "end").putExtra("hours", "3.15").putExtra("fare", "524"));
        // Hours appear in the txtDate view and the fare in the txtName view.
        assertEquals("Hours :3.15", text(screen, R.id.txtDate));
        assertEquals("Fare :524", text(screen, R.id.txtName));
        assertEquals(View.GONE, screen.findViewById(R.id.linearTrackDriver).getVisibility());
    }

    // ---------------------------------------------------------------- active ride

    @Test
    public void activeRideShowsTheDriverKeepsItsTimerAcrossARestartAndRefusesCancel() throws Exception {
        signIn();
        deviceAt(18.52, 73.85);
        Intent started = push("Start", "1001", "Your ride has started");
        // Held as a controller so the test can recreate, pause and resume the same screen later.
        ActivityController<ShowActiveBookingActivity> controller = Robolectric.buildActivity(ShowActiveBookingActivity.class, started).setup();
        ShowActiveBookingActivity screen = controller.get();
        waitFor(() -> text(screen, R.id.txtName).length() > 0);
        assertEquals("Ramesh Kulkarni", text(screen, R.id.txtName));
        assertEquals("9822000011", text(screen, R.id.txtMobile));
        assertEquals("One Way", text(screen, R.id.txtRideStatus));
        assertTrue(text(screen, R.id.txtheadmsg).endsWith("Booking Id: 1001"));

        // Sleeps more than a second so the timer cannot still read 0:00:00 after the restart.
        Thread.sleep(1100);
        ShowActiveBookingActivity again = controller.recreate().get();
        String timer = text(again, R.id.chronometer);
        // The pattern "0:0d:dd" means under ten minutes, for example 0:00:01. Together with not
        // being 0:00:00, this proves the elapsed time survived recreate().
        assertTrue(timer, timer.matches("0:0\\d:\\d\\d") && !timer.equals("0:00:00"));

        click(again, R.id.linearCancel);
        assertEquals("Ride Started Cannot Cancel", ShadowToast.getTextOfLatestToast());
        click(again, R.id.linearTrackDriver);
        assertEquals("http://maps.google.com/maps?saddr=18.52,73.85&daddr=18.5204,73.8567", nextStarted(again).getDataString());
        // After recreate() the details load again, and contact needs the mobile.
        waitFor(() -> text(again, R.id.txtMobile).length() > 0);
        click(again, R.id.linearContact);
        assertEquals("tel:9822000011", shadowOf(again).getNextStartedActivity().getDataString());
        click(again, R.id.lnr_help);
        assertEquals(Help.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // the ride ends; the screen, restarted and resumed again, keeps its timer stopped
        push("end", "1001", "Your ride has ended");
        // The end push cleared ChronometerState, so the recreated screen finds no running timer.
        ShowActiveBookingActivity ended = controller.recreate().get();
        Thread.sleep(1100);
        // Even after more than a second and two pause/resume cycles, the timer has not started.
        controller.pause().resume().pause().resume();
        assertEquals("0:00:00", text(ended, R.id.chronometer));
    }

    // ---------------------------------------------------------------- ride complete, cancelled notice

    @Test
    public void rideCompleteShowsTheBillAndBreakupAndSendsTheRating() {
        // User 7 owns booking 701, which the end push below opens.
        signInAs("7", "kiran-auth-token-7");
        NotifyBookingComplete screen = start(NotifyBookingComplete.class, push("end", "701", "Your ride has ended"));
        waitFor(() -> text(screen, R.id.txt_price).length() > 0);
        assertEquals("₹519", text(screen, R.id.txt_price));
        assertEquals("Imran Shaikh", text(screen, R.id.txtdriver_name));
        assertEquals("Manual", text(screen, R.id.txtcar_Type));
        assertEquals("One Way", text(screen, R.id.txttravel_type));
        assertEquals("5.45 hrs.", text(screen, R.id.txt_total_time));
        assertEquals("14/03/2025 08:10", text(screen, R.id.txt_started_time));
        assertEquals("14/03/2025 13:55", text(screen, R.id.txt_end_time));
        assertEquals("North Main Road, Koregaon Park, Pune", text(screen, R.id.txt_start_location));
        assertEquals("Hinjewadi Phase 1, Pune", text(screen, R.id.txt_end_location));

        // The breakup adds 5% tax to the ride amount: 494.00 + 24.70 = 518.70. It then rounds up
        // by 0.30 to the whole-rupee total of 519 shown on the bill.
        click(screen, R.id.rel_break_up);
        Dialog breakup = ShadowDialog.getLatestDialog();
        assertEquals("₹494.00", ((TextView) breakup.findViewById(R.id.txt_ride_time_amount)).getText().toString());
        assertEquals("₹24.70", ((TextView) breakup.findViewById(R.id.txt_service_tax)).getText().toString());
        assertEquals("₹518.70", ((TextView) breakup.findViewById(R.id.txt_subtotal)).getText().toString());
        assertEquals("₹0.30", ((TextView) breakup.findViewById(R.id.txt_rounding_up)).getText().toString());
        assertEquals("₹519", ((TextView) breakup.findViewById(R.id.txt_total)).getText().toString());
        breakup.findViewById(R.id.btnclose).performClick();

        // Paying opens the rating dialog for the same driver.
        click(screen, R.id.txt_pay);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals("Imran Shaikh", ((TextView) rating.findViewById(R.id.txt_driver_name)).getText().toString());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) rating.findViewById(R.id.edt_comments)).setText("Smooth drive");
        // Submitting the rating starts Home and thanks the rider by the driver's name.
        rating.findViewById(R.id.btnsubmit).performClick();
        assertEquals(Home.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("Thank you for rating Imran Shaikh.", ShadowToast.getTextOfLatestToast());

        // the server now holds the ride as complete and rated
        start(NotifyBookingComplete.class, new Intent(app, NotifyBookingComplete.class).putExtra("booking_id", "701"));
        // Reopening booking 701 after rating brings up an alert saying the ride is complete,
        // instead of the bill.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Your Ride is complete", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void cancelledNoticeShowsTheMessageAndLeadsHome() {
        signIn();
        NotifyBookingCancel screen = start(NotifyBookingCancel.class,
                push("Cancel_Booking", "1003", "Your booking 1003 was cancelled: no driver was free."));
        assertEquals("Your booking 1003 was cancelled: no driver was free.", text(screen, R.id.txtMsg));
        click(screen, R.id.btnOk);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is opened with CLEAR_TOP, and the notice screen finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }
}
