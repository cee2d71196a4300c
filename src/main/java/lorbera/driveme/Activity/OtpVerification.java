/*
 * Verifies a mobile number with a one-time code and logs the user in. The code is typed by hand or
 * filled in by the nested SMS receiver through the static edtVerify field. Submit sends the mobile
 * number and code to the login endpoint, and resend asks for a new code for the same number.
 * Depending on its code, the login reply does one of three things. It can save the profile and
 * token in the "Driveup" preferences and open Home, it can log out or only show the message, or it
 * can hand the number to Registration.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Constant_url.InternetConnection;
import lorbera.driveme.Home;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerification extends Activity  implements AsyncTaskCompleteListener<String> {
    TextView txt_displaymessage;
    /**
     * This is static so the receiver can reach it without an activity reference, and it is set in
     * onCreate and cleared in onDestroy.
     */
    public static  EditText edtVerify;
    Button btnSubmit,btnResend;
    String mobile_number,code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_verification);
        // The soft keyboard stays hidden when the screen opens until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Typeface type = Typeface.createFromAsset(getAssets(), "hl.ttf");
        txt_displaymessage=(TextView)findViewById(R.id.txt_displaymessage);
        txt_displaymessage.setTypeface(type);
        edtVerify=(EditText)findViewById(R.id.edtVerify);
        edtVerify.setTypeface(type);
        btnResend = (Button) findViewById(R.id.btnResend);
        btnResend.setTypeface(type);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(type);

        Intent intent = getIntent();
        // Bundle.getString with a default returns "" instead of null when the extra is absent, and
        // mobile_number is sent by both requests.
        code=intent.getExtras().getString("otp_code", "");
        mobile_number=intent.getExtras().getString("mobile", "");

        if(code==null){
            Toast.makeText(OtpVerification.this,"Please Enter a Mobile Number",Toast.LENGTH_LONG).show();
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the server checks the typed code at login; an empty field is refused here
                if(edtVerify.getText().toString().trim().length() > 0) {
                    // Connectivity is checked before any request, so an offline tap only shows a
                    // toast.
                    if (InternetConnection.isNetworkAvailable(OtpVerification.this)) {
                        Launchtask();
                    } else
                        Toast.makeText(OtpVerification.this,"No Internet Connection", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(OtpVerification.this, "Incorrect code..Please enter correct code", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetConnection.isNetworkAvailable(OtpVerification.this)) {
                    LaunchtaskResendOtp();
                } else
                    Toast.makeText(OtpVerification.this,"No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    // the SMS receiver fills the field only while this screen is open
    @Override
    protected void onDestroy() {
        super.onDestroy();
        edtVerify = null;
    }

    public void Launchtask() {
        LoaderClass loaderClass =new LoaderClass(OtpVerification.this,OtpVerification.this,"login");
        // Sends the mobile number from the intent with the trimmed code, and the reply returns
        // under the "login" tag.
        loaderClass.execute(Constant_url.login_url, mobile_number, edtVerify.getText().toString().trim());
    }

    public void LaunchtaskResendOtp(){
        // Resend sends only the mobile number, and its reply is handled under type_get_otp.
        LoaderClass loaderClass =new LoaderClass(OtpVerification.this,this,"type_get_otp");
        loaderClass.execute(Constant_url.url_resend_otp, mobile_number);
    }

    @Override
    public void onTaskComplete(String result, String type_result) {
        switch (type_result) {
            case "login":
                try {
                    JSONObject jObject = new JSONObject(result);
                    // This local hides the code field that holds the intent extra, and here it is
                    // the server's reply code.
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");
                    if (code.equals("1")) {
                        String id = jObject.getString("id");
                        String name = jObject.getString("name");
                        // Read only so that a reply without mobile fails into the catch, since the
                        // saved mobile comes from the intent.
                        jObject.getString("mobile");
                        String email = jObject.getString("email");
                        String AuthToken = jObject.getString("AuthToken");
                        SharedPreferences sharedPref=getSharedPreferences("Driveup", MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPref.edit();
                        editor.putString("id",id);
                        editor.putString("name",name);
                        editor.putString("mobile",mobile_number);
                        editor.putString("email",email);
                        editor.putString("AuthToken",AuthToken);
                        // commit writes synchronously, so the profile and AuthToken are saved
                        // before Home starts.
                        editor.commit();

                        Toast.makeText(OtpVerification.this,status, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(OtpVerification.this,Home.class));
                        finish();
                    } else {
                        if(code.equals("102")) {
                            FunctionConstant.logoutmethod(this);
                            Toast.makeText(OtpVerification.this,status, Toast.LENGTH_LONG).show();
                        }else if(code.equals("01")) {
                            Toast.makeText(OtpVerification.this,status, Toast.LENGTH_LONG).show();
                        }else{
                            // Any other code passes the mobile number to Registration and closes
                            // this screen.
                            Intent i = new Intent(OtpVerification.this, Registration.class);
                            i.putExtra("mobile", mobile_number);
                            startActivity(i);
                            finish();
                            Toast.makeText(OtpVerification.this,status, Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OtpVerification.this,"Some error occurred", Toast.LENGTH_LONG).show();
                }
                break;

            case "type_get_otp":
                try {
                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");
                    // Success needs no action in the app, a failure shows the server message, and
                    // a parse error is only printed.
                    if (code.equals("1")) {
                        // the new code arrives by SMS; the server checks it at login

                    } else {

                        Toast.makeText(OtpVerification.this,status, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }
    public static class Broadcast extends BroadcastReceiver {
        IntentFilter filter = new IntentFilter("lorbera.driveme.Activity");
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                    try {
                        // Each element of the pdus extra is one raw SMS PDU, and a long message
                        // can take several of them.
                        Object[] pdusObj =  (Object[]) extras.get("pdus");
                        for (int i = 0; i < pdusObj.length; i++) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            String senderNum = currentMessage.getDisplayOriginatingAddress();
                            // Only messages whose display sender contains the fixed marker are
                            // read, and all others are skipped.
                            if(senderNum.contains("SOCYTO")){
                                String message = currentMessage.getDisplayMessageBody();
                                // Removes every non-digit, so a body like "Your code is 4821."
                                // becomes "4821", and any other digits in the text are kept as
                                // well.
                                String vcode=message.replaceAll("[^0-9]", "");
                                edtVerify.setText(vcode);
                                // the message body holds the one-time code, so only the sender is logged
                                Log.i("SmsReceiver", "senderNum: " + senderNum);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a missing pdus extra or a cleared field, is logged
                        // and the broadcast is otherwise ignored.
                        Log.e("SmsReceiver", "Exception smsReceiver" +e);
                    }
            }
        }
    }
}
