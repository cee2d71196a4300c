/*
 * Drives the main booking screen. The map's camera center is the pickup point, and it is
 * reverse-geocoded into an address and a postal code that a server call checks for service
 * availability. Three toggles pick round trip, one way or outstation, and a second search sets the
 * destination. Tapping the fare-estimate row opens a chain of dialogs (date and start time, then
 * duration, then car type), and each one leaves its choice in fields of the activity.
 * launchTaskLocation reads all of them, saves them to the BOOKING_DETAILS preferences and starts
 * GetFare; server replies return through onTaskComplete, keyed by a type tag.
 */
package lorbera.driveme;

import lorbera.driveme.Activity.AboutUs;
import lorbera.driveme.Activity.Fare_chart;
import lorbera.driveme.Activity.Feedback;
import lorbera.driveme.Activity.GetFare;
import lorbera.driveme.Activity.Help;
import lorbera.driveme.Activity.Login;
import lorbera.driveme.Activity.MyBookingActivity;
import lorbera.driveme.Activity.MyProfileActivity;
import lorbera.driveme.Activity.SearchPlaceActivity;
import lorbera.driveme.Adapter.CarAdapter;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Constant_url.InternetConnection;
import lorbera.driveme.Constant_url.VariableConstant;
import lorbera.driveme.Google_util.GPSTracker;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.Setter_getter.ItemData;
import lorbera.driveme.customview.Ranger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.splunk.mint.Mint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance is the listener for the drawer, calendar, map, clicks, Google API client
 * callbacks, LoaderClass results and the time picker. Most callbacks below therefore write into
 * the shared fields declared next rather than passing values along.
 */
