/*
 * Shows either the driver assigned to a booking or, for a finished ride, its hours and fare, and
 * lets the user track, phone or cancel that driver. onCreate picks the mode from the "type" extra.
 * In booking mode it sends booking_id to a LoaderClass tagged "driverDetails". Every server reply
 * comes back through onTaskComplete and is routed by that tag string, so the tag passed to each
 * LoaderClass must match a case there. The cancel flow reads the isStart and isBooked flags from
 * the "Driveup" preferences. A successful cancel writes isBooked back as false and sets flags on
 * VariableConstant.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so that LoaderClass replies reach onTaskComplete, and
 * OnClickListener for the rows that findId registers.
 */
public class ShowAcceptBookingActivity extends AppCompatActivity implements AsyncTaskCompleteListener, View.OnClickListener {
    RadioButton rb;
    RadioGroup rg;

    RelativeLayout relativeAfterBooking;
    LinearLayout linearContact, linearCancel, linearTrackDriver,lnr_help,lnr_fare_chart;

    TextView txtName, txtDate, txtRideStatus, txtDrivingLicense, txtExpirydate,txtLocation,txtHours;
    ImageView imgUserProfile;

    /**
     * mobile is assigned only when a driverDetails reply succeeds. mapsLat and mapsLog hold the
     * driver position from the latest tracking reply.
     */
    String mapdLat, mapdLog, mapsLat, mapsLog, booking_id,type,status,car_name,car_type,mobile,hours,
            fare,date;

    /**
     * Captured once in onCreate and used only as the start point of the directions URL.
     */
    Double userLat, userLong;

    /**
     * Recomputed from the isBooked flag each time Yes is pressed in the cancel dialog.
     */
    String cancel_type="";

   GPSTracker gpsTracker;

   SharedPreferences sharedPref;
   SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_accept_booking);
        findId();
        setFonts();


        setFinishOnTouchOutside(false);

        // Reads the position a single time. Any exception from GPSTracker leaves the origin at
        // 0.0,0.0 instead of aborting the screen.
        try{
            gpsTracker = new GPSTracker(ShowAcceptBookingActivity.this);
            userLat = gpsTracker.getLatitude();
            userLong = gpsTracker.getLongitude();
        }catch (Exception e){
            userLat=0.0;
            userLong=0.0;
        }

        // The editor is kept in a field because the cancel_booking reply later commits isBooked
        // through it.
        sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);
        editor = sharedPref.edit();

      Intent intent= getIntent();

        // The caller must supply a "type" extra. getStringExtra returns null when it is absent,
        // and calling equalsIgnoreCase on that null throws.
        if (intent.getStringExtra("type").equalsIgnoreCase("end")) {
            type=intent.getStringExtra("type");
            hours=intent.getStringExtra("hours");
            fare=intent.getStringExtra("fare");

            // End mode reuses the date and name views for the summary, so hours "2" and fare "300"
            // show "Hours :2" and "Fare :300".
            txtDate.setText("Hours :"+hours);
            txtName.setText("Fare :"+fare);
            relativeAfterBooking.setVisibility(View.GONE);
            linearTrackDriver.setVisibility(View.GONE);
        }
        else{
            // booking_id is assigned only in this branch. The track and cancel requests later send
            // it to the server.
            booking_id=intent.getStringExtra("booking_id");

            linearTrackDriver.setVisibility(View.VISIBLE);

            // Call driver detail api
            LoaderClass loaderClass=new LoaderClass(ShowAcceptBookingActivity.this,this,"driverDetails");
            // The reply arrives asynchronously in onTaskComplete under the "driverDetails" case.
            loaderClass.execute(Constant_url.driver_url,booking_id);
        }


    }

    /**
     * Binds the views and registers this activity as the click handler for five rows. It must run
     * before onCreate sets text or visibility on any view.
     */
    private void findId() {
        txtName = (TextView) findViewById(R.id.txtName);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtRideStatus = (TextView) findViewById(R.id.txtRideStatus);
        imgUserProfile = (ImageView) findViewById(R.id.imgUserProfile);
        txtDrivingLicense = (TextView) findViewById(R.id.txtDrivingLicense);
        txtExpirydate = (TextView) findViewById(R.id.txtExpirydate);
        relativeAfterBooking = (RelativeLayout) findViewById(R.id.relativeAfterBooking);

         lnr_help= (LinearLayout) findViewById(R.id.lnr_help);
        lnr_help.setOnClickListener(this);

       lnr_fare_chart= (LinearLayout) findViewById(R.id.lnr_fare_chart);
       lnr_fare_chart.setOnClickListener(this);

// LinearLayout variables
        linearContact = (LinearLayout) findViewById(R.id.linearContact);
        linearContact.setOnClickListener(this);

        linearCancel = (LinearLayout) findViewById(R.id.linearCancel);
        linearTrackDriver = (LinearLayout) findViewById(R.id.linearTrackDriver);

        linearCancel.setOnClickListener(this);
        linearTrackDriver.setOnClickListener(this);
    }

    private void setFonts() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.linearTrackDriver:
                LoaderClass loaderClass=new LoaderClass(ShowAcceptBookingActivity.this,this,
                        "get_driver_lat_long");
                // Only requests the driver position. Maps is opened later from the
                // get_driver_lat_long case once the reply arrives.
                loaderClass.execute(Constant_url.driver_lat_long,booking_id);
                break;

            case R.id.lnr_fare_chart:
                Intent i2 = new Intent(ShowAcceptBookingActivity.this, Fare_chart.class);
                startActivity(i2);
                break;

            case R.id.lnr_help:
                Intent i = new Intent(ShowAcceptBookingActivity.this, Help.class);
                startActivity(i);
                break;

            case R.id.linearCancel:
             // Reads the flag from the same preferences file. The default of false means
             // cancelling is allowed when isStart was never written.
             boolean startride= getSharedPreferences("Driveup", MODE_PRIVATE)
                        .getBoolean("isStart", false);

             if(startride){
                 Toast.makeText(this, "Ride Started Cannot Cancel", Toast.LENGTH_LONG).show();

             }else{
                 openConfirmDialog();
             }
                break;

            case R.id.linearContact:
                // The call starts only if CALL_PHONE is already granted. Otherwise the tap does
                // nothing and no permission request is made.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                if (ActivityCompat.checkSelfPermission(ShowAcceptBookingActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
                break;

        }
    }




    /*Open help dialog*/
