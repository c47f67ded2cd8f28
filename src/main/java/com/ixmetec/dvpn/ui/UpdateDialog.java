/*
 * Builds and shows an update prompt from the strings in AppData.AppUpdateDetailsMap, which must be
 * filled before StartUpdateDialog is called. The dialog cannot be canceled, so in a forced update,
 * where the Later button is hidden, it stays on screen. The Update button opens AppUpdateUrl
 * through an ACTION_VIEW intent and leaves the dialog showing. dismissUpdate needs
 * StartUpdateDialog to have run first, because alertDialog is null until then.
 */
package com.ixmetec.dvpn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.utils.AppData;

public class UpdateDialog {

    private final Activity activity;
    /**
     * Assigned only in StartUpdateDialog; each call replaces it with a new dialog.
     */
    private AlertDialog alertDialog;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }


    public void StartUpdateDialog(boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.update_dialog, null);
        builder.setView(view);

        TextView newVersion = view.findViewById(R.id.tv_welcome_version);
        TextView currentVersion = view.findViewById(R.id.tv_current_version);
        TextView updateTitle = view.findViewById(R.id.tv_welcome_title);
        TextView updateDescription = view.findViewById(R.id.tv_welcome_description);
        TextView updateSize = view.findViewById(R.id.tv_welcome_size);
        Button updateNow = view.findViewById(R.id.btn_welcome_update);
        Button updateLater = view.findViewById(R.id.btn_welcome_later);

        // A missing map key returns null, which string concatenation shows as the text "null".
        newVersion.setText(" نسخه جدید : " + AppData.AppUpdateDetailsMap.get("AppUpdateVersion"));
        // The current version label is fixed text in the code, not read from the installed
        // package.
        currentVersion.setText(" نسخه فعلی : " + "1.100");
        updateTitle.setText(AppData.AppUpdateDetailsMap.get("AppUpdateTitle"));
        updateDescription.setText(AppData.AppUpdateDetailsMap.get("AppUpdateText"));
        updateSize.setText(" حجم بروز رسانی : " + AppData.AppUpdateDetailsMap.get("AppUpdateSize"));

        // Hiding Later removes the only button that calls dismissUpdate, so a forced update cannot
        // be dismissed from the dialog.
        if (forceUpdate)
            updateLater.setVisibility(View.GONE);

        updateLater.setOnClickListener(view1 -> dismissUpdate());

        updateNow.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppData.AppUpdateDetailsMap.get("AppUpdateUrl")));
            activity.startActivity(intent);
        });

        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void dismissUpdate() {
        alertDialog.dismiss();
    }

}
