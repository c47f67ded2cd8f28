/*
 * Holds the app's process-wide state as public static fields that any class can read or write:
 * protocol identifiers, remote configuration maps, a fixed-size server table, a popup table, ad
 * retry counters and per-protocol start flags. Nothing here synchronizes access. Within this
 * document, CustomDialogUtils reads CustomDialogDetailsMap, and PopupUtils reads
 * tmp_AppDetails_url and fills ShowPopupType, NumberOfPopups and PopupDetails. Every map must
 * therefore be populated before those classes are constructed.
 */
package com.ixmetec.dvpn.utils;

import android.app.Activity;

import com.ixmetec.dvpn.model.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData
{
    public static final String ReleaseName = "20211106d";
    /**
     * Protocol identifiers run from 0 to 6, with WARP_CONNECT taking 0 rather than a number after
     * WIREGUARD_CONNECT.
     */
    public static final int IKEV2_CONNECT = 1;
    public static final int V2RAY_CONNECT = 2;
    public static final int CISCO_CONNECT = 3;
    public static final int CHIESEL_CONNECT = 4;
    public static final int OPENVPN_CONNECT = 5;
    public static final int WIREGUARD_CONNECT = 6;
    public static final int WARP_CONNECT = 0;
    public static String ServerGuid = "";
    public static final String privacy_policy_url = "https://panel.example/?Req=login";
    public static String MasterPassword = "user";
    public static String MasterUserName = "user";
    public static final String CryptoSecretKey = "should 16 char!!";


    public static  String GroupName= "";
    public static String Buy_Acc_Url ;
    public static String Recharge_Acc_Url ;
    public static String Test_Acc_Url ;
    public static String FreeAccountLogin= "";
    public static long Amount;
    public static String Instagram_link;
    public static String DefaultFirstDNS= "8.8.8.8";
    public static String DefaultSecondDNS= "4.2.2.4";
    public static String Telegram_Channel_Id ;
    public static String Telegram_Support_Id;
    public static ArrayList<Server> serverLists;
    public static int MinRandomServer = 0;
    public static int MaxRandomServer = 2;
    public static String defaultProtocol;

    /**
     * A fixed grid of 300 rows by 10 columns; it never grows, so writing past row 299 throws.
     */
    public static String[][] ServerArray = new String[300][10];
    public static List<String> DefaultBlockedAppsArray = new ArrayList<String>();
    public static int NumberOfServers;
    public static ArrayList<ArrayList<String>> questionsAndAnswers;
    /**
     * CustomDialogUtils looks up keys in CustomDialogDetailsMap through requireNonNull, so each
     * key it uses must be present or the constructor throws.
     */
    public  static Map<String, String> FileDetailsMap = new HashMap<String, String>(); //get Files Details
    public  static Map<String, String> CertDetailsMap = new HashMap<String, String>(); //Get Certs Details
    public  static Map<String, String> AppUpdateDetailsMap = new HashMap<String, String>(); //Get Update Details
    public  static Map<String, String> AdmobDetailsMap = new HashMap<String, String>(); //Admob Details
    public  static Map<String, String> CustomAdsDetailsMap = new HashMap<String, String>(); //CustomAds Details
    public  static Map<String, String> CustomDialogDetailsMap = new HashMap<String, String>(); //CustomDialog Details
    public static boolean ShowPopup = false;
    /**
     * PopupUtils replaces this with the server's "popupshowtype"; only the exact value "random"
     * makes popups conditional on a coin toss.
     */
    public static String ShowPopupType = "random";
    /**
     * Each row's columns are type, url, start time, expiry in epoch seconds and id, in the order
     * PopupUtils.setPopupDetails writes them. The table holds at most 50 popups.
     */
    public static String[][] PopupDetails = new String[50][5];
    /**
     * This is set from the length of the JSON array before the rows are copied into PopupDetails.
     */
    public static int NumberOfPopups = 0;
    /**
     * PopupUtils appends "GETPOPUPADSDETAILS" directly to this base. While it is still null, Java
     * concatenation produces a URL starting with "null".
     */
    public static String tmp_AppDetails_url ;
    public static String tmp_FileDetails_url ;


    public static Activity MainActivityAct;
    public static boolean openVpnStart = false;
    public static boolean ikev2Start = false;
    public static boolean ciscoStart = false;
    public static boolean v2rayStart = false;
    public static boolean plusStart = false;
    public static boolean warpStart = false;

    /**
     * The default is OPENVPN_CONNECT, which is 5.
     */
    public static int CONNECTION_STEPS = OPENVPN_CONNECT;

    public static boolean isTracking = false;
    public static long initialRxBytes = 0;
    public static long initialTxBytes = 0;
    public static String API_LEVEL_1_URL = "33736e636e343531555637464d472f5a4159786c773832777a79686e7065435a2b422f6131372b66625a72597832424e4a4448426d494e6275385443462b6734";
    public static String API_LEVEL_2_URL = "33736e636e343531555637464d472f5a4159786c773832777a79686e7065435a2b422f6131372b66625a72597832424e4a4448426d494e6275385443462b6734";
    public static String API_LEVEL_GIT_URL ="353430582b7a595169414b62416f584576652f4c6c626e69555435377846334666674975794f4c5236766174412f714d7237423958514a6652574b6f375a4767742f62373332626a76704c53565737366d78414b70716a524841754b7a51792b5739674143377848384c733d";
    public static int TryToLoadAppOpenAd = 3;
    public static int TryToLoadMainInitAd = 3;
    public static int TryToLoadRewardedInitAd = 3;
    public static int TryToLoadRewardedAd = 3;
    public static boolean isAppForcedToShowAdmob = false;



}
