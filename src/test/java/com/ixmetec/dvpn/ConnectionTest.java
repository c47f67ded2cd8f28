/*
 * Drives the signed-in Home screen through connect and disconnect cycles and checks the protocol
 * and server sheets that decide what the connect button uses. Each test picks a protocol or server
 * through the on-screen sheets or the stored settings, then presses the connect button. It waits
 * on the toggle label's text, then reads back the panel's recorded requests and the app's shared
 * preferences. Tests that connect stop again through the button or the notification action before
 * they end. Two tests build loopback sockets and an adapter directly so that ping timing can be
 * checked without the sheets.
 */
package com.ixmetec.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmetec.dvpn.adapter.NationalRvAdapter;
import com.ixmetec.dvpn.model.Server;
import com.ixmetec.dvpn.ui.MainActivity;
import com.ixmetec.dvpn.ui.NetworkSpeedService;
import com.ixmetec.dvpn.utils.AppData;
import com.ixmetec.dvpn.utils.Crypto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import panel.AppStart;

/** Connecting with each engine, and the protocol and server pickers on Home. */
public class ConnectionTest extends AppTest {

    @Before
    public void grantVpnConsent() {
        // A null prepare result makes VpnService.prepare report that consent is already given, so
        // a connect goes on without a consent screen.
        ShadowVpnService.setPrepareResult(null);
    }

    private static String label(MainActivity main) {
        // Reads the connection toggle's label, which the tests compare with "Connected" and "Not
        // connected".
        return text(main, R.id.tv_connection_toogle);
    }

    /** Picks a protocol on the protocol sheet, which lists each protocol of the server list. */
    private static void pickProtocol(MainActivity main, String name) {
        click(main, R.id.fm_ll_protocols);
        settle(500);
        RecyclerView protocols = dialog().findViewById(R.id.protocolRv);
        // Only rows currently laid out as children are scanned, and every row whose text equals
        // the name is clicked, so a name that matches no row leaves the protocol as it was.
        for (int i = 0; i < protocols.getChildCount(); i++) {
            TextView item = protocols.getChildAt(i).findViewById(R.id.txtProtocolType);
            if (item.getText().toString().equals(name)) item.performClick();
        }
        settle(500);
    }

