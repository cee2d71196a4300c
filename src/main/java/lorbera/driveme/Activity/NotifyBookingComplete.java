/*
 * Shows the summary of a finished booking, offers a fare breakup, and then asks the rider to rate
 * the driver. onCreate sends a details request for the booking id taken from the launching intent.
 * The reply fills the views and stores driver data and breakup strings in fields, which the pay
 * label, the breakup row and the back button later pass to the two dialogs. Every server reply
 * comes back through onTaskComplete, which branches on the tag given when the request was started.
 * After a successful rating, or when the rating dialog is closed, the activity clears its task and
 * opens Home.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Home;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;
import lorbera.driveme.customview.CircleTransform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyBookingComplete extends Activity implements AsyncTaskCompleteListener<String> {
    SharedPreferences sharedPref;
    String fare = "";
    String from = "";
    String time = "";
    String msg = "";
    String booking_id, notice_type;
    /**
     * These driver fields start as empty strings, so the rating dialog can open before the details
     * reply arrives.
     */
    String driver_name = "";
    String user_img = "";
    String driver_id = "";
    String user_id = "";
    String rate_driver = "";
    /**
     * These stay null until a successful details reply sets them, and each money value is stored
     * with the rupee sign already in front.
     */
    String ride_time, ride_time_amount, service_tax, subtotal, rounding_up, total;
    /**
     * This is set only after the rate-driver call succeeds, and onBackPressed reads it to choose
     * between leaving and asking for a rating.
     */
    Boolean rating_done = false;
    EditText edt_comments;
    TextView txtName, txt_price, txtmsg, txtCall, txtdriver_name, txtcar_Type, txttravel_type, txt_total_time, txt_breakup_info, txt_pay, txt_booking_done, txt_start_location, txt_started_time, txt_end_location, txt_end_time, txt_breakup;
    Button btnOk;
    ImageView imgUserProfile;
    Typeface font;
    RelativeLayout rel_break_up;
    LinearLayout lnr_booking_cancel;
    RatingBar ratingBar;
    /**
     * Holds the most recently opened rating dialog so that the rate-driver reply can dismiss it.
     */
    Dialog ratingDialog;

    @Override
    public void onTaskComplete(String result, String type_result) {
        // Each case matches a tag passed to LoaderClass, so a reply is parsed according to the
        // request that produced it.
        switch (type_result) {
            case "type_booking_details_complete":
                try {
                    JSONObject jObject = new JSONObject(result.toString());
                    // Code "1" means success, and a missing key anywhere below throws
                    // JSONException into the catch, which shows a generic error.
                    if (jObject.getString("code").equals("1")) {
                        // Status "5" only shows a completion notice and closes the screen when it
                        // is dismissed, and the views are left unfilled.
                        if (jObject.getString("status").equals("5")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setMessage("Your Ride is complete");
                            alertDialog.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                        } else {
                            txt_started_time.setText(jObject.getString("start_travel_time"));
                            txt_start_location.setText(jObject.getString("source_add"));
                            txt_end_time.setText(jObject.getString("end_travel_time"));
                            txt_end_location.setText(jObject.getString("dest_add"));
                            // For example, fare "250" is shown as "₹250" and total_hours "4" as "4
                            // hrs.", and the same fare key also feeds the breakup total.
                            txt_price.setText("\u20b9" + jObject.getString("fare"));
                            txtcar_Type.setText(jObject.getString("car_type"));
                            txttravel_type.setText(jObject.getString("travel_type"));
                            txt_total_time.setText(jObject.getString("total_hours") + " hrs.");
                            txtdriver_name.setText(jObject.getString("driver_name"));
                            fare = jObject.getString("fare");
                            ride_time = jObject.getString("total_hours") + " hrs.";
                            ride_time_amount = "\u20b9" + jObject.getString("acc_amount");
                            service_tax = "\u20b9" + jObject.getString("service_tax");
                            subtotal = "\u20b9" + jObject.getString("sub_total");
                            rounding_up = "\u20b9" + jObject.getString("round_fare");
                            total = "\u20b9" + jObject.getString("fare");
                            driver_name = jObject.getString("driver_name");
                            user_img = jObject.getString("driver_img");
                            driver_id = jObject.getString("driver_id");
                            Picasso.with(NotifyBookingComplete.this).load(Constant_url.IMAGE_PATH_DRIVER + jObject.getString("driver_img")).error(R.drawable.ic_person).transform(new CircleTransform()).into(imgUserProfile);
                        }
                    } else {
                        // Code "102" runs the shared logout helper and shows the server message,
                        // while any other failure code opens Home and finishAffinity closes this
                        // task's activities.
                        if(jObject.getString("code").equals("102")) {
                            FunctionConstant.logoutmethod(this);
                            Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show();
                        }else{
                            Intent i = new Intent(this, Home.class);
                            startActivity(i);
                            finishAffinity();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
                }
                break;
            // On success the server's driver fields replace those from the details reply and the
            // rating dialog opens at once, while a JSONException here is only printed.
            case "type_booking_payment_complete":
                try {
                    JSONObject jObject = new JSONObject(result.toString());
                    if (jObject.getString("code").equals("1")) {
                        Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show();
                        driver_name = jObject.getString("driver_name");
                        user_img = jObject.getString("user_img");
                        driver_id = jObject.getString("driver_id");
                        openRatingDialog(jObject.getString("driver_name"), jObject.getString("user_img"), jObject.getString("driver_id"));
                    } else {
                        Toast.makeText(this, jObject.getString("status"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "type_rate_driver":
                try {
                    JSONObject jObject = new JSONObject(result.toString());
                    if (jObject.getString("code").equals("1")) {
                        // This is set before leaving, so a later back press goes straight to Home.
                        rating_done = true;
                        Toast.makeText(this, jObject.getString("message"), Toast.LENGTH_LONG).show();
                        // Only the dialog most recently stored in ratingDialog is dismissed.
                        ratingDialog.dismiss();
                        Intent i = new Intent(this, Home.class);
                        startActivity(i);
                        finishAffinity();
                    } else {
                        Toast.makeText(this, jObject.getString("status"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_complete);
        // A touch outside the window does not finish the activity, so leaving goes through the
        // dialogs or the back button.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        // booking_id is the value sent with the details request below.
        booking_id = intent.getStringExtra("booking_id");
        notice_type = intent.getStringExtra("notice_type");
        msg = intent.getStringExtra("msg");
        from = intent.getStringExtra("from");
        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        imgUserProfile = (ImageView) findViewById(R.id.imgUserProfile);
        txtdriver_name = (TextView) findViewById(R.id.txtdriver_name);
        txt_started_time = (TextView) findViewById(R.id.txt_started_time);
        txt_start_location = (TextView) findViewById(R.id.txt_start_location);
        txt_end_time = (TextView) findViewById(R.id.txt_end_time);
        txt_end_location = (TextView) findViewById(R.id.txt_end_location);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txtcar_Type = (TextView) findViewById(R.id.txtcar_Type);
        txttravel_type = (TextView) findViewById(R.id.txttravel_type);
        txt_pay = (TextView) findViewById(R.id.txt_pay);
        txt_total_time = (TextView) findViewById(R.id.txt_total_time);
        rel_break_up = (RelativeLayout) findViewById(R.id.rel_break_up);
        txt_breakup_info = (TextView) findViewById(R.id.txt_breakup_info);
        txt_breakup = (TextView) findViewById(R.id.txt_breakup);
        txt_breakup.setTypeface(font);
        // The reply comes back to onTaskComplete under this tag, and that case fills the views
        // found above.
        LoaderClass loaderClass = new LoaderClass(this, this, "type_booking_details_complete");
        loaderClass.execute(Constant_url.get_booking_details_complete, booking_id);

        // Uses whatever driver data is stored, which is empty strings if the details reply has not
        // arrived yet.
        txt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRatingDialog(driver_name, user_img, driver_id);
            }
        });
        // Passes the stored breakup strings, which are still null until the details reply has
        // loaded them.
        rel_break_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBreakupDialog(ride_time, ride_time_amount, service_tax, subtotal, rounding_up, total);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (rating_done) {
            Intent i = new Intent(this, Home.class);
            startActivity(i);
            finishAffinity();
        } else {
            // Until a rating succeeds, back reopens the rating dialog instead of leaving, and each
            // press builds a new dialog that replaces ratingDialog.
            openRatingDialog(driver_name, user_img, driver_id);
        }
    }

    /**
     * The dialog has no title and cannot be cancelled, so only the close button dismisses it, and
     * the arguments are shown already formatted.
     */
    private void openBreakupDialog(String ride_time, String ride_time_amount, String service_tax, String subtotal, String rounding_up, String total) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_breakup_layout);
        dialog.setCancelable(false);
        TextView txt_ride_time = (TextView) dialog.findViewById(R.id.txt_ride_time);
        TextView txt_ride_time_amount = (TextView) dialog.findViewById(R.id.txt_ride_time_amount);
        TextView txt_service_tax = (TextView) dialog.findViewById(R.id.txt_service_tax);
        TextView txt_subtotal = (TextView) dialog.findViewById(R.id.txt_subtotal);
        TextView txt_rounding_up = (TextView) dialog.findViewById(R.id.txt_rounding_up);
        TextView txt_total = (TextView) dialog.findViewById(R.id.txt_total);
        Button btnclose = (Button) dialog.findViewById(R.id.btnclose);
        txt_ride_time.setText(ride_time);
        txt_ride_time_amount.setText(ride_time_amount);
        txt_service_tax.setText(service_tax);
        txt_subtotal.setText(subtotal);
        txt_rounding_up.setText(rounding_up);
        txt_total.setText(total);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, and the driver image loads into the dialog's own image view,
     * not the activity's.
     */
    private void openRatingDialog(String driver_name, String driver_img, final String driver_id_rate) {
        final Dialog dialog = new Dialog(this);
        ratingDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_driver);
        dialog.setCancelable(false);
        // The user id is read again from the "Driveup" preferences on each call, and a missing id
        // becomes an empty string in the request.
        sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);
        user_id = sharedPref.getString("id", "");
        ImageView imgUserProfile = (ImageView) dialog.findViewById(R.id.imgUserProfile);
        TextView txt_driver_name = (TextView) dialog.findViewById(R.id.txt_driver_name);
        edt_comments = (EditText) dialog.findViewById(R.id.edt_comments);
        Button btnclose = (Button) dialog.findViewById(R.id.btnclose);
        Button btnsubmit = (Button) dialog.findViewById(R.id.btnsubmit);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        txt_driver_name.setText(driver_name);
        // Shows ic_person if the image fails to load, and crops the picture to a circle.
        Picasso.with(NotifyBookingComplete.this).load(Constant_url.IMAGE_PATH_DRIVER + driver_img).error(R.drawable.ic_person).transform(new CircleTransform()).into(imgUserProfile);
        // Closing skips the rating and leaves for Home without setting rating_done.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(NotifyBookingComplete.this, Home.class);
                startActivity(i);
                finishAffinity();
            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoaderClass loaderClass = new LoaderClass(NotifyBookingComplete.this, NotifyBookingComplete.this, "type_rate_driver");
                // Sends driver id, user id, the rating as text (4 stars gives "4.0") and the
                // comment, and the reply is handled under type_rate_driver.
                loaderClass.execute(Constant_url.url_rate_driver, driver_id_rate, user_id, String.valueOf(ratingBar.getRating()), edt_comments.getText().toString());
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate_driver = String.valueOf(rating);
            }
        });
        dialog.show();
    }
}
