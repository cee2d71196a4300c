/*
 * Shows a fare table downloaded when the screen opens. onCreate binds the views in findView, then
 * hands the fare URL to LoaderClass with this activity as the listener. The reply arrives in
 * onTaskComplete, which turns each entry of "list" into a DrivemeEntity holding the day fare,
 * night fare and travel type. It then binds those rows to list_select_city through
 * FareChartAdapter. Error codes are shown as toasts, and code 102 also calls
 * FunctionConstant.logoutmethod.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Adapter.FareChartAdapter;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fare_chart extends Activity implements
        AsyncTaskCompleteListener<String> {
FareChartAdapter adapter;
    String code;
        String status;
    ArrayAdapter dataAdapter;
    String priority_doctors = "",child_id="",Child_name,user_id_selected="";
    String date="",time="",from="";
    String speciality_id,doctor_id="";
    CheckBox chckbox_add_child, chckbox_someone_else,chckbox_self;
    Button button_add_child,button_someone_else;
    TextView button_submit, txt_someone_else, txt_self, txt_base_fare_day, txt_base_fare_night, txt_travel_type;
    /**
     * Reused by every reply and cleared before it is refilled, so repeated loads do not duplicate
     * rows.
     */
    ArrayList<DrivemeEntity> list1=new ArrayList<DrivemeEntity>();

    List<DrivemeEntity> sub_list = new ArrayList<DrivemeEntity>();
    ListView list_select_city;
    ImageView imgBack;
    TextView txtHead;
    Boolean someone_else=false;
    RelativeLayout rel_Self, rel_other_member, rel_child;
    LinearLayout lnr_other_member_details, lnr_child_details;
    TextView img_add_child;
    Spinner spin_child;
    Typeface type1, type2;
    Context context = this;


    @Override
    public void onTaskComplete(String result, String type_result) {
        System.out.print(result);
        try {

            JSONObject json = new JSONObject(result);
            // The key is lowercase here ("message"). optString yields "" when a key is absent, so
            // a reply without a code falls to the last branch and shows an empty toast.
            code = json.optString("code");
            status = json.optString("message");

            if (code.equals("1")) {
                // A missing list gives "" from optString, and new JSONArray("") throws, so the
                // reply ends in the error toast.
                JSONArray jsonArray = new JSONArray(json.optString("list"));
                list1.clear();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jbjct = jsonArray.getJSONObject(i);
                    DrivemeEntity fareRow = new DrivemeEntity();
                    // getString throws if any of the three keys is missing from an entry, which
                    // abandons the whole reply before the adapter is built.
                    fareRow.setBase_fare_day(jbjct.getString("base_fare_day"));
                    fareRow.setBase_fare_night(jbjct.getString("base_fare_night"));
                    fareRow.setTravel_type(jbjct.getString("travel_type"));
                    list1.add(fareRow);

                }


                // A new adapter is built on each success over the same list1. For example, a reply
                // with 3 entries gives 3 rows.
                adapter = new FareChartAdapter(this, list1);
                list_select_city.setAdapter(adapter);

            } else if (code.equals("102")) {
                FunctionConstant.logoutmethod(context);
                Toast.makeText(context, status, Toast.LENGTH_LONG).show();
            } else {
                // Any code other than "1" or "102" just shows the server's message.
                Toast.makeText(this, status, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only the URL is passed on; type and the stored user_id are not used in the request.
     * The tag "type_fare_chart" is fixed.
     */
    public void launchTask(String url, String type) {
        SharedPreferences userPrefs = getSharedPreferences("Driveme", Context.MODE_PRIVATE);
        String user_id = userPrefs.getString("user_id", "");

        LoaderClass loaderClass = new LoaderClass(context, this, "type_fare_chart");
        loaderClass.execute(url);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_chart);

        Intent intent = getIntent();

        // findView must run first, because the back listener below uses imgBack and onTaskComplete
        // sets the adapter on list_select_city.
        findView();
        launchTask(Constant_url.url_fare_chart, "type_fare_chart");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




    }


    public void findView() {

        type2 = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        type1 = Typeface.createFromAsset(getAssets(), "hl.ttf");
        imgBack=(ImageView) findViewById(R.id.imgBack);
        button_submit=(TextView) findViewById(R.id.button_submit);
        list_select_city = (ListView) findViewById(R.id.list_select_city);
        txt_base_fare_day=(TextView) findViewById(R.id.txt_base_fare_day);
        txt_base_fare_night=(TextView) findViewById(R.id.txt_base_fare_night);
        txt_travel_type=(TextView) findViewById(R.id.txt_travel_type);

        txtHead=(TextView)findViewById(R.id.txtHead);
        txtHead.setText("Fare Chart");
        txtHead.setTypeface(type1);
        txt_base_fare_day.setTypeface(type1);
        txt_base_fare_night.setTypeface(type1);
        txt_travel_type.setTypeface(type1);
        button_submit.setTypeface(type1);

    }







}
