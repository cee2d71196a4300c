/*
 * On start, the screen reads the stored user id and, when a network is available, gives it with
 * the profile address to LoaderClass, which is handed this screen as its listener. The server's
 * answer comes back through onTaskComplete. Code "1" fills the three text fields, "102" forces a
 * logout, and any other code only shows the server's message. The back image just closes the
 * screen.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's name, mobile and email, fetched from the user profile endpoint with
 * the id stored in the "Driveup" preferences.
 */
public class MyProfileActivity extends Activity implements AsyncTaskCompleteListener<String> {
    ImageView imgBack;
    TextView txtHead, txt_name, txt_mobile, txt_email;
    SharedPreferences sharedPref;
    /**
     * Stays empty when no id is stored, and is then sent to the server as it is.
     */
    String user_id = "";
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // The views are bound before launchTask runs, because the answer writes into them.
        findView();

        sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);
        user_id = sharedPref.getString("id", "");
        // Offline, only a toast is shown and the fields stay empty.
        if (FunctionConstant.isNetworkAvailable(context)) {
            launchTask();
        } else {
            Toast.makeText(context, "No internet connection.", Toast.LENGTH_SHORT).show();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void findView() {
        // Loads the shared faces first, so that hbType and hlType are set before they are applied
        // below.
        FunctionConstant.getFonts(context);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtHead = (TextView) findViewById(R.id.txtHead);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_mobile = (TextView) findViewById(R.id.txt_mobile);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txtHead.setText("My Profile");
        txtHead.setTypeface(FunctionConstant.hbType);
        txt_name.setTypeface(FunctionConstant.hlType);
        txt_mobile.setTypeface(FunctionConstant.hlType);
        txt_email.setTypeface(FunctionConstant.hlType);
    }

    public void launchTask() {
        // The "user_profile" tag is given to the loader and comes back as type_result. This screen
        // answers every result the same way.
        LoaderClass loaderClass = new LoaderClass(context, this, "user_profile");
        loaderClass.execute(Constant_url.user_profile_url, user_id);
    }

    @Override
    public void onTaskComplete(String result, String type_result) {
        try {
            // An answer that is not JSON only prints a stack trace. The fields keep their text and
            // no toast is shown.
            JSONObject json = new JSONObject(result);
            // optString gives an empty string for a missing key. A missing code therefore falls to
            // the last branch and toasts the message, which may also be empty.
            String code = json.optString("code");
            String status = json.optString("message");

            if (code.equals("1")) {
                txt_name.setText(json.optString("name"));
                txt_mobile.setText(json.optString("mobile"));
                txt_email.setText(json.optString("email"));
            } else if (code.equals("102")) {
                // With code 102, the stored session is wiped and Login is opened before the
                // message is shown.
                FunctionConstant.logoutmethod(context);
                Toast.makeText(context, status, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, status, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
