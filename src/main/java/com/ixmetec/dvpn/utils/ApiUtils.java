/*
 * Loads the app's remote configuration and account state through a chain of fallbacks, then tells
 * the hosting screen when it is done. ApiHandler picks a base URL for the current level and
 * GetApis queues two GET requests at once, one for app details and one for file details. Each
 * response is parsed into static AppData fields and saved raw in SharedPreferences. Whichever
 * parser finishes second sees the other's marker is no longer "Def" and goes on to CheckUserAUTH
 * or ApiJobFinished. A network error moves to the next level through changeApiLevel, the last
 * level replays the saved copies, and parse errors show a retry dialog. The context passed in must
 * implement ApiCallbacks, which receives SEND_REQUEST when fetching starts and onApiJobFinished at
 * the end.
 */
package com.ixmetec.dvpn.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.interfaces.ApiCallbacks;
import com.ixmetec.dvpn.ui.DeviceList;
import com.ixmetec.dvpn.ui.HomeFragment;
import com.ixmetec.dvpn.ui.LoginActivity;
import com.ixmetec.dvpn.ui.MainActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold per-run state: the current level, the two raw-response markers and the
 * load-from-save flag. Everything parsed goes into static AppData fields that the rest of the app
 * reads.
 */
public class ApiUtils {

    //API
    private ApiCallbacks apiCallbacks;
    /**
     * The "settings_data" preferences: stored credentials and account fields, the isFirstOpen
     * flag, the chosen protocol and the connection counters that generateStatics reports and
     * resets.
     */
    private SharedPreferences settings_data;
    /**
     * Cast to ApiCallbacks in InitApiUtils, and used here for preferences, strings, AlertDialogs
     * and Volley queues.
     */
    private final Context context;
    /**
     * Used to finish the screen from dialog buttons, to open links and to build the DeviceList
     * dialog.
     */
    private final Activity activity;
    /**
     * Shown by isUserAuthOk when the account has no device slots left and this device is not the
     * listed one.
     */
    private DeviceList devicelist;
    private final boolean isPassedApiGitLevel = false;
    /**
     * The three level codes are only compared in switch statements, so their values just need to
     * be distinct; changeApiLevel fixes their order as 1, then 2, then 3.
     */
    private static final int API_REQUEST_LEVEL_1 = 14645;
    private static final int API_REQUEST_LEVEL_2 = 14545;
    private static final int API_REQUEST_LEVEL_3 = 14445;
    public static final int GIT_LEVEL_REQUEST = 546468;
    /**
     * Passed to ApiCallbacks.onApiStateChanged each time GetApis starts a fetch.
     */
    public static final int SEND_REQUEST = 564154;
    /**
     * Starts at the first level; changeApiLevel advances it and retry resets it.
     */
    private int APP_API_LEVEL = API_REQUEST_LEVEL_1;
    /**
     * "Def" means that half of the configuration has not been parsed in this run. Each setter
     * replaces its own marker with the raw response only after parsing succeeds, and then checks
     * the other marker to see whether both halves are in.
     */
    private String AppDetail = "Def", FileDetail = "Def";
    /**
     * Set only by loadAllDetailsFromSave and never cleared in this class; while true,
     * CheckUserAUTH skips the network check.
     */
    private boolean isLoadFromSave = false;

    /**
     * Building the object reads the saved endpoints but sends nothing; the caller must call
     * ApiHandler to start fetching.
     */
    public ApiUtils(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        devicelist = new DeviceList(activity);

        InitApiUtils();
    }

    /**
     * Copies the three endpoint strings saved under "NALs" into AppData. If nothing is saved, the
     * default "def" is not JSON, so the JSONException is logged and AppData keeps its earlier
     * values. If a later key is missing, the keys read before it are already replaced.
     */
    private void InitApiUtils() {
        // Throws ClassCastException at construction if the context does not implement
        // ApiCallbacks.
        apiCallbacks = (ApiCallbacks) context;
        settings_data = context.getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        SharedPreferences appNals = context.getSharedPreferences("NALs", Context.MODE_PRIVATE);
        try {
            JSONObject NALsObj = new JSONObject(appNals.getString("data", "def"));
            AppData.API_LEVEL_1_URL = NALsObj.getString("nal1");
            AppData.API_LEVEL_2_URL = NALsObj.getString("nal2");
            AppData.API_LEVEL_GIT_URL = NALsObj.getString("nalg");
        }catch (JSONException e){
            Log.e("StarterError",e.toString());
        }
    }

