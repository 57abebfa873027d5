/*
 * Robolectric tests that walk the support screens as a user would: log in or start an activity,
 * click views by id, and poll with waitFor until the screens show the test server's data. Static
 * helpers turn list rows into plain strings, so checks compare string lists rather than views. The
 * ticket test depends on step order, since the month picked on the log must still filter it after
 * a new ticket is sent and the log reloads. The last test ties the integer codes of three status
 * enums to their string resources.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivotor.a2bis.ServerClasses.Model.StationStatus;
import com.brivotor.a2bis.ServerClasses.Model.TicketStatus;
import com.brivotor.a2bis.ServerClasses.Model.TicketType;
import com.brivotor.a2bis.Utils.ExpandList.ExpandChildInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/** Information, support tickets, fault report, help, pricing, and the status texts. */
public class SupportJobsTest extends AppTestBase {
    /**
     * Reads the text of the view with the given id inside row i of the list; it throws if that id
     * is missing from the row or is not a TextView.
     */
    static String cell(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /**
     * Collects every row's subject in adapter order, and gives an empty list while no adapter is
     * set, so waitFor conditions can poll it before the first load ends.
     */
    static List<String> subjects(ListView list) {
        List<String> s = new ArrayList<>();
        if (list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++) s.add(cell(list, i, R.id.txtTittle));
        return s;
    }

    /**
     * Reaches the ticket log by the same taps a user makes, information panel then My messages,
     * and returns the log activity awaited after them.
     */
    static TicketLogActivity openTickets(MainActivity main) {
        click(main, R.id.pnlInfo);
        click(await(InformationActivity.class), R.id.txtMyMessages);
        return await(TicketLogActivity.class);
    }

    @Test
    public void informationShowsTenantLinksAndOpensAccountMessagesAndDial() {
        MainActivity main = loginAyla();
        click(main, R.id.pnlInfo);
        InformationActivity info = await(InformationActivity.class);
        assertEquals("5550001122", text(info, R.id.txtPhoneNumber));
        assertEquals("1 Harbour Road, Riverton", text(info, R.id.txtAddress));
        assertEquals("Ayla Demir", text(info, R.id.txtUser));
        // The three arrays line up by index: the view ids[i] must hold a link to the server base
        // URL plus urls[i] whose covered text is the string labels[i].
        int[] ids = {R.id.txtUserAgreement, R.id.txtDataAgreement, R.id.txtGuide, R.id.txtPricePath};
        int[] labels = {R.string.user_agreement, R.string.data_agreement, R.string.guide, R.string.price_list};
        String[] urls = {"docs/t1/agreement", "docs/t1/privacy", "docs/t1/manual", "docs/t1/prices"};
        for (int i = 0; i < 4; i++) {
            Spanned s = (Spanned) ((TextView) view(info, ids[i])).getText();
            URLSpan[] link = s.getSpans(0, s.length(), URLSpan.class);
            assertEquals(server.baseUrl() + urls[i], link[0].getURL());
            assertEquals(str(labels[i]), s.subSequence(s.getSpanStart(link[0]), s.getSpanEnd(link[0])).toString());
        }
        click(info, R.id.txtPhoneNumber);
        Intent dial = nextStarted(info);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550001122", dial.getDataString());
        click(info, R.id.txtMyAccount);
        AccountSettingsActivity acc = await(AccountSettingsActivity.class);
        assertEquals(str(R.string.profile), text(acc, R.id.txtPrev));
        click(acc, R.id.pnlPrev);
        click(info, R.id.txtMyMessages);
        await(TicketLogActivity.class);
    }

    @Test
    public void ticketsListByFilterThenNewTicketMessagesAndClose() {
        TicketLogActivity log = openTickets(loginAyla());
        ListView list = view(log, R.id.listTickets);
        // The first load shows one answered ticket; Last month widens it to two, and the picked
        // month of 2025 narrows it to the auto-closed display ticket.
        waitFor(() -> subjects(list).equals(Arrays.asList("Flat tyre on bike 2003")));
        assertEquals(str(R.string.answered), cell(list, 0, R.id.txtStatus));
        click(log, R.id.txtLastMonth);
        waitFor(() -> subjects(list).size() == 2);
        assertEquals(str(R.string.completed), cell(list, 1, R.id.txtStatus));
        pickMonth(log, 2025, 2);
        waitFor(() -> subjects(list).equals(Arrays.asList("Station display is dark")));
        assertEquals(str(R.string.auto_closed), cell(list, 0, R.id.txtStatus));

        // The adapter shown before the send is kept so the wait below can tell that the log has
        // set a new one, which marks a reload.
        Object march = list.getAdapter();
        click(log, R.id.btnNew);
        TicketNewActivity nw = await(TicketNewActivity.class);
        Spinner type = view(nw, R.id.spinType);
        // Position 1 of the type list is the Other type, so this ticket is not a fault report.
        assertEquals(str(R.string.other), type.getItemAtPosition(1));
        type.setSelection(1);
        type(nw, R.id.edtSubject, "Lost card");
        type(nw, R.id.edtMessage, "I lost my card at the pier.");
        click(nw, R.id.pnlSend);
        // the list reloads by itself, keeping the picked month
        waitFor(() -> nw.isFinishing() && list.getAdapter() != march && on(TicketLogActivity.class));
        idle(500); // coming back to the list starts one more reload
        // The picked month still filters the list and its underline stays visible, so the new
        // ticket appears only under Last month, first and with the new status.
        assertEquals(Arrays.asList("Station display is dark"), subjects(list));
        assertEquals(View.VISIBLE, log.findViewById(R.id.vUnderLineDate).getVisibility());
        click(log, R.id.txtLastMonth);
        waitFor(() -> subjects(list).equals(Arrays.asList("Lost card", "Flat tyre on bike 2003", "Receipt for my wallet payment")));
        assertEquals(str(R.string.new_ticket), cell(list, 0, R.id.txtStatus));

        list.performItemClick(row(list, 0), 0, 0);
        TicketActivity t = await(TicketActivity.class);
        assertEquals("Lost card", text(t, R.id.txtTittle));
        ListView msgs = view(t, R.id.listView);
        waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 1);
        // A two-character text is refused with the minimum-three-characters notice and adds
        // nothing, as the later count of two shows.
        type(t, R.id.edtMessage, "ok");
        click(t, R.id.btnSend);
        assertEquals(str(R.string.msg_min3_character), message());
        type(t, R.id.edtMessage, "Found it, thanks.");
        click(t, R.id.btnSend);
        waitFor(() -> msgs.getAdapter().getCount() == 2);
        assertEquals("", text(t, R.id.edtMessage));
        // both on one day: only the first shows the time, whichever row is built first
        assertEquals(View.GONE, msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.txtTimeStamp).getVisibility());
        assertEquals(View.VISIBLE, msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.txtTimeStamp).getVisibility());
        // Closing asks for confirmation; once confirmed, the top ticket of the reloaded log reads
        // completed.
        click(t, R.id.btnClose);
        assertEquals(str(R.string.msg_sure_close_ticket), message());
        confirm();
        // back on the list, which reloads as it comes back
        waitFor(() -> t.isFinishing() && cell(list, 0, R.id.txtStatus).equals(str(R.string.completed)));
    }

    @Test
    public void faultReportWithScannedBikeShowsInTickets() {
        MainActivity main = loginAyla();
        click(main, R.id.pnlFailure);
        FailureActivity f = await(FailureActivity.class);
        // The typed number 1001 is replaced by the scanned 1002, which the report must then use.
        type(f, R.id.fail_edtBicycleNo, "1001");
        click(f, R.id.fail_pnlReadBarcode);
        scan("1002");
        waitFor(() -> "1002".equals(text(f, R.id.fail_edtBicycleNo)));
        ((Spinner) view(f, R.id.fail_spinFault)).setSelection(1);
        type(f, R.id.fail_edtFaultDesc, "The chain slips.");
        click(f, R.id.fail_pnlApply);
        waitFor(f::isFinishing);
        ListView list = view(openTickets(main), R.id.listTickets);
        // The fault ticket's subject is the bike number, a spaced hyphen and the fault type text,
        // here the chain fault at spinner position 1.
        waitFor(() -> subjects(list).contains("1002 - " + str(R.string.fault_type_chain)));
    }

    /**
     * Starts the activity on its own with the from extra set to the main menu text, which these
     * screens show in their back label.
     */
    static Activity startWithFrom(Class<? extends Activity> cls) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(str(R.string.var_from), str(R.string.main_menu)));
    }

    /**
     * Clicks a group header by its flat list position, which counts the children of groups
     * expanded above it, passing the group index as the item id.
     */
    static void clickGroup(ExpandableListView l, int g) {
        int pos = l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        l.performItemClick(row(l, pos), pos, g);
    }

    @Test
    public void howItWorksShowsCallerAndOneSectionAtATime() {
        Activity h = startWithFrom(HowItWorksActivity.class);
        assertEquals(str(R.string.main_menu), text(h, R.id.txtPrev));
        ExpandableListView l = view(h, R.id.expandListHowItWork);
        assertEquals(5, l.getExpandableListAdapter().getGroupCount());
        // With nothing open, group 1 sits at flat position 1 and its first child at 2, the row
        // whose body must match that child's description.
        clickGroup(l, 1);
        assertTrue(l.isGroupExpanded(1));
        assertEquals(((ExpandChildInfo) l.getExpandableListAdapter().getChild(1, 0)).getDesc(),
                ((TextView) row(l, 2).findViewById(R.id.txtBody)).getText().toString());
        // Opening group 3 closes group 1, and clicking group 3 again collapses it.
        clickGroup(l, 3);
        assertTrue(l.isGroupExpanded(3));
        assertFalse(l.isGroupExpanded(1));
        clickGroup(l, 3);
        assertFalse(l.isGroupExpanded(3));
    }

    @Test
    public void pricingShowsCallerAndGoesBack() {
        Activity p = startWithFrom(PricingActivity.class);
        assertEquals(str(R.string.main_menu), text(p, R.id.txtPrev));
        click(p, R.id.pnlPrev);
        assertTrue(p.isFinishing());
    }

    @Test
    public void statusTextsFollowTheirCodes() {
        Host.launch();
        waitFor(() -> LoginActivity.getActivity() != null);
        int[] ticket = {R.string.undefined, R.string.new_ticket, R.string.waiting_response, R.string.answered, R.string.completed, R.string.auto_closed};
        // Codes are the array indexes, so 0 is undefined for each enum; the unknown codes 9 and 3
        // give null for ticket status and type.
        for (int i = 0; i < ticket.length; i++) assertEquals(str(ticket[i]), TicketStatus.valueOf(i).getDesc());
        assertNull(TicketStatus.valueOf(9));
        int[] type = {R.string.undefined, R.string.failure_report, R.string.other};
        for (int i = 0; i < type.length; i++) assertEquals(str(type[i]), TicketType.valueOf(i).getDesc());
        assertNull(TicketType.valueOf(3));
        int[] station = {R.string.undefined, R.string.faulty, R.string.closed, R.string.opened};
        for (int i = 0; i < station.length; i++) assertEquals(str(station[i]), StationStatus.valueOf(i).getDesc());
    }
}
