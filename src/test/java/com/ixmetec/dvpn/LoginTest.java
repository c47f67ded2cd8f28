/*
 * Exercises the sign-in screen against the panel. Accepting the welcome screen leads here. A valid
 * sign-in sends NEWDEVICE and FIRSTLOGIN, stores the encrypted credentials and opens the main
 * screen. Bad input, a wrong password, an expired or full account, and panel failures each show
 * their own message or dialog. signIn returns right after pressing the button, so each test
 * settles or waits for the outcome it expects; the last tests cover the password toggle, the panel
 * links and the exit prompt.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.ixmetec.dvpn.ui.LoginActivity;
import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.WelcomeActivity;
import com.ixmetec.dvpn.utils.Crypto;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import panel.AppStart;

public class LoginTest extends AppTest {

    /**
     * Opens a fresh login screen, fills both fields and presses sign in, returning before any
     * panel answer.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.la_et_username, user);
        type(login, R.id.la_et_password, password);
        click(login, R.id.btnIn);
        return login;
    }

    @Test
    public void welcomeLeadsToLogin() throws Exception {
        Activity welcome = launch();

        click(welcome, R.id.btn_welcome_accept);

        assertTrue(welcome instanceof WelcomeActivity);
        // Accepting starts the login screen and finishes the welcome screen.
        assertTrue(AppStart.follow(welcome) instanceof LoginActivity);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void signingInRegistersTheDeviceStoresTheAccountAndOpensMain() throws Exception {
        // A model name with a space is set so that the device id sent to the panel can be checked
        // for it, ending in "-" followed by the model.
        ShadowBuild.setModel("Pixel 7");
        LoginActivity login = signIn("alice", "secret1");

        assertTrue(AppStart.follow(login) instanceof MainActivity);
        assertEquals(1, panel.requests("NEWDEVICE").size());
        assertEquals(1, panel.requests("FIRSTLOGIN").size());
        // Credentials are stored as Crypto.EncryptThis output, so the test compares against that
        // rather than plain text.
        assertEquals(Crypto.EncryptThis("alice"), settings().getString("username", ""));
        assertEquals(Crypto.EncryptThis("secret1"), settings().getString("password", ""));
        assertEquals(1, panel.data.getJSONObject("users").getJSONObject("alice").getJSONArray("devices").length());
        // a model name with a space, as many phones have, reaches the panel whole
        assertTrue(panel.data.getJSONObject("users").getJSONObject("alice").getJSONArray("devices").getString(0).endsWith("-Pixel 7"));
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() {
        // Each bad case is refused on the device: the last, a username with a space, gets the same
        // message as a rejected sign-in, yet no NEWDEVICE request is sent.
        LoginActivity login = signIn("", "secret1");
        settle(500);
        assertTrue(shows(login, "نام کاربری نباید خالی باشد!"));

        type(login, R.id.la_et_username, "alice");
        type(login, R.id.la_et_password, "");
        click(login, R.id.btnIn);
        settle(500);
        assertTrue(shows(login, "رمز عبور نباید خالی باشد!"));

        type(login, R.id.la_et_username, "al ice");
        type(login, R.id.la_et_password, "secret1");
        click(login, R.id.btnIn);
        settle(500);
        assertTrue(shows(login, "نام کاربری یا رمز عبور اشتباه میباشد."));
        assertEquals(0, panel.requests("NEWDEVICE").size());
    }

    @Test
    public void aWrongPasswordIsReported() {
        LoginActivity login = signIn("alice", "nope");

        waitFor("answer to the sign-in", () -> shows(login, "نام کاربری یا رمز عبور اشتباه میباشد."));
        // A rejected password costs exactly one AUTH request.
        assertEquals(1, panel.requests("AUTH").size());
    }

    @Test
    public void anExpiredAccountGetsTheExpiredDialog() {
        LoginActivity login = signIn("bob", "secret2");

        waitFor("expired dialog", () -> shows(login, "اتمام سرویس"));
    }

    @Test
    public void aFullAccountListsItsDevicesAndOneCanBeDeleted() throws Exception {
        // a slow panel, and a device whose name holds "_" and a space
        panel.delays.put("DEVICELIST", 2000L);
        JSONArray devices = panel.data.getJSONObject("users").getJSONObject("carol").getJSONArray("devices");
        // put(0, ...) replaces the first entry and put(...) appends one, so carol's list ends with
        // these two names.
        devices.put(0, "d4e5f6_Google-sdk_gphone64 arm64").put("a1b2c3_Pixel-7");
        LoginActivity login = signIn("carol", "secret3");

        // DEVICELIST answers after two seconds, so the list shows only after that slow reply.
        waitFor("device list", () -> shows(login, "Pixel-7"));
        assertTrue(shows(login, "Google-sdk_gphone64 arm64"));
        // The first delete button belongs to the first device, whose name holds "_" and a space,
        // and DEVICEDEL must carry that whole name, id included.
        dialog().findViewById(R.id.dialog_row_delete_button).performClick();
        waitFor("device deleted", () -> panel.requests("DEVICEDEL").size() == 1);
        assertEquals("d4e5f6_Google-sdk_gphone64 arm64", panel.requests("DEVICEDEL").get(0).get("device"));
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // devices is the same JSONArray the panel edits, so its length reflects the deletion on
        // the panel's side.
        waitFor("removed at the panel", () -> devices.length() == 1);
        assertEquals("[\"a1b2c3_Pixel-7\"]", devices.toString());
    }

    @Test
    public void aFailingPanelDuringSignInIsReportedAndFreesTheScreen() {
        LoginActivity login = open(LoginActivity.class);
        // an error page instead of the device answer, a failed device request, a failed account check
        for (String[] failure : new String[][] {{"NEWDEVICE", "200"}, {"NEWDEVICE", "500"}, {"AUTH", "500"}}) {
            // Each round clears the last failure and sets one, and the same screen is reused, so a
            // dialog left open would block the next round.
            panel.errorPages.clear();
            panel.errorPages.put(failure[0], Integer.valueOf(failure[1]));
            type(login, R.id.la_et_username, "alice");
            type(login, R.id.la_et_password, "secret1");
            click(login, R.id.btnIn);
            // A round passes only when no dialog remains and the network-or-server message shows;
            // the first case is a 200 status whose body is an error page.
            waitFor(String.join(" ", failure), () -> dialog() == null && shows(login, "مشکل شبکه یا سرور وجود دارد"));
        }
    }

    @Test
    public void thePasswordCanBeShownAndHiddenAgain() {
        LoginActivity login = open(LoginActivity.class);
        EditText password = login.findViewById(R.id.la_et_password);

        click(login, R.id.passwordVisibilityImageView);
        // A null transformation shows the password as plain text, and a second click restores
        // PasswordTransformationMethod.
        assertNull(password.getTransformationMethod());
        click(login, R.id.passwordVisibilityImageView);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void buyAndFreeAccountOpenThePanelLinks() {
        LoginActivity login = open(LoginActivity.class);

        click(login, R.id.la_acc_buyAccount);
        assertEquals("https://panel.example/buy", lastOpened());
        click(login, R.id.la_acc_freeAccount);
        assertEquals("https://panel.example/test", lastOpened());
    }

    @Test
    public void backAsksBeforeLeaving() {
        LoginActivity login = open(LoginActivity.class);

        // Back shows a confirm dialog instead of leaving, and its yes button finishes the screen.
        login.onBackPressed();
        assertTrue(shows(login, "Do you want to close the app?"));
        dialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(login.isFinishing());
    }
}
