/*
 * Shows the cities fetched from the server so the user can pick one and continue. onCreate reads
 * the speciality_id, doctor_id and from extras, binds views and requests the city list URL through
 * LoaderClass with tag "type_city_list"; onTaskComplete then turns the reply's "list" array into
 * DrivemeEntity rows, each starting unselected, and hands them with the submit view to
 * SelectCityAdapter. A reply code "102" logs the user out through FunctionConstant.logoutmethod,
 * and other codes or malformed JSON are reported as toasts.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Adapter.SelectCityAdapter;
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

/*
* ######  City activity to select the city where the user service is available
* ########## all city will display here in the form of list view ######
* ################ User can select and proceed further #########
* */
public class Select_city extends Activity implements AsyncTaskCompleteListener<String> {

    ImageView imgBack;
    TextView txt_self, txt_someone_else, txtHead;
    Button button_add_child, button_someone_else;

    String Child_name;
    String code;
    String priority_doctors = "";
    String child_id = "";
    String user_id_selected = "";
    String date = "";
    String time = "";
    String from = "";
    String speciality_id;
    String doctor_id = "";

    CheckBox chckbox_self, chckbox_someone_else, chckbox_add_child;
    RelativeLayout rel_Self, rel_other_member, rel_child;
    LinearLayout lnr_other_member_details, lnr_child_details;
    TextView button_submit;
    ListView list_select_city;

    Spinner spin_child;
    ArrayList<DrivemeEntity> list1 = new ArrayList<>();
    List<DrivemeEntity> sub_list = new ArrayList<>();
    ArrayAdapter dataAdapter;
    Boolean someone_else = false;
    /**
     * Used as the context for LoaderClass and for logoutmethod.
     */
    Context context = this;

    Typeface type1, type2;
    TextView img_add_child;
    SelectCityAdapter adapter;

    @Override
    public void onTaskComplete(String result, String type_result) {
        // type_result is not checked, so every reply to this activity is parsed as a city list.
        System.out.print(result);
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // optString returns "" for a missing key, so a reply without "code" falls to the final
            // else and toasts the message.
            code = json.optString("code");
            status = json.optString("message");
            if (code.equals("1")) {
                // The list is read as text and parsed again; if "list" is missing, optString gives
                // "" and the JSONArray constructor throws, ending in the generic error toast.
                JSONArray jsonArray = new JSONArray(json.optString("list"));
                // Cleared before refilling so a repeated reply does not duplicate cities.
                list1.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jbjct = jsonArray.getJSONObject(i);

                    DrivemeEntity city = new DrivemeEntity();
                    city.setCity_name(jbjct.getString("city_name"));
                    city.setCity_id(jbjct.getString("id"));
                    // The selection flag is kept as the string "false", not a boolean.
                    city.setIsSelected("false");
                    list1.add(city);
                }
                // The adapter gets the submit view along with the rows.
                adapter = new SelectCityAdapter(Select_city.this, list1, button_submit);
                list_select_city.setAdapter(adapter);
            } else if (code.equals("102")) {
                FunctionConstant.logoutmethod(context);
                Toast.makeText(Select_city.this, status, Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(Select_city.this, status, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Select_city.this, "Some error occurred", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the reply's "message" text shown in the toasts above.
     */
    String status;

    public void launchTask(String url, String type) {
        SharedPreferences sharedPref = getSharedPreferences("Driveme", MODE_PRIVATE);
        String user_id = sharedPref.getString("user_id", "");

        // The type string is the tag for this request; Registration switches on the same kind of
        // tag in its onTaskComplete.
        LoaderClass loaderClass = new LoaderClass(context, this, type);
        loaderClass.execute(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        Intent intent = getIntent();
        speciality_id = intent.getStringExtra("speciality_id");
        doctor_id = intent.getStringExtra("doctor_id");
        from = intent.getStringExtra("from");
        findView();
        // The request starts as soon as views are bound; the list stays empty until the reply
        // arrives.
        launchTask(Constant_url.url_city_list, "type_city_list");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Select_city.this.finish();
            }
        });
    }

    public void findView() {
        type2 = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        // hl.ttf is loaded here directly and applied to the header and submit text.
        type1 = Typeface.createFromAsset(getAssets(), "hl.ttf");
        imgBack = (ImageView) findViewById(R.id.imgBack);
        button_submit = (TextView) findViewById(R.id.button_submit);
        list_select_city = (ListView) findViewById(R.id.list_select_city);
        txtHead = (TextView) findViewById(R.id.txtHead);
        txtHead.setText("Select City");
        txtHead.setTypeface(type1);
        button_submit.setTypeface(type1);

    }
}
