/*
 * Tests the split-tunnelling screen, SetVPNConnectionActivity, opened from Main's drawer. Two apps
 * are installed into Robolectric's package manager, and rows are found by their shown label. The
 * saved exclusions are read back with getExcludedAppPackages. The tests check that a tapped app is
 * excluded on leaving, that the blocked app stays on with a toast, and that search filters from
 * two characters.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.SetVPNConnectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import panel.AppStart;

public class SplitTunnelTest extends AppTest {

    /**
     * Registers a minimal package with Robolectric's package manager; nonLocalizedLabel is the
     * name the list row shows.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Opens split tunnelling from Main's drawer with two user apps installed, one of them blocked by the panel. */
    private static SetVPNConnectionActivity openSplit() throws Exception {
        install("com.example.bank", "Bank");
        install("com.example.maps", "Maps");
        MainActivity main = launchSignedIn();
        click(main, R.id.llSplit);
        return (SetVPNConnectionActivity) AppStart.follow(main);
    }

    private static RecyclerView list(SetVPNConnectionActivity split) {
        return split.findViewById(R.id.asc_rv_apps);
    }

    /**
     * Returns the index of the laid-out row showing this label, or -1. With -1, getChildAt gives
     * null, and the following click fails with an exception instead of hitting a wrong row.
     */
    private static int row(SetVPNConnectionActivity split, String name) {
        for (int i = 0; i < list(split).getChildCount(); i++) {
            if (((TextView) list(split).getChildAt(i).findViewById(R.id.alv_app_name)).getText().toString().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void anAppTappedIsExcludedAndSavedOnLeaving() throws Exception {
        SetVPNConnectionActivity split = openSplit();

        list(split).getChildAt(row(split, "Maps")).performClick();
        // Leaving the screen with back is the step that saves the choice.
        split.onBackPressed();

        assertEquals(Collections.singletonList("com.example.maps"), SetVPNConnectionActivity.getExcludedAppPackages(app()));
    }

    @Test
    public void anAppBlockedByThePanelStaysOn() throws Exception {
        SetVPNConnectionActivity split = openSplit();

        int bank = row(split, "Bank");
        // The blocked app's switch starts checked, and tapping it must leave nothing saved as
        // excluded.
        assertTrue(((CompoundButton) list(split).getChildAt(bank).findViewById(R.id.alv_switch_app_is_excluded)).isChecked());
        list(split).getChildAt(bank).performClick();
        split.onBackPressed();

        // The expected text is the app's message for an app the developer has blocked, compared
        // exactly.
        assertEquals("این برنامه توسط توسعه دهنده مسدود شده است.", ShadowToast.getTextOfLatestToast());
        assertTrue(SetVPNConnectionActivity.getExcludedAppPackages(app()).isEmpty());
    }

    @Test
    public void searchFiltersFromTwoCharactersAndShorterRestoresTheList() throws Exception {
        SetVPNConnectionActivity split = openSplit();

        // "ma" matches only Maps. "Bank" has no m, so a count of 2 after typing "m" shows the full
        // list was restored rather than filtered.
        type(split, R.id.asc_et_search_app_name, "ma");
        settle(300);
        assertEquals(1, list(split).getAdapter().getItemCount());
        type(split, R.id.asc_et_search_app_name, "m");
        settle(300);
        assertEquals(2, list(split).getAdapter().getItemCount());
    }
}
