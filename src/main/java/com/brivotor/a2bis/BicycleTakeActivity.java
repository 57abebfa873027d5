/*
 * Rents a bike at a park id, which the user types, scans through the zxing ScannerActivity, or
 * reads with the in-screen camera barcode panel. The Rent click resets balanceType to Null and
 * calls takeBike. takeBike checks the field and, if the tenant requires it, location. It then
 * opens RentBalanceTypeChoose for a result. onActivityResult stores the chosen type and calls
 * takeBike again, and that call posts a RentRequest with the current position. The server reply
 * either returns to the main screen, shows an error, or logs out on an unauthorized code. The
 * static Form field holds this instance while it is alive.
 */
package com.brivotor.a2bis;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brivotor.a2bis.ServerClasses.Model.ApiResponse;
import com.brivotor.a2bis.ServerClasses.Model.BalanceType;
import com.brivotor.a2bis.ServerClasses.Model.RentRequest;
import com.brivotor.a2bis.Utils.ErrorCodes;
import com.brivotor.a2bis.Utils.Functions;
import com.brivotor.a2bis.Utils.tMessage;
import com.brivotor.a2bis.Utils.tMessage.MessageType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BicycleTakeActivity extends AppCompatActivity {

    EditText edtParkId;
    TextView txtBarcode;
    LinearLayout pnlPrev;
    RelativeLayout pnlBarcode;
    ImageView imgStationList;

    SurfaceView pnlCamera;
    Button btnCloseBarcodePanel;

    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;

    BalanceType balanceType;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance of this
     * screen exists.
     */
    public static BicycleTakeActivity Form = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bicycle_take);

        Form = this;

        initializeUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static reference keeps it from holding a destroyed activity.
        Form = null;
        // Also releases the barcode detector.
        cameraSource.release();
    }

    /**
     * Seeded from the var_park_id extra, then overwritten in takeBike with the parsed text of
     * edtParkId.
     */
    int parkId = 0;

    private void initializeUI(){

        LinearLayout pnlReadBarcode = findViewById(R.id.bike_pnlReadBarcode);
        LinearLayout pnlRent = findViewById(R.id.bike_pnlRent);
        pnlCamera = findViewById(R.id.bike_pnlCamera);
        txtBarcode = findViewById(R.id.bike_txtBarcode);
        pnlPrev = findViewById(R.id.bike_pnlPrev);
        pnlBarcode = findViewById(R.id.bike_pnlBarcode);
        btnCloseBarcodePanel = findViewById(R.id.bike_btnCloseBarcodePanel);
        edtParkId = findViewById(R.id.bike_edtParkId);
        imgStationList = findViewById(R.id.imgStationList);

        // getExtras must be non-null here. getInt returns 0 for a missing key, so a missing park
        // id leaves the field empty because of the > 0 test.
        balanceType = BalanceType.valueOf(getIntent().getExtras().getInt(getString(R.string.var_balance_type)));
        parkId = getIntent().getExtras().getInt(getString(R.string.var_park_id));
        if(parkId > 0){
            edtParkId.setText(String.valueOf(parkId));
        }

        final TextView txtPrev = findViewById(R.id.txtPrev);
        // The caller's label from var_from is shown here and later compared with main_menu in the
        // station list handler.
        txtPrev.setText(getIntent().getExtras().getString(getString(R.string.var_from)));

        barcodeDetector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The camera feeds every frame to barcodeDetector. It uses the back camera at a requested
        // 640x480 with autofocus, and it is only started in showBarcodePanel(true).
        cameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(640, 480)
                .setAutoFocusEnabled(true)
                .build();

        pnlCamera.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // This only checks or requests the permission, using PERMISSIONS_REQUEST_CAMERA. It
                // does not start the camera.
                Functions.controlPermission(new String[]{Manifest.permission.CAMERA}, true, Functions.PERMISSIONS_REQUEST_CAMERA);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            // The camera is stopped whenever the preview surface goes away, so it never draws to a
            // dead surface.
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });

        // Detections arrive off the UI thread, so all view work is posted to txtBarcode's thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {}

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                try {
                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    if (barcodes.size() > 0) {
                        // Only the first detected barcode is used. Hiding the panel stops the
                        // camera, so one scan ends further detections.
                        txtBarcode.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The phone vibrates for 1000 ms only when controlPermission
                                    // reports VIBRATE as granted. The scan text is copied either
                                    // way.
                                    if(Functions.controlPermission(new String[]{Manifest.permission.VIBRATE}, false, 0)) {
                                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(1000);
                                    }

                                    txtBarcode.setText(barcodes.valueAt(0).displayValue);
                                    edtParkId.setText(txtBarcode.getText());
                                    showBarcodePanel(false);
                                } catch (Exception ex){
                                    tMessage.show(MainActivity.getActivity(), ex.getMessage(), MessageType.Error);
                                }
                            }
                        });
                    }
                } catch (Exception ex){
                    tMessage.show(MainActivity.getActivity(), ex.getMessage(), MessageType.Error);
                }
            }
        });

        // Starts the zxing scan with ScannerActivity as its capture screen. The text comes back in
        // onActivityResult under IntentIntegrator.REQUEST_CODE.
        pnlReadBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator integrator = new IntentIntegrator(BicycleTakeActivity.this);
                integrator.setCaptureActivity(ScannerActivity.class);
                integrator.initiateScan();
            }
        });

        pnlRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Resetting to Null makes every Rent click go through the balance type
                    // chooser, even when the intent supplied a type.
                    balanceType = BalanceType.Null;
                    takeBike();
                } catch (Exception e) {
                    tMessage.show(BicycleTakeActivity.this, e.getMessage(), MessageType.Error);
                }
            }
        });

        pnlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Copies whatever barcode text was last shown, which may be empty, into the park id field.
        btnCloseBarcodePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBarcodePanel(false);
                edtParkId.setText(txtBarcode.getText());
            }
        });

        imgStationList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the station list only when this screen was reached from the main menu.
                // Otherwise finishing returns to the caller, which is assumed to be that list.
                if(txtPrev.getText().equals(getString(R.string.main_menu))) {
                    startActivity(new Intent(getApplicationContext(), StationsTabActivity.class));
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Scan results are used only on RESULT_OK. A null content value leaves the field as it
        // was, and super is called only when parsing returns null.
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        edtParkId.setText(result.getContents());
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // REQUEST_CODE_BALANCE_TYPE matches the request started in takeBike. The returned type is
        // no longer Null, so this second takeBike call goes on to send the request.
        if(requestCode == Functions.REQUEST_CODE_BALANCE_TYPE && resultCode == Activity.RESULT_OK){

            // data and its extras must be non-null. The int extra is mapped back to a BalanceType
            // by valueOf.
            balanceType = BalanceType.valueOf(data.getExtras().getInt(getResources().getString(R.string.var_balance_type)));
            try {
                takeBike();
            } catch (Exception e) {
                tMessage.show(BicycleTakeActivity.this, e.getMessage(), MessageType.Error);
            }
        }
    }

    /**
     * show slides the panel in from the left and starts the camera only if CAMERA is already
     * granted. Otherwise it returns with the panel shown and no preview. Hiding slides it out,
     * makes it INVISIBLE and stops the camera. Exceptions from start and stop are caught with no
     * message.
     */
    private void showBarcodePanel(boolean show) {

        if(show)
        {
            pnlBarcode.setVisibility(View.VISIBLE);
            Animation fromLeft = AnimationUtils.loadAnimation(this, R.anim.from_left);
            pnlBarcode.setAnimation(fromLeft);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                cameraSource.start(pnlCamera.getHolder());
            }catch (Exception ex) {
            }
        }
        else{
            Animation toRight = AnimationUtils.loadAnimation(this, R.anim.to_right);
            pnlBarcode.setAnimation(toRight);
            pnlBarcode.setVisibility(View.INVISIBLE);

            try {
                cameraSource.stop();
            }catch (Exception ex){
            }
        }
    }

    public void takeBike()
    {
        // Only emptiness is checked here. Integer.valueOf below throws NumberFormatException for
        // non-numeric text. Both callers, the Rent click and the balance type result, catch and
        // show it.
        if(edtParkId.getText().toString().isEmpty()){
            tMessage.show(this, getResources().getString(R.string.msg_must_select_parkid), MessageType.Error);
            return;
        }

        // When the tenant requires location, a failed permission or provider check stops the rent
        // with a snack. Otherwise location updates start, but the request below does not wait for
        // a fix.
        if(MainActivity.tenant.tenantInfo.UseLocationForRent) {
            if (!Functions.getLocationPermission(MainActivity.getActivity(), MainActivity.getContext(), true)) {
                tMessage.snack(this, pnlPrev, getResources().getString(R.string.gps_network_not_enabled), MessageType.Error);
                return;
            }

            MainActivity.listenLocationUpdate(this, MainActivity.getContext(), true);
        }

        // The first pass with a Null type only opens the chooser. The result path calls takeBike
        // again with the chosen type.
        if(balanceType == BalanceType.Null){

            Intent intent = new Intent(this, RentBalanceTypeChoose.class);
            startActivityForResult(intent, Functions.REQUEST_CODE_BALANCE_TYPE);
            return;
        }

        parkId = Integer.valueOf(edtParkId.getText().toString());

        // With no fix yet, both coordinates are sent as 0.
        double lat = MainActivity.currentPosition != null ? MainActivity.currentPosition.latitude : 0;
        double lng = MainActivity.currentPosition != null ? MainActivity.currentPosition.longitude : 0;
        RentRequest request = new RentRequest(parkId, balanceType.getValue(), lat, lng);

        // Posts to the tenant's ClientApiPath plus /rent/request. Retrofit runs these callbacks on
        // the main thread, so they can touch views and show messages directly.
        MainActivity.restInterface.rent(MainActivity.tenant.ClientApiPath + "/rent/request", request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (response.isSuccessful()){
                    ApiResponse apiResponse = response.body();
                    // An HTTP success can still carry success false, and then the server's error
                    // message is shown.
                    if(apiResponse.success){
                        tMessage.snack(BicycleTakeActivity.this, pnlPrev, getResources().getString(R.string.msg_you_can_take_bike), MessageType.Confirmation);
                        Functions.goMainScreen();
                    }
                    else{
                        tMessage.show(BicycleTakeActivity.this, apiResponse.error.getErrorMessage(), MessageType.Error);
                    }
                }
                else{
                    tMessage.showErrorCode(BicycleTakeActivity.this, response.code());
                    // An unauthorized code logs the user out and closes this screen. Other codes
                    // only show the error.
                    if(response.code() == ErrorCodes.UnAuthorized){
                        MainActivity.logOut();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Reached when the request fails to reach the server, not when the server returns
                // an error code.
                tMessage.show(BicycleTakeActivity.this, getResources().getString(R.string.msg_server_connect_error), MessageType.Error);
            }
        });
    }
}
