/*
 * Shows the station list and map for the current tenant in two pager pages, with a text search and
 * a favourites tab narrowing what each page shows. onCreate publishes the instance through static
 * fields, wires the controls and starts loadStations, which fetches stations over the REST
 * interface held by MainActivity. The first successful response builds the pager tabs, and every
 * successful response then runs filterStations. filterStations re-sorts the stations list when a
 * current position is known, applies the search and favourites filters, and hands the result to
 * the fragment whose tab is selected. Search edits, favourite-tab changes, returning to the list
 * page, refresh and locationChanged all lead into filterStations.
 */
package com.brivotor.a2bis;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.zbra.androidlinq.Linq;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.Utils.Adapters.StationTabAdapter;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;
import com.brivotor.a2bis.Utils.tMessage.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationsTabActivity extends AppCompatActivity {

  /**
   * Static handles to the live instance, set in onCreate and nulled in onDestroy so other classes
   * can reach it; they are null before creation and after destruction.
   */
  private static Activity activity;
  private static Context context;

  public static Activity getActivity() {
    return activity;
  }

  public static Context getContext() {
    return context;
  }

  /**
   * stations is this screen's own list built from MainActivity.stations on each successful load;
   * filteredStations is what was last handed to a fragment and is the very same list object as
   * stations when no filter applies.
   */
  public static List<Station> stations;
  public static List<Station> filteredStations;
  /**
   * Icons by index for pager tab 0 (list) and tab 1 (map), applied in loadTabs.
   */
  private int[] tabIcons = {
    android.R.drawable.ic_menu_camera,
     android.R.drawable.ic_menu_agenda
  };

  public static StationsTabActivity Form;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stations_tab);
    activity = this;
    context = this;
    Form = this;
    localActivityManager = new LocalActivityManager(this, false);
    localActivityManager.dispatchCreate(savedInstanceState);
    // initializeUI must run first, because loadStations shows pbarLoading, which initializeUI
    // looks up.
    initializeUI();
    loadStations();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    activity = null;
    context = null;
    Form = null;
  }

  private void initializeUI(){
    pbarLoading = findViewById(R.id.pbarLoading);

    LinearLayout pnlPrev = findViewById(R.id.pnlPrev);
    pnlPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    imgViewMode = findViewById(R.id.imgViewMode);
    imgViewMode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Page 0 is the list and page 1 the map; the icon set shows the page the next click goes
        // to. Returning to the list refilters it, since onPageSelected only calls Activate on the
        // fragment.
        if(viewPager.getCurrentItem() == 0){
          viewPager.setCurrentItem(1);
          imgViewMode.setImageResource(R.drawable.ic_list_numbered_24dp);
        }
        else {
          viewPager.setCurrentItem(0);
          imgViewMode.setImageResource(R.drawable.ic_map_24dp);
          filterStations();
        }
      }
    });

    pnlMapButtons = findViewById(R.id.pnlMapButtons);
    btnLocation = findViewById(R.id.btnLocation);
    btnZoomUp = findViewById(R.id.btnZoomUp);
    btnZoomDown = findViewById(R.id.btnZoomDown);
    // Zoom and location buttons stay hidden until the map page is selected; onPageSelected toggles
    // them.
    pnlMapButtons.setVisibility(View.GONE);

    btnZoomUp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mapFragment.zoomUp();
      }
    });
    btnZoomDown.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mapFragment.zoomDown();
      }
    });
    btnLocation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mapFragment.locateLocation();
      }
    });

    pnlFilter = findViewById(R.id.pnlFilter);
    edtSearch = findViewById(R.id.edtSearch);
    txtGiveup = findViewById(R.id.txtGiveup);
    tabFavourite = findViewById(R.id.tabFavourite);
    imgFilter = findViewById(R.id.imgFilter);
    imgRefresh = findViewById(R.id.imgRefresh);
    imgClearSearch = findViewById(R.id.imgClearSearch);

    imgClearSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        edtSearch.setText("");
      }
    });

    imgFilter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hiding a visible panel clears the search first, so closing the filter also drops the
        // text filter; opening it leaves the current state as it is.
        if(pnlFilter.getVisibility() == View.VISIBLE) {
          edtSearch.setText("");
          filterStations();
        }
        pnlFilter.setVisibility(pnlFilter.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
      }
    });

    imgRefresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A missing location permission only shows a snackbar; location updates are still
        // requested and the stations reloaded either way.
        if(!Functions.getLocationPermission(getActivity(), MainActivity.getContext(), false)){
          tMessage.snack(StationsTabActivity.this, imgViewMode, getResources().getString(R.string.gps_network_not_enabled), tMessage.MessageType.Error);
        }
        MainActivity.listenLocationUpdate(getActivity(), MainActivity.getContext(), true);
        loadStations();
      }
    });

    edtSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        filterStations();
        // Every edit refilters at once, and the clear icon shows only while the trimmed text is
        // non-empty.
        imgClearSearch.setVisibility(edtSearch.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
      }
    });

    txtGiveup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike imgFilter this always ends with the panel hidden; the search is cleared only if
        // the panel was open.
        if(pnlFilter.getVisibility() == View.VISIBLE) {
          edtSearch.setText("");
          filterStations();
        }
        pnlFilter.setVisibility(View.GONE);
      }
    });

    // Position 1 of tabFavourite means favourites only, as read in filterStations.
    tabFavourite.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        filterStations();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
  }

  private ViewPager viewPager;
  StationTabAdapter adapter;

  /**
   * The order of addFragment fixes the page indices used elsewhere: list at 0, map at 1.
   */
  private void setupViewPager(ViewPager viewPager) {
    adapter = new StationTabAdapter(getSupportFragmentManager());
    listFragment = new StationListFragment();
    mapFragment = new StationMapFragment();
    adapter.addFragment(listFragment, "List");
    adapter.addFragment(mapFragment, "Map");
    viewPager.setAdapter(adapter);
  }

  private TabLayout tabLayout;
  ProgressBar pbarLoading;
  ImageView imgClearSearch, imgViewMode;
  ImageView imgFilter, imgRefresh;
  EditText edtSearch;
  TextView txtGiveup;
  TabLayout tabFavourite;
  StationListFragment listFragment;
  StationMapFragment mapFragment;
  RelativeLayout pnlMapButtons;
  FloatingActionButton btnLocation, btnZoomUp, btnZoomDown;
  LinearLayout pnlFilter;
  LocalActivityManager localActivityManager;

  /**
   * Called only from the first successful load, which is why tabLayout stays null until then and
   * filterStations and locationChanged test it.
   */
  private void loadTabs(){
    viewPager = findViewById(R.id.viewPager);
    tabLayout = findViewById(R.id.tabLayout);
    setupViewPager(viewPager);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.getTabAt(0).setIcon(tabIcons[0]);
    tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    // Consuming every touch and pinning the scroll at 0,0 stops touch swiping, so pages change
    // only through imgViewMode.
    viewPager.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        viewPager.scrollTo(0, 0);
        return true;
      }
    });
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
      @Override
      public void onPageSelected(int position) {
        // Activates the fragment now shown and shows the map buttons only on page 1.
        if(position == 1) {
          mapFragment.Activate();
        }
        else {
          listFragment.Activate();
        }
        pnlMapButtons.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
      }
      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  public void loadStations(){
    pbarLoading.setVisibility(View.VISIBLE);
    // The path is built from the current tenant's ClientApiPath, so MainActivity.tenant must be
    // set before this runs.
    MainActivity.restInterface.getStationList(MainActivity.tenant.ClientApiPath + "/station/list").enqueue(new Callback<ApiResponse<List<Station>>>() {
      @Override
      public void onResponse(Call<ApiResponse<List<Station>>> call, Response<ApiResponse<List<Station>>> response) {
        try {
          if (response.isSuccessful()) {
            ApiResponse ar = response.body();
            if (ar.success) {
              // loadFavouriteStations runs before the copy is taken, so the copy holds the list as
              // it stands after that call; the copy is a new list over the same Station objects.
              MainActivity.stations = (List<Station>) ar.payload;
              MainActivity.loadFavouriteStations();
              StationsTabActivity.stations = new ArrayList<>(MainActivity.stations);
              if (tabLayout == null) {
                loadTabs();
              }
              filterStations();
            } else {
              tMessage.show(StationsTabActivity.this, ar.error.getErrorMessage(), MessageType.Error);
            }
          } else {
            tMessage.showErrorCode(StationsTabActivity.this, response.code());
            // An unauthorized status logs the user out and closes this screen after the error code
            // is shown.
            if(response.code() == ErrorCodes.UnAuthorized){
              MainActivity.logOut();
              finish();
            }
          }
          pbarLoading.setVisibility(View.GONE);
        }
        catch (Exception e){
          // Any exception while handling the response, such as a missing body, is reported through
          // MainActivity's activity and still hides the progress bar.
          tMessage.show(MainActivity.getActivity(), e.getMessage(), MessageType.Error);
          pbarLoading.setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(Call<ApiResponse<List<Station>>> call, Throwable t) {
        tMessage.show(StationsTabActivity.this, getResources().getString(R.string.msg_server_connect_error), MessageType.Error);
        pbarLoading.setVisibility(View.GONE);
      }
    });
  }

  public void filterStations(){
    try {
      // Until the first load has built the tabs there is nothing to filter; that load filters
      // with what was typed meanwhile.
      if (tabLayout == null)
        return;
      // Sorting first means both the unfiltered case, which reuses stations directly, and the
      // filtered case get the current distance order.
      sortStationByDistance();
      String searchText = edtSearch.getText().toString().trim().toLowerCase();
      boolean isFavourite = tabFavourite.getSelectedTabPosition() == 1;
      // Example: search text "  Park " becomes "park"; with the favourites tab selected only
      // stations whose description contains "park" and whose favourite flag is set pass. Empty
      // text on the other tab skips filtering and reuses stations.
      if(searchText.equals("") && !isFavourite){
        filteredStations = stations;
      }
      else {
        filteredStations = Linq.stream(stations)
          .where(x -> (x.getDesc().toLowerCase().contains(searchText)) &&
            (!isFavourite || x.getFavourite()))
          .toList();
      }
      // tabLayout follows the pager, so position 0 feeds the list fragment and any other position
      // the map fragment; the unselected fragment keeps its last list.
      if(tabLayout.getSelectedTabPosition() == 0){
        listFragment.setListStations((ArrayList<Station>) filteredStations);
      }
      else {
        mapFragment.setListStations((ArrayList<Station>) filteredStations);
      }
    }
    catch (Exception e){
      tMessage.show(MainActivity.getActivity(), e.getMessage(), MessageType.Error);
    }
  }

  public void sortStationByDistance(){
    try {
      // With no known position the order is left as it is; otherwise each station's distance is
      // recomputed and the list sorted in place by Station's natural ordering.
      if(MainActivity.currentPosition != null) {
        for (Station station : stations) {
          station.setDistance(Functions.getLocationsDistance(MainActivity.currentPosition, station.getPosition()));
        }
        Collections.sort(stations);
      }
    }
    catch (Exception e){
      tMessage.show(MainActivity.getActivity(), e.getMessage(), MessageType.Error);
    }
  }

  public void locationChanged(){
    // Refilters only while the list page is shown; the map page is not refreshed from here.
    if(tabLayout != null && tabLayout.getSelectedTabPosition() == 0){
      filterStations();
    }
  }
}
