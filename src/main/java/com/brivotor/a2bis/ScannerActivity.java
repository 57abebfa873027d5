/*
 * Hosts a journeyapps ZXing barcode scanner on a custom layout, with a back panel and a flashlight
 * toggle. A CaptureManager does the scanning: it is set up from the launching intent and saved
 * state, starts decoding at once, and receives every lifecycle call so the camera opens and closes
 * with the activity. The flashlight has two pieces of state. A local isFlashLightOn flag decides
 * whether the next tap turns the torch on or off. The button's look changes only in the
 * TorchListener callbacks, so it follows the torch as the scanner view reports it.
 */
package com.brivotor.a2bis;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScannerActivity extends AppCompatActivity  implements DecoratedBarcodeView.TorchListener {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private boolean isFlashLightOn = false;
    private LinearLayout switchFlashlightButton;
    private TextView txtLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        txtLight= findViewById(R.id.scan_txtLight);
        // Registering this activity makes the scanner view call onTorchOn and onTorchOff, which
        // restyle the button.
        barcodeScannerView.setTorchListener(this);

        //Enable auto-focus
        barcodeScannerView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(true);

        switchFlashlightButton= findViewById(R.id.scan_pnlLight);

        LinearLayout btnPrev=findViewById(R.id.scan_pnlPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...

        if (!hasFlash()) {
            // On devices without a camera flash the button is removed and no click handler is
            // attached, so switchFlashlight cannot be reached from the UI.
            switchFlashlightButton.setVisibility(View.GONE);
        }else{
            switchFlashlightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switchFlashlight();
                }
            });
        }

        // The manager must be created after the scanner view exists; initializeFromIntent applies
        // the caller's scan options and any saved state, and decode then starts scanning.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The flag flips as soon as the request is made, while the button's appearance waits for the
     * torch callback.
     */
    public void switchFlashlight() {
        if (isFlashLightOn) {
            barcodeScannerView.setTorchOff();
            isFlashLightOn = false;
        } else {
            barcodeScannerView.setTorchOn();
            isFlashLightOn = true;
        }
    }

    @Override
    public void onTorchOn() {
        // The edit-style background marks the torch as on, and the label then offers to turn it
        // off.
        switchFlashlightButton.setBackground(getResources().getDrawable(R.drawable.back_rounded_edit));
        txtLight.setText(R.string.turn_off_flashlight);
    }

    @Override
    public void onTorchOff() {
        switchFlashlightButton.setBackground(getResources().getDrawable(R.drawable.back_rounded_small));
        txtLight.setText(R.string.turn_on_flashlight);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on resume and released in onPause, so these two calls must stay
        // paired with the activity lifecycle.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved manager state is handed back through savedInstanceState to initializeFromIntent
        // when the activity is recreated.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; any key it does not handle falls through to the
        // default activity behaviour.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
