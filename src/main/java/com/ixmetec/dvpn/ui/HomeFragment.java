/*
 * Drives the home screen of a VPN client: it shows the chosen server and protocol, starts and
 * stops OpenVPN and V2ray tunnels, and mirrors connection state onto the connect button, its label
 * and an elapsed-time clock. State arrives by two routes. OpenVPN state comes through
 * LocalBroadcastManager under "connectionState" and passes through setStatus. V2ray state comes
 * through an activity receiver and goes straight to status. Both routes end in status, which
 * redraws the views, notifies the host listener, starts or stops the speed service and reports
 * usage. The chosen protocol lives in AppData.CONNECTION_STEPS and the chosen server in the server
 * field, which is persisted through SharedPreference; getServersList may replace the server as a
 * side effect. The binding, the clock fields and the timer Runnable are static, so stopVpn and the
 * timer need onCreateView to have run first.
 */
package com.ixmetec.dvpn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.FragmentHomeBinding;
import com.ixmetec.dvpn.interfaces.ChangeServer;
import com.ixmetec.dvpn.interfaces.ConnectionListener;
import com.ixmetec.dvpn.interfaces.DisconnectDialogListener;
import com.ixmetec.dvpn.interfaces.OnServersLoaded;
import com.ixmetec.dvpn.model.Helper;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;
import com.ixmetec.dvpn.utils.SharedPreference;
import com.ixmetec.dvpn.utils.Utils;
import com.bumptech.glide.Glide;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class HomeFragment extends Fragment implements DisconnectDialogListener, ChangeServer, OnServersLoaded {
    private static final Helper helper = new Helper();//Tools
    /**
     * Holds the servers for the chosen protocol and is rebuilt by getProtocolServersList. It stays
     * null until a protocol branch there matches.
     */
    public ArrayList<Server> ProtocolServersList;//Current Protocol Servers list
    /**
     * The binding is static so that the static stopVpn and the timer Runnable can reach the views.
     * It always points at the most recently inflated view.
     */
    @SuppressLint("StaticFieldLeak")
    private static FragmentHomeBinding homeBinding;//Fragment Block Binding
    private static TextView timerTextView;//Timer TextView
    /**
     * This flag is shared by every instance. It is true while updateTimerThread is queued on
     * timerHandler, so a repeated status("connected") does not queue a second tick loop.
     */
    private static boolean isRunning = false;//Timer is Running
    /**
     * The no-argument Handler binds to the looper of the thread that loads the class, and the
     * timer ticks run on that looper.
     */
    private final static Handler timerHandler = new Handler();//Timer handler
    /**
     * Counts the seconds ticked since the clock last started.
     */
    private static int startTime = 0;//Current Start Time
    /**
     * Seconds carried in as an offset and added to startTime for display. onPause saves it under
     * "timeSwapBuff" while the clock runs.
     */
    private static int timeSwapBuff = 0;//Before Time
    /**
     * The total in seconds shown on the last tick, equal to timeSwapBuff plus startTime.
     */
    private static int updatedTime = 0;//After Time

    private ImageView Btn_Connection;//Connect Button
    private LinearLayout ServersListLinear;//Servers btn
    private LinearLayout ProtocolListLinear;//Protocols btn
    private RotateAnimation rotateAnimation;
    private TextView durationConnection;
    private TextView ServerName;
    private TextView ServerIP;
    private TextView ProtocolName;
    private ImageView RotatableImage;
    private ImageView ServerFlag;
    /**
     * Holds the last key applied by status(). Most cases compare against it, so one-time work such
     * as listener calls and cache clearing runs only when the key changes. It starts as "connect",
     * so the first "connect" call does not notify the listener.
     */
    private String savedLastStatus = "connect";
    private SharedPreference preference;//Shared Perefernces
    private ImageView customBanner;
    private Server server;
    private TextView tv_connection_toogle;

    private SharedPreferences setting_data;//Setting Data
    /**
     * Set to the host context in onCreateView. It receives 0 when the tunnel goes off and 1 when
     * it comes on.
     */
    private ConnectionListener connectionListener;//Connection Listerner
    View MainFragmentView;
    private Utils.CheckInternetConnection connection;
    private BroadcastReceiver v2rayBroadCastReceiver;//V2ray states, for this view only


    /**
     * Receives OpenVPN state through LocalBroadcastManager. The state and the traffic extras are
     * handled in separate try blocks, so a failure in one still lets the other run.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                Log.e("OPENVPN-BROADCAST", e.toString());
            }
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");

                // Each missing extra falls back to a default, so updateConnectionStatus never
                // receives null.
                if (duration == null) duration = "00:00:00";
                if (lastPacketReceive == null) lastPacketReceive = "0";
                if (byteIn == null) byteIn = " ";
                if (byteOut == null) byteOut = " ";
                updateConnectionStatus(duration, lastPacketReceive, byteIn, byteOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //Globals
    public static void deleteCache(Context context) {
        // Clears the app cache directory. Errors are printed and never thrown, because status
        // calls this on most state changes.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first: each child, then the directory once it is empty. It returns false at
     * the first child that fails and leaves the remaining entries in place. It also returns false
     * for null and for a path that is neither a file nor a directory, such as one that does not
     * exist. When called from deleteCache it removes the cache directory itself at the end.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Runs from onCreateView after the binding exists. It builds and registers the V2ray state
     * receiver, loads the saved server and the settings, and shows the server. The order matters
     * because updateCurrentServerIcon needs both homeBinding and server to be set.
     */
    private void initializeAll() {
        // For Connections
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can arrive after the fragment has detached, when requireActivity
                // would throw, so in that case it is only logged.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        try {
                            // The extra must hold a V2rayConstants.CONNECTION_STATES value. A
                            // missing bundle or extra throws here and is caught below.
                            switch ((V2rayConstants.CONNECTION_STATES) Objects.requireNonNull(intent.getExtras().getSerializable("CONNECTION_STATE_EXTRA"))) {
                                case DISCONNECTED:
                                    status("connect");
                                    break;
                                case CONNECTED:
                                    if (!AppData.v2rayStart){
                                        AppData.v2rayStart = true;
                                        status("connected");

                                    }
                                    break;
                                case CONNECTING:
                                    // Marks V2ray as running so that a later connect tap stops it
                                    // instead of starting it; stopVpn clears the flag.
                                    AppData.v2rayStart = true;
                                    status("connecting");
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("MainFragment", "Error processing broadcast", e);
                        }
                    });
                } else {
                    Log.w("MainFragment", "Fragment not attached to an activity");
                }
            }
        };
        // Both branches register the receiver as not exported. Below API 26 no receiver is
        // registered at all. onDestroyView unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ApiCompatHelper.registerReceiver(requireActivity(),v2rayBroadCastReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), Context.RECEIVER_NOT_EXPORTED);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ApiCompatHelper.registerReceiver(requireActivity(),v2rayBroadCastReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), Context.RECEIVER_NOT_EXPORTED);
        }
        preference = new SharedPreference(requireContext());
        server = preference.getServer();
        // The settings are loaded once and kept, because status and the click handlers all read
        // them.
        if (setting_data == null) {
            setting_data = requireContext().getSharedPreferences("settings_data", Context.MODE_PRIVATE);
        }

        updateCurrentServerIcon(server.getFlagUrl(), server.getCountry(), server.getSignalUrl(), server.getIp(), server.getDescription());
        connection = new Utils.CheckInternetConnection();
    }

    /**
     * Errors are swallowed and the shown server is left unchanged. This covers a null list, and an
     * empty list where get(0) throws.
     */
    private void changeServerOnProtocolClick(ArrayList<Server> serverArrayList) {
        try {
            // The current server stays on show when the list offers it; else the list's first.
            Server shown = serverArrayList.contains(server) ? server : serverArrayList.get(0);
            updateCurrentServerIcon(shown.getFlagUrl(), shown.getCountry(), shown.getSignalUrl(), shown.getIp(), shown.getDescription());
        } catch (Exception ignore) {
        }
    }

    /**
     * Filters AppData.serverLists, in list order, down to the entries whose protocols contain the
     * given name. As a side effect it may reassign the server field, matching by country text
     * rather than by object.
     */
    private ArrayList<Server> getServersList(String protocol) {
        ArrayList<Server> serversList = new ArrayList<>();
        for (int i = 0; i < AppData.serverLists.size(); i++) {
            if (AppData.serverLists.get(i).getProtocols().contains(protocol)) {
                serversList.add(AppData.serverLists.get(i));
            }
        }
        // The current server stays when the list offers it (by name); else the first match, if
        // any, becomes the current server.
        for (Server listed : serversList) {
            if (server != null && listed.getCountry().equals(server.getCountry())) {
                server = listed;
                return serversList;
            }
        }
        // Example: with a current country of "X" and matches [A, X2] where X2 has country "X", the
        // server becomes X2. With no matching name the server becomes A. With no matches at all
        // the server stays as it was.
        if (!serversList.isEmpty()) server = serversList.get(0);
        return serversList;
    }

    /**
     * Applies the same protocol filter and also keeps only servers whose signal URL contains the
     * URL built from ImageID. Unlike the one-argument overload, it leaves the server field alone.
     */
    private ArrayList<Server> getServersList(String protocol, int ImageID) {
        ArrayList<Server> serversList = new ArrayList<>();
        for (int i = 0; i < AppData.serverLists.size(); i++) {
            if (AppData.serverLists.get(i).getProtocols().contains(protocol) && AppData.serverLists.get(i).getSignalUrl().contains(Utils.getImgURL(ImageID))) {
                serversList.add(AppData.serverLists.get(i));
            }
        }
        return serversList;
    }

    /**
     * Both the V2ray step and the WireGuard step arrive here. VPN consent is checked first. When
     * Android still needs consent, the system dialog opens and nothing connects, so the user must
     * tap again after onActivityResult.
     */
    private void connectToV2ray() {

        // The host must be an AppCompatActivity. The cast sits outside the try, so any other host
        // type throws out of this method.
        V2rayController.init((AppCompatActivity) requireActivity(), R.drawable.ic_launcher, getString(R.string.app_name));

        try {
            Intent permission = VpnService.prepare(requireContext());
            if (permission != null) {
                startActivityForResult(permission, 1);
            } else {
                // A server that offers neither protocol name only gets a snackbar, and no
                // connection starts.
                if (!server.getProtocols().contains(getString(R.string.protocol_V2ray)) && !server.getProtocols().contains(getString(R.string.protocol_WireGuard))) {
                    helper.showSnackbar(homeBinding.getRoot(), "برای استفاده از این پروتکل سرور مخصوص این پروتکل رو انتخاب کنید.");
                } else {
                    // A country containing this text marks the automatic-choice entry, which
                    // triggers measuring every V2ray server instead of connecting directly.
                    if (server.getCountry().contains("اتصال هوشمند")) {
                        helper.showSnackbar(homeBinding.getRoot(), "در حال انتخاب بهترین سرور");
                        // Ping all V2ray servers and connect to the fastest one
                        findBestV2rayServerParallel();
                    } else {
                        // The config is looked up by the server's ovpn key in
                        // AppData.FileDetailsMap and decrypted just before use.
                        startV2rayConnection(Crypto.DecryptThis(AppData.FileDetailsMap.get(server.getOvpn())));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including a missing config, stops both tunnels so the views return
            // to off.
            Log.e("V2RAY_START", e.toString());
            stopVpn(requireContext());
        }
    }


    /**
     * Measures the delay of every V2ray server on a pool sized to the CPU count, then connects to
     * the lowest. A final task waits on a latch for all measurements and then posts the view
     * update and the connection to the main thread. That waiter is submitted last, so on a pool of
     * any size every measurement task is queued ahead of it and the latch can reach zero.
     */
    private void findBestV2rayServerParallel() {
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Also sets the server field as a side effect: the current server if it is a V2ray one,
        // else the first V2ray server.
        ArrayList<Server> serverList = getServersList(getString(R.string.protocol_V2ray));
        // The starting bound is 100000; a measured delay above it never wins.
        AtomicLong bestTimeout = new AtomicLong(100000);
        // A value of -1 means no server has answered yet. The waiter connects only if a
        // measurement changes it.
        AtomicInteger bestServerIndex = new AtomicInteger(-1);
        AtomicReference<String> bestConfig = new AtomicReference<>("");

        // The latch holds one count per listed server, including skipped automatic-choice entries,
        // which count down in finally without measuring. With an empty list it starts at zero, the
        // waiter passes at once and nothing connects.
        CountDownLatch latch = new CountDownLatch(serverList.size()); // Wait for all pings to finish

        for (int i = 0; i < serverList.size(); i++) {
            final int index = i;
            executor.submit(() -> {
                try {
                    Server currentServer = serverList.get(index);
                    if (!currentServer.getCountry().contains("اتصال هوشمند")) {
                        String config = Crypto.DecryptThis(AppData.FileDetailsMap.get(currentServer.getOvpn()));
                        long timeout = V2rayController.getV2rayServerDelay(config);
                        // The check and the three sets run as one, so the config, the delay and the
                        // index come from the same server. Ties go to whichever task writes last.
                        synchronized (bestTimeout) {
                            // A delay of -1 marks a failed measurement and never wins. Example:
                            // delays of 120, -1 and 80 leave the third server's config, its index
                            // and the value 80.
                            if (timeout != -1 && timeout <= bestTimeout.get()) {
                                bestConfig.set(config);
                                bestTimeout.set(timeout);
                                bestServerIndex.set(index);
                            }
                        }
                        // Update UI immediately when ping is received
                        mainHandler.post(() ->
                                helper.showSnackbar(homeBinding.getRoot(),
                                        "سرور " + currentServer.getCountry() + " بررسی شد")
                        );
                    }
                } finally {
                    latch.countDown(); // Indicate that the task has finished
                }
            });
        }

        // Wait for all pings on the executor, then connect to the best server
        executor.submit(()-> {
            try {
                // This blocks a pool thread, not the main thread. An interrupt is printed and the
                // best result so far is used.
                latch.await(); // Wait for all ping tasks to finish
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // When every measurement failed or every entry was skipped, nothing is posted and no
            // connection starts.
            if (bestServerIndex.get() != -1) {
                Server bestServer = serverList.get(bestServerIndex.get());
                String config = bestConfig.get();
                // The views and startV2rayConnection need the main thread, hence the post. The
                // fragment must still be attached when the post runs, because requireContext
                // throws otherwise.
                mainHandler.post(() -> {
                    // Update UI and start connection on the main thread
                    updateCurrentServerIcon(bestServer.getFlagUrl(), bestServer.getCountry(), bestServer.getSignalUrl(), bestServer.getIp(), bestServer.getDescription());
                    helper.showSnackbar(homeBinding.getRoot(), "انتخاب شد");
                    startV2rayConnection(config);
                });
            }
            // Every measurement task has already counted down by this point, so shutdown cuts no
            // work off.
            executor.shutdown(); // Shutdown executor after tasks finish
        });
    }

    /**
     * Builds the list of bypassed packages and passes it, with the config, to V2rayController.
     * Stored blocked apps are read by the keys "0", "1" and so on, up to the map size, so the
     * store is expected to hold consecutive numeric keys from zero. Example: {"0": a, "1": b} adds
     * a and b. Default and excluded packages follow. A failure partway leaves the list partial,
     * and V2ray still starts.
     */
    private void startV2rayConnection(String config) {
        SharedPreferences preferences = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
        ArrayList<String> blockedPackageNames = new ArrayList<>();
        try {
            Map<String, ?> items = preferences.getAll();
            for (int i = 0; i < items.size(); i++) {
                blockedPackageNames.add(String.valueOf(items.get(String.valueOf(i))));
            }

            blockedPackageNames.addAll(AppData.DefaultBlockedAppsArray);
            blockedPackageNames.addAll(SetVPNConnectionActivity.getExcludedAppPackages(requireContext()));

        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        V2rayController.startV2ray(getActivity(),"Test Server", config,blockedPackageNames);
    }


    /**
     * Starts OpenVPN for the current server. If that server is the automatic-choice entry, it is
     * first replaced by a random OpenVPN server. getServersList has already moved the server to a
     * listed entry, and the random pick overrides that. With no OpenVPN servers, nextInt(0)
     * throws, the catch logs it and nothing starts.
     */
    private void startOpenVpn() {
        try {
            if (server.getCountry().contains("اتصال هوشمند")) {
                helper.showSnackbar(homeBinding.getRoot(), "در حال انتخاب هوشمند");
                ArrayList<Server> serversProtocolsList = getServersList(getString(R.string.protocol_OpenVPN));

                server = serversProtocolsList.get(new Random().nextInt(serversProtocolsList.size()));
                updateCurrentServerIcon(server.getFlagUrl(), server.getCountry(), server.getSignalUrl(), server.getIp(), server.getDescription());
            }

            String config = Crypto.DecryptThis(AppData.FileDetailsMap.get(server.getOvpn()));
            SharedPreferences preferences = requireContext().getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedPackageNames = new ArrayList<>();

            // Builds the same bypass list, in the same way, as startV2rayConnection.
            try {
                Map<String, ?> items = preferences.getAll();
                for (int i = 0; i < items.size(); i++) {
                    blockedPackageNames.add(String.valueOf(items.get(String.valueOf(i))));
                }

                blockedPackageNames.addAll(AppData.DefaultBlockedAppsArray);
                blockedPackageNames.addAll(SetVPNConnectionActivity.getExcludedAppPackages(requireContext()));

            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }

            // A server whose user name equals this fixed value uses the encrypted credentials
            // stored in settings in place of its own. Any other server uses its own encrypted
            // pair. Either pair is decrypted just before the call.
            if (server.getOvpnUserName().equals("526c7864343242487055556a2b755957756f6b4732413d3d")) {
                OpenVpnApi.startVpn(requireContext(), config, server.getCountry(), Crypto.DecryptThis(setting_data.getString("username", "null")), Crypto.DecryptThis(setting_data.getString("password", "null")), blockedPackageNames);
            } else {
                OpenVpnApi.startVpn(requireContext(), config, server.getCountry(), Crypto.DecryptThis(server.getOvpnUserName()), Crypto.DecryptThis(server.getOvpnUserPassword()), blockedPackageNames);
            }
            // Shows "connecting" at once and marks OpenVPN as running, so the next connect tap
            // stops the tunnel rather than starting it again.
            status("connecting");
            AppData.openVpnStart = true;
        } catch (Exception e) {
            Log.e("OPENVPN_START", e.toString());
        }
    }

    /**
     * Maps OpenVPN state names to status keys. Nothing happens while ikev2Start is set or when the
     * state is null, and names not listed here change nothing.
     */
    public void setStatus(String connectionState) {
        if (connectionState != null && !AppData.ikev2Start )
            switch (connectionState) {
                case "DISCONNECTED":
                    status("connect");
                    // Clears openVpnStart so that the next connect tap starts a tunnel instead of
                    // stopping one.
                    AppData.openVpnStart = false;
                    OpenVPNService.setDefaultStatus();
                    break;
                case "CONNECTED":
                    AppData.openVpnStart = true;
                    status("connected");

                    break;
                case "WAIT":
                    status("connecting");
                    break;
                case "AUTH":
                    status("auth");
                    break;
                case "RECONNECTING":
                    status("reconnecting");
                    break;
                case "NONETWORK":
                    status("nonetwork");
                    break;
                case "ASSIGN_IP":
                    status("assign_ip");
                    break;
                case "GET_CONFIG":
                    status("get_config");
                    break;
            }

    }

    /**
     * Applies a status key to the button image, the label text and its colour, and runs the side
     * effects for that key. Most keys do their work only when they differ from savedLastStatus.
     * "connect" and "connected" redraw on every call and gate only the listener and the cache
     * clearing. Any exception, such as requireContext on a detached fragment, is logged so that a
     * broadcast cannot crash the app.
     */
    public void status(String status) {
        try{
            switch (status) {
                case "connect":
                    if (!status.equals(savedLastStatus)) {
                        connectionListener.onVPNConnectionChanged(0);
                        savedLastStatus = status;
                        deleteCache(requireContext());

                    }

                    homeBinding.btnConnection.setImageResource(R.drawable.ic_disconnect);
                    homeBinding.tvConnectionToogle.setText(R.string.vpn_off);
                    homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.red));
                    // Records the current protocol step under "lastConnectedProtocol" each time
                    // the view shows off.
                    setting_data.edit().putInt("lastConnectedProtocol", AppData.CONNECTION_STEPS).apply();
                    // The speed service runs only while connected; this stop pairs with its start
                    // in the "connected" case.
                    Intent serviceIntent = new Intent(requireContext(), NetworkSpeedService.class);
                    requireContext().stopService(serviceIntent);


                    break;
                case "connecting":

                    if (!status.equals(savedLastStatus)) {

                        savedLastStatus = status;
                        homeBinding.btnConnection.setImageResource(R.drawable.ic_connting);
                        homeBinding.tvConnectionToogle.setText(R.string.connecting);
                        homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.yellow));
                        deleteCache(requireContext());
                    }
                    break;
                case "connected":
                    // Every "connected" call saves the server so that a later launch restores it.
                    preference.SetFirstTimeAppOpen();
                    if (this.server != null) {
                        preference.saveServer(this.server);
                    }

                    if (!status.equals(savedLastStatus)) {
                        connectionListener.onVPNConnectionChanged(1);
                        savedLastStatus = status;
                        deleteCache(requireContext());
                    }
                    homeBinding.btnConnection.setImageResource(R.drawable.ic_connected);
                    homeBinding.tvConnectionToogle.setText(R.string.vpn_on);
                    homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.green));


                    // Starts the one-second clock once. isRunning keeps repeated "connected" calls
                    // from queuing extra ticks.
                    if (!isRunning) {
                        timerHandler.postDelayed(updateTimerThread, 0);
                        isRunning = true;
                    }
                    // From API 33, posting notifications needs runtime consent. While consent is
                    // missing, this call only requests it and does not start the speed service;
                    // the service starts on a later "connected" call once consent is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                        } else {
                            // You can now safely post notifications or perform actions that require notification permission
                            NetworkSpeedService.startService(requireContext());

                        }
                    } else {
                        NetworkSpeedService.startService(requireContext());

                    }
                    // Sends the protocol label and the server name on every "connected" call, not
                    // only when the status changes.
                    sendProtocolRequest(AppData.tmp_AppDetails_url + "USEDPROTOCOL", (String) homeBinding.fmTvProtocolName.getText(), server.getCountry());

                    break;
                case "reconnecting":
                    if (!status.equals(savedLastStatus)) {
                        savedLastStatus = status;
                        homeBinding.btnConnection.setImageResource(R.drawable.ic_connting);
                        homeBinding.tvConnectionToogle.setText(R.string.reconnecting);
                        homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.yellow));
                        deleteCache(requireContext());
                    }
                    break;
                case "nonetwork":
                    if (!status.equals(savedLastStatus)) {
                        savedLastStatus = status;
                        // With no network the button shows the disconnected icon, while the label
                        // shows its own text.
                        homeBinding.btnConnection.setImageResource(R.drawable.ic_disconnect);
                        homeBinding.tvConnectionToogle.setText(R.string.no_network);
                        homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.red));
                        deleteCache(requireContext());
                    }
                    break;
                case "auth":
                    if (!status.equals(savedLastStatus)) {
                        savedLastStatus = status;
                        homeBinding.btnConnection.setImageResource(R.drawable.ic_connting);
                        homeBinding.tvConnectionToogle.setText(R.string.check_auth);
                        homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.yellow));
                        deleteCache(requireContext());
                    }
                    break;
                case "get_config":
                    if (!status.equals(savedLastStatus)) {
                        savedLastStatus = status;
                        homeBinding.btnConnection.setImageResource(R.drawable.ic_connting);
                        homeBinding.tvConnectionToogle.setText(R.string.get_config);
                        homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.yellow));
                        deleteCache(requireContext());
                    }
                    break;
                case "assign_ip":
                    if (!status.equals(savedLastStatus)) {
                        savedLastStatus = status;
                        homeBinding.btnConnection.setImageResource(R.drawable.ic_connting);
                        homeBinding.tvConnectionToogle.setText(R.string.assign_ip);
                        homeBinding.tvConnectionToogle.setTextColor(getResources().getColor(R.color.yellow));
                        deleteCache(requireContext());
                    }
                    break;
                default:
                    break;
            }
    }catch (Exception e){
            Log.e("MainFragment", "status " + status, e);
        }
    }

    /**
     * True once Home's view has been made, so that stopVpn has a view to update.
     */
    public static boolean hasView() {
        return homeBinding != null;
    }

    /**
     * Stops both engines and resets the clock. Each stop has its own try, so a failure in OpenVPN
     * still lets V2ray stop. Because the method is static it uses homeBinding directly, so a view
     * must already have been created (see hasView) or the view updates throw. It does not call
     * status, so the listener and savedLastStatus are left as they were; callers such as
     * connectOnClick follow it with status("connect").
     */
    public static void stopVpn(Context context) {

        // The tick is removed only while the clock runs. resetClock clears isRunning, so the next
        // "connected" restarts the display from 00:00:00.
        if (isRunning) {
            resetClock();
            timerHandler.removeCallbacks(updateTimerThread);
        }
        try {
            OpenVPNThread.stop();
            AppData.openVpnStart = false;
        } catch (Exception e) {
            Log.e("STOP_VPN", "FAILED=>", e);
        }
        try {
            AppData.v2rayStart = false;
            V2rayController.stopV2ray(context);
        } catch (Exception e) {
            Log.e("STOP_VPN", "FAILED=>", e);
        }

        homeBinding.btnConnection.setImageResource(R.drawable.ic_disconnect);
        homeBinding.tvConnectionToogle.setText(R.string.vpn_off);
        homeBinding.tvConnectionToogle.setTextColor(context.getResources().getColor(R.color.red));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays OpenVPN's current state onto the new view. VpnStatus then takes the activity
        // cache directory for its log cache.
        isServiceRunning();
        VpnStatus.initLogCache(requireActivity().getCacheDir());
    }

    /**
     * First checks that the server offers OpenVPN, using a literal name unlike the string
     * resources used elsewhere. It then toggles: a running session is stopped, otherwise starting
     * needs internet and VPN consent. After the consent dialog nothing starts by itself, so the
     * user must tap again.
     */
    private void prepareOpenVpn() {
        if (!server.getProtocols().contains("OpenVPN")) {
            helper.showSnackbar(homeBinding.getRoot(), "برای استفاده از این پروتکل سرور مخصوص این پروتکل رو انتخاب کنید.");
        } else {
            if (!AppData.openVpnStart) {
                if (getInternetStatus()) {
                    Intent intent = VpnService.prepare(requireContext());
                    if (intent != null) {
                        startActivityForResult(intent, 1);
                        return;
                    }
                    startOpenVpn();
                    // startOpenVpn has usually set "connecting" already, so this finds
                    // savedLastStatus equal and changes nothing. It only has an effect when
                    // startOpenVpn failed before setting the status.
                    status("connecting");
                } else {
                    helper.showSnackbar(homeBinding.getRoot(), getString(R.string.no_internet));
                }
            } else {
                stopVpn(requireContext());
            }
        }
    }

    /**
     * Only reports the consent outcome. Both consent paths use request code 1, and every request
     * code lands here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            helper.showSnackbar(homeBinding.getRoot(), getString(R.string.permission_agree));
        } else {
            helper.showSnackbar(homeBinding.getRoot(), getString(R.string.permission_deny));
        }
    }

    public boolean getInternetStatus() {
        return connection.netCheck(requireContext());
    }

    /**
     * Pulls OpenVPN's current state and routes it through setStatus, the same way a broadcast
     * would.
     */
    public void isServiceRunning() {
        setStatus(OpenVPNService.getStatus());
    }

    public void updateConnectionStatus(String duration, String lastPacketReceive, String byteIn, String byteOut) {
    }

    /**
     * Only the flag and name are shown.
     */
    public void updateCurrentServerIcon(String flagUrl, String countryName, String signalUrl, String ip, String description) {
        Glide.with(homeBinding.getRoot()).load(flagUrl).into(homeBinding.fmIvLocationIcon);
        homeBinding.fmTvServerName.setText(countryName);
    }

    /**
     * Ticks every second on timerHandler; the tick count plus timeSwapBuff gives the shown time.
     * Example: 3725 seconds gives 62 minutes and 1 hour, then 3725 % 60 = 5 seconds and 62 % 60 =
     * 2 minutes, shown as 01:02:05. The first run is posted with no delay, so the display reads
     * 00:00:01 at once.
     */
    private static final Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            startTime += 1;
            updatedTime = timeSwapBuff + startTime;
            int seconds = updatedTime;
            int minutes = seconds / 60;
            int hours = minutes / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;
            homeBinding.timerTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            // Re-posts itself each second; only removeCallbacks in stopVpn ends the loop.
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Called with a newly chosen server. It shows the server, stops a running tunnel so the next
     * connect uses the new choice, then re-reads OpenVPN state.
     */
    @Override
    public void newServer(Server server, Context context) {
        this.server = server;
        updateCurrentServerIcon(server.getFlagUrl(), server.getCountry(), server.getSignalUrl(), server.getIp(), server.getDescription());
        if (isVpnConnected()) {
            stopVpn(context);
        }
        isServiceRunning();

    }

    /**
     * Runs the renewal reminder check once loading has finished.
     */
    @Override
    public void onLoadingFinished() {
        setProfileStatus();
    }

    /**
     * Returns true only when an up interface with a tunnel-like name exists and at least one
     * AppData start flag is set. Example: with wlan0 and tun0 both up and v2rayStart true, it
     * returns true at tun0. A SocketException is printed and the result is false.
     */
    public boolean isVpnConnected() {
        try {
            String iface = "";
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) iface = networkInterface.getName();
                if ((iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp") || iface.contains("tun0")) && (AppData.ciscoStart || AppData.v2rayStart || AppData.openVpnStart || AppData.plusStart || AppData.warpStart))
                    return true;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Redraws the connected state when the fragment returns to a tunnel that is still running.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isVpnConnected()) {
            status("connected");
        }
    }

    @Override
    public void onResume() {
        // Registered on every resume, in place of the registration of the resume before, so each
        // state broadcast is handled once; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
        // Reloads the saved server when none is held.
        if (server == null) {
            server = preference.getServer();
        }
        isServiceRunning();

        if (isVpnConnected()) {
            status("connected");

        }
        // The protocol label is derived from CONNECTION_STEPS, and updateView then reads that
        // label back to rebuild the list. The V2ray branch of getProtocolServersList uses
        // equals("V2ray") rather than the resource, so that label must read exactly V2ray for the
        // round trip to work.
        if (AppData.CONNECTION_STEPS == AppData.CHIESEL_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Chiesel);
        } else if (AppData.CONNECTION_STEPS == AppData.OPENVPN_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_OpenVPN);
        } else if (AppData.CONNECTION_STEPS == AppData.V2RAY_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_V2ray);
        } else if (AppData.CONNECTION_STEPS == AppData.WARP_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Warp);
        } else if (AppData.CONNECTION_STEPS == AppData.CISCO_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Cisco);
        } else if (AppData.CONNECTION_STEPS == AppData.WIREGUARD_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_WireGuard);
        } else if (AppData.CONNECTION_STEPS == AppData.IKEV2_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_IKev2);
        }
        this.updateView();

        super.onResume();

    }


    @Override
    public void onPause() {
        if (isRunning) {
            // Saves the clock offset while the clock runs; resetClock in stopVpn sets the offset
            // back to zero.
            setting_data.edit().putInt("timeSwapBuff", timeSwapBuff).apply();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigns the static binding before initializeAll, which reads it.
        homeBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);
        homeBinding.setFragmentHome(this);
        if (connectionListener == null) {
            // The host context must implement ConnectionListener, or this cast throws.
            connectionListener = (ConnectionListener) getContext();
        }

        initializeAll();

        return homeBinding.getRoot();
    }

    @Override
    public void onStop() {
        // Persists the selection so the next start restores it.
        if (server != null) {
            preference.saveServer(server);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in initializeAll, which happens only from API 26, so older
        // versions skip the unregister as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().unregisterReceiver(v2rayBroadCastReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onResume.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    /**
     * Reloads the saved server and shows it together with its protocol label. Unlike onResume,
     * this covers five steps and leaves the WireGuard and IKEv2 labels unchanged.
     */
    @Override
    public void onServersLoaded(String tag) {
        server = preference.getServer();

        this.updateCurrentServerIcon(server.getFlagUrl(), server.getCountry(), server.getSignalUrl(), server.getIp(), server.getDescription());
        if (AppData.CONNECTION_STEPS == AppData.CHIESEL_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Chiesel);
        } else if (AppData.CONNECTION_STEPS == AppData.OPENVPN_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_OpenVPN);
        } else if (AppData.CONNECTION_STEPS == AppData.V2RAY_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_V2ray);
        } else if (AppData.CONNECTION_STEPS == AppData.WARP_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Warp);
        } else if (AppData.CONNECTION_STEPS == AppData.CISCO_CONNECT) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Cisco);
        }

    }

    /**
     * Reads the remaining days from settings as a string, defaulting to "1". It shows a
     * non-cancelable renewal dialog only when fewer than 3 days remain and the user has not chosen
     * never to see it again. Example: "2" with dontShowRenew false gives 3 and shows the dialog,
     * while "5" gives 1 and shows nothing. A non-numeric value makes parseInt throw.
     */
    public void setProfileStatus() {

        int day;
        int disDays;
        disDays = Integer.parseInt(setting_data.getString("remain_days", "1"));
        day = disDays < 7 ? disDays < 3 ? !setting_data.getBoolean("dontShowRenew", false) ? 3 : 1 : 1 : 1;

        if (day != 1) {
            new AlertDialog.Builder(requireActivity(), R.style.darkDialogs).setTitle("تمدید حساب کاربری").setMessage("مدت زمان استفاده از سرویس شما رو به اتمام است. میتوانید با استفاده از گزینه تمدید حساب خود را مجددا شارژ کنید").setPositiveButton("تمدید", (dialog, which) -> {
                try {
                    // The renewal link opens in an external viewer unless it contains "-1".
                    if (!AppData.Recharge_Acc_Url.contains("-1")) {
                        try {
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(Uri.parse(AppData.Recharge_Acc_Url));
                            startActivity(i);
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }).setNegativeButton("دیگر نمایش نده", (dialog, which) -> setting_data.edit().putBoolean("dontShowRenew", true).apply()).setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).setCancelable(false).show();
        }
    }

    @Override
    public void onConfirmDisconnect(Context context) {
        stopVpn(requireContext());
    }

    /**
     * Rebuilds the list from the label on screen, picks a server to show for it, and hands the
     * filtered list and the saved server to the server sheet. ProtocolServersList keeps its old
     * value when the label matches no branch.
     */
    private void updateView() {
        getProtocolServersList((String) homeBinding.fmTvProtocolName.getText());
        changeServerOnProtocolClick(ProtocolServersList);
        BottomSheetServersFragment.setServersLists(requireContext(), helper.filterServers(ProtocolServersList), preference.getServer());
    }

    /**
     * Zeros the counts and clears isRunning; callers remove the pending Runnable separately.
     */
    private static void resetClock() {
        startTime = 0;
        timeSwapBuff = 0;
        updatedTime = 0;

        isRunning = false;
    }

    public void serversOnClick() {
        // The sheet receives the current protocol step, and its picks return through
        // onServerReceived.
        BottomSheetServersFragment bottomSheet = new BottomSheetServersFragment(requireContext(), AppData.CONNECTION_STEPS);
        bottomSheet.setOnServerReceivedListener(this::onServerReceived); // Set the listener
        bottomSheet.show(getParentFragmentManager(), bottomSheet.getTag()); // Show the bottom sheet

    }

    /**
     * Callback from the server sheet: it keeps and saves the picked server without redrawing the
     * flag or the name.
     */
    public void onServerReceived(Server server) {
        this.server = server;
        preference.saveServer(server);
    }

    /**
     * Gathers the distinct non-null values in column 7 of each AppData.ServerArray row as protocol
     * choices. Their order follows the HashSet, not the array.
     */
    public void protocolOnClick() {
        Set<String> uniqueProtocols = new HashSet<>();
        // Collect unique protocol names
        for (String[] serverRow : AppData.ServerArray) {
            String protocols = serverRow[7];
            if (protocols != null) {
                uniqueProtocols.add(protocols);
            }
        }

        BottomSheetFragment bottomSheet = new BottomSheetFragment(uniqueProtocols.toArray(new String[0]));
        bottomSheet.setOnDataReceivedListener(this::onDataReceived); // Set the listener
        bottomSheet.show(getParentFragmentManager(), bottomSheet.getTag()); // Show the bottom sheet
    }

    /**
     * Callback from the protocol sheet. It takes the same three steps as updateView, starting from
     * the chosen name instead of the label.
     */
    public void onDataReceived(String data) {
        getProtocolServersList(data);

        changeServerOnProtocolClick(ProtocolServersList);
        BottomSheetServersFragment.setServersLists(requireContext(), helper.filterServers(ProtocolServersList), preference.getServer());
    }
    /**
     * The first branch that matches wins, and most tests use contains, so a name holding two
     * protocol names picks the earlier branch; only V2ray needs an exact match. Each branch sets
     * the label, saves the step as a string under "protocol_type", sets CONNECTION_STEPS and
     * rebuilds ProtocolServersList.
     */
    private void getProtocolServersList(String protocolName) {
        if (protocolName.contains(getString(R.string.protocol_Warp))) {
            homeBinding.fmTvProtocolName.setText(getString(R.string.protocol_Warp));
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.WARP_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.WARP_CONNECT;
            ProtocolServersList = new ArrayList<>();
            // Warp takes no entries from the server data; three fixed entries are built here
            // instead, differing in their third argument.
            Server item1 = new Server(" سرور 1", Utils.getImgURL(R.drawable.ic_flag_uknown), "", Utils.getImgURL(R.drawable.ic_good_wifi), "", "", "", "warp","", "","");
            Server item2 = new Server(" سرور 2", Utils.getImgURL(R.drawable.ic_flag_uknown), "cfon", Utils.getImgURL(R.drawable.ic_good_wifi), "", "", "", "warp","", "","");
            Server item3 = new Server(" سرور 3", Utils.getImgURL(R.drawable.ic_flag_uknown), "-gool", Utils.getImgURL(R.drawable.ic_good_wifi), "", "", "", "warp","", "","");
            ProtocolServersList.add(item1);
            ProtocolServersList.add(item2);
            ProtocolServersList.add(item3);
            helper.showSnackbar(homeBinding.getRoot(), "!این سرویس آی پی ثابت نیست!");
        } else if (protocolName.contains(getString(R.string.protocol_Chiesel))) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Chiesel);
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.CHIESEL_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.CHIESEL_CONNECT;
            ProtocolServersList = getServersList(getString(R.string.protocol_Chiesel));
        } else if (protocolName.equals("V2ray")) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_V2ray);
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.V2RAY_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.V2RAY_CONNECT;
            ProtocolServersList = getServersList(getString(R.string.protocol_V2ray));
        } else if (protocolName.contains(getString(R.string.protocol_OpenVPN))) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_OpenVPN);
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.OPENVPN_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.OPENVPN_CONNECT;
            ProtocolServersList = getServersList(getString(R.string.protocol_OpenVPN));
        } else if (protocolName.contains(getString(R.string.protocol_Cisco))) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_Cisco);
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.CISCO_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.CISCO_CONNECT;
            ProtocolServersList = getServersList(getString(R.string.protocol_Cisco));
        } else if (protocolName.contains(getString(R.string.protocol_IKev2))) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_IKev2);
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.IKEV2_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.IKEV2_CONNECT;
            ProtocolServersList = getServersList(getString(R.string.protocol_IKev2));

        }else if (protocolName.contains(getString(R.string.protocol_WireGuard))) {
            homeBinding.fmTvProtocolName.setText(R.string.protocol_WireGuard);
            setting_data.edit().putString("protocol_type", String.valueOf(AppData.WIREGUARD_CONNECT)).apply();
            AppData.CONNECTION_STEPS = AppData.WIREGUARD_CONNECT;
            ProtocolServersList = getServersList(getString(R.string.protocol_WireGuard));
        }
    }


    /**
     * Counts every tap under "UseSteps". If any running flag is set, checked in this order, the
     * tap stops the tunnel and shows off; otherwise the current step picks how to start.
     * "ConnectionSuccess" is counted only when an OpenVPN session is stopped.
     */
    public void connectOnClick() {

        setting_data.edit().putInt("UseSteps", (setting_data.getInt("UseSteps", 0) + 1)).apply();
        if (AppData.openVpnStart) {
            stopVpn(requireContext());
            setting_data.edit().putInt("ConnectionSuccess", (setting_data.getInt("ConnectionSuccess", 0) + 1)).apply();
            status("connect");
        } else if (AppData.plusStart) {
            stopVpn(requireContext());
            status("connect");
        } else if (AppData.v2rayStart) {
            stopVpn(requireContext());
            status("connect");
        } else if (AppData.warpStart) {
            stopVpn(requireContext());
            status("connect");
        } else if (AppData.ciscoStart) {
            stopVpn(requireContext());
            status("connect");
        } else if (AppData.ikev2Start) {
            stopVpn(requireContext());
            status("connect");
        } else if (AppData.CONNECTION_STEPS == AppData.OPENVPN_CONNECT) {
            prepareOpenVpn();
        } else if (AppData.CONNECTION_STEPS == AppData.V2RAY_CONNECT) {
            connectToV2ray();
        } else if (AppData.CONNECTION_STEPS == AppData.WIREGUARD_CONNECT) {
            // The WireGuard step also takes the V2ray path.
            connectToV2ray();
        } else if (AppData.CONNECTION_STEPS != AppData.CHIESEL_CONNECT && AppData.CONNECTION_STEPS != AppData.WARP_CONNECT && AppData.CONNECTION_STEPS != AppData.CISCO_CONNECT && AppData.CONNECTION_STEPS != AppData.IKEV2_CONNECT) {
            // Steps 0, 1, 3 and 4 start nothing here
            prepareOpenVpn();
        }
    }

    public void openDrawer() {
        ((MainActivity) requireActivity()).openDrawer();
    }
    public void accountOnClick(){
        NavHostFragment.findNavController(this).navigate(R.id.action_homeFragment_to_accountFragment);
    }
    /**
     * Sends a GET on a new thread without waiting for it. The protocol and server name are
     * URL-encoded and appended as query parameters, with null becoming "null" through
     * String.valueOf. urlString must already contain a query part, because the parameters begin
     * with "&". The response code is only logged, and failures are printed and never retried.
     */
    public static void sendProtocolRequest(String urlString, String protocol, String serverName) {
        // Run the network request in a background thread
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // Append query parameters to URL
                String fullUrlString = urlString + "&protocol=" + URLEncoder.encode(String.valueOf(protocol), "UTF-8") + "&server=" + URLEncoder.encode(String.valueOf(serverName), "UTF-8");
                URL url = new URL(fullUrlString);
                Log.e("USED",fullUrlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);

                // Connect to the server
                connection.connect();

                // Log the response code
                Log.e("USED", String.valueOf(connection.getResponseCode()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }


}
