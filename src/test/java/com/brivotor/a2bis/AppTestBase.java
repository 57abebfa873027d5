package com.brivotor.a2bis;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivotor.a2bis.ServerClasses.Service.ApiClient;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import stubserver.StubServer;

/** Each test class runs in its own JVM (pom: reuseForks=false) with its own server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static StubServer server;

    @Before
    public void startServer() {
        if (server == null) server = StubServer.start(0);
        ApiClient.TopServer_Url = server.topUrl();
    }

    /**
     * The app's process ends with each test: Robolectric keeps static fields, so the screens that
     * the app holds in them are let go.
     */
    @After
    public void endProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{MainActivity.class, LoginActivity.class}) {
            Field f = c.getDeclaredField("activity");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static void waitFor(BooleanSupplier done) {
        if (!Host.waitFor(done, 15000))
            throw new AssertionError("timed out on " + (Host.current() == null ? "no screen" : Host.screen(Host.current())));
    }

    static void idle(long ms) {
        Host.waitFor(() -> false, ms);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    static boolean on(Class<? extends Activity> cls) {
        return Host.current() != null && Host.current().getClass() == cls && !Host.current().isDestroyed();
    }

    /** Waits until an activity of cls is on screen and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T await(Class<T> cls) {
        waitFor(() -> on(cls));
        return (T) Host.current();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** The row view that a list shows for item i. */
    static View row(ListView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The text of the newest tMessage dialog, or null if none is showing. */
    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        TextView body = d.findViewById(R.id.txtBody);
        return body.getText().toString();
    }

    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** First start: picks the tenant at row tenantRow and waits for its login screen. */
    static LoginActivity pickTenant(int tenantRow) {
        Host.launch();
        TenantActivity t = await(TenantActivity.class);
        ListView list = view(t, R.id.listTanents);
        waitFor(() -> list.getAdapter() != null);
        row(list, tenantRow).findViewById(R.id.imgLoadTenant).performClick();
        LoginActivity login = await(LoginActivity.class);
        waitFor(() -> MainActivity.tenant.tenantInfo != null);
        return login;
    }

    /** Logs in through the login form, as a user does, and waits for the main screen. */
    static MainActivity login(LoginActivity login, String identity, String password) {
        type(login, R.id.login_edtIdentity, identity);
        type(login, R.id.login_edtPassword, password);
        click(login, R.id.login_btnSubmit);
        return await(MainActivity.class);
    }

    static MainActivity loginAyla() {
        return login(pickTenant(0), "12345678901", "secret1");
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the main screen's menu (imgMenu) and picks the item. */
    static void menu(MainActivity main, int item) {
        click(main, R.id.imgMenu);
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
    }

    /** Presses OK on the newest tMessage dialog. */
    static void confirm() {
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /** The view showing the string textId (for views without an id). */
    static View byText(Activity a, int textId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, str(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The device's location: permission granted, providers on, a last known fix on each. */
    static LocationManager locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).setLastKnownLocation(p, fix(p, lat, lng));
        }
        return lm;
    }

    static Location fix(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The camera can't decode here: the scanner on screen gives back its result as zxing's capture activity does. */
    static void scan(String code) {
        ScannerActivity sc = await(ScannerActivity.class);
        sc.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        sc.finish();
    }

    /** Picks a month (zero-based) in the month picker as a user does. */
    static void pickMonth(Activity a, int year, int month) {
        TextView date = view(a, R.id.txtBeginDate);
        String before = date.getText().toString();
        click(a, R.id.txtBeginDate);
        Fragment[] f = new Fragment[1];
        waitFor(() -> {
            for (Fragment x : ((AppCompatActivity) a).getSupportFragmentManager().getFragments())
                if (x instanceof MonthYearPickerDialogFragment) f[0] = x;
            return f[0] != null && ((MonthYearPickerDialogFragment) f[0]).getDialog() != null;
        });
        AlertDialog d = (AlertDialog) ((MonthYearPickerDialogFragment) f[0]).getDialog();
        List<NumberPicker> p = new ArrayList<>();
        pickers(d.getWindow().getDecorView(), p);
        p.get(0).setValue(month);
        p.get(1).setValue(year);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !date.getText().toString().equals(before));
    }

    static void pickers(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
    }
}
