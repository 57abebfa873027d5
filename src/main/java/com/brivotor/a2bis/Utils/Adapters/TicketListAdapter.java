/*
 * Binds support tickets to ListView rows, inflating a row per call and filling it with the
 * subject, the status description and the open date as day, short month and year. The status picks
 * the icon tint, and only Answered also recolors the status text. The constructor records itself
 * in a static field so refreshData can redraw the latest list from elsewhere, and errors are
 * reported through tMessage.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.Ticket;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TicketListAdapter extends ArrayAdapter<Ticket> {
    Context context;
    ArrayList<Ticket> ticketList;
    LayoutInflater inflater;
    /**
     * "MMM" gives the month abbreviation of the default locale, so the date text changes with the
     * device language.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Only the last constructed adapter is kept, and refreshData acts on it alone.
     */
    static TicketListAdapter adapter;

    public TicketListAdapter(Context context, int resourceId
            , ArrayList<Ticket> ticketList)
    {
        super(context, resourceId, ticketList);
        this.context = context;
        this.ticketList = ticketList;
        adapter = this;

    }

    @Override
    public int getCount()
    {
        return ticketList.size();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        View viewToUse = convertView;

        try {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToUse = mInflater.inflate(R.layout.layout_ticket_list, null);

            final TextView txtTittle = viewToUse.findViewById(R.id.txtTittle);
            final TextView txtStatus = viewToUse.findViewById(R.id.txtStatus);
            final TextView txtTimeStamp = viewToUse.findViewById(R.id.txtTimeStamp);
            final ImageView imgBody = viewToUse.findViewById(R.id.imgBody);


            final Ticket ticket = ticketList.get(position);

            txtTittle.setText(ticket.Subject);
            txtStatus.setText(ticket.getStatus().getDesc());
            txtTimeStamp.setText(dateFormat.format(ticket.OpenTime));

            switch (ticket.getStatus()){
                // WaitingResponse and NewTicket fall through to share the transparent primary
                // tint; any status not listed gets light gray.
                case WaitingResponse:
                case NewTicket:
                    imgBody.setColorFilter(MainActivity.getContext().getResources().getColor(R.color.colorPrimaryTrasparent));
                    break;
                case Answered:
                    imgBody.setColorFilter(MainActivity.getContext().getResources().getColor(R.color.colorPrimary));
                    // Only Answered recolors the status text; other rows keep the layout default,
                    // which holds because every row is freshly inflated.
                    txtStatus.setTextColor(MainActivity.getContext().getResources().getColor(R.color.colorPrimary));
                    break;
                default:
                    imgBody.setColorFilter(MainActivity.getContext().getResources().getColor(R.color.colorMobiLightGray));
                    break;
            }


            return viewToUse;


        } catch (Exception e) {
            tMessage.show(MainActivity.getActivity(),e.getMessage(), tMessage.MessageType.Error);
            return viewToUse;
        }
    }

    public static void refreshData(){
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

}
