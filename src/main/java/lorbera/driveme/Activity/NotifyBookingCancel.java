/*
 * Reads the extras from the starting intent and shows msg with the shared faces. The OK button and
 * the back key both go through goHome, so the user cannot step back to the screen beneath this
 * one.
 */
package lorbera.driveme.Activity;

import lorbera.driveme.Constant_url.FunctionConstant;
import lorbera.driveme.Home;
import lorbera.driveme.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Opened by GCMIntentService when a booking is cancelled. Shows the server's message; OK and back
 * both lead to Home.
 */
public class NotifyBookingCancel extends Activity {
    String booking_id, msg, notice_type;
    TextView txtHead, txtMsg;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_booking_cancel);

        Intent intent = getIntent();
        booking_id = intent.getStringExtra("booking_id");
        msg = intent.getStringExtra("msg");
        notice_type = intent.getStringExtra("notice_type");

        // The faces must be loaded here, because the setTypeface calls below read hbType and
        // hlType.
        FunctionConstant.getFonts(this);
        txtHead = (TextView) findViewById(R.id.txtHead);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        btnOk = (Button) findViewById(R.id.btnOk);
        txtHead.setTypeface(FunctionConstant.hbType);
        txtMsg.setTypeface(FunctionConstant.hlType);
        btnOk.setTypeface(FunctionConstant.hbType);

        // Without a msg extra, the text the layout gives the view stays as it is.
        if (msg != null)
            txtMsg.setText(msg);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    /**
     * Starts Home, clearing anything above it, and closes this screen.
     */
    private void goHome() {
        Intent i = new Intent(NotifyBookingCancel.this, Home.class);
        // With CLEAR_TOP, any screens above an existing Home in the task are closed, so Home ends
        // up on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
