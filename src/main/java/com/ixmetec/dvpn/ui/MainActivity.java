/*
 * Runs the app's main screen: it sets up bottom navigation and the side drawer, fills the drawer
 * with the user name and remaining days from the "settings_data" preferences, and opens an update
 * dialog when the stored update details call for it. The dialogs and the ApiUtils helper are built
 * in runnables posted to the main thread, so they exist only after onCreate returns. A launch
 * whose intent action is "FROM_DISCONNECT_BTN" reloads saved details, and every other launch calls
 * ApiHandler. Server picks and the end of API loading go to the fragment the navigation host
 * shows, if it implements ChangeServer.
 */
package com.ixmetec.dvpn.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.databinding.ActivityMainBinding;
import com.ixmetec.dvpn.interfaces.ApiCallbacks;
import com.ixmetec.dvpn.interfaces.ChangeServer;
import com.ixmetec.dvpn.interfaces.ConnectionListener;
import com.ixmetec.dvpn.interfaces.NavItemClickListener;
import com.ixmetec.dvpn.model.Helper;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.utils.ApiUtils;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;

import java.util.Objects;

/**
 * Hosts the bottom navigation and side drawer, and forwards server picks from the navigation to
 * the Home screen on display.
 */
public class MainActivity extends AppCompatActivity implements ApiCallbacks, NavItemClickListener, ConnectionListener {

    DisconnectDialog disconnectDialog;
    ExitDialog exitDialog;
    ApiUtils apiUtils;
    private ActivityMainBinding binding;
    /**
     * This is the same "settings_data" file the drawer reads, and logout clears all of it.
     */
    SharedPreferences settings_data;
    private static final Helper helper = new Helper();
    private ChangeServer changeServer;
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        setupNavigationComponent();

        settings_data = getSharedPreferences("settings_data", MODE_PRIVATE);

        // A fresh start makes a new HomeFragment. After recreation the fragment is looked up by
        // tag and is null if none was added with that tag.
        if (savedInstanceState == null) {
            fragment = new HomeFragment();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag("HomeFragment");
        }


        // Posting delays these constructions until onCreate has returned, and onBackPressed and
        // onDisconnectNeedConfirm rely on these fields being set by then.
        new Handler().post(() -> {
            exitDialog = new ExitDialog(MainActivity.this);
            disconnectDialog = new DisconnectDialog(MainActivity.this);
        });

        new Handler().post(() -> {
            apiUtils = new ApiUtils(MainActivity.this, MainActivity.this);
            try {
                String action = getIntent().getAction();
                // A null action throws here and lands in the catch, which also calls ApiHandler.
                // So only the exact disconnect-button action restores saved details instead of
                // calling the API.
                if (action.equals("FROM_DISCONNECT_BTN")) {
                    apiUtils.loadAllDetailsFromSave();
                } else {
                    apiUtils.ApiHandler();
                }
            } catch (Exception e) {
                apiUtils.ApiHandler();
            }
        });


        // The cast only succeeds if the fragment implements ChangeServer; a null fragment passes
        // the cast. onNavClickedItem looks up the Home screen on display instead.
        changeServer = (ChangeServer) fragment;

