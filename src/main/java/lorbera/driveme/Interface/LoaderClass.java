/*
 * Sends one form-encoded POST request in the background and hands the reply to a listener on the
 * UI thread. A caller builds LoaderClass with a context, a listener and a type string, then runs
 * execute with the URL followed by that type's arguments. onPreExecute may show a progress dialog,
 * and doInBackground picks the body fields by type. It adds the stored AuthToken and user id to
 * the body, then returns the reply text only if it parses as JSON with a "code" key. onPostExecute
 * passes that text and the type to the listener, or shows an error toast.
 */
package lorbera.driveme.Interface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The String parameters are the URL and the request arguments, progress is unused, and the result
 * is the raw reply text.
 */
public class LoaderClass extends AsyncTask<String,Void,String> {
    /**
     * Set only after the reply parses and holds a "code" key, so it stays null when any earlier
     * step fails.
     */
    String result ;
    /**
     * Selects the branch that builds the body in doInBackground, and is passed back unchanged to
     * the callback so one listener can tell its requests apart.
     */
    String type;
    /**
     * Shows "Some error occurred" when a request fails (no result reaches the callback) or the
     * callback throws, so the user learns that nothing came of the request.
     */
    boolean isToast = true;
    /**
     * Controls both the show in onPreExecute and each dismiss in onPostExecute, so the dialog is
     * never dismissed when it was never shown.
     */
    boolean isDilog = true;
    Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both touches happen on the UI
     * thread.
     */
    ProgressDialog pDialog;
    /**
     * Read on the background thread for every branch except a few, which send no "AuthToken" or
     * "id" values.
     */
    SharedPreferences sharedPreferences;
    /**
     * Called at most once, from onPostExecute, with the raw reply text rather than the parsed
     * JSONObject.
     */
    private AsyncTaskCompleteListener<String> callback;
    /**
     * query holds the encoded form body that doInBackground writes to the connection; a few of the
     * other fields get copies of args in some branches.
     */
    String mobilenumber, booking_id, fare, pin_code, user_id, msg, driver_id, rating, comments, vehicle_type, delivery_date, delivery_time, weight, vehiclequantity, pickup_point_other, drop_point_other, name, mobile, email, password, company_name, address, message, description, query, pkg, admin_id, pickup_point,order_id;

    /**
     * type must match one of the strings tested in doInBackground, or the request goes out with
     * neither request fields nor auth fields.
     */
    public LoaderClass(Context c, AsyncTaskCompleteListener<String> callback, String type) {
        context = c;
        this.callback = callback;
        this.type = type;
        // Opens the private "Driveup" preferences, the source of the "AuthToken" and "id" values
        // added to request bodies.
        sharedPreferences = c.getSharedPreferences("Driveup", Context.MODE_PRIVATE);
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog is up before the network call
     * starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Wait .....");
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        // Back can close the dialog, but touching outside it cannot; closing it does not stop the
        // request.
        pDialog.setCancelable(true);
        if(isDilog)
            pDialog.show();
        super.onPreExecute();
    }

