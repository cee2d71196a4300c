/*
 * Routes the user after a 1.5 second splash: to Home when the "Driveup" preferences hold a
 * non-empty "id", otherwise to Login. On Android 6.0 and later the delay starts only once coarse
 * location, phone calls, SMS receipt and external storage writes are all granted; any refusal
 * shows a dialog whose OK button checks and asks again. On older versions these are granted at
 * install, so the delay starts at once.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Home;
import lorbera.driveme.R;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class Splash extends AppCompatActivity{

    PackageInfo info;
    /**
     * Created on the main thread as a field, so the delayed message is handled there; any message
     * it gets leads to one navigation and finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SharedPreferences prefs = getSharedPreferences("Driveup", Context.MODE_PRIVATE);
            // The empty default means a missing id sends the user to Login.
            String id = prefs.getString("id", "");

            // a stored user id means the user is already logged in
            if(id.length() > 0){
                startActivity(new Intent(Splash.this, Home.class));
                finish();
            }else{
                startActivity(new Intent(Splash.this, Login.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // All four permissions must already be granted to skip the request; if even one is
        // missing, all four are asked for again with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                            == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                splashScreen();
            } else {
                requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CALL_PHONE,Manifest.permission.RECEIVE_SMS,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        } else {
            splashScreen();
        }

    }

    private void splashScreen(){
        // Posts a message with what 0 after 1500 ms; handleMessage ignores what, so only the delay
        // matters.
        mHandler.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled, matching the requests made in onCreate and showDialog.
        switch (requestCode) {
            case 1:{
                // The indexes follow the order of the request array; an empty result, such as an
                // interrupted request, counts as a refusal.
                if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                        PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    splashScreen();
                }else {
                    showDialog();
                }
                break;
            }
        }
    }

    /**
     * Not cancelable, so the user must press OK, which re-checks the four permissions and either
     * starts the delay or asks again; below Android 6.0 pressing OK does nothing.
     */
    public void showDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Please Allow Permissions for Normal Usage");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                                    checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                                            == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                splashScreen();
                            } else {
                                requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.CALL_PHONE,Manifest.permission.RECEIVE_SMS,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            }
                        }
                    }
                });

       alertDialogBuilder.show();
    }


}
