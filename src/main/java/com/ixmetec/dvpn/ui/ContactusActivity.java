/*
 * Feedback screen that collects problem flags, free text, a server and an email, and sends them as
 * one GET request. onCreate fills a spinner with the country of each entry in AppData.serverLists,
 * wires a Telegram support link and a back arrow, and sets the submit handler. Submitting turns
 * each checkbox into one of two fixed labels, fills empty text fields with placeholders, disables
 * the button and calls sendContactBody, which builds the message from the fields the handler just
 * set. A success response shows a toast and closes the screen; an error leaves the screen open
 * with the button enabled again.
 */
package com.ixmetec.dvpn.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class ContactusActivity extends AppCompatActivity {
    TextView tv_about_contact_problem, tv_about_contact_other_problems, tv_about_contact_email,
            tv_contact_title;
    CheckBox checkbox_about_contact_advertising, checkbox_about_contact_speed, checkbox_about_contact_connecting,
            checkbox_about_contact_servers, checkbox_about_contact_crashed;
    EditText et_about_contact_other_problems, et_about_contact_email;
    Button btn_about_contact_submit;
    /**
     * The submit handler fills these fields and getContactBodyText reads them, so they only hold
     * values after the submit button has been pressed.
     */
    String advertise, speed, connecting, working, crashed, other, email, server;
    Spinner server_spinner;

    /**
     * Back closes this activity directly with finish.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        tv_about_contact_problem = findViewById(R.id.tv_about_contact_problem);
        tv_about_contact_other_problems = findViewById(R.id.tv_about_contact_other_problems);
        tv_about_contact_email = findViewById(R.id.tv_about_contact_email);

        checkbox_about_contact_advertising = findViewById(R.id.checkbox_about_contact_advertising);
        checkbox_about_contact_speed = findViewById(R.id.checkbox_about_contact_speed);
        checkbox_about_contact_connecting = findViewById(R.id.checkbox_about_contact_connecting);
        checkbox_about_contact_servers = findViewById(R.id.checkbox_about_contact_servers);
        checkbox_about_contact_crashed = findViewById(R.id.checkbox_about_contact_crashed);

        et_about_contact_other_problems = findViewById(R.id.et_about_contact_other_problems);
        et_about_contact_email = findViewById(R.id.et_about_contact_email);


        server_spinner = findViewById(R.id.coursesspinner);

        List<String> ServersNameList = new ArrayList<>();
        // Spinner positions follow the order of AppData.serverLists, one country name per server,
        // so two servers in the same country appear as repeated entries.
        for (int i = 0; i < AppData.serverLists.size(); i++) {
            ServersNameList.add(AppData.serverLists.get(i).getCountry());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ServersNameList);

        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        server_spinner.setAdapter(spinnerAdapter);

        findViewById(R.id.ac_ll_telegram_support).setOnClickListener((v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + AppData.Telegram_Support_Id)));
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }));

        btn_about_contact_submit = findViewById(R.id.btn_about_contact_submit);
        findViewById(R.id.arrow_back).setOnClickListener((View view) -> {
            finish();
        });

        btn_about_contact_submit.setOnClickListener((View view) -> {
            // Each flag becomes one of two fixed labels, the first when checked, so every flag
            // field in the message always has a value.
            if (checkbox_about_contact_advertising.isChecked())
                advertise = "بله";
            else
                advertise = "خیر";
            if (checkbox_about_contact_speed.isChecked())
                speed = "بله";
            else
                speed = "خیر";
            if (checkbox_about_contact_connecting.isChecked())
                connecting = "بله";
            else
                connecting = "خیر";
            if (checkbox_about_contact_servers.isChecked())
                working = "بله";
            else
                working = "خیر";
            if (checkbox_about_contact_crashed.isChecked())
                crashed = "بله";
            else
                crashed = "خیر";

            other = et_about_contact_other_problems.getText().toString();
            email = et_about_contact_email.getText().toString();


            // With no servers in the spinner there is no selected item, and "null" is sent.
            server = String.valueOf(server_spinner.getSelectedItem());

            // Placeholders stand in for empty text so that no field of the message is blank.
            if (other == null || other.isEmpty())
                other = "NULL-other";
            if (email == null || email.isEmpty())
                email = "NULL-email";

            // The button stays disabled while the request runs, which blocks repeat submissions;
            // only the error path enables it again.
            btn_about_contact_submit.setText(R.string.submitting);
            btn_about_contact_submit.setEnabled(false);

            sendContactBody();
        });

    }

    /**
     * Fields are joined with "/" separators.
     */
    private String getContactBodyText() {
        // Reads the stored username from the same "settings_data" preferences the account screen
        // uses, and decrypts it.
        SharedPreferences preferences = getSharedPreferences("settings_data", MODE_PRIVATE);

        // Labels and values alternate in a fixed order that ends with server, username and email,
        // so an email that was not typed appears as NULL-email at the end.
        return "تبلیغات زیاد؟: " + advertise + "/سرعت کم؟: " + speed + "/عدم اتصال؟: " + connecting
                + "/کار نکردن سرورها؟: " + working + "/بسته شدن برنامه؟: " + crashed + "/متن پیام: " + other
                + "/ سرور:" + server + "/نام کاربری:" + Crypto.DecryptThis(preferences.getString("username", "Unknown")) + "/ ایمیل:" + email;
    }

    private void sendContactBody() {

        // A new request queue is created on each send.
        RequestQueue queue = Volley.newRequestQueue(this);

        // query values are encoded so user text cannot add or break parameters
        StringRequest request = new StringRequest(Request.Method.GET, AppData.tmp_AppDetails_url +
                "USERREVIEW&DVCID=" + Uri.encode(getUniqueKey()) + "&BDTT=" + Uri.encode(getContactBodyText()),
                (response) -> {
                    // Volley delivers these callbacks on the main thread, so the toast and views
                    // can be touched here.
                    Toast.makeText(this, "با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                    finish();
                },
                (error) -> {
                    Log.e("ContactusVolleyError", error.toString());
                    // On failure the button shows the error text and can be pressed again.
                    btn_about_contact_submit.setText(R.string.connection_error);
                    btn_about_contact_submit.setEnabled(true);
                });
        // Each attempt times out after 6000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    /**
     * Builds manufacturer-SDK-model-version; for example, manufacturer "Acme", SDK 33 and model
     * "X1" give "Acme-33-X1-1.100". Devices of the same make, model and OS level get the same key.
     */
    private String getUniqueKey() {
        String SDK = String.valueOf(Build.VERSION.SDK_INT); //SDK Version
        String MODEL = String.valueOf(Build.MODEL); // Device Model
        String MANUFACTURER = Build.MANUFACTURER;

        // fixed version suffix
        return MANUFACTURER + "-" + SDK + "-" + MODEL + "-" + "1.100";

    }
}
