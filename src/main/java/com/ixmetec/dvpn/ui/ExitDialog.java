/*
 * Shows an exit confirmation with the general editable layout, leaving its text as the layout
 * defines it. Yes dismisses the dialog and finishes the given activity; no only dismisses it.
 * showExitDialog must run before dismissExitDialog, because it creates the dialog.
 */
package com.ixmetec.dvpn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ixmetec.dvpn.R;

public class ExitDialog {
    private final Activity activity;
    private AlertDialog alertDialog;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.dialog_general_editable, null);
        builder.setView(view);
        setupListeners(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        // The background is set on the created dialog's window before it is shown.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.tolopea)));
        alertDialog.show();
    }

    private void setupListeners(View view) {
        view.findViewById(R.id.btn_no).setOnClickListener(v -> dismissExitDialog());
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // The dialog is dismissed before finish, so its window is not left on a finishing
            // activity.
            dismissExitDialog();
            activity.finish(); // close app
        });
    }

    /**
     * alertDialog is null until showExitDialog has run.
     */
    public void dismissExitDialog() {
        alertDialog.dismiss();
    }
}
