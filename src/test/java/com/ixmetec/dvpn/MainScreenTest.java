/*
 * Checks the signed-in main screen against the panel's account data. The drawer's username and
 * days left, each drawer entry's screen or link, and logout are covered. So are the bottom tabs
 * with the account screen, the help answers, the about screen, and the renewal reminder with the
 * exit prompt. Tests that depend on expiry set the account's exp_date relative to today before
 * launching.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixmetec.dvpn.ui.AboutusActivity;
import com.ixmetec.dvpn.ui.ContactusActivity;
import com.ixmetec.dvpn.ui.LoginActivity;
import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.SetVPNConnectionActivity;

import org.junit.Test;

import java.time.LocalDate;

import panel.AppStart;

public class MainScreenTest extends AppTest {

    @Test
    public void theDrawerShowsTheUserAndDaysLeftInRedUnderSeven() throws Exception {
        // Six days from today gives a count starting with "6", which is under seven, so its span
        // must be colored 0xFFFF0000, opaque red in ARGB.
        panel.data.getJSONObject("users").getJSONObject("alice").put("exp_date", LocalDate.now().plusDays(6).toString());

        MainActivity main = launchSignedIn();

        assertEquals("alice", text(main, R.id.drawer_username));
        Spanned days = (Spanned) ((TextView) main.findViewById(R.id.drawer_expire_date)).getText();
        assertTrue(days.toString().startsWith("6"));
        // Only the first foreground span is checked.
        assertEquals(0xFFFF0000, days.getSpans(0, days.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void theDrawerEntriesOpenTheirScreensAndLinks() throws Exception {
        MainActivity main = launchSignedIn();

        click(main, R.id.llSplit);
        // App screens are checked through the next started intent's class, and outside links
        // through lastOpened.
        assertEquals(SetVPNConnectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.contactUs);
        assertEquals(ContactusActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.llAboutMe);
        assertEquals(AboutusActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.llExtension);
        assertEquals("https://panel.example/recharge", lastOpened());
        click(main, R.id.llTelegram);
        assertEquals("tg://resolve?domain=dvpn_channel", lastOpened());
        click(main, R.id.llSpeedTest);
        assertEquals("https://speedtest.net", lastOpened());
        click(main, R.id.llInstagram);
        Intent instagram = nextStarted();
        assertEquals("http://instagram.com/_u/dvpn_insta", String.valueOf(instagram.getData()));
        // The Instagram entry sets that app's package on the intent, so it targets the app rather
        // than any handler of the link.
        assertEquals("com.instagram.android", instagram.getPackage());
    }

    @Test
    public void logoutFromTheDrawerDeletesTheDeviceClearsTheAccountAndOpensLogin() throws Exception {
        MainActivity main = launchSignedIn();

        click(main, R.id.llLogOut);
        // button1 is the positive button of the platform alert dialog; confirming must send
        // DELDEVICE for alice and remove the stored username.
        dialog().findViewById(android.R.id.button1).performClick();

        assertTrue(AppStart.follow(main) instanceof LoginActivity);
        assertEquals("alice", panel.requests("DELDEVICE").get(0).get("user"));
        assertFalse(settings().contains("username"));
    }

    @Test
    public void theBottomTabsAndTheAccountScreen() throws Exception {
        MainActivity main = launchSignedIn();

        click(main, R.id.helpFragment);
        settle(500);
        assertTrue(shows(main, "How do I connect?"));
        click(main, R.id.settingFragment);
        settle(500);
        assertTrue(shows(main, "Kill switch"));
        click(main, R.id.homeFragment);
        settle(500);
        // Back on Home the connect button exists again, which is how each return to Home is
        // checked.
        assertNotNull(main.findViewById(R.id.btn_connection));

        click(main, R.id.navbar_right);
        settle(500);
        // stored details, the panel's Persian digits in ASCII, both devices left
        assertEquals("alice", text(main, R.id.ap_tv_username));
        assertEquals("1403/01/05", text(main, R.id.ap_tv_create_date));
        assertEquals("2 Devices", text(main, R.id.ap_tv_remain_device));
        click(main, R.id.arrow_back);
        settle(500);
        assertNotNull(main.findViewById(R.id.btn_connection));
        // Account opens again, and its back arrow leaves the navigation on Home
        click(main, R.id.navbar_right);
        settle(500);
        assertEquals("alice", text(main, R.id.ap_tv_username));
        click(main, R.id.arrow_back);
        settle(500);
        // After Account's back arrow, back on Home asks to close the app instead of navigating
        // elsewhere.
        main.onBackPressed();
        assertTrue(shows(main, "Do you want to close the app?"));
    }

    @Test
    public void helpAnswersOpenAndClose() throws Exception {
        MainActivity main = launchSignedIn();
        click(main, R.id.helpFragment);
        settle(500);

        // The same answer view is kept, and each click on the question must toggle it between
        // VISIBLE and GONE.
        View answer = main.findViewById(R.id.llQuestion);
        click(main, R.id.llHelp);
        assertEquals(View.VISIBLE, answer.getVisibility());
        click(main, R.id.llHelp);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void aboutShowsTheTextAndCloses() {
        AboutusActivity about = open(AboutusActivity.class);

        assertTrue(shows(about, "private and secure connection"));
        click(about, R.id.arrow_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void renewReminderWhenFewerThanThreeDaysAndExitConfirmation() throws Exception {
        // Two days left is under three, so the renewal dialog shows at launch.
        panel.data.getJSONObject("users").getJSONObject("alice").put("exp_date", LocalDate.now().plusDays(2).toString());

        MainActivity main = launchSignedIn();

        assertTrue(shows(main, "تمدید حساب کاربری"));
        // button3 is the neutral button; pressing it clears the reminder so the next dialog read
        // is the exit prompt.
        dialog().findViewById(android.R.id.button3).performClick();
        main.onBackPressed();
        assertTrue(shows(main, "Do you want to close the app?"));
        dialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());
    }
}
