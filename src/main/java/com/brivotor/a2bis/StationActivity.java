/*
 * Shows one station's details and its parking slots in a grid, reloads the station's bikes from
 * the server, and lets the user pick a slot to take a bike from. The Station object arrives in the
 * intent. getStationInfo fetches that station's bikes, stores them on the station, and then calls
 * loadStationInfo, which fills the header counts and builds a new grid adapter. Slot picks arrive
 * through the static setChoosedPark. It reaches the live screen through Form, records the chosen
 * park and bike, and shows pnlChoose, which opens BicycleTakeActivity for that park. Form is set
 * in onCreate and cleared on back and in onDestroy.
 */
package com.brivotor.a2bis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.util.ArrayUtils;
import com.tubb.smrv.SwipeMenuRecyclerView;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Bicycle;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.Utils.Adapters.BikeListRecAdapter;
import com.brivotor.a2bis.Utils.DeviceHelper;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StationActivity extends AppCompatActivity {

    /**
     * Static handle on the screen currently shown; while it is null, setChoosedPark does nothing.
     */
    public static StationActivity Form;
    // UI Elements
    TextView txtParkId;
    SwipeMenuRecyclerView recListBikes;
    SwipeRefreshLayout swipeList;
    ListView listBikes;
    LinearLayout pnlChoose;
    TextView txtPrev;

    // Variables
    String stationId;
    Station station;
    /**
     * No bike is selected until setChoosedPark finds one on the chosen slot; an empty slot leaves
     * this null.
     */
    Bicycle selectedBike=null;
    /**
     * Park ids are positive, so 0 means no slot has been chosen yet.
     */
    int selectedParkId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        // Set before initializeUI so slot taps from the grid can reach this instance as soon as
        // the grid exists.
        Form=this;
        initializeUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handle stops setChoosedPark from touching a destroyed activity.
        Form=null;
    }

    private void initializeUI() {
        try {
            listBikes=findViewById(R.id.std_listBikes);
            recListBikes=findViewById(R.id.recList);
            txtPrev=findViewById(R.id.txtPrev);
            txtParkId=findViewById(R.id.txtParkId);

            // The id arrives as a String and is parsed with Integer.valueOf below; a missing or
            // non-numeric id throws, and the catch at the end shows the message.
            stationId= getIntent().getExtras().getString(getString(R.string.var_stationid));
            txtPrev.setText(getIntent().getExtras().getString(getString(R.string.var_from)));

            // The header and slot data are built from this Station, so the caller must pass it
            // under var_station.
            station = (Station) getIntent().getExtras().getSerializable(getResources().getString(R.string.var_station));

            LinearLayout pnlPrev=findViewById(R.id.std_pnlPrev);
            LinearLayout pnlRent=findViewById(R.id.std_pnlRent);
            LinearLayout pnlReserve=findViewById(R.id.std_pnlReserve);
            pnlChoose=findViewById(R.id.pnlChoose);

            pnlPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing Form before finishing means any slot callback arriving late is
                    // ignored.
                    Form=null;
                    finish();
                }
            });

            pnlRent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Renting needs a bike on the chosen slot; choosing an empty slot leaves
                    // selectedBike null and lands here.
                    if(selectedBike==null){
                        tMessage.show(StationActivity.this,getString(R.string.msg_must_select_bike),tMessage.MessageType.Error);
                        return;
                    }

                    // Only the selected bike's id is shown, as an information message on
                    // MainActivity.
                    tMessage.show(MainActivity.getActivity(), String.valueOf(selectedBike.getBikeId()), tMessage.MessageType.Information);
                }
            });

            pnlReserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            pnlChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against opening the take screen before any slot has been picked.
                    if(selectedParkId<=0){
                        tMessage.show(StationActivity.this,getString(R.string.msg_must_select_parkid),tMessage.MessageType.Error);
                        return;
                    }
                    Intent intent=new Intent(StationActivity.this, BicycleTakeActivity.class);
                    // A balance type of 0 is sent, and the station-menu label is passed as
                    // var_from for the next screen's back text.
                    intent.putExtra(getResources().getString(R.string.var_balance_type), 0);
                    intent.putExtra(getResources().getString(R.string.var_from),getResources().getString(R.string.station_menu));
                    intent.putExtra(getResources().getString(R.string.var_park_id), selectedParkId);
                    startActivity(intent);
                }
            });

            swipeList=findViewById(R.id.swipeList);
            swipeList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The id is parsed again on every pull-to-refresh, from the same extra used
                    // for the first load.
                    getStationInfo(Integer.valueOf(stationId));
                    swipeList.setRefreshing(false);
                }
            });

            // The request is only enqueued here; its callback runs on the main thread after this
            // method returns, so the layout manager set below is in place before loadStationInfo
            // attaches the adapter.
            getStationInfo(Integer.valueOf(stationId));

            // One grid column per 80 dp of screen width, using integer division; for example, a
            // 360 dp wide screen gives 4 columns.
            int ncol=DeviceHelper.getScreenSizeDp().getWidth()/80;
            recListBikes.setLayoutManager(new GridLayoutManager(getApplicationContext(), ncol));
        }
        catch (Exception ex){
            tMessage.show(MainActivity.getActivity(),ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    public void getStationInfo(int aStationId){
        // Shows the refresh spinner while the request is pending; every callback path except an
        // exception in onResponse turns it off again.
        swipeList.setRefreshing(true);

        MainActivity.restInterface.getStationInfo(MainActivity.tenant.ClientApiPath+"/station/park/"+aStationId).enqueue(new Callback<ApiResponse<ArrayList<Bicycle>>>() {
            @Override
            public void onResponse(Call<ApiResponse<ArrayList<Bicycle>>> call, Response<ApiResponse<ArrayList<Bicycle>>> response) {
                try {
                    if (response.isSuccessful()) {
                        ApiResponse<ArrayList<Bicycle>> responseBody = response.body();

                        if (responseBody.success) {
                            // The payload replaces the station's bike list before the header and
                            // grid are redrawn from it.
                            station.setBikes(responseBody.payload);
                            loadStationInfo();
                        } else
                            tMessage.show(StationActivity.this, responseBody.error.getErrorMessage(), tMessage.MessageType.Error);
                    } else {
                        tMessage.showErrorCode(StationActivity.this, response.code());
                        // An unauthorized status logs the user out and closes this screen.
                        if (response.code() == ErrorCodes.UnAuthorized) {
                            MainActivity.logOut();
                            finish();
                        }
                    }
                    swipeList.setRefreshing(false);

                } catch (Exception e) {
                    // Failures while reading the response, such as a missing body, are shown on
                    // MainActivity, and the spinner is left as it is.
                    tMessage.show(MainActivity.getActivity(), e.getMessage(), tMessage.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ArrayList<Bicycle>>> call, Throwable t) {
                tMessage.show(StationActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                swipeList.setRefreshing(false);
            }
        });
    }
    public void loadStationInfo(){
        try {
            // Without a station from the intent, nothing is drawn.
            if (station == null )
                return;

            // Distance is recalculated only when a current position is known; otherwise the
            // station keeps its previous distance value.
            if (MainActivity.currentPosition != null)
                station.setDistance(Functions.getLocationsDistance(MainActivity.currentPosition, station.getPosition()));


            TextView txtStationName = findViewById(R.id.std_txtStationName);
            txtStationName.setText(station.getDesc());

            TextView txtSlotCount = findViewById(R.id.std_txtSlotCount);
            // Capacity is shown with a leading slash; for example, a capacity of 12 shows "/12".
            txtSlotCount.setText("/" + String.valueOf(station.getCapacity()));

            TextView txtFreeSlotCount = findViewById(R.id.txtFreeSlotCount);
            txtFreeSlotCount.setText(String.valueOf(station.getFreeParkCount()));

            TextView txtBikeCount = findViewById(R.id.std_txtBikeCount);
            txtBikeCount.setText(String.valueOf(station.getBikeCount()));

            TextView txtDistance = findViewById(R.id.std_txtDistance);
            txtDistance.setText(station.getDistanceToString());

            // Called after the counts above are displayed and before the list is read for the
            // adapter, so the grid gets the list as addFreeSlots leaves it.
            station.addFreeSlots();
            final ArrayList<Bicycle> dataObjects = station.getBikes();
            // A new adapter is built on each load, so a refresh replaces the whole grid.
            final BikeListRecAdapter mAdapter = new BikeListRecAdapter(this, dataObjects);
            recListBikes.setAdapter(mAdapter);
        }catch (Exception e){
            tMessage.show(MainActivity.getActivity(),e.getMessage(), tMessage.MessageType.Error);
        }
    }

    /**
     * Called from outside this instance with the tapped slot's park id and whether that slot holds
     * a bike.
     */
    public static void setChoosedPark(int parkId, String aBikeId, String aFrom, boolean slotWithBike){
        try {
            if (Form == null)
                return;
            Form.selectedParkId = parkId;
            // The previous bike selection is dropped first, so picking an empty slot never keeps
            // the earlier bike.
            Form.selectedBike = null;
            // A bike is matched only when the slot holds one; if several bikes share the park id,
            // the last match wins.
            for (Bicycle bike : Form.station.getBikes())
                if (slotWithBike && bike.getParkId() == parkId)
                    Form.selectedBike = bike;
            Form.txtParkId.setText(String.valueOf(parkId));

            // This is the same supervisor rule that gates the transport option in
            // RentBalanceTypeChoose.
            boolean permittedTransportToTake = (MainActivity.tenant.tenantInfo.AllowSupervisorToTakeBike
                    && ArrayUtils.contains(MainActivity.tenant.tenantInfo.SupervisorRoleIds, MainActivity.user.UserRoleId) );

            // The choose panel appears for a positive park id when the slot holds a bike, or for
            // any positive park id when the user is a permitted supervisor. For example, empty
            // slot 5 shows the panel for a supervisor and hides it for anyone else.
            if(parkId>0 && (slotWithBike || permittedTransportToTake)) {
                Form.pnlChoose.setVisibility(View.VISIBLE);
                // The slide-in animation is reapplied on every qualifying selection.
                Animation anim = AnimationUtils.loadAnimation(Form.getBaseContext(), R.anim.from_left);
                Form.pnlChoose.setAnimation(anim);
            }
            else
                Form.pnlChoose.setVisibility(View.INVISIBLE);

        }catch (Exception e){
            tMessage.show(MainActivity.getActivity(),e.getMessage(), tMessage.MessageType.Error);
        }
    }
}
