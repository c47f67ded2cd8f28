/*
 * Shows a one-button announcement dialog in the given activity and records which announcement's
 * button was pressed. setContent stores the title, text, button label, link and id, and must be
 * called before showCustomDialog, which inflates the layout, fills it from those fields and shows
 * it. Pressing the button opens the link, closes the dialog and appends the id to a string kept in
 * the "CustomDialogPrefsV2" preferences.
 */
package com.ixmetec.dvpn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetec.dvpn.R;

public class CustomDialog {
    private final Activity activity;
    private AlertDialog alertDialog;
    private String dialogTitle, dialogDescription, dialogBTNText, dialogBTNLink, dialogID;

    public CustomDialog(Activity activity) {
        this.activity = activity;
    }

    public void setContent(String dTitle, String dDescription, String dBtnText, String dBtnLink, String id) {
        this.dialogTitle = dTitle;
        this.dialogDescription = dDescription;
        this.dialogBTNText = dBtnText;
        this.dialogBTNLink = dBtnLink;
        this.dialogID = id;
    }

    public void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
        builder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.dc_tv_title);
        TextView tvDescription = dialogView.findViewById(R.id.dc_tv_description);
        Button btnEvent = dialogView.findViewById(R.id.dc_btn_event);

        tvTitle.setText(dialogTitle);
        tvDescription.setText(dialogDescription);
        btnEvent.setText(dialogBTNText);
        btnEvent.setOnClickListener((v) -> {
            try {
                // A bad or unhandled link throws here; the exception is logged, and the dialog
                // still closes and the id is still recorded.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dialogBTNLink)));
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
            dismissCustomDialog();

            SharedPreferences prefs = activity.getSharedPreferences("CustomDialogPrefsV2", Context.MODE_PRIVATE);
            String ids = prefs.getString("showed_dialogs_ids", "0");

            // Ids are wrapped in S markers and joined with " - ": starting from the default "0",
            // id "7" gives "0 - S7S", and id "12" then gives "0 - S7S - S12S". The markers keep
            // "S7S" from matching inside "S17S". Closing by back or an outside touch records
            // nothing.
            prefs.edit().putString("showed_dialogs_ids", ids + " - " + "S" + dialogID + "S").apply();
        });

        builder.setCancelable(true);
        alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.colorBackground)));
        alertDialog.show();

    }

    /**
     * Only valid after showCustomDialog, which creates alertDialog.
     */
    public void dismissCustomDialog() {
        alertDialog.dismiss();
    }


}