    /**
     * Levels 1 and 2 build the request base from a decrypted endpoint plus a fixed query made from
     * the Utils parts, then fetch. Level 3 uses no network at all.
     */
    public void ApiHandler() {
        switch (APP_API_LEVEL) {
            case API_REQUEST_LEVEL_1:
                // Both bases are the same string; the request is chosen by the suffix added later.
                // For example, with base B and query parts Q the app request goes to
                // B?QGETAPPDETAILS, and AUTH and DELDEVICE reuse this same tmp_AppDetails_url.
                AppData.tmp_AppDetails_url = Crypto.DecryptThis(AppData.API_LEVEL_1_URL) + "?" + Utils.p + Utils.p2 + Utils.p3 + Utils.p1 ;
                AppData.tmp_FileDetails_url = Crypto.DecryptThis(AppData.API_LEVEL_1_URL) + "?" + Utils.p + Utils.p2 + Utils.p3 + Utils.p1 ;
                Log.e("API_STATUS","GETTING LEVEL1 API");
                GetApis();
                break;
            case API_REQUEST_LEVEL_2:
                AppData.tmp_AppDetails_url = Crypto.DecryptThis(AppData.API_LEVEL_2_URL) + "?" + Utils.p + Utils.p2 + Utils.p3 + Utils.p1 ;
                AppData.tmp_FileDetails_url = Crypto.DecryptThis(AppData.API_LEVEL_2_URL) + "?" + Utils.p + Utils.p2 + Utils.p3 + Utils.p1 ;
                Log.e("API_STATUS","GETTING LEVEL2 API");
                GetApis();
                break;
            case API_REQUEST_LEVEL_3:
                Log.e("API_STATUS","GETTING LEVEL3 API");
                // A missing flag counts as a first open, so only a device that has opened the app
                // before replays the saved responses; otherwise the connection dialog is shown.
                if (!settings_data.getBoolean("isFirstOpen",true)) {
                    Log.e("isFirstOpen","isFirstOpen");
                    loadAllDetailsFromSave();
                }else {
                    // Passing false leaves out the load-from-save button and makes the dialog
                    // cancelable.
                    showGetApiErrorDialog(context.getString(R.string.connection_error),context.getString(R.string.connection_error_text),false);
                    Log.d("APIUTILS_API_HANDLER", "HERE");
                }
                break;
        }
    }

    private void GetApis() {
        // Fired before the connectivity check, so the callback gets it even when the device turns
        // out to be offline.
        apiCallbacks.onApiStateChanged(SEND_REQUEST);
        // Each fetch loads the whole config again, so neither half is taken from an earlier one.
        AppDetail = FileDetail = "Def";

        // When offline the level is not changed; the dialog's retry button starts again from level
        // 1.
        if (new Utils.CheckInternetConnection().netCheck(context)) {
            // Each call creates its own queue, so a fallback level runs on a new queue rather than
            // the one stopped below.
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest getAppDetails = new StringRequest(Request.Method.GET, AppData.tmp_AppDetails_url + "GETAPPDETAILS", response -> {
                SetAppdetails(response);
                // Clearing the Volley disk cache makes a later fetch go back to the server instead
                // of reusing this response.
                queue.getCache().clear();
            }, error -> {
                Log.e("AppDetailsVolleyError", error.toString());
                try {
                    // The file details are dropped too; the next level fetches both again.
                    queue.cancelAll(request -> true);
                    queue.stop();
                }catch (Exception e)
                {
                    Log.e("Exception",e.toString());
                }
                // Moving the level calls ApiHandler again at once, which rebuilds both URLs and
                // runs GetApis for the next endpoint.
                changeApiLevel();
            });

            // generateStatics runs while this URL is built and resets the connection counters, so
            // a fallback attempt at level 2 reports zero counts along with the newer reset time.
            StringRequest getFileDetails = new StringRequest(Request.Method.GET, AppData.tmp_FileDetails_url + "GETFILEDETAILS" + generateStatics(), response -> {
                SetFiledetails(response);
                queue.getCache().clear();
            }, error -> {
                Log.e("FileDetailsVolleyError", error.toString());
                // Like failed app details, failed file details move on to the next level.
                queue.cancelAll(request -> true);
                changeApiLevel();
            });

            // 6000 ms first timeout, with Volley's default retry count and backoff multiplier.
            getAppDetails.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getFileDetails.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Responses may come back in either order; the "Def" markers in the two setters handle
            // both orders.
            queue.add(getAppDetails);
            queue.add(getFileDetails);

        } else {
            showGetApiErrorDialog(context.getString(R.string.connection_error),context.getString(R.string.connection_error_text),false);
            Log.d("APIUTILS_GET_API", "HERE");
        }
    }

