/*
 * Tests the main screen after login: ride cards with their timer and balances, pull to refresh,
 * the closest-station panel, the seven-day chart, the stations map and the ride alarm. The helpers
 * read the card fragments through the pager's adapter and swipe panels open. They also use
 * reflection to read the stub server's first tenant's ride list, so expected values come from the
 * same objects the server serves. Tests that change server state do it inside synchronized
 * (server). The alarm tests reset static fields of tAlarmWatch and ActionCardFragment by hand.
 */
package com.brivotor.a2bis;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brivotor.a2bis.Utils.Adapters.TopCardViewPagerAdapter;
import com.brivotor.a2bis.Utils.tAlarmWatch;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Host;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** Main screen, closest station, week chart, stations map, ride alarm. */
public class MainScreenJobsTest extends AppTestBase {

    /**
     * The result's getView() is read by callers, so the adapter must return the fragment already
     * on screen. A FragmentPagerAdapter of another kind, or another fragment type, fails the cast.
     */
    static ActionCardFragment cardAt(MainActivity m, int i) {
        return (ActionCardFragment) ((FragmentPagerAdapter) m.viewPagerCard.getAdapter()).getItem(i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until card 0 shows bike (or any ride when null) and returns its view. */
    static View firstCard(MainActivity m, String bike) {
        // Polls until card 0 has a view and its bike text matches. With bike null, any non-empty
        // bike number passes; tests that don't care which ride comes first use this.
        waitFor(() -> {
            View v = cardAt(m, 0).getView();
            return v != null && (bike == null ? !text(v, R.id.txtBicycle).isEmpty() : text(v, R.id.txtBicycle).equals(bike));
        });
        // The view is fetched again here, not kept from the lambda, so the caller gets the view of
        // card 0 once the wait has passed.
        return cardAt(m, 0).getView();
    }

    /** Swipes a main-screen panel open, once its first-open hint is over. */
    static void swipe(MainActivity m, int id) {
        idle(2500);
        ((SwipeHorizontalMenuLayout) view(m, id)).smoothOpenEndMenu();
    }

    static float[] weekBars(MainActivity m) {
        swipe(m, R.id.swipeLastWeek);
        BarChart c = view(m, R.id.chartActions);
        waitFor(() -> c.getData() != null);
        BarDataSet s = c.getData().getDataSets().get(0);
        float[] y = new float[s.getEntryCount()];
        for (int i = 0; i < y.length; i++) {
            y[i] = s.getEntryForIndex(i).getY();
            // Each entry's x must equal the first x plus its index, so the bars are consecutive
            // days with no gaps. The returned array can then be indexed by bar().
            assertEquals(s.getEntryForIndex(0).getX() + i, s.getEntryForIndex(i).getX(), 0);
        }
        return y;
    }

    /** The chart's bar for the day of t: 6 is today, 0 six days ago. */
    static int bar(Instant t) {
        // Example: a ride that ended yesterday gives DAYS.between = 1, so bar 5; one that ended
        // today gives bar 6. A day more than six back gives a negative index, which throws in the
        // callers' arrays.
        return 6 - (int) ChronoUnit.DAYS.between(t.atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
    }

    /** The server's rides, as it would send them. */
    @SuppressWarnings("unchecked")
    static List<Object> rides() throws Exception {
        // Reflection reads StubServer's private "tenants" field and takes element 0, the tenant
        // whose rides these tests compare against.
        Field tf = StubServer.class.getDeclaredField("tenants");
        tf.setAccessible(true);
        Object t1 = ((List<?>) tf.get(server)).get(0);
        Field rf = t1.getClass().getDeclaredField("Rides");
        rf.setAccessible(true);
        // The field's own list object is returned, not a copy, so adding to it changes what the
        // server sends from then on.
        return (List<Object>) rf.get(t1);
    }

    static JsonObject ride(String bike) throws Exception {
        for (Object o : rides()) {
            // Gson turns each server ride into JSON so it can be read by field name. When no ride
            // has the bike, null comes back and the caller fails on it.
            JsonObject r = new Gson().toJsonTree(o).getAsJsonObject();
            if (r.get("BikeId").getAsString().equals(bike)) return r;
        }
        return null;
    }

    static Instant end(JsonObject ride) {
        // EndTime must be an ISO-8601 instant such as one ending in Z; anything else makes
        // Instant.parse throw DateTimeParseException.
        return Instant.parse(ride.get("EndTime").getAsString());
    }

    static String post(String path, String json, String token) throws Exception {
        // Calls the stub server directly, outside the app. A null token sends no Authorization
        // header, which is how the login call below is made.
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) b.header("Authorization", "Bearer " + token);
        // try-with-resources closes the response. The body text is returned whatever the HTTP
        // status.
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void mainScreenShowsRidesTickingBalancesAndRefreshes() throws Exception {
        MainActivity m = loginAyla();
        // Bike 1007, taken at Central Square, must be on the first card.
        View c = firstCard(m, "1007");
        assertEquals("Central Square", text(c, R.id.txtTakeStation));
        // The wait passes once the ride time reads 00:10 to 00:19.
        waitFor(() -> text(c, R.id.txtTime).matches("00:1\\d"));
        ProgressBar sec = c.findViewById(R.id.pbarSecond);
        int p0 = sec.getProgress();
        // A change in the per-second progress bar shows that the card's timer is running.
        waitFor(() -> sec.getProgress() != p0);
        // The expected text is formatted in the JVM's default locale, so the decimal separator
        // matches whatever that locale uses.
        waitFor(() -> text(m, R.id.txtBalance).endsWith(String.format(" %.1f", 85.0)));
        assertTrue(text(m, R.id.txtBalanceCC).endsWith(String.format(" %.1f", 97.5)));
        // the same user rents bike 1002 on another device; a pull to refresh shows it
        String login = post("api/t1/user/login", "{\"Identity\":\"12345678901\",\"Password\":\"secret1\"}", null);
        String tok = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("Payload").get("AccessToken").getAsString();
        // Renting from park 102 on the server should give the user bike 1002 as a second active
        // ride.
        assertTrue(post("api/t1/rent/request", "{\"parkId\":102,\"balanceType\":1}", tok).contains("\"Success\":true"));
        // a pull calls the layout's refresh listener once its spinner has settled (no view animation here)
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(view(m, R.id.swipeCard))).onRefresh();
        // After the refresh, the newer ride 1002 is on card 0.
        firstCard(m, "1002");
        // One card per active ride: 1007 and 1002.
        assertEquals(2, m.viewPagerCard.getAdapter().getCount());
        // The wallet balance falls from 85.0 to 82.5 once the new rental is loaded.
        waitFor(() -> text(m, R.id.txtBalance).endsWith(String.format(" %.1f", 82.5)));
        // more rides than the five cards made up front: each ride gets a card
        TopCardViewPagerAdapter six = new TopCardViewPagerAdapter(m.getSupportFragmentManager());
        six.setActions(new ArrayList<>(Collections.nCopies(6, MainActivity.user.getActiveAction(0))));
        assertEquals(6, six.getCount());
        assertEquals(MainActivity.user.getActiveAction(0), ((ActionCardFragment) six.getItem(5)).getAction());
    }

    @Test
    public void closestStationShowsNameFreeParksBikesAndDistance() {
        MainActivity m = loginAyla();
        // The fix is set before the panel opens, so the name, counts and distance are all measured
        // from it.
        locate(41.0240, 28.9560);
        swipe(m, R.id.swipeCloseStation);
        waitFor(() -> text(m, R.id.txtCloseStationName).equals("University"));
        assertEquals("3", text(m, R.id.txtParkCount));
        assertEquals("1", text(m, R.id.txtBikeCount));
        float[] d = new float[1];
        // The expected distance comes from the same Android call, from the fix to University's
        // coordinates, rounded by "%.0f m" to whole metres.
        Location.distanceBetween(41.0240, 28.9560, 41.0250, 28.9550, d);
        assertEquals(String.format("%.0f m", d[0]), text(m, R.id.txtStationDistance));
    }

    @Test
    public void closestStationIsTheNearestOfAllAndFollowsANewFix() {
        MainActivity m = loginAyla();
        LocationManager lm = locate(41.0160, 28.9705);
        swipe(m, R.id.swipeCloseStation);
        waitFor(() -> text(m, R.id.txtCloseStationName).equals("Harbour Gate"));
        // The new fix goes to the provider that getBestProvider picks for an empty Criteria. The
        // open panel must follow it to the new nearest station.
        shadowOf(lm).simulateLocation(fix(lm.getBestProvider(new Criteria(), false), 41.0085, 28.9780));
        waitFor(() -> text(m, R.id.txtCloseStationName).equals("Central Square"));
    }

    @Test
    public void weekChartHasOneBarPerDayWithItsRideMinutes() throws Exception {
        MainActivity m = loginAyla();
        float[] want = new float[7];
        // Expected bars come from server data: the day ride 1004 ended gets 25 minutes and the day
        // ride 2003 ended gets 50. Using += lets both add up if they end on the same day.
        want[bar(end(ride("1004")))] += 25;
        want[bar(end(ride("2003")))] += 50;
        assertArrayEquals(want, weekBars(m), 0);
        // opened again within its 2 s wait: closed without loading again
        BarChart c = view(m, R.id.chartActions);
        Object shown = c.getData();
        SwipeHorizontalMenuLayout s = view(m, R.id.swipeLastWeek);
        // Closed and reopened at once, within the panel's wait.
        s.smoothCloseMenu(0);
        s.smoothOpenEndMenu();
        idle(1000);
        // After 1000 ms the chart still holds the same data object, so nothing was loaded again.
        assertSame(shown, c.getData());
    }

    @Test
    public void weekChartSumsTheRidesOfOneDayInOneBar() throws Exception {
        // Kerem's second ride ends when his 10-minute one does (a bike docking is not an API call)
        JsonObject r = ride("2002");
        r.addProperty("StartTime", end(r).minusSeconds(20 * 60).toString());
        synchronized (server) {
            // The edited JSON is turned back into the server's own ride class, taken from an
            // existing element, before it is added to the list.
            rides().add(new Gson().fromJson(r, rides().get(0).getClass()));
        }
        // Logs in as the user the 2002 rides belong to, with tenant 0 chosen again.
        MainActivity m = login(pickTenant(0), "23456789012", "pass22");
        float[] want = new float[7];
        // Both rides end on one day, so their minutes share one bar: the original 10 plus the
        // copy's 20 gives 30.
        want[bar(end(r))] = 10 + 20;
        assertArrayEquals(want, weekBars(m), 0);
    }

    @Test
    public void stationsMapTabAndMapScreenOpen() {
        MainActivity m = loginAyla();
        locate(41.0082, 28.9784);
        click(m, R.id.user_pnlStationLogo);
        StationsTabActivity s = await(StationsTabActivity.class);
        // The tabs fill in after the screen opens, so the wait is for exactly two.
        waitFor(() -> ((TabLayout) view(s, R.id.tabLayout)).getTabCount() == 2);
        click(s, R.id.imgViewMode);
        // imgViewMode moves the pager to page 1, the page with the map buttons and map fragment.
        assertEquals(1, ((ViewPager) view(s, R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, s.findViewById(R.id.pnlMapButtons).getVisibility());
        assertNotNull(s.mapFragment.getView());
        // without the location permission the map screen asks for it, and so hears the answer
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Host.start returns the activity it created, so its shadow can report the permission
        // request it made.
        StationsActivity map = (StationsActivity) Host.start(new Intent(m, StationsActivity.class));
        idle(200);
        assertTrue(on(StationsActivity.class));
        assertNotNull(map.mapFragment.getView());
        assertEquals(101, shadowOf(map).getLastRequestedPermission().requestCode);
    }

    /** The device has a ringtone and its ring volume is up. */
    static Application ringtone() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a 3000 ms media entry for the default ringtone URI so ShadowMediaPlayer can
        // prepare and play that ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        return app;
    }

    /** Opens the card's alarm, sets it on at 1:05 and saves it. */
    static void saveAlarm(View card) {
        card.findViewById(R.id.pnlTime).performClick();
        AlarmSetActivity a = await(AlarmSetActivity.class);
        TimePicker tp = view(a, R.id.user_tmpAlarm);
        tp.setHour(1);
        tp.setMinute(5);
        ((Switch) view(a, R.id.user_swcAlarm)).setChecked(true);
        click(a, R.id.user_btnSaveAlarm);
    }

    @Test
    public void rideAlarmIsSavedFiresWithTheBikeAndIsMutedOnClose() throws Exception {
        Application app = ringtone();
        MainActivity m = loginAyla();
        View c = firstCard(m, null);
        // The ringtone must already be prepared once a card is showing, before any alarm is set.
        assertNotNull(tAlarmWatch.ringtone);
        String bike = text(c, R.id.txtBicycle);
        // The card id is the suffix of the "AlarmOn" and "AlarmMunite" keys in the "Settings"
        // preferences.
        int id = cardAt(m, 0).getCardId();
        saveAlarm(c);
        SharedPreferences p = app.getSharedPreferences("Settings", 0);
        assertEquals("1", p.getString("AlarmOn" + id, null));
        // 01:05 is stored as a count of minutes: 1 × 60 + 5 = 65.
        assertEquals("65", p.getString("AlarmMunite" + id, null));
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm al = am.getNextScheduledAlarm();
        long left = al.getTriggerAtMs() - System.currentTimeMillis();
        // The trigger must be more than 50 and at most 65 minutes away. This allows for time the
        // ride has already run: a 65-minute alarm on a ride started 12 minutes ago is due in 53.
        assertTrue(left > 50 * 60_000L && left <= 65 * 60_000L);
        // delivered as the device does: to a new receiver made when the alarm goes off
        new tAlarmWatch().onReceive(app, shadowOf(al.operation).getSavedIntent());
        AlarmActivity alarm = await(AlarmActivity.class);
        assertEquals(str(R.string.bike_with_no, bike), text(alarm, R.id.txtBike));
        // Firing sets AlarmOn back to "0", so the alarm goes off only once unless it is saved
        // again.
        assertEquals("0", p.getString("AlarmOn" + id, null));
        assertTrue(tAlarmWatch.ringtone.isPlaying());
        click(alarm, R.id.alr_pnlClose);
        assertFalse(tAlarmWatch.ringtone.isPlaying());
        // it goes off once more after the app's process has ended: no screen, card or ringtone is left
        await(MainActivity.class);
        // The static card list, ringtone and vibrator are cleared to stand for a new process. The
        // receiver must then rebuild the ringtone itself, as checked at the end.
        endProcess();
        ActionCardFragment.list.clear();
        tAlarmWatch.ringtone = null;
        tAlarmWatch.vibrator = null;
        new tAlarmWatch().onReceive(app, shadowOf(al.operation).getSavedIntent());
        // With no activity running, the receiver itself starts AlarmActivity and passes the bike
        // number in the "bikeNo" extra.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(bike, shown.getStringExtra("bikeNo"));
        assertTrue(tAlarmWatch.ringtone.isPlaying());
    }

    @Test
    public void rideAlarmStaysWithItsCardWhenTheMainScreenIsMadeAgain() {
        ringtone();
        MainActivity m = loginAyla();
        saveAlarm(firstCard(m, null));
        // The exit must be confirmed before logging in again through the account helper.
        menu(await(MainActivity.class), R.id.menu_exit);
        confirm();
        MainActivity again = AccountJobsTest.loginAgain("12345678901", "secret1");
        // The alarm time comes back as 01:05 on the new screen's first card. The card list holding
        // five or fewer shows the old screen's fragments were dropped.
        assertEquals("01:05", text(firstCard(again, null), R.id.txtAlarm));
        // the first screen's cards are not kept beside the new ones
        assertTrue(ActionCardFragment.list.size() <= 5);
    }
}
