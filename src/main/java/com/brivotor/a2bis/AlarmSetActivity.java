/*
 * Lets the user set the alarm of one rental card, found by the id in the intent extra. The card's
 * hour, minute and on/off flag fill a 24-hour time picker and a switch. Saving turns the picked
 * time into total minutes and hands it to the card's setAlarm, which stores it and rearms the
 * watch. Both save and close finish this screen and call the main activity's onStart. A ringing
 * alarm is stopped when the screen opens, WAKE_LOCK is requested if not granted, and any exception
 * during setup is shown as an error message.
 */
package com.brivotor.a2bis;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tAlarmWatch;
import com.brivotor.a2bis.Utils.tMessage;

public class AlarmSetActivity extends AppCompatActivity {

    RelativeLayout pnlAlarmBack;
    LinearLayout pnlAlarm;
    Button btnCloseAlarmPanel;
    Button btnSaveAlarm;
    Switch swcAlarm;
    TimePicker tmpAlarm;
    TextView txtAlarm;
    ActionCardFragment actionCardFragment;
    MainActivity mainActivity;
    int actionCardId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
        initializeUI();
        getWakeUpPermission();
    }


    private void initializeUI(){
        try {
        mainActivity=(MainActivity) MainActivity.getActivity();
        actionCardId=getIntent().getExtras().getInt(Functions.extraActionCardId);
        // The card comes from ActionCardFragment's static list, by the same id the card put in the
        // intent.
        actionCardFragment=ActionCardFragment.getActionCardFragment(actionCardId);
        pnlAlarm=  findViewById(R.id.user_pnlAlarm);
        pnlAlarmBack=findViewById(R.id.user_pnlAlarmBack);
        tmpAlarm=findViewById(R.id.user_tmpAlarm);
        swcAlarm=findViewById(R.id.user_swcAlarm);
        btnCloseAlarmPanel= findViewById(R.id.user_btnCloseAlarmPanel);
        btnSaveAlarm=findViewById(R.id.user_btnSaveAlarm);

        // Opening the editor silences a ringtone that is playing.
        if(tAlarmWatch.ringtone.isPlaying()) {
            tAlarmWatch.ringtone.stop();
        }
        // API 23 and up use setHour and setMinute, while older versions use setCurrentHour and
        // setCurrentMinute; reading the values back splits the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tmpAlarm.setHour(actionCardFragment.getAlarmHour());
            tmpAlarm.setMinute(actionCardFragment.getAlarmMinute());
        } else {
            tmpAlarm.setCurrentHour(actionCardFragment.getAlarmHour());
            tmpAlarm.setCurrentMinute(actionCardFragment.getAlarmMinute());
        }
        tmpAlarm.setIs24HourView(true);
        swcAlarm.setChecked(actionCardFragment.alarmActive);
        btnCloseAlarmPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mainActivity.onStart();
            }
        });


        btnSaveAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int hour = 0;
                int minute = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour=tmpAlarm.getHour();
                    minute=tmpAlarm.getMinute();
                } else {
                    hour=tmpAlarm.getCurrentHour();
                    minute=tmpAlarm.getCurrentMinute();
                }
                // Hours and minutes become one count: 1:30 on the picker gives 90 minutes, which
                // the card later shows as 01:30.
                int alarmTotalMinute=(hour * 60) + minute ;
                // The two-argument setAlarm saves the values to settings and rearms the watch.
                actionCardFragment.setAlarm(swcAlarm.isChecked(),alarmTotalMinute);
                finish();
                mainActivity.onStart();
            }
        });

        }catch (Exception ex){
            tMessage.show(MainActivity.getActivity(),ex.getMessage(), tMessage.MessageType.Error);
        }

    }
    /**
     * Asks for WAKE_LOCK with request code PERMISSIONS_REQUEST_WAKE_UP.
     */
    private void getWakeUpPermission() {
        try{
            if (ContextCompat.checkSelfPermission(
                    getApplicationContext(), Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK}, Functions.PERMISSIONS_REQUEST_WAKE_UP);
            }
        }
        catch (Exception ex){
            tMessage.show(MainActivity.getActivity(),ex.getMessage(), tMessage.MessageType.Error);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
