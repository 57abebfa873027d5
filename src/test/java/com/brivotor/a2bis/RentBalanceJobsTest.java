/*
 * Tests wallet top-up and card provision through to the 3-D Secure result, and renting a bike by
 * scanned, typed or preset park. Both rent paths end in RentBalanceTypeChoose, whose result the
 * rent screen acts on. Server refusals and input errors are read from the message the test base
 * records, and each must leave the user on the same screen.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.brivotor.a2bis.ServerClasses.Model.Action;

import org.junit.Test;

import java.time.Duration;

import host.Host;

/** Load balance and rent a bike, with the typed amount check and rent's error paths. */
public class RentBalanceJobsTest extends AppTestBase {
    @Test
    public void cardProvisionIsPaidThrough3dSecureUntilTheBankResult() {
        MainActivity main = loginAyla();
        click(main, R.id.pnlBalanceCC);
        BalanceActivity b = await(BalanceActivity.class);
        // performClick returns true only when a click listener ran, so this checks that the label
        // is tappable.
        assertTrue(byText(b, R.string.lbl_add_balance).performClick());
        // txtBalance2 on this screen leads to the card-provision load, with an amount of 100.
        click(await(BalanceLoadAmountWithBike.class), R.id.txtBalance2);
        BalanceLoadActivity l = await(BalanceLoadActivity.class);
        assertEquals(str(R.string.card_provision), text(l, R.id.txtHeader));
        assertTrue(text(l, R.id.txtAmount).endsWith(" 100"));
        type(l, R.id.edtCardNo, "4111111111111111");
        type(l, R.id.edtCVV, "123");
        // Four typed digits are shown as MM/YY, here 12/39.
        type(l, R.id.edtExpiryDate, "1239");
        assertEquals("12/39", text(l, R.id.edtExpiryDate));
        click(l, R.id.pnlLoadBalance);
        // Submitting before the sales contract switch is on only shows a message.
        assertEquals(str(R.string.msg_must_confirm_contract), message());
        ((Switch) view(l, R.id.swcSalesContract)).setChecked(true);
        click(l, R.id.pnlLoadBalance);
        View panel = view(l, R.id.pnlWebiew);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        WebView wv = view(l, R.id.webview);
        // The HTML the WebView was given is read back from its shadow. Its form's action attribute
        // is the result URL used further down.
        String form = shadowOf(wv).getLastLoadDataWithBaseURL().data;
        // on a bank page with one behind it, the back arrow goes back in the panel
        shadowOf(wv).pushEntryToHistory(server.baseUrl() + "bank/page1");
        shadowOf(wv).pushEntryToHistory(server.baseUrl() + "bank/page2");
        wv.getWebViewClient().onPageFinished(wv, server.baseUrl() + "bank/page2");
        assertEquals(View.VISIBLE, view(l, R.id.imgPrev).getVisibility());
        click(l, R.id.imgPrev);
        // The back arrow calls goBack once on the WebView, and the panel stays open.
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // the bank's page posts the form to its action, the result URL, which the WebView then finishes
        String result = form.replaceAll("(?s).*action=\"([^\"]+)\".*", "$1");
        // The result URL is the tenant's base URL plus bank/failed.
        assertEquals(MainActivity.tenant.getBaseUrl() + "bank/failed", result);
        wv.getWebViewClient().onPageFinished(wv, result);
        // The panel stays for at least 1.9 s after the result page finishes and is gone by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void typedAmountIsCheckedAndPassedOn() {
        MainActivity main = loginAyla();
        click(main, R.id.pnlLoadBalance);
        BalanceLoadAmountActivity a = await(BalanceLoadAmountActivity.class);
        View ok = byText(a, R.string.ok);
        // Pressing OK with no amount shows the invalid-amount message.
        assertTrue(ok.performClick());
        assertEquals(str(R.string.msg_invalid_amount), message());
        // 3000000000 is above Integer.MAX_VALUE (2147483647). It is refused with a message that
        // includes the typed text, and no screen is started.
        type(a, R.id.edtAmount, "3000000000");
        assertTrue(ok.performClick());
        assertTrue(message().contains("3000000000"));
        assertNull(shadowOf(a).peekNextStartedActivity());
        type(a, R.id.edtAmount, "30");
        assertTrue(ok.performClick());
        BalanceLoadActivity l = await(BalanceLoadActivity.class);
        assertTrue(text(l, R.id.txtAmount).endsWith(" 30"));
        // A typed amount is a wallet load, so the header is my_wallet, not card_provision.
        assertEquals(str(R.string.my_wallet), text(l, R.id.txtHeader));
        click(l, R.id.pnlPrev);
        click(await(MainActivity.class), R.id.pnlLoadBalance);
        // The preset 50 button skips typing and passes 50 straight on.
        click(await(BalanceLoadAmountActivity.class), R.id.txtBalance50);
        assertTrue(text(await(BalanceLoadActivity.class), R.id.txtAmount).endsWith(" 50"));
    }

