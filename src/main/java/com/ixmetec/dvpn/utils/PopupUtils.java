/*
 * Fetches popup definitions from the server and may act on one of them. The constructor queues a
 * Volley GET. The response callback parses the JSON into AppData's popup table, then possibly
 * calls runPopups. runPopups picks one popup at random. If its id is not in the stored history and
 * it has not expired, it starts DownloadService or opens a Telegram, web or Instagram link.
 * Network, parse and launch errors are only logged, and the "popupSettings" preferences hold the
 * shown-id history.
 */
package com.ixmetec.dvpn.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.ixmetec.dvpn.service.DownloadService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupUtils
{
    private final Context context;
    public PopupUtils(Context c){
        context = c;
        getPopupDetails();
    }

    private void getPopupDetails() {
        // Each call creates a new RequestQueue, one per PopupUtils instance.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppData.tmp_AppDetails_url + "GETPOPUPADSDETAILS", this::setPopupDetails, error -> {
            // On a network error only a log line is written, and AppData keeps whatever popup
            // table it had before.
            Log.e("PopupDetailsVolleyError",error.toString());
        });
        // 6 s timeout, with Volley's default retry (one) and backoff multiplier (1.0).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * The response is expected to be an object holding "popupshowtype" and a "popupdatails" array.
     * Each array entry has five string fields. A missing field makes getString throw, which the
     * outer catch logs.
     */
    private void setPopupDetails(String response)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            AppData.ShowPopupType = jsonObject.getString("popupshowtype");
            JSONArray jsonArray = jsonObject.getJSONArray("popupdatails");
            AppData.NumberOfPopups = jsonArray.length();
            for (int i = 0; i < AppData.NumberOfPopups; i++)
            {
                JSONObject popup = jsonArray.getJSONObject(i);
                AppData.PopupDetails[i][0] = popup.getString("popuptype");
                AppData.PopupDetails[i][1] = popup.getString("popupurl");
                AppData.PopupDetails[i][2] = popup.getString("popupstarttime");
                AppData.PopupDetails[i][3] = popup.getString("popupexptime");
                AppData.PopupDetails[i][4] = popup.getString("popupid");
            }
            if(AppData.ShowPopupType.equals("random"))
            {
                // nextInt(10) yields 0 through 9, of which five values are even, so popups run
                // half the time.
                int chance = new Random().nextInt(10);
                if(chance % 2 == 0)
                {
                    try
                    {
                        runPopups();
                    }
                    catch (Exception ex)
                    {
                        Log.e("runPopupError",ex.toString());
                    }
                }
            }
            else
            {
                try
                {
                    runPopups();
                }
                catch (Exception ex)
                {
                    Log.e("runPopupError",ex.toString());
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("popupDetailsJSONError",ex.toString());
        }
    }
    /**
     * Reads the popup table in AppData, so it depends on setPopupDetails having filled it first.
     */
    private void runPopups()
    {
        SharedPreferences prefPopup = context.getSharedPreferences("popupSettings",Context.MODE_PRIVATE);
        SharedPreferences.Editor editorPopup = prefPopup.edit();
        String showedPopup = prefPopup.getString("ShowedPopupIDs","0");
        int popupIndex = 0;
        // With one popup the index is always 0. With none, row 0 may be unfilled, so
        // Long.parseLong(null) throws and the caller logs it.
        if(AppData.NumberOfPopups > 1) popupIndex = new Random().nextInt(AppData.NumberOfPopups); //Pick Random Popup
        // The link and id are stored on every pick, before the history and expiry checks decide
        // whether anything runs.
        editorPopup.putString("PopupLink",AppData.PopupDetails[popupIndex][1]).apply();
        editorPopup.putString("LastPopID",AppData.PopupDetails[popupIndex][4]).apply();
        Log.e("popupPicked", Arrays.toString(AppData.PopupDetails[popupIndex]));
        // The history string is "0 - id - id"; an id counts as shown only as a whole entry.
        if (!Arrays.asList(showedPopup.split(" - ")).contains(AppData.PopupDetails[popupIndex][4]))
        {
            // Expiry is compared in epoch seconds; for example, a value of 1700000000 is live only
            // while the current time is below it.
            if (Long.parseLong(AppData.PopupDetails[popupIndex][3]) > System.currentTimeMillis() / 1000L)
            {
                switch (AppData.PopupDetails[popupIndex][0])
                {
                    // Only the Tel, Link and Insta cases append the id to the history. A live Apk
                    // popup can therefore be picked again on later runs.
                    case "Apk":
                        Intent serviceIntent = new Intent(context, DownloadService.class);
                        context .startService(serviceIntent);
                        break;
                    case "Tel":
                        Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + AppData.PopupDetails[popupIndex][1]));
                        context.startActivity(telegramIntent);
                        // The history string read at the start is extended with " - id", keeping
                        // the "0 - id - id" format that the membership check splits on.
                        editorPopup.putString("ShowedPopupIDs", showedPopup + " - " + AppData.PopupDetails[popupIndex][4]);
                        editorPopup.apply();
                        break;
                    case "Link":
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                        linkIntent.setData(Uri.parse(AppData.PopupDetails[popupIndex][1]));
                        context.startActivity(linkIntent);
                        editorPopup.putString("ShowedPopupIDs", showedPopup + " - " + AppData.PopupDetails[popupIndex][4]);
                        editorPopup.apply();
                        break;
                    case "Insta":
                        Uri uri = Uri.parse(AppData.PopupDetails[popupIndex][1]);
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                        // Restricting the intent to the Instagram package makes startActivity fail
                        // when that app is missing, which sends control to the plain view intent
                        // below.
                        instagramIntent.setPackage("com.instagram.android");
                        try
                        {
                            context.startActivity(instagramIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // If nothing can handle this fallback either, the exception propagates
                            // and runPopups' caller logs it.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.PopupDetails[popupIndex][1])));
                        }
                        editorPopup.putString("ShowedPopupIDs", showedPopup + " - " + AppData.PopupDetails[popupIndex][4]);
                        editorPopup.apply();
                        break;
                }
            }
            else
            {
                Log.e("popupExcepted", Arrays.toString(AppData.PopupDetails[popupIndex]));
            }
        }
    }


}
