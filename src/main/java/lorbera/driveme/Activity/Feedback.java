/*
 * Collects a free-text feedback message and sends it with the user id from the "Driveup"
 * preferences as a LoaderClass request tagged "type_feedback". The submit handler sends only when
 * the description is non-blank and a network is active. The reply arrives in onTaskComplete, which
 * reads the JSON "code": "1" clears the box, "102" logs the user out, and any other code shows the
 * server message. The back arrow hides the keyboard before closing the screen.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends Activity implements AsyncTaskCompleteListener {
    private Timer swipeTimer;
    String user_id, app_token, title, feedback;
    TextView txtTitle;
    int currentPage = 0;
    private ViewPager viewPager;
    Cursor c;
    Button btnSubmit;
    EditText edtTittle, edtDesc;

    ImageView img_share, imgbackarrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        // Keeps the keyboard closed when the screen opens, even though the layout contains edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Typeface ownBoldTypeface = Typeface.createFromAsset(Feedback.this.getAssets(), "HelveticaNeueLTStd-Md.otf");

        txtTitle = (TextView) findViewById(R.id.txtTitle);


        SharedPreferences preferences = Feedback.this.getSharedPreferences("Driveup", Context.MODE_PRIVATE);
        // Defaults to an empty string when no id is stored, and the request is still sent with
        // that empty id.
        user_id = preferences.getString("id", "");


        Typeface type = Typeface.createFromAsset(getAssets(), "hl.ttf");

        edtTittle = (EditText) findViewById(R.id.edtTittle);
        edtTittle.setTypeface(type);

        edtDesc = (EditText) findViewById(R.id.edtDesc);
        edtDesc.setTypeface(type);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(type);

        imgbackarrow = (ImageView) findViewById(R.id.imgbackarrow);


        imgbackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                finish();
            }
        });
        // These are read in onCreate, before the user types, so they hold only the initial field
        // text; the submit handler reads the description again itself.
        title = edtTittle.getText().toString();
        feedback = edtDesc.getText().toString();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback = edtDesc.getText().toString();
                // Trimming makes whitespace-only input count as empty; "   " trims to length 0 and
                // shows the toast instead of sending.
                if (edtDesc.getText().toString().trim().length() > 0) {

                    if (isNetworkAvailable()) {
                        String url = Constant_url.url_feedback;

                        // The "type_feedback" tag must match the case label in onTaskComplete, or
                        // the reply is ignored.
                        LoaderClass mLoaderClass = new LoaderClass(Feedback.this, Feedback.this, "type_feedback");
                        // The parameter order is URL, user id, then the untrimmed description
                        // text.
                        mLoaderClass.execute(url, user_id, edtDesc.getText().toString());
                    } else {
                        // When offline, pressing OK closes the whole activity rather than
                        // returning to the form.
                        new AlertDialog.Builder(Feedback.this)
                                .setMessage("Please check your Internet Connection")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                }).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Feedback", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus; the guard avoids calling getWindowToken
        // on null.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is why netInfo
        // is null-checked.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onTaskComplete(Object result, String type_result) {

        switch (type_result) {
            case "type_feedback":


                try {

                    // A reply that is not JSON, or that lacks "code" or "message", throws
                    // JSONException and falls through to the generic error toast.
                    JSONObject jsonObject = new JSONObject(result.toString());

                    // The code is compared as a string, so a numeric 1 and the text "1" both match
                    // through getString.
                    if (jsonObject.getString("code").equals("1")) {
                        edtDesc.setText("");
                        hideSoftKeyboard();
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } else if (jsonObject.getString("code").equals("102")) {
                        // Code 102 runs the shared logout helper first, then shows the server's
                        // message as a long toast.
                        FunctionConstant.logoutmethod(Feedback.this);
                        Toast toast = Toast.makeText(Feedback.this, jsonObject.getString("message"), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }
}