        UpdateDialog updateDialog = new UpdateDialog(this);
        // The dialog opens whenever the stored update version differs from the version string
        // compared here, and it is forced only when isAppUpdateForced is exactly "true".
        if (!Objects.equals(AppData.AppUpdateDetailsMap.get("AppUpdateVersion"), "1.100")) {
            if (Objects.equals(AppData.AppUpdateDetailsMap.get("isAppUpdateForced"), "true")) {
                updateDialog.StartUpdateDialog(true);
            } else {
                updateDialog.StartUpdateDialog(false);
            }
        }


    }

    private void setupNavigationComponent() {
        // requireNonNull makes a layout without nav_host_fragment fail at once, not later inside
        // navigation setup.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(binding.bottomAppBarNavigation, Objects.requireNonNull(navHostFragment).getNavController());


        binding.incDrawer.llSplit.setOnClickListener(l -> {
            startActivity(new Intent(MainActivity.this, SetVPNConnectionActivity.class));
        });


        SharedPreferences sharedPreferences = getSharedPreferences("settings_data", MODE_PRIVATE);
        // The stored name goes through Crypto.DecryptThis, and so does the "Unknown" default used
        // when no name is stored.
        binding.incDrawer.drawerUsername.setText(Crypto.DecryptThis(sharedPreferences.getString("username", "Unknown")));


        // The days value is stored as a string and parsed here. Fewer than 7 shows red and
        // anything else green: "5" gives a red 5, "30" a green 30, and a missing entry uses the
        // default "1", which shows red.
        int daysRemainInt = Integer.parseInt(sharedPreferences.getString("remain_days", "1"));
        String daysRemainColor = "Green";
        if (daysRemainInt < 7) {
            daysRemainColor = "red";
        }
        binding.incDrawer.drawerExpireDate.setText(Html.fromHtml("<font color=" + daysRemainColor + ">" + daysRemainInt + "</font>" + " روز"));


        binding.incDrawer.llExtension.setOnClickListener(view -> {
            // A value containing "-1" disables this item so nothing opens, and a failure to start
            // the viewer is only logged.
            if (!AppData.Recharge_Acc_Url.contains("-1")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppData.Recharge_Acc_Url));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
        });


        binding.incDrawer.contactUs.setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, ContactusActivity.class));
        });

        binding.incDrawer.llAboutMe.setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, AboutusActivity.class));
        });

        binding.incDrawer.llInstagram.setOnClickListener(view -> {
            if (!AppData.Instagram_link.contains("-1")) {
                // The "_u/" path with the Instagram package set aims the link at the installed
                // app. If no activity takes it, the catch opens the plain profile URL in any
                // viewer.
                Uri uri = Uri.parse("http://instagram.com/_u/" + AppData.Instagram_link);
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                instagramIntent.setPackage("com.instagram.android");

                try {
                    startActivity(instagramIntent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + AppData.Instagram_link)));
                }
            }
        });

        binding.incDrawer.llTelegram.setOnClickListener(view -> {
            if (!AppData.Telegram_Support_Id.contains("-1")) {
                try {
                    // The link opens through the tg resolve scheme, and if no app handles it the
                    // exception is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + AppData.Telegram_Channel_Id)));
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
        });
        binding.incDrawer.llSpeedTest.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://speedtest.net")));
        });

        binding.incDrawer.llLogOut.setOnClickListener(l -> {
            new AlertDialog.Builder(MainActivity.this, R.style.darkDialogs).setTitle("خروج از حساب")
                    .setMessage("آیا میخواید از این اکانت در این دستگاه خارج شوید؟")
                    .setPositiveButton("خروج", (dialogInterface, i) -> {
                        // Logout runs in this order: unregister the device through apiUtils, clear
                        // all of settings_data, stop the VPN (a failure is only logged), then
                        // finish this screen and start the login screen.
                        apiUtils.delDevice();
                        settings_data.edit().clear().apply();
                        try {
                            HomeFragment.stopVpn(this);
                        } catch (Exception e) {
                            Log.e("OpenvpnThread", e.toString());
                        }
                        finish();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }).setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    })
                    .setCancelable(false)
                    .show();
        });


    }


    public void openDrawer() {
        // Hosted screens call this to open the side drawer from the start edge.
        binding.drawerLayout.openDrawer(Gravity.START);
    }

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onApiStateChanged(int state) {

    }

    @Override
    public void onVPNConnectionChanged(int state) {

    }

    @Override
    public void onApiJobFinished() {
        // The Home screen on display, not the one held in changeServer, shows the renew reminder.
        Fragment shown = shownFragment();
        if (shown instanceof ChangeServer) ((ChangeServer) shown).onLoadingFinished();
    }

    private Fragment shownFragment() {
        // The nav host's primary navigation fragment is the destination on screen, and
        // requireNonNull throws if the host is missing.
        return Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app only from the start tab; there it asks first.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) super.onBackPressed();
        else exitDialog.showExitDialog();
    }

    @Override
    public void onNavClickedItem(Server item) {
        // The Home screen on display takes the pick, also after this screen was made again.
        Fragment shown = shownFragment();
        if (shown instanceof ChangeServer) ((ChangeServer) shown).newServer(item, this);
    }

    @Override
    public void onDisconnectNeedConfirm() {
        // This uses the dialog created in the posted runnable in onCreate.
        disconnectDialog.showDisconnectDialog();
    }
}
