/*
 * Alarm screen for a rental: it names the bike from the intent extra and, when closed, mutes the
 * alarm and finishes.
 */
package com.brivotor.a2bis;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tAlarmWatch;

public class AlarmActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        initializeUI();
    }

    @Override
    public void onAttachedToWindow() {
        // These flags turn the screen on, keep it on and show this window over the lock screen, so
        // the alarm is seen on a locked device.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }


    public  void initializeUI(){
        LinearLayout pnlClose=findViewById(R.id.alr_pnlClose);
        String bikeNo=getIntent().getExtras().getString(Functions.extraBikeNo);
        // Falls back to "0" when the extra holds no bike number.
        if(bikeNo==null)  bikeNo="0";
        TextView txtBike=findViewById(R.id.txtBike);
        txtBike.setText(getResources().getString(R.string.bike_with_no,bikeNo));
        pnlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound is muted before the screen finishes.
                tAlarmWatch.muteAlarm();
                finish();
            }
        });
    }


}
