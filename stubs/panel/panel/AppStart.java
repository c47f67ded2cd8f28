/*
 * The app's start command (see README), not a test: starts the panel stand-in, points the app's
 * panel setting (SharedPreferences "NALs") at it and launches SplashScreenActivity in its host,
 * Robolectric, as the launcher does. It follows the app from screen to screen until it settles,
 * then prints that screen's name and visible texts. With -Dapp.user and -Dapp.pass it signs in on
 * the Login screen first, as a user would. Tests drive the app through the same methods.
 */
package panel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.ui.LoginActivity;
import com.ixmetec.dvpn.ui.SplashScreenActivity;
import com.ixmetec.dvpn.ui.WelcomeActivity;
import com.ixmetec.dvpn.utils.Crypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long QUIET_MS = 3000;
    /** What the app asked other apps to open (links, Telegram, the installer), oldest first. */
    public static final List<Intent> opened = new ArrayList<>();
    /** The controller of the last screen {@link #follow} opened, for tests that pause or rebuild it. */
    public static ActivityController<? extends Activity> lastOpened;

    @Test
    public void start() throws Exception {
        PanelServer panel = startPanel();
        try {
            Activity screen = follow(Robolectric.buildActivity(SplashScreenActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
            String user = System.getProperty("app.user");
            if (user != null && screen instanceof WelcomeActivity) {
                screen.findViewById(R.id.btn_welcome_accept).performClick();
                screen = follow(screen);
            }
            if (user != null && screen instanceof LoginActivity) {
                ((TextView) screen.findViewById(R.id.la_et_username)).setText(user);
                ((TextView) screen.findViewById(R.id.la_et_password)).setText(System.getProperty("app.pass", ""));
                screen.findViewById(R.id.btnIn).performClick();
                screen = follow(screen);
            }
            System.out.println(describe(screen));
        } finally {
            panel.stop();
        }
    }

    /** Starts the panel stand-in on a free port and writes the setting that points the app at it. */
    public static PanelServer startPanel() throws Exception {
        PanelServer panel = new PanelServer("stubs/panel/panel.json", 0);
        String url = Crypto.EncryptThis(panel.baseUrl());
        RuntimeEnvironment.getApplication().getSharedPreferences("NALs", Context.MODE_PRIVATE).edit()
                .putString("data", new JSONObject().put("nal1", url).put("nal2", url).put("nalg", url).toString())
                .commit();
        return panel;
    }

    /** Lets the main looper and the clock run until the condition holds; false after 20 s. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            sleep();
        }
        return false;
    }

    /**
     * Runs the app, opening each of its screens it starts, until none opens for 3 s; returns the
     * last. What it asks other apps to open is kept in {@link #opened}.
     */
    public static Activity follow(Activity screen) throws Exception {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                opened.add(next);
            } else if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                lastOpened = Robolectric.buildActivity(type, next).setup();
                screen = lastOpened.get();
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
        return screen;
    }

    /** The screen's name, then each text shown on it and on a dialog open over it. */
    public static String describe(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return "Screen: " + screen.getClass().getSimpleName() + "\n  " + String.join("\n  ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
