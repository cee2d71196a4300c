/*
 * Drives the ride-booking screens end to end under Robolectric and checks what the server recorded
 * through its my_booking list. Before each test, setup shifts the default time zone so the device
 * clock reads just after 10:00, signs in and registers four Pune places with the geocoder. After
 * each test, the original zone is restored. home and servedHome seed a GPS location and start
 * Home. dateDialog, scroll and tap step through the date, hours and car dialogs in the order Home
 * opens them, and roundTripToGetFare chains them into the GetFare intent. The rule tests cover
 * unserved pins, missing input, lead times and calculateHours.
 */
package lorbera.driveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import lorbera.driveme.Activity.Fare_chart;
import lorbera.driveme.Activity.GetFare;
import lorbera.driveme.Activity.Help;
import lorbera.driveme.Activity.SearchPlaceActivity;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Interface.LoaderClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Pickup, trip type, place search, fare estimate, booking, ride banner. */
public class BookingFlowTest extends AppTest {
    /**
     * Coordinates of the FC Road place registered in setup; the camera and address assertions
     * compare against these.
     */
    static final double FC_LAT = 18.5167, FC_LNG = 73.8562;
    static final String FC_ADDRESS = "FC Road, Pune, Maharashtra, India";
    /**
     * Milliseconds; DAY takes the UTC time of day out of the epoch clock.
     */
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    /**
     * The zone in force before setup replaces it, kept so that later tests don't inherit the
     * shifted clock.
     */
    private TimeZone realZone;

    /** The device's clock reads about 10:00 (its time zone is the host's part), so times of day are fixed. */
    @Before
    public void deviceAtTenInTheMorning() {
        realZone = TimeZone.getDefault();
        // Minutes to add to UTC so that local time is 10:00. The millis from the UTC time of day
        // to 10:00 are wrapped into one day by floorMod, then rounded up to whole minutes, so the
        // clock reads 10:00 to under a minute past. At 04:30:20 UTC the gap is 5 h 29 min 40 s,
        // which rounds up to 330 minutes.
        long offset = (Math.floorMod(10 * HOUR - System.currentTimeMillis() % DAY, DAY) + 59_999) / 60000 % (24 * 60);
        // Offsets past 12 hours become negative, keeping the zone between GMT-12:00 and GMT+12:00;
        // 1200 minutes becomes -240.
        offset = offset > 12 * 60 ? offset - 24 * 60 : offset;
        // Builds an ID such as GMT+05:30 from the sign and the two-digit hours and minutes of the
        // offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        signIn();
        // FC Road's pin 411004 is served while Baner Road's 411045 is not, which the unserved-pin
        // test relies on.
        ShadowDeviceGeocoder.addPlace("FC Road", "Pune", "411004", FC_LAT, FC_LNG);
        ShadowDeviceGeocoder.addPlace("Baner Road", "Pune", "411045", 18.5590, 73.7868);
        ShadowDeviceGeocoder.addPlace("Koregaon Park", "Pune", "411001", 18.5362, 73.8940);
        ShadowDeviceGeocoder.addPlace("Pune Railway Station", "Pune", "411001", 18.5289, 73.8744);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(realZone);
    }

    /**
     * The last known location must be in place before Home starts, since Home centres the map on
     * it and geocodes its pin.
     */
    private Home home(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return start(Home.class);
    }

    /** Home at FC Road (pin 411004, served), once the server has said so. */
    private Home servedHome() {
        Home home = home(FC_LAT, FC_LNG);
        // service_available turns true only once the server's answer for the pickup pin arrives,
        // so asserting before it would race.
        waitFor(() -> home.service_available);
        return home;
    }

    private static CameraPosition camera(Home home) {
        // The map lives in the fragment with id R.id.map; the camera position gives its centre and
        // zoom.
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition();
    }

    private static String toastAfterClick(Activity activity, int id) {
        click(activity, id);
        // This is the latest toast overall, so it can be one from an earlier action if the click
        // shows none; tests reset toasts where that matters.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tap(Dialog dialog, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a dead button.
        assertTrue(dialog.findViewById(id).performClick());
    }