private void openHelpDialog() {
    // Builds a dialog with no title that the back key cannot dismiss. It holds admin and police
    // call rows, a chat row and a close button.
    final Dialog dialog = new Dialog(ShowAcceptBookingActivity.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_help_options);
    dialog.setCancelable(false);
    final TextView txt_admin_mobile = (TextView) dialog.findViewById(R.id.txt_admin_mobile);
    final TextView txt_Call_police = (TextView) dialog.findViewById(R.id.txt_Call_police);
    final LinearLayout lnr_call_admin = (LinearLayout) dialog.findViewById(R.id.lnr_call_admin);
    final LinearLayout lnr_call_police = (LinearLayout) dialog.findViewById(R.id.lnr_call_police);
    LinearLayout lnr_chat = (LinearLayout) dialog.findViewById(R.id.lnr_chat);
    Button btnclose = (Button) dialog.findViewById(R.id.btnclose);



    lnr_call_admin.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // The number is read and trimmed from the dialog's text view at tap time, not when the
            // dialog is built.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_admin_mobile.getText().toString().trim()));
            if (ActivityCompat.checkSelfPermission(ShowAcceptBookingActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }
    });


    lnr_call_police.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same permission rule as the admin row: without CALL_PHONE the tap is ignored.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_Call_police.getText().toString().trim()));
            if (ActivityCompat.checkSelfPermission(ShowAcceptBookingActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }
    });


    lnr_chat.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The row shows a toast and still opens ChatPage.
            Toast.makeText(ShowAcceptBookingActivity.this, "Coming Soon", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(ShowAcceptBookingActivity.this, ChatPage.class);
            startActivity(i);
        }
    });



    btnclose.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();
        }
    });

    dialog.show();
}

