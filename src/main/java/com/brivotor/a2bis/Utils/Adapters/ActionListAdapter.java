/*
 * Binds a list of Action records to ListView rows. Each getView call inflates a fresh row and
 * fills it from the Action at that position: the bike id, the debit with the shared currency
 * symbol, the elapsed time as hours, minutes and seconds, the take and release station texts, and
 * the start and end times. Any exception while building a row is reported through tMessage on the
 * main activity, and the current view is returned.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.Action;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<Action> {
    Context context;
    ArrayList<Action> actionList;
    LayoutInflater inflater;

    public ActionListAdapter(Context context, int resourceId
            , ArrayList<Action> _actionList)
    {
        super(context, resourceId, _actionList);
        this.context = context;
        // The adapter keeps its own reference to the same list it hands to the superclass, so
        // getCount and getView read whatever that list holds when they run.
        this.actionList = _actionList;
    }

    @Override
    public int getCount()
    {
        return actionList.size();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        View viewToUse = convertView;

        try {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToUse = mInflater.inflate(R.layout.layout_action_list, null);

            {
                final TextView txtBike = viewToUse.findViewById(R.id.txtBike);
                final TextView txtDebit = viewToUse.findViewById(R.id.txtDebit);
                final TextView txtTime = viewToUse.findViewById(R.id.txtTime);
                final TextView txtTakeStation = viewToUse.findViewById(R.id.txtTakeStation);
                final TextView txtTakeTime = viewToUse.findViewById(R.id.txtTakeTime);
                final TextView txtReleaseStation = viewToUse.findViewById(R.id.txtReleaseStation);
                final TextView txtReleaseTime = viewToUse.findViewById(R.id.txtReleaseTime);

                final Action action = actionList.get(position);

                txtBike.setText(String.valueOf(action.getBikeId()));
                // The debit is shown to one decimal place after the currency symbol and a space,
                // e.g. 12.34 becomes "12.3".
                txtDebit.setText(MainActivity.currencySymbol + " " + String.format("%.1f",action.getDebit()));

                long totalTime = action.getElapsedSecond();

                // Splits elapsed seconds into fields: for 3725 seconds, hours is 1, mins is (3725
                // % 3600) / 60 = 2 and secs is 3725 % 60 = 5, giving "01:02:05". Hours are not
                // capped at 24, so 90000 seconds shows "25:00:00".
                long   hours = (totalTime / 3600);
                long   mins =  (totalTime % 3600) / 60;
                long   secs = (totalTime % 60);

                String sTime = String.format("%02d:%02d:%02d", hours, mins,secs);
                txtTime.setText(sTime);

                txtTakeStation.setText(action.getTakeStationDefinition());
                txtReleaseStation.setText(action.getReleaseStationDefinition());

                final SimpleDateFormat dtf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                txtTakeTime.setText(dtf.format(action.getStartTime()));

                // A null end time leaves the release time empty instead of passing null to format.
                if(action.getEndTime() == null)
                {
                    txtReleaseTime.setText("");
                }else{
                    txtReleaseTime.setText(dtf.format(action.getEndTime()));
                }

            }
            return viewToUse;


        } catch (Exception e) {
            tMessage.show(MainActivity.getActivity(),e.getMessage(), tMessage.MessageType.Error);
            // If the exception came after inflation, this is the new, partly filled row; otherwise
            // it is the convertView argument.
            return viewToUse;
        }
    }

}
