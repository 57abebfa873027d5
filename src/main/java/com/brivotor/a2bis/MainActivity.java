/*
 * Runs the home screen shown after login, with swipeable cards for active rentals, account and
 * card balances, a bar chart of last week's ride minutes, and the nearest station. Session data,
 * REST interfaces, the station list and the current position live in public static fields that
 * other screens read and write. Retrofit callbacks push server data into the views: onStart loads
 * active actions and balances, and swipe gestures reload the week chart, the balances or the
 * stations. listenLocationUpdate feeds currentPosition into applyClosestStation. A one-second
 * Timer posts through a Handler to the main thread and, unless the activity is paused, refreshes
 * the elapsed time on the selected action card.
 */
package com.brivotor.a2bis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.zbra.androidlinq.Grouping;
import br.com.zbra.androidlinq.Linq;
import br.com.zbra.androidlinq.delegate.SelectorInteger;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.itsronald.widget.ViewPagerIndicator;
import com.tubb.smrv.SwipeHorizontalMenuLayout;
import com.tubb.smrv.SwipeMenuLayout;
import com.brivotor.a2bis.ServerClasses.Model.Action;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.Balance;
import com.brivotor.a2bis.ServerClasses.Model.BalanceType;
import com.brivotor.a2bis.ServerClasses.Model.HistoryFilterType;
import com.brivotor.a2bis.ServerClasses.Model.HistoryRequest;
import com.brivotor.a2bis.ServerClasses.Model.ProgressBarInterface;
import com.brivotor.a2bis.ServerClasses.Model.Station;
import com.brivotor.a2bis.ServerClasses.Model.Tenant;
import com.brivotor.a2bis.ServerClasses.Model.Token;
import com.brivotor.a2bis.ServerClasses.Model.User;
import com.brivotor.a2bis.ServerClasses.Service.RestInterface;
import com.brivotor.a2bis.Utils.Adapters.TopCardViewPagerAdapter;
import com.brivotor.a2bis.Utils.DayAxisValueFormatter;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.SwipeControl.SwipeControl;
import com.brivotor.a2bis.Utils.SwipeControl.SwipeControlListener;
import com.brivotor.a2bis.Utils.tMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements ProgressBarInterface {

    /**
     * Application context stored in onCreate; static helpers such as
     * displayLocationSettingsRequest build their clients from it through getContext.
     */
    private static Context context;
    /**
     * Set to this instance in onCreate and kept static, so location callbacks and logOut can reach
     * the running home screen from outside an instance.
     */
    private static Activity activity;

    /**
     * Until onCreate has assigned the field, callers get LoginActivity's instance instead. Static
     * helpers here and elsewhere rely on this to show dialogs and to read shared preferences.
     */
    public static Activity getActivity() {
        if (activity == null)
            return LoginActivity.getActivity();
        else
            return activity;
    }

    public static Context getContext() {
        return context;
    }


    /**
     * Session objects shared by every screen. tenant starts as a new Tenant rather than null, and
     * its ClientApiPath prefixes every request path built in this class.
     */
    public static Token token;
    public static User user;
    public static Tenant tenant = new Tenant();

    /**
     * Set true once listenLocationUpdate has permission and requests a fix. Reset to false in
     * initializeUI and whenever listenLocationUpdate throws.
     */
    static boolean listeningLocation;
    /**
     * Last known position. It stays null until a fix arrives, and applyClosestStation returns
     * early while it is null.
     */
    public static LatLng currentPosition;

    /**
     * Only restInterface is called in this class; each call appends a path such as "/rent/active"
     * to tenant.ClientApiPath.
     */
    public static RestInterface restInterface;
    public static RestInterface restInterfaceTopServer;

    /**
     * Filled by loadStations. The favourites helpers and applyClosestStation iterate over it, so
     * it must be loaded before they run.
     */
    public static List<Station> stations;
    /**
     * Recomputed by applyClosestStation, which clears it first whenever stations exist; the
     * station card's click handler ignores taps while it is null.
     */
    public static Station closestStation;

    /**
     * Symbol of the Turkish currency; getBalanceList puts it in front of every amount it shows.
     */
    public static String currencySymbol = Currency.getInstance(new Locale("tr", "TR")).getSymbol();


    TopCardViewPagerAdapter topcardAdapter;
    LinearLayout cardStations, cardBicycle, cardBalance;
    SwipeControl swipeControlClosestStation, swipeControlWeek, swipeBalance;
    TextView txtCloseStationName, txtCloseStationParkCount, txtCloseStationBikeCount, txtCloseStationDistance, txtBalance, txtBalanceCC;
    BarChart chartActions;
    LinearLayout pnlCloseStation, pnlFailure, pnlInfo;
    RelativeLayout pnlBalance, pnlBalanceCC;
    SwipeRefreshLayout swipeCard;
    ImageView imgMenu;
    ActionCardFragment viewPagerCardFragment;

    int animCount;
    boolean animReturnFlag;

    /**
     * Payload of the last-week history request; loadWeekChart groups it by day.
     */
    List<Action> lastWeekActions;


    ViewPager viewPagerCard;
    ViewPagerIndicator viewPagerIndicator;


    /**
     * Created in initializeUI, scheduled with timerTask from a background thread after a delay,
     * and cancelled in onDestroy.
     */
    Timer timer;

    //Timer işlemlerini ana thread üzerinde çalıştırır
    Handler handler = new Handler();

    /**
     * isFirstStart marks the first onStart. isPaused starts true, so timer ticks that fire before
     * onStart do nothing.
     */
    boolean isFirstStart = true;
    boolean isPaused = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initializeUI looks up views with findViewById.
        setContentView(R.layout.activity_main);

        // The static references are assigned before initializeUI, so listeners and static helpers
        // created there already see this instance and its context.
        activity = this;
        context = getApplicationContext();

        initializeUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread, so timerTask no longer posts work to the handler after the
        // activity is gone.
        timer.cancel();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // timerTask reads this flag on each tick and skips the card update while the activity is
        // in the background.
        isPaused = true;
    }


    @Override
    protected void onStart() {
        try {
            super.onStart();
            isPaused = false;


            // Both branches reload active actions and balances; the first start also recomputes
            // the currency symbol.
            if (isFirstStart) {
                isFirstStart = false;

                getActiveAction();
                getBalanceList();


                currencySymbol = Currency.getInstance(new Locale("tr", "TR")).getSymbol();
            } else {
                getActiveAction();
                getBalanceList();
            }
        } catch (Exception ex) {
            // Only exceptions thrown while the requests are being enqueued end up here; network
            // results and errors arrive later in the Retrofit callbacks.
            tMessage.show(MainActivity.this, ex.getMessage(), tMessage.MessageType.Error);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the app to the launcher through minimizeApp instead of finishing the home
        // screen. Returning true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            minimizeApp();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Bakiye alma işlemi tamamlandıktan sonra çağırılır
        if (requestCode == Functions.REQUEST_CODE_BALANCE_TYPE)
            if (resultCode == RESULT_OK) {
                // Handles the result of the balance-type choice. The chosen type is read from the
                // result extras and passed to BicycleTakeActivity, together with park id 0 and the
                // main-menu origin marker.
                int balanceType = data.getExtras().getInt(getResources().getString(R.string.var_balance_type));
                Intent takeBicycle = new Intent(getActivity(), BicycleTakeActivity.class);
                takeBicycle.putExtra(this.getResources().getString(R.string.var_balance_type), balanceType);
                takeBicycle.putExtra(this.getResources().getString(R.string.var_from), this.getResources().getString(R.string.main_menu));
                takeBicycle.putExtra(getResources().getString(R.string.var_park_id), 0);
                startActivity(takeBicycle);
            }

    }

    /**
     * The settings item opens AccountSettingsActivity with the main-menu origin. The exit item
     * first asks for confirmation, then logs the token out, starts LoginActivity and finishes this
     * activity.
     */
    public void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(MainActivity.this.getContext(), view);
        popup.inflate(R.menu.menu_main);

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_settings:
                    startActivity(new Intent(getActivity(), AccountSettingsActivity.class).putExtra(getResources().getString(R.string.var_from), getResources().getString(R.string.main_menu)));
                    break;

                case R.id.menu_exit:
                    tMessage.show(this,
                            getResources().getString(R.string.msg_sure_logout),
                            tMessage.MessageType.Warning,
                            (dialogInterface, i) -> {
                                token.logOut(MainActivity.this);
                                getActivity().startActivity(new Intent(getApplicationContext(),
                                        LoginActivity.class));
                                MainActivity.this.finish();
                            },
                            null);
                    break;
            }
            // Returns false for both items after handling them, so the click is reported as not
            // consumed.
            return false;
        });
        popup.show();
    }


    /**
     * Launching the HOME category moves this task to the background without destroying the
     * activity, so the next visit goes through onStart again.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }


    private void initializeUI() {
        try {

            // The timer must exist before the delayed thread below schedules timerTask on it.
            timer = new Timer();

            //Menü kısmı
            imgMenu = findViewById(R.id.imgMenu);

            //Aktif işlemin gösterildiği kart
            viewPagerCard = findViewById(R.id.viewPagerCard);
            viewPagerIndicator = findViewById(R.id.viewPagerIndicator);
            swipeCard = findViewById(R.id.swipeCard);
            topcardAdapter = new TopCardViewPagerAdapter(getSupportFragmentManager());
            // The adapter starts with no actions; getActiveAction later supplies the user's list
            // and calls notifyDataSetChanged.
            topcardAdapter.setActions(null);
            viewPagerCard.setAdapter(topcardAdapter);

            //Sayfa değişiminde card fragment bilgisini tut
            viewPagerCard.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int curPage) {
                    super.onPageSelected(curPage);
                    // Keeps activeActionIndex equal to the visible page, so timerTask updates the
                    // time on the card the user is looking at.
                    viewPagerCardFragment = (ActionCardFragment) topcardAdapter.getItem(curPage);
                    activeActionIndex = curPage;
                }
            });

            //Haftalık işlemlerin chartı
            chartActions = findViewById(R.id.chartActions);
            chartActions.setNoDataText(getResources().getString(R.string.pull_for_data));
            chartActions.setNoDataTextColor(ContextCompat.getColor(context, R.color.colorMobiGray));

            //Son 7 gündeki işlemler
            SwipeHorizontalMenuLayout swipeMenuLastWeek = findViewById(R.id.swipeLastWeek);
            ProgressBar progressBarLastWeek = findViewById(R.id.pbarLastWeek);
            // Each SwipeControl pairs a swipe layout with a progress bar, opens from the end side
            // and closes itself after 2000 ms. Opening the end menu triggers the reload set in the
            // listeners below.
            swipeControlWeek = new SwipeControl(swipeMenuLastWeek, SwipeControl.SwipeType.End, progressBarLastWeek, true, 2000 /*Autoclose millisecond*/);


            //Balance Progress bar
            swipeBalance = new SwipeControl(findViewById(R.id.swipeBalance),
                    SwipeControl.SwipeType.End, findViewById(R.id.pbarBalance), true, 2000);

            //Yakındaki istasyonlar
            pnlCloseStation = findViewById(R.id.pnlCloseStation);
            txtCloseStationName = findViewById(R.id.txtCloseStationName);
            txtCloseStationParkCount = findViewById(R.id.txtParkCount);
            txtCloseStationBikeCount = findViewById(R.id.txtBikeCount);
            txtCloseStationDistance = findViewById(R.id.txtStationDistance);
            SwipeHorizontalMenuLayout swipeMenuclosestStations = findViewById(R.id.swipeCloseStation);
            ProgressBar progressBarclosestStations = findViewById(R.id.pbarCloseStation);
            swipeControlClosestStation = new SwipeControl(swipeMenuclosestStations, SwipeControl.SwipeType.End, progressBarclosestStations, true, 2000 /*Autoclose millisecond*/);
            listeningLocation = false;


            cardStations = findViewById(R.id.user_pnlStationLogo);
            cardBicycle = findViewById(R.id.user_pnlBikeLogo);
            cardBalance = findViewById(R.id.pnlLoadBalance);

            pnlBalance = findViewById(R.id.pnlBalance);
            pnlBalanceCC = findViewById(R.id.pnlBalanceCC);
            txtBalance = findViewById(R.id.txtBalance);
            txtBalanceCC = findViewById(R.id.txtBalanceCC);

            pnlFailure = findViewById(R.id.pnlFailure);
            pnlInfo = findViewById(R.id.pnlInfo);


            animCount = 1;
            animReturnFlag = false;


            // A background thread sleeps twice for 500 ms, ignoring interruptions, and then
            // schedules timerTask with no delay and a 1000 ms period. The task itself moves its
            // work onto the main thread.
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
                try {
                    Thread.sleep(500);
                } catch (Exception ex) {
                }

                //Aktif işlem süresini her saniye güncelle
                timer.schedule(timerTask, 0, 1000);
            }).start();


            swipeCard.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The requests only get enqueued here, so the refresh indicator is cleared
                    // right away instead of when the responses arrive.
                    swipeCard.setRefreshing(true);
                    getActiveAction();
                    getBalanceList();
                    swipeCard.setRefreshing(false);
                }
            });


            cardStations.setOnClickListener(view -> {
                startActivity(new Intent(getApplicationContext(), StationsTabActivity.class));
            });

            cardBicycle.setOnClickListener(view -> {
                startActivity(new Intent(getApplicationContext(), ActionLogActivity.class));
            });

            cardBalance.setOnClickListener(view -> {
                Intent intent = new Intent(MainActivity.this, BalanceLoadAmountActivity.class);
                // Opens the amount screen for the account balance type; the card-balance type is
                // only used by pnlBalanceCC below.
                intent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.Account.getValue());
                startActivity(intent);
            });

            swipeControlClosestStation.setListener(new SwipeControlListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing until applyClosestStation has found a station.
                    if (closestStation == null)
                        return;

                    Intent intent = new Intent(getApplicationContext(), StationActivity.class);
                    intent.putExtra(getResources().getString(R.string.var_stationid), closestStation.getStationId());
                    intent.putExtra(getResources().getString(R.string.var_from), getResources().getString(R.string.main_menu));
                    intent.putExtra(getResources().getString(R.string.var_station), closestStation);
                    startActivity(intent);
                }


                @Override
                public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
                    // The final true lets the permission helper prompt the user. Without
                    // permission a snackbar is shown and the swipe closes, so the progress bar
                    // does not spin.
                    boolean hasLocationPer = Functions.getLocationPermission(getActivity(), getContext(), true);
                    if (!hasLocationPer) {
                        tMessage.snack(getActivity(), viewPagerCard, getResources().getString(R.string.gps_network_not_enabled), tMessage.MessageType.Error);
                        swipeControlClosestStation.closeSwipe();
                        return;
                    }

                    //Konum güncellemeyi tekrar çalıştır
                    listenLocationUpdate(getActivity(), getContext(), true);
                    loadStations();

                }

            });
            swipeControlWeek.setListener(new SwipeControlListener() {
                @Override
                public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
                    getLastWeekActions();
                }
            });

            swipeBalance.setListener(new SwipeControlListener() {
                @Override
                public void endMenuOpened(SwipeMenuLayout swipeMenuLayout) {
                    getBalanceList();
                }
            });

            pnlFailure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), FailureActivity.class));
                }
            });
            pnlInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), InformationActivity.class));
                }
            });

            pnlBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BalanceActivity.class);
                    intent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.Account.getValue());
                    // Passes the amount text currently shown, including the currency symbol, to
                    // the balance screen.
                    intent.putExtra(getResources().getString(R.string.var_balance_amount), txtBalance.getText());
                    startActivity(intent);
                }
            });
            pnlBalanceCC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BalanceActivity.class);
                    intent.putExtra(getResources().getString(R.string.var_balance_type), BalanceType.CCard.getValue());
                    intent.putExtra(getResources().getString(R.string.var_balance_amount), txtBalanceCC.getText());
                    startActivity(intent);
                }
            });


        } catch (
                Exception ex) {
            tMessage.show(MainActivity.this, ex.getMessage(), tMessage.MessageType.Error);
        }
    }


    public void showTakeBikeActivity(View v) {
        Intent takeBicycle = new Intent(getActivity(), BicycleTakeActivity.class);
        // Starts the rental with balance type 0, whereas onActivityResult passes the type the user
        // picked.
        takeBicycle.putExtra(getResources().getString(R.string.var_balance_type), 0);
        takeBicycle.putExtra(this.getResources().getString(R.string.var_from), this.getResources().getString(R.string.main_menu));
        takeBicycle.putExtra(getResources().getString(R.string.var_park_id), 0);
        startActivity(takeBicycle);
    }


    /**
     * Hides grid lines, labels and the axis line. loadWeekChart turns x-axis labels back on
     * afterwards, so only the day names remain.
     */
    private void setChartAxisVisaul(AxisBase chartAxis) {
        chartAxis.setDrawGridLines(false);
        chartAxis.setDrawLabels(false);
        chartAxis.setDrawAxisLine(false);
    }

    private void getLastWeekActions() {
        // Requests the LastWeek history filter with two empty strings. On success the payload is
        // stored and charted; an HTTP 401 also logs out. onResponse and onFailure both close the
        // swipe.
        restInterface.getActionList(MainActivity.tenant.ClientApiPath + "/rent/list", new HistoryRequest(HistoryFilterType.LastWeek.getValue(), "", "")).enqueue(new Callback<ApiResponse<List<Action>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Action>>> call, Response<ApiResponse<List<Action>>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<List<Action>> apiResponse = response.body();
                    if (apiResponse.success) {
                        // The payload is cast to ArrayList before loadWeekChart streams over it.
                        lastWeekActions = (ArrayList<Action>) apiResponse.payload;
                        MainActivity.this.loadWeekChart();
                    } else {
                        tMessage.show(MainActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                    }
                } else {
                    tMessage.showErrorCode(MainActivity.this, response.code());

                    if (response.code() == ErrorCodes.UnAuthorized)
                        MainActivity.logOut();
                }

                swipeControlWeek.closeSwipe();
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Action>>> call, Throwable t) {
                tMessage.show(MainActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                swipeControlWeek.closeSwipe();
            }
        });
    }

    private void loadWeekChart() {
        // Seven bars cover midnight six days ago through today; all start at zero height and gray,
        // and days with rides overwrite their slot.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.add(Calendar.DATE, -6);
        // dayTick is the x value of the first day. Bars sit at dayTick to dayTick+6, and an
        // action's slot is its day value minus dayTick.
        float dayTick = DayAxisValueFormatter.getValue(today.getTime());

        List<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(dayTick, 0));
        entries.add(new BarEntry(dayTick + 1, 0));
        entries.add(new BarEntry(dayTick + 2, 0));
        entries.add(new BarEntry(dayTick + 3, 0));
        entries.add(new BarEntry(dayTick + 4, 0));
        entries.add(new BarEntry(dayTick + 5, 0));
        entries.add(new BarEntry(dayTick + 6, 0));

        List<Integer> barColors = new ArrayList<>();
        barColors.add(getResources().getColor(R.color.colorMobiGray));
        barColors.add(getResources().getColor(R.color.colorMobiGray));
        barColors.add(getResources().getColor(R.color.colorMobiGray));
        barColors.add(getResources().getColor(R.color.colorMobiGray));
        barColors.add(getResources().getColor(R.color.colorMobiGray));
        barColors.add(getResources().getColor(R.color.colorMobiGray));
        barColors.add(getResources().getColor(R.color.colorMobiGray));


        // Actions without an end day are filtered out, then grouped by end day in ascending order.
        for (Grouping<Date, Action> dayActions : Linq.stream(lastWeekActions).where(f -> f.getEndTimeDay() != null)
                .groupBy(g -> g.getEndTimeDay())
                .orderBy(x -> x.getKey()).toList()) {

            if (dayActions.getKey() == null)
                continue;

            // Integer division of total seconds: rides of 150 s and 100 s on the same day give 250
            // / 60 = 4 minutes.
            int minute = dayActions.getElements().sum((SelectorInteger<Action>) x -> x.getElapsedSecond()) / 60;
            // Days outside the seven-day window give an index below 0 or above 6 and are skipped
            // by the range check.
            int activeDay = (int) (DayAxisValueFormatter.getValue(dayActions.getKey()) - dayTick);

            if ((activeDay >= 0) && (activeDay < entries.size())) {
                entries.get(activeDay).setY(minute);

                // Longer riding gives a more opaque bar: 10 minutes gives 50 + 36 = 86, 56 minutes
                // gives 251, and 57 minutes or more reach the 255 cap.
                int alphaValue = (int) ((50 + (minute * 3.60)));
                if (alphaValue > 255)
                    alphaValue = 255;

                // Replacing by index keeps colors aligned with entries, because the list always
                // holds exactly seven colors.
                barColors.remove(activeDay);
                barColors.add(activeDay, ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorBar), alphaValue));
            }


        }

        //Data graphe set edilir
        BarDataSet dataSet = new BarDataSet(entries, "as");
        // Colors are applied in entry order, so color i paints bar i.
        dataSet.setColors(Arrays.asList(barColors.toArray(new Integer[barColors.size()])));
        BarData barData = new BarData(dataSet);
        chartActions.setData(barData);


        chartActions.getLegend().setEnabled(false);
        chartActions.getDescription().setEnabled(false);
        chartActions.setKeepPositionOnRotation(true);
        chartActions.setDrawGridBackground(false);
        chartActions.setDrawBorders(false);

        chartActions.setPinchZoom(false);
        chartActions.setDoubleTapToZoomEnabled(false);
        chartActions.setDrawGridBackground(false);

        chartActions.getAxisLeft().setDrawZeroLine(true);
        chartActions.setTouchEnabled(false);

        //X-Y AxisKapat
        setChartAxisVisaul(chartActions.getXAxis());
        setChartAxisVisaul(chartActions.getAxisLeft());
        setChartAxisVisaul(chartActions.getAxisRight());

        //Chart'a Tick Ekle
        chartActions.getAxisLeft().setDrawTopYLabelEntry(true);

        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(chartActions);
        XAxis xAxis = chartActions.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Granularity 1 with seven labels puts one day label under each bar.
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setDrawLabels(true);
        chartActions.invalidate();

        chartActions.animateY(500);
        chartActions.animateX(500);

        swipeControlWeek.closeSwipe();

    }

    /**
     * Finds the station nearest to currentPosition and shows its name, free parks, bikes and
     * distance on the station card.
     */
    private void applyClosestStation() {
        try {

            if (stations == null)
                return;

            // Clearing happens before the position check, so without a position closestStation
            // becomes null while the card keeps its old text.
            MainActivity.closestStation = null;
            if (MainActivity.currentPosition == null)
                return;


            //En yakındaki istasyon hesaplanır
            float minDistance = 1000 * 1000 * 1000;
            for (Station station : stations) {
                float distance = Functions.getLocationsDistance(MainActivity.currentPosition, station.getPosition());
                if (distance < minDistance) {
                    minDistance = distance;
                    MainActivity.closestStation = station;
                    // The distance is written only on stations that become the running minimum.
                    // The final closest station always has its own distance set.
                    station.setDistance(distance);
                }
            }

            this.txtCloseStationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            if (MainActivity.closestStation != null) {
                txtCloseStationName.setText(MainActivity.closestStation.getDesc());
                // Free parking spots equal capacity minus bikes present: capacity 12 with 5 bikes
                // shows 7.
                txtCloseStationParkCount.setText(String.valueOf(MainActivity.closestStation.getCapacity() - MainActivity.closestStation.getBikeCount()));
                txtCloseStationBikeCount.setText(String.valueOf(MainActivity.closestStation.getBikeCount()));
                txtCloseStationDistance.setText(MainActivity.closestStation.getDistanceToString());
            } else {
                // Placeholders for the case where no station is within the starting bound.
                txtCloseStationName.setText("...");
                txtCloseStationParkCount.setText("");
                txtCloseStationBikeCount.setText("");
                txtCloseStationDistance.setText("");
            }
        } catch (Exception ex) {
            tMessage.show(MainActivity.this, ex.getMessage(), tMessage.MessageType.Error);
        }
    }


    //Aktif işlem
    public void getActiveAction() {
        // Fetches the user's active rentals, stores them on user and rebinds the card pager. An
        // HTTP 401 logs out, and other failures are shown as messages.
        restInterface.getActiveAction(MainActivity.tenant.ClientApiPath + "/rent/active")
                .enqueue(new Callback<ApiResponse<List<Action>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<Action>>> call, Response<ApiResponse<List<Action>>> response) {
                        if (response.isSuccessful()) {
                            ApiResponse<List<Action>> apiResponse = response.body();
                            if (apiResponse.success) {
                                MainActivity.user.setActiveActions(apiResponse.payload);

                                // Keeps the timer index valid when the list shrinks: index 2 with
                                // only two actions left resets to 0.
                                if (activeActionIndex >= MainActivity.user.getActiveActions().size())
                                    activeActionIndex = 0;
                                ((TopCardViewPagerAdapter) viewPagerCard.getAdapter()).setActions(user.getActiveActions());

                                // The adapter gets notified before the indicator relays out, so
                                // the indicator dots match the new page count.
                                viewPagerCard.getAdapter().notifyDataSetChanged();
                                viewPagerIndicator.requestLayout();

                            } else
                                tMessage.show(MainActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                        } else {
                            tMessage.showErrorCode(MainActivity.this, response.code());

                            if (response.code() == ErrorCodes.UnAuthorized)
                                MainActivity.logOut();
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<Action>>> call, Throwable t) {
                        tMessage.show(MainActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                    }
                });

    }

    //Balance list
    public void getBalanceList() {
        // Account balances go to txtBalance and every other type to txtBalanceCC. "%.1f" uses the
        // default locale, so 12.345 shows as 12.3 or 12,3. If several entries share a type, the
        // last one wins.
        restInterface.getBalanceList(MainActivity.tenant.ClientApiPath + "/balance/list")
                .enqueue(new Callback<ApiResponse<List<Balance>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<Balance>>> call, Response<ApiResponse<List<Balance>>> response) {
                        if (response.isSuccessful()) {
                            ApiResponse<List<Balance>> apiResponse = response.body();
                            if (apiResponse.success) {
                                for (Balance b : apiResponse.payload) {
                                    if (b.getBalanceType() == BalanceType.Account) {
                                        txtBalance.setText(currencySymbol + " " + String.format("%.1f", b.getAmount()));
                                    } else {
                                        txtBalanceCC.setText(currencySymbol + " " + String.format("%.1f", b.getAmount()));
                                    }
                                }
                            } else
                                tMessage.show(MainActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                        } else
                            tMessage.showErrorCode(MainActivity.this, response.code());

                        // Closes the balance swipe after any response, successful or not;
                        // onFailure closes it as well.
                        swipeBalance.closeSwipe();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<Balance>>> call, Throwable t) {
                        tMessage.show(MainActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                        swipeBalance.closeSwipe();
                    }
                });

    }


    //Closest Stationlar
    public void loadStations() {
        // Reloads all stations into the static list and recomputes the closest one; every response
        // path closes the swipe progress.
        restInterface.getStationList(MainActivity.tenant.ClientApiPath + "/station/list").enqueue(new Callback<ApiResponse<List<Station>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Station>>> call, Response<ApiResponse<List<Station>>> response) {
                try {
                    if (response.isSuccessful()) {
                        ApiResponse<List<Station>> apiResponse = response.body();
                        if (apiResponse.success) {
                            MainActivity.stations = apiResponse.payload;
                            applyClosestStation();

                        } else
                            tMessage.show(MainActivity.this, apiResponse.error.getErrorMessage(), tMessage.MessageType.Error);
                    } else
                        tMessage.showErrorCode(MainActivity.this, response.code());

                    swipeControlClosestStation.closeSwipe();
                } catch (Exception ex) {
                    // Exceptions thrown while applying the response are shown on whatever
                    // getActivity returns.
                    tMessage.show(MainActivity.getActivity(), ex.getMessage(), tMessage.MessageType.Error);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Station>>> call, Throwable t) {
                tMessage.show(MainActivity.this, getResources().getString(R.string.msg_server_connect_error), tMessage.MessageType.Error);
                swipeControlClosestStation.closeSwipe();
            }
        });
    }

    /**
     * activateLocationMenu controls both the permission prompt and whether the user is offered a
     * way to turn location providers on.
     */
    public static void listenLocationUpdate(Activity activity, Context context, boolean activateLocationMenu) {
        try {

            LocationManager locationManager = (LocationManager) activity.getSystemService(activity.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // The permission helper may prompt the user here when activateLocationMenu is true.
            boolean hasPermission = Functions.getLocationPermission(activity, context, activateLocationMenu);


            // Each provider check is wrapped separately, so an exception in one leaves only that
            // flag false.
            boolean gps_enabled = false, network_enabled = false;
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            // When both providers are off, permission is treated as missing so no request is made.
            // Above API 22 the Play services settings dialog is used; older versions get a dialog
            // that opens system location settings.
            if (!gps_enabled && !network_enabled) {
                hasPermission = false;
                if (activateLocationMenu) {
                    //Show locationmenu
                    if (android.os.Build.VERSION.SDK_INT > 22)
                        displayLocationSettingsRequest(activity, context);
                    else
                        new AlertDialog.Builder(activity)
                                .setIcon(R.drawable.info_icon)
                                .setTitle(R.string.information)
                                .setMessage(R.string.gps_network_not_enabled)
                                .setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                }
            }

            if (hasPermission) {

                MainActivity.listeningLocation = true;
                // Uses a default Criteria and only enabled providers. The last known fix may be
                // null, in which case currentPosition is left unchanged.
                String provider = locationManager.getBestProvider(criteria, true);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                    MainActivity.currentPosition = new LatLng(location.getLatitude(), location.getLongitude());

                //Tek seferlik konum güncellemesi iste
                locationManager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        MainActivity.currentPosition = new LatLng(location.getLatitude(), location.getLongitude());

                        // The position was just assigned, so this check comes down to whether
                        // stations are loaded. It casts getActivity to MainActivity.
                        if ((MainActivity.currentPosition != null) && (MainActivity.stations != null))
                            ((MainActivity) MainActivity.getActivity()).applyClosestStation();

                        // Also notifies the stations tab screen, if one is open, so its distances
                        // can refresh.
                        if ( StationsTabActivity.getActivity() != null)
                            ((StationsTabActivity) StationsTabActivity.getActivity()).locationChanged();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                }, null);

            }

        } catch (Exception ex) {
            // Any failure here clears the listening flag and shows the exception message on the
            // passed activity.
            MainActivity.listeningLocation = false;
            tMessage.show(activity, ex.getMessage(), tMessage.MessageType.Error);
        }
    }

    /**
     * Stores the ids of favourite stations as one comma-joined string in shared preferences;
     * stations must already be loaded.
     */
    public static void saveFavouriteStations() {
        List<String> favStations = Linq.stream(stations).where(f -> f.getFavourite()).select(x -> x.getStationId()).toList();
        Functions.writeSharedReference(MainActivity.getActivity(), Functions.refSetting, Functions.refFavourites, TextUtils.join(",", favStations));
    }


    public static void loadFavouriteStations() {
        // Reads the stored string back, splits it on commas and trims each id. Ids with no
        // matching station are ignored.
        String[] favStations = TextUtils.split(Functions.readSharedReference(MainActivity.getActivity(), Functions.refSetting, Functions.refFavourites, ""), ",");

        for (String favStation : favStations) {
            Station station = Linq.stream(stations).where(f -> f.getStationId().equals(favStation.trim())).firstOrDefault(null);
            // Only sets the favourite flag; stations that were not stored keep whatever flag they
            // already have.
            if (station != null)
                station.setFavourite(true);
        }
    }


    /**
     * Does nothing when no activity is available; otherwise it logs the token out, opens
     * LoginActivity and finishes the home screen.
     */
    public static void logOut() {
        if (MainActivity.getActivity() == null)
            return;

        token.logOut(MainActivity.getActivity());
        MainActivity.getActivity().startActivity(new Intent(MainActivity.getActivity().getApplicationContext(), LoginActivity.class));
        ((MainActivity) MainActivity.getActivity()).finish();
    }

    /**
     * Required by ProgressBarInterface; this screen shows progress through its SwipeControl bars
     * instead.
     */
    @Override
    public void showProgress(boolean show) {
    }

    //Timer Task
    private int activeActionIndex = 0;
    /**
     * Runs on the Timer thread and posts each tick to the main thread through handler, because
     * fragment views may only be touched there.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {

                public void run() {
                    try {
                        if (isPaused)
                            return;

                        try {
                            //Sadece aktif olanı al
                            if (activeActionIndex < viewPagerCard.getAdapter().getCount()) {
                                ((ActionCardFragment) ((TopCardViewPagerAdapter) (viewPagerCard.getAdapter())).getItem(activeActionIndex)).setTime(user.getAndCountCalcSeconds(activeActionIndex));
                            }
                        } catch (Exception ex) {
                            tMessage.show(MainActivity.this, ex.getMessage(), tMessage.MessageType.Error);
                        }

                    } catch (Exception ex) {
                        tMessage.show(MainActivity.this, ex.getMessage(), tMessage.MessageType.Error);
                    }
                }
            });
        }
    };


    /**
     * Uses Play services to check whether high-accuracy location (10 s interval, 5 s fastest) is
     * possible and, if the user can fix it, shows the system resolution dialog for this activity.
     */
    public static void displayLocationSettingsRequest(Activity activity, Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(MainActivity.getContext())
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Always shows the resolution dialog when settings need changing, instead of leaving that
        // decision to Play services.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The client is only needed for this single check, so it disconnects as soon as
                // the result arrives.
                googleApiClient.disconnect();


                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(activity, Functions.REQUEST_CODE_LOCATION_SERVICES);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("", "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                }
            }
        });

    }


}
