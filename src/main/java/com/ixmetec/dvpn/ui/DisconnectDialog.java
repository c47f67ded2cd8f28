/*
 * Asks the user to confirm closing the connection in a dialog that reuses the general editable
 * layout, with its title and description set. The yes button calls onConfirmDisconnect with the
 * activity, then dismisses the dialog; the no button only dismisses it. showDisconnectDialog must
 * run before dismissDisconnectDialog, because it creates the dialog that dismissal uses.
 */
package com.ixmetec.dvpn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.interfaces.DisconnectDialogListener;

public class DisconnectDialog {
    private final Activity activity;
    private DisconnectDialogListener disconnectDialogListener;
    private AlertDialog alertDialog;

    public DisconnectDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDisconnectDialog() {
        // A new HomeFragment is constructed on every show, and that instance receives the confirm
        // callback.
        disconnectDialogListener = new HomeFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.dialog_general_editable, null);
        builder.setView(view);
        TextView tv_title = view.findViewById(R.id.dge_tv_title);
        TextView tv_description = view.findViewById(R.id.dge_tv_description);
        tv_title.setText(R.string.disconnect);
        tv_description.setText(R.string.connection_close_confirm);
        setupListeners(view);
        builder.setCancelable(true);
        alertDialog = builder.create();
        // The window background is set after create() and before show().
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.tolopea)));
        alertDialog.show();
    }

    private void setupListeners(View view) {
        view.findViewById(R.id.btn_no).setOnClickListener(v -> dismissDisconnectDialog());
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // The listener runs before the dialog is dismissed.
            disconnectDialogListener.onConfirmDisconnect(activity);
            dismissDisconnectDialog();
        });
    }

    /**
     * alertDialog is null until showDisconnectDialog has run.
     */
    public void dismissDisconnectDialog() {
        alertDialog.dismiss();
    }
}
