/*
 * Shows the custom_dialog layout and keeps its edit1 field in a static reference that all
 * instances share.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

public class Otp extends AppCompatActivity {
    static EditText OtpNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        OtpNumber = (EditText) findViewById(R.id.edit1);

    }
        public void recivedSms(String message) {

        }
}