public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OnDateSelectedListener, OnMonthChangedListener,
        GoogleMap.OnMarkerClickListener,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AsyncTaskCompleteListener<String>, TimePickerDialog.OnTimeSetListener {
    /**
     * Static, so the flag and the last failed connection result are shared by every Home instance;
     * onConnectionFailed only starts a new resolution while mIntentInProgress is false.
     */
    public static boolean mIntentInProgress;
    public static ConnectionResult mConnectionResult;
    /**
     * Request code handed to startIntentSenderForResult when resolveSignInError launches a
     * connection resolution.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Client id passed to enableAutoManage in getGoogleClient.
     */
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * Compared with currentTimeFormate to choose between Calendar.HOUR and Calendar.HOUR_OF_DAY in
     * the time stepper code.
     */
    public static final int HOUR_12 = 12;
    public static final int HOUR_24 = 24;
    /**
     * Locale-default date format used only by getSelectedDatesString.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    /**
     * Filled by Home$$ViewBinder's bind with the calendarView view and set back to null by unbind.
     */
    @Bind(R.id.calendarView)
    MaterialCalendarView widget;
    DrawerLayout drawer;
    GPSTracker gpsTracker;
    TextView rightarrow;
    LinearLayout navLinearFare, linear1, lnrround, lnroneway, lnroutstation, llSetLocationU, lnrParent, Search_area_liner;
    RelativeLayout Linear_time;
    private Button btnSubmit;
    TimePicker timePicker1;
    TextView txtAddress, txtFareEstimaet, txtBookingStatus, txt_version, txtmanual, txtautomatic, txt_user_name, txtnext,
            txtrountrip, txtoneway, txtoutstation, txt_areloaction, txtSetLocation;
    Date d;
    TextView txt_chck_in_time;
    Calendar calendar;
    EditText edt_areloaction;
    private GoogleApiClient mGoogleApiClient;
    /** Serves every availability check of this screen; stopped in onDestroy. */
    private RequestQueue requestQueue;
    ImageView imgdefaultlocation;
    /**
     * Id recognised by onCreateDialog; any other id gives a null dialog.
     */
    static final int TIME_DIALOG_ID = 0;
    private int pHour;
    private int pMinute;
    /**
     * Request code for the autocomplete screen. onActivityResult checks only for intentCode, so
     * any other code, this one included, is handled by its destination branch.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Camera zoom level used when centering on the GPS fix or on a searched pickup place.
     */
    int ConstZoomValue = 16;
    private GoogleMap mMap;
    /**
     * rideStatus is true for one way and outstation, which then need a destination. locationStatus
     * turns true once a destination comes back from search. isOutstation picks the outstation
     * duration dialog. canBookDriver turns false when a ride in progress is reported.
     */
    boolean isDateSelected = false, rideStatus = false, locationStatus = false, isOutstation = false, canBookDriver = true;
    /**
     * Gates the manual/automatic toggle in the car type dialog. It starts armed and is never
     * reset, so every tap restyles the labels and changes cartype.
     */
    private boolean clicked = true;
    /**
     * Same gate for the three trip-type rows: every tap, the first included, restyles the rows and
     * sets travelType.
     */
    private boolean tripclicked = true;
    /**
     * Only sendToDisplay reads it; while false, the am_pm button text is left untouched.
     */
    private boolean isAMPMVisible = false;
    /**
     * Backs the hour and minute steppers of the date dialog. openDialog resets it to the current
     * time, the steppers change it with add, typed text changes it with set, and sendToDisplay
     * copies it back to the fields.
     */
    private Calendar cal;
    /**
     * Editor for BOOKING_DETAILS; launchTaskLocation, onTaskComplete and logout all write through
     * this one instance.
     */
    SharedPreferences.Editor editor;
    SharedPreferences bookingPreference;
    /**
     * latS and logS hold the pickup coordinates as text, written by getAddress. latD and logD hold
     * the destination, written from search results and again by get_lat_lan. format is the am or
     * pm suffix from showTime.
     */
    String latS, logS, format = "", latD = "", logD = "";
    /**
     * lat_source and lan_source follow the map camera target; latitude and longitude are the GPS
     * fix taken in setupDefaultScreen.
     */
    double lat_source, lan_source, latitude, longitude;
    /**
     * GPS position read once in onCreate, or 0 and 0 when GPSTracker throws; used as the start
     * point of the track-user maps link.
     */
    Double userLat, userLong;
    String placeId;
    String userid;

    /**
     * Day, month and year of the last accepted Ranger selection, joined into date_new as
     * day/month/year.
     */
    String month_final, day_final, year_final;
    RadioGroup rg;
    RadioButton rb;
    private Button am_pm;
    String cartype;
    AlertDialog b;
    /**
     * date_new is day/month/year from the Ranger. time_new joins the stepper fields with a dot,
     * and time_web joins them with a colon and pads a one-digit minute, so 9 and 5 give 9.5 and
     * 9:05.
     */
    String date_new, time_new, time_web;
    /**
     * Milliseconds the progress ring takes to fill after each camera move.
     */
    int animationDuration = 2500;
    /**
     * Request codes for the pickup search (3) and the destination search (2); onActivityResult
     * routes on intentCode alone.
     */
    int intentCode = 3, intentCodearea = 2;
    /**
     * True when the date dialog's chosen date is not today; calculateHours then always returns
     * advance booking.
     */
    Boolean tomorows_booking = false;
    /**
     * travelType is "1" for round trip, "2" for one way and "3" for outstation, and it drives the
     * lead-time rule in openDialog. mapsLat/mapsLog and mapdLat/mapdLog come from the
     * booking-status reply; Carname is set from the radio index in the car type dialog.
     */
    String travelType = "1", mapsLat, mapsLog, mapdLat, mapdLog, Carname = "", min, travel_type, placeName, time;
    LinearLayout linearNavAboutus, linearNavHelp, linearNavWallet, linearNavFeedback, linearNavRefernEarn, linearNavBooking, linearTrackUser,
            navLinearLogout, linearNavFareChart, linear_getfareestimate, search_liner, lnrBookingStatus;
    boolean isDateValid = false;
    RecyclerView listviewcar;
    /**
     * Minimum lead time in minutes for a same-day booking: openDialog sets 180 for outstation and
     * 45 otherwise.
     */
    Integer min_time = 45;

    private Button hour_plus, min_plus, hour_minus, min_minus;
    private EditText hour_display, min_display;
    /**
     * Optional listener that sendToListener calls with the stepper time; while it is null,
     * sendToListener does nothing.
     */
    TimeWatcher mTimeWatcher = null;
    /**
     * Starts as HOUR_24 and is not changed in this class, so the 24-hour branches of the time code
     * are the ones taken.
     */
    private int currentTimeFormate = HOUR_24;
    /**
     * Set by the availability check for the current pickup postal code. The fare-estimate row
     * refuses to open the dialogs while it is false, and a failed request leaves the previous
     * value.
     */
    Boolean service_available = false;

    /**
     * Start as the current hour and minute for the TimePickerDialog. The hours dialogs then
     * overwrite them with the chosen trip duration, which launchTaskLocation reads.
     */
    int hour;
    int minute;
    int hours, days;
    String car_nubmer = "";
    /**
     * Trip type code sent with the booking. It numbers differently from travelType: round trip is
     * "2" here but "1" there, one way is "1" here but "2" there, and outstation is "3" in both.
     */
    String travelTypeStr = "";
    /**
     * Black goes on the text of unselected options. White goes on their background and on the text
     * of the selected option, whose background is the app yellow.
     */
    String colorActive = "#000000";
    String colorInactive = "#FFFFFF";

    /**
     * Order matters here. Findview must run before Mint.addExtraData reads txt_version and before
     * setFonts styles the views. setUpMapIfNeeded must run before setupDefaultScreen, which
     * animates mMap and falls back to enableProvider on a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Findview();
        // Starts the crash-reporting session and tags it with the version text shown in the
        // drawer.
        Mint.initAndStartSession(Home.this, "YOUR_MINT_API_KEY");
        Mint.addExtraData("app_version", txt_version.getText().toString());
        // The current hour and minute become the initial values of the TimePickerDialog built in
        // onCreateDialog.
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        getGoogleClient();
        // If GPSTracker cannot be built or read, the user position falls back to 0,0 instead of
        // aborting creation.
        try {
            gpsTracker = new GPSTracker(Home.this);
            userLat = gpsTracker.getLatitude();
            userLong = gpsTracker.getLongitude();
        } catch (Exception e) {
            userLat = 0D;
            userLong = 0D;
        }
        // Booking details written by launchTaskLocation and onTaskComplete live in this file;
        // login data such as AuthToken, id and name are read from Driveup.
        bookingPreference = getSharedPreferences("BOOKING_DETAILS", Context.MODE_PRIVATE);
        editor = bookingPreference.edit();
        // getFonts runs first; setFonts and all the dialogs then read FunctionConstant.hlType and
        // hbType.
        FunctionConstant.getFonts(Home.this);
        setFonts();
        // A map failure here is only logged, which can leave mMap null for later callers.
        try {
            setUpMapIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selected state lets these single-line text views run their marquee scroll.
        txtAddress.setSelected(true);
        txt_areloaction.setSelected(true);
        // Centers the map on the GPS fix and fills in the pickup address; it needs mMap from the
        // call above.
        setupDefaultScreen();
        // The destination row stays hidden until one way or outstation is picked.
        Search_area_liner.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle keeps the toolbar icon in step with the drawer's open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Push registration only runs when no token is stored or the stored flag is "0".
        setGcm();

    }

    /**
     * Binds the views, reads the user id, and registers this activity as the click handler for
     * every row that onClick switches on. It runs before anything that touches the views.
     */
    public void Findview() {
        // Read from this activity's own getPreferences file, not from the Driveup preferences that
        // hold the id used in server calls.
        userid = getPreferences(Context.MODE_PRIVATE).getString("id", "");
        txt_version = (TextView) findViewById(R.id.txt_version);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtFareEstimaet = (TextView) findViewById(R.id.txtFareEstimaet);
        rightarrow = (TextView) findViewById(R.id.rightarrow);
        txt_user_name = (TextView) findViewById(R.id.txt_user_name);
        txtBookingStatus = (TextView) findViewById(R.id.txtBookingStatus);
        txtrountrip = (TextView) findViewById(R.id.txtrountrip);
        txtoneway = (TextView) findViewById(R.id.txtoneway);
        txtoutstation = (TextView) findViewById(R.id.txtoutstation);
        imgdefaultlocation = (ImageView) findViewById(R.id.imgdefaultlocation);
        txt_areloaction = (TextView) findViewById(R.id.txt_areloaction);
        lnrBookingStatus = (LinearLayout) findViewById(R.id.lnrBookingStatus);
        search_liner = (LinearLayout) findViewById(R.id.search_liner);
        navLinearLogout = (LinearLayout) findViewById(R.id.linearNavLogout);
        linearNavFareChart = (LinearLayout) findViewById(R.id.linearNavFareChart);
        linearNavHelp = (LinearLayout) findViewById(R.id.linearNavHelp);
        navLinearProfile = (LinearLayout) findViewById(R.id.linearNavProfile);
        linearNavAboutus = (LinearLayout) findViewById(R.id.linearNavAboutus);
        linearNavFeedback = (LinearLayout) findViewById(R.id.linearNavFeedback);
        linearNavBooking = (LinearLayout) findViewById(R.id.linearNavBooking);
        linearNavWallet = (LinearLayout) findViewById(R.id.linearNavWallet);
        linearNavRefernEarn = (LinearLayout) findViewById(R.id.linearNavRefernEarn);
        linearTrackUser = (LinearLayout) findViewById(R.id.linearTrackUser);
        lnrround = (LinearLayout) findViewById(R.id.lnrround);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        lnroneway = (LinearLayout) findViewById(R.id.lnroneway);
        lnroutstation = (LinearLayout) findViewById(R.id.lnroutstation);
        navLinearProfile.setOnClickListener(this);
        linear_getfareestimate = (LinearLayout) findViewById(R.id.linear_getfareestimate);
        Search_area_liner = (LinearLayout) findViewById(R.id.Search_area_liner);
        llSetLocationU = (LinearLayout) findViewById(R.id.llSetLocationU);
        search_liner.setOnClickListener(Home.this);
        Search_area_liner.setOnClickListener(Home.this);
        llSetLocationU.setOnClickListener(Home.this);
        linearNavHelp.setOnClickListener(this);
        linearNavAboutus.setOnClickListener(this);
        linearNavFeedback.setOnClickListener(this);
        linearNavBooking.setOnClickListener(this);
        linearNavWallet.setOnClickListener(this);
        linearNavRefernEarn.setOnClickListener(this);
        navLinearLogout.setOnClickListener(this);
        linearTrackUser.setOnClickListener(this);
        linearNavFareChart.setOnClickListener(this);
        // Icon font, so rightarrow's text renders as a glyph.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        rightarrow.setTypeface(font);
        imgdefaultlocation.setOnClickListener(Home.this);
        linear_getfareestimate.setOnClickListener(Home.this);
        lnrround.setOnClickListener(Home.this);
        lnroneway.setOnClickListener(Home.this);
        lnroutstation.setOnClickListener(Home.this);
        // The default trip code "2" matches the default travelType "1"; both mean round trip.
        travelTypeStr = "2";
    }

    private void setFonts() {
        txtAddress.setTypeface(FunctionConstant.hlType);
        txtrountrip.setTypeface(FunctionConstant.hlType);
        txtoneway.setTypeface(FunctionConstant.hlType);
        txtoutstation.setTypeface(FunctionConstant.hlType);
        txt_areloaction.setTypeface(FunctionConstant.hlType);
    }

    /**
     * Reads the cached push token and flag from the gcm preferences and calls GCMRegistrar when
     * either is missing.
     */
    public void setGcm() {

        SharedPreferences sharedPreferences = getSharedPreferences("gcm", Context.MODE_PRIVATE);
        final String devicetokenGCM = sharedPreferences.getString("devicetokenGCM", "");
        String isgcm = sharedPreferences.getString("isgcm", "0");
        // Example: a stored token with isgcm "0" passes this check and runs checkDevice and
        // checkManifest, but skips register below because the token is not empty.
        if (devicetokenGCM.length() == 0 || isgcm.equalsIgnoreCase("0")) {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            Log.d("devicetoken", "" + devicetokenGCM);
            // Registration only starts when no token is stored; its outcome arrives asynchronously
            // and is not handled in this class.
            if (devicetokenGCM.equals("")) {
                GCMRegistrar.register(this, Constant_url.SENDER_ID);
                GCMRegistrar.isRegistered(this);
            }
        }

    }

    /**
     * Dispatches every row registered in Findview by view id; ids not listed fall through with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Pickup search. Its result returns with intentCode (3) and moves the map in
            // onActivityResult.
            case R.id.search_liner:
                if (InternetConnection.isNetworkAvailable(Home.this)) {
                    Intent searchIntent = new Intent(this, SearchPlaceActivity.class);
                    startActivityForResult(searchIntent, intentCode);
                } else {
                    Toast.makeText(Home.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            // Destination search. Its result returns with intentCodearea (2) and lands in
            // onActivityResult's destination branch, which also sets locationStatus.
            case R.id.Search_area_liner:
                if (InternetConnection.isNetworkAvailable(Home.this)) {
                    Intent searchareaIntent = new Intent(this, SearchPlaceActivity.class);
                    startActivityForResult(searchareaIntent, intentCodearea);
                } else {
                    Toast.makeText(Home.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            // Opens a maps directions URL from the stored user position to the ride position last
            // reported by the booking-status reply.
            case R.id.linearTrackUser:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + userLat + "," + userLong + "&daddr=" + mapsLat + "," + mapsLog));
                startActivity(intent);
                break;

            case R.id.llSetLocationU:

                if (InternetConnection.isNetworkAvailable(Home.this)) {
                    Intent searchIntent1 = new Intent(Home.this, SearchPlaceActivity.class);
                    startActivityForResult(searchIntent1, intentCode);
                } else {
                    Toast.makeText(Home.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgdefaultlocation:
                setupDefaultScreen();
                break;

            // tripclicked starts armed, so every tap, the first included, runs the body and also
            // updates travelTypeStr and isOutstation.
            case R.id.lnrround:
                if (tripclicked) {
                    rideStatus = false;
                    Search_area_liner.setVisibility(View.GONE);
                    travelType = "1";
                    travel_type = txtrountrip.getText().toString();

                    lnrround.setBackgroundColor(getResources().getColor(R.color.app_color_yellow));
                    txtrountrip.setTextColor(Color.parseColor(colorInactive));

                    lnroneway.setBackgroundColor(Color.parseColor(colorInactive));
                    txtoneway.setTextColor(Color.parseColor(colorActive));

                    lnroutstation.setBackgroundColor(Color.parseColor(colorInactive));
                    txtoutstation.setTextColor(Color.parseColor(colorActive));
                }
                // Set outside the guard, so this code follows every tap.
                travelTypeStr = "2";
                tripclicked = true;
                isOutstation = false;
                break;

            // One way needs a destination, so rideStatus becomes true and the destination row is
            // shown.
            case R.id.lnroneway:

                if (tripclicked) {
                    rideStatus = true;
                    Search_area_liner.setVisibility(View.VISIBLE);
                    travelType = "2";
                    travel_type = txtoneway.getText().toString();

                    lnroneway.setBackgroundColor(getResources().getColor(R.color.app_color_yellow));
                    txtoneway.setTextColor(Color.parseColor(colorInactive));

                    lnrround.setBackgroundColor(Color.parseColor(colorInactive));
                    txtrountrip.setTextColor(Color.parseColor(colorActive));

                    lnroutstation.setBackgroundColor(Color.parseColor(colorInactive));
                    txtoutstation.setTextColor(Color.parseColor(colorActive));
                }
                tripclicked = true;
                travelTypeStr = "1";
                isOutstation = false;
                break;

            // Outstation also needs a destination, and isOutstation routes the date dialog to the
            // outstation duration dialog.
            case R.id.lnroutstation:
                if (tripclicked) {
                    rideStatus = true;
                    travelType = "3";
                    Search_area_liner.setVisibility(View.VISIBLE);
                    travel_type = txtoutstation.getText().toString();

                    lnroutstation.setBackgroundColor(getResources().getColor(R.color.app_color_yellow));
                    txtoutstation.setTextColor(Color.parseColor(colorInactive));

                    lnrround.setBackgroundColor(Color.parseColor(colorInactive));
                    txtoneway.setTextColor(Color.parseColor(colorActive));

                    lnroneway.setBackgroundColor(Color.parseColor(colorInactive));
                    txtrountrip.setTextColor(Color.parseColor(colorActive));
                }
                tripclicked = true;
                travelTypeStr = "3";
                isOutstation = true;
                break;

            // Opens the date dialog only when the pickup area is served. Round trips go straight
            // through; one way and outstation also need locationStatus from a chosen destination.
            case R.id.linear_getfareestimate:

                if (service_available) {
                    if (!rideStatus) {
                        // Disabled so a second tap cannot stack another dialog. The date dialog's
                        // next and cancel re-enable it, and so does onBackPressed.
                        linear_getfareestimate.setEnabled(false);
                        openDialog();
                    } else if (rideStatus && locationStatus) {
                        linear_getfareestimate.setEnabled(false);
                        openDialog();
                    } else {
                        Toast.makeText(Home.this, "Enter destination area.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Home.this, "Service not available in this region", Toast.LENGTH_SHORT).show();
                }
                break;

            // Drawer rows close the drawer before starting their screen, so it is shut when the
            // user returns.
            case R.id.linearNavProfile:
                drawer.closeDrawers();
                Intent profile = new Intent(this, MyProfileActivity.class);
                startActivity(profile);
                break;

            case R.id.linearNavBooking:
                drawer.closeDrawers();
                Intent booking = new Intent(this, MyBookingActivity.class);
                startActivity(booking);
                break;

            // Wallet and refer-and-earn only show a toast and leave the drawer open.
            case R.id.linearNavWallet:
                Toast.makeText(Home.this, "Coming Soon", Toast.LENGTH_LONG).show();
                break;

            case R.id.linearNavFareChart:
                drawer.closeDrawers();
                Intent farechart = new Intent(this, Fare_chart.class);
                startActivity(farechart);
                break;

            case R.id.linearNavRefernEarn:
                Toast.makeText(Home.this, "Coming Soon", Toast.LENGTH_LONG).show();
                break;

            case R.id.linearNavHelp:
                drawer.closeDrawers();
                Intent help = new Intent(this, Help.class);
                startActivity(help);
                break;

            case R.id.linearNavAboutus:
                drawer.closeDrawers();
                Intent aboutus = new Intent(this, AboutUs.class);
                startActivity(aboutus);
                break;
            case R.id.linearNavFeedback:
                drawer.closeDrawers();
                Intent feedback = new Intent(this, Feedback.class);
                startActivity(feedback);
                break;

            // Logout asks for confirmation first; see logout.
            case R.id.linearNavLogout:
                logout();
                break;
        }
    }

    /**
     * Gets the map once and turns on the my-location layer when a location permission is held,
     * then attaches the camera listener, with or without that permission.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // getMap returns the map synchronously and can return null when the map is not
            // available. A null here makes later calls throw, which onCreate catches.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Without a location permission the my-location layer is skipped; the camera listener
            // below is attached either way, so the pickup follows the camera.
            if (ActivityCompat.checkSelfPermission(Home.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(Home.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                try {
                    mMap.setMyLocationEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false keeps the default behaviour of moving the camera to the user's
                // location.
                mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        return false;
                    }
                });
            }
        }

        // Every camera move makes the new center the pickup: the listener stores it, restarts the
        // progress ring and reverse-geocodes it, which in turn posts an availability check. Errors
        // are ignored.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                try {
                    LatLng latlong = mMap.getCameraPosition().target;
                    lat_source = latlong.latitude;
                    lan_source = latlong.longitude;
                    // Reset to 0, then animated to 100 over animationDuration to show the pickup
                    // being refreshed.
                    CircularProgressBar circularProgressBar = (CircularProgressBar) findViewById(R.id.progress);
                    circularProgressBar.setProgress(0f);
                    circularProgressBar.setProgressWithAnimation(100, animationDuration);
                    getAddress(lat_source, lan_source);
                } catch (Exception exception) {
                }
            }
        });
    }

    /**
     * Looks up placeId through the Places API and, on success, overwrites latD and logD with that
     * place's coordinates. The callback runs later, so values read before it arrives are still the
     * ones from the search result.
     */
    public void get_lat_lan() {

        // Relies on mGoogleApiClient from getGoogleClient; the buffer is released whether or not
        // the lookup succeeded.
        Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                if (places.getStatus().isSuccess()) {
                    final Place myPlace = places.get(0);
                    latD = Double.toString(myPlace.getLatLng().latitude);
                    logD = Double.toString(myPlace.getLatLng().longitude);
                }
                places.release();
            }
        });

    }

    /**
     * Routes search results: requestCode 3 sets the pickup, the end of a connection resolution
     * (RC_SIGN_IN) lets the next failure be resolved, and every other code is treated as a
     * destination. Cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == intentCode) {
            if (resultCode == RESULT_OK) {

                // String.valueOf turns a missing extra into the text "null" instead of throwing.
                String placeName = String.valueOf(data.getStringExtra("PlaceName"));
                placeId = String.valueOf(data.getStringExtra("PlaceId"));
                txtAddress.setText(placeName);
                // Moving the camera fires the camera-change listener. That listener
                // reverse-geocodes the new center, can replace the place name set above with the
                // geocoded address, and re-runs the availability check.
                Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        if (places.getStatus().isSuccess()) {
                            final Place myPlace = places.get(0);
                            LatLng placeLatLng = new LatLng(myPlace.getLatLng().latitude, myPlace.getLatLng().longitude);
                            lat_source = myPlace.getLatLng().latitude;
                            lan_source = myPlace.getLatLng().longitude;
                            // Jumps to the place, then animates the zoom to ConstZoomValue.
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(placeLatLng));
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(ConstZoomValue));
                            txtAddress.setFocusable(true);
                            txtAddress.setSelected(true);
                            txtAddress.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            txtAddress.setHorizontallyScrolling(true);
                            txtAddress.setMarqueeRepeatLimit(-1);
                        }
                        places.release();
                    }
                });
            }
        } else if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;
        } else {
            if (resultCode == RESULT_OK) {

                String placeName = String.valueOf(data.getStringExtra("PlaceName"));
                placeId = String.valueOf(data.getStringExtra("PlaceId"));
                // Destination coordinates are taken from the extras at once and refined by
                // get_lat_lan when its lookup succeeds.
                latD = String.valueOf(data.getStringExtra("lat"));
                logD = String.valueOf(data.getStringExtra("log"));
                txt_areloaction.setText(placeName);
                get_lat_lan();
                // Lets one way and outstation pass the fare-estimate gate in onClick.
                locationStatus = true;
            }
        }
    }

    /**
     * Back always re-enables the pickup row and the fare-estimate row and clears isDateSelected,
     * then closes the drawer or leaves the screen.
     */
    @Override
    public void onBackPressed() {
        llSetLocationU.setEnabled(true);
        isDateSelected = false;
        linear_getfareestimate.setEnabled(true);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the Places client. enableAutoManage connects and disconnects it with the activity
     * lifecycle and sends unresolved failures to onConnectionFailed.
     */
    public void getGoogleClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .build();
    }

    /**
     * Menu items only close the drawer; the drawer's working entries are the LinearLayout rows
     * handled in onClick.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    LinearLayout navLinearProfile;

    /**
     * First dialog of the booking chain: a Ranger day strip plus hour and minute steppers. Next
     * checks the date and time, opens the duration dialog and records date_new, time_new and
     * time_web. The stepper views it finds become class fields that calculateHours and
     * launchTaskLocation later read, so those must not run before this dialog has been opened
     * once.
     */
    private void openDialog() {
        final Dialog datedailog = new Dialog(Home.this, R.style.NoTitleDialog);
        datedailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datedailog.setContentView(R.layout.activity_basic_new);
        // Not cancelable, so only cancel or next close it and re-enable the fare row.
        datedailog.setCancelable(false);
        datedailog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        final TextView btnDismiss = (TextView) datedailog.findViewById(R.id.txtcancel);
        txtnext = (TextView) datedailog.findViewById(R.id.txtnext);
        final Ranger ranger = (Ranger) datedailog.findViewById(R.id.listener_ranger);
        datedailog.show();
        // Today as {day, month, year} strings, and as one yyyyMMdd number that whole dates are
        // compared with below.
        final String[] dates = new SimpleDateFormat("dd-MM-yyyy").format(new Date()).split("-");
        final int today = Integer.parseInt(dates[2] + dates[1] + dates[0]);
        // Preselects today with a 500 ms animation; isDateSelected stays false until the user taps
        // a day.
        ranger.setSelectedDay(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]), true, 500);
        ranger.setDayViewOnClickListener(new Ranger.DayViewOnClickListener() {
            @Override
            public void onDaySelected(int days, int month, int year) {
                int chosen = year * 10000 + month * 100 + days;
                if (chosen > today) {
                    isDateValid = true;
                    day_final = String.valueOf(days);
                    month_final = String.valueOf(month);
                    year_final = String.valueOf(year);
                    isDateSelected = true;
                } else {
                    if (chosen < today) {
                        Toast.makeText(Home.this, "Please select valid date.", Toast.LENGTH_SHORT).show();
                        isDateSelected = false;
                    } else {
                        day_final = String.valueOf(days);
                        month_final = String.valueOf(month);
                        year_final = String.valueOf(year);
                        isDateSelected = true;
                    }

                }

            }
        });

        btnDismiss.setTypeface(FunctionConstant.hlType);
        txtnext.setTypeface(FunctionConstant.hbType);

        txtnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does nothing but show a toast until both time fields hold a value and a
                // day has been accepted.
                if (hour_display.getText().length() == 0 || min_display.getText().length() == 0) {
                    Toast.makeText(Home.this, "Please select valid time.", Toast.LENGTH_SHORT).show();
                } else if (isDateSelected) {

                    // Any chosen date other than today is an advance booking: no lead-time check.
                    if (Integer.parseInt(year_final) * 10000 + Integer.parseInt(month_final) * 100 + Integer.parseInt(day_final) != today) {
                        tomorows_booking = true;
                        isDateValid = true;
                        // Routes to the outstation duration dialog or the local one; both lead to
                        // the car type dialog.
                        if (isOutstation) {
                            openOutstationHoursDialog();
                        } else {
                            openDialoghours();
                        }
                        datedailog.dismiss();
                        llSetLocationU.setEnabled(true);
                        linear_getfareestimate.setEnabled(true);

                        // Recorded after the duration dialog is opened, but from fields of this
                        // dialog, which stay readable after dismiss.
                        date_new = day_final + "/" + month_final + "/" + year_final;
                        time_new = hour_display.getText().toString() + "." + min_display.getText().toString();
                        // Pads a one-digit minute for time_web: 7 and 5 give 7:05. A one-digit
                        // hour is not padded.
                        if (min_display.getText().toString().length() == 1) {
                            time_web = hour_display.getText().toString() + ":0" + min_display.getText().toString();
                        } else {
                            time_web = hour_display.getText().toString() + ":" + min_display.getText().toString();
                        }
                    } else {
                        //today booking check for time
                        tomorows_booking = false;

                        // The lead time depends on travelType: outstation needs 180 minutes, the
                        // others 45.
                        if (travelType.equals("3")) {
                            min_time = 180;
                        } else {
                            min_time = 45;
                        }
                        // "0" means the chosen time is more than min_time minutes ahead. Example
                        // with now 10:00 and min_time 45: 11:00 is 60 minutes ahead and passes.
                        // 10:30 is only 30 ahead and 9:00 is behind, so both give "1" and the
                        // toast below.
                        if (calculateHours(hour_display, min_display, min_time, tomorows_booking).equals("0")) {
                            isDateValid = false;
                            if (isOutstation) {
                                openOutstationHoursDialog();
                            } else {
                                openDialoghours();
                            }
                            datedailog.dismiss();
                            llSetLocationU.setEnabled(true);
                            linear_getfareestimate.setEnabled(true);

                            date_new = day_final + "/" + month_final + "/" + year_final;
                            time_new = hour_display.getText().toString() + "." + min_display.getText().toString();
                            if (min_display.getText().toString().length() == 1) {
                                time_web = hour_display.getText().toString() + ":0" + min_display.getText().toString();
                            } else {
                                time_web = hour_display.getText().toString() + ":" + min_display.getText().toString();
                            }
                        } else {
                            // The message text matches the lead time chosen above.
                            if (travelType.equals("3")) {
                                Toast.makeText(Home.this, "Time must be after 3 hrs.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(Home.this, "Time must be after 45 min.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(Home.this, "Date not selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel closes the dialog and clears the date flags, so a new attempt starts from
        // scratch.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datedailog.dismiss();
                isDateSelected = false;
                isDateValid = false;
                llSetLocationU.setEnabled(true);
                linear_getfareestimate.setEnabled(true);
            }
        });
        // The stepper views are looked up per dialog and replace the class fields, so the
        // listeners below always act on the open dialog.
        btnSubmit = (Button) datedailog.findViewById(R.id.btnSubmit);
        hour_plus = (Button) datedailog.findViewById(R.id.hour_plus);
        hour_plus.setOnClickListener(hour_plus_listener);
        hour_display = (EditText) datedailog.findViewById(R.id.hour_display);
        hour_display.addTextChangedListener(hour_watcher);
        hour_minus = (Button) datedailog.findViewById(R.id.hour_minus);
        hour_minus.setOnClickListener(hour_minus_listener);
        min_plus = (Button) datedailog.findViewById(R.id.min_plus);
        min_plus.setOnClickListener(min_plus_listener);
        min_display = (EditText) datedailog.findViewById(R.id.min_display);
        min_display.addTextChangedListener(min_watcher);
        min_minus = (Button) datedailog.findViewById(R.id.min_minus);
        min_minus.setOnClickListener(min_minus_listener);
        am_pm = (Button) datedailog.findViewById(R.id.mins);
        // New Calendar at the current time; initData shows it, and the filters restrict typing to
        // valid ranges.
        cal = Calendar.getInstance();
        initData();
        initFilterNumericDigit();

    }

    /**
     * Classifies the time in the hours and minute fields against now, returning "1" for a normal
     * and "0" for an advance booking. Both times are parsed from HH:mm alone, so they fall on the
     * same base day and the result ignores dates and midnight. A tomorrow flag forces "0".
     * Otherwise a time behind now, or at most diffMin minutes ahead, gives "1". openDialog passes
     * 45 or 180; launchTaskLocation and onTaskComplete pass 120.
     */
    public String calculateHours(EditText hours, EditText min, int diffMin, Boolean tomorows_booking) {
        Date date1 = new Date();
        Date date2 = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(new Date());
        try {
            date1 = df.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An empty field makes parseInt throw NumberFormatException, which is not caught here;
        // the date dialog's next refuses empty fields.
        int hour2 = Integer.parseInt(hours.getText().toString());
        int min2 = Integer.parseInt(min.getText().toString());
        try {
            date2 = df.parse(hour2 + ":" + min2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Positive when the chosen time is later than now.
        long difference = Math.abs(date2.getTime()) - Math.abs(date1.getTime());
        // Both times were parsed at whole minutes, so this is an exact minute count; for example,
        // 11:30 against 10:00 gives 90.
        long time = (difference / 1000 / 60);

        String booking_type;

        if (tomorows_booking) {
            booking_type = "0";// advance booking
        } else {
            // Past times count as normal bookings.
            if (time < 0) {
                booking_type = "1";// normal booking
            } else {
                // Example with diffMin 120: 90 minutes ahead gives "1", and 150 gives "0".
                if (Math.abs(time) <= diffMin) {
                    booking_type = "1";// normal booking
                } else {
                    booking_type = "0";// advance booking
                }
            }
        }
        return booking_type;
    }

    /**
     * Shows cal in the fields; the 24-hour branch writes HOUR_OF_DAY. Numbers are not zero-padded,
     * so five past the hour shows as 5. Setting the text fires the watchers, which write the same
     * values back into cal.
     */
    private void initData() {

        if (currentTimeFormate == HOUR_12) {
            hour_display.setText(String.valueOf(cal.get(Calendar.HOUR)));
            sendToDisplay();
        } else {
            hour_display.setText(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
        }
        min_display.setText(String.valueOf(cal.get(Calendar.MINUTE)));

    }

    /**
     * Limits typed values to 0 to 23 for hours (0 to 11 in 12-hour mode) and 0 to 59 for minutes.
     */
    private void initFilterNumericDigit() {
        try {
            if (currentTimeFormate == HOUR_12) {
                hour_display.setFilters(new InputFilter[]{
                        new InputFilterMinMax(0, 11)});
            } else {
                hour_display.setFilters(new InputFilter[]{
                        new InputFilterMinMax(0, 23)});
            }
            min_display.setFilters(new InputFilter[]{
                    new InputFilterMinMax(0, 59)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps cal one hour forward and redisplays it. Calendar.add carries over, so 23 becomes 0 and
     * the day moves on.
     */
    View.OnClickListener hour_plus_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hour_display.requestFocus();
            try {
                if (currentTimeFormate == HOUR_12) {
                    cal.add(Calendar.HOUR, 1);
                } else {
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                }
                sendToDisplay();
            } catch (Exception e) {
                Log.e("", e.toString());
            }

        }
    };

    /**
     * Steps one hour back; 0 becomes 23 through the same carry.
     */
    View.OnClickListener hour_minus_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hour_display.requestFocus();
            try {
                if (currentTimeFormate == HOUR_12) {
                    cal.add(Calendar.HOUR, -1);
                } else {
                    cal.add(Calendar.HOUR_OF_DAY, -1);
                }

                sendToDisplay();
            } catch (Exception e) {
                Log.e("", e.toString());
            }

        }
    };

    /**
     * Steps one minute forward. 59 becomes 0 and the hour advances, and sendToDisplay shows both
     * fields.
     */
    View.OnClickListener min_plus_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                cal.add(Calendar.MINUTE, 1);
                sendToDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Steps one minute back with the same carry into the hour.
     */
    View.OnClickListener min_minus_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                cal.add(Calendar.MINUTE, -1);
                sendToDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Flips cal between AM and PM and redisplays it.
     */
    View.OnClickListener am_pm_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                    cal.set(Calendar.AM_PM, Calendar.PM);
                } else {
                    cal.set(Calendar.AM_PM, Calendar.AM);
                }
                sendToDisplay();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Copies a typed hour into cal so the steppers continue from it. Empty text is ignored, and a
     * failed parse is only logged.
     */
    TextWatcher hour_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (s.toString().length() > 0) {
                    if (currentTimeFormate == HOUR_12) {
                        cal.set(Calendar.HOUR, Integer.parseInt(s.toString()));
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.toString()));
                    }

                    // Tells the optional mTimeWatcher about the new time.
                    sendToListener();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Callback for time changes; amPm is -1 in 24-hour mode.
     */
    public interface TimeWatcher {

        public void onTimeChanged(int hour, int minute, int amPm);
    }

    /**
     * Copies a typed minute into cal, ignoring empty text.
     */
    TextWatcher min_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (s.toString().length() > 0) {
                    cal.set(Calendar.MINUTE, Integer.parseInt(s.toString()));
                    sendToListener();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reports cal's time to mTimeWatcher in the current format; does nothing while no watcher is
     * set.
     */
    private synchronized void sendToListener() {
        if (mTimeWatcher != null) {
            if (currentTimeFormate == HOUR_12) {
                mTimeWatcher.onTimeChanged(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
            } else {
                mTimeWatcher.onTimeChanged(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), -1);
            }

        }
    }

    /**
     * Writes cal back to the hour and minute fields, which fires the watchers. They set cal to the
     * same values, so the round trip leaves it unchanged.
     */
    private void sendToDisplay() {
        if (currentTimeFormate == HOUR_12) {
            hour_display.setText(String.valueOf(cal.get(Calendar.HOUR)));
        } else {
            hour_display.setText(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
        }

        min_display.setText(String.valueOf(cal.get(Calendar.MINUTE)));
        // The AM/PM text is only refreshed while isAMPMVisible is true.
        if (isAMPMVisible) {
            if (cal.get(Calendar.AM_PM) == Calendar.AM) {
                am_pm.setText("AM");
            } else {
                am_pm.setText("PM");
            }
        }
    }

    /**
     * Returns "No Selection" when the calendar widget has no date, otherwise the date in the
     * locale's default format.
     */
    private String getSelectedDatesString() {
        CalendarDay date = widget.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return FORMATTER.format(date.getDate());
    }

    /**
     * Builds a TimePickerDialog for TIME_DIALOG_ID, seeded with hour and minute, shown in 12-hour
     * mode and reporting to onTimeSet.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, hour, minute, false);
        }
        return null;
    }

    /**
     * Duration dialog for round trip and one way, offering hours from 2 to 12 and minutes from 0
     * to 55. Its choice goes into hour and minute, which launchTaskLocation turns into the hours
     * value; next moves on to the car type dialog.
     */
    private void openDialoghours() {

        final Dialog dialoghours = new Dialog(Home.this, R.style.NoTitleDialog);
        dialoghours.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoghours.getWindow().setTitleColor(Color.parseColor("#151c24"));
        dialoghours.setContentView(R.layout.activity_numberpicker);
        dialoghours.setCancelable(false);

        NumberPicker nphours = (NumberPicker) dialoghours.findViewById(R.id.nphours);
        NumberPicker npmin = (NumberPicker) dialoghours.findViewById(R.id.npmin);
        txtnext = (TextView) dialoghours.findViewById(R.id.txtnext);
        // Next opens the car type dialog and clears the date flags, so a later fare request starts
        // with a fresh date choice.
        txtnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogcartype();
                dialoghours.dismiss();
                isDateSelected = false;
                isDateValid = false;

            }
        });
        npmin.setMinValue(0);
        npmin.setMaxValue(55);
        nphours.setMinValue(2);
        nphours.setMaxValue(12);
        nphours.setWrapSelectorWheel(false);
        npmin.setWrapSelectorWheel(false);
        // Read right after the ranges are set, so hour and minute hold the pickers' starting
        // values even if the user never scrolls.
        hour = nphours.getValue();
        minute = npmin.getValue();
        // Each scroll overwrites hour; the second picker keeps minute in step the same way.
        nphours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
            }
        });
        npmin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
            }
        });
        dialoghours.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        TextView btnDismiss = (TextView) dialoghours.findViewById(R.id.txtcancel);
        txtnext.setTypeface(FunctionConstant.hbType);
        btnDismiss.setTypeface(FunctionConstant.hlType);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoghours.dismiss();
                isDateSelected = false;
                isDateValid = false;
            }
        });
        dialoghours.show();
    }

    /**
     * Outstation duration dialog: hours 1 to 12 and a two-position picker whose positions show "0"
     * and "12". Next goes to the car type dialog, as in the local version.
     */
    private void openOutstationHoursDialog() {

        final Dialog dialoghours = new Dialog(Home.this, R.style.NoTitleDialog);
        dialoghours.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialoghours.getWindow().setTitleColor(Color.parseColor("#151c24"));
        dialoghours.setContentView(R.layout.dialog_outstation);
        dialoghours.setCancelable(false);

        txtnext = (TextView) dialoghours.findViewById(R.id.txtnext);
        txtnext.setTypeface(FunctionConstant.hbType);
        txtnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogcartype();
                dialoghours.dismiss();
                isDateSelected = false;
                isDateValid = false;

            }
        });
        TextView btnDismiss = (TextView) dialoghours.findViewById(R.id.txtcancel);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoghours.dismiss();
                isDateSelected = false;
                isDateValid = false;
            }
        });

        NumberPicker nphours = (NumberPicker) dialoghours.findViewById(R.id.nphours);
        NumberPicker npmin = (NumberPicker) dialoghours.findViewById(R.id.npmin);
        nphours.setMinValue(1);
        nphours.setMaxValue(12);
        npmin.setMinValue(0);
        // The picker's raw value is an index, 0 or 1, and the labels are only displayed; the
        // listener below turns index 1 into minute 12.
        npmin.setMaxValue(1);
        npmin.setDisplayedValues(new String[]{"0", "12"});
        nphours.setWrapSelectorWheel(false);
        npmin.setWrapSelectorWheel(false);
        // minute starts as index 0, which matches the "0" label.
        hour = nphours.getValue();
        minute = npmin.getValue();

        nphours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
            }
        });
        npmin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Example: choosing 5 hours and the "12" label leaves hour 5 and minute 12, so
                // launchTaskLocation sends hours as 5.12.
                if (newVal == 0) {
                    minute = 0;
                } else {
                    minute = 12;
                }
            }
        });
        dialoghours.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialoghours.show();
    }

    /**
     * Last dialog of the chain. It lists four car types and lets the user pick manual or
     * automatic. On next it resolves the car name, reads the car number and calls
     * launchTaskLocation.
     */
    private void openDialogcartype() {

        final Dialog openDialogcartype = new Dialog(Home.this);
        openDialogcartype.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialogcartype.getWindow().setTitleColor(Color.parseColor("#151c24"));
        openDialogcartype.setContentView(R.layout.activity_cartype);
        openDialogcartype.setCancelable(false);
        // Resets a shared static flag in Constant_url before the car list is shown.
        Constant_url.tempStatus = false;
        listviewcar = (RecyclerView) openDialogcartype.findViewById(R.id.listviewcar);

        // Four ItemData rows, none preselected, rendered by CarAdapter in the RecyclerView.
        ItemData[] itemsData = {new ItemData("Hatchback", R.drawable.car_one_y, false), new ItemData("Sedan", R.drawable.car_three_y, false), new ItemData("SUV/MUV", R.drawable.car_two_y, false), new ItemData("Luxury/Premium", R.drawable.car_four_y, false)};
        listviewcar.setLayoutManager(new LinearLayoutManager(this));
        CarAdapter mAdapter = new CarAdapter(itemsData);
        listviewcar.setAdapter(mAdapter);
        listviewcar.setItemAnimator(new DefaultItemAnimator());

        txtmanual = (TextView) openDialogcartype.findViewById(R.id.txtmanual);
        txtautomatic = (TextView) openDialogcartype.findViewById(R.id.txtautomatic);
        txtnext = (TextView) openDialogcartype.findViewById(R.id.txtnext);
        final EditText edtCarNumber = (EditText) openDialogcartype.findViewById(R.id.edtCarNumber);
        txtmanual.setTypeface(FunctionConstant.hlType);
        txtautomatic.setTypeface(FunctionConstant.hlType);
        txtnext.setTypeface(FunctionConstant.hbType);
        // cartype defaults to the automatic label's text until a toggle tap changes it.
        cartype = txtautomatic.getText().toString();

        txtmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the trip rows, clicked starts armed, so the first tap already counts.
                if (clicked) {
                    cartype = txtmanual.getText().toString();

                    txtmanual.setBackgroundColor(getResources().getColor(R.color.app_color_yellow));
                    txtmanual.setTextColor(Color.parseColor(colorInactive));

                    txtautomatic.setBackgroundColor(Color.parseColor(colorInactive));
                    txtautomatic.setTextColor(Color.parseColor(colorActive));
                }
                clicked = true;
            }
        });
        txtautomatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clicked) {

                    txtautomatic.setBackgroundColor(getResources().getColor(R.color.app_color_yellow));
                    txtautomatic.setTextColor(Color.parseColor(colorInactive));

                    txtmanual.setTextColor(Color.parseColor(colorActive));
                    txtmanual.setBackgroundColor(Color.parseColor(colorInactive));

                    cartype = txtautomatic.getText().toString();
                }
                clicked = true;
            }
        });

        // The car name comes from the position of the checked radio button in rg, 0 to 3, mapped
        // to the same names as the list above.
        txtnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId;
                rg = (RadioGroup) openDialogcartype.findViewById(R.id.rg);
                // With no button checked the id is -1, findViewById gives null, and
                // indexOfChild(null) returns -1, which falls through to the empty name and the
                // toast.
                selectedId = rg.getCheckedRadioButtonId();
                rb = (RadioButton) openDialogcartype.findViewById(selectedId);
                int radioIndex = rg.indexOfChild(rb);
                if (radioIndex == 0) {
                    Carname = "Hatchback";
                } else if (radioIndex == 1) {
                    Carname = "Sedan";
                } else if (radioIndex == 2) {
                    Carname = "SUV/MUV";
                } else if (radioIndex == 3) {
                    Carname = "Luxury/Premium";
                } else {
                    Carname = "";
                }
                // Only a resolved car name proceeds to the booking; otherwise the dialog stays
                // open.
                if (!Carname.equals("")) {
                    car_nubmer = edtCarNumber.getText().toString();
                    launchTaskLocation();
                    openDialogcartype.dismiss();
                    isDateSelected = false;

                } else {
                    Toast.makeText(Home.this, "Select car type.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        openDialogcartype.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        TextView btnDismiss = (TextView) openDialogcartype.findViewById(R.id.txtcancel);
        // Cancel closes the dialog without booking and clears isDateValid.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogcartype.dismiss();
                isDateValid = false;
            }
        });
        openDialogcartype.show();
    }

    /**
     * Converts a 24-hour time to 12-hour text in txt_chck_in_time: 0 becomes 12 am, 12 stays 12
     * pm, and 15 becomes 3 pm. Minutes are not padded, so 15 and 5 give 3:5 pm.
     */
    public void showTime(int hour, int min) {
        if (hour == 0) {
            hour += 12;
            format = "am";
        } else if (hour == 12) {
            format = "pm";
        } else if (hour > 12) {
            hour -= 12;
            format = "pm";
        } else {
            format = "am";
        }
        txt_chck_in_time.setText(new StringBuilder().append(hour).append(":").append(min).append(" ").append(format));
    }

    /**
     * Writes the time picker's 24-hour result as hour:minute:am/pm; for example, 15:30 gives
     * 3:30:pm.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        final String status;

        if (hourOfDay > 11) {
            // If the hour is greater than or equal to 12
            // Then the current AM PM status is PM
            status = "pm";
        } else {
            status = "am";
        }
        final int hour_of_12_hour_format;

        if (hourOfDay > 11) {
            hour_of_12_hour_format = hourOfDay - 12;
        } else {
            hour_of_12_hour_format = hourOfDay;
        }

        txt_chck_in_time.setText(hour_of_12_hour_format + ":" + minute + ":" + status);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

    }

    /**
     * Handles LoaderClass replies. type_result is the tag the request was launched with, and each
     * branch parses result as JSON with a code field. A reply that is not valid JSON or lacks a
     * field is only logged.
     */
    @Override
    public void onTaskComplete(String result, String type_result) {
        switch (type_result) {
            // Fare reply: code 1 stores the server's booking fields plus the local coordinates,
            // car number and trip code, then opens GetFare. Code 102 logs the user out, and
            // anything else shows the server message.
            case "getfare":

                try {

                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");
                    if (code.equals("1")) {
                        String pickup_address = jObject.getString("pickup_address");
                        String destination_address = jObject.getString("destination_address");
                        String date = jObject.getString("date");
                        String time = jObject.getString("time");
                        String fare = jObject.getString("fare");
                        String hours = jObject.getString("hours");
                        String car_type = jObject.getString("car_type");
                        String car_name = jObject.getString("car_name");
                        editor.putString("pickup_address", pickup_address);
                        editor.putString("destination_address", destination_address);
                        editor.putString("date", date);
                        editor.putString("time", time);
                        editor.putString("fare", fare);
                        editor.putString("hours", hours);
                        editor.putString("msg", getResources().getString(R.string.msg));
                        editor.putString("car_type", car_type);
                        editor.putString("car_name", car_name);
                        editor.putString("car_number", car_nubmer);
                        editor.putString("lats", latS);
                        editor.putString("logs", logS);
                        editor.putString("latd", latD);
                        editor.putString("logd", logD);
                        editor.putString("type", travelTypeStr);
                        // booking_type uses a 120-minute threshold and reads the date dialog's
                        // hour and minute fields, so that dialog must have been opened.
                        editor.putString("booking_type", calculateHours(hour_display, min_display, 120, tomorows_booking));

                        editor.commit();

                        Intent intent = new Intent(this, GetFare.class);
                        VariableConstant.isActivity = true;
                        startActivity(intent);
                    } else if (code.equals("102")) {
                        FunctionConstant.logoutmethod(Home.this);
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            // Ride status reply: each entry in list marks isBooked in Driveup, shows the
            // in-progress banner and overwrites the ride coordinates, so the last entry wins. An
            // empty list with code 1 changes nothing.
            case "get_user_booking_status":

                try {
                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");
                    if (code.equals("1")) {

                        for (int j = 0; j < jObject.getJSONArray("list").length(); j++) {
                            SharedPreferences.Editor editor = getSharedPreferences("Driveup",
                                    Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isBooked", true);
                            editor.commit();
                            canBookDriver = false;
                            linearTrackUser.setVisibility(View.VISIBLE);
                            lnrBookingStatus.setVisibility(View.VISIBLE);
                            txtBookingStatus.setText("Your Ride is in Progress");
                            mapsLat = jObject.getJSONArray("list").getJSONObject(j).getString("lat");
                            mapsLog = jObject.getJSONArray("list").getJSONObject(j).getString("log");
                            mapdLat = jObject.getJSONArray("list").getJSONObject(j).getString("pickup_lat");
                            mapdLog = jObject.getJSONArray("list").getJSONObject(j).getString("pickup_log");
                        }


                    } else {
                        // Any other code hides the status banner and the track row.
                        lnrBookingStatus.setVisibility(View.GONE);
                        linearTrackUser.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }


                break;

            // Availability reply, handled the same way as the response in
            // check_service_availability.
            case "type_check_availability":

                try {
                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");
                    if (code.equals("1")) {
                        service_available = true;
                    } else if (jObject.getString("code").equals("102")) {
                        FunctionConstant.logoutmethod(Home.this);
                        Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        service_available = false;
                        Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Final step of the booking chain. It gathers the pickup and destination text, the date and
     * time from the date dialog, the duration from the hours dialog, the car type, name and
     * number, the coordinates and the trip code. It writes them to BOOKING_DETAILS and passes the
     * same values to GetFare as extras.
     */
    public void launchTaskLocation() {

        // Duration as hour, dot, minute with no padding: 4 and 30 give 4.30, and 4 and 5 give 4.5.
        String Hours = hour + "." + minute;
        String pickupaddress = txtAddress.getText().toString();
        String destination = txt_areloaction.getText().toString();
        // The preferences and the extras carry the same keys and values, except that fare is only
        // sent, as an empty extra.
        editor.putString("pickup_address", pickupaddress);
        editor.putString("destination_address", destination);
        editor.putString("date", date_new);
        editor.putString("time", time_web);
        editor.putString("hours", Hours);
        editor.putString("hrs", String.valueOf(hour));
        editor.putString("mins", String.valueOf(minute));
        editor.putString("msg", getResources().getString(R.string.msg));
        editor.putString("car_type", cartype);
        editor.putString("car_name", Carname);
        editor.putString("car_number", car_nubmer);
        editor.putString("lats", latS);
        editor.putString("logs", logS);
        editor.putString("latd", latD);
        editor.putString("logd", logD);
        editor.putString("type", travelTypeStr);
        // Uses 120 minutes, not the 45 or 180 of the date check. Example with now 10:00 and a
        // same-day 11:30 start: the date check passes (90 is over 45), but this returns "1", a
        // normal booking. A 12:30 start would return "0".
        editor.putString("booking_type", calculateHours(hour_display, min_display, 120, tomorows_booking));
        editor.commit();
        VariableConstant.isActivity = true;
        // isActivity is set before GetFare starts.
        Intent intent = new Intent(Home.this, GetFare.class);
        intent.putExtra("pickup_address", pickupaddress);
        intent.putExtra("destination_address", destination);
        intent.putExtra("date", date_new);
        intent.putExtra("time", time_web);
        intent.putExtra("fare", "");
        intent.putExtra("hours", Hours);
        intent.putExtra("hrs", String.valueOf(hour));
        intent.putExtra("mins", String.valueOf(minute));
        intent.putExtra("msg", getResources().getString(R.string.msg));
        intent.putExtra("car_type", cartype);
        intent.putExtra("car_name", Carname);
        intent.putExtra("car_number", car_nubmer);
        intent.putExtra("lats", latS);
        intent.putExtra("logs", logS);
        intent.putExtra("latd", latD);
        intent.putExtra("logd", logD);
        intent.putExtra("type", travelTypeStr);
        intent.putExtra("booking_type", calculateHours(hour_display, min_display, 120, tomorows_booking));
        startActivity(intent);

    }

    /**
     * Confirmation dialog. Yes wipes the Driveup, gcm and booking preferences, opens Login and
     * ends the process; no just closes the dialog.
     */
    public void logout() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Do you want to logout?");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Login data and the push token are cleared, so setGcm registers again the
                        // next time Home is created.
                        SharedPreferences sp = Home.this.getApplicationContext().getSharedPreferences("Driveup", Context.MODE_PRIVATE);
                        SharedPreferences gcm = Home.this.getApplicationContext().getSharedPreferences("gcm", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = sp.edit();
                        SharedPreferences.Editor editor4 = gcm.edit();
                        editor2.clear();
                        editor.clear();
                        editor4.clear();
                        editor2.commit();
                        editor4.commit();
                        editor.commit();
                        Intent i = new Intent(Home.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                        // Ends the whole process right after starting Login; System.exit does not
                        // return, so the line after it is never reached.
                        System.exit(0);
                        dialog.cancel();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Returning false keeps the map's default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        return false;
    }

    /**
     * Sets the pickup coordinates, then reverse-geocodes them and takes the first address match.
     * That match gives the one-line address and the postal code for the availability check. Any
     * failure, including a missing geocoder service, is only logged and leaves the previous
     * address text.
     */
    public void getAddress(double latitude, double longitude) {
        lat_source = latitude;
        lan_source = longitude;
        // Pickup coordinates as text, later saved as lats and logs in the booking.
        latS = String.valueOf(latitude);
        logS = String.valueOf(longitude);
        Geocoder geocoder = new Geocoder(Home.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                // The postal code is the address's own postal code with every non-digit removed:
                // "12-34" gives "1234". It does not depend on how many address lines there are.
                String postalcode = addresses.get(0).getPostalCode().replaceAll("\\D+", "");
                // Posts one availability request for every camera move or address lookup.
                check_service_availability(postalcode);
                txtAddress.setText(address + ", " + city + ", " + state + ", " + country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers the map on a fresh GPS fix at ConstZoomValue over 1000 ms, disables rotation and
     * fills in the pickup address, then warns when offline. A NullPointerException anywhere in
     * this block, such as a null map, sends the user to enableProvider instead.
     */
    private void setupDefaultScreen() {

        GPSTracker gTracker = new GPSTracker(Home.this);
        try {
            latitude = gTracker.getLatitude();
            longitude = gTracker.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ConstZoomValue), 1000, null);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            getAddress(latitude, longitude);

            if (!InternetConnection.isNetworkAvailable(Home.this)) {
                new AlertDialog.Builder(Home.this)
                        .setMessage("No internet connection")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Toast.makeText(Home.this, "No internet connection",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }).show();
            }

        } catch (NullPointerException ex) {
            enableProvider();
            System.out.print(ex);
        }
    }

    /**
     * POSTs the postal code with the stored AuthToken and user id from Driveup and sets
     * service_available from the reply code. Code 1 means available and 102 forces logout;
     * anything else means unavailable, and the server message is shown.
     */
    public void check_service_availability(final String postalCode) {
        String url = Constant_url.url_check_availability;

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("code").equals("1")) {
                        service_available = true;
                    } else if (jsonObject.getString("code").equals("102")) {
                        FunctionConstant.logoutmethod(Home.this);
                        Toast.makeText(Home.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    } else {
                        service_available = false;
                        Toast.makeText(Home.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network error leaves the pickup unconfirmed, so the service counts as unavailable.
            @Override
            public void onErrorResponse(VolleyError error) {
                service_available = false;
            }
        })

        {

            // Volley builds the form parameters when it sends the request; missing credentials go
            // out as empty strings.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                final SharedPreferences sharedPreferences = getSharedPreferences("Driveup", Context.MODE_PRIVATE);
                params.put("pin_code", postalCode);
                params.put("AuthToken", sharedPreferences.getString("AuthToken", ""));
                params.put("UserId", sharedPreferences.getString("id", ""));
                return params;
            }
        };
        // One request queue, created on the first call, serves every later check.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Home.this);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Shown when setting up the default screen fails. With both the GPS and network providers on,
     * it offers to restart this activity; otherwise it opens the system location settings.
     */
    public void enableProvider() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
            builder.setTitle("Location Services are Active"); //Set Alert dialog title here
            builder.setMessage("Please wait while data is active."); //Message here
            builder.setPositiveButton("Restart", new DialogInterface.OnClickListener()//Set Positive Button
            {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Restart finishes this instance and starts a new one with the same intent.
                    finish();
                    startActivity(getIntent());
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
            builder.setTitle("Location Services Not Active"); //Set Alert dialog title here
            builder.setMessage("Please enable Location Services and GPS"); //Message here
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() //Set Positive Button
            {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent i1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i1);
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Reconnects the Places client after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * Saves the failure and tries its resolution unless one is already running.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mIntentInProgress) {
            mConnectionResult = result;
            resolveSignInError(Home.this);
        }
    }

    /**
     * Starts the resolution intent of the saved ConnectionResult on the given activity with
     * RC_SIGN_IN; results without a resolution are left alone. If the intent cannot be sent, the
     * flag is cleared and the client reconnects.
     */
    public void resolveSignInError(Context cc) {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                ((Activity) cc).startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Each resume refreshes the drawer name. Only when Driveup has both isBooked and isStart does
     * it ask the server for the ride status, which returns through onTaskComplete under the
     * get_user_booking_status tag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences("Driveup", Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("isBooked", false) && sharedPref.getBoolean("isStart", false)) {
            LoaderClass loaderClass = new LoaderClass(this, Home.this, "get_user_booking_status");
            loaderClass.execute(Constant_url.get_user_booking_status_url, sharedPref.getString("id", ""));
        }
        txt_user_name.setText(sharedPref.getString("name", ""));

    }

    /** Stops the availability checks' request queue with the screen, as Help does with its own. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Opens the full-screen Places autocomplete, biased toward the given bounds, with request code
     * 1. A repairable Play services problem shows the platform error dialog; an unavailable one
     * shows a toast.
     */
    private void openAutocompleteActivity() {
        try {
            LatLngBounds biasBounds = new LatLngBounds(
                    new LatLng(15.824516, 74.078201), new LatLng(21.953766, 74.407791));
            Intent intent = new PlaceAutocomplete.IntentBuilder
                    (PlaceAutocomplete.MODE_FULLSCREEN)
                    .setBoundsBias(biasBounds)
                    .build(Home.this);

            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(
                    Home.this, e.getConnectionStatusCode(), 0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            Toast.makeText(Home.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects any edit whose resulting number falls outside min to max; used on the stepper
     * fields.
     */
    class InputFilterMinMax implements InputFilter {
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Builds the candidate by appending the new text to the existing text, then returns null
         * to accept or an empty string to drop the input. Example with 0 to 23: existing 2 plus
         * typed 3 gives 23 and is kept, typed 5 gives 25 and is dropped, and non-digits fail the
         * parse and are dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        /**
         * Accepts the bounds in either order, so (0, 23) and (23, 0) test the same range, with
         * both ends included.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Calendar decorator that marks days 1 to 10 of any month as enabled.
     */
    private static class EnableOneToTenDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.getDay() <= 10;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(false);
        }
    }
}