    // A retry starts again from the first level, not from the level that failed last.
    private void retry() {
        APP_API_LEVEL = API_REQUEST_LEVEL_1;
        ApiHandler();
    }

    /**
     * There is no case for level 3, so a failure reported at that point ends the chain without
     * another request.
     */
    private void changeApiLevel() {
        switch (APP_API_LEVEL) {
            case API_REQUEST_LEVEL_1:
                APP_API_LEVEL = API_REQUEST_LEVEL_2;
                ApiHandler();
                break;
            case API_REQUEST_LEVEL_2:
                APP_API_LEVEL = API_REQUEST_LEVEL_3;
                ApiHandler();
                break;
        }
    }

    /**
     * Replays the raw responses saved by the two setters through the same parsers. App details go
     * first, so a good app copy is already marked when the file copy finishes, and the file parser
     * then continues to the finish step. With nothing saved, the "def" default fails to parse and
     * shows the config error dialog.
     */
    public void loadAllDetailsFromSave() {
        isLoadFromSave = true;
        SharedPreferences settings_appdetails = context.getSharedPreferences("appdetails", Context.MODE_PRIVATE);
        SharedPreferences settings_filedetails = context.getSharedPreferences("filedetails", Context.MODE_PRIVATE);
        SetAppdetails(settings_appdetails.getString("data", "def"));
        SetFiledetails(settings_filedetails.getString("data", "def"));
    }