    /**
     * Runs on a worker thread, so it does no UI work and only returns text for onPostExecute.
     */
    @Override
    protected String doInBackground(String... args) {
        HttpURLConnection conn = null;
        try {

            // args[0] is always the endpoint URL, and the type-specific arguments start at
            // args[1].
            URL url = new URL(args[0]);
            conn = (HttpURLConnection) url.openConnection();
            // A connection that takes over 15 s to open, or a read that waits over 10 s, throws
            // into the catch below.
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /* milliseconds */);

            // The body is written to the output stream, which is why setDoOutput(true) is
            // required.
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The two types share one body; for example, args {url, "12345"} gives the body
            // mobile=12345, with no auth fields.
            if(type.equals("mobileverification") || type.equals("type_get_otp")){
                mobilenumber=args[1];
                query=new Uri.Builder()
                        .appendQueryParameter("mobile",mobilenumber)
                        .build().getEncodedQuery();
            }
            else if(type.equals("login")){
                // Sends the mobile number, the OTP from args[2] and the stored AuthToken (empty if
                // none is saved), but no UserId.
                mobilenumber=args[1];
                query=new Uri.Builder()
                        .appendQueryParameter("mobile",mobilenumber)
                        .appendQueryParameter("otp",args[2])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_booking_details_complete")){
                // Like most branches below, this one appends AuthToken and UserId from
                // preferences, each defaulting to an empty value when not yet saved.
                booking_id=args[1];
                query=new Uri.Builder()
                        .appendQueryParameter("booking_id",booking_id)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_check_availability")){
                pin_code=args[1];
                query=new Uri.Builder()
                        .appendQueryParameter("pin_code",pin_code)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_booking_payment_complete")){
                // args[1] is the booking id and args[2] the fare, sent under "booking_id" and
                // "fare".
                booking_id=args[1];
                fare=args[2];
                query=new Uri.Builder()
                        .appendQueryParameter("booking_id",booking_id)
                        .appendQueryParameter("fare",fare)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_feedback")){
                user_id=args[1];
                msg=args[2];
                query=new Uri.Builder()
                        .appendQueryParameter("user_id",user_id)
                        .appendQueryParameter("msg",msg)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_rate_driver")){
                // Takes four arguments in order: driver id, user id, rating, comments.
                driver_id=args[1];
                user_id=args[2];
                rating=args[3];
                comments=args[4];
                query=new Uri.Builder()
                        .appendQueryParameter("driver_id",driver_id)
                        .appendQueryParameter("user_id",user_id)
                        .appendQueryParameter("rating",rating)
                        .appendQueryParameter("comments",comments)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("getfare")){
                // Expects nine arguments after the URL; args[8] goes out as "id", separate from
                // the "UserId" read from preferences.
                String date=args[1];
                String time=args[2];
                String hours=args[3];
                String car_type=args[4];
                String pickup_address=args[5];
                String destination_address=args[6];
                String car_name=args[7];
                String userid=args[8];
                String travel_type=args[9];
                query=new Uri.Builder()
                        .appendQueryParameter("date",date)
                        .appendQueryParameter("time",time)
                        .appendQueryParameter("hours",hours)
                        .appendQueryParameter("car_type",car_type)
                        .appendQueryParameter("pickup_address",pickup_address)
                        .appendQueryParameter("destination_address",destination_address)
                        .appendQueryParameter("car_name",car_name)
                        .appendQueryParameter("id",userid)
                        .appendQueryParameter("travel_type",travel_type)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("register")){
                // The password from args[4] is sent as a form field in the POST body.
                name=args[1];
                mobile=args[2];
                email=args[3];
                password=args[4];
                String code=args[5];
                query=new Uri.Builder()
                        .appendQueryParameter("name",name)
                        .appendQueryParameter("mobile",mobile)
                        .appendQueryParameter("email",email)
                        .appendQueryParameter("password",password)
                        .appendQueryParameter("code",code)
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("book_driver")){
                // Expects at least 14 args, indexes 0 to 13. Fewer args throws
                // ArrayIndexOutOfBounds, which the catch below handles.
                query=new Uri.Builder()
                        .appendQueryParameter("user_id",args[1])
                        .appendQueryParameter("date",args[2])
                        .appendQueryParameter("time",args[3])
                        .appendQueryParameter("hours",args[4])
                        .appendQueryParameter("car_type",args[5])
                        .appendQueryParameter("car_name",args[6])
                        .appendQueryParameter("pickup_lat",args[7])
                        .appendQueryParameter("pickup_log",args[8])
                        .appendQueryParameter("destination_lat",args[9])
                        .appendQueryParameter("destination_log",args[10])
                        .appendQueryParameter("booking_type",args[12])
                        .appendQueryParameter("travel_type",args[11])
                        .appendQueryParameter("car_nubmer", args[13])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("forgot")){
                // This branch and the three after it each send one id from args[1] plus the auth
                // fields.
                query=new Uri.Builder()
                        .appendQueryParameter("mobile",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("user_profile")){
                query=new Uri.Builder()
                        .appendQueryParameter("user_id",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("get_user_booking_status")){
                query=new Uri.Builder()
                        .appendQueryParameter("user_id",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("my_booking")){
                query=new Uri.Builder()
                        .appendQueryParameter("user_id",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_booking_details_complete")){
                query=new Uri.Builder()
                        .appendQueryParameter("booking_id",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("driverDetails")){
                query=new Uri.Builder()
                        .appendQueryParameter("booking_id",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("get_driver_lat_long")){
                // Sends only the booking id and auth fields; the driver's position comes back in
                // the JSON reply for the caller to read.
                query=new Uri.Builder()
                        .appendQueryParameter("booking_id",args[1])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("cancel_booking")){
                // Takes the booking id, reason and cancel type from args[1], args[2] and args[3],
                // in that order.
                query=new Uri.Builder()
                        .appendQueryParameter("booking_id",args[1])
                        .appendQueryParameter("reason",args[2])
                        .appendQueryParameter("cancel_type",args[3])
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_about_us")){
                // This type and type_fare_chart send nothing but the two auth fields.
                query=new Uri.Builder()
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else if(type.equals("type_fare_chart")){
                query=new Uri.Builder()
                        .appendQueryParameter("AuthToken", sharedPreferences.getString("AuthToken", ""))
                        .appendQueryParameter("UserId", sharedPreferences.getString("id", ""))
                        .build().getEncodedQuery();
            }
            else {
                // Any unmatched type sends two parameters with empty names and values, and no auth
                // fields.
                query=new Uri.Builder()
                        .appendQueryParameter("","")
                        .appendQueryParameter("","")
                        .build().getEncodedQuery();
            }


            // The body is written as UTF-8 and the stream closed before getInputStream is called,
            // which is when the request completes and the reply is read.
            OutputStream os=conn.getOutputStream();
            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // HttpURLConnection throws here for an HTTP error status, so such replies go to the
            // catch and never reach the callback.
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine drops each line ending, so the appends below put a '\r' in its place.
            StringBuffer response = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // For example, a reply of {"code":"1"} split over two lines becomes {"code":"1"\r
                // followed by }\r, which still parses because the JSON reader skips '\r' as
                // whitespace.
                response.append('\r');
            }
            rd.close();


            JSONObject obj= null;
            // Parsing acts as a gate: text that is not a JSON object throws before result is set.
            obj = new JSONObject(response.toString());

            // getString throws when the "code" key is missing, so a reply without it also leaves
            // result unset.
            String cot = obj.getString("code");
            conn.disconnect();
            Log.e("error", cot);

            // The raw text, trailing '\r' characters included, is what the callback receives, not
            // the parsed object.
            result=response.toString();
        } catch (Exception e) {
            // Every failure, including a bad URL, a timeout or invalid JSON, ends up here and is
            // logged. The task then returns whatever result already held, null on a first failure,
            // which onPostExecute reports with its error toast.
            Log.d("click1",  "exception" + e.getMessage());
        } finally {
            // Releases the connection on the failure paths as well.
            if (conn != null)
                conn.disconnect();
        }

        // Returns null after any failure, and onPostExecute uses that to take its error path.
        return result;
    }

    /**
     * Runs on the UI thread with the value doInBackground returned.
     */
    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);
        try {
            // An empty response shows a toast instead of calling the callback. A null result makes
            // equals throw, which sends control to the catch below; there the callback is skipped
            // and the isToast error toast is shown.
            if(result.equals(""))
                Toast.makeText(context,"Invalid Credientials",Toast.LENGTH_LONG).show();
            else {
                System.out.println("on Post execute called");
                // The callback runs while the dialog is still showing, because the dismiss below
                // comes after it.
                callback.onTaskComplete(result,type);
            }

            // If the callback throws, this line is skipped, and the catch does the dismiss
            // instead.
            if(isDilog)
                pDialog.dismiss();

        }catch (Exception e){
            if(isDilog)
                pDialog.dismiss();
            if(isToast)
                Toast.makeText(context,"Some error occurred",Toast.LENGTH_LONG).show();
        }
    }
}