    @Test
    public void bikeIsRentedWithAScannedParkAndTheRideShowsOnMain() {
        MainActivity main = loginAyla();
        assertTrue(byText(main, R.string.lbl_take_bike).performClick());
        BicycleTakeActivity t = await(BicycleTakeActivity.class);
        // Opened from the main screen, the park field starts empty.
        assertEquals("", text(t, R.id.bike_edtParkId));
        click(t, R.id.bike_pnlReadBarcode);
        // The scanned code 101 fills the park field.
        scan("101");
        waitFor(() -> "101".equals(text(t, R.id.bike_edtParkId)));
        chooseWallet(t);
        waitFor(() -> on(MainActivity.class));
        // A second card appears once the new ride is loaded.
        waitFor(() -> ((ViewPager) view(main, R.id.viewPagerCard)).getAdapter().getCount() == 2);
        boolean found = false;
        // Bike ids are compared as text, so bike 1001 must be among the active rides.
        for (Action x : MainActivity.user.getActiveActions()) found |= "1001".equals(String.valueOf(x.getBikeId()));
        assertTrue(found);
        // a park picked in the station detail comes in prefilled
        BicycleTakeActivity s = (BicycleTakeActivity) Host.start(new Intent(main, BicycleTakeActivity.class)
                .putExtra(str(R.string.var_balance_type), 0).putExtra(str(R.string.var_from), str(R.string.station_menu))
                .putExtra(str(R.string.var_park_id), 201));
        // The extras name the station menu as the source and 201 as the park, so the field is
        // filled from them.
        assertEquals("201", text(s, R.id.bike_edtParkId));
    }

    @Test
    public void rentRefusesNoParkAndShowsTheServersRefusal() {
        assertTrue(byText(loginAyla(), R.string.lbl_take_bike).performClick());
        BicycleTakeActivity t = await(BicycleTakeActivity.class);
        // Pressing rent with no park shows a message and starts no screen.
        click(t, R.id.bike_pnlRent);
        assertEquals(str(R.string.msg_must_select_parkid), message());
        assertNull(shadowOf(t).peekNextStartedActivity());
        type(t, R.id.bike_edtParkId, "104");
        chooseWallet(t);
        // The server's refusal text is shown as it is, and the user stays on the rent screen.
        waitFor(() -> "There is no bike in park 104".equals(message()));
        assertTrue(on(BicycleTakeActivity.class));
        // a park field that is not a number is refused once the payment type comes back
        type(t, R.id.bike_edtParkId, "P-101");
        chooseWallet(t);
        waitFor(() -> message() != null && message().contains("P-101"));
        assertTrue(on(BicycleTakeActivity.class));
    }

    /** Rent pressed, the wallet chosen in RentBalanceTypeChoose and its result handed back. */
    static void chooseWallet(BicycleTakeActivity t) {
        click(t, R.id.bike_pnlRent);
        RentBalanceTypeChoose c = await(RentBalanceTypeChoose.class);
        click(c, R.id.txtWithAccount);
        // The chooser must be finishing after the choice, which means it handed its result back.
        assertTrue(c.isFinishing());
    }

}
