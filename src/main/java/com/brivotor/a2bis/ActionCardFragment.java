/*
 * Shows one rental card in a pager: the user name, bike, take station and debit of an Action, a
 * ticking hh:mm time with a seconds bar, and an alarm set as a count of minutes. Each card
 * registers itself by cardId in a static list, so AlarmSetActivity and other code can find it with
 * getActionCardFragment. setData and setTime may be called before the view exists. The action
 * passed to setData is kept and shown once onCreateView runs. The alarm's on/off flag and minutes
 * are stored per cardId in shared settings and drive a tAlarmWatch, which is rearmed from the
 * action's elapsed time whenever the data or the alarm settings change.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivotor.a2bis.ServerClasses.Model.Action;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tAlarmWatch;

import java.util.ArrayList;
import java.util.List;

public class ActionCardFragment extends Fragment {

    ImageView imgMenu,imgAlarm;
    TextView txtUserName, txtAlarm, txtBicycle, txtDebit, txtTakeStation, txtTime;
    RelativeLayout pnlTime;
    ProgressBar pbarSecond;
    /**
     * The live card of each cardId, at that index. A card takes its place in onCreate and gives it
     * up in onDestroy.
     */
    static List<ActionCardFragment> list = new ArrayList<>();
    Action action;
    boolean isViewCreated = false;
    int cardId;
    boolean alarmActive;
    int alarmTotalMinute;
    tAlarmWatch alarmWatch;

    /**
     * Minutes part of the alarm; with 85 total minutes this gives 25.
     */
    public int getAlarmMinute() {
        return alarmTotalMinute % 60;
    }
    /**
     * Whole hours of the alarm; 85 total minutes gives 1, so the alarm reads 01:25.
     */
    public int getAlarmHour() {
        return (int) Math.floor((float) alarmTotalMinute / 60.0);
    }
    /**
     * The card for pager position cardId. The id is kept in the arguments, so a card that the
     * system recreates gets the same id and reads the same settings.
     */
    public static ActionCardFragment newInstance(int cardId) {
        ActionCardFragment fragment = new ActionCardFragment();
        Bundle args = new Bundle();
        args.putInt("cardId", cardId);
        fragment.setArguments(args);
        return fragment;
    }

    public int getCardId() {
        return cardId;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read back from the arguments, then the list is padded with null slots up to
        // that index; with an empty list and cardId 2, three nulls are added before slot 2 is set
        // to this card.
        cardId = getArguments().getInt("cardId");
        while (list.size() <= cardId) list.add(null);
        list.set(cardId, this);
        // The watch is created here, before any view, because setData and setAlarm call
        // controlAlarmWatch, which uses it.
        alarmWatch=new tAlarmWatch();
        alarmWatch.initialize(MainActivity.getContext(),this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the slot only if it still holds this card, so a newer card made for the same id
        // keeps its place when the old one is destroyed.
        if (getActionCardFragment(cardId) == this) list.set(cardId, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_action_card, container, false);
        txtUserName = rootView.findViewById(R.id.txtUserName);
        txtBicycle = rootView.findViewById(R.id.txtBicycle);
        txtDebit = rootView.findViewById(R.id.txtDebit);
        txtTakeStation = rootView.findViewById(R.id.txtTakeStation);
        txtTime = rootView.findViewById(R.id.txtTime);
        pbarSecond = rootView.findViewById(R.id.pbarSecond);
        imgMenu = rootView.findViewById(R.id.imgMenu);
        imgAlarm=rootView.findViewById(R.id.imgAlarm);
        pnlTime=rootView.findViewById(R.id.pnlTime);
        txtAlarm=rootView.findViewById(R.id.txtAlarm);

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) MainActivity.getActivity();
                activity.showPopupMenu(imgMenu);
            }
        });
        // Opens the alarm editor with this card's id, and AlarmSetActivity finds the card again
        // through the static list.
        pnlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.getActivity().getApplicationContext(),AlarmSetActivity.class);
                intent.putExtra(Functions.extraActionCardId,cardId);
                startActivity(intent);
            }
        });
        // The flag must be set before setData, so the stored action is shown now; earlier calls to
        // setData only kept the data.
        isViewCreated = true;
        setData(action);
                // Reads this card's saved alarm: it is off unless the stored flag is "1", and it
                // is 25 minutes when nothing is stored.
                boolean innerAlarmActive =
                        Functions.readSharedReference(MainActivity.getActivity(), Functions.refSetting, Functions.refAlarmOn + String.valueOf(cardId), "0").equals("1");
        int innerAlarmTotalMinute =
                Integer.valueOf(Functions.readSharedReference(MainActivity.getActivity(), Functions.refSetting, Functions.refAlarmMunite + String.valueOf(cardId), "25"));
        // saveSettings is false because these values were just read from settings; the watch is
        // still rearmed with them.
        setAlarm(innerAlarmActive,innerAlarmTotalMinute,false,false);
        return rootView;
    }

    public void setData(Action action) {
        this.action = action;
        // Before the view exists only the action is stored, and the fields are filled later from
        // onCreateView.
        if (!isViewCreated) return;
        if (action == null) {
            txtUserName.setText(MainActivity.user.getUserName());
            txtBicycle.setText("");
            txtTakeStation.setText("");
            txtDebit.setText("");
        } else {
            txtUserName.setText(MainActivity.user.getUserName());
            txtBicycle.setText(String.valueOf(this.action.getBikeId()));
            txtTakeStation.setText(this.action.getTakeStationDefinition());
            // Debit is shown after the currency symbol, rounded to one decimal place.
            txtDebit.setText(MainActivity.currencySymbol + " " + String.format("%.1f", this.action.getDebit()));
        }
        // Rearms or cancels the alarm, since a new action can have a different elapsed time or be
        // null.
        controlAlarmWatch();
    }

    public void setTime(long seconds) {
        if (!isViewCreated) return;
        // Splits the seconds: 3725 gives h 1, m 2 and s 5, so the text shows 01:02.
        int h = (int) seconds / 3600;
        int m = (int) ((seconds % 3600) / 60);
        int s = (int) (seconds % 60);

        if (s % 2 == 0) {
            txtTime.setText(String.format("%02d:%02d", h, m));
        } else {
            txtTime.setText(String.format("%02d:%02d", h, m));
        }
        // The bar shows the seconds within the current minute as a percent: 5 gives 8, the integer
        // part of 8.33, and 59 gives 98.
        pbarSecond.setProgress((int) (((double) s / 60) * 100));
    }

    public  void setAlarmCompleted(){
        // Turns the alarm flag off and saves it, but passes disableAlarm, so the watch is not
        // touched.
        setAlarm(false,alarmTotalMinute,true,true);
    }
    public void setAlarm(boolean alarmActive,int alarmTotalMinute){
        // Changes from the alarm editor are saved to settings and rearm the watch.
        setAlarm(alarmActive,alarmTotalMinute,true,false);
    }

    public void setAlarm(boolean alarmActive,int alarmTotalMinute,boolean saveSettings, boolean disableAlarm){
        this.alarmActive=alarmActive;
        this.alarmTotalMinute=alarmTotalMinute;
        // Unless disableAlarm is set, the watch is rearmed or cancelled with the new values before
        // the colours and text are updated.
        if(!disableAlarm) controlAlarmWatch();
        if(this.alarmActive)
        {
            imgAlarm.setColorFilter(getContext().getResources().getColor(R.color.colorTimer));
            txtAlarm.setTextColor(getContext().getResources().getColor(R.color.colorTimer));

        }
        else
        {
            imgAlarm.setColorFilter(getContext().getResources().getColor(R.color.colorTimerBack));
            txtAlarm.setTextColor(getContext().getResources().getColor(R.color.colorTimerBack));
        }

        txtAlarm.setText(String.format("%02d:%02d", getAlarmHour(), getAlarmMinute()));

        // Keys are the setting names with cardId appended, so each card keeps its own alarm.
        if(saveSettings){
            Functions.writeSharedReference(MainActivity.getActivity(), Functions.refSetting, Functions.refAlarmOn + String.valueOf(cardId), this.alarmActive ? "1" : "0");
            Functions.writeSharedReference(MainActivity.getActivity(), Functions.refSetting, Functions.refAlarmMunite + String.valueOf(cardId), String.valueOf(this.alarmTotalMinute));

        }
    }

    public void controlAlarmWatch(){

        // With no action there is nothing to time, so any running watch is cancelled.
        if(action==null) {
            if(alarmWatch.isActive()) alarmWatch.cancelAlarm();
            return;
        }

        // Arms the watch for the seconds left: with 25 minutes set and 600 seconds elapsed, it
        // fires in 900 seconds. A running watch is cancelled first, so the new delay replaces the
        // old one. Once the elapsed minutes pass the alarm minutes, this branch leaves the watch
        // as it is.
        if(alarmActive && action.getElapsedMinute()<=alarmTotalMinute ) {
            if(!alarmWatch.isActive()) alarmWatch.setAlarm(alarmTotalMinute*60 - action.getElapsedSecond());
            else{
                alarmWatch.cancelAlarm();
                alarmWatch.setAlarm(alarmTotalMinute*60 - action.getElapsedSecond());
            }
        }
        if(!alarmActive && alarmWatch.isActive())  alarmWatch.cancelAlarm();

    }


    /**
     * Returns null for an id past the end of the list or with no live card.
     */
    public static ActionCardFragment getActionCardFragment(int cardId)
    {
        if(list.size()> cardId) return list.get(cardId);
        else return null;
    }
}
