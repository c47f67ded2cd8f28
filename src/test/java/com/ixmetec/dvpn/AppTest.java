package com.ixmetec.dvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.SplashScreenActivity;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;

import panel.AppStart;
import panel.PanelServer;

/** Runs the app against the panel stand-in, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PanelServer panel;

    @Before
    public void startPanel() throws Exception {
        // The app keeps its state in static fields, which outlive one test in Robolectric.
        AppData.openVpnStart = false;
        AppData.v2rayStart = false;
        AppData.DefaultBlockedAppsArray.clear();
        AppData.FileDetailsMap.clear();
        // so do the engine's state and the local receivers of earlier tests' screens
        OpenVPNService.setDefaultStatus();
        // Nulling the private singleton field makes the next getInstance build a new manager. The
        // field name must match the library's.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        AppStart.opened.clear();
        panel = AppStart.startPanel();
    }

    @After
    public void stopPanel() {
        // Runs after every test, so each startPanel begins with its own panel.
        panel.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences settings() {
        // The file name and mode must match what the app reads, or storeAccount writes where the
        // app never looks.
        return app().getSharedPreferences("settings_data", Context.MODE_PRIVATE);
    }

    /** What a sign-in leaves in the settings, for tests of later starts. */
    protected static void storeAccount(String user, String password) {
        // Values are encrypted with Crypto, as the app stores them. commit writes synchronously,
        // so the settings are in place before launch.
        settings().edit().putBoolean("isFirstOpen", false).putString("user_id", Crypto.EncryptThis("101"))
                .putString("username", Crypto.EncryptThis(user)).putString("password", Crypto.EncryptThis(password))
                .commit();
    }

    /** Starts the app from its launcher and follows it to the screen it settles on. */
    protected static Activity launch() throws Exception {
        return AppStart.follow(Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get());
    }

    /** Signs in as alice through the stored settings and starts the app, which opens Main. */
    protected static MainActivity launchSignedIn() throws Exception {
        storeAccount("alice", "secret1");
        return (MainActivity) launch();
    }

    /** The link the app last asked another app to open. */
    protected static String lastOpened() {
        // String.valueOf turns an intent without data into "null" rather than throwing.
        return String.valueOf(nextStarted().getData());
    }

    /** Opens a screen as another screen would, and lets its start-up run for a second. */
    protected static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // One second of wall-clock time, not a fixed number of steps.
        settle(1000);
        return activity;
    }

    protected static void settle(long millis) {
        // The deadline is wall-clock time, so a slower machine gets fewer rounds of work in the
        // same span.
        long end = System.currentTimeMillis() + millis;
        AppStart.runUntil(() -> System.currentTimeMillis() > end);
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fails with the message what when runUntil returns false.
        assertTrue(what, AppStart.runUntil(condition));
    }

    protected static boolean shows(Activity screen, String text) {
        return AppStart.describe(screen).contains(text);
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one has been dismissed, so callers only see a
        // visible one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static void click(Activity screen, int id) {
        // Throws when the id is not on the screen. performClick runs the listener at once.
        screen.findViewById(id).performClick();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted() {
        // Each call takes the next started intent off the queue, so a second call returns a later
        // intent or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
