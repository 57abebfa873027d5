/*
 * Checks the ride and balance history lists against the stub server's fixed data. Tests compare
 * row counts for last week, last month and a picked month, and check the balance screen's header,
 * amount, row details and link to loading.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;


/** Ride history and balance screen. */
public class HistoryJobsTest extends AppTestBase {
    @Test
    public void rideHistoryByLastWeekLastMonthAndPickedMonth() {
        click(loginAyla(), R.id.user_pnlBikeLogo);
        ActionLogActivity a = await(ActionLogActivity.class);
        // Last week is the default filter and shows three rides.
        assertEquals(3, shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vUnderLineLastWeek).getVisibility());
        click(a, R.id.txtLastMonth);
        assertEquals(4, shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vUnderLineLastMonth).getVisibility());
        // The month is zero-based, so 2 gives March 2025, as the label shows.
        pickMonth(a, 2025, 2);
        assertEquals(1, shown(a));
        assertEquals("March 2025", ((TextView) view(a, R.id.txtBeginDate)).getText().toString());
        // The one March ride is on bike 1001.
        assertEquals("1001", ((TextView) row(view(a, R.id.listActions), 0).findViewById(R.id.txtBike)).getText().toString());
        click(a, R.id.txtLastWeek);
        assertEquals(3, shown(a));
    }

    @Test
    public void balanceScreenShowsAmountAndMovementsByFilterAndOpensLoading() {
        MainActivity main = loginAyla();
        TextView wallet = view(main, R.id.txtBalance);
        // The wallet amount arrives asynchronously, so the test waits until it ends with 85.0.
        waitFor(() -> wallet.getText().toString().endsWith("85.0"));
        click(main, R.id.pnlBalance);
        BalanceActivity b = await(BalanceActivity.class);
        assertEquals(str(R.string.my_wallet), ((TextView) view(b, R.id.txtHeader)).getText().toString());
        // The balance screen shows the same amount text as the main screen.
        assertEquals(wallet.getText().toString(), ((TextView) view(b, R.id.txtBalance)).getText().toString());
        assertEquals(4, shown(b));
        click(b, R.id.txtLastMonth);
        assertEquals(5, shown(b));
        pickMonth(b, 2025, 2);
        assertEquals(2, shown(b));
        View ride = row(view(b, R.id.listActions), 0);
        // a row built again shows its time again
        ListView list = view(b, R.id.listActions);
        // A null convert view makes getView build the row from scratch each time.
        for (int i = 0; i < 2; i++)
            assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.txtTime).getVisibility());
        // The first March movement is a charge, which the row prefixes with "- ".
        assertTrue(((TextView) ride.findViewById(R.id.txtBalance)).getText().toString().startsWith("- "));
        // The add-balance button has no id, so it is found by its label.
        assertTrue(byText(b, R.string.lbl_add_balance).performClick());
        BalanceLoadAmountActivity l = await(BalanceLoadAmountActivity.class);
        assertEquals(str(R.string.my_wallet), ((TextView) view(l, R.id.txtHeader)).getText().toString());
    }

    /** Waits for the list's answer and returns how many rows it shows. */
    static int shown(Activity a) {
        // The loading bar turns GONE once the answer is handled; only then is the adapter's count
        // read.
        waitFor(() -> a.findViewById(R.id.pbarLoading).getVisibility() == View.GONE);
        return ((ListView) view(a, R.id.listActions)).getAdapter().getCount();
    }
}
