/*
 * Shows an about page fetched from the server inside a WebView. onCreate binds the views and then
 * checks connectivity. When online it hands the URL to LoaderClass through launchTask with this
 * activity as the listener, and onTaskComplete parses the JSON reply and loads its HTML. When
 * offline, a dialog closes the screen instead. The back arrow, the dialog's OK button and system
 * back all end in finish.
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs extends Activity implements AsyncTaskCompleteListener {
	private String result, query, code, status, id, devicetokenGCM;
	WebView web_view;
	EditText etName, et_last_name, etEmailId, etNumber, etAddress, etPassword,
			etConfirmPassword;
	Button buttonRegister, btnVerify;
	Typeface type, type1;
	RelativeLayout rel_rate;
	TextView heading, img_link, img_rate, img_terms_conditions, img_like;
	Context context = this;
	SharedPreferences sharedPreferences;

	public void launchTask(String url) {
		// onTaskComplete ignores type_result, so whatever LoaderClass hands back is parsed as the
		// about page.
		LoaderClass loaderClass = new LoaderClass(context, this, "type_about_us");
		loaderClass.execute(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		ImageView txtImgBack = (ImageView) findViewById(R.id.txtImgBack);
		txtImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		type = Typeface.createFromAsset(getAssets(), "hl.ttf");
		web_view = (WebView) findViewById(R.id.web_view);
		rel_rate = (RelativeLayout) findViewById(R.id.rel_rate);
		heading = (TextView) findViewById(R.id.heading);
		img_like = (TextView) findViewById(R.id.img_like);
		img_terms_conditions = (TextView) findViewById(R.id.img_terms_conditions);
		img_rate = (TextView) findViewById(R.id.img_rate);
		img_link = (TextView) findViewById(R.id.img_link);

		// The request starts only when a network is reported. Otherwise the dialog is the only way
		// on, since setCancelable(false) stops back from dismissing it.
		if (isNetworkAvailable()) {
			launchTask(Constant_url.url_about_us);
		} else {
			new AlertDialog.Builder(this)
					.setMessage("Internet Connection Not Available")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).show();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// must come first. A network that is still connecting counts as available.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	/**
	 * Expects a JSON object with "code" and "Message"; code "1" carries a "list" whose first entry
	 * holds the HTML, and code "102" logs the user out. Any other code is ignored without
	 * feedback, and malformed JSON shows an error toast.
	 */
	public void onTaskComplete(Object result, String type_result) {
		System.out.print(result);
		try {
			JSONObject json = new JSONObject(result.toString());
			code = json.optString("code");
			status = json.optString("Message");
			if (code.equals("1")) {
				// optString gives "" for a missing "list", and new JSONArray("") throws
				// JSONException, so a code-1 reply without a list ends in the error toast.
				JSONArray list = new JSONArray(
						json.optString("list"));
				// Only the first entry holds the page content
				JSONObject jbjct = list.getJSONObject(0);
				// A null base URL makes the WebView use about:blank, so relative links in the HTML
				// have no server to resolve against. getString throws if "about_us" is absent,
				// which also lands in the catch.
				web_view.loadDataWithBaseURL(null, jbjct.getString("about_us"), "text/html",
						"UTF-8", null);
			} else if (code.equals("102")) {
				FunctionConstant.logoutmethod(context);
				// The toast text comes from the capitalised "Message" key. optString makes it ""
				// when that key is absent, which gives an empty toast.
				Toast.makeText(this, status, Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
		}
	}



}
