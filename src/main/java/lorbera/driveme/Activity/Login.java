/*
 * Signs a user in by mobile number. Submit accepts a number only when its trimmed text has exactly
 * 10 characters, then asks the server for an OTP and opens OtpVerification with that number on
 * success. Each network call goes through LoaderClass with a type tag. Every reply comes back to
 * onTaskComplete, which branches first on that tag and then on the reply's "code" field. A
 * forgot-password dialog sends the number typed into it, and only a successful reply closes that
 * dialog.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Home;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements AsyncTaskCompleteListener<String>, View.OnClickListener {

    /**
     * The number typed into etmobile is sent with the OTP request and passed on to
     * OtpVerification.
     */
    EditText etmobile, etpassword;
    TextView btnsubmit, txtMsg, txtOr, txtForgotPassword, txt_Tnc;
    /**
     * Kept as a field so that the "forgot" reply in onTaskComplete can dismiss the dialog.
     */
    Dialog dialog;
    RelativeLayout rel_Tnc;
    Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById();
        // getFonts is called before setFonts, which reads FunctionConstant.hlType and hbType.
        FunctionConstant.getFonts(this);
        setFonts();
    }


    /**
     * This no-argument method is separate from Activity.findViewById(int), and the calls inside it
     * resolve to the int version. It also registers this activity as the click listener for four
     * views, which onClick tells apart by id.
     */
    public void findViewById() {
        etmobile = (EditText) findViewById(R.id.etmobile);
        etpassword = (EditText) findViewById(R.id.etpassword);
        btnsubmit = (TextView) findViewById(R.id.btnsubmit);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        rel_Tnc = (RelativeLayout) findViewById(R.id.rel_Tnc);
        txt_Tnc = (TextView) findViewById(R.id.txt_Tnc);


        txtOr = (TextView) findViewById(R.id.txtOr);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        btn_register = (Button) findViewById(R.id.btn_register);

        btnsubmit.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        rel_Tnc.setOnClickListener(this);
    }

    /**
     * Every view uses hlType except txtOr, which uses hbType.
     */
    private void setFonts() {
        txt_Tnc.setTypeface(FunctionConstant.hlType);
        etmobile.setTypeface(FunctionConstant.hlType);
        etpassword.setTypeface(FunctionConstant.hlType);
        btnsubmit.setTypeface(FunctionConstant.hlType);
        txtMsg.setTypeface(FunctionConstant.hlType);
        txtOr.setTypeface(FunctionConstant.hbType);
        txtForgotPassword.setTypeface(FunctionConstant.hlType);
        btn_register.setTypeface(FunctionConstant.hlType);
    }

    @Override
    public void onTaskComplete(String result, String type_result) {
        switch (type_result) {
            case "login":
                try {
                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");

                    // On success the user's id, name, mobile and email are saved to "Driveup",
                    // where Help reads "id" as UserId. commit writes synchronously, so the values
                    // are stored before Home starts. finish removes this screen from the back
                    // stack.
                    if (code.equals("1")) {
                        String id = jObject.getString("id");
                        String name = jObject.getString("name");
                        String mobile = jObject.getString("mobile");
                        String email = jObject.getString("email");

                        SharedPreferences sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("id", id);
                        editor.putString("name", name);
                        editor.putString("mobile", mobile);
                        editor.putString("email", email);
                        editor.commit();

                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(Login.this, Home.class);
                        startActivity(i);
                        finish();

                    } else if (code.equals("102")) {
                        FunctionConstant.logoutmethod(Login.this);
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    } else if (code.equals("01")) {
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "type_get_otp":
                try {
                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");
                    String status = jObject.getString("message");

                    // etmobile is read again here, so the text present when the reply arrives is
                    // what gets passed as the "mobile" extra.
                    if (code.equals("1")) {
                        Intent i = new Intent(Login.this, OtpVerification.class);
                        i.putExtra("mobile", etmobile.getText().toString());
                        startActivity(i);
                        finish();
                    } else if (code.equals("01")) {
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    } else if (code.equals("101")) {
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    } else if (code.equals("102")) {
                        FunctionConstant.logoutmethod(Login.this);
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Login.this, status, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "forgot":
                try {
                    JSONObject jObject = new JSONObject(result);
                    String code = jObject.getString("code");

                    // Only success closes the dialog. On failure it stays open with a toast so the
                    // user can retry.
                    if (code.equals("1")) {
                        dialog.dismiss();
                        Toast.makeText(Login.this, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Login.this, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Always returns true. It starts the OTP request itself when the trimmed text has exactly 10
     * characters. For example, " 0123456789 " passes after trimming, while "01234" shows a toast.
     * Characters are counted, not checked as digits, and the request sends the untrimmed text.
     */
    private boolean validation() {
        boolean Status = true;

        if (etmobile.getText().toString().trim().length() == 10) {
            LaunchtaskGetOtp();
        } else {
            Toast.makeText(this, "Please enter a valid mobile number", Toast.LENGTH_SHORT).show();
        }

        return Status;
    }

    /**
     * Sends the mobile number and password to login_url under the "login" tag, so the reply is
     * handled by the "login" case.
     */
    public void Launchtask() {
        LoaderClass loaderClass = new LoaderClass(Login.this, this, "login");
        loaderClass.execute(Constant_url.login_url, etmobile.getText().toString(), etpassword.getText().toString());
    }


    /**
     * Tagged "type_get_otp", so a code "1" reply opens OtpVerification.
     */
    public void LaunchtaskGetOtp() {
        LoaderClass loaderClass = new LoaderClass(this, this, "type_get_otp");
        loaderClass.execute(Constant_url.url_get_otp, etmobile.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsubmit:
                validation();
                break;

            case R.id.txtForgotPassword:
                openForgotPasswordDialog();
                break;

            case R.id.rel_Tnc:
                startActivity(new Intent(Login.this, TermsnConditions.class));
                break;

            case R.id.btn_register:
                startActivity(new Intent(Login.this, Registration.class));
                break;
        }
    }

    /**
     * Builds a new dialog on each call and stores it in the field. Because it is not cancelable,
     * only Cancel or a successful "forgot" reply closes it.
     */
    private void openForgotPasswordDialog() {
        dialog = new Dialog(Login.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_forgot_password);
        dialog.setCancelable(false);
        final TextView txtSend, txtCancel;
        final EditText edtMobile;
        txtSend = (TextView) dialog.findViewById(R.id.txtSend);
        txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        edtMobile = (EditText) dialog.findViewById(R.id.edtMobile);

        txtSend.setTypeface(FunctionConstant.hlType);
        txtCancel.setTypeface(FunctionConstant.hlType);
        edtMobile.setTypeface(FunctionConstant.hlType);

        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This only checks that the field is not empty. Unlike validation(), it neither
                // trims nor checks length.
                if (edtMobile.length() > 0) {
                    // Connectivity is checked before launching the request, so offline taps only
                    // show a toast.
                    if (FunctionConstant.isNetworkAvailable(Login.this)) {
                        LoaderClass loaderClass = new LoaderClass(Login.this, Login.this, "forgot");
                        loaderClass.execute(Constant_url.forgot_password_url, edtMobile.getText().toString());

                    } else {
                        Toast.makeText(Login.this, "No internet connection.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Login.this, "Mobile Number required.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
}
