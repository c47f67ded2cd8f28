/*
 * Tests the launch path from SplashScreenActivity: which screen it settles on, which panel
 * requests it makes, and how it falls back when panel addresses fail. pointAt replaces the stored
 * panel addresses before a launch. The panel field's requests, errorPages and data let a test read
 * and change what the panel saw and answers.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.SplashScreenActivity;
import com.ixmetec.dvpn.ui.WelcomeActivity;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.net.ServerSocket;

import panel.PanelServer;

public class StartUpTest extends AppTest {
    /**
     * A loopback address on port 9, used here as a panel address where no server is listening.
     */
    private static final String DEAD = "http://127.0.0.1:9/";

    /**
     * Writes the NALs preference as JSON with each address encrypted by the app's Crypto. nalg
     * gets the same address as the second level.
     */
    private static void pointAt(String level1, String level2) throws Exception {
        app().getSharedPreferences("NALs", Context.MODE_PRIVATE).edit().putString("data", new JSONObject()
                .put("nal1", Crypto.EncryptThis(level1)).put("nal2", Crypto.EncryptThis(level2))
                .put("nalg", Crypto.EncryptThis(level2)).toString()).commit();
    }

    @Test
    public void firstLaunchLoadsTheConfigAndOpensWelcome() throws Exception {
        Activity screen = launch();

        assertTrue(screen instanceof WelcomeActivity);
        assertEquals(1, panel.requests("GETAPPDETAILS").size());
        assertEquals(8, AppData.NumberOfServers);
        assertEquals("OpenVPN", AppData.defaultProtocol);
    }

    @Test
    public void laterLaunchOpensMainWithServersAndFaq() throws Exception {
        Activity screen = launchSignedIn();

        assertTrue(screen instanceof MainActivity);
        assertEquals(2, AppData.questionsAndAnswers.size());
        assertEquals(8, AppData.serverLists.size());
    }

    @Test
    public void aRootedDeviceIsRefusedBeforeAnyRequest() throws Exception {
        // A test-keys build tag makes the device look rooted.
        ShadowBuild.setTags("release-keys,test-keys");

        Activity screen = launch();

        assertTrue(screen instanceof SplashScreenActivity);
        assertTrue(screen.isFinishing());
        // No request at all may reach the panel, so the refusal must happen before any network
        // call.
        assertTrue(panel.requests.isEmpty());
    }

    @Test
    public void aDeadFirstLevelFallsBackToTheSecond() throws Exception {
        // The first level is unreachable and the second is the live panel. Reaching Welcome with
        // exactly one GETAPPDETAILS shows the fallback was taken.
        pointAt(DEAD, panel.baseUrl());

        assertTrue(launch() instanceof WelcomeActivity);
        assertEquals(1, panel.requests("GETAPPDETAILS").size());
    }

    @Test
    public void withNoPanelALaterLaunchUsesTheSavedConfig() throws Exception {
        launchSignedIn();
        // Both levels are unreachable and the server count is zeroed. A count of 8 after launch
        // can therefore only come from the config saved by the first launch.
        pointAt(DEAD, DEAD);
        AppData.NumberOfServers = 0;

        assertTrue(launch() instanceof MainActivity);
        assertEquals(8, AppData.NumberOfServers);
    }

    @Test
    public void failingFileDetailsAreFetchedAtTheNextLevelThenEndInTheErrorDialog() throws Exception {
        // Every GETFILEDETAILS gets an HTML page with status 500.
        panel.errorPages.put("GETFILEDETAILS", 500);

        Activity screen = launch();

        assertTrue(screen instanceof SplashScreenActivity);
        assertTrue(shows(screen, "Connection error"));
        // Two requests mean one attempt per level before the error dialog.
        assertEquals(2, panel.requests("GETFILEDETAILS").size());
    }

    @Test
    public void aPanelWithNoServersStillOpensMain() throws Exception {
        // An empty server array in the panel's data, for the signed-in launch to handle.
        panel.data.put("servers", new JSONArray());

        assertTrue(launchSignedIn() instanceof MainActivity);
    }

    @Test
    public void withNoPanelAFirstLaunchShowsTheErrorDialogAndRetryTriesAgain() throws Exception {
        int port;
        // Asks the OS for a free port and closes the socket, so no server is listening there when
        // the app launches.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + port + "/", "http://127.0.0.1:" + port + "/");

        Activity screen = launch();

        assertTrue(screen instanceof SplashScreenActivity);
        assertTrue(shows(screen, "Connection error"));
        // A panel is bound to that port only after the error dialog is up, so only the retry can
        // reach it. The finally block frees the port even when waitFor fails.
        PanelServer late = new PanelServer("stubs/panel/panel.json", port);
        try {
            dialog().findViewById(android.R.id.button1).performClick();
            waitFor("retry reaches the panel", () -> late.requests("GETAPPDETAILS").size() == 1);
        } finally {
            late.stop();
        }
    }
}
