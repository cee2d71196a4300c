/*
 * Shows a ride summary built from Intent extras, requests the fare as soon as it opens, and lets
 * the user confirm or cancel the booking. onCreate sends a "getfare" request through LoaderClass,
 * fills the summary views and wires the buttons. Confirm sends "book_driver", and the cancel row
 * opens a reason dialog that sends "cancel_booking". All three replies arrive in onTaskComplete,
 * which updates the layout and stores booking state in two preference files: the
 * "isBooked"/"isStart" flags in "Driveup", and the booking id, fare and status message in
 * "BOOKING_DETAILS". onResume and onPause read this state and shared static flags to refresh the
 * message or close the screen.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Constant_url.InternetConnection;
import lorbera.driveme.Constant_url.VariableConstant;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFare extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView listviewcar;

    TextView txt_address, txtMsg, txtMsg1, txtMsg2, txt_carname,
            txt_estimateusage, txt_datetime, txt_address_des,
            txt_price, txt_destinationaddress, txt_cancel, txt_promocode,
            txtviecarename, txt_carnumber;


    /**
     * Holds the booking id, fare and status message; editor1 writes to it, and the cancel dialog
     * reads the booking id back from it.
     */
    SharedPreferences bookingPreference;
    TextView btnsubmit;
    /**
     * sharedPref and sharedPreferences both open the "Driveup" file; editor writes the isBooked
     * and isStart flags through sharedPref.
     */
    SharedPreferences sharedPref;
    LinearLayout linear6, linear5, linearCancel, lnr_fare_chart, lnr_help;
    SharedPreferences.Editor editor,editor1;
    RadioGroup rg;
    RadioButton rb;

    String AuthToken;
    RelativeLayout rel_button;
    View viewLine;
    RelativeLayout parentLayout,relativeAfterBooking;
    SharedPreferences sharedPreferences;

    /**
     * Set to "after_accept" or "before_accept" from the isBooked flag just before each cancel
     * request.
     */
    String cancel_type = "";

    /**
     * hours may be rewritten from days to hours for outstation trips, and latd/logd are cleared
     * for round trips, before the booking request uses them.
     */
    String hours = "",logd="",mins="",hrs="",type="",lats="",logs="",car_number="",latd="";
    String msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_getfare);
        findview();

        // Called before setFonts, which applies FunctionConstant.hlType and hbType to the views.
        FunctionConstant.getFonts(this);
        bookingPreference = getSharedPreferences("BOOKING_DETAILS", Context.MODE_PRIVATE);
        editor1 = bookingPreference.edit();

        setFonts();
        // The destination row starts hidden and is shown only when a non-empty destination address
        // arrives.
        linear6.setVisibility(View.GONE);

        // Touching outside the window does not close the activity.
        setFinishOnTouchOutside(false);
        sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);
        editor = sharedPref.edit();

        Intent intent = getIntent();
        sharedPreferences = getSharedPreferences("Driveup", Context.MODE_PRIVATE);
        AuthToken = sharedPreferences.getString("AuthToken", "");

        // The caller must supply pickup_address, destination_address, car_type, car_number and
        // type; the code below calls methods on them, and a missing extra would be null and throw.
        String pickup_address = intent.getStringExtra("pickup_address");
        String destination_address = intent.getStringExtra("destination_address");
        String date = intent.getStringExtra("date");
        String time = intent.getStringExtra("time");
        String Fare = intent.getStringExtra("fare");
        hours = intent.getStringExtra("hours");
        String car_type = intent.getStringExtra("car_type");
        String car_name = intent.getStringExtra("car_name");
        car_number = intent.getStringExtra("car_number");
        lats= intent.getStringExtra("lats");
        logs = intent.getStringExtra("logs");
        latd= intent.getStringExtra("latd");
        logd = intent.getStringExtra("logd");
        type = intent.getStringExtra("type");
        msg = intent.getStringExtra("msg");
        mins = intent.getStringExtra("mins");
        hrs = intent.getStringExtra("hrs");

        String booking_type = intent.getStringExtra("booking_type");

        txtMsg.setText(msg);

        // The fare is requested before the views are filled, and the reply is handled in the
        // "getfare" case. The parameters are URL, date, time, hours, car type, pickup,
        // destination, car name, user id and trip type.
        LoaderClass mLoaderClass = new LoaderClass(GetFare.this, GetFare.this, "getfare");
        mLoaderClass.execute(
                Constant_url.getfare_url,
                date,
                time,
                hours+"" ,
                car_type.toString(),
                pickup_address.toString(),
                destination_address.toString(),
                car_name,
                sharedPref.getString("id",""),
                type
        );
        if (destination_address.length() > 0) {
            linear6.setVisibility(View.VISIBLE);
            txt_address_des.setText(destination_address);
        }

        // Date and time are joined with "@", so "12/05" and "10:30" display as "12/05@10:30".
        txt_datetime.setText(date + "@" + time);
        txt_address.setText(pickup_address);
        txt_carname.setText(car_name+" ("+car_type+")");

        // Type "1" is labelled one way, "2" round trip, and any other value outstation.
        if(type.equals("1")){

        txtMsg2.setText("ONE WAY");
            txt_estimateusage.setText("Estimate Usage\n"+hrs+" hours "+mins+" mins");

        }
        else if(type.equals("2")){
            txtMsg2.setText("ROUND TRIP");
            txt_estimateusage.setText("Estimate Usage\n"+hrs+" hours "+mins+" mins");
            // A round trip drops the destination coordinates, so the booking request sends empty
            // latd and logd.
            logd = "";
            latd = "";
        }
        else {
            txtMsg2.setText("OUTSTATION");
            // For outstation trips the same hrs and mins extras are shown as days and hours.
            txt_estimateusage.setText("Estimate Usage\n"+hrs+" days "+mins+" hours");
            // Converts days to hours for the booking request; for example, hours "1.5" becomes
            // 36.0 and then "36.00". Locale.US guarantees a dot as the decimal separator. This
            // runs after the fare request, so that request got the raw day count. A non-numeric
            // value throws NumberFormatException.
            float dayTohours = Float.parseFloat(hours)*24;
            hours = String.format(Locale.US, "%.2f", dayTohours);
        }

        // The car number row and its text are shown only for a non-empty number and hidden
        // otherwise.
        if (car_number.length() > 0) {
            linear5.setVisibility(View.VISIBLE);
            txt_carnumber.setVisibility(View.VISIBLE);
            txt_carnumber.setText(car_number);
        } else {
            linear5.setVisibility(View.GONE);
            txt_carnumber.setVisibility(View.GONE);
        }
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline the tap does nothing, and no message is shown.
                if (InternetConnection.isNetworkAvailable(GetFare.this)) {
                    String url = Constant_url.bookride_url;
                    // Sends the possibly converted hours and cleared coordinates. The parameters
                    // are URL, user id, date, time, hours, car type, car name, pickup and
                    // destination coordinates, trip type, booking type and car number.
                    LoaderClass mLoaderClass = new LoaderClass(GetFare.this, GetFare.this, "book_driver");
                    mLoaderClass.execute(url, sharedPref.getString("id",""), date, time,hours
                            , car_type, car_name, lats,logs,latd,logd,type,booking_type,car_number);
                }
            }
        });
        // This only closes the screen; the server cancel flow goes through linearCancel and
        // openConfirmDialog.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
             linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfirmDialog();
            }
        });
        lnr_fare_chart.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GetFare.this, Fare_chart.class);
                startActivity(i);
            }
        });
        lnr_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GetFare.this, Help.class);
                startActivity(i);
            }
        });

    }


    /**
     * Must run right after setContentView, because every other method reads the fields it fills.
     */
    private void findview() {
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        txt_datetime = (TextView) findViewById(R.id.txtDate);

        txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtMsg1 = (TextView) findViewById(R.id.txtMsg1);
        txt_carname = (TextView) findViewById(R.id.txt_carname);
        txtMsg2 = (TextView) findViewById(R.id.txtMsg2);


        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        relativeAfterBooking = (RelativeLayout) findViewById(R.id.relativeAfterBooking);

        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_destinationaddress = (TextView) findViewById(R.id.txt_destinationaddress);
        txt_estimateusage = (TextView) findViewById(R.id.txt_estimateusage);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_carnumber = (TextView) findViewById(R.id.txt_carnumber);
        txtviecarename = (TextView) findViewById(R.id.txtviecarename);

        btnsubmit = (TextView) findViewById(R.id.txt_confirm);
        txt_address_des = (TextView) findViewById(R.id.txt_address_des);
        txt_promocode = (TextView) findViewById(R.id.txt_promocode);
        linear6 = (LinearLayout) findViewById(R.id.linear6);
        linear5 = (LinearLayout) findViewById(R.id.linear5);
        lnr_fare_chart = (LinearLayout) findViewById(R.id.lnr_fare_chart);
        lnr_help = (LinearLayout) findViewById(R.id.lnr_help);
        linearCancel = (LinearLayout) findViewById(R.id.linearCancel);
        rel_button = (RelativeLayout) findViewById(R.id.rel_button);
        viewLine = findViewById(R.id.viewLine);
    }

    private void setFonts() {
        txt_address.setTypeface(FunctionConstant.hlType);
        txtMsg1.setTypeface(FunctionConstant.hlType);
        txt_promocode.setTypeface(FunctionConstant.hlType);
        txtMsg2.setTypeface(FunctionConstant.hlType);
        txt_estimateusage.setTypeface(FunctionConstant.hlType);
        txt_datetime.setTypeface(FunctionConstant.hlType);

        // The price uses the bold typeface hbType, and the other views use hlType.
        txt_price.setTypeface(FunctionConstant.hbType);
        txt_carnumber.setTypeface(FunctionConstant.hlType);
        txt_cancel.setTypeface(FunctionConstant.hlType);

    }


    @Override
    public void onTaskComplete(Object result, String type_result) {
        switch (type_result) {
            case "book_driver":
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // On code "1", the layout switches to the post-booking state, isBooked is set
                    // in "Driveup", and the booking id and message are stored for later
                    // cancellation and onResume. Any other code changes nothing. commit writes
                    // synchronously, so onPause and the cancel dialog see the new values
                    // immediately.
                    if (object.getString("code").equals("1")) {
                        txtMsg.setText(getResources().getString(R.string.msg1));
                        btnsubmit.setVisibility(View.GONE);
                        txt_promocode.setVisibility(View.GONE);
                        rel_button.setVisibility(View.GONE);
                        relativeAfterBooking.setVisibility(View.VISIBLE);
                        viewLine.setVisibility(View.VISIBLE);
                        editor.putBoolean("isBooked", true);
                        editor.commit();
                        editor1.putString("booking_id",object.getString("booking_id"));
                        editor1.putString("msg",getResources().getString(R.string.msg1));
                        editor1.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "cancel_booking":
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("code").equals("1"))
                    {
                        // Only a successful cancel clears isBooked and isStart. Both branches
                        // close the activity, and the toast still appears because it is created
                        // from the activity context before teardown.
                        editor.putBoolean("isBooked", false);
                        editor.putBoolean("isStart", false);
                        editor.commit();
                        finish();
                        Toast.makeText(GetFare.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GetFare.this, object.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed leaves the activity open and shows a generic
                    // error.
                    Toast.makeText(GetFare.this, "Some error occurred", Toast.LENGTH_LONG).show();
                }
                break;
            case "getfare":
            try{
                JSONObject jObject = new JSONObject(result.toString());
                String code=jObject.getString("code");
                // The message is read before the code is checked, so a reply without "message"
                // throws even when the code is "1".
                String status=jObject.getString("message");
                if(code.equals("1")){
                    String fare = jObject.getString("fare");
                    // The fare is shown with a rupee prefix and stored in "BOOKING_DETAILS"; any
                    // other code shows the server message instead.
                    txt_price.setText("₹"+fare);
                    editor1.putString("fare",fare);
                    editor1.commit();

                }
                else{
                    Toast.makeText(GetFare.this,status,Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Builds a non-cancelable reason dialog, so only Yes or No can close it.
     */
    private void openConfirmDialog() {
        final Dialog dialog = new Dialog(GetFare.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel_layout);
        dialog.setCancelable(false);
        TextView txtNo;

        rg = (RadioGroup) dialog.findViewById(R.id.rg);
        txtNo = (TextView) dialog.findViewById(R.id.txtNo);
        TextView txt_yes = (TextView) dialog.findViewById(R.id.txtYes);

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When no radio button is checked, the id is -1, findViewById returns null, and
                // indexOfChild gives -1. That falls to the last branch and sends "No information
                // received".
                int id = rg.getCheckedRadioButtonId();
                rb = (RadioButton) dialog.findViewById(id);
                int radioIndex = rg.indexOfChild(rb);
                // Reads the preference fresh rather than a field, so it sees an isBooked value
                // committed by an earlier book_driver reply.
                boolean checked = getSharedPreferences("Driveup", Context.MODE_PRIVATE).getBoolean("isBooked", false);

                if(checked)
                {
                    cancel_type="after_accept";
                }
                else {
                    cancel_type="before_accept";
                }

                // The reason sent depends on each radio button's position in dialog_cancel_layout,
                // so reordering the buttons changes which reason goes to the server.
                if (radioIndex == 0) {

                    LoaderClass mLoaderClass = new LoaderClass(GetFare.this, GetFare.this, "cancel_booking");
                    // The booking id defaults to an empty string when no booking has been stored
                    // yet.
                    mLoaderClass.execute(
                            Constant_url.cancel_booking_url,
                            bookingPreference.getString("booking_id", ""),
                            "Drive Late",
                            cancel_type
                    );

                } else if (radioIndex == 1) {
                    LoaderClass mLoaderClass = new LoaderClass(GetFare.this, GetFare.this, "cancel_booking");
                    mLoaderClass.execute(
                            Constant_url.cancel_booking_url,
                            bookingPreference.getString("booking_id", ""),
                            "Driver did not turn up",
                            cancel_type);

                } else if (radioIndex == 2) {
                    LoaderClass mLoaderClass = new LoaderClass(GetFare.this, GetFare.this, "cancel_booking");
                    mLoaderClass.execute(
                            Constant_url.cancel_booking_url,
                            bookingPreference.getString("booking_id", ""),
                            "Change in plan",
                            cancel_type);

                } else {
                    LoaderClass mLoaderClass = new LoaderClass(GetFare.this, GetFare.this, "cancel_booking");
                    mLoaderClass.execute(
                            Constant_url.cancel_booking_url,
                            bookingPreference.getString("booking_id", ""),
                            "No information received",
                            cancel_type
                    );


                }

                // The dialog closes at once; the outcome arrives later in the "cancel_booking"
                // case.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers calls to the admin and police numbers shown in the dialog's own text views, a chat
     * screen, and a close button.
     */
    private void openHelpDialog() {
        final Dialog dialog = new Dialog(GetFare.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help_options);
        dialog.setCancelable(false);


        final TextView txt_admin_mobile = (TextView) dialog.findViewById(R.id.txt_admin_mobile);
        final TextView txt_Call_police = (TextView) dialog.findViewById(R.id.txt_Call_police);
        final LinearLayout lnr_call_admin = (LinearLayout) dialog.findViewById(R.id.lnr_call_admin);
        LinearLayout lnr_call_police = (LinearLayout) dialog.findViewById(R.id.lnr_call_police);
        LinearLayout lnr_chat = (LinearLayout) dialog.findViewById(R.id.lnr_chat);
        Button btnclose = (Button) dialog.findViewById(R.id.btnclose);

        lnr_call_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL needs CALL_PHONE; when that permission is not granted the tap does
                // nothing, and no permission request is made.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_admin_mobile.getText().toString().trim()));
                if (ActivityCompat.checkSelfPermission(GetFare.this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        lnr_call_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_Call_police.getText().toString().trim()));
                if (ActivityCompat.checkSelfPermission(GetFare.this,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        lnr_chat.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GetFare.this, ChatPage.class);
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


    @Override
    protected void onResume() {
        super.onResume();
        // This is false when the "msg" extra was absent (null); otherwise the message stored in
        // "BOOKING_DETAILS" replaces the Intent text, such as the confirmation after booking.
        if(msg instanceof String) {
            txtMsg.setText(bookingPreference.getString("msg",""));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A shared static flag that is reset before finishing, so only one pause consumes it.
        if(VariableConstant.isCanceled)
        {
            VariableConstant.isCanceled = false;
            finish();
        }
        // When isActivity is false and a booking is recorded, the screen closes whenever it is
        // paused.
        if(!VariableConstant.isActivity)
        {
            if(sharedPref.getBoolean("isBooked", false))
            {
                finish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes the screen directly without calling the superclass.
        finish();
    }
}
