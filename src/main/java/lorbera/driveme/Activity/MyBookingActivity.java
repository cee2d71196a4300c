/*
 * Shows the signed-in user's bookings fetched from the server, opens a detail dialog for a tapped
 * booking, and lets the user cancel it with a chosen reason. onCreate starts a LoaderClass request
 * tagged "my_booking" with the user id stored in the "Driveup" preferences, and onTaskComplete
 * matches that tag to fill the list that the RecyclerView adapter also holds. Row taps reach
 * onAdapterClick, which opens openDialog. Its cancel button leads to openConfirmDialog, which
 * sends a request tagged "cancel_booking". On success that branch clears the "isBooked" and
 * "isStart" preferences and closes the screen.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Adapter.BookingStatusAdapter;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Constant_url.InternetConnection;
import lorbera.driveme.Constant_url.VariableConstant;
import lorbera.driveme.Google_util.GPSTracker;
import lorbera.driveme.Interface.AdapterClickListener;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;
import lorbera.driveme.pojo.BookingStatusListModel;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the back-arrow click handler, the LoaderClass completion callback and the
 * adapter's row listener, so each of those paths ends in a method of this class.
 */
public class MyBookingActivity extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener, AdapterClickListener {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * The same list instance is passed to the adapter in onCreate, so it must be changed in place
     * (clear/add) and never reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<BookingStatusListModel> list;
    BookingStatusAdapter adapter;
    ProgressBar progressBar;
    ImageView imgBack;
    SharedPreferences sharedPref;
    RadioGroup rg;
    RadioButton rb;
    /**
     * Shared between the cancel button in openDialog and the confirm button in openConfirmDialog;
     * both set it from the "isBooked" preference, and the confirm button's value is the one sent.
     */
    String cancel_type="";
    TextView txtMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);

        // Must run before any view field is used; the listener below and the adapter setup would
        // otherwise hit null views.
        findId();
        imgBack.setOnClickListener(this);

        // get data from shared preference
        sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);

        list = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BookingStatusAdapter(this, list, this);
        recyclerView.setAdapter(adapter);

        // check internet connection
        if (InternetConnection.isNetworkAvailable(this)) {
            // The tag string given here is the key that onTaskComplete switches on to pick the
            // parsing branch.
            LoaderClass loaderClass = new LoaderClass(this, this, "my_booking");
            // Sends the booking list URL and the stored user id; when no "id" is saved, an empty
            // string is sent instead.
            loaderClass.execute(Constant_url.my_booking_url, sharedPref.getString("id", ""));
        } else {
            // There is no retry path here, so the screen keeps whatever the layout shows until it
            // is reopened.
            Toast.makeText(this, "Not connected to internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void findId() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtMsg=(TextView)findViewById(R.id.txtMsg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onAdapterClick(View view, int position) {
        switch (view.getId()) {
            case R.id.relativeRow:
                // The second argument to openDialog is true only when both the flag and cancel
                // fields of the row are exactly "0"; any other value, including an empty string,
                // gives false.
                if (list.get(position).flag.equals("0") && list.get(position).cancel.equals("0")) {
                    openDialog(position, true);
                } else {
                    openDialog(position, false);
                }
                break;
            case R.id.txtPending:
                // Opens the notify screen for this booking; all three of the booking extras carry
                // the row's id, and "from" marks the caller as this screen.
                Intent i = new Intent(this, NotifyBookingComplete.class);
                i.putExtra("booking_id", list.get(position).id);
                i.putExtra("notice_type", list.get(position).id);
                i.putExtra("msg", list.get(position).id);
                i.putExtra("from", "booking");
                startActivity(i);
                break;
        }
    }

    /**
     * The position indexes list, so it must still be valid when the dialog's buttons are pressed;
     * the listeners read list.get(position) again at click time.
     */
    private void openDialog(final int position, boolean isCanceled) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_booking_complete);

        // The user's coordinates are read once when the dialog opens and are captured by the track
        // listener below, so they are not refreshed while the dialog stays open.
        GPSTracker gpsTracker = new GPSTracker(this);
        final Double user_lat = gpsTracker.getLatitude();
        final Double user_log = gpsTracker.getLongitude();

        TextView txtBtnOk = (TextView) dialog.findViewById(R.id.txtBtnOk);
        TextView txtBtnCancel = (TextView) dialog.findViewById(R.id.txtBtnCancel);

        TextView dialogTxtName = (TextView) dialog.findViewById(R.id.dialogTxtName);
        TextView dialogTxtMobile = (TextView) dialog.findViewById(R.id.dialogTxtMobile);
        TextView dialogTxtLocation = (TextView) dialog.findViewById(R.id.dialogTxtLoc);
        TextView dialogTxtLocDrop = (TextView) dialog.findViewById(R.id.dialogTxtLocDrop);
        TextView dialogTxtHours = (TextView) dialog.findViewById(R.id.dialogTxtHours);
        TextView dialogTxtAmt = (TextView) dialog.findViewById(R.id.dialogTxtAmt);
        TextView dialogTxtDate = (TextView) dialog.findViewById(R.id.dialogTxtDate);

        LinearLayout linearTrackUser = (LinearLayout) dialog.findViewById(R.id.linearTrackUser);
        // Any exception thrown while filling the dialog (for example NumberFormatException from
        // Double.valueOf on a non-numeric coordinate, or a null field) stops the filling at that
        // point; the dialog is still shown with whichever fields were already set.
        try {

            // Status "1" shows both the track link and the cancel button, "0" shows only the
            // cancel button, and every other status hides both, so no cancel is possible from the
            // dialog.
            if (list.get(position).status.equals("1")) {
                linearTrackUser.setVisibility(View.VISIBLE);
                txtBtnCancel.setVisibility(View.VISIBLE);
                txtBtnCancel.setText("Cancel ride");
            } else if (list.get(position).status.equals("0")) {
                linearTrackUser.setVisibility(View.GONE);
                txtBtnCancel.setVisibility(View.VISIBLE);
                txtBtnCancel.setText("Cancel ride");
            } else {
                linearTrackUser.setVisibility(View.GONE);
                txtBtnCancel.setVisibility(View.GONE);
            }

            // Statuses "1" and "4" show the stored name and mobile, statuses "0", "2" and "3" show
            // "N.A" for both, and all of these show "N.A" hours and "₹0"; any other status falls
            // to the last branch.
            if (list.get(position).status.equals("1")) {
                dialogTxtName.setText(list.get(position).name);
                dialogTxtMobile.setText(list.get(position).mobile);
                dialogTxtHours.setText("N.A");
                dialogTxtDate.setText(list.get(position).booking_date + " @ " + list.get(position).booking_time);
                dialogTxtAmt.setText("₹0");
                // Only the destination latitude is tested: when it is empty, the pickup line also
                // shows "N.A" even if the pickup coordinates are present.
                if (list.get(position).destination_lat.equals("")) {
                    dialogTxtLocation.setText("N.A");
                    dialogTxtLocDrop.setText("N.A");
                } else {
                    // Each coordinate pair goes through getAddress, which calls the Geocoder on
                    // this thread, so the dialog waits for both lookups before it appears.
                    dialogTxtLocation.setText(getAddress(Double.valueOf(list.get(position).pickup_lat), Double.valueOf(list.get(position).pickup_log)));
                    dialogTxtLocDrop.setText(getAddress(Double.valueOf(list.get(position).destination_lat), Double.valueOf(list.get(position).destination_log)));
                }
            } else if (list.get(position).status.equals("0") || list.get(position).status.equals("3") || list.get(position).status.equals("2")) {
                dialogTxtName.setText("N.A");
                dialogTxtMobile.setText("N.A");
                dialogTxtHours.setText("N.A");
                dialogTxtDate.setText(list.get(position).booking_date + " @ " + list.get(position).booking_time);
                dialogTxtAmt.setText("₹0");
                if (list.get(position).destination_lat.equals("")) {
                    dialogTxtLocation.setText("N.A");
                    dialogTxtLocDrop.setText("N.A");
                } else {
                    dialogTxtLocation.setText(getAddress(Double.valueOf(list.get(position).pickup_lat), Double.valueOf(list.get(position).pickup_log)));
                    dialogTxtLocDrop.setText(getAddress(Double.valueOf(list.get(position).destination_lat), Double.valueOf(list.get(position).destination_log)));
                }
            } else if (list.get(position).status.equals("4")) {
                dialogTxtName.setText(list.get(position).name);
                dialogTxtMobile.setText(list.get(position).mobile);
                dialogTxtHours.setText("N.A");
                dialogTxtDate.setText(list.get(position).booking_date + " @ " + list.get(position).booking_time);
                dialogTxtAmt.setText("₹0");
                if (list.get(position).destination_lat.equals("")) {
                    dialogTxtLocation.setText("N.A");
                    dialogTxtLocDrop.setText("N.A");
                } else {
                    dialogTxtLocation.setText(getAddress(Double.valueOf(list.get(position).pickup_lat), Double.valueOf(list.get(position).pickup_log)));
                    dialogTxtLocDrop.setText(getAddress(Double.valueOf(list.get(position).destination_lat), Double.valueOf(list.get(position).destination_log)));
                }
            } else {
                // The fallback branch is the only one that shows the booking's own hours and fare
                // instead of the "N.A" and "₹0" placeholders.
                dialogTxtName.setText(list.get(position).name);
                dialogTxtMobile.setText(list.get(position).mobile);
                dialogTxtHours.setText(list.get(position).hours);
                dialogTxtDate.setText(list.get(position).booking_date + " @ " + list.get(position).booking_time);
                dialogTxtAmt.setText(list.get(position).fare);
                if (list.get(position).destination_lat.equals("")) {
                    dialogTxtLocation.setText("N.A");
                    dialogTxtLocDrop.setText("N.A");
                } else {
                    dialogTxtLocation.setText(getAddress(Double.valueOf(list.get(position).pickup_lat), Double.valueOf(list.get(position).pickup_log)));
                    dialogTxtLocDrop.setText(getAddress(Double.valueOf(list.get(position).destination_lat), Double.valueOf(list.get(position).destination_log)));
                }
            }
        } catch (Exception e) {

        }
        // Builds a Google Maps directions link from the user's position when the dialog opened
        // (saddr) to the driver's stored position (daddr).
        linearTrackUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf on a Double never gives "", so the driver latitude decides: the
                // maps link opens only when it is not empty.
                if (!String.valueOf(user_lat).equals("") && !list.get(position).driver_lat.equals("")) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + String.valueOf(user_lat) + "," + String.valueOf(user_log) + "&daddr=" + list.get(position).driver_lat + "," + list.get(position).driver_log));
                    startActivity(intent2);
                }
            }
        });
        txtBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Chooses the cancel type from the "isBooked" preference: true gives
                // "after_accept", and false or a missing key gives "before_accept".
                if (getSharedPreferences("Driveup", MODE_PRIVATE).getBoolean("isBooked", false)) {
                    cancel_type = "after_accept";
                } else {
                    cancel_type = "before_accept";
                }
                if (InternetConnection.isNetworkAvailable(MyBookingActivity.this)) {
                    // The detail dialog is closed before the confirm dialog opens, so only one
                    // dialog is on screen; without a connection both stay as they are and only a
                    // toast appears.
                    dialog.dismiss();
                    openConfirmDialog(list.get(position).id);
                } else {
                    Toast.makeText(MyBookingActivity.this, "Not connected to internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Asks for a cancel reason and sends the cancel request for the given booking id; the reason
     * text sent depends only on the position of the checked radio button in its group.
     */
    private void openConfirmDialog(final String booking_id) {
        final Dialog dialog = new Dialog(MyBookingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_layout);
        dialog.setCancelable(false);

        // Kept in a field so the confirm button's listener can read the checked button when it is
        // pressed.
        rg = (RadioGroup) dialog.findViewById(R.id.rg);
        TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo);
        TextView txtYes = (TextView) dialog.findViewById(R.id.txtYes);

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no button checked, getCheckedRadioButtonId returns -1, findViewById(-1)
                // returns null, and indexOfChild(null) returns -1, so the request falls to the
                // last branch and sends "No information received".
                int id = rg.getCheckedRadioButtonId();
                rb = (RadioButton) dialog.findViewById(id);
                int radioIndex = rg.indexOfChild(rb);

                // Read again at confirm time, so a change to "isBooked" between the two dialogs is
                // reflected in the type that is sent.
                if (getSharedPreferences("Driveup", MODE_PRIVATE).getBoolean("isBooked", false)) {
                    cancel_type = "after_accept";
                } else {
                    cancel_type = "before_accept";
                }
                // Index 0, 1 and 2 send their own reason text; index 3, any higher index and -1
                // all send "No information received".
                if (radioIndex == 0) {
                    LoaderClass loaderClass = new LoaderClass(MyBookingActivity.this, MyBookingActivity.this, "cancel_booking");
                    loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "Drive Late",cancel_type);
                } else if (radioIndex == 1) {
                    LoaderClass loaderClass = new LoaderClass(MyBookingActivity.this, MyBookingActivity.this, "cancel_booking");
                    loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "Driver did not turn up",cancel_type);
                } else if (radioIndex == 2) {
                    LoaderClass loaderClass = new LoaderClass(MyBookingActivity.this, MyBookingActivity.this, "cancel_booking");
                    loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "Change in plan",cancel_type);
                } else {
                    LoaderClass loaderClass = new LoaderClass(MyBookingActivity.this, MyBookingActivity.this, "cancel_booking");
                    loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "No information received",cancel_type);
                }
                // The dialog closes as soon as the request starts; the outcome is handled later in
                // the "cancel_booking" branch of onTaskComplete.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Joins the first geocoder match as "address, city, state, country"; any part the match lacks
     * appears as "null" in the text.
     */
    public String getAddress(double latitude, double longitude) {
        String address = "";
        String city = "";
        String state = "";
        String country = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // At most one match is requested, so only the closest address is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
                city = addresses.get(0).getLocality();
                state = addresses.get(0).getAdminArea();
                country = addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When there is no match or the lookup throws IOException, all four parts stay empty and
        // the result is ", , , ".
        return address + ", " + city + ", " + state + ", " + country;
    }

    @Override
    public void onTaskComplete(Object result, String type_result) {
        // The tag was fixed when the LoaderClass was created, so each request type is parsed by
        // its own branch; an unknown tag is ignored.
        switch (type_result) {
            case "my_booking":
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Code "1" means a list is present; the progress bar is hidden before parsing
                    // so it disappears even if a later item fails to parse.
                    if (jsonObject.getString("code").equals("1")) {
                        progressBar.setVisibility(View.GONE);
                        // Clears earlier rows so a repeated response does not append duplicates
                        // after the existing ones.
                        list.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every key is read with getString, so a single missing key in any
                            // item throws JSONException, which stops the loop and leaves the items
                            // added so far on screen.
                            BookingStatusListModel listModel = new BookingStatusListModel(
                                    jsonArray.getJSONObject(i).getString("id"),
                                    jsonArray.getJSONObject(i).getString("user_id"),
                                    jsonArray.getJSONObject(i).getString("car_name"),
                                    jsonArray.getJSONObject(i).getString("car_type"),
                                    jsonArray.getJSONObject(i).getString("hours"),
                                    jsonArray.getJSONObject(i).getString("start_time"),
                                    jsonArray.getJSONObject(i).getString("status"),
                                    jsonArray.getJSONObject(i).getString("driver_id"),
                                    jsonArray.getJSONObject(i).getString("flag"),
                                    jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).getString("mob"),
                                    jsonArray.getJSONObject(i).getString("total_fare"),
                                    jsonArray.getJSONObject(i).getString("travel_type"),
                                    jsonArray.getJSONObject(i).getString("cancel"),
                                    jsonArray.getJSONObject(i).getString("user_img"),
                                    jsonArray.getJSONObject(i).getString("lat"),
                                    jsonArray.getJSONObject(i).getString("log"),
                                    jsonArray.getJSONObject(i).getString("destination_lat"),
                                    jsonArray.getJSONObject(i).getString("destination_log"),
                                    jsonArray.getJSONObject(i).getString("date"),
                                    jsonArray.getJSONObject(i).getString("time"),
                                    jsonArray.getJSONObject(i).getString("pickup_lat"),
                                    jsonArray.getJSONObject(i).getString("pickup_log"),
                                    jsonArray.getJSONObject(i).getString("start_time"),
                                    jsonArray.getJSONObject(i).getString("end_time")
                            );
                            list.add(listModel);
                            // Each new row is announced at its own index; for the third item the
                            // list size is 3, so index 2 is inserted.
                            adapter.notifyItemInserted(list.size() - 1);
                        }
                    } else if (jsonObject.getString("code").equals("2")) {
                        // Code "2" shows the message view in place of the list and hides the
                        // progress bar.
                        txtMsg.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else if (jsonObject.getString("code").equals("102")){
                        // Code "102" logs the user out and shows the server's message; any other
                        // code leaves the progress bar visible with no message.
                        FunctionConstant.logoutmethod(this);
                        Toast.makeText(MyBookingActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed response hides the progress bar and shows a generic error toast;
                    // the list is left as it was.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MyBookingActivity.this, "Some error occurred", Toast.LENGTH_LONG).show();
                }
                break;
            case "cancel_booking":
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("code").equals("1")) {

                        // Flags held in VariableConstant are set so that other screens can see
                        // that a booking was cancelled.
                        VariableConstant.isCanceled=true;
                        VariableConstant.isActivity=false;
                        SharedPreferences.Editor editor = getSharedPreferences("Driveup", MODE_PRIVATE).edit();
                        editor.putBoolean("isBooked", false);
                        editor.putBoolean("isStart", false);
                        // commit writes synchronously, so the cleared "isBooked" and "isStart"
                        // values are on disk before the screen closes.
                        editor.commit();
                        finish();
                        Toast.makeText(MyBookingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } else if (jsonObject.getString("code").equals("102")){
                        FunctionConstant.logoutmethod(MyBookingActivity.this);
                        Toast.makeText(MyBookingActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        // Any code other than "1" or "102" shows the server's message and still
                        // closes the screen.
                        Toast.makeText(MyBookingActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    // Here a malformed response is only logged: no toast is shown and the screen
                    // stays open.
                    e.printStackTrace();
                }
                break;
        }
    }
}
