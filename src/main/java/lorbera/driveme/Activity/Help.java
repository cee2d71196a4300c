/*
 * Shows a list of city help contacts fetched from a server, plus a row that calls the police
 * number and a row that opens Select_city. onCreate binds the views, attaches an adapter over the
 * shared list, and then posts a form request. The request's response refills that list and sets a
 * new adapter, or hides the list sections when the reply code is not "1". Tapping a contact row or
 * the police row places a phone call only when CALL_PHONE is already granted. The request queue
 * created by get_help_number is stopped in onDestroy.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Adapter.HelpNumberAdapter;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Interface.AdapterClickListener;
import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Help extends Activity implements View.OnClickListener, AdapterClickListener {
    /**
     * Backing data for the adapter. onAdapterClick indexes it by row position, so it must stay in
     * step with the rows the adapter shows.
     */
    ArrayList<DrivemeEntity> list;
    LinearLayoutManager linearLayoutManager;
    RecyclerView list_number;
    HelpNumberAdapter adapter;
    ProgressBar progressBar;
    ImageView imgBack;
    SharedPreferences sharedPref;
    String cancel_type = "";
    TextView txtMsg, txt_police, txt_police_mobile;
    LinearLayout lnr_call_police, lnr_chat, lnr_list, lnr_bottom;
    RadioButton rb;
    RadioGroup rg;

    RelativeLayout rel_list;
    /**
     * Assigned in get_help_number, which onCreate always calls, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help_options);
        findId();
        imgBack.setOnClickListener(this);


        // Opens the same "Driveup" preferences file that Login writes the user id into and that
        // getParams reads from.
        sharedPref = getSharedPreferences("Driveup", MODE_PRIVATE);

        list = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(Help.this, LinearLayoutManager.VERTICAL, false);
        list_number.setLayoutManager(linearLayoutManager);
        // The adapter gets this activity as its click listener, so row taps come back through
        // onAdapterClick.
        adapter = new HelpNumberAdapter(Help.this, list, this);
        list_number.setAdapter(adapter);

        // The request is sent after the adapter is attached, so the response only has to refill
        // the list and set a new adapter.
        get_help_number();


        lnr_call_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the text txt_police_mobile shows at the moment of the
                // tap.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + txt_police_mobile.getText().toString()));

                // ACTION_CALL needs CALL_PHONE, and starting it without that permission throws a
                // SecurityException. Without the permission the tap does nothing, and no
                // permission request is made here.
                if (ActivityCompat.checkSelfPermission(Help.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        lnr_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Help.this, Select_city.class);
                startActivity(i);
            }
        });


    }

    /**
     * Binds the view fields. It must run before any listener is set or the list is fetched, since
     * both use these fields.
     */
    private void findId() {
        list_number = (RecyclerView) findViewById(R.id.list_number);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        txt_police = (TextView) findViewById(R.id.txt_police);
        txt_police_mobile = (TextView) findViewById(R.id.txt_police_mobile);
        lnr_call_police = (LinearLayout) findViewById(R.id.lnr_call_police);
        lnr_chat = (LinearLayout) findViewById(R.id.lnr_chat);

        lnr_list = (LinearLayout) findViewById(R.id.lnr_list);
        rel_list = (RelativeLayout) findViewById(R.id.rel_list);
        lnr_bottom = (LinearLayout) findViewById(R.id.lnr_bottom);

    }

    /**
     * Shows a progress dialog that either callback dismisses, and posts the user's AuthToken and
     * UserId. On reply code "1" the list sections are shown and the list is rebuilt. Any other
     * code hides those sections, logs the user out on "102", and toasts the "status" field.
     */
    public void get_help_number() {
        String url = Constant_url.urlgethelpnumber;

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.getString("code").equals("1")) {
                                try {

                                    JSONObject json = new JSONObject(response);
                                    String code = json.optString("code");
                                    String status = json.optString("message");

                                    // The "list" value is read as text and re-parsed as an array.
                                    // A missing key yields empty text, which JSONArray rejects.
                                    // That exception is caught below before the list is cleared or
                                    // the sections are shown.
                                    JSONArray jsonArray = new JSONArray(json.optString("list"));
                                    // The list is cleared before refilling so that a repeated
                                    // response does not duplicate rows.
                                    list.clear();
                                    rel_list.setVisibility(View.VISIBLE);
                                    lnr_list.setVisibility(View.VISIBLE);
                                    lnr_bottom.setVisibility(View.VISIBLE);

                                    if (code.equals("1")) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each element needs "city", "name" and "mobile". A
                                            // missing key throws, jumping to the catch below
                                            // before the new adapter is set.
                                            JSONObject jbjct = jsonArray.getJSONObject(i);
                                            DrivemeEntity helpNumber = new DrivemeEntity();
                                            helpNumber.setCity_name(jbjct.getString("city"));
                                            helpNumber.setManager_name(jbjct.getString("name"));
                                            helpNumber.setManager_mobile(jbjct.getString("mobile"));
                                            list.add(helpNumber);
                                        }

                                        // A new adapter over the same list makes the RecyclerView
                                        // redraw every row. For example, 3 entries give rows 0 to
                                        // 2, matching the list indexes used by onAdapterClick.
                                        adapter = new HelpNumberAdapter(Help.this, list, Help.this);
                                        list_number.setAdapter(adapter);
                                    } else if (code.equals("102")) {
                                        FunctionConstant.logoutmethod(Help.this);
                                        Toast.makeText(Help.this, status, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(Help.this, status, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                // On any code other than "1", all three list sections are hidden.
                                rel_list.setVisibility(View.GONE);
                                lnr_list.setVisibility(View.GONE);
                                lnr_bottom.setVisibility(View.GONE);
                                if (jsonObject.getString("code").equals("102"))
                                    FunctionConstant.logoutmethod(Help.this);
                                // This path reads "status", while the success path reads
                                // "message". If "status" is absent, getString throws and the
                                // JSONException handler below only prints it, so no toast appears.
                                Toast.makeText(Help.this, jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog is dismissed. The list and the
                // section visibility stay as they were.
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences sharedPreferences = getSharedPreferences("Driveup", MODE_PRIVATE);
                params.put("lat", "");
                params.put("AuthToken", sharedPreferences.getString("AuthToken", ""));
                params.put("UserId", sharedPreferences.getString("id", ""));
                return params;
            }
        };

        // A new queue is created on each call and kept in the field so that onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjReq);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that no further queued request is processed after the
        // activity ends.
        requestQueue.stop();
    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled here. Other rows have their own listeners in onCreate.
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onAdapterClick(View view, int position) {
        switch (view.getId()) {
            case R.id.relative_row:
                // The position is used directly as an index into list, so it must be below
                // list.size().
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).getManager_mobile()));
                if (ActivityCompat.checkSelfPermission(Help.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
                break;

        }
    }
}
