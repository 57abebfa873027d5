/*
 * Schedules a one-shot wake-up alarm for an action card and reacts when it fires. When it fires,
 * it plays the default ringtone, vibrates for one second, marks the card's alarm completed and
 * opens AlarmActivity with the bike number. initialize must run before setAlarm or cancelAlarm,
 * because both read the context and actionCardFragment it stores. setAlarm registers a broadcast
 * PendingIntent aimed back at this class, so the system later calls onReceive on a receiving
 * instance. The vibrator and ringtone are static, so all instances share them, and muteAlarm stops
 * whichever ringtone was played. Every method reports exceptions as error dialogs through tMessage
 * instead of throwing.
 */
package com.brivotor.a2bis.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.brivotor.a2bis.ActionCardFragment;
import com.brivotor.a2bis.AlarmActivity;
import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.ServerClasses.Model.Action;

public class tAlarmWatch extends BroadcastReceiver {

    Context context;

    /**
     * True from setAlarm until cancelAlarm runs or the receiving instance handles the broadcast;
     * it is only a local flag and is not checked against AlarmManager.
     */
    private boolean active = false;

    public boolean isActive()
    {
        return  active;
    }

    ActionCardFragment actionCardFragment;
    /**
     * Stores the context and card used by setAlarm and cancelAlarm. The shared vibrator and
     * ringtone are created only when still null, so repeated calls reuse the existing objects and
     * the default ringtone URI is resolved once.
     */
    public void initialize(Context context, ActionCardFragment actionCardFragment){
        try
        {
            this.context = context;
            this.actionCardFragment = actionCardFragment;

            if(vibrator == null)
                vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            if(ringtone == null){
                Uri ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(context, ringtoneURI);
            }
        }catch (Exception exp){
            tMessage.show(MainActivity.getActivity(), exp.getMessage(), tMessage.MessageType.Error );
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Declared outside the try so the finally block can release it whatever step fails.
        PowerManager.WakeLock wakeLock = null;
        try {
            active = false;
            final int actionCardId = intent.getIntExtra(Functions.extraActionCardId, -1);
            String bikeNo = intent.getStringExtra(Functions.extraBikeNo);
            // In a process started for this alarm the vibrator and ringtone are not made yet.
            initialize(context, null);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the sound, vibration and activity
            // launch are started, even with the screen off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "2Bis_Alarm");
            wakeLock.acquire();

            // -1 means the extra was absent, and then no card is marked completed; nor is one
            // when the card is not alive.
            if(actionCardId != -1 && ActionCardFragment.getActionCardFragment(actionCardId) != null)
                ActionCardFragment.getActionCardFragment(actionCardId).setAlarmCompleted();
            ringtone.play();

            // 26. API'ya uymak için :
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One-shot vibration of 1000 ms; -1 is VibrationEffect.DEFAULT_AMPLITUDE.
                vibrator.vibrate(VibrationEffect.createOneShot(1000, -1));
            } else {
                //deprecated in API 26
                vibrator.vibrate(1000);
            }

            Intent alarmIntent = new Intent(context, AlarmActivity.class);
            alarmIntent.putExtra(Functions.extraBikeNo,bikeNo);
            // Needed because a receiver's context is not an activity, so the activity must start
            // in a new task.
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmIntent);

        }catch (Exception exp){
            tMessage.show(MainActivity.getActivity(), exp.getMessage(), tMessage.MessageType.Error );
        }finally {
            if (wakeLock != null)
                wakeLock.release();
        }
    }

    public void setAlarm(int timeInSeconds){
        try
        {
            // Repeats initialize's lazy setup so a call still finds the shared vibrator and
            // ringtone ready.
            if(vibrator == null)
                vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
            if(ringtone == null){
                Uri ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(context, ringtoneURI);
            }

            active = true;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, tAlarmWatch.class);

            intent.putExtra(Functions.extraActionCardId, actionCardFragment.getCardId());

            Action action = actionCardFragment.getAction();
            // An empty bike number is sent when the card has no action, so AlarmActivity always
            // gets a string.
            intent.putExtra(Functions.extraBikeNo, action != null ? action.getBikeId() : "");

            // The request code is the card id plus REQUEST_CODE_ALARM (300), e.g. card 5 gives 305.
            // cancelAlarm builds the same code and target, so it matches this PendingIntent; extras
            // are not compared.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, actionCardFragment.getCardId() + Functions.REQUEST_CODE_ALARM, intent, 0);
            // RTC_WAKEUP uses wall-clock time and wakes the device; for example, 60 seconds
            // schedules now + 60000 ms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInSeconds * 1000, pendingIntent);
        }catch (Exception exp) {
            tMessage.show(MainActivity.getActivity(), exp.getMessage(), tMessage.MessageType.Error);
        }
     }

    public void cancelAlarm(){
        try
        {
            // Cleared first, so the flag reads false even if the cancel below throws.
            active = false;
            Intent intent = new Intent(context, tAlarmWatch.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, actionCardFragment.getCardId() + Functions.REQUEST_CODE_ALARM, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }catch (Exception exp){
            tMessage.show(MainActivity.getActivity(), exp.getMessage(), tMessage.MessageType.Error );
        }
    }

    /**
     * Static so the instance created for a fired alarm and the one that scheduled it use the same
     * objects.
     */
    public static Vibrator vibrator;
    public static Ringtone ringtone;

    /**
     * Stops only the ringtone; the one-second vibration ends by itself.
     */
    public static void muteAlarm()
    {
        ringtone.stop();
    }
}
