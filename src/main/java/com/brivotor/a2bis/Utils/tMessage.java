/*
 * Shows user messages in three styles, each coloured and iconed by MessageType: a custom-laid-out
 * AlertDialog (show), a centred Toast (popup) and a Snackbar (snack). Both show overloads inflate
 * R.layout.layout_toast, pick the icon, button colour and buttons by type, then put the shown
 * dialog on a rounded background, size it to 300 by 240 dp and tint its positive button. If
 * building a dialog throws, show falls back to a plain AlertDialog holding the message and the
 * exception text. snack falls back to popup, and popup swallows its own failures. showErrorCode
 * turns a numeric result into an error dialog through show.
 */
package com.brivotor.a2bis.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.brivotor.a2bis.R;

public class tMessage {
    public static int DialogResult;

    /**
     * Normal and Information look the same in show and snack; only popup treats them differently,
     * giving Normal no icon.
     */
    public enum MessageType{
        Normal,
        Information,
        Confirmation,
        Warning,
        Error
    };

    /**
     * Every code except ErrorCodes.UnAuthorized produces an error dialog of the unknown-error text
     * plus the number; for example, 500 gives "<errcode_unknown text> : 500".
     */
    public static void showErrorCode(Activity pActivity, int result)
    {
        switch (result)
        {
            case ErrorCodes.UnAuthorized:
                //Yetkisiz erişim durumu show edilmesin
                break;
            default:
                show(pActivity, pActivity.getResources().getString(R.string.errcode_unknown) + " : " + String.valueOf(result), MessageType.Error);
                break;
        }
    }

