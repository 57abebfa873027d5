/*
 * Renders balance movements as ListView rows, inflating a new row for each position and filling it
 * from the BalanceHistory at that index. Move type 2 is shown as cycling, with a minus sign, the
 * error color and a rider icon. Every other type is shown as a payment, with a plus sign, green
 * and a wallet or card icon chosen by balanceType. Timestamps go through one shared formatter and
 * are hidden when they match the previous entry's, and exceptions are shown through tMessage.
 */
package com.brivotor.a2bis.Utils.Adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.a2bis.MainActivity;
import com.brivotor.a2bis.R;
import com.brivotor.a2bis.ServerClasses.Model.BalanceHistory;
import com.brivotor.a2bis.ServerClasses.Model.BalanceType;
import com.brivotor.a2bis.Utils.tMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BalanceHistoryAdapter extends ArrayAdapter<BalanceHistory> {
    Context context;
    ArrayList<BalanceHistory> historyList;
    LayoutInflater inflater;
    /**
     * Public so the owning screen can switch it; it only picks the icon for non-cycling rows:
     * wallet for Account, credit card for any other value.
     */
    public BalanceType balanceType = BalanceType.Account;
    /**
     * The pattern resolves to the second, so two movements count as the same time only when they
     * fall in the same second.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public BalanceHistoryAdapter(Context context, int resourceId
            , ArrayList<BalanceHistory> _historyList)
    {
        super(context, resourceId, _historyList);
        this.context = context;
        this.historyList = _historyList;
    }

    @Override
    public int getCount()
    {
        return historyList.size();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View viewToUse = convertView;

        try {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToUse = mInflater.inflate(R.layout.layout_balance_list, null);

            final ImageView imgBody = viewToUse.findViewById(R.id.imgBody);
            final TextView txtMoveType = viewToUse.findViewById(R.id.txtMoveType);
            final TextView txtBalance = viewToUse.findViewById(R.id.txtBalance);
            final TextView txtTime = viewToUse.findViewById(R.id.txtTime);

            final BalanceHistory balanceHistory = historyList.get(position);

            txtMoveType.setText(balanceHistory.getMoveType()==2 ? context.getResources().getString(R.string.cycling) : context.getResources().getString(R.string.payment));
            txtBalance.setText((balanceHistory.getMoveType()==2 ? "- " : "+ ") + MainActivity.currencySymbol + " " + String.format("%.1f",balanceHistory.geAmount()));
            // Context.getColor exists from API 23 on, so on older devices the amount keeps the
            // layout's default text color.
            if (Build.VERSION.SDK_INT >= 23) {
                txtBalance.setTextColor(context.getColor(balanceHistory.getMoveType()==2 ? R.color.colorError : R.color.colorMobiGreen));
            }

            imgBody.setImageDrawable(context.getDrawable(balanceHistory.getMoveType()==2 ? R.drawable.ic_bikeman : (balanceType==BalanceType.Account ? R.drawable.ic_wallet : R.drawable.ic_credit_card) ));

            // The comparison below is on these formatted strings, so 10:15:30.2 and 10:15:30.9 are
            // equal and the later row hides its time.
            String newDay= dateFormat.format(balanceHistory.getTimestamp());

            // Show the timestamp only when it differs from the previous movement's
            if(position > 0 && dateFormat.format(historyList.get(position - 1).getTimestamp()).contentEquals(newDay))
                txtTime.setVisibility(View.GONE);
            else {
                // No reset to VISIBLE is needed here because every row is freshly inflated.
                txtTime.setText(newDay);
            }

            return viewToUse;

        } catch (Exception e) {
            tMessage.show(MainActivity.getActivity(),e.getMessage(), tMessage.MessageType.Error);
            return viewToUse;
        }
    }

}
