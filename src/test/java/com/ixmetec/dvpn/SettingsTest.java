/*
 * Drives the Settings screen of a signed-in MainActivity through AppTest's helpers. It checks that
 * switches are saved to the settings preferences and restored, and that each info icon opens a
 * dialog with its explanation. It also checks that the dialog survives a rebuild of the activity.
 * Finally it checks that logout stops the VPN, has the panel delete the device, clears the saved
 * username and opens Login.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixmetec.dvpn.ui.LoginActivity;
import com.ixmetec.dvpn.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.OpenVPNService;

import panel.AppStart;

public class SettingsTest extends AppTest {

    /**
     * Signs in, switches to the settings tab and lets the looper run 500 ms so the fragment is on
     * screen before clicks.
     */
    private static MainActivity openSettings() throws Exception {
        MainActivity main = launchSignedIn();
        click(main, R.id.settingFragment);
        settle(500);
        return main;
    }

    @Test
    public void switchesArePersistedAndShownAgain() throws Exception {
        MainActivity main = openSettings();

        // The kill switch, clicked once, ends on. Auto-reconnect, clicked twice, ends off, so both
        // stored strings "True" and "False" are exercised.
        click(main, R.id.s_killswitch);
        click(main, R.id.s_autoreconnect);
        click(main, R.id.s_autoreconnect);

        assertEquals("True", settings().getString("KillSwitch", ""));
        assertEquals("False", settings().getString("AutoConnect", ""));
        // Leaving for the home tab and coming back rebuilds the settings view, so the checked
        // state must come from the stored value.
        click(main, R.id.homeFragment);
        settle(500);
        click(main, R.id.settingFragment);
        settle(500);
        assertTrue(((CompoundButton) main.findViewById(R.id.s_killswitch)).isChecked());
    }

    @Test
    public void eachInfoButtonExplainsItsSetting() throws Exception {
        MainActivity main = openSettings();

        click(main, R.id.imgDisConnectInfo);
        settle(300);
        assertTrue(shows(main, "removed from memory"));
        // Each dialog is closed with its own button before the next icon is clicked.
        dialog().findViewById(R.id.button).performClick();
        click(main, R.id.imgAutoInfo);
        settle(300);
        assertTrue(shows(main, "Connects again on its own"));
        dialog().findViewById(R.id.button).performClick();
        click(main, R.id.imgKilInfo);
        settle(300);
        assertEquals("Blocks all traffic while the VPN is not connected.",
                ((TextView) dialog().findViewById(R.id.txtInfoDialog)).getText().toString());
    }

    @Test
    public void anInfoDialogIsShownAgainOnTheScreenMadeAgain() throws Exception {
        MainActivity main = openSettings();
        click(main, R.id.imgKilInfo);
        settle(300);

        // Rebuilds the activity through the controller that AppStart.follow stored last; the info
        // dialog must appear again with the same text.
        AppStart.lastOpened.recreate();
        settle(500);

        assertEquals("Blocks all traffic while the VPN is not connected.",
                ((TextView) dialog().findViewById(R.id.txtInfoDialog)).getText().toString());
    }

    @Test
    public void logoutStopsTheVpnDeletesTheDeviceAndOpensLogin() throws Exception {
        // A null prepare result makes VpnService.prepare report that permission is already
        // granted, so connecting needs no consent screen.
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = launchSignedIn();
        click(main, R.id.btn_connection);
        waitFor("connected", () -> OpenVPNService.getStatus().equals("CONNECTED"));
        click(main, R.id.settingFragment);
        settle(500);

        click(main, R.id.ll_logout);
        // button1 is the positive button of the logout confirmation.
        dialog().findViewById(android.R.id.button1).performClick();

        // follow runs the app until no new screen opens for 3 s, and the last screen must be
        // Login. The status is expected back at "", the value before any connection.
        assertTrue(AppStart.follow(main) instanceof LoginActivity);
        assertEquals("alice", panel.requests("DELDEVICE").get(0).get("user"));
        assertFalse(settings().contains("username"));
        assertEquals("", OpenVPNService.getStatus());
    }
}
