/*
 * Tests the stations screen: its distance-sorted list, search, favourites kept in preferences, the
 * station detail grid that picks a park for rent, and Station.addFreeSlots on its own. The list
 * helpers read each row's text through the test base. Favourites are read straight from the
 * "Settings" preferences, so a star is only counted once it has been saved. The list is re-sorted
 * from a location the test sets before the screen opens or moves it to later.
 */
package com.brivotor.a2bis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivotor.a2bis.ServerClasses.Model.BikeStatus;
import com.brivotor.a2bis.ServerClasses.Model.Bicycle;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.Utils.Adapters.BikeListRecAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stations list, station detail, and the station rules. */
public class StationJobsTest extends AppTestBase {
    /** Opens the stations screen from the main screen's card and waits for its list. */
    static StationsTabActivity openStations(MainActivity main) {
        click(main, R.id.user_pnlStationLogo);
        StationsTabActivity a = await(StationsTabActivity.class);
        // Both the ListView and its adapter must exist before the caller reads rows.
        waitFor(() -> a.findViewById(R.id.listStations) != null && ((ListView) a.findViewById(R.id.listStations)).getAdapter() != null);
        return a;
    }

    static List<String> names(ListView list) {
        List<String> n = new ArrayList<>();
        // Row names are read in adapter order, which shows the order the list is sorted in.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            n.add(((TextView) row(list, i).findViewById(R.id.txtStationName)).getText().toString());
        return n;
    }

    static String favs() {
        // Favourites are saved as comma-separated station ids under "fav", for example "1,3"; with
        // none saved the value is empty.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).getString("fav", "");
    }

    @Test
    public void stationsListSortsSearchesAndKeepsFavourites() {
        // The fix is a few metres from University, so University sorts first.
        locate(41.0251, 28.9551);
        StationsTabActivity st = openStations(loginAyla());
        ListView list = view(st, R.id.listStations);
        // A refresh swaps in a new adapter, so the wait compares by identity.
        Object first = list.getAdapter();
        click(st, R.id.imgRefresh);
        waitFor(() -> list.getAdapter() != first);
        assertEquals(Arrays.asList("University", "Harbour Gate", "Central Square"), names(list));
        assertEquals("14 m", ((TextView) row(list, 0).findViewById(R.id.txtStationDistance)).getText().toString());
        // The decimal comma is replaced so the assertion holds in locales that write 1,58.
        assertEquals("1.58 km", ((TextView) row(list, 1).findViewById(R.id.txtStationDistance)).getText().toString().replace(',', '.'));

        click(st, R.id.imgFilter);
        type(st, R.id.edtSearch, "gate");
        assertEquals(Arrays.asList("Harbour Gate"), names(list));
        row(list, 0).findViewById(R.id.imgFavourite).performClick();
        assertEquals(str(R.string.msg_sure_add_favourite), message());
        confirm();
        // Harbour Gate's id is 2, so the saved favourites become "2".
        waitFor(() -> favs().equals("2"));
        // Closing the search leaves the favourites tab on its own to narrow the list.
        click(st, R.id.txtGiveup);
        ((TabLayout) view(st, R.id.tabFavourite)).getTabAt(1).select();
        assertEquals(Arrays.asList("Harbour Gate"), names(list));

        Object before = list.getAdapter();
        click(st, R.id.imgRefresh);
        // After a refresh, the favourites filter still applies to the new adapter.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(Arrays.asList("Harbour Gate"), names(list));

        // reopened: the star comes back from the saved favourites
        click(st, R.id.pnlPrev);
        StationsTabActivity again = openStations(await(MainActivity.class));
        ((TabLayout) view(again, R.id.tabFavourite)).getTabAt(1).select();
        assertEquals(Arrays.asList("Harbour Gate"), names(view(again, R.id.listStations)));
    }

