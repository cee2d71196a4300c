/*
 * Collects name, email, password, confirmation and referral code for a new account, checks them on
 * the device and posts them to the registration URL through LoaderClass, whose reply arrives in
 * onTaskComplete under the tag given at construction. A success reply (code "1") saves the
 * returned id, name, mobile, email and AuthToken in the "Driveup" preferences, opens Home and
 * closes this screen; any other code only shows the server message. A "mobileverification" reply
 * starts OtpVerification with request code 3, and its answer returns through onActivityResult.
 * Between onStart and onStop the activity is reachable through instance(), so incoming SMS text
 * can be handed to recivedSms.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Home;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

// ############## Activity to register the user ###############################

public class Registration extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener<String> {

    /**
     * edtotp is not in the activity layout; it is bound only when showVerificationDialog inflates
     * the custom dialog.
     */
    EditText etUsername, etmobile, etemail, etpassword, etcnpassword, etreferalcode, edtotp;
    TextView check, txtMsg, txtOption, txthead, leftarrow, txtverify;
    /**
     * Non-null only between onStart and onStop, so callers of instance() get null whenever this
     * screen is not started.
     */
    static Registration inst;
    Button btn_submit;
    /**
     * verificationcode is filled from the server's veri_code in the mobileverification reply, and
     * both recivedSms and the dialog compare input against it.
     */
    String inputcode = "", verificationcode, veri_code = "8090";
    /**
     * Becomes true only when the OTP screen returns status "Verified".
     */
    boolean varifStatus = false;
    /**
     * Starts empty, is replaced in onCreate by the intent extra (null when absent) and by the
     * typed number in the txtverify branch; Launchtask sends the typed field instead when this is
     * null.
     */
    String mobile = "";

    public static Registration instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Findviewbyid();

        // getStringExtra returns null when the extra is missing, which makes Launchtask fall back
        // to the etmobile text.
        mobile = getIntent().getStringExtra("mobile"); // mobile number passed in with the intent

        // Must run before setFonts, which reads FunctionConstant.hlType.
        FunctionConstant.getFonts(this);
        setFonts();

    }

    // initialize xml views
    private void Findviewbyid() {
        leftarrow = (TextView) findViewById(R.id.leftarrow);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtOption = (TextView) findViewById(R.id.txtOption);
        txthead = (TextView) findViewById(R.id.txthead);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etmobile = (EditText) findViewById(R.id.etmobile);
        etemail = (EditText) findViewById(R.id.etemail);
        etpassword = (EditText) findViewById(R.id.etpassword);
        etcnpassword = (EditText) findViewById(R.id.etcnpassword);
        etreferalcode = (EditText) findViewById(R.id.etreferalcode);

        txthead.setText("Sign up");
        // The icon font makes the arrow view's text render as a glyph instead of plain characters.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        leftarrow.setTypeface(font);

        // Both views share this activity's onClick, which tells them apart by view id.
        leftarrow.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    // set fonts to the installed type font
    private void setFonts() {

        txtMsg.setTypeface(FunctionConstant.hlType);
        txtOption.setTypeface(FunctionConstant.hlType);
        btn_submit.setTypeface(FunctionConstant.hlType);
        etUsername.setTypeface(FunctionConstant.hlType);
        etemail.setTypeface(FunctionConstant.hlType);
        etpassword.setTypeface(FunctionConstant.hlType);
        etcnpassword.setTypeface(FunctionConstant.hlType);
        etreferalcode.setTypeface(FunctionConstant.hlType);
    }

    // keep a reference so an incoming sms can be passed to this activity
    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        inst = null;
    }

    // when any sms recieved
    public void recivedSms(String message) {
        // Fills the code box only when the message contains the last server code, e.g.
        // verificationcode "1234" and message "Your code is 1234" put "1234" into edtotp.
        if (message.contains(verificationcode)) {
            edtotp.setText(verificationcode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtverify:

                // Checks only presence and an exact length of 10 characters; "98765" gets the
                // valid-number toast, and this branch sends no request.
                mobile = etmobile.getText().toString();
                if (mobile.equals("")) {
                    Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_LONG).show();
                } else if (mobile.length() != 10) {
                    Toast.makeText(this, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                }
                break;


            case R.id.btn_submit:
                // Checks run in order: name and email not blank, then email pattern, then password
                // equals confirmation; Launchtask runs only if all three pass.
                if (etUsername.getText().toString().trim().length() > 0 && etemail.getText().toString().trim().length() > 0) {

                    // The pattern sees the untrimmed text, so an email with a trailing space
                    // passes the blank check but fails here.
                    if (Patterns.EMAIL_ADDRESS.matcher(etemail.getText().toString()).matches()) {
                        // Two empty fields compare equal, so an empty password passes this check.
                        if (etpassword.getText().toString().equals(etcnpassword.getText().toString()))
                            Launchtask();
                        else
                            Toast.makeText(this, "Passwords do not match.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Enter valid email address.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please enter your Name and Email.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.leftarrow:
                onBackPressed();
                break;
        }
    }

    // request the webservices to register new user
    public void Launchtask() {

        LoaderClass loaderClass = new LoaderClass(Registration.this, Registration.this, "register");
        // Order of values after the URL is name, mobile, email, password, referral code; the
        // "register" tag routes the reply to the matching case in onTaskComplete.
        loaderClass.execute(Constant_url.Registration_url, etUsername.getText().toString(), mobile != null ? mobile : etmobile.getText().toString(), etemail.getText().toString(), etpassword.getText().toString(), etreferalcode.getText().toString());
    }

    // result of the otp verification screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the startActivityForResult call in the mobileverification branch.
        if (resultCode == RESULT_OK && requestCode == 3) {
            // Any status other than "Verified" closes the registration screen.
            if (data.getStringExtra("status").equals("Verified")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Mobile Number Verified", Toast.LENGTH_LONG);
                toast.show();
                varifStatus = true;
            } else {
                finish();
            }
        }
    }

    //result parsing
    @Override
    public void onTaskComplete(String result, String type_result) {
        String code, status;

        // Dispatches on the tag this activity gave LoaderClass when starting the request.
        switch (type_result) {
            case "register":
                try {
                    // getString throws JSONException for a missing key, so a success reply lacking
                    // any field lands in the catch with the generic toast and nothing is saved.
                    JSONObject jObject = new JSONObject(result);
                    code = jObject.getString("code");
                    status = jObject.getString("message");
                    if (code.equals("1")) {

                        String id = jObject.getString("id");
                        String name = jObject.getString("name");
                        // This local shadows the mobile field and holds the number the server
                        // returned.
                        String mobile = jObject.getString("mobile");
                        String email = jObject.getString("email");
                        String AuthToken = jObject.getString("AuthToken");

                        SharedPreferences sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        editor.putString("id", id);
                        editor.putString("name", name);
                        editor.putString("mobile", mobile);
                        editor.putString("email", email);
                        editor.putString("AuthToken", AuthToken);
                        // commit writes synchronously, so the values are stored before Home starts
                        // and reads them.
                        editor.commit();
                        Toast.makeText(Registration.this, status, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(this, Home.class);
                        startActivity(i);
                        // Finishing removes sign-up from the back stack, so Back from Home does
                        // not return here.
                        finish();

                    } else {
                        Toast.makeText(Registration.this, status, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Registration.this, "Some error occurred", Toast.LENGTH_LONG).show();
                }
                break;

            case "mobileverification":
                try {
                    JSONObject jObject = new JSONObject(result);
                    code = jObject.getString("code");
                    // This reply's text is under "status", while the register reply uses
                    // "message".
                    status = jObject.getString("status");
                    if (code.equals("1")) {
                        // Kept so recivedSms and the dialog's Done button can match the code.
                        verificationcode = jObject.getString("veri_code");
                        Intent intent = new Intent(Registration.this, OtpVerification.class);
                        intent.putExtra("code", jObject.getString("veri_code"));
                        startActivityForResult(intent, 3);

                    } else {
                        etmobile.requestFocus();
                        // Shows the server's reason as an error on the mobile field.
                        etmobile.setError(status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showVerificationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Registration.this);
        LayoutInflater inflater = getLayoutInflater();
        // Null parent because the AlertDialog supplies the container for this view.
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);
        edtotp = (EditText) dialogView.findViewById(R.id.edit1);
        Button button = (Button) dialogView.findViewById(R.id.btnsubmit);

        // The layout's own button is hidden; the dialog's positive button does the check instead.
        button.setVisibility(View.GONE);

        dialogBuilder.setCancelable(false);

        dialogBuilder.setTitle("Verification");
        dialogBuilder.setMessage("Verification code sent to your mobile number " + mobile);
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        final AlertDialog b = dialogBuilder.create();
        b.show();
        // getButton returns the button only after show(); replacing its listener stops the
        // automatic dismiss, so a wrong code leaves the dialog open.
        Button pos = b.getButton(DialogInterface.BUTTON_POSITIVE);

        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputcode = edtotp.getText().toString();

                // Exact string match with no trimming, so " 1234" does not equal "1234".
                if (verificationcode.equals(inputcode)) {
                    etmobile.setError(null);
                    b.dismiss();
                } else {
                    edtotp.setError("Enter correct code");
                }

            }
        });

    }


}
