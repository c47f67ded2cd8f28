/*
 * Fetches the account's registered devices from the server and shows them in a dialog where each
 * device can be deleted. showDialog sends a GET carrying the user and password, and its reply goes
 * to handleResponse. handleResponse splits the "&&"-separated "id_name" entries and adds one row
 * per device; each row's delete button calls deleteRow. deleteRow sends a delete request, and when
 * it succeeds it restarts at LoginActivity. Every view, toast and request uses the Activity passed
 * to the constructor, not this class's own context.
 */
package com.ixmetec.dvpn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.model.Helper;
import com.ixmetec.dvpn.utils.AppData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceList extends AppCompatActivity {

    private static final Helper helper = new Helper();
    /**
     * Holds the device string from the last reply, or the error text when STATUS is not SUCCESS;
     * that text has no "_", so handleResponse builds no device rows from it.
     */
    private String list_device = "";
    private final Activity activity;

    public DeviceList(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    public void showDialog(String username, String password) {
        // A new request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(activity);
        // The action name and the Uri.encode'd credentials are appended to the shared base URL, so
        // an "&" or a space in a password cannot split the query.
        StringRequest deviceListRequest = new StringRequest(Request.Method.GET,
                AppData.tmp_AppDetails_url + "DEVICELIST" + "&user=" + Uri.encode(username) + "&pass=" + Uri.encode(password),
                response -> {
                    try {
                        JSONObject data = new JSONObject(response);
                        // getString throws if STATUS or ListDevice is missing; the catch below
                        // then shows an error toast instead of the dialog.
                        if (data.getString("STATUS").equals("SUCCESS")) {
                            list_device = data.getString("ListDevice");
                        } else {
                            list_device = "مشکل در اتصال";
                        }
                        // The dialog is built once the list has arrived.
                        handleResponse(list_device, username);
                    } catch (Exception e) {
                        Log.e("NET_PROBLEM_DEVICES", e.toString());
                        Toast.makeText(activity, "مشکل در اتصال", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    Log.e("AppDetailsVolleyError", error.toString());
                    Toast.makeText(activity, "مشکل در اتصال", Toast.LENGTH_LONG).show();
                });
        // Each attempt waits 6000 ms, with Volley's default retry count and backoff multiplier.
        deviceListRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(deviceListRequest);
    }

    /**
     * The same toast is shown before the request is sent and again when it succeeds; a failed
     * request is only logged, and the screen stays as it is.
     */
    private void deleteRow(String row, String username) {
        Toast.makeText(activity, "دستگاه مورد نظر حذف شد، لطفا دوباره وارد نرم افزار شوید", Toast.LENGTH_LONG).show();
        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest deleteRequest = new StringRequest(Request.Method.GET,
                AppData.tmp_AppDetails_url + "DEVICEDEL" + "&user=" + Uri.encode(username) + "&device=" + Uri.encode(row),
                response -> {
                    Toast.makeText(activity, "دستگاه مورد نظر حذف شد، لطفا دوباره وارد نرم افزار شوید", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(activity, LoginActivity.class);
                    // CLEAR_TOP with NEW_TASK brings LoginActivity to the top and clears the
                    // activities above it; finish then ends the calling activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                    activity.finish();
                },
                error -> Log.e("AppDetailsVolleyError", error.toString()));
        queue.add(deleteRequest);
    }

    @SuppressLint("SetTextI18n")
    private void handleResponse(String deviceList, String username) {
        // For example, "12_phone&&34_my_tab" gives rows "12_phone" and "34_my_tab", which map the
        // names "phone" and "my_tab" to ids "12" and "34".
        String[] rows = deviceList.split("&&");
        Map<String, String> rowToValueMap = new HashMap<>();
        String[] deviceNames = new String[rows.length];
        int index = 0;
        for (String row : rows) {
            // The value before the first "_" is the device's id; the name after it may hold "_" too.
            String[] parts = row.split("_", 2);
            // Entries without "_" are skipped, so index counts only kept rows and the end of
            // deviceNames can stay null.
            if (parts.length == 2) {
                String value = parts[0];
                String rowName = parts[1];
                deviceNames[index] = rowName;
                // If two devices share a name, the later id overwrites the earlier one, and both
                // rows' delete buttons send that later id.
                rowToValueMap.put(rowName, value);
                index++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.activity_device_list, null);
        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        // Copying to index drops the unfilled null slots left by skipped entries.
        for (String rowName : Arrays.copyOf(deviceNames, index)) {
            View rowLayout = inflater.inflate(R.layout.activity_device_list, null);
            TextView rowTextView = rowLayout.findViewById(R.id.dialog_row_text);
            Button deleteButton = rowLayout.findViewById(R.id.dialog_row_delete_button);
            rowTextView.setText(rowName);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the original "id_name" entry, which is sent as the device
                    // parameter.
                    String row = rowToValueMap.get(rowName) + "_" + rowName;
                    deleteRow(row, username);
                }
            });
            dialogLayout.addView(rowLayout);
        }
        // Removes the first child of the dialog's own inflated layout; the device rows were
        // appended after it, so they stay.
        dialogLayout.removeViewAt(0);
        TextView returnMessageTextView = new TextView(activity);
        returnMessageTextView.setText(R.string.FullMsg);
        returnMessageTextView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        Button alertClose = new Button(activity);
        alertClose.setText("خروج");
        alertClose.setBackgroundColor(ContextCompat.getColor(activity, R.color.switchActive));
        alertClose.setTextColor(ContextCompat.getColor(activity, R.color.white));
        alertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialogLayout.addView(returnMessageTextView);
        dialogLayout.addView(alertClose);
        // The dialog is shown only after all rows, the message and the close button have been
        // added.
        alertDialog.show();
    }
}
