/*
 * Shows the customer's current booking: the driver's name, phone, photo and trip kind, a ride
 * timer, and rows for help, calling the driver, cancelling and tracking the driver. onCreate reads
 * the booking id from the intent, takes the device position, syncs the timer with the stored
 * "isStart" flag and asks the server for the driver details. Each network call goes through
 * LoaderClass with a tag string, and onTaskComplete picks its branch by that tag, so every tag
 * passed in needs a matching case there. The "Driveup" preferences hold the "isStart" and
 * "isBooked" flags this screen reads, and a successful cancel clears "isBooked".
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Constant_url.VariableConstant;
import lorbera.driveme.Google_util.GPSTracker;
import lorbera.driveme.Home;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;
import lorbera.driveme.customview.CircleTransform;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import library.minimize.com.chronometerpersist.ChronometerPersist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowActiveBookingActivity extends AppCompatActivity implements AsyncTaskCompleteListener,View.OnClickListener {

    LinearLayout lnr_help,linearContact,linearCancel,linearTrackDriver;
    TextView txtName,txtMobile,txtRideStatus,txtheadmsg;
    ImageView imgUserProfile;
    /**
     * booking_id comes from the launching intent and is sent with every request; mobile is set by
     * the driver details reply and used by the call row.
     */
    String booking_id,mobile;


    GPSTracker gpsTracker;
     String type,hours;
     String car_type,car_name,fare;
    String mapsLog,mapsLat;
    ChronometerPersist chronometerPersist;
    Chronometer chronometer;
    RelativeLayout relativeAfterBooking;

    RadioGroup rg;
    RadioButton rb;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Overwritten right before each cancel request is sent, so its starting value never reaches
     * the server.
     */
    String cancel_type= "";

    /**
     * Device position read once in onCreate and used as the start point of the track-driver route.
     */
    Double userLong,userLat;
    String mapdLog,mapdLat;
    String date,status;
    TextView txtCarType,txtHours,txtDate,txtLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_active_booking);
        findId();
        setFonts();
        // Keeps a touch outside the window from closing the screen when it is shown with a
        // floating, dialog-style theme.
        setFinishOnTouchOutside(false);

        // If the tracker throws, both coordinates fall back to 0.0, so the maps route later starts
        // at 0,0 instead of the screen failing.
        try{
            gpsTracker=new GPSTracker(this);
            userLat=gpsTracker.getLatitude();
            userLong=gpsTracker.getLongitude();
        }catch (Exception e){
            userLat= 0.0;
            userLong= 0.0;
        }
        sharedPref = getSharedPreferences("Driveup", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

         // A missing extra gives null, which string concatenation prints as "null" in the header
         // and which is then sent in every request.
         booking_id = getIntent().getStringExtra("booking_id");
        txtheadmsg.setText("Dear Customer,Your journey has started"+"\n"+"Booking Id: "+booking_id);

        SharedPreferences preferences = getSharedPreferences("ChronometerState",MODE_PRIVATE);
        // Timer state lives in its own "ChronometerState" preferences file, apart from the
        // "Driveup" flags.
        chronometerPersist=ChronometerPersist.getInstance(chronometer,preferences);
        chronometerPersist.hourFormat(true);
        // keep the timer running only while the ride is marked as started
        if (chronometerPersist.isRunning()){
            // Four cases: running and started resumes, running but not started stops, stopped but
            // started starts, and stopped and not started leaves the timer alone; onResume repeats
            // the same cases.
            if (sharedPref.getBoolean("isStart",false)){
                chronometerPersist.resumeState();
            }else {
                chronometerPersist.stopChronometer();

            }
        }else if (sharedPref.getBoolean("isStart",false)){
            chronometerPersist.startChronometer();

        }

        // The "driverDetails" tag sends the reply to the matching case in onTaskComplete, which
        // fills the name, phone, photo and trip kind.
        LoaderClass loaderClass = new LoaderClass(this,this,"driverDetails");
        loaderClass.execute(Constant_url.driver_url,booking_id);
    }



    /**
     * Binds the views and registers this activity as the click handler of the four action rows;
     * onClick tells them apart by view id.
     */
    private void findId() {
        chronometer = (Chronometer)findViewById(R.id.chronometer);

        txtName = (TextView) findViewById(R.id.txtName);
        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtRideStatus = (TextView) findViewById(R.id.txtRideStatus);
        imgUserProfile = (ImageView)findViewById(R.id.imgUserProfile);
        txtheadmsg = (TextView)findViewById(R.id.txtheadmsg);

        relativeAfterBooking = (RelativeLayout)findViewById(R.id.relativeAfterBooking);

        lnr_help = (LinearLayout)findViewById(R.id.lnr_help);
        lnr_help.setOnClickListener(this);
        linearContact = (LinearLayout)findViewById(R.id.linearContact);
        linearContact.setOnClickListener(this);
        linearCancel = (LinearLayout)findViewById(R.id.linearCancel);
        linearTrackDriver = (LinearLayout)findViewById(R.id.linearTrackDriver);

        linearCancel.setOnClickListener(this);
        linearTrackDriver.setOnClickListener(this);


    }

    private void setFonts() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lnr_help:

                Intent i = new Intent(ShowActiveBookingActivity.this,Help.class);
                startActivity(i);
                break;

            case R.id.linearCancel:
                // A started ride cannot be cancelled; the flag defaults to false, so with no
                // stored value the cancel dialog opens.
                boolean isStarted = sharedPref.getBoolean("isStart",false);
                if (isStarted){
                    Toast.makeText(this, "Ride Started Cannot Cancel", Toast.LENGTH_LONG).show();

                }else {
                    openConfirmDialog();
                }

                break;


            case R.id.linearContact:
                // mobile stays null until the driver details reply arrives, so an early tap does
                // nothing.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));

                // Without CALL_PHONE granted the tap silently does nothing; the permission is
                // requested on the splash screen.
                if (mobile != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }

                break;

            case R.id.linearTrackDriver:


                // Asks for the driver's current position; a usable reply opens a maps route from
                // this device to the driver.
                LoaderClass loaderClass = new LoaderClass(ShowActiveBookingActivity.this, ShowActiveBookingActivity.this, "get_driver_lat_long");
                loaderClass.execute(Constant_url.driver_lat_long, booking_id);
                break;


        }
    }


    /**
     * Builds a help dialog whose rows call the number shown in that row's text view or open
     * ChatPage; it is not cancelable, so back and outside taps leave it open and the close button
     * dismisses it.
     */
    private void openHelpDialog() {
        final Dialog dialog = new Dialog(ShowActiveBookingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help_options);
        dialog.setCancelable(false);

        final TextView txt_admin_mobile = (TextView) dialog.findViewById(R.id.txt_admin_mobile);
        final TextView txt_Call_police = (TextView) dialog.findViewById(R.id.txt_Call_police);
        LinearLayout lnr_call_admin = (LinearLayout) dialog.findViewById(R.id.lnr_call_admin);
        LinearLayout lnr_call_police = (LinearLayout) dialog.findViewById(R.id.lnr_call_police);
        LinearLayout lnr_chat = (LinearLayout) dialog.findViewById(R.id.lnr_chat);
        Button btnclose = (Button) dialog.findViewById(R.id.btnclose);

        lnr_call_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the dialog layout's text at tap time, with surrounding
                // spaces trimmed.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_admin_mobile.getText().toString().trim()));

                if (ActivityCompat.checkSelfPermission(ShowActiveBookingActivity.this, android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        lnr_call_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_Call_police.getText().toString().trim()));

                if (ActivityCompat.checkSelfPermission(ShowActiveBookingActivity.this, android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        lnr_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ShowActiveBookingActivity.this,ChatPage.class);
                startActivity(i);
            }
        });

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * No just dismisses; Yes sends one cancel request whose reason follows the position of the
     * checked button inside the radio group.
     */
    private void openConfirmDialog() {
        final Dialog dialog = new Dialog(ShowActiveBookingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_layout);
        dialog.setCancelable(false);

        rg = (RadioGroup) dialog.findViewById(R.id.rg);
        final TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo);
        final TextView txtYes = (TextView) dialog.findViewById(R.id.txtYes);

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // With nothing checked the id is -1, findViewById gives null and indexOfChild
                    // returns -1, so the last reason is sent.
                    int id = rg.getCheckedRadioButtonId();
                    rb = (RadioButton) dialog.findViewById(id);
                    int radioIndex = rg.indexOfChild(rb);

                // isBooked chooses the cancel kind: true sends "after_accept", false or an unset
                // flag sends "before_accept".
                boolean isBooked = getSharedPreferences("Driveup",MODE_PRIVATE).getBoolean("isBooked",false);

                if (isBooked){
                    cancel_type= "after_accept";
                }else {
                    cancel_type= "before_accept";
                }



                    // Indexes 0 to 2 map to the first three reasons and any other index sends "No
                    // information received"; for example, the third button gives index 2 and
                    // "Change in plan".
                    if (radioIndex == 0) {
                        LoaderClass loaderClass = new LoaderClass(ShowActiveBookingActivity.this, ShowActiveBookingActivity.this, "cancel_booking");
                        loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "Drive Late",cancel_type);
                    } else if (radioIndex == 1) {
                        LoaderClass loaderClass = new LoaderClass(ShowActiveBookingActivity.this, ShowActiveBookingActivity.this, "cancel_booking");
                        loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "Driver did not turn up",cancel_type);
                    } else if (radioIndex == 2) {
                        LoaderClass loaderClass = new LoaderClass(ShowActiveBookingActivity.this, ShowActiveBookingActivity.this, "cancel_booking");
                        loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "Change in plan",cancel_type);
                    } else {
                        LoaderClass loaderClass = new LoaderClass(ShowActiveBookingActivity.this, ShowActiveBookingActivity.this, "cancel_booking");
                        loaderClass.execute(Constant_url.cancel_booking_url, booking_id, "No information received",cancel_type);
                    }

            }
        });

        dialog.show();
    }

    @Override
    public void onTaskComplete(Object result, String type) {
        // result is parsed as JSON in each case; type is the tag that was handed to LoaderClass
        // when the request started.
        switch (type){
            case "driverDetails":
                try{
                    JSONObject jObject = new JSONObject(result.toString());
                    // code "1" means success, "102" logs the user out, and any other code just
                    // shows the server message.
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");
                    if (code.equals("1")){
                        JSONArray array = jObject.getJSONArray("list");
                        // Only the first list entry is read; an empty list throws JSONException
                        // and ends in the generic error toast.
                        JSONObject object = array.getJSONObject(0);
                        String name = object.getString("name");
                        String img = object.getString("user_img");
                        String travel_type = object.getString("travel_type");
                         mobile = object.getString("mob");

                        // travel_type "1" shows One Way, "2" Round Trip, and every other value,
                        // including an unexpected one, shows Outstation.
                        if (travel_type.equals("1")){
                            txtRideStatus.setText("One Way");
                        }else if (travel_type.equals("2")){
                            txtRideStatus.setText("Round Trip");
                        }else {
                            txtRideStatus.setText("Outstation");
                        }

                        // The image file name is appended to the driver image base path; a failed
                        // load shows the ic_person drawable instead.
                        Picasso.with(ShowActiveBookingActivity.this)
                                .load(Constant_url.IMAGE_PATH_DRIVER + img)
                                .error(R.drawable.ic_person)
                                .transform(new CircleTransform())
                                .into(imgUserProfile);

                        txtMobile.setText( mobile);
                        txtName.setText(name);


                    }else if (code.equals("102")){
                        // Logs the user out through FunctionConstant before showing the server
                        // message.
                        FunctionConstant.logoutmethod(this);
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                    }


                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
                }

                break;

            case "cancel_booking":

                try{
                    JSONObject object = new JSONObject(result.toString());
                    String code = object.getString("code");
                    // Both outcomes close the screen; only success also sets the shared cancel
                    // flags and clears isBooked, which commit writes synchronously before finish.
                    if (code.equals("1")){
                        VariableConstant.isCanceled = true;
                        VariableConstant.isActivity = false;
                        editor.putBoolean("isBooked",false);
                        editor.commit();
                        finish();
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }


                }catch (JSONException e){
                    // A reply that is not valid JSON or lacks code or message only logs the error,
                    // and the screen stays open with no toast.
                    e.printStackTrace();
                }
                break;





            case "get_driver_lat_long":
                try{
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("code").equals("1")){

                        // lat and log arrive as strings; the route opens only when both are
                        // non-empty, otherwise the tap shows nothing.
                        mapsLat = object.getString("lat");
                        mapsLog = object.getString("log");
                        if (!mapsLat.equals("") && !mapsLog.equals("")){

                            // Example: device at 12.5, 77.1 and driver at "12.9", "77.6" gives
                            // saddr=12.5,77.1&daddr=12.9,77.6; the Double fields print in Java's
                            // decimal form.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr=" + userLat + "," + userLong + "&daddr=" + mapsLat + "," + mapsLog));
                            startActivity(intent);
                        }
                    }




                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer when the screen is destroyed; the next onCreate or onResume applies the
        // isStart cases again.
        chronometerPersist.stopChronometer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same cases as in onCreate, so a change to isStart made while the screen was hidden takes
        // effect on return.
        if (chronometerPersist.isRunning()){
            if (sharedPref.getBoolean("isStart",false)){
                chronometerPersist.resumeState();
            }else {
                chronometerPersist.stopChronometer();

            }
        }else if (sharedPref.getBoolean("isStart",false)){
            chronometerPersist.startChronometer();

        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Home, and finishAffinity closes this activity and those below it in
        // the task with the same affinity, so Back from Home does not come back here.
        Intent i = new Intent(ShowActiveBookingActivity.this,Home.class);
        startActivity(i);
        finishAffinity();
    }
}
