/*
 * Keeps a booking's conversation on screen by repeatedly POSTing form-encoded requests and
 * rebuilding one shared list from each reply. A Timer thread starts a fresh ChatHistory on every
 * tick and cancels the previous one. Its onPostExecute refills values in place and either
 * refreshes ChatPageAdapter or creates it over that list. The send button starts AddMessageTask,
 * which reads edtChat, posts the text and clears the field on success. Both tasks use the
 * identifiers read in onCreate and write the outer query field, and init must run after the views
 * are bound because its listener and the tasks read them.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Adapter.ChatPageAdapter;
import lorbera.driveme.Constant_url.Constant_url;
import lorbera.driveme.R;
import lorbera.driveme.pojo.DrivemeEntity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one booking: it polls the history every 3 seconds and redraws the whole list,
 * and it posts new messages through AddMessageTask. The booking id comes from BOOKING_DETAILS, the
 * user id from "Driveup", and the city id from the intent.
 */
public class ChatPage extends Activity {
    /**
     * booking_id and user_id fall back to "" when the preferences lack them. city_id is replaced
     * by the intent extra, which is null if the caller did not supply it.
     */
    String query,booking_id="",city_id="",user_id="";
    String result;
    String parent_id;
    String parent_name;
    String school_id;
    String std_id;
    String teacher_id;
    Button btnClick;
    Typeface type, type1, type2;
    private ConstantClassOnline constnt;
    EditText edtChat;
    /**
     * AddMessageTask clears this before adding, so it holds at most the last sent message. No
     * adapter reads it.
     */
    ArrayList<DrivemeEntity> sentMessages = new ArrayList<DrivemeEntity>();
    /**
     * The adapter keeps a reference to this list, so ChatHistory must refill it in place rather
     * than assign a new list. Otherwise notifyDataSetChanged would redraw rows that are out of
     * date.
     */
    ArrayList<DrivemeEntity> values;
    ArrayList<DrivemeEntity> sendmessage;
    ListView lstChat;
    Cursor c;
    String app_token;
    /**
     * Assigned only when init finds the device online, which is why onDestroy checks it for null.
     */
    private Timer timer;
    String chat_id;
    ChatPageAdapter adapter;
    ConstantClassOnline constent;
    SharedPreferences sharedPref;
    ImageView imgTitle;
    SharedPreferences bookingPreference;
    /**
     * Holds the latest poll task. It is replaced on each timer tick and cancelled before a send.
     */
    ChatHistory chathistrytask;
    Button imgsend;
    Constant_url constant;
    ImageView imgback;
    TextView txt_nodata, txtremarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatpage);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        type = Typeface.createFromAsset(getAssets(),
                "HelveticaNeueLTStd-Md.otf");
        type1 = Typeface.createFromAsset(getAssets(),
                "hl.ttf");
        // The identifiers are read before init runs, because the first poll fires immediately and
        // its request body uses them.
        bookingPreference=getSharedPreferences("BOOKING_DETAILS",MODE_PRIVATE);
        booking_id=bookingPreference.getString("booking_id","");
        sharedPref=getSharedPreferences("Driveup",MODE_PRIVATE);
        user_id=sharedPref.getString("id","");
        city_id=getIntent().getStringExtra("city_id");
        constnt = new ConstantClassOnline(ChatPage.this);
        constent = new ConstantClassOnline(getApplicationContext());
        values = new ArrayList<DrivemeEntity>();
        sendmessage = new ArrayList<DrivemeEntity>();
        imgTitle = (ImageView) findViewById(R.id.txtTitle);
        txt_nodata = (TextView) findViewById(R.id.txt_nodata);
        txt_nodata.setTypeface(type1);

        lstChat = (ListView) findViewById(R.id.lstChat);
        imgsend = (Button) findViewById(R.id.imgsend);
        imgback = (ImageView) findViewById(R.id.back_arrow);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtChat = (EditText) findViewById(R.id.edtmymessage);
        edtChat.setTypeface(type1);
        // Called last, because the send listener and the tasks use imgsend, edtChat and lstChat,
        // which must already be assigned.
        init();

    } //OnCreate Ends

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks. Without it, the Timer thread would keep starting requests after the
        // screen is gone.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Starts polling only when online and wires the send button. The Timer runs until onDestroy
     * cancels it.
     */
    private void init() {

        if (constent.isOnline() == true) {

            // Poll the chat history every 3 seconds
            timer = new Timer();
            // The task runs on the Timer's own thread with no initial delay, so the first fetch
            // starts as soon as the screen opens.
            timer.schedule(new TimerTask() {
                public void run() {

                    // A task cancelled with cancel(true) gets onCancelled instead of
                    // onPostExecute, so a slow earlier reply cannot overwrite the list after a
                    // newer poll starts. The isCancelled test skips a task the send button has
                    // already cancelled.
                    if (chathistrytask != null)
                        if (chathistrytask.isCancelled() == false)
                            chathistrytask.cancel(true);
                    chathistrytask = new ChatHistory();
                    chathistrytask.execute(Constant_url.urlgetChatHistory);

                }
            }, 0, 3000);

        } else {
            new AlertDialog.Builder(ChatPage.this)
                    .setMessage(
                            "Please check your Internet Connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }).show();
        }

        lstChat = (ListView) findViewById(R.id.lstChat);
        edtChat = (EditText) findViewById(R.id.edtmymessage);

        imgsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming rejects whitespace-only input: "   " has length 0 after trim, so it
                // shows the toast instead of sending.
                if (edtChat.getText().toString().trim().length() > 0) {
                    // Cancelling the running poll drops a reply that may predate the new message.
                    // The next timer tick fetches the history again.
                    if (chathistrytask != null)
                        if (chathistrytask.isCancelled() == false)
                            chathistrytask.cancel(true);
                    new AddMessageTask().execute(Constant_url.urlSendMessage);
                }else{
                    Toast.makeText(ChatPage.this, "Cannot send empty text", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    ///////////////////////    AsyncTask for getting all chat    ///////////////////////////////////////////////////////////////////////////////


    class ChatHistory extends AsyncTask<String, Void, String> {

        private String code;

        ProgressDialog pDailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection conn = null;

            try {

                URL url = new URL(arg0[0]);
                conn = (HttpURLConnection) url
                        .openConnection();
                // If the server stalls for 10 s on read or 15 s on connect, the task ends in the
                // empty catch.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Builds the form body, for example booking_id=12&user_id=5&city_id=3, encoded by
                // Uri.Builder and written as the POST payload.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("booking_id", booking_id).appendQueryParameter("user_id", user_id).appendQueryParameter("city_id", city_id);
                query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply also falls
                // into the catch.
                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                // Lines are joined with '\r', which the JSON parser treats as whitespace, so
                // multi-line replies still parse.
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                // Parsing here rejects a body that is not JSON or lacks "code" before result is
                // set, so onPostExecute only receives replies that passed this check.
                JSONObject jObject = new JSONObject(response.toString());
                code = jObject.getString("code");
                conn.disconnect();
                // Writes the outer ChatPage.result, so after a failure the last good history reply
                // is returned rather than null. The null toast then appears only if no poll has
                // succeeded yet. AddMessageTask keeps its own result, so a failed send returns null.
                result = response.toString();

            } catch (Exception e) {

            } finally {
                // Releases the connection on the failure paths as well.
                if (conn != null)
                    conn.disconnect();
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which is why the list and the adapter are changed here and
            // not in doInBackground.
            super.onPostExecute(result);
            if (result == null) {
                Toast toast = Toast
                        .makeText(
                                getApplicationContext(),
                                "Please check your database or internet.No responce from server.",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {

                try {

                    // Each poll returns the full history, so the list is emptied and rebuilt
                    // rather than appended to. A reply without "list" throws after the clear.
                    values.clear();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jbjct = jsonArray.getJSONObject(i);
                        DrivemeEntity chatEntity = new DrivemeEntity();
                        // Maps the msg, flag and created_time keys of each entry. A missing key
                        // throws and stops the loop at that entry.
                        chatEntity.setMessage(jbjct.getString("msg"));
                        chatEntity.setSent_by(jbjct.getString("flag"));
                        chatEntity.setDate(jbjct.getString("created_time"));
                        values.add(chatEntity);
                    }
                    // After the first successful poll the adapter already wraps values, so a
                    // refresh is enough. Selecting count - 1 scrolls to the newest message: with 8
                    // messages that is index 7.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        lstChat.setSelection(lstChat.getAdapter().getCount() - 1);
                    } else {

                        // On the first reply, the adapter is created over the shared values list.
                        adapter = new ChatPageAdapter(ChatPage.this, values);
                        lstChat.setAdapter(adapter);
                        lstChat.setSelection(lstChat.getAdapter().getCount() - 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }


    ///////////////////////    AddMessageTask    ///////////////////////////////////////////////////////////////////////////////


    public class AddMessageTask extends AsyncTask<String, Void, String> {
        private String code;
        private String status;
        private String result;

        BasicNameValuePair bs1, bs2, bs3;
        ProgressDialog pDailog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpURLConnection conn = null;
            try {

                URL url = new URL(arg0[0]);
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The message is read from edtChat on the background thread when the request is
                // built, and it is trimmed, so "  hi " is sent as "hi".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("city_id", city_id)
                        .appendQueryParameter("booking_id", booking_id)
                        .appendQueryParameter("user_id", user_id)
                        .appendQueryParameter("msg", edtChat.getText().toString().trim());

                query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuffer response = new StringBuffer();
                while((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                JSONObject jObject = new JSONObject(response.toString());
                // A reply that is not JSON or has no "code" leaves result null, and onPostExecute
                // reports that as no response.
                code = jObject.getString("code");
                conn.disconnect();
                result = response.toString();

            } catch (Exception e) {

            } finally {
                // Releases the connection on the failure paths as well.
                if (conn != null)
                    conn.disconnect();
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast toast = Toast
                        .makeText(
                                getApplicationContext(),
                                "Please check your database or internet.No responce from server.",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {

                try {
                    // The reply is parsed again here. getString("message") throws when that key is
                    // missing, so even a code-1 reply without it skips clearing the field and only
                    // prints the stack trace.
                    JSONObject jObject = new JSONObject(result.toString());
                    code = jObject.getString("code");
                    status = jObject.getString("message");

                    try {
                        // Code "1" means sent. The field is cleared and the list is scrolled, but
                        // the message shows up only after the next poll, because sentMessages is not
                        // bound to the adapter. getAdapter() is null if no poll has succeeded yet,
                        // and the resulting exception is caught by the inner handler.
                        if (code.equals("1")) {
                            sentMessages.clear();
                            DrivemeEntity details = new DrivemeEntity();
                            // edtChat is read again here, before setText clears it.
                            details.message = edtChat.getText()
                                    .toString().trim();
                            sentMessages.add(details);
                            // The text is cleared only on code "1", so after a failure the user
                            // can resend it unchanged.
                            edtChat.setText("");
                            lstChat.setSelection(lstChat.getAdapter()
                                    .getCount() - 1);
                        }
                        else if (code.equals("0")) {
                            Toast toast = Toast
                                    .makeText(
                                            ChatPage.this,
                                            "Failed to Send Message.please try again later",
                                            Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

    }


}