    @Test
    public void openVpnConnectsShowsTheSpeedNotificationAndItsActionDisconnects() throws Exception {
        // The permission lets the speed service post the notification that is read back below by
        // id 1.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = launchSignedIn();

        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));
        // The usage report can arrive after the label changes, so it gets its own wait before its
        // protocol field is checked.
        waitFor("usage reported", () -> !panel.requests("USEDPROTOCOL").isEmpty());
        assertEquals("OpenVPN", panel.requests("USEDPROTOCOL").get(0).get("protocol"));
        // Just over a second lets the timer tick at least once, so it no longer reads all zeros.
        settle(1100);
        assertNotEquals("00:00:00", text(main, R.id.timer_text_view));

        Intent speed = shadowOf(app()).getNextStartedService();
        assertEquals(NetworkSpeedService.class.getName(), speed.getComponent().getClassName());
        // The service is built from the same intent the app started; the test relies on creating
        // it to post notification 1.
        ServiceController<NetworkSpeedService> service = Robolectric.buildService(NetworkSpeedService.class, speed).create();
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        // Sending the first action's pending intent must disconnect just as pressing the button
        // does.
        notification.actions[0].actionIntent.send();
        waitFor("disconnected", () -> label(main).equals("Not connected"));
        service.destroy();
        // After the service is destroyed, the OpenVPN flag must read false, so the engine counts
        // as stopped.
        assertFalse(AppData.openVpnStart);
    }

    @Test
    public void pressingAgainDisconnects() throws Exception {
        MainActivity main = launchSignedIn();
        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));

        // Pressing the same button while connected must turn the connection off.
        click(main, R.id.btn_connection);

        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void theProtocolSheetSwitchesToV2rayWhichConnects() throws Exception {
        MainActivity main = launchSignedIn();

        pickProtocol(main, "V2ray");
        assertEquals("V2ray", text(main, R.id.fm_tv_protocol_name));
        // The pick is also stored as "2" under protocol_type, and until a connect chooses a server
        // the name shows the smart-connection label.
        assertEquals("2", settings().getString("protocol_type", ""));
        assertEquals("اتصال هوشمند", text(main, R.id.fm_tv_server_name));

        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));
        // smart connection picks the server that answers: France, not Finland's closed port
        assertEquals("France 1", text(main, R.id.fm_tv_server_name));
        click(main, R.id.btn_connection);
        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void wireGuardConnectsThroughV2ray() throws Exception {
        // Writing "6" before launch selects WireGuard, so the stored protocol type must be read
        // when the screen starts.
        settings().edit().putString("protocol_type", "6").commit();
        MainActivity main = launchSignedIn();
        assertEquals("WireGuard", text(main, R.id.fm_tv_protocol_name));

        click(main, R.id.btn_connection);

        waitFor("connected", () -> label(main).equals("Connected"));
        click(main, R.id.btn_connection);
        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void theServerSheetGroupsByCountryAndAPickBecomesTheCurrentServer() throws Exception {
        MainActivity main = launchSignedIn();

        click(main, R.id.cdServers);
        settle(500);
        RecyclerView countries = dialog().findViewById(R.id.serverskRv);
        // Two countries are listed, and the second has one server, so its count reads "1
        // locations" with the plural left as it is.
        assertEquals(2, countries.getAdapter().getItemCount());
        assertEquals("1 locations", ((TextView) countries.getChildAt(1).findViewById(R.id.txtNumServer)).getText().toString());
        // Expanding the second country fills its nested server list, which is read from the same
        // row below.
        countries.getChildAt(1).findViewById(R.id.imgMoreServers).performClick();
        settle(500);
        RecyclerView servers = countries.getChildAt(1).findViewById(R.id.nationalRv);
        TextView ping = servers.getChildAt(0).findViewById(R.id.txtPingV2ray);
        waitFor("ping time of remote 127.0.0.1", () -> ping.getText().toString().endsWith(" ms"));
        servers.getChildAt(0).performClick();
        settle(500);

        assertEquals("Netherlands 1", text(main, R.id.fm_tv_server_name));
        // The pick must reach both the Home label and the server_country key of DVPNPreference.
        assertEquals("Netherlands 1", app().getSharedPreferences("DVPNPreference", Context.MODE_PRIVATE)
                .getString("server_country", ""));
    }

    /** Opens the server sheet and picks the first server of the second country. */
    private static void pickSecondCountry(MainActivity main) {
        // Repeats the grouping test's steps without its checks, and needs the second country to
        // hold at least one server.
        click(main, R.id.cdServers);
        settle(500);
        RecyclerView countries = dialog().findViewById(R.id.serverskRv);
        countries.getChildAt(1).findViewById(R.id.imgMoreServers).performClick();
        settle(500);
        ((RecyclerView) countries.getChildAt(1).findViewById(R.id.nationalRv)).getChildAt(0).performClick();
        settle(500);
    }

    @Test
    public void aPickWorksOnAScreenMadeAgainAndStaysAfterLeavingHome() throws Exception {
        launchSignedIn();
        // Recreating the last opened activity gives a new MainActivity, and the pick must reach
        // this instance's Home rather than the one from launch.
        MainActivity main = (MainActivity) AppStart.lastOpened.recreate().get();
        settle(1000);

        pickSecondCountry(main);
        assertEquals("Netherlands 1", text(main, R.id.fm_tv_server_name));
        // Leaving for Help and coming back to Home must still show the picked server.
        click(main, R.id.helpFragment);
        settle(500);
        click(main, R.id.homeFragment);
        settle(500);
        assertEquals("Netherlands 1", text(main, R.id.fm_tv_server_name));
    }

    private static long v2rayReceivers() {
        // Counts receivers whose filter carries the V2ray statistics action, so a repeated
        // registration shows as a higher count.
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction("V2RAY_SERVICE_STATICS_INTENT")).count();
    }

    @Test
    public void homeHearsEachEngineOnceAfterLeavingAndComingBack() throws Exception {
        MainActivity main = launchSignedIn();
        long receivers = v2rayReceivers();

        click(main, R.id.helpFragment);
        settle(500);
        click(main, R.id.homeFragment);
        settle(500);
        // Returning to Home must not add a receiver.
        assertEquals(receivers, v2rayReceivers());
        // Pausing and resuming the activity is a second path that must not add a listener before
        // connecting.
        AppStart.lastOpened.pause().resume();
        click(main, R.id.btn_connection);
        waitFor("connected", () -> label(main).equals("Connected"));
        waitFor("usage reported", () -> !panel.requests("USEDPROTOCOL").isEmpty());
        settle(1000);
        // A second of settling and still exactly one USEDPROTOCOL request means each engine event
        // was handled once; a second listener would report again.
        assertEquals(1, panel.requests("USEDPROTOCOL").size());
        click(main, R.id.btn_connection);
        waitFor("disconnected", () -> label(main).equals("Not connected"));
    }

    @Test
    public void aRowShowsThePingOfItsOwnServerNotOfOneItShowedBefore() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system choose free ports, read back with getLocalPort, and "open" with
        // its backlog of 50 accepts at once.
        try (ServerSocket full = new ServerSocket(0, 1, loopback); ServerSocket open = new ServerSocket(0, 50, loopback);
             Socket first = new Socket(loopback, full.getLocalPort()); Socket second = new Socket(loopback, full.getLocalPort())) {
            // the backlog of "full" is taken, so a connect to it waits until it times out
            AppData.FileDetailsMap.put("slow", Crypto.EncryptThis("vless://id@127.0.0.1:" + full.getLocalPort()));
            // Each config is stored encrypted under the key that is passed to the server as both
            // its third and tenth arguments.
            AppData.FileDetailsMap.put("fast", Crypto.EncryptThis("vless://id@127.0.0.1:" + open.getLocalPort()));
            Server slow = new Server("Slow 1", "", "slow", "", "", "", "", "V2ray", "", "slow", "vip");
            Server fast = new Server("Fast 1", "", "fast", "", "", "", "", "V2ray", "", "fast", "vip");
            // The adapter gets both servers, a listener that does nothing, slow as the current
            // server and 2, the value that protocol_type holds for V2ray.
            RecyclerView.Adapter adapter = new NationalRvAdapter(Arrays.asList(slow, fast), server -> { }, slow, 2);
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app()), 0);
            TextView ping = row.itemView.findViewById(R.id.txtPingV2ray);

            // Binding the row to slow and at once to fast acts like a recycled row: the slow ping
            // is still pending when the row shows fast.
            adapter.bindViewHolder(row, 0);
            adapter.bindViewHolder(row, 1);
            waitFor("fast ping", () -> ping.getText().length() > 0);
            // Four more seconds give the slow connect time to fail, and a late "-1" from it must
            // not replace the fast row's result.
            settle(4000);

            assertNotEquals("-1", ping.getText().toString());
        }
    }

    @Test
    public void warpOffersItsThreeFixedEntries() throws Exception {
        MainActivity main = launchSignedIn();

        pickProtocol(main, "Warp");

        assertEquals("Warp", text(main, R.id.fm_tv_protocol_name));
        click(main, R.id.cdServers);
        settle(500);
        RecyclerView countries = dialog().findViewById(R.id.serverskRv);
        // Warp lists a single first country row whose count reads "3 locations".
        assertEquals("3 locations", ((TextView) countries.getChildAt(0).findViewById(R.id.txtNumServer)).getText().toString());
    }
}
