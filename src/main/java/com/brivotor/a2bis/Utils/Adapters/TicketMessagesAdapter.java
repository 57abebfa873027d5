package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.TicketMessage;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Adapter for ticket messages. Own messages are right-aligned and other users' messages
 * left-aligned. A timestamp is shown only on the first message of each new day in list order.
 */
public class TicketMessagesAdapter extends ArrayAdapter<TicketMessage>
{
    DateFormat DateFormat = new SimpleDateFormat("dd MMMM yyyy  HH:mm");
    /**
     * Shared by all instances: the day of the message before the row being built. Before the
     * first message it is a day in 2000, so the first message shows its timestamp.
     */
    public static Calendar lastCalendar = new GregorianCalendar(2000,2,2);
    static Calendar tempCalendar = Calendar.getInstance();
    /**
     * Set to the most recently constructed adapter. refreshData() only reaches that one.
     */
    static TicketMessagesAdapter adapter;

    ArrayList<TicketMessage> ticketMessageList;
    LayoutInflater inflater;
    Context context;

    public TicketMessagesAdapter(Context context, int textViewResourceId, ArrayList<TicketMessage> ticketMessageList) {
        super(context, textViewResourceId, ticketMessageList);
        this.context = context;
        this.ticketMessageList = ticketMessageList;
        adapter = this;
    }
    @Override
    public int getCount()
    {
        return(ticketMessageList.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            // A fresh row is inflated on every call and convertView is ignored. Because of this, a
            // row hidden with GONE never carries that state into another position.
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.layout_ticket_message, null);

            TextView txtMessage = convertView.findViewById(R.id.txtMessage);
            TextView txtTimeStamp = convertView.findViewById(R.id.txtTimeStamp);
            LinearLayout pnlBack = convertView.findViewById(R.id.pnlBack);

            TicketMessage model = ticketMessageList.get(position);

            txtMessage.setText(model.Message);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // A null UserName throws here, and the outer catch reports it.
            if (model.UserName.equals(MainActivity.user.getUserName()))
            {
                txtMessage.setBackground(context.getDrawable(R.drawable.back_rounded_right_speech));

                txtMessage.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                layoutParams.gravity = Gravity.RIGHT;
            }
            else
            {
                txtMessage.setBackground(context.getDrawable(R.drawable.back_rounded_left_speech));

                txtMessage.setTextColor(ContextCompat.getColor(context, R.color.colorMobiGrayHeader));

                layoutParams.gravity = Gravity.LEFT;
            }

            txtTimeStamp.setLayoutParams(layoutParams);
            pnlBack.setLayoutParams(layoutParams);

            try
            {
                // Calendar.setTime throws on a null Timestamp. The inner catch then hides the
                // timestamp row.
                tempCalendar.setTime(model.Timestamp);
                if (position > 0)
                    lastCalendar.setTime(ticketMessageList.get(position - 1).Timestamp);
                else
                    lastCalendar.set(2000, 1, 1);

                // The timestamp is shown only when the day differs from the previous message's
                if (tempCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                        && lastCalendar.get(Calendar.DAY_OF_YEAR) == tempCalendar.get(Calendar.DAY_OF_YEAR))
                    txtTimeStamp.setVisibility(View.GONE);
                else
                {
                    // The format gives the full month name and a 24-hour clock hour field.
                    txtTimeStamp.setText(DateFormat.format(model.Timestamp));
                }
            }
            catch (Exception exception)
            {
                txtTimeStamp.setVisibility(View.GONE);
            }
        }
        catch (Exception exception)
        {
            // The error is shown to the user. The method still returns convertView, which is the
            // inflated row or the caller's view if inflation failed.
            tMessage.show(MainActivity.getActivity(), exception.getMessage(), tMessage.MessageType.Error);
        }

        return convertView;
    }

    @Override
    public void setNotifyOnChange(boolean notifyOnChange)
    {
        // Month 1 is February. Any date in 2000 makes the next rendered message start a new day.
        lastCalendar.set(2000,1,1);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Resets the day tracker, then has the list redraw with the changed data.
        lastCalendar.set(2000,1,1);
        super.notifyDataSetChanged();
    }

    public static void refreshData()
    {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
