/*
 * Decides, once per construction, whether to show a server-configured custom dialog or the Google
 * Play in-app review flow. The decision combines a use counter from "settings_data", an optional
 * random draw, the hours since the last display, and history kept in "CustomDialogPrefsV2". All
 * settings come from AppData.CustomDialogDetailsMap. Because the constructor runs the whole check
 * at once, the map must be filled before this class is created. A missing key throws a
 * NullPointerException out of the constructor.
 */
package com.ixmetec.dvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixmetec.dvpn.ui.CustomDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.util.Objects;
import java.util.Random;

public class CustomDialogUtils
{
    private final Context context;
    private final Activity activity;
    public CustomDialogUtils(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
        setCustomDialog();
    }
    /**
     * The checks run in a fixed order: usage count, then random gate, then elapsed time, then the
     * status value that picks the dialog kind.
     */
    private void setCustomDialog()
    {
        SharedPreferences prefs = context.getSharedPreferences("settings_data",Context.MODE_PRIVATE);
        SharedPreferences prefsCustomDialog = context.getSharedPreferences("CustomDialogPrefsV2",Context.MODE_PRIVATE);
        String showedDialogIds = prefsCustomDialog.getString("showed_dialogs_ids", "0");
        long lastShowedDialogTime = prefsCustomDialog.getLong("lastDialogShowedTime", 0);
        int useSteps = prefs.getInt("UseSteps", 0);
        // The comparison is strict, so a threshold of 5 needs a UseSteps value of at least 6. A
        // non-numeric threshold throws NumberFormatException.
        if(useSteps > Integer.parseInt(Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogusesteps"))))
        {
            // The default of 2 is even, so without "random" the gate below always passes. With
            // "random", nextInt(9) yields 0 through 8, of which five values are even, giving a 5
            // in 9 chance.
            int showInChance = 2;
            if(AppData.CustomDialogDetailsMap.get("forceshowcustomdialog").contains("random")) showInChance =  new Random().nextInt(9);
            Log.e("CustomDialogInfo", showInChance + ", showed :" + showedDialogIds + ", last Showed Time :" + lastShowedDialogTime);
            if(showInChance % 2 == 0)
            {
                // The stored time starts at 0, so before any display the difference is the full
                // epoch age, and any interval is already met.
                long showAgainTimeDif = System.currentTimeMillis() / 1000L - lastShowedDialogTime; // Diff in Seconds
                // Integer division truncates to whole hours; for example, 7199 seconds counts as 1
                // hour.
                int currentShowAgainTime = (int) (showAgainTimeDif / 3600);
                // The value is in hours. For the custom dialog, -1 means ignore both the id
                // history and the elapsed time.
                int shouldShowAgainTime = Integer.parseInt(Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogtime")));
                Log.e("CustomDialogStatus", "CSAT:" + currentShowAgainTime + " SSAT:" + shouldShowAgainTime);
                if(Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogstatus")).equals("ShowCustomDialog"))
                {
                    // An id counts as shown when the history contains it wrapped as "S<id>S". For
                    // example, with id 4, a 24-hour interval and a last display 30 hours ago, the
                    // dialog shows only if "S4S" is absent.
                    if((!showedDialogIds.contains("S"+Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogid"))+"S")||shouldShowAgainTime == -1) && (currentShowAgainTime >= shouldShowAgainTime || shouldShowAgainTime == -1))
                    {
                        // The timestamp is saved before the dialog appears, so the next interval
                        // is measured from this attempt.
                        prefsCustomDialog.edit().putLong("lastDialogShowedTime", System.currentTimeMillis() / 1000L).apply();
                        CustomDialog customDialog = new CustomDialog(activity);
                        customDialog.setContent(Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogtitle")), Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogdescription")),
                                Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogbuttontext")), Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogbuttonlink")),
                                Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogid")));
                        customDialog.showCustomDialog();
                    }
                }
                else if (Objects.requireNonNull(AppData.CustomDialogDetailsMap.get("customdialogstatus")).equals("ShowGoogleRateDialog"))
                {
                    // Once this flag is true, the review branch never runs again for this install.
                    boolean isUserReviewedInGooglePlay = prefsCustomDialog.getBoolean("isUserReviewedInGooglePlay", false);
                    if(!isUserReviewedInGooglePlay)
                    {
                        //show the review dialog again only after the configured number of hours
                        if(currentShowAgainTime >= shouldShowAgainTime)
                        {
                            prefsCustomDialog.edit().putLong("lastDialogShowedTime", System.currentTimeMillis() / 1000L).apply();
                            Log.e("Timming", "currentShowAgainTime : " + currentShowAgainTime + " shouldShowAgainTime : " + shouldShowAgainTime + " showAgainTimeDif : " + showAgainTimeDif);
                            Review(ReviewManagerFactory.create(context), prefsCustomDialog);
                        }
                    }
                }
            }
        }
    }
    /**
     * Requests review info first and launches the flow only when that request succeeds. A failed
     * request is only logged and leaves the reviewed flag unset, so a later eligible run tries
     * again.
     */
    private void Review(ReviewManager manager, SharedPreferences prefsCustomDialog)
    {
        Task<ReviewInfo> requestFlow = manager.requestReviewFlow();
        requestFlow.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity,reviewInfo).addOnFailureListener(e -> Log.e("reviewInfo", "UnSuccess Info : " + e.toString()))
                        .addOnCompleteListener(launchTask -> {
                            // This runs on completion whether or not launch succeeded, so the flag
                            // is set even after a failed launch.
                            Log.e("reviewInfo", "Success Info : " + launchTask.isSuccessful());
                            prefsCustomDialog.edit().putBoolean("isUserReviewedInGooglePlay", true).apply();
                        });
            }
        }).addOnFailureListener(e -> Log.e("reviewInfo", "FailInfo : " + e.toString()));
    }

}