    /**
     * Two variants: with the saved-copy option the dialog cannot be dismissed, so the user must
     * retry, load or exit; without it the dialog is cancelable and offers only retry and exit.
     */
    private void showGetApiErrorDialog(String Title,String Message,boolean isCanLoadFromSave) {
        if (isCanLoadFromSave){
            new AlertDialog.Builder(context, R.style.darkDialogs)
                    .setTitle(Title)
                    .setMessage(Message)
                    .setPositiveButton(R.string.retry, (dialog, which) -> retry())
                    .setNeutralButton(R.string.load_from_save, (dialog, which) -> loadAllDetailsFromSave())
                    .setNegativeButton(R.string.exit, (dialog, which) -> activity.finish())
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else {
            new AlertDialog.Builder(context, R.style.darkDialogs)
                    .setTitle(Title)
                    .setMessage(Message)
                    .setPositiveButton(R.string.retry, (dialog, which) -> retry())
                    .setNegativeButton(R.string.exit, (dialog, which) -> activity.finish())
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Each entry of "Files" must have "id", "file" and "CertFile". A missing key throws partway
     * through, leaving the entries before it already in the maps, and the saved copy and marker
     * are not updated.
     */
    private void SetFiledetails(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONArray("Files");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                AppData.FileDetailsMap.put(obj.getString("id"), obj.getString("file"));
                AppData.CertDetailsMap.put(obj.getString("id"), obj.getString("CertFile"));
            }

            // Marked and saved only after every entry parsed, so a broken response never replaces
            // the last good saved copy.
            FileDetail = response;
            SharedPreferences settings_filedetails = context.getSharedPreferences("filedetails", Context.MODE_PRIVATE);
            settings_filedetails.edit().putString("data",response).apply();

        } catch (JSONException e) {
            // The saved-copy option is offered only when isFirstOpen is false, that is, when an
            // earlier run could have saved data.
            showGetApiErrorDialog(context.getString(R.string.config_assemble_error),context.getString(R.string.connection_error_text),(!settings_data.getBoolean("isFirstOpen", true)));
            Log.e("FileDetailsJSONError", e.toString());
            return;
        }

        // Only the second parser to finish goes on. If app details arrive first, their check finds
        // FileDetail still "Def" and stops; when file details arrive, this check finds AppDetail
        // set and continues.
        if (!AppDetail.equals("Def")) {
            if (settings_data.contains("user_id")) {
                // A stored user_id means someone is logged in; the stored credentials are
                // encrypted and are decrypted before being sent for re-authentication.
                CheckUserAUTH(Crypto.DecryptThis(settings_data.getString("username", "null")), Crypto.DecryptThis(settings_data.getString("password", "null")));
            }else {
                ApiJobFinished();
            }
        }
    }

    /**
     * Leaves out the manufacturer when the model already starts with it, ignoring case: "Acme" and
     * "Acme X1" on release 13 give "Acme X1(13)", while "Acme" and "X1" give "Acme X1(13)" too.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model + "(" + Build.VERSION.RELEASE + ")";
        } else {
            return manufacturer + " " + model + "(" + Build.VERSION.RELEASE + ")";
        }
    }

    /**
     * Builds one &-joined list of device facts and counters and sends it encrypted as a single
     * STATICS parameter. Calling it also writes the reset time and zeroes the counters, so each
     * call reports counts gathered since the previous call.
     */
    private String generateStatics() {
        @SuppressLint("HardwareIds") String DeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String APPNAME = "&CV1.100&PN=pw.iPing.android";
        // Read from a different preferences file and sent as true or false, with false when the
        // key is absent.
        String GiveStats = "&GS=" + context.getSharedPreferences("CustomDialogPrefsV2", Context.MODE_PRIVATE).getBoolean("isUserReviewedInGooglePlay",false);
        // The reset time written by the previous call, in seconds, or 0 if statistics were never
        // sent.
        String LastResetInfo = "&LRS=" + settings_data.getLong("LastResetStatics", 0L);
        String DeviceStats = "&DCID=" + DeviceID + "&DCM=" + getDeviceName() + "&DCSDK=" + Build.VERSION.SDK_INT + "&DCS=" + Build.DISPLAY;
        String ConnectionStatistics = "&CS=" + settings_data.getInt("ConnectionSuccess", 0) + "&CE=" + settings_data.getInt("ConnectionProblem", 0);

        //Set last time statics has been reset
        long time = System.currentTimeMillis() / 1000;
        settings_data.edit().putLong("LastResetStatics", time).apply();

        //Reset Statics
        settings_data.edit().putInt("ConnectionSuccess", 0).apply();
        settings_data.edit().putInt("ConnectionProblem", 0).apply();

        String MakeStatics = APPNAME + GiveStats + LastResetInfo + DeviceStats + ConnectionStatistics + "&rn=" + AppData.ReleaseName;
        return "&STATICS=" + Crypto.EncryptThis(MakeStatics);
    }

    /**
     * Parses every app-level setting into AppData in order. A missing key aborts through the outer
     * catch with the earlier fields already set. The blocked-app and server blocks have their own
     * catches that show the dialog without returning, so the completion check at the end still
     * runs after them.
     */
    private void SetAppdetails(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            AppData.FreeAccountLogin = jsonObject.getString("freeaccount");
            AppData.ServerGuid = jsonObject.getString("server_guid");
            AppData.MasterPassword = jsonObject.getString("masterpassword");
            AppData.MasterUserName = jsonObject.getString("masterusername");
            AppData.MinRandomServer = jsonObject.getInt("minrandom");
            AppData.MaxRandomServer = jsonObject.getInt("maxrandom");
            AppData.DefaultFirstDNS = jsonObject.getString("defaultfirstdns");
            AppData.DefaultSecondDNS = jsonObject.getString("defaultseconddns");
            // These six values arrive encrypted and are stored in AppData already decrypted.
            AppData.Telegram_Channel_Id = Crypto.DecryptThis(jsonObject.getString("telegram_channel_id"));
            AppData.Telegram_Support_Id = Crypto.DecryptThis(jsonObject.getString("telegram_support_id"));
            AppData.Buy_Acc_Url = Crypto.DecryptThis(jsonObject.getString("buy_acc_link"));
            AppData.Test_Acc_Url = Crypto.DecryptThis(jsonObject.getString("test_acc_link"));
            AppData.Recharge_Acc_Url = Crypto.DecryptThis(jsonObject.getString("recharge_acc_link"));
            AppData.Instagram_link = Crypto.DecryptThis(jsonObject.getString("instagram_link"));

            //set protocol type
            if (!settings_data.contains("protocol_type")){
                if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_OpenVPN))) {
                    AppData.CONNECTION_STEPS = AppData.OPENVPN_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_OpenVPN);
                }else  if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_Cisco))) {
                    AppData.CONNECTION_STEPS = AppData.CISCO_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_Cisco);
                }else if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_IKev2))){
                    AppData.CONNECTION_STEPS = AppData.IKEV2_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_IKev2);
                }else if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_Chiesel))){
                    AppData.CONNECTION_STEPS = AppData.OPENVPN_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_OpenVPN);
                }else if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_Warp))){
                    AppData.CONNECTION_STEPS = AppData.WARP_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_Warp);
                }else if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_V2ray))){
                    AppData.CONNECTION_STEPS = AppData.V2RAY_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_V2ray);
                }else if (jsonObject.getString("defaultprotocol").contains(activity.getString(R.string.protocol_WireGuard))){
                    AppData.CONNECTION_STEPS = AppData.WIREGUARD_CONNECT;
                    AppData.defaultProtocol = context.getString(R.string.protocol_WireGuard);
                }
            }else {
                // The saved protocol_type string must hold one of the integer step codes, since it
                // is parsed directly into CONNECTION_STEPS.
                AppData.CONNECTION_STEPS = Integer.parseInt(settings_data.getString("protocol_type",String.valueOf(settings_data.getInt("lastConnectedProtocol",AppData.OPENVPN_CONNECT))));
            }

            //CustomDialog
            JSONObject JSONCustomDialogDetails = jsonObject.getJSONObject("customdialogstatus");
            // All custom-dialog values are stored as strings; getString turns JSON numbers and
            // booleans into their text form.
            AppData.CustomDialogDetailsMap.put("customdialogstatus", JSONCustomDialogDetails.getString("customdialogstatus"));
            AppData.CustomDialogDetailsMap.put("customdialogid", JSONCustomDialogDetails.getString("customdialogid"));
            AppData.CustomDialogDetailsMap.put("customdialogtitle", JSONCustomDialogDetails.getString("customdialogtitle"));
            AppData.CustomDialogDetailsMap.put("customdialogdescription", JSONCustomDialogDetails.getString("customdialogdescription"));
            AppData.CustomDialogDetailsMap.put("customdialogbuttontext", JSONCustomDialogDetails.getString("customdialogbuttontext"));
            AppData.CustomDialogDetailsMap.put("customdialogbuttonlink", JSONCustomDialogDetails.getString("customdialogbuttonlink"));
            AppData.CustomDialogDetailsMap.put("customdialogtime", JSONCustomDialogDetails.getString("customdialogtime"));
            AppData.CustomDialogDetailsMap.put("customdialogstarttime", JSONCustomDialogDetails.getString("customdialogstarttime"));
            AppData.CustomDialogDetailsMap.put("customdialogusesteps", JSONCustomDialogDetails.getString("customdialogusesteps"));
            AppData.CustomDialogDetailsMap.put("forceshowcustomdialog", JSONCustomDialogDetails.getString("forceshowcustomdialog"));
            // Only the exact string "ShowDisable" turns the custom dialog off; any other value, or
            // a missing status inside the object, still creates it.
            if (!JSONCustomDialogDetails.get("customdialogstatus").equals("ShowDisable")) {
                //noinspection deprecation
                new Handler().post(() -> {
                    new CustomDialogUtils(context, activity);
                });
            }

            //App Update
            JSONObject JSONAppUpdateDetails = jsonObject.getJSONObject("updatedetails");
            AppData.AppUpdateDetailsMap.put("AppUpdateVersion",JSONAppUpdateDetails.getString("updateversion"));
            AppData.AppUpdateDetailsMap.put("AppUpdateSize",JSONAppUpdateDetails.getString("updatesize"));
            AppData.AppUpdateDetailsMap.put("AppUpdateText",JSONAppUpdateDetails.getString("updatedescription"));
            AppData.AppUpdateDetailsMap.put("AppUpdateTitle",JSONAppUpdateDetails.getString("updatetitle"));
            AppData.AppUpdateDetailsMap.put("AppUpdateUrl",JSONAppUpdateDetails.getString("updatelink"));
            AppData.AppUpdateDetailsMap.put("isAppUpdateForced",JSONAppUpdateDetails.getString("ForcedUpdate"));

            //PopUp
            if (jsonObject.getString("popupstatus").equals("true"))
            {
                //noinspection deprecation
                new Handler().post(() -> new PopupUtils(context));
                AppData.ShowPopup = true;
            }

            if (jsonObject.getString("login").equals("true")) {
                // Only ever set to true here; a later response with login not "true" leaves the
                // earlier value in place.
                settings_data.edit().putBoolean("LoginRequired", true).apply();
            }

            //ADMOB
            JSONObject JSONAdmobDetails = jsonObject.getJSONObject("admobdetails");
            AppData.AdmobDetailsMap.put("admobstatus",JSONAdmobDetails.getString("admobstatus"));
            AppData.AdmobDetailsMap.put("showmanyads",JSONAdmobDetails.getString("showmanyads"));
            AppData.AdmobDetailsMap.put("admobappid",JSONAdmobDetails.getString("admobappid"));
            AppData.AdmobDetailsMap.put("admobbannertoken",JSONAdmobDetails.getString("admobbannertoken"));
            AppData.AdmobDetailsMap.put("admobinittoken",JSONAdmobDetails.getString("admobinittoken"));
            AppData.AdmobDetailsMap.put("admobappopeninittoken",JSONAdmobDetails.getString("admobappopeninittoken"));
            AppData.AdmobDetailsMap.put("admobnativetoken",JSONAdmobDetails.getString("admobnativetoken"));
            AppData.AdmobDetailsMap.put("admobdialognativetoken",JSONAdmobDetails.getString("admobdialognativetoken"));
            AppData.AdmobDetailsMap.put("admobinitrewardtoken",JSONAdmobDetails.getString("admobinitrewardtoken"));
            AppData.AdmobDetailsMap.put("admobrowrewardtoken",JSONAdmobDetails.getString("admobrowrewardtoken"));
            AppData.AdmobDetailsMap.put("admobshowmainnativetoken",JSONAdmobDetails.getString("admobshowmainnativetoken"));
            AppData.AdmobDetailsMap.put("admobshowdialognativetoken",JSONAdmobDetails.getString("admobshowdialognativetoken"));
            AppData.AdmobDetailsMap.put("admobshowappopeninittoken",JSONAdmobDetails.getString("admobshowappopeninittoken"));
            AppData.AdmobDetailsMap.put("admobshowinittoken",JSONAdmobDetails.getString("admobshowinittoken"));
            AppData.AdmobDetailsMap.put("admobrewardstatus",JSONAdmobDetails.getString("admobrewardstatus"));

            //CustomAds
            JSONObject JSONCustomAdsDetails = jsonObject.getJSONObject("customeadsdetails");
            AppData.CustomAdsDetailsMap.put("customadsstatus",JSONCustomAdsDetails.getString("customadsstatus"));
            AppData.CustomAdsDetailsMap.put("custombannerurl",JSONCustomAdsDetails.getString("custombannerurl"));
            AppData.CustomAdsDetailsMap.put("customadsevent",JSONCustomAdsDetails.getString("customadsevent"));

            // For each blocked entry the installed packages are fetched and scanned, and every
            // package whose name contains the entry's "app" text is added. For example, an entry
            // "chat" would add both com.example.chat and chatapp.client. One hard-coded package
            // name is always skipped.
            try {
                JSONArray blockedapp = jsonObject.getJSONArray("blockedapp");
                for (int i=0;i<blockedapp.length() ;i++){
                    JSONObject blockAppObj = blockedapp.getJSONObject(i);
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> apps = pm.getInstalledPackages(0);
                    for (int n=0; n < apps.size(); n++ ) {
                        PackageInfo p = apps.get(n);
                        if ("pw.iPing.android".equals(p.applicationInfo.packageName)){
                            continue;
                        }
                        if(p.applicationInfo.packageName.contains(blockAppObj.getString("app"))) {
                            AppData.DefaultBlockedAppsArray.add(p.applicationInfo.packageName);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error in blockedapp",e.toString());
                showGetApiErrorDialog(context.getString(R.string.config_assemble_error),context.getString(R.string.connection_error_text),(!settings_data.getBoolean("isFirstOpen", true)));
            }

            try {
                JSONArray jsonArray = jsonObject.getJSONArray("freeservers");
                // Caps the count at the rows ServerArray has: 30 servers against a 25-row array
                // reads only the first 25. Rows past the count keep whatever an earlier parse left
                // in them.
                AppData.NumberOfServers = Math.min(jsonArray.length(), AppData.ServerArray.length);
                for (int i = 0; i < AppData.NumberOfServers; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    AppData.ServerArray[i][0] = obj.getString("serverid");
                    AppData.ServerArray[i][1] = obj.getString("servername");
                    AppData.ServerArray[i][2] = obj.getString("serverimagename");
                    AppData.ServerArray[i][3] = obj.getString("serversignal");
                    AppData.ServerArray[i][4] = obj.getString("serverusername");
                    AppData.ServerArray[i][5] = obj.getString("serverpassword");
                    AppData.ServerArray[i][6] = obj.getString("serverip");
                    AppData.ServerArray[i][7] = obj.getString("protocols");
                    AppData.ServerArray[i][8] = obj.getString("server_ip_name");
                    AppData.ServerArray[i][9] = obj.getString("servergroup");
                }

                // The marker is set only here, after the servers parsed, so the completion check
                // below and in SetFiledetails counts app details as done only when this block
                // succeeded.
                AppDetail = response;
                SharedPreferences settings_appdetails = context.getSharedPreferences("appdetails", Context.MODE_PRIVATE);
                settings_appdetails.edit().putString("data",AppDetail).apply();

            } catch (Exception e) {
                Log.e("Error in freeservers",e.toString());
                showGetApiErrorDialog(context.getString(R.string.config_assemble_error),context.getString(R.string.connection_error_text),(!settings_data.getBoolean("isFirstOpen", true)));
            }

        } catch (JSONException e) {
            Log.e("AppDetailsJSONError", e.toString());
            showGetApiErrorDialog(context.getString(R.string.config_assemble_error),context.getString(R.string.connection_error_text),(!settings_data.getBoolean("isFirstOpen", true)));
            return;
        }

        // Mirror of the check in SetFiledetails: only the second of the two parsers to finish
        // triggers authentication or the finish step.
        if (!FileDetail.equals("Def")) {
            if (settings_data.contains("user_id")) {
                Log.e("STARTAPP", "FileDetail");
                CheckUserAUTH(Crypto.DecryptThis(settings_data.getString("username", "null")), Crypto.DecryptThis(settings_data.getString("password", "null")));
            }else {
                ApiJobFinished();
            }
        }
    }

    /**
     * Both branches call the same callback. This is the one success exit of the whole sequence,
     * reached directly or after authentication and device checks.
     */
    public void ApiJobFinished(){
        if (!settings_data.getBoolean("isFirstOpen", true)){
            apiCallbacks.onApiJobFinished();
        }else {
            apiCallbacks.onApiJobFinished();
        }
    }

    /**
     * After a replay from saved copies, the stored account is accepted without contacting the
     * server. Otherwise the credentials and device key are URL-encoded into an AUTH request on the
     * app-details base, and a network failure shows the non-saved error dialog.
     */
    public void CheckUserAUTH(String username, String password) {

        if (isLoadFromSave) {
            ApiJobFinished();
        } else {
            RequestQueue queue = Volley.newRequestQueue(activity);
            StringRequest authRequest = new StringRequest(Request.Method.GET, AppData.tmp_AppDetails_url + "AUTH&user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&device=" + Uri.encode(getUniqueKey()), response -> {

                isUserAuthOk(response,username,password);
                // The response is parsed again here only to log; the decision was already made by
                // isUserAuthOk.
                try {
                    new JSONObject(response);
                    Log.e("a","3");
                } catch (JSONException e) {
                    Log.e("AppDetailsJSONError", e.toString());
                }

            }, e -> {
                Log.e("AppDetailsVolleyError", e.toString());
                showGetApiErrorDialog(context.getString(R.string.config_assemble_error),context.getString(R.string.connection_error_text),false);
            });

            authRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(authRequest);
        }

    }

    /**
     * On a valid account, "-1" remaining devices combined with a stored device list that is not
     * exactly this device's key opens the device list so a slot can be freed. Any other
     * combination finishes. An invalid account shows the expiry dialog when the stored isExpired
     * is true, and a generic account error otherwise.
     */
    private void isUserAuthOk(String response,String username,String password){

        try {
            JSONObject jsonObject = new JSONObject(response);

            Log.e("USER", String.valueOf(settings_data.getBoolean("isExpired", false)));
            if (setUserDetails(jsonObject,username,password)){
                //User Is ok
                if (settings_data.getString("remain_device", "-10").equals("-1")) {

                    if (!settings_data.getString("devices_list", "-1").equals(getUniqueKey())) {

                        Toast.makeText(context, R.string.device_full, Toast.LENGTH_SHORT).show();
                        devicelist.showDialog(username, password);

                    } else {
                        ApiJobFinished();
                    }

                } else {
                    ApiJobFinished();
                }
            }else {

                if (settings_data.getBoolean("isExpired",false)) {
                    expiredDialog();
                }else
                {
                    new AlertDialog.Builder(context, R.style.darkDialogs)
                            .setTitle("خطای حساب کاربری")
                            .setMessage("این حساب کاربری دارای خطا میباشد؛ ممکن است تاریخ انقضای حساب گذشته باشد یا اینکه حساب حذف شده باشد.")
                            .setPositiveButton(R.string.logout, (dialog, which) -> {
                                // Clearing all of settings_data also removes isFirstOpen, so the
                                // next start is treated as a first open and cannot fall back to
                                // saved data.
                                settings_data.edit().clear().apply();
                                activity.finish();
                                context.startActivity(new Intent(context, LoginActivity.class));
                            })
                            .setNegativeButton(R.string.exit, (dialog, which) -> {
                                activity.finish();
                            })
                            .setCancelable(false)
                            .show();
                }

            }

        } catch (Exception e) {
            // Any failure, including a non-JSON response or a missing field, ends in the error
            // dialog without the saved-copy option.
            showGetApiErrorDialog(context.getString(R.string.config_assemble_error),context.getString(R.string.connection_error_text),false);
        }

    }

    /**
     * Every getString and getBoolean call runs before apply, so a response missing any field
     * throws before anything is written. On SUCCESS it returns true only for an account that is
     * not expired.
     */
    public boolean setUserDetails(JSONObject userjson,String username,String password) throws JSONException {

        SharedPreferences.Editor editor = settings_data.edit();

        if (userjson.getString("STATUS").equals("SUCCESS")) {

            editor.putString("username",Crypto.EncryptThis(username));
            editor.putString("password",Crypto.EncryptThis(password));
            editor.putString("user_id", Crypto.EncryptThis(userjson.getString("user_id")));
            editor.putString("creation_date", userjson.getString("creation_date"));
            editor.putString("first_login_date", userjson.getString("first_login_date"));
            editor.putString("exp_date", userjson.getString("exp_date"));
            editor.putString("credit", userjson.getString("credit"));
            editor.putString("remain_days", userjson.getString("remain_days"));
            editor.putBoolean("isExpired", userjson.getBoolean("isExpired"));
            editor.putString("remain_device", userjson.getString("remain_device"));
            editor.putString("devices_list", userjson.getString("devices"));
            editor.putString("group_name",userjson.getString("group_name"));
            editor.apply();

            AppData.GroupName = userjson.getString("group_name");

            if (userjson.getBoolean("isExpired")){
                return false;
            }else {
                return true;
            }

        } else {
            // Resetting the flag makes isUserAuthOk show the generic account error, not the expiry
            // dialog, for a response that is not SUCCESS.
            editor.putBoolean("isExpired",false).apply();
            return false;
        }
    }

    /**
     * The dialog cannot be dismissed. Logout and exit both stop the VPN and finish the screen, and
     * the renew button opens the recharge link when there is one.
     */
    public void expiredDialog()
    {
        new AlertDialog.Builder(context, R.style.darkDialogs)
                .setTitle("اتمام سرویس")
                .setMessage("این سرویس به اتمام رسیده است لطفا برای تمدید یا خرید سرویس جدید اقدام کنید")
                .setPositiveButton(R.string.logout, (dialog, which) -> {
                    // delDevice reads the username while building its URL, before the request is
                    // queued, so it must run before the clear that follows.
                    delDevice();
                    settings_data.edit().clear().apply();
                    stopVPNFromFragment();
                    activity.finish();
                    context.startActivity(new Intent(context, LoginActivity.class));
                })
                .setNegativeButton(R.string.exit, (dialog, which) -> {
                    stopVPNFromFragment();
                    activity.finish();
                })
                .setNeutralButton("تمدید", (dialog, which) -> {
                    // A recharge URL containing "-1" is treated as having no link, and the button
                    // only closes the dialog.
                    if (!AppData.Recharge_Acc_Url.contains("-1")){
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(AppData.Recharge_Acc_Url));
                            activity.startActivity(intent);
                        }catch (Exception e)
                        {
                            Log.e("Exception",e.toString());
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Reads the preferences again into a local copy and sends DELDEVICE for the stored user and
     * this device. Success only shows a toast and failure is only logged; nothing waits for the
     * result.
     */
    public void delDevice()
    {
        SharedPreferences settings_data = context.getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest delDeviceRequest = new StringRequest(Request.Method.GET, AppData.tmp_AppDetails_url + "DELDEVICE&user=" + Uri.encode(Crypto.DecryptThis(settings_data.getString("username", "Unknown"))) + "&device=" + Uri.encode(getUniqueKey()), response -> Toast.makeText(context, R.string.remove_device, Toast.LENGTH_SHORT).show(), error -> Log.e("AppDetailsVolleyError", error.toString()));

        delDeviceRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(delDeviceRequest);
    }

    @SuppressLint("HardwareIds")
    public String getUniqueKey() {
        return (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)+ "_" + Build.MANUFACTURER + "-" + Build.MODEL);
    }

    /**
     * The VPN is stopped only when the context is MainActivity and HomeFragment already has a
     * view; in every other case the call only logs.
     */
    public void stopVPNFromFragment() {
        if (context instanceof MainActivity) {
            if (HomeFragment.hasView()) {
                HomeFragment.stopVpn(context);
            } else {
                Log.e("ApiUtils", "Home's view not made yet.");
            }
        } else {
            Log.e("ApiUtils", "Context is not an instance of MainActivity.");
        }
    }
}