//Open cancel dialog
    private void openConfirmDialog() {
        // Only No dismisses this dialog. Yes leaves it open while the request runs, and the
        // cancel_booking reply finishes the activity on both success and failure.
        final Dialog dialog = new Dialog(ShowAcceptBookingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_layout);
        dialog.setCancelable(false);

        // Kept in a field so the Yes listener can read the current selection.
        rg =  (RadioGroup) dialog.findViewById(R.id.rg);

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
                // When nothing is checked, the id is -1, findViewById returns null and
                // indexOfChild returns -1. That case falls to the final else and sends "No
                // information received".
                int selectedId = rg.getCheckedRadioButtonId();
                rb = (RadioButton) dialog.findViewById(selectedId);
                int index=rg.indexOfChild(rb);


                boolean isBooking = getSharedPreferences("Driveup", MODE_PRIVATE)
                .getBoolean("isBooked", false);

                // isBooked true sends "after_accept"; false or never written sends
                // "before_accept".
                if(isBooking){
                    cancel_type="after_accept";
                }
                else{
                    cancel_type="before_accept";
                }

                // indexOfChild counts every child of the RadioGroup. Index 0 to 2 map to the first
                // three reasons, and any other index sends the fourth reason.
                if (index == 0) {
                    LoaderClass loaderClass1 = new LoaderClass(ShowAcceptBookingActivity.this, ShowAcceptBookingActivity.this,
                            "cancel_booking");
                    loaderClass1.execute(Constant_url.cancel_booking_url, booking_id,
                            "Drive Late",cancel_type);

                } else if (index == 1) {
                    LoaderClass loaderClass1 = new LoaderClass(ShowAcceptBookingActivity.this, ShowAcceptBookingActivity.this,
                            "cancel_booking");
                    loaderClass1.execute(Constant_url.cancel_booking_url, booking_id,
                            "Driver did not turn up",cancel_type);

                } else if (index == 2) {
                    LoaderClass loaderClass1 = new LoaderClass(ShowAcceptBookingActivity.this, ShowAcceptBookingActivity.this, "cancel_booking");
                    loaderClass1.execute(Constant_url.cancel_booking_url, booking_id,
                            "Change in plan",cancel_type);
                } else {
                    LoaderClass loaderClass1 = new LoaderClass(ShowAcceptBookingActivity.this, ShowAcceptBookingActivity.this, "cancel_booking");
                    loaderClass1.execute(Constant_url.cancel_booking_url, booking_id,
                            "No information received",cancel_type);
                }


            }
        });
        dialog.show();
    }

    @Override
    public void onTaskComplete(Object result, String type_result) {

        // The switch key is the tag string that was passed to the LoaderClass constructor.
        switch (type_result) {

            case "driverDetails":
                try {
                    // The reply's toString is parsed as JSON. A parse failure or a missing key
                    // only prints the stack trace and leaves the screen unchanged.
                    JSONObject jObject = new JSONObject(result.toString());
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");

                    // Code "1" fills the screen, "102" logs the user out, and any other code just
                    // shows the server message.
                    if (code.equals("1")) {
                        JSONArray jsonArray = jObject.getJSONArray("list");
                        // Only the first list entry is used. An empty list throws JSONException,
                        // which is caught below.
                        JSONObject jobj = jsonArray.getJSONObject(0);
                        // A status of "2" or "3" is treated as a cancelled ride. Pressing Ok
                        // closes this screen.
                        if(jobj.getString("status").equals("2")||jobj.getString("status").equals("3")){
                            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(ShowAcceptBookingActivity.this);
                            alertDialog2.setMessage("Your Ride is cancelled");
                            alertDialog2.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                            alertDialog2.show();
                        }else{
                            String name = jobj.getString("name");
                            String img = jobj.getString("user_img");
                            String travel_type = jobj.getString("travel_type");

                            mobile=jobj.getString("mob");
                            // travel_type "1" shows One Way and "2" shows Round Trip. Any other
                            // value shows Outstation.
                            if(travel_type.equals("1")){
                                txtRideStatus.setText("One Way");
                            }else if(travel_type.equals("2")){
                                txtRideStatus.setText("Round Trip");
                            }else {
                                txtRideStatus.setText("Outstation");
                            }

                            // The URL is IMAGE_PATH_DRIVER followed by the img string. A failed
                            // load shows ic_person, and CircleTransform crops the image to a
                            // circle.
                            Picasso.with(ShowAcceptBookingActivity.this)
                                    .load(Constant_url.IMAGE_PATH_DRIVER + img)
                                    .error(R.drawable.ic_person)
                                    .transform(new CircleTransform())
                                    .into(imgUserProfile);

                            // In booking mode txtDate shows the driver's phone number, the same
                            // value the contact row dials.
                            txtDate.setText(mobile);

                            txtName.setText(name);

                            txtExpirydate.setText("License Expiry Date :"+jobj.getString("exp_date"));
                            txtDrivingLicense.setText("Driving License :"+jobj.getString("dl"));

                        }


                    }else if (code.equals("102")){
                        FunctionConstant.logoutmethod(ShowAcceptBookingActivity.this);
                        Toast.makeText(ShowAcceptBookingActivity.this, status, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(ShowAcceptBookingActivity.this, status, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;


            case "cancel_booking":
                try {
                    JSONObject object_cncl=new JSONObject(result.toString());
                    // On success the global flags are set and isBooked is cleared, so the next
                    // cancel is classed as before_accept. commit writes synchronously before the
                    // screen closes.
                    if (object_cncl.getString("code").equals("1")) {
                        VariableConstant.isCanceled=true;
                        VariableConstant.isActivity=false;
                        editor.putBoolean("isBooked",false);
                        editor.commit();
                        // finish only schedules teardown, so the toast created after it is still
                        // shown.
                        finish();
                        Toast.makeText(this, object_cncl.getString("message"), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(this, object_cncl.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;


            case "get_driver_lat_long":
                try {
                    JSONObject jObject = new JSONObject(result.toString());
                    // Only code "1" is acted on. An empty lat or log string skips opening the map.
                    if(jObject.getString("code").equals("1")){
                        mapsLat=jObject.getString("lat");
                        mapsLog=jObject.getString("log");
                        if(!mapsLat.equals("")&&!mapsLog.equals("")){
                            // The user position is the start and the driver position the
                            // destination. For example, origin 0.0,0.0 after a GPS failure and a
                            // driver at "12.5","77.1" give saddr=0.0,0.0&daddr=12.5,77.1.
                            // ACTION_VIEW hands the URL to whichever app handles it.
                            Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr=" + userLat + "," + userLong + "&daddr=" + mapsLat + "," + mapsLog));
                            startActivity(intent2);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;



        }


    }


    @Override
    public void onBackPressed() {
        // Back always opens Home. finishAffinity then closes this activity and those below it with
        // the same affinity, so back cannot return to earlier booking screens.
        Intent i = new Intent(ShowAcceptBookingActivity.this, Home.class);
        startActivity(i);
        finishAffinity();
    }

}