    @Test
    public void stationDetailShowsParksAndPicksOneForRent() {
        StationsTabActivity st = openStations(loginAyla());
        ListView list = view(st, R.id.listStations);
        int i = names(list).indexOf("Central Square");
        // performItemClick on the row found by name opens that station's detail.
        list.performItemClick(row(list, i), i, i);
        StationActivity sa = await(StationActivity.class);
        RecyclerView grid = view(sa, R.id.recList);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("Central Square", ((TextView) view(sa, R.id.std_txtStationName)).getText().toString());
        // The slot count text is "/6", matching the six cells checked below.
        assertEquals("/6", ((TextView) view(sa, R.id.std_txtSlotCount)).getText().toString());
        // Measuring and laying out the grid creates its view holders, without which
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        assertEquals(6, grid.getAdapter().getItemCount());
        View pnlChoose = view(sa, R.id.pnlChoose);
        // park 4 is empty: nothing to take
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.pnlBack).performClick();
        // Position 3 is park 4. Tapping its empty cell leaves the choose panel hidden.
        assertTrue(pnlChoose.getVisibility() != View.VISIBLE);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.pnlBack).performClick();
        assertEquals(View.VISIBLE, pnlChoose.getVisibility());
        click(sa, R.id.std_pnlRent);
        // Position 1, park 2, holds bike 1002, which the rent button shows. Choosing it later
        // fills park 102.
        assertEquals("1002", message());
        // a cell that showed the failed park 5, bound again to park 1, loses the failure's background
        BikeListRecAdapter cells = (BikeListRecAdapter) grid.getAdapter();
        // A fresh holder bound to position 4, park 5, and then to position 0 checks that binding
        // again clears the failure background.
        BikeListRecAdapter.BikeListRecAdapterViewHolder h = cells.onCreateViewHolder(grid, 0);
        cells.onBindViewHolder(h, 4);
        assertNotNull(h.itemView.findViewById(R.id.bikelist_txtDetail).getBackground());
        cells.onBindViewHolder(h, 0);
        assertNull(h.itemView.findViewById(R.id.bikelist_txtDetail).getBackground());
        click(sa, R.id.pnlChoose);
        BicycleTakeActivity take = await(BicycleTakeActivity.class);
        assertEquals("102", ((TextView) view(take, R.id.bike_edtParkId)).getText().toString());
    }

    @Test
    public void stationFilterCombinesSearchAndFavouritesAndFollowsTheLocation() {
        ShadowLocationManager lm = shadowOf(locate(41.0251, 28.9551));
        StationsTabActivity st = openStations(loginAyla());
        ListView list = view(st, R.id.listStations);
        Object first = list.getAdapter();
        click(st, R.id.imgRefresh);
        waitFor(() -> list.getAdapter() != first);
        // In distance order from University, row 2 is Central Square, id 1.
        row(list, 2).findViewById(R.id.imgFavourite).performClick();
        confirm();
        waitFor(() -> favs().equals("1"));
        row(list, 0).findViewById(R.id.imgFavourite).performClick();
        confirm();
        // Row 0 is University, id 3, so the saved list becomes "1,3".
        waitFor(() -> favs().equals("1,3"));
        click(st, R.id.imgFilter);
        // Leading and trailing spaces and letter case are ignored, so "  UNI " matches University.
        type(st, R.id.edtSearch, "  UNI ");
        assertEquals(Arrays.asList("University"), names(list));
        ((TabLayout) view(st, R.id.tabFavourite)).getTabAt(1).select();
        assertEquals(Arrays.asList("University"), names(list));
        type(st, R.id.edtSearch, "gate");
        // Search and the favourites tab apply together: "gate" matches only Harbour Gate, which is
        // not a favourite.
        assertEquals(0, list.getAdapter().getCount());
        type(st, R.id.edtSearch, "");
        // With the search empty, both favourites are shown in distance order.
        assertEquals(Arrays.asList("University", "Central Square"), names(list));
        // un-starring asks the other question and drops it from the saved favourites
        row(list, 0).findViewById(R.id.imgFavourite).performClick();
        assertEquals(str(R.string.msg_sure_sub_favourite), message());
        confirm();
        // Removing University's star leaves only "1" saved.
        waitFor(() -> favs().equals("1"));
        // the device moves to Central Square: the list re-sorts
        ((TabLayout) view(st, R.id.tabFavourite)).getTabAt(0).select();
        // A GPS fix at Central Square re-sorts the open list without a refresh.
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.0082, 28.9784));
        waitFor(() -> names(list).get(0).equals("Central Square"));
        assertEquals(Arrays.asList("Central Square", "Harbour Gate", "University"), names(list));
    }

    @Test
    public void addFreeSlotsFillsMissingParksAndDropsDoubles() {
        // A station of five parks, given bikes at parks 1, 3, 3 and 4.
        Station s = new Station("9", "x", "X", 0, 0, 5, 3);
        s.setBikes(new ArrayList<>(Arrays.asList(new Bicycle(11, BikeStatus.Normal, 1), new Bicycle(13, BikeStatus.Normal, 3),
                new Bicycle(99, BikeStatus.Normal, 3), new Bicycle(14, BikeStatus.Normal, 4))));
        // Example: bikes 11@1, 13@3, 99@3 and 14@4 become 11, a -1 slot at park 2, 13, 14, and a
        // -1 slot at park 5. The later bike 99 at park 3 is dropped.
        s.addFreeSlots();
        int[] ids = new int[5], nos = new int[5];
        assertEquals(5, s.getBikes().size());
        for (int i = 0; i < 5; i++) {
            ids[i] = s.getBikes().get(i).getBikeId();
            nos[i] = s.getBikes().get(i).getParkNo();
        }
        // Parks 2 and 5 are filled with -1 and every park appears once, in order.
        assertEquals("[11, -1, 13, 14, -1]", Arrays.toString(ids));
        assertEquals("[1, 2, 3, 4, 5]", Arrays.toString(nos));
    }
}