    /** A user's scroll of the picker to the value (the picker's own path, which tells its listener). */
    private static void scroll(Dialog dialog, int id, int value) {
        // NumberPicker's public setValue does not call the value-change listener; the internal
        // setter with notify true does, so the dialog sees the change.
        ReflectionHelpers.callInstanceMethod(dialog.findViewById(id), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    /** Taps the day cell at the position on the date strip (0 is today). */
    private static void tapDay(Dialog date, int cell) {
        // The strip's first child holds one child per day, so cell n is the day n days after
        // today.
        assertTrue(((ViewGroup) ((ViewGroup) date.findViewById(R.id.listener_ranger)).getChildAt(0)).getChildAt(cell).performClick());
    }

    /** Opens the date dialog, marks today on the strip and steps the hour on by hourSteps. */
    private static Dialog dateDialog(Home home, int hourSteps) {
        // The fare estimate row opens the date dialog, which ShadowDialog then reports as the
        // latest.
        click(home, R.id.linear_getfareestimate);
        Dialog date = ShadowDialog.getLatestDialog();
        tapDay(date, 0);
        for (int i = 0; i < hourSteps; i++) {
            // Each tap moves the hour one on from where the dialog starts, so three taps from
            // about 10:00 give 13.
            tap(date, R.id.hour_plus);
        }
        return date;
    }

    private static void stepMinutes(Dialog date, int minutes) {
        for (int i = 0; i < minutes; i++) {
            tap(date, R.id.min_plus);
        }
    }

    /** Taps the row, searches the text in SearchPlaceActivity, picks the first match and hands it back. */
    private void searchAndPick(Home home, int row, String typed, String expectedMatch) {
        click(home, row);
        // nextStarted takes the intent Home fired, so the same request can be replayed and
        // answered below.
        Intent request = nextStarted(home);
        // Robolectric doesn't run a started activity by itself, so the search screen is started
        // here with Home's intent.
        SearchPlaceActivity search = start(SearchPlaceActivity.class, request);
        ((EditText) search.findViewById(R.id.edtSearch)).setText(typed);
        ListView list = search.findViewById(R.id.lstPlaces);
        // Matches come back asynchronously from the geocoder, so the test waits for the adapter to
        // fill.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(expectedMatch, list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        // Delivers the search result to Home by hand, since Robolectric doesn't route results
        // between activities started separately.
        shadowOf(home).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Round trip from FC Road: today at now + 3 hours, 4 h 30 min, a manual Sedan MH12XY4321; returns
     * the GetFare intent Home starts.
     */
    private Intent roundTripToGetFare(Home home) {
        Dialog date = dateDialog(home, 3);
        tap(date, R.id.txtnext);
        Dialog hours = ShadowDialog.getLatestDialog();
        // For a round trip the hours picker runs from 2 to 12.
        assertEquals(2, ((NumberPicker) hours.findViewById(R.id.nphours)).getMinValue());
        assertEquals(12, ((NumberPicker) hours.findViewById(R.id.nphours)).getMaxValue());
        // 4 h and 30 min reach GetFare as the hours extra "4.30".
        scroll(hours, R.id.nphours, 4);
        scroll(hours, R.id.npmin, 30);
        tap(hours, R.id.txtnext);
        Dialog car = ShadowDialog.getLatestDialog();
        ((RadioButton) car.findViewById(R.id.rbSedan)).performClick();
        // The manual choice sets car_type to "Manual", while the sedan radio button sets car_name.
        tap(car, R.id.txtmanual);
        ((EditText) car.findViewById(R.id.edtCarNumber)).setText("MH12XY4321");
        tap(car, R.id.txtnext);
        // Next on the car dialog starts GetFare instead of opening another dialog.
        return nextStarted(home);
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Gives d/M/yyyy without zero padding, the form Home sends as the date extra; MONTH is
        // zero-based, hence the +1.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    /** Posts a form to the server stand-in as the demo user. */
    private static JSONObject server(String path, String form) throws Exception {
        // Every server call needs the user's id and token, so they are appended to each form.
        return new JSONObject(post(path, form + "&UserId=" + DEMO_ID + "&AuthToken=" + DEMO_TOKEN));
    }

    private static JSONObject myBooking(String id) throws Exception {
        // Finds the booking by id in the user's list; a missing booking throws AssertionError and
        // so fails the test.
        JSONArray list = server("my_booking", "user_id=" + DEMO_ID).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        throw new AssertionError("booking " + id + " not on the server");
    }

    // ------------------------------------------------------------------ flows

    @Test
    public void mapCentresOnGpsFixAndShowsTheServedPickupAddress() {
        Home home = servedHome();
        // Uses a tolerance of 1e-9 because the camera target is a double carried from the seeded
        // location.
        assertEquals(FC_LAT, camera(home).target.latitude, 1e-9);
        assertEquals(FC_LNG, camera(home).target.longitude, 1e-9);
        assertEquals(16f, camera(home).zoom, 0f);
        assertEquals(FC_ADDRESS, text(home, R.id.txtAddress));
        click(home, R.id.linear_getfareestimate);
        // Seeing the date strip proves that the fare estimate passed the service check.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.listener_ranger) != null);
    }

    @Test
    public void tripRowsSwitchOnTheFirstTapAndOneWayOrOutstationShowTheDestination() {
        Home home = servedHome();
        View destination = home.findViewById(R.id.Search_area_liner);
        click(home, R.id.lnroneway);
        assertEquals(View.VISIBLE, destination.getVisibility());
        // One way's travelType is "2".
        assertEquals("2", home.travelType);
        click(home, R.id.lnrround);
        // A round trip has no destination, so the destination row hides.
        assertEquals(View.GONE, destination.getVisibility());
        click(home, R.id.lnroutstation);
        assertEquals(View.VISIBLE, destination.getVisibility());
    }

    @Test
    public void placeSearchMovesThePickupAndSetsTheDestination() {
        Home home = servedHome();
        searchAndPick(home, R.id.search_liner, "Koregaon", "Koregaon Park, Pune, Pune 411001");
        // The camera moves after the pick, so the test waits until its target equals the picked
        // place's coordinates.
        waitFor(() -> camera(home).target.latitude == 18.5362 && camera(home).target.longitude == 73.8940);
        assertEquals("Koregaon Park, Pune, Maharashtra, India", text(home, R.id.txtAddress));

        click(home, R.id.lnroneway);
        searchAndPick(home, R.id.Search_area_liner, "station", "Pune Railway Station, Pune, Pune 411001");
        assertEquals("Pune Railway Station, Pune, Pune 411001", text(home, R.id.txt_areloaction));
        // The destination's coordinates are kept as strings, exactly as the geocoder gave them.
        assertEquals("18.5289", home.latD);
        assertEquals("73.8744", home.logD);
        click(home, R.id.linear_getfareestimate); // the destination lets the fare estimate through
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.listener_ranger) != null);
    }

    @Test
    public void fareEstimateDialogsOpenGetFareWithTheChosenValues() {
        Home home = servedHome();
        Intent fare = roundTripToGetFare(home);
        assertEquals(GetFare.class.getName(), fare.getComponent().getClassName());
        assertEquals(FC_ADDRESS, fare.getStringExtra("pickup_address"));
        assertEquals(today(), fare.getStringExtra("date"));
        // The pattern allows minutes 00 to 09, because the dialog starts from the clock, which
        // keeps running from about 10:00 while the test runs.
        assertTrue(fare.getStringExtra("time"), fare.getStringExtra("time").matches("13:0\\d"));
        assertEquals("4.30", fare.getStringExtra("hours"));
        assertEquals("Manual", fare.getStringExtra("car_type"));
        assertEquals("Sedan", fare.getStringExtra("car_name"));
        assertEquals("2", fare.getStringExtra("type"));
        assertEquals("0", fare.getStringExtra("booking_type")); // over 120 min ahead: advance

        GetFare getFare = start(GetFare.class, fare);
        assertEquals("ROUND TRIP", text(getFare, R.id.txtMsg2));
        // GetFare joins the date and the time with "@".
        assertEquals(today() + "@" + fare.getStringExtra("time"), text(getFare, R.id.txtDate));
        assertEquals("Sedan (Manual)", text(getFare, R.id.txt_carname));
        assertEquals("MH12XY4321", text(getFare, R.id.txt_carnumber));
        assertEquals("Estimate Usage\n4 hours 30 mins", text(getFare, R.id.txt_estimateusage));
    }

    @Test
    public void getFareShowsTheServersFareBooksAndCancelsWithTheChosenReason() throws Exception {
        Home home = servedHome();
        GetFare getFare = start(GetFare.class, roundTripToGetFare(home));
        // The price fills in only when the server's fare reply arrives.
        waitFor(() -> text(getFare, R.id.txt_price).length() > 0);
        assertEquals("₹499", text(getFare, R.id.txt_price)); // 299 for 2 h + 2.5 h at 80

        click(getFare, R.id.txt_confirm);
        // rel_button hides once the booking succeeds, which is when the booking id has been
        // stored.
        waitFor(() -> getFare.findViewById(R.id.rel_button).getVisibility() == View.GONE);
        assertEquals(getFare.getString(R.string.msg1), text(getFare, R.id.txtMsg));
        // GetFare stores the new booking's id in the BOOKING_DETAILS preferences, and the server
        // lookups use it.
        String bookingId = app.getSharedPreferences("BOOKING_DETAILS", 0).getString("booking_id", "");
        JSONObject booked = myBooking(bookingId);
        assertEquals("499", booked.getString("total_fare"));
        assertEquals("MH12XY4321", booked.getString("car_number"));

        click(getFare, R.id.lnr_fare_chart);
        assertEquals(Fare_chart.class.getName(), nextStarted(getFare).getComponent().getClassName());
        click(getFare, R.id.lnr_help);
        assertEquals(Help.class.getName(), nextStarted(getFare).getComponent().getClassName());

        click(getFare, R.id.linearCancel);
        Dialog cancel = ShadowDialog.getLatestDialog();
        ((RadioButton) cancel.findViewById(R.id.rbChangeInPlan)).performClick();
        tap(cancel, R.id.txtYes);
        waitFor(getFare::isFinishing);
        assertEquals("Booking " + bookingId + " cancelled.", ShadowToast.getTextOfLatestToast());
        // "2" is the status the server records for a cancelled booking.
        assertEquals("2", myBooking(bookingId).getString("status"));
        assertEquals("Change in plan", myBooking(bookingId).getString("cancel_reason"));
    }

    private Home homeWithRideInProgress() {
        // Both flags are written before Home starts, so Home reads a booked, started ride and
        // shows the banner.
        app.getSharedPreferences("Driveup", 0).edit().putBoolean("isBooked", true).putBoolean("isStart", true).commit();
        Home home = servedHome();
        waitFor(() -> home.findViewById(R.id.lnrBookingStatus).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void resumeWithAStartedRideShowsTheInProgressBanner() {
        Home home = homeWithRideInProgress();
        assertEquals("Your Ride is in Progress", text(home, R.id.txtBookingStatus));
    }

    @Test
    public void trackRowOpensTheMapsLinkToTheRidePosition() {
        Home home = homeWithRideInProgress();
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearTrackUser).getVisibility());
        click(home, R.id.linearTrackUser);
        Intent maps = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // from the device's fix to driver 11 of seeded ride 1001
        assertEquals("http://maps.google.com/maps?saddr=18.5167,73.8562&daddr=18.5204,73.8567", maps.getDataString());
    }

    @Test
    public void walletAndReferAndEarnAreComingSoon() {
        Home home = servedHome();
        assertEquals("Coming Soon", toastAfterClick(home, R.id.linearNavWallet));
        // Clears the toast record so that the second assertion cannot pass on the first click's
        // toast.
        ShadowToast.reset();
        assertEquals("Coming Soon", toastAfterClick(home, R.id.linearNavRefernEarn));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void unservedPinCodeShowsTheServersMessageAndBlocksTheFareEstimate() {
        Home home = home(18.5590, 73.7868);
        String message = "Sorry, DriveMe service is not available at pin code 411045 yet.";
        // The server's refusal arrives as a toast once the pin check returns.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Baner Road, Pune, Maharashtra, India", text(home, R.id.txtAddress));
        assertEquals("Service not available in this region", toastAfterClick(home, R.id.linear_getfareestimate));
    }

    @Test
    public void missingDestinationTimeOrCarTypeIsRefused() {
        Home home = servedHome();
        click(home, R.id.lnroneway);
        // One way needs a destination before the date dialog will open.
        assertEquals("Enter destination area.", toastAfterClick(home, R.id.linear_getfareestimate));
        click(home, R.id.lnrround);
        Dialog date = dateDialog(home, 3);
        ((EditText) date.findViewById(R.id.hour_display)).getText().clear();
        tap(date, R.id.txtnext);
        assertEquals("Please select valid time.", ShadowToast.getTextOfLatestToast());
        assertTrue(date.isShowing());
        // One hour step fills the field again with a valid hour.
        tap(date, R.id.hour_plus);
        tap(date, R.id.txtnext);
        // Accepts the hours dialog at its starting values.
        tap(ShadowDialog.getLatestDialog(), R.id.txtnext);
        Dialog car = ShadowDialog.getLatestDialog();
        tap(car, R.id.txtnext);
        assertEquals("Select car type.", ShadowToast.getTextOfLatestToast());
        assertTrue(car.isShowing());
        // Because the car type was refused, GetFare was never started.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    /**
     * Without a location permission a searched pickup still sets the address and is checked, also
     * when the geocoder's address has a single line, and all the checks share one request queue.
     */
    @Test
    public void searchedPickupIsCheckedWithoutLocationPermissionForOneLineAddressesOnOneQueue() {
        // With both location permissions denied, the pickup can only come from the place search.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address kothrud = ShadowDeviceGeocoder.addPlace("Kothrud, Pune 411038", "Pune", "411038", 18.5074, 73.8077);
        kothrud.setAddressLine(2, null);
        kothrud.setAddressLine(1, null);
        Home home = home(FC_LAT, FC_LNG);
        // Counts the Volley threads before any search, so that only the threads the searches add
        // are measured.
        long threads = volleyThreads();
        searchAndPick(home, R.id.search_liner, "Kothrud", "Kothrud, Pune 411038");
        waitFor(() -> "Kothrud, Pune 411038, Pune, Maharashtra, India".equals(text(home, R.id.txtAddress)));
        waitFor(() -> home.service_available);
        // A second pick must reuse the same queue and start no new threads.
        searchAndPick(home, R.id.search_liner, "FC Road", "FC Road, Pune, Pune 411004");
        waitFor(() -> FC_ADDRESS.equals(text(home, R.id.txtAddress)));
        assertTrue(volleyThreads() - threads <= 5); // one queue: a cache and four network dispatchers
    }

    private static long volleyThreads() {
        // Counts the live threads whose class is in the Volley package.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
    }

    /** A request that fails (here an address the server doesn't know) tells the user. */
    @Test
    public void aFailedRequestSaysSomeErrorOccurred() {
        Home home = servedHome();
        // The server doesn't serve no_such_service, so the request fails.
        new LoaderClass(home, home, "forgot").execute(Constant_url.BASE_URL + "no_such_service", DEMO_MOBILE);
        assertEquals("Some error occurred", nextToast());
    }

    @Test
    public void sameDayLeadTimeIs45MinutesOr3HoursForOutstationAndNoneInALaterMonth() {
        Home home = servedHome();
        Dialog date = dateDialog(home, 0);
        // Forty minutes from about 10:00 falls short of the 45-minute lead.
        stepMinutes(date, 40);
        tap(date, R.id.txtnext);
        assertEquals("Time must be after 45 min.", ShadowToast.getTextOfLatestToast());
        // Ten more minutes puts the time about 50 minutes ahead, past the lead, so the dialog
        // closes and the hours dialog with npmin opens.
        stepMinutes(date, 10);
        tap(date, R.id.txtnext);
        assertFalse(date.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.npmin) != null);

        // The first of next month (1 January on 18 December) has a day number not above today's,
        // yet at the time of now it is an advance booking with no lead-time check.
        Dialog later = dateDialog(home, 0);
        Calendar first = Calendar.getInstance();
        // Counts the cells from today to the first of next month: on the 18th of a 30-day month,
        // 30 - 18 + 1 = 13. first is then moved to that day to read its month and year.
        int cell = first.getActualMaximum(Calendar.DAY_OF_MONTH) - first.get(Calendar.DAY_OF_MONTH) + 1;
        first.add(Calendar.DAY_OF_MONTH, cell);
        tapDay(later, cell);
        tap(later, R.id.txtnext);
        assertFalse(later.isShowing());
        // tomorows_booking marks a chosen day other than today, which skips the lead-time check.
        assertTrue(home.tomorows_booking);
        assertEquals("1/" + (first.get(Calendar.MONTH) + 1) + "/" + first.get(Calendar.YEAR), home.date_new);

        click(home, R.id.lnroutstation);
        // Outstation, like one way, needs a destination before the date dialog opens.
        searchAndPick(home, R.id.Search_area_liner, "station", "Pune Railway Station, Pune, Pune 411001");
        Dialog outstation = dateDialog(home, 2);
        // Two hour steps and 50 minutes put the time about 2 h 50 min ahead, under outstation's 3
        // hours.
        stepMinutes(outstation, 50);
        tap(outstation, R.id.txtnext);
        assertEquals("Time must be after 3 hrs.", ShadowToast.getTextOfLatestToast());
        // Twenty more minutes make it about 3 h 10 min ahead, which is accepted.
        stepMinutes(outstation, 20);
        tap(outstation, R.id.txtnext);
        Dialog days = ShadowDialog.getLatestDialog();
        NumberPicker daysPicker = days.findViewById(R.id.nphours);
        // For outstation the first picker counts days, from 1 to 12.
        assertEquals(1, daysPicker.getMinValue());
        assertEquals(12, daysPicker.getMaxValue());
        // The second picker shows only two values, 0 and 12.
        assertEquals("[0, 12]", Arrays.toString(((NumberPicker) days.findViewById(R.id.npmin)).getDisplayedValues()));
    }

    @Test
    public void calculateHoursSplitsNormalAndAdvanceBookings() {
        Home home = servedHome();
        EditText h = new EditText(home), m = new EditText(home);
        Calendar now = Calendar.getInstance();
        // Each pair is minutes ahead of now and the lead in minutes. calculateHours gives "1"
        // while the time is not beyond the lead and "0" once it is. So 60 ahead with a 45 lead
        // gives "0", and 150 ahead with a 180 lead gives "1".
        int[][] cases = {{-60, 45}, {30, 45}, {60, 45}, {150, 180}, {210, 180}, {90, 120}, {150, 120}};
        String[] expected = {"1", "1", "0", "1", "0", "1", "0"};
        for (int i = 0; i < cases.length; i++) {
            Calendar t = (Calendar) now.clone();
            t.add(Calendar.MINUTE, cases[i][0]);
            // Only the hour and minute of the shifted time are passed; -60 gives about 9:00 today,
            // which is past.
            h.setText(String.valueOf(t.get(Calendar.HOUR_OF_DAY)));
            m.setText(String.valueOf(t.get(Calendar.MINUTE)));
            assertEquals("minutes ahead " + cases[i][0], expected[i], home.calculateHours(h, m, cases[i][1], false));
        }
        h.setText("10");
        m.setText("5"); // only just ahead, but another day: always advance
        assertEquals("0", home.calculateHours(h, m, 45, true));
    }

    @Test
    public void outstationDaysAreBookedAsHours() throws Exception {
        // Builds GetFare's extras directly, without Home. Type "3" is outstation, and its hours
        // "2.0" are read as 2 days.
        Intent intent = new Intent(app, GetFare.class)
                .putExtra("pickup_address", FC_ADDRESS).putExtra("destination_address", "Pune Railway Station, Pune, Pune 411001")
                .putExtra("date", today()).putExtra("time", "14:00").putExtra("fare", "").putExtra("hours", "2.0")
                .putExtra("hrs", "2").putExtra("mins", "0").putExtra("msg", app.getString(R.string.msg))
                .putExtra("car_type", "Automatic").putExtra("car_name", "Hatchback").putExtra("car_number", "")
                .putExtra("lats", "18.5167").putExtra("logs", "73.8562").putExtra("latd", "18.5289").putExtra("logd", "73.8744")
                .putExtra("type", "3").putExtra("booking_type", "0");
        GetFare getFare = start(GetFare.class, intent);
        assertEquals("Estimate Usage\n2 days 0 hours", text(getFare, R.id.txt_estimateusage));
        waitFor(() -> text(getFare, R.id.txt_price).length() > 0);
        // 2998 is twice the 1499 outstation day fare that the fare chart lists.
        assertEquals("₹2998", text(getFare, R.id.txt_price));
        click(getFare, R.id.txt_confirm);
        waitFor(() -> getFare.findViewById(R.id.rel_button).getVisibility() == View.GONE);
        String bookingId = app.getSharedPreferences("BOOKING_DETAILS", 0).getString("booking_id", "");
        JSONObject booked = myBooking(bookingId);
        // Two days are stored as 2 × 24 = 48 hours.
        assertEquals("48.00", booked.getString("hours"));
        assertEquals("2998", booked.getString("total_fare"));
        // Cancels the booking so that it does not stay on the server's booking list.
        server("cancel_booking", "booking_id=" + bookingId + "&reason=test&cancel_type=after_accept");
    }
}
