/*
 * Tests what the app does on a start where an account is already stored. Each case writes
 * credentials with storeAccount, launches from SplashScreenActivity and checks the screen the app
 * settles on against PanelServer's answers for that user. A valid account reaches MainActivity. A
 * full device list or an unknown or expired account keeps the splash screen up with a toast or
 * dialog, and a failed AUTH request shows the error dialog. The expired case also checks that
 * logging out clears the stored user and sends a DELDEVICE request to the panel.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixmetec.dvpn.ui.LoginActivity;
import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import panel.AppStart;

/** The account check on later starts (ApiUtils.CheckUserAUTH). */
public class AccountCheckTest extends AppTest {

    @Test
    public void aValidAccountGoesOnToMainWithItsDetailsStored() throws Exception {
        assertTrue(launchSignedIn() instanceof MainActivity);
        // The number of AUTH requests for this one launch is pinned at 2. Checking the account
        // more or less often during start-up fails here.
        assertEquals(2, panel.requests("AUTH").size());
        // vip is the group the panel gives alice. Reading it back shows the answer's details were
        // written to settings.
        assertEquals("vip", settings().getString("group_name", ""));
    }

    @Test
    public void aFullAccountWithoutThisDeviceShowsTheDeviceList() throws Exception {
        storeAccount("carol", "secret3");

        Activity screen = launch();

        assertTrue(screen instanceof SplashScreenActivity);
        // The toast is checked at once, but the device list appears later and so is waited for.
        assertEquals("Your account has no free device slot", ShadowToast.getTextOfLatestToast());
        waitFor("device list", () -> shows(screen, "Pixel-7"));
    }

    @Test
    public void anExpiredAccountGetsTheExpiredDialogAndLogoutClearsIt() throws Exception {
        storeAccount("bob", "secret2");

        Activity screen = launch();

        assertTrue(shows(screen, "اتمام سرویس"));
        // button1 is the dialog's positive button, and clicking it starts the logout that the next
        // lines check.
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(AppStart.follow(screen) instanceof LoginActivity);
        assertFalse(settings().contains("username"));
        // The first DELDEVICE request must name bob, the same user whose stored settings were just
        // cleared.
        assertEquals("bob", panel.requests("DELDEVICE").get(0).get("user"));
    }

    @Test
    public void anUnknownAccountGetsTheAccountErrorDialog() throws Exception {
        storeAccount("ghost", "nothing");

        Activity screen = launch();

        // ghost has no account on the panel, so the dialog is recognised by its title text.
        assertTrue(shows(screen, "خطای حساب کاربری"));
    }

    @Test
    public void anAccountCheckThatFailsGetsTheErrorDialog() throws Exception {
        storeAccount("alice", "secret1");
        // an error page in place of the answer, then a failed request
        for (int status : new int[] {200, 500}) {
            // Each pass sets the AUTH status anew, and the second put replaces the first.
            panel.errorPages.put("AUTH", status);
            Activity screen = launch();
            assertTrue(screen instanceof SplashScreenActivity);
            waitFor("error dialog", () -> shows(screen, "Configuration error"));
            // Dismissing the dialog means the next pass starts without the first pass's dialog
            // still showing.
            dialog().dismiss();
        }
    }
}
