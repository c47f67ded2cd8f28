/*
 * Launch screen that stops at once on a rooted device. Otherwise it asks ApiUtils to load app data
 * and waits for the onApiJobFinished callback before routing onward. First launches go to
 * WelcomeActivity after two seconds. Later launches build the server list from AppData.ServerArray
 * and keep only servers offering the protocol that AppData.CONNECTION_STEPS selects. They then
 * pass that list to BottomSheetServersFragment, start a FAQ download and open MainActivity after
 * one second. Much of the state lives in static AppData fields that this class both reads and
 * rewrites: serverLists, the random-server bounds and questionsAndAnswers.
 */
package com.ixmetec.dvpn.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.interfaces.ApiCallbacks;
import com.ixmetec.dvpn.model.Helper;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.utils.ApiUtils;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.CheckRoot;
import com.ixmetec.dvpn.utils.SharedPreference;
import com.ixmetec.dvpn.utils.Utils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements ApiCallbacks {

    /**
     * Static, so every instance of this activity shares these two helpers.
     */
    private final static Helper helper = new Helper();
    private final static CheckRoot checkRoot = new CheckRoot();

    private SharedPreferences settings_data;
    private SharedPreference preference;
    private ApiUtils apiUtils;

    EditText password;

    private boolean isLoading = true;
    private boolean wasPaused = false;
    /**
     * Set in openNextScreen only when the random range is non-empty; otherwise it keeps its
     * earlier value, zero on a fresh instance.
     */
    private int RandomServerId;


    private DrawerLayout drawer;
    private LinearLayout menuRight;
    private LinearLayout menuLeft;

    private TextView timerTextView;
    private Fragment fragment;
    private LinearLayout ProtocolListLinear;
    private ExitDialog exitDialog;
    private DisconnectDialog disconnectDialog;
    private CheckBox privacyCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // If either root check reports true, the activity shows the snackbar and then finishes,
        // and no API work starts.
        if (checkRoot.isDeviceRooted() || checkRoot.checkRootMethod2()) {
            helper.showSnackbar(findViewById(android.R.id.content), "این برنامه روی دستگاه‌های روت‌شده قابل اجرا نیست.");
            finish();
        } else {
            // A Handler made on the main thread posts to the main looper, so dialog creation runs
            // after onCreate returns.
            new Handler().post(() -> {
                exitDialog = new ExitDialog(this);
                disconnectDialog = new DisconnectDialog(this);
            });

            // The intent action picks the data source. "FROM_DISCONNECT_BTN" reloads saved
            // details, and any other action, including null, runs the full API flow. If that call
            // throws, ApiHandler is tried once more from the catch.
            new Handler().post(() -> {
                apiUtils = new ApiUtils(SplashScreenActivity.this, SplashScreenActivity.this);
                try {
                    String action = getIntent().getAction();
                    if (Objects.equals(action, "FROM_DISCONNECT_BTN"))
                        apiUtils.loadAllDetailsFromSave();
                    else
                        apiUtils.ApiHandler();

                } catch (Exception e) {
                    apiUtils.ApiHandler();
                }
            });
        }
    }

    /**
     * Reached only through onApiJobFinished. It either schedules the welcome screen or prepares
     * the server data and schedules the main screen.
     */
    private void openNextScreen() {
        Handler handler = new Handler();

        settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
        // The flag defaults to true, so a device that never stored it is treated as a first
        // launch; this method only reads it.
        boolean firstTimeOpen = settings_data.getBoolean("isFirstOpen", true);

        if (firstTimeOpen) {
            helper.showSnackbar(findViewById(android.R.id.content), "اولین ورود، خوش آمدید!");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);

        } else {
            // Must be set before getServerList runs, because that method reads preference for the
            // first-run server choice.
            preference = new SharedPreference(this);

            // Clamps the upper bound to the server count. Example: Max 10 with 6 servers becomes
            // 6.
            if (AppData.MaxRandomServer > AppData.NumberOfServers)
                AppData.MaxRandomServer = AppData.NumberOfServers;

            // Shifts a non-zero lower bound down by one. The result is written back to the static
            // field, so each later call in the same process shifts it again.
            if (AppData.MinRandomServer != 0)
                AppData.MinRandomServer = AppData.MinRandomServer - 1;

            // Picks in [Min, Max). Example: Min 1 becomes 0 and Max 5 gives ids 0 to 4. With too
            // few servers for that range (none at all, say) there is nothing to pick.
            if (AppData.MaxRandomServer > AppData.MinRandomServer)
                RandomServerId = new Random().nextInt(AppData.MaxRandomServer - AppData.MinRandomServer) + AppData.MinRandomServer;
            // Replaces the shared static list with a fresh one built from ServerArray.
            AppData.serverLists = getServerList();

            ArrayList<Server> servers = new ArrayList<>();

            // Keeps the servers whose protocols string contains the name for the current
            // connection type. A CONNECTION_STEPS value matching none of the six constants leaves
            // the list empty.
            for (int i = 0; i < AppData.serverLists.size(); i++) {
                if (AppData.CONNECTION_STEPS == AppData.OPENVPN_CONNECT) {
                    if (AppData.serverLists.get(i).getProtocols().contains(getString(R.string.protocol_OpenVPN))) {
                        servers.add(AppData.serverLists.get(i));
                    }
                } else if (AppData.CONNECTION_STEPS == AppData.CHIESEL_CONNECT) {
                    if (AppData.serverLists.get(i).getProtocols().contains(getString(R.string.protocol_Chiesel))) {
                        servers.add(AppData.serverLists.get(i));
                    }
                } else if (AppData.CONNECTION_STEPS == AppData.V2RAY_CONNECT) {
                    if (AppData.serverLists.get(i).getProtocols().contains(getString(R.string.protocol_V2ray))) {
                        servers.add(AppData.serverLists.get(i));
                    }
                } else if (AppData.CONNECTION_STEPS == AppData.CISCO_CONNECT) {
                    if (AppData.serverLists.get(i).getProtocols().contains(getString(R.string.protocol_Cisco))) {
                        servers.add(AppData.serverLists.get(i));
                    }
                } else if (AppData.CONNECTION_STEPS == AppData.IKEV2_CONNECT) {
                    if (AppData.serverLists.get(i).getProtocols().contains(getString(R.string.protocol_IKev2))) {
                        servers.add(AppData.serverLists.get(i));
                    }
                } else if (AppData.CONNECTION_STEPS == AppData.WIREGUARD_CONNECT) {
                    if (AppData.serverLists.get(i).getProtocols().contains(getString(R.string.protocol_WireGuard))) {
                        servers.add(AppData.serverLists.get(i));
                    }
                }
            }

            // In V2Ray mode a built-in smart-connect entry is inserted at index 0 of the list
            // passed to filterServers.
            if (AppData.CONNECTION_STEPS == AppData.V2RAY_CONNECT) {
                Server smartServer = new Server("اتصال هوشمند",
                        Utils.getImgURL(R.drawable.ic_star),
                        "-gool",
                        Utils.getImgURL(R.drawable.ic_signal_full),
                        "",
                        "",
                        "",
                        getString(R.string.protocol_V2ray),
                        "",
                        "",
                        "");
                servers.add(0, smartServer);
            }

            // Hands the filtered list and the saved server to the bottom sheet before MainActivity
            // starts.
            BottomSheetServersFragment.setServersLists(this, helper.filterServers(servers), preference.getServer());

            // The FAQ request finishes asynchronously, and the one-second delay below does not
            // wait for it.
            getHelpQuestion();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);

        }
    }

    /**
     * Builds one Server for each of the first NumberOfServers rows of AppData.ServerArray. Each
     * row needs at least ten columns, or indexing throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<Server> getServerList() {
        ArrayList<Server> servers = new ArrayList<>();

        for (int i = 0; i < AppData.NumberOfServers; i++) {
            String imageUrl;
            // Maps the country key in column 2 to a flag drawable, and any unmatched key gets the
            // unknown flag. "emarat" and "oman" map to the same drawable.
            switch (AppData.ServerArray[i][2]) {
                case "iran":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_iran);
                    break;
                case "netherlands":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_netherlands);
                    break;
                case "germany":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_germany);
                    break;
                case "france":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_france);
                    break;
                case "unitedkingdom":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_united_kingdom);
                    break;
                case "unitedstates":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_united_states);
                    break;
                case "singapore":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_singapore);
                    break;
                case "finland":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_finland);
                    break;
                case "thailand":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_thailand);
                    break;
                case "italy":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_italy);
                    break;
                case "japan":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_japan);
                    break;
                case "vietnam":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_vietnam);
                    break;
                case "canada":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_canada);
                    break;
                case "newzealand":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_newzealand);
                    break;
                case "emarat":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_unitedarabemirates);
                    break;
                case "oman":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_unitedarabemirates);
                    break;
                case "australia":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_australia);
                    break;
                case "india":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_india);
                    break;
                case "belgien":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_belgien);
                    break;
                case "ukraine":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_ukraine);
                    break;
                case "bulgarian":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_bulgarien);
                    break;
                case "turkey":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_turkey);
                    break;
                case "moldawie":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_moldawien);
                    break;
                case "luxemburg":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_luxemburg);
                    break;
                case "schweiz":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_schweiz);
                    break;
                case "schweden":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_schweden);
                    break;
                case "spain":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_spain);
                    break;
                case "mexico":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_mexico);
                    break;
                case "russia":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_russia);
                    break;
                case "poland":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_poland);
                    break;
                case "southkorea":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_south_korea);
                    break;
                case "danemark":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_danemark);
                    break;
                case "romania":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_romania);
                    break;
                case "azerbaijan":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_azerbaijan);
                    break;
                case "norwegen":
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_norwegen);
                    break;

                default:
                    imageUrl = Utils.getImgURL(R.drawable.ic_flag_uknown);
            }

            String signalImage;
            // Grade "a" gets the strongest icon, "b" and "c" share the middle one, and "d" or any
            // other value gets the weakest.
            switch (AppData.ServerArray[i][3]) {
                case "a":
                    signalImage = Utils.getImgURL(R.drawable.ic_good_wifi);
                    break;
                case "b":
                    signalImage = Utils.getImgURL(R.drawable.ic_normal_wifi);
                    break;
                case "c":
                    signalImage = Utils.getImgURL(R.drawable.ic_normal_wifi);
                    break;
                case "d":
                    signalImage = Utils.getImgURL(R.drawable.ic_bad_wifi);
                    break;
                default:
                    signalImage = Utils.getImgURL(R.drawable.ic_bad_wifi);
            }

            // Column 1 is the first argument and column 0 the third. Columns 4 to 8 fill arguments
            // five to nine, column 2 is passed again as the tenth and column 9 is last.
            servers.add(new Server(AppData.ServerArray[i][1],
                    imageUrl,
                    AppData.ServerArray[i][0],
                    signalImage,
                    AppData.ServerArray[i][4],
                    AppData.ServerArray[i][5],
                    AppData.ServerArray[i][6],
                    AppData.ServerArray[i][7],
                    AppData.ServerArray[i][8],
                    AppData.ServerArray[i][2],
                    AppData.ServerArray[i][9]));

            // A null preference throws here and is caught. It is logged and a snackbar shows once
            // per row, but the row has already been added above, so the returned list is complete.
            try {
                // On first run, a row whose protocols contain AppData.defaultProtocol is saved as
                // the selected server. The check repeats for every row, so IsFirstTimeAppOpen
                // alone decides whether later matching rows are saved too.
                if (preference.IsFirstTimeAppOpen()) {
                    if (AppData.ServerArray[i][7].contains(AppData.defaultProtocol)) {
                        preference.SetFirstTimeAppOpen();
                        preference.saveServer(new Server(AppData.ServerArray[i][1],
                                imageUrl,
                                AppData.ServerArray[i][0],
                                signalImage,
                                AppData.ServerArray[i][4],
                                AppData.ServerArray[i][5],
                                AppData.ServerArray[i][6],
                                AppData.ServerArray[i][7],
                                AppData.ServerArray[i][8],
                                AppData.ServerArray[i][2],
                                AppData.ServerArray[i][9]));
                    }
                }
            } catch (NullPointerException e) {
                Log.e("SplashScreenActivity", "Preference is null: " + e.getMessage());
                helper.showSnackbar(findViewById(android.R.id.content), "خطا: تنظیمات بارگذاری نشدند.");
            }
        }

        return servers;
    }


    /**
     * Intermediate API states are not acted on; navigation waits for onApiJobFinished.
     */
    @Override
    public void onApiStateChanged(int apiState) {

    }

    @Override
    public void onApiJobFinished() {
        // Starts routing only once the API job reports completion.
        openNextScreen();
    }

    /**
     * Fetches the FAQ as a JSON object whose values are objects with "question" and "answer"
     * strings. Each entry is added to AppData.questionsAndAnswers as a two-element list of
     * question and answer.
     */
    public void getHelpQuestion() {
        // Creates a new Volley queue on every call, using the application context so the request
        // does not hold this activity.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        String url = AppData.tmp_AppDetails_url + "GETFAQ";
        // The list is reset before the request, so readers see it empty until the response
        // arrives, and a failed request leaves it empty.
        AppData.questionsAndAnswers = new ArrayList<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Iterator<String> keys = response.keys();
                    while (keys.hasNext()) {
                        String keyword = keys.next();
                        JSONObject faqObject = response.getJSONObject(keyword);
                        String question = faqObject.getString("question");
                        String answer = faqObject.getString("answer");
                        ArrayList<String> list = new ArrayList<>();
                        list.add(question);
                        list.add(answer);
                        AppData.questionsAndAnswers.add(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("splash", "error" + error.getMessage());
            }
        });

        // Sets a 6000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }
}
