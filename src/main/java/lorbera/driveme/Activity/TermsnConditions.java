/*
 * Shows the terms and conditions in a WebView: with a network connection it asks the server
 * through LoaderClass and loads the returned HTML, otherwise it shows a toast and leaves the page
 * empty, and the back icon finishes the activity.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Interface.AsyncTaskCompleteListener;
import lorbera.driveme.Interface.LoaderClass;
import lorbera.driveme.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsnConditions extends Activity implements AsyncTaskCompleteListener<String> {
	ImageView imgBack;

	WebView web_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions);
		imgBack=(ImageView) findViewById(R.id.imgBack);

		web_view = (WebView) findViewById(R.id.web_view);
		// There is no retry: without a connection at start the page stays blank until the screen
		// is opened again.
		if (FunctionConstant.isNetworkAvailable(TermsnConditions.this)){
			Launchtask();
		}
		else{

			Toast.makeText(TermsnConditions.this, "No internet connection.", Toast.LENGTH_SHORT).show();

		}


		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	public void Launchtask()
	{
		LoaderClass loaderClass = new LoaderClass(TermsnConditions.this , TermsnConditions.this, "typeTnC");
		loaderClass.execute( Constant_url.url_get_TnC);
	}

	@Override
	public void onTaskComplete(String result, String type) {
		try {
			JSONObject jObject = new JSONObject(result);
			// Any code other than "1" leaves the page blank with no message.
			if (jObject.getString("code").equals("1")) {

				// The HTML sits under the key "term&condition". It is loaded as it is, not as
				// URL-encoded data, so a raw '#' or '%' in it shows as typed.
				web_view.loadDataWithBaseURL(null, jObject.getString("term&condition"), "text/html", "UTF-8", null);
			}
		} catch (JSONException e) {
			// Bad JSON or a missing key ends here and shows the generic error toast.
			e.printStackTrace();
			Toast.makeText(TermsnConditions.this, "Some error occurred", Toast.LENGTH_SHORT).show();
		}
	}



}