    /**
     * Returns the already shown dialog so a caller can dismiss it. All buttons here have null
     * listeners, so pressing any of them only closes the dialog.
     */
    public static AlertDialog show(Activity pActivity, String pMessageTxt, MessageType pMessageType){
        AlertDialog alertDialog;
        try {
            LayoutInflater li = pActivity.getLayoutInflater();
            View layout = li.inflate(R.layout.layout_toast, null);
            TextView txtBody = layout.findViewById(R.id.txtBody);
            ImageView imgBody = layout.findViewById(R.id.imgBody);
            int btnColor;

            txtBody.setText(pMessageTxt);

            // Warning is the only type that adds a Cancel button; the other types show a single
            // OK.
            switch (pMessageType){
                case Normal:
                case Information:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorInfo);
                    imgBody.setImageResource(R.drawable.info_icon);
                    // show() is called inside each branch before the window is adjusted, because
                    // getButton returns null until the dialog has been shown and created its
                    // buttons.
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, null)
                            .setView(layout)
                            .show();
                    break;
                case Warning:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorWarning);
                    imgBody.setImageResource(R.drawable.warning_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, null)
                            .setNegativeButton(R.string.cancel, null)
                            .setView(layout)
                            .show();
                      break;
                case Error:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorError);
                    imgBody.setImageResource(R.drawable.error_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, null)
                            .setView(layout)
                            .show();
                         break;
                case Confirmation:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorConfirm);
                    imgBody.setImageResource(R.drawable.confirm_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, null)
                            .setView(layout)
                            .show();
                    break;
                // No enum value reaches this branch, but the branch lets the compiler see
                // alertDialog and btnColor as definitely assigned after the switch.
                default:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorInfo);
                    imgBody.setImageResource(R.drawable.info_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, null)
                            .setView(layout)
                            .show();
            }

            Drawable backRounded = pActivity.getResources().getDrawable(R.drawable.back_rounded);
            // Set after show() so the rounded background and fixed size replace the window
            // defaults the dialog was created with.
            alertDialog.getWindow().setBackgroundDrawable(backRounded);
            alertDialog.getWindow().setLayout(Functions.dpToPx(pActivity.getBaseContext(), 300),
                    Functions.dpToPx(pActivity.getBaseContext(), 240));

            // Every branch sets a positive button, so this lookup finds one for any type.
            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(btnColor);
            return alertDialog;
        }catch (Exception exp){
            // The fallback keeps the caller's text and appends the failure, as "text : exception
            // message", in an unstyled dialog.
            String ozelMesaj = pMessageTxt + " : " + exp.getMessage();
            alertDialog = new AlertDialog.Builder(pActivity).setMessage(ozelMesaj).show();
            return alertDialog;
        }
    }

    /**
     * Builds a toast from the same layout as show, colouring the text background by type. The
     * calling thread then sleeps 500 ms, so consecutive popups are spaced apart; interruption is
     * ignored. Any exception is dropped and nothing is shown.
     */
    public static void popup(Activity pActivity, String pMessageTxt, MessageType pMessageType){
        try {
            LayoutInflater li = pActivity.getLayoutInflater();
            View layout = li.inflate(R.layout.layout_toast, null);
            TextView txtBody = layout.findViewById(R.id.txtBody);
            ImageView imgBody = layout.findViewById(R.id.imgBody);

            txtBody.setText(pMessageTxt);

            switch (pMessageType){
                // Normal sets colours but no icon, so the image view keeps whatever the layout
                // defines.
                case Normal:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    txtBody.setBackground(pActivity.getResources().getDrawable(R.drawable.back_rounded_info));
                    break;
                case Information:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    txtBody.setBackground(pActivity.getResources().getDrawable(R.drawable.back_rounded_info));
                    imgBody.setImageResource(R.drawable.info_icon);
                    break;
                case Warning:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorTransparentBlack));
                    txtBody.setBackground(pActivity.getResources().getDrawable(R.drawable.back_rounded_warning));
                    imgBody.setImageResource(R.drawable.warning_icon);
                    break;
                case Error:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    txtBody.setBackground(pActivity.getResources().getDrawable(R.drawable.back_rounded_error));
                    imgBody.setImageResource(R.drawable.error_icon);
                    break;
                case Confirmation:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    txtBody.setBackground(pActivity.getResources().getDrawable(R.drawable.back_rounded_confirm));
                    imgBody.setImageResource(R.drawable.confirm_icon);
                    break;
            }

            Toast toast = new Toast(pActivity);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Centred vertically and stretched across the full screen width.
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);

            toast.show();
            try
            {
                Thread.sleep(500);
            }catch(InterruptedException e)  {}

        }
        catch (Exception exp){
        }
    }

    /**
     * Shows a snackbar anchored to pView for a custom duration of 1000 ms. The background comes
     * from fixed hex colours rather than colour resources, and the text colour comes from
     * resources.
     */
    public static void snack(Activity pActivity, View pView, String pMessageTxt, MessageType pMessageType){
        try {
            Snackbar snackBar = Snackbar.make(pView, pMessageTxt, 1000);
            View snackView = snackBar.getView();
            // The snackbar's text view is looked up by the Material library's own id so its colour
            // can be changed.
            TextView txtBody = snackView.findViewById(com.google.android.material.R.id.snackbar_text);

            switch (pMessageType){
                case Normal:
                case Information:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    snackView.setBackgroundColor(Color.parseColor("#006CFF"));
                    break;
                case Warning:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorTransparentBlack));
                    snackView.setBackgroundColor(Color.parseColor("#FF8300"));
                    break;
                case Error:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    snackView.setBackgroundColor(Color.parseColor("#FF0000"));
                    break;
                case Confirmation:
                    txtBody.setTextColor(ContextCompat.getColor(pActivity, R.color.colorWhite));
                    snackView.setBackgroundColor(Color.parseColor("#1D9411"));
                    break;
            }

            snackBar.show();
        }
        catch (Exception exp){
            // The fallback popup shows the exception's message, not pMessageTxt, styled with the
            // same type.
            tMessage.popup(pActivity, exp.getMessage(), pMessageType );
        }
    }

    /**
     * Same layout and styling as the other show overload, but the buttons call the given
     * listeners. Warning labels its positive button "yes" and is the only type using
     * negativeListener; for the other types that listener is ignored.
     */
    public static AlertDialog show(Activity pActivity, String pMessageTxt, MessageType pMessageType,  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener){
        AlertDialog alertDialog;
        try {
            LayoutInflater li = pActivity.getLayoutInflater();
            View layout = li.inflate(R.layout.layout_toast, null);
            TextView txtBody = layout.findViewById(R.id.txtBody);
            ImageView imgBody = layout.findViewById(R.id.imgBody);
            int btnColor;

            txtBody.setText(pMessageTxt);

            switch (pMessageType){
                case Normal:
                case Information:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorInfo);
                    imgBody.setImageResource(R.drawable.info_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, positiveListener)
                            .setView(layout)
                            .show();
                    break;
                case Warning:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorWarning);
                    imgBody.setImageResource(R.drawable.warning_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.yes, positiveListener)
                            .setNegativeButton(R.string.cancel, negativeListener)
                            .setView(layout)
                            .show();
                    break;
                case Error:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorError);
                    imgBody.setImageResource(R.drawable.error_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, positiveListener)
                            .setView(layout)
                            .show();
                    break;
                case Confirmation:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorConfirm);
                    imgBody.setImageResource(R.drawable.confirm_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, positiveListener)
                            .setView(layout)
                            .show();
                    break;
                default:
                    btnColor = ContextCompat.getColor(pActivity, R.color.colorInfo);
                    imgBody.setImageResource(R.drawable.info_icon);
                    alertDialog = new AlertDialog.Builder(pActivity)
                            .setPositiveButton(R.string.ok, positiveListener)
                            .setView(layout)
                            .show();
            }

            // Window styling is applied after show() for the same reason as in the first overload.
            Drawable backRounded = pActivity.getResources().getDrawable(R.drawable.back_rounded);
            alertDialog.getWindow().setBackgroundDrawable(backRounded);
            alertDialog.getWindow().setLayout(Functions.dpToPx(pActivity.getBaseContext(), 300),
                    Functions.dpToPx(pActivity.getBaseContext(), 240));

            Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setTextColor(btnColor);
            return alertDialog;
        }catch (Exception exp){
            // Listeners are lost in this fallback; the plain dialog has no buttons.
            String ozelMesaj = pMessageTxt + " : " + exp.getMessage();
            alertDialog = new AlertDialog.Builder(pActivity).setMessage(ozelMesaj).show();
            return alertDialog;
        }
    }
}
