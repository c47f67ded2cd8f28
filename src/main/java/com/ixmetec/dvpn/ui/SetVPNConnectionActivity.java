/*
 * Lets the user pick installed apps to leave out of the VPN, keeping the picks as the string set
 * "Excluded" in the default shared preferences. On open, one posted runnable loads the saved
 * packages. Half a second later the list of non-system apps is built and shown with a search box,
 * and the loading dialog closes a second after that. Taps change the in-memory package list, which
 * is saved when the screen is left through back or the arrow.
 */
package com.ixmetec.dvpn.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.adapter.AppsListRVAdapter;
import com.ixmetec.dvpn.interfaces.AppsListRVAdapterCallbacks;
import com.ixmetec.dvpn.model.AppItemModel;
import com.ixmetec.dvpn.utils.AppData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class SetVPNConnectionActivity extends AppCompatActivity implements AppsListRVAdapterCallbacks {
    /**
     * This holds apps not saved as excluded, including default-blocked ones. They follow the
     * excluded apps in AllInstalledApps, the adapter's full list.
     */
    private final ArrayList<AppItemModel> InstalledAppsList = new ArrayList<>();
    private final ArrayList<AppItemModel> AllInstalledApps = new ArrayList<>();
    private final ArrayList<AppItemModel> ExcludedInstalledAppsList = new ArrayList<>();
    /**
     * These are the packages the user has excluded. The list is replaced by the saved one when the
     * screen loads and written back on leaving.
     */
    private ArrayList<String> excludedPackages = new ArrayList<>();
    private AppsListRVAdapter appsListRVAdapter;
    private EditText searchBox;
    private ProgressDialog progressDialog;

    public static void saveExcludedAppPackages(Context context, ArrayList<String> packageNames) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Saving through a HashSet drops duplicates and order. A null list clears every key in the
        // default preferences, not only "Excluded".
        if (packageNames != null) {
            // تبدیل لیست به Set
            Set<String> packageSet = new HashSet<>(packageNames);
            editor.putStringSet("Excluded", packageSet);
            editor.apply();
        } else {
            // پاک کردن داده‌ها در صورت نال بودن ورودی
            editor.clear().apply();
        }
    }

    public static ArrayList<String> getExcludedAppPackages(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored this returns an empty list, never null. The order follows the stored
        // set, not the order at save time.
        Set<String> packageSet = prefs.getStringSet("Excluded", null);
        ArrayList<String> packageNames = new ArrayList<>();

        if (packageSet != null) {
            packageNames.addAll(packageSet);
        }

        return packageNames;
    }

    @Override
    public void onBackPressed() {
        saveExcludedAppPackages(this, excludedPackages);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_connections);


        findViewById(R.id.arrow_back).setOnClickListener(view -> {
            // finish only schedules the close, so the save after it still runs with the current
            // list.
            finish();
            saveExcludedAppPackages(this, excludedPackages);
        });

        searchBox = findViewById(R.id.asc_et_search_app_name);

        new Handler().post(() -> {
            progressDialog = new ProgressDialog(SetVPNConnectionActivity.this, R.style.darkDialogs);
            progressDialog.setMessage("در حال بارگذاری");
            progressDialog.setCancelable(false);
            progressDialog.show();

            excludedPackages = getExcludedAppPackages(this);
        });

        // The 500 ms delay lets the earlier runnable load excludedPackages first, because
        // setInstalledAppsList reads that list to mark saved apps.
        new Handler().postDelayed(() -> {
            RecyclerView rvInstalledApps = findViewById(R.id.asc_rv_apps);
            rvInstalledApps.setHasFixedSize(true);
            rvInstalledApps.setLayoutManager(new LinearLayoutManager(SetVPNConnectionActivity.this));
            setInstalledAppsList();
            appsListRVAdapter = new AppsListRVAdapter(SetVPNConnectionActivity.this, AllInstalledApps);
            rvInstalledApps.setAdapter(appsListRVAdapter);
            initSearchEngine();
            new Handler().postDelayed(() -> progressDialog.dismiss(), 1000);
        }, 500);
    }

    private void setInstalledAppsList() {
        PackageInfo p;
        String appName, packageName;
        Drawable appIcon;
        for (Iterator<PackageInfo> it = getPackageManager().getInstalledPackages(0).iterator(); it.hasNext(); ) {
            p = it.next();
            // Only apps without FLAG_SYSTEM are listed, and one package is skipped by name.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                appIcon = p.applicationInfo.loadIcon(getPackageManager());
                packageName = p.applicationInfo.packageName;
                if ("pw.iPing.android".equals(packageName))
                    continue;
                // Default-blocked apps get both flags set, even when they are also saved, so they
                // never move into the excluded group. Saved apps get only the first flag. For
                // example, with app a saved and app b not, AllInstalledApps becomes [a, b]
                // whatever the install order.
                if (AppData.DefaultBlockedAppsArray.contains(packageName)) {
                    InstalledAppsList.add(new AppItemModel(appName, packageName, appIcon, true, true));
                } else if (excludedPackages != null && excludedPackages.contains(packageName)) {
                    ExcludedInstalledAppsList.add(new AppItemModel(appName, packageName, appIcon, true, false));
                } else {
                    InstalledAppsList.add(new AppItemModel(appName, packageName, appIcon, false, false));
                }
            }
        }
        if (ExcludedInstalledAppsList != null)
            AllInstalledApps.addAll(ExcludedInstalledAppsList);
        AllInstalledApps.addAll(InstalledAppsList);
    }

    private void initSearchEngine() {
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (AllInstalledApps != null) {
                    String query = charSequence.toString().toLowerCase(Locale.ROOT);
                    // Queries shorter than two characters restore the full list, so a single
                    // letter does not filter.
                    if (query.length() < 2) {
                        appsListRVAdapter.changeDataSet(AllInstalledApps);
                        return;
                    }
                    searchFor(query);
                } else {
                    Toast.makeText(SetVPNConnectionActivity.this, "موردی یافت نشد.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void searchFor(String query) {
        ArrayList<AppItemModel> searchedAppsList = new ArrayList<>();
        for (AppItemModel appItem : AllInstalledApps) {
            // Matching is a case-insensitive substring test on the app label, so the query "ma"
            // matches both "Maps" and "Email".
            if (appItem.getName().toLowerCase(Locale.ROOT).contains(query)) {
                searchedAppsList.add(appItem);
            }
        }
        appsListRVAdapter.changeDataSet(searchedAppsList);
    }

    @Override
    public void onAppClicked(int appPosition, AppItemModel appItem) {
        // Taps on blocked apps change nothing. For other apps, the item's excluded flag at the
        // time of the tap decides whether its package is added or removed. Repeated adds can leave
        // duplicates in memory, and the set collapses them on save.
        if (!appItem.isBlocked()) {
            if (appItem.isExcluded()) {
                excludedPackages.add(appItem.getPackageName());
            } else {
                excludedPackages.remove(appItem.getPackageName());
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            // With no focused view, a fresh View stands in so that hideSoftInputFromWindow still
            // gets a window token.
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
